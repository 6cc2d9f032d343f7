/*
 * Single callback that tells an implementer that view settings have changed.
 */
package dk.tallazo.feedreader.lib2.widget;

public interface IUpdateAdapter {
	void viewSettingsChanged();		
}
