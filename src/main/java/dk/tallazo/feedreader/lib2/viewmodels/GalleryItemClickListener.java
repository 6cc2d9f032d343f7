/*
 * Ignores item clicks on the gallery; GalleryWrapper installs it as a no-op handler.
 */
package dk.tallazo.feedreader.lib2.viewmodels;

import android.view.View;
import android.widget.AdapterView;

class GalleryItemClickListener implements AdapterView.OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	}

}
