/*
 * Binds a list-style AdapterView from the layout to an ArrayAdapter and toggles an empty-state
 * view from the adapter's item count. setContentView must run before setListAdapter or getAdapter,
 * because it finds the list and empty views by android.R.id.list and android.R.id.empty. An
 * observer registered on the current adapter re-evaluates the empty view on every data change, and
 * item clicks are forwarded to the overridable onListItemClick.
 */
package dk.tallazo.android.app;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import dk.tallazo.android.adapters.AdapterDelegate;
import dk.tallazo.android.core.LogWrapper;

@Deprecated
public class StandardListActivity<T, A extends ArrayAdapter<T>> extends
	StandardActivity {

    private static final String LOG_TAG = StandardListActivity.class
	    .getSimpleName();

    private AdapterView<A> listView;

    private A registeredAdapter;

    public View emptyList;

    /**
     * Both callbacks recompute visibility from the adapter count, and a missing adapter counts as
     * 0 items.
     */
    private final DataSetObserver observer = new DataSetObserver() {

	public void onChanged() {
	    LogWrapper.d(LOG_TAG, "onChanged()");
	    setEmptyListByAdapterSize(getAdapter() == null ? 0
		    : getAdapter().getCount());
	}

	public void onInvalidated() {
	    LogWrapper.d(LOG_TAG, "onInvalidated()");
	    setEmptyListByAdapterSize(getAdapter() == null ? 0
		    : getAdapter().getCount());
	}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
    }

    public void notifyDataSetChanged() {
	if (getAdapter() != null) {
	    getAdapter().notifyDataSetChanged();
	}
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setContentView(int layoutResID) {
	super.setContentView(layoutResID);

	LogWrapper.d(LOG_TAG, "setContentView(int layoutResID)");

	listView = (AdapterView<A>) findViewById(android.R.id.list);
	emptyList = findViewById(android.R.id.empty);
    }

    @SuppressWarnings("unchecked")
    protected void setListAdapter(A lsta) {
	LogWrapper.d(LOG_TAG, "setListAdapter(A lsta)");
	// Setting a null adapter clears the list and drops the observer without registering a new one.
	listView.setAdapter(lsta);
	if (registeredAdapter != null) {
	    registeredAdapter.unregisterDataSetObserver(observer);
	    registeredAdapter = null;
	}
	if (lsta != null) {
	    listView.setOnItemClickListener(mOnClickListener);
	    // The observer is first removed from the previous adapter, because the observable rejects
	    // an observer that is already registered.
	    lsta.registerDataSetObserver(observer);
	    registeredAdapter = lsta;
	}
    }

    public A getAdapter() {
	return listView.getAdapter();
    }

    public void setEmptyListByAdapterSize(int size) {
	// A count of 0 or less asks for the empty view and any positive count hides it;
	// setEmptyListVisible may still keep it hidden.
	if (size <= 0) {
	    setEmptyListVisible(true);
	} else {
	    setEmptyListVisible(false);
	}
    }

    public void setEmptyListVisible(boolean emptyViewVisible) {
	boolean isFirstRun = isFirstRun();
	LogWrapper.d(LOG_TAG, "FrstRun:" + isFirstRun);
	if (emptyList != null) {
	    // The empty view is shown only when the list is empty and the adapter reports it is past
	    // its first run, so nothing is shown while data is still loading.
	    if (emptyViewVisible && !isFirstRun) {
		emptyList.setVisibility(View.VISIBLE);
	    } else {
		emptyList.setVisibility(View.GONE);
	    }
	} else {
	    LogWrapper.d(LOG_TAG, "emptyList is null");
	}
    }

    private boolean isFirstRun() {
	A adapter = getAdapter();
	if (adapter == null) {
	    return true;
	} else {
	    // The adapter must also implement AdapterDelegate, or this cast throws ClassCastException.
	    return ((AdapterDelegate) adapter).isFrstRun();
	}
    }

    public ListView getListView() {
	// The layout's list view must be a ListView for this cast to succeed.
	return (ListView) (View) listView;
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
    }

    private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
	public void onItemClick(AdapterView parent, View v, int position,
		long id) {
	    // Forwards to the hook, which does nothing unless a subclass overrides it.
	    onListItemClick((ListView) parent, v, position, id);
	}
    };

}
