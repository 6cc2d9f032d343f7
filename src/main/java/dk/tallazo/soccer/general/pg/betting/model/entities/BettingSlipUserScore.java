/*
 * Holds one user's betting statistics and social profile data, such as slip counts, rating, score,
 * prediction and a list of BettingSlip objects. Every field is a boxed type or a reference, so
 * each reads as null until its setter runs. There is no logic beyond getters and setters.
 */
package dk.tallazo.soccer.general.pg.betting.model.entities;

import java.util.List;

public class BettingSlipUserScore {
   
    /**
     * Three slip counters are kept separately, and nothing here relates them, so callers must not
     * assume correct is at most total or overall.
     */
    private Integer correctBettingSlips;
    private Integer totalBettingSlips;
    private Integer overallBettingSlips;
    private Integer rating;
    
    /**
     * Stored as whole Integer values, with no conversion or rounding in this class.
     */
    private Integer muligGevinst;
    private Integer totalIndskud;

    // Social information
    private String socialUserId;
    private String socialUserPicture;
    private String socialUserName;
    private Integer userId;
    private Integer score;
    /**
     * Uses Float rather than Integer, unlike the other numeric fields, so fractional predictions
     * are kept.
     */
    private Float prediction;

    /**
     * Write-only here: only a setter exists, and it keeps the caller's list reference, so later
     * changes to that list show through.
     */
    private List<BettingSlip> bettingSlips;

    /**
     * The empty constructor leaves every field null.
     */
    public BettingSlipUserScore() {
    	
    }

    public Integer getCorrectBettingSlips() {
        return correctBettingSlips;
    }

    public void setCorrectBettingSlips(Integer correctBettingSlips) {
        this.correctBettingSlips = correctBettingSlips;
    }

    public Integer getTotalBettingSlips() {
        return totalBettingSlips;
    }

    public void setTotalBettingSlips(Integer totalBettingSlips) {
        this.totalBettingSlips = totalBettingSlips;
    }

    public Integer getOverallBettingSlips() {
        return overallBettingSlips;
    }

    public void setOverallBettingSlips(Integer overallBettingSlips) {
        this.overallBettingSlips = overallBettingSlips;
    }

    public Integer getRating() {
        return rating;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public Integer getMuligGevinst() {
        return muligGevinst;
    }

    public void setMuligGevinst(Integer muligGevinst) {
        this.muligGevinst = muligGevinst;
    }

    public Integer getTotalIndskud() {
        return totalIndskud;
    }

    public void setTotalIndskud(Integer totalIndskud) {
        this.totalIndskud = totalIndskud;
    }

    public String getSocialUserPicture() {
        return socialUserPicture;
    }

    public void setSocialUserPicture(String socialUserPicture) {
        this.socialUserPicture = socialUserPicture;
    }

    public String getSocialUserName() {
        return socialUserName;
    }

    public void setSocialUserName(String socialUserName) {
        this.socialUserName = socialUserName;
    }

    public String getSocialUserId() {
        return socialUserId;
    }

    public void setSocialUserId(String socialUserId) {
        this.socialUserId = socialUserId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Float getPrediction() {
        return prediction;
    }

    public void setPrediction(Float prediction) {
        this.prediction = prediction;
    }

    public void setBettingSlips(List<BettingSlip> bettingSlips) {
        this.bettingSlips = bettingSlips;
    }

}
