/*
 * After inflation it looks up its three children by the platform ids progress, list and empty;
 * each show method makes one of them visible and the other two INVISIBLE, so they keep their space
 * in the frame.
 */
package dk.tallazo.soccer.general.pg.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A simple ListView in a frame with progress while loading and empty message.
 * Uses the default android ids for its children.
 *
 */


public class SimpleListView extends FrameLayout
{

	ProgressBar progressBar;
	ListView listView;
	android.widget.TextView emptyTextView;

	public SimpleListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

	}

	public SimpleListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SimpleListView(Context context)
	{
		super(context);
	}

	/**
	 * Children exist only once the layout has been inflated, so all three fields stay null before
	 * this runs, and show methods called earlier, or on an instance built in code without those
	 * ids, throw NullPointerException.
	 */
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		progressBar = (ProgressBar) findViewById(android.R.id.progress);
		listView = (ListView) findViewById(android.R.id.list);
		emptyTextView = (android.widget.TextView) findViewById(android.R.id.empty);
	}
	
	public ListView getListView(){
		return this.listView;
	}
	
	public void showList(){
		progressBar.setVisibility(View.INVISIBLE);
		emptyTextView.setVisibility(View.INVISIBLE);
		listView.setVisibility(View.VISIBLE);
	}

	public void showEmptyMessage(String msg){
		progressBar.setVisibility(View.INVISIBLE);
		listView.setVisibility(View.INVISIBLE);
		emptyTextView.setVisibility(View.VISIBLE);
		emptyTextView.setText(msg);
	}

	public void showLoading(){
		progressBar.setVisibility(View.VISIBLE);
		emptyTextView.setVisibility(View.INVISIBLE);
		listView.setVisibility(View.INVISIBLE);
	}
}
