/*
 * Holds one event's id and status type as plain fields with getters only; nothing in the class
 * sets them.
 */
package dk.tallazo.soccer.general.modules.models;

/**
 * Status of one event. The id is a String because the events it updates are keyed by their id as
 * text.
 */
public class EventStatus {

	String id;
	String status_type;

	public String getId() {
		return id;
	}

	/**
	 * "notstarted", "inprogress" or "finished".
	 */
	public String getStatus_type() {
		return status_type;
	}
}
