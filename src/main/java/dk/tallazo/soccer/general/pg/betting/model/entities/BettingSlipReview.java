/*
 * Holds a review's rating, user and like count. Only rating has accessors, so userId and userLikes
 * are read and written within the package.
 */
package dk.tallazo.soccer.general.pg.betting.model.entities;

/**
 * A user's review of a slip. A rating of 0 is a comment; other ratings are votes, which
 * BettingSlip.recountSlips adds to the comment's userLikes.
 */
public class BettingSlipReview {

    int rating;
    int userId;
    int userLikes;

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }
}
