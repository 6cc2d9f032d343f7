/*
 * Holds one page of ratings for an entity: the aggregate rating, counts, the page number and
 * next/previous flags, alongside the ratings on that page. getUserVote searches the page for one
 * user's rating, and toString renders the whole object as Gson JSON.
 */
package dk.tallazo.soccer.general.pg.voting.model.entites;

import com.google.gson.Gson;

import java.util.List;

public class EntityRatingPage {
	
	private float rating = 0;
	
	private int resultSize = 0;
	
	private int totalCount = 0;
	
	private Integer currentPageNumber;
	
	private Long entityClassUid;
	
	private Integer entityId;
	
	private List<EntityRating> entityRatings;
	
	private boolean hasNextPage;
	
	private boolean hasPreviousPage;

	public float getRating() {
		return rating;
	}

	public int getResultSize() {
		return resultSize;
	}

	public void setResultSize(int resultSize) {
		this.resultSize = resultSize;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}
	
	/**
	 * Scans linearly and returns the first rating whose userId equals id, or null if none does.
	 * entityRatings must be non-null, and every userId checked must be non-null, since both are
	 * dereferenced.
	 */
	public EntityRating getUserVote(int id) {

		for (EntityRating rating : entityRatings) {
			if (rating.getUserId().intValue() == id) {
				return rating;
			}
		}

		return null;
	}

	public Integer getCurrentPageNumber() {
		return currentPageNumber;
	}

	public void setCurrentPageNumber(Integer currentPageNumber) {
		this.currentPageNumber = currentPageNumber;
	}

	public Long getEntityClassUid() {
		return entityClassUid;
	}

	public void setEntityClassUid(Long entityClassUid) {
		this.entityClassUid = entityClassUid;
	}

	public Integer getEntityId() {
		return entityId;
	}

	public void setEntityId(Integer entityId) {
		this.entityId = entityId;
	}

	public List<EntityRating> getEntityRatings() {
		return entityRatings;
	}

	public void setEntityRatings(List<EntityRating> entityRatings) {
		this.entityRatings = entityRatings;
	}

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
	}

	public boolean isHasPreviousPage() {
		return hasPreviousPage;
	}

	public void setHasPreviousPage(boolean hasPreviousPage) {
		this.hasPreviousPage = hasPreviousPage;
	}
	
	@Override
	public String toString() {
		// Falls back to Object.toString if Gson serialization throws, so logging this object does
		// not fail.
		String res = null;
		try {
			Gson gson = new Gson();
			res = gson.toJson(this);
		} catch (Exception e) {
			res = super.toString();
		}
		return res;
	}
}
