/*
 * Base dashboard tile that inflates a shared tile frame holding a progress bar and a content
 * container, then nests a subclass-chosen layout inside that container. onCreateView runs before
 * onViewCreated, so setUpView sees the inflated views before startLoadData begins loading.
 * Subclasses switch between the two states with showLoading and showView.
 */
package dk.tallazo.soccer.general.pg.dashboard.activities.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import dk.tallazo.soccer.general.R;

public class DTBaseFragment extends Fragment {

	private static final String LOG_TAG = DTBaseFragment.class.getSimpleName();
	View dtContent;
	ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.dashboard__tile_layout, container, false);
		dtContent = view.findViewById(R.id.dt_content);
		progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
		ViewGroup vg = (ViewGroup) dtContent;
		// Attaches the sub-layout directly as a child of the content container, so showLoading and
		// showView hide and show it along with the container.
		inflater.inflate(getSubContentLayoutId(), vg);

		setUpView(view);

		return view;
	}

	/**
	 * Because this is static, reassigning it changes the layout for every instance of this class
	 * and of any subclass that does not override getSubContentLayoutId.
	 */
	protected static Integer subContentView = R.layout.dashboard__simple_tile;

	protected int getSubContentLayoutId() {
		return subContentView;
	}

	@Override
      public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      startLoadData(); // Load data
	}

	protected void startLoadData() {

	}

	protected void showLoading() {
		progressBar.setVisibility(View.VISIBLE);
		dtContent.setVisibility(View.INVISIBLE);
	}

	protected void showView() {
		progressBar.setVisibility(View.INVISIBLE);
		dtContent.setVisibility(View.VISIBLE);
	}

	protected void setUpView(View v) {

	}

	public static DTBaseFragment newInstance() {
		DTBaseFragment dtf = new DTBaseFragment();
		return dtf;
	}

}
