/*
 * Generic envelope for a search reply: the returned ads of type T and a resultSize count held
 * separately from the list; ads stays null when the reply has none.
 */
package dk.tallazo.soccer.general.pg.competition.model.entities;

import java.util.List;

public class SearchAdsResponse<T>  {
    private List<T> ads; 
    private int resultSize; 
    
    public List<T> getAds() {
        return ads;
    }
    public void setAds(List<T> ads) {
        this.ads = ads;
    }
    public int getResultSize() {
        return resultSize;
    }
    public void setResultSize(int resultSize) {
        this.resultSize = resultSize;
    }

    
}
