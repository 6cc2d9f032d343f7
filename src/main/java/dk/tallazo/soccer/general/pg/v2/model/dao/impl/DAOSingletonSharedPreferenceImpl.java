/*
 * Persists a single entity as Gson JSON in app-private Android SharedPreferences. The preferences
 * file name and the key both come from the runtime subclass's simple name, so each concrete
 * subclass owns its own slot. put serialises and commits the entity. get reads the string back and
 * parses it into the class the subclass reports through getAEntityClass, returning null when
 * nothing can be parsed.
 */
package dk.tallazo.soccer.general.pg.v2.model.dao.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.soccer.general.pg.v2.model.dao.ISingletonDAO;
import dk.tallazo.soccer.general.pg.v2.model.entities.AEntity;

import java.io.Serializable;

public abstract class DAOSingletonSharedPreferenceImpl<E extends AEntity<ID>, ID extends Serializable>  implements ISingletonDAO<E, ID> {

	 private static final String LOG_TAG = DAOSingletonSharedPreferenceImpl.class.getSimpleName();
	 Context context;

	 public DAOSingletonSharedPreferenceImpl(Context context) {
		 this.context = context;
	 }

	 /**
	  * Because getClass() is the runtime type, a subclass named UserDAO uses key UserDAO_current
	  * in file UserDAO; renaming a subclass points it at a different slot.
	  */
	 private String getKey(){
		 return getClass().getSimpleName() + "_current";
	 }

	 private String getSharedPreferenceFileName(){
		 return getClass().getSimpleName();
	 }

	 @SuppressWarnings("unchecked")
	@Override
	public E get() {
		 LogWrapper.i(LOG_TAG, "get " + getKey());
		 SharedPreferences settings = context.getSharedPreferences(getSharedPreferenceFileName(), Context.MODE_PRIVATE);
		 String json = settings.getString(getKey(), "");
		 if(json != null){
			 LogWrapper.i(LOG_TAG, "read: " + json);
			 try {
				 Gson gson=new Gson();
				 return (E) gson.fromJson(json, getAEntityClass());
			 } catch (Exception e) {
				 LogWrapper.e(LOG_TAG, "parse error");
			 }
		 }
		 LogWrapper.i(LOG_TAG, "empty");
		 return null;
	 }

	 @Override
	public void put(E entity) {
		 SharedPreferences settings = context.getSharedPreferences(getSharedPreferenceFileName(), Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = settings.edit();
		 Gson gson=new Gson();
	     String json = gson.toJson(entity);
	     LogWrapper.i(LOG_TAG, "write " + json);
		 editor.putString(getKey(), json);
		 // commit writes synchronously on the calling thread, and its boolean result is not
		 // checked.
		 editor.commit();
	 }

	 /**
	  * Must return the concrete entity class; get casts Gson's result to E without a check, so a
	  * wrong class only surfaces as ClassCastException where the caller uses the value.
	  */
	 public abstract Class<?> getAEntityClass();
}
