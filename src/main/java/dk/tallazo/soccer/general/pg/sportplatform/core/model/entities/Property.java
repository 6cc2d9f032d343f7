/*
 * Mutable record of a name, a value and an owner id. value is a string whatever it holds, so
 * callers parse figures such as an elapsed time themselves, and objectFK may be null.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.model.entities;

/**
 * A named value of an object, e.g. an event's "ElapsedTime" or "Sets". objectFK is the id of the
 * object it belongs to.
 */
public class Property {

	private String name;

	private String value;

	private Integer objectFK;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Integer getObjectFK() {
		return objectFK;
	}

	public void setObjectFK(Integer objectFK) {
		this.objectFK = objectFK;
	}

}
