/*
 * Holds one competition round as Gson reads it from a search result. The round has its own id,
 * text and dates, and most of its other data sits in the nested AdFields, whose JSON keys are
 * given by SerializedName. Most getters and setters pass straight through to fields, so they need
 * fields to be present. Only the two image URL getters return null when fields is missing.
 * MPXImage is a small holder for a path and a URL that AdFields keeps in step with its plain URL
 * strings.
 */
package dk.tallazo.soccer.general.pg.competition.model.entities;

import com.google.gson.annotations.SerializedName;

import dk.tallazo.soccer.general.pg.competition.utils.SmartList;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CompetitionRound implements Serializable {
    /**
     * These top-level dates are read by getStartDateRound and getEndDateRound; getStartDate and
     * getEndDate read the separate dates inside fields instead.
     */
    private Date startDate;
    private Date endDate;
    
    private int id;
    private String text;
    /**
     * Stays null when the JSON has no matching member, and then every delegating accessor except
     * the image URL getters throws NullPointerException.
     */
    private AdFields fields; 
    
    
    public Date getStartDateRound() {
        return startDate;
    }
    
    public Date getEndDateRound() {
        return endDate;
    }
    
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
    
    /**
     * Reads the public field directly, so fields must be non-null.
     */
    public int getCompetitionId() {
        return fields.competitionId;
    }
    
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
    
    public String getDescription() {
        return fields.getDescription();
    }
    public void setDescription(String description) {
        fields.setDescription(description);
    }
    
    /**
     * Never returns null while fields is set, because AdFields falls back to an empty list.
     */
    public List<Integer> getEventIds() {
        return fields.getEventIds();
    }
    public void setEventIds(SmartList<Integer> eventIds) {
        fields.setEventIds(eventIds);
    }
    
    public String getPrizes() {
        return fields.getPrizes();
    }
    public void setPrizes(String prizes) {
        fields.setPrizes(prizes);
    }
    
    public Date getStartDate() {
        return fields.getStartDate();
    }
    public void setStartDate(Date startDate) {
        fields.setStartDate(startDate);
    }
    
    public Date getEndDate() {
        return fields.getEndDate();
    }
    public void setEndDate(Date endDate) {
        fields.setEndDate(endDate);
    }
    
    public String getTileImageUrl() {
        return fields == null ? null : fields.getTileUrl();
    }
    
    public String getInfoImageUrl() {
        return fields == null ? null : fields.getInfoUrl();
    }
    
    ///////////////////////////////////////////////////////////////////////////
    public static class AdFields implements Serializable {
        
        /**
         * Gson uses each of these names verbatim as one JSON member name, so the dots are part of
         * the key and do not mean nesting.
         */
        @SerializedName("sport_competition_round.competition.id")
        public int competitionId;
        
        @SerializedName("sport_competition.description")
        private String description;
        
        /**
         * Declared as SmartList so that the deserializer registered in CompetitionWSImpl can
         * accept either an array or a single number for this key.
         */
        @SerializedName("sport_competition_round.event.id")
        private SmartList<Integer> eventIds; 
        
        @SerializedName("sport_competition.subtitle")
        private String prizes;

        
        @SerializedName("sport_competition_round.start.date")
        private Date startDate;
        
        @SerializedName("sport_competition_round.end.date")
        private Date endDate;
        
        @SerializedName("sport_competition_round.info.image")
        private MPXImage tileImage;
        
        /**
         * The image object and its URL string come from separate keys; setTileUrl writes both, so
         * that they agree afterwards.
         */
        @SerializedName("sport_competition_round.info.image.url")
        private String tileImageUrl;
        
        @SerializedName("sport_competition.promo.image")
        private MPXImage infoImage;
        
        @SerializedName("sport_competition.promo.image.url")
        private String infoImageUrl;
        
        
        public String getDescription() {
            return description;
        }
        public void setDescription(String description) {
            this.description = description;
        }
        
        public List<Integer> getEventIds() {
            // Hands back the stored list itself, so changes made through it change the round. The
            // empty fallback is immutable, and adding to it throws.
            return eventIds != null ? eventIds : Collections.<Integer>emptyList();
        }
        public void setEventIds(SmartList<Integer> eventIds) {
            this.eventIds = eventIds;
        }
        
        public String getPrizes() {
            return prizes;
        }
        public void setPrizes(String prizes) {
            this.prizes = prizes;
        }
        
        public Date getStartDate() {
            return startDate;
        }
        public void setStartDate(Date startDate) {
            this.startDate = startDate;
        }
        
        public Date getEndDate() {
            return endDate;
        }
        public void setEndDate(Date endDate) {
            this.endDate = endDate;
        }
        
        public String getTileUrl() {
            return tileImageUrl;
        }
        
        /**
         * Updates the string, and the image object only if one was deserialized; it never creates
         * an image object.
         */
        public void setTileUrl(String url) {
            tileImageUrl = url;
            if (tileImage != null) {
                tileImage.setUrl(url);
            }
        }
        
        public String getInfoUrl() {
            return infoImageUrl;
        }
        
        /**
         * Same rule as setTileUrl, applied to the info image.
         */
        public void setInfoUrl(String url) {
            infoImageUrl = url;
            if (infoImage != null) {
                infoImage.setUrl(url);
            }
        }
        
        
    }
    
    ///////////////////////////////////////////////////////////////////////////
    public static class MPXImage implements Serializable {
        private String systemscopedPath; 
        private String url;     
        
        public String getUrl() {
            return url;
        }
        public void setUrl(String url) {
            this.url = url;
        }
        public String getSystemscopedPath() {
            return systemscopedPath;
        }
        public void setSystemscopedPath(String systemscopedPath) {
            this.systemscopedPath = systemscopedPath;
        }
    }
}
