/*
 * Contract for objects that can be asked to reload their content.
 */
package dk.tallazo.soccer.general.pg.activities.dialogs;

public interface IRefreshable {
	void refresh();
}
