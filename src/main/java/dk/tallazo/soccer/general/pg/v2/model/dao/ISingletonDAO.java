/*
 * Keyless storage contract for one entity of a type: get reads it and put replaces it.
 */
package dk.tallazo.soccer.general.pg.v2.model.dao;

import dk.tallazo.soccer.general.pg.v2.model.entities.AEntity;

import java.io.Serializable;

public interface ISingletonDAO<E extends AEntity<ID>, ID extends Serializable>
{
	public abstract E get();

	public abstract void put(E entity);
}
