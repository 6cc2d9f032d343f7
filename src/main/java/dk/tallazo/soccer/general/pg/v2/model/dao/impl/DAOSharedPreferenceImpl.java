/*
 * Implements the keyed DAO contract for Long-keyed entities, yet each of its seven methods throws
 * IllegalArgumentException instead of touching storage, so any caller routed here gets that
 * runtime exception.
 */
package dk.tallazo.soccer.general.pg.v2.model.dao.impl;

import dk.tallazo.soccer.general.pg.v2.model.dao.IDAO;
import dk.tallazo.soccer.general.pg.v2.model.entities.AEntity;

import java.util.List;

/**
 * Binds both type parameters to Long keys, so it can be handed to any code that expects
 * IDAO<AEntity<Long>, Long>.
 */
public class DAOSharedPreferenceImpl implements IDAO<AEntity<Long>, Long>
{

	@Override
	public AEntity<Long> get(Long id) {
		throw new IllegalArgumentException("not implemented");
	}

	@Override
	public AEntity<Long> getFull(Long id) {
		throw new IllegalArgumentException("not implemented");
	}

	@Override
	public AEntity<Long> insert(AEntity<Long> entity) {
		throw new IllegalArgumentException("not implemented");
	}

	@Override
	public void update(AEntity<Long> entity) {
		throw new IllegalArgumentException("not implemented");
	}

	@Override
	public void delete(Long id) {
		throw new IllegalArgumentException("not implemented");
	}

	@Override
	public List<AEntity<Long>> getAll() {
		throw new IllegalArgumentException("not implemented");
	}

	@Override
	public void deleteAll() {
		throw new IllegalArgumentException("not implemented");
	}

}
