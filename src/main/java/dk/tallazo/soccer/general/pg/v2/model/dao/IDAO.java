/*
 * Generic data-access contract for entities keyed by a Serializable ID: lookup, a separate full
 * lookup, insert returning an entity, update, delete, and bulk read and clear.
 */
package dk.tallazo.soccer.general.pg.v2.model.dao;

import dk.tallazo.soccer.general.pg.v2.model.entities.AEntity;

import java.io.Serializable;
import java.util.List;

public interface IDAO<E extends AEntity<ID>, ID extends Serializable>
{
	public abstract E get(ID id);

	public abstract E getFull(ID id);

	public abstract E insert(E entity);

	public abstract void update(E entity);

	public abstract void delete(ID id);

	public abstract List<E> getAll();

	public abstract void deleteAll();
}
