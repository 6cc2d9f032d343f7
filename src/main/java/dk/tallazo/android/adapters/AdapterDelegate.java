/*
 * Lets an adapter ask its owner whether this is the first run.
 */
package dk.tallazo.android.adapters;

public interface AdapterDelegate {

	public boolean isFrstRun();

}
