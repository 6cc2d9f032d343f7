/*
 * Fragment that hosts a FeedSelectorControl and connects its feed selection to a listener. The
 * listener comes from the hosting activity when that activity implements the interface, or is
 * supplied later through setOnFeedSelectedListener. Because the control selects a feed while it is
 * being constructed, before any listener is attached, onStart reports the current selection
 * itself.
 */
package dk.tallazo.feedreader.lib2.widget;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.tallazo.feedreader.lib2.model.FeedDescriptor;

public class FeedSelectorHorizontalFragment extends Fragment {

	private FeedSelectorControl feedSelectorControl;
	private FeedSelectorControl.OnFeedSelectedListener onFeedSelectedListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof FeedSelectorControl.OnFeedSelectedListener) {
			onFeedSelectedListener = (FeedSelectorControl.OnFeedSelectedListener) activity;
		}
		// else Call 'setOnFeedSelectedListener' later
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		feedSelectorControl = new FeedSelectorControl(getActivity());
		setOnFeedSelectedListener(onFeedSelectedListener);
		return feedSelectorControl;
	}
	
    @Override
    public void onStart() {
    	super.onStart();
        // Runs on every start, so the listener also gets the selection again when the fragment
        // comes back into view.
        if (feedSelectorControl != null && feedSelectorControl.getSelectedFeed()!=null && onFeedSelectedListener!=null) {
        	onFeedSelectedListener.onFeedSelected(feedSelectorControl.getSelectedFeed().getId(), feedSelectorControl.getSelectedPosition());
        }    		 
    }
	
	public void setOnFeedSelectedListener(FeedSelectorControl.OnFeedSelectedListener listener) {
		this.feedSelectorControl.setOnFeedSelectedListener(listener);
	}
	
	/**
	 * Returns null until the view has been created.
	 */
	public FeedDescriptor getSelectedFeed() {
		return this.feedSelectorControl!=null ? this.feedSelectorControl.getSelectedFeed() : null;
	}
	
	public void notifyDatasetChanged() {
		this.feedSelectorControl.notifyDatasetChanged();
	}
}
