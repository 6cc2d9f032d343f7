/*
 * Holds one live match comment as three strings (time, title and text) that are set one by one and
 * can be copied into a separate object. Any field never set stays null, both here and in a copy.
 */
package dk.tallazo.soccer.general.livecomments;

import java.io.Serializable;

public class LiveComment implements Serializable {

	
	private static final long serialVersionUID = 1L;
	
	private static final String TAG = LiveComment.class.getSimpleName();
	
	String liveCommentTime;
	String liveCommentTitle;
	String liveCommentText;
	
	/* GETTERS & SETTERS */
	public String getLiveCommentTime() {
		return liveCommentTime;
	}
	public void setLiveCommentTime(String liveCommentTime) {
		this.liveCommentTime = liveCommentTime;
	}
	public String getLiveCommentTitle() {
		return liveCommentTitle;
	}
	public void setLiveCommentTitle(String liveCommentTitle) {
		this.liveCommentTitle = liveCommentTitle;
	}
	public String getLiveCommentText() {
		return liveCommentText;
	}
	public void setLiveCommentText(String liveCommentText) {
		this.liveCommentText = liveCommentText;
	}
	
	
	/**
	 * Makes a deep copy of this comment.
	 * 
	 * @return the copy object
	 */
	public LiveComment getLiveComment() {
		// Each non-null field is copied into a new String, so the copy shares no String instance
		// with this object. Null fields are skipped and therefore remain null in the copy.
		LiveComment clone = new LiveComment();
		if (liveCommentTitle != null) {
			clone.setLiveCommentTitle(new String(liveCommentTitle));
		}

		if (liveCommentText != null) {
			clone.setLiveCommentText(new String(liveCommentText));
		}
		
		if (liveCommentTime != null) {
			clone.setLiveCommentTime(new String(liveCommentTime));
		}
		
		
		return clone;
	}
	
	@Override
	public String toString() {
		// Puts each field on its own line; a null field prints as the word null.
		String string = "SoccerEvent " +
			" [\n" +
			"\tliveCommentTime=" + liveCommentTime + "\n" +
			"\tliveCommentTitle=" + liveCommentTitle + "\n" +
			"\tliveCommentText=" + liveCommentText + "\n" +
			"]";
		return string;
	}
}
