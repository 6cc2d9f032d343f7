/*
 * Mutable pair of a user id and a rating. Both are boxed Integers, so either may be null when
 * absent.
 */
package dk.tallazo.soccer.general.pg.voting.model.entites;

/**
 * One user's rating of an entity.
 */
public class EntityRating {

	private Integer userId;

	private Integer rating;

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getRating() {
		return rating;
	}

	public void setRating(Integer rating) {
		this.rating = rating;
	}

}
