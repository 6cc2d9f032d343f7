/*
 * Mutable pair of an event id and its status type string. An unset id reads as 0, and status_type
 * stays null until it is set.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.model.entities;

/**
 * The status of one event: id is the event's id, status_type one of the Event.C_STATUS_TYPE_*
 * values. The id is a primitive, so comparing it with an event's Long id compares values.
 */
public class Status {

	private long id;

	private String status_type;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getStatus_type() {
		return status_type;
	}

	public void setStatus_type(String status_type) {
		this.status_type = status_type;
	}

}
