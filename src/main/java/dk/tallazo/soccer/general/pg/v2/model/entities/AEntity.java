/*
 * Generic id holder for entities. ID must be Serializable so the whole entity stays serializable,
 * and the fixed serialVersionUID keeps serialized forms compatible.
 */
package dk.tallazo.soccer.general.pg.v2.model.entities;

import java.io.Serializable;

/**
 * Base of the entities that the services and DAOs exchange: an identifier of type ID, read from
 * and written to the JSON key "id".
 */
public abstract class AEntity<ID extends Serializable> implements Serializable {

	private static final long serialVersionUID = 1L;

	private ID id;

	public ID getId() {
		return id;
	}

	public void setId(ID id) {
		this.id = id;
	}

}
