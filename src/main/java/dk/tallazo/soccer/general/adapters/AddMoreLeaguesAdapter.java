/*
 * Drives a two-level expandable list of tournaments read from TournamentContentProvider. Each
 * group row shows a country with its flag and child text, and expanding it runs a second query for
 * every tournament with that country id, shown as checkable rows. Group rows come from the cursor
 * given to the constructor, and child cursors are requested through getChildrenCursor. Flags are
 * fetched by building a URL from the country_image request template and binding it with the shared
 * ImageLoader, with a stub drawable shown on failure.
 */
package dk.tallazo.soccer.general.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CursorTreeAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.imageloader.ImageLoader;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.RequestFactory;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.app.SoccerApplication;
import dk.tallazo.soccer.general.modules.livelist.RequestFactoryWithSelector;
import dk.tallazo.soccer.general.modules.models.Tournament;

import java.util.HashMap;
import java.util.List;

public class AddMoreLeaguesAdapter extends CursorTreeAdapter{

	private static final String TAG = AddMoreLeaguesAdapter.class.getSimpleName();
	private TournamentContentProvider tournamentProvider;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private RequestFactory requestFactory;
	private ExpandableListView parent;
	private List<Boolean> selectedItems;
	
	public AddMoreLeaguesAdapter(Cursor cursor, Context context, ExpandableListView parent) {
		// The false flag means the adapter does not requery its cursors automatically when the
		// underlying data changes.
		super(cursor, context, false);
		
		final StandardApplication app = SoccerApplication.getInstance(context);
		tournamentProvider = ((SoccerApplication)SoccerApplication.getInstance(context)).getDataHelper().getTournamentContentProvider();
		
		inflater = LayoutInflater.from(app);
		imageLoader = app.getImageLoader();
		requestFactory = RequestFactoryWithSelector.getInstance_2();
		this.parent = parent;
	}

	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		// The group row is itself read as a Tournament and only its country id filters the child
		// query, so for a group with country id 7 the selection argument becomes "7".
		Tournament tournament = TournamentContentProvider.getFromCursor(groupCursor);
		
		Cursor rv = tournamentProvider.query(
				TournamentContentProvider.CONTENT_URI,
				null,
				"countryId = ? ",
				new String [] {
					tournament.getCountryId().toString()
				},
				null
			);
		return rv;
	}

	@Override
	protected View newGroupView(Context context, Cursor cursor,
			boolean isExpanded, ViewGroup parent) {
		View view = inflater.inflate(R.layout.tournaments_list_row, null);

		return view;
	}

	@Override
	protected void bindGroupView(View view, Context context, Cursor cursor,
			boolean isExpanded) {
		Tournament tournament = TournamentContentProvider.getFromCursor(cursor);
		
		ImageView flag = (ImageView)view.findViewById(R.id.flag);
		TextView countryName =  (TextView)view.findViewById(R.id.countryName);
		TextView childs = (TextView)view.findViewById(R.id.childs);
		
		// find request
		RequestTemplate rt = requestFactory.getRequest("soccer.url.template.country_image");
		// bind image.
		HashMap<String, String> params = new HashMap<String, String>();
		// The template's id placeholder receives the country id; if the template is absent no
		// image is bound at all, and if building the URI throws, the error is only logged.
		params.put("id", tournament.getCountryId().toString());	

		if(rt != null) {
			try {
				ImageLoader.BindResult result = imageLoader.bind(flag, rt.getURIString(params),  new ImageLoader.Callback() {
					
					@Override
					public void onImageLoaded(ImageView imageView, String url) {
					}
					
					@Override
					public void onImageError(ImageView imageView, String url, Throwable error) {
						imageView.setImageResource(R.drawable.team_logo_stub);
					}
				});
				// The stub is set both when bind reports ERROR straight away and when the callback
				// later reports a load error.
				if(result == ImageLoader.BindResult.ERROR) {
					flag.setImageResource(R.drawable.team_logo_stub);				
				}
			} catch (TallazoException e) {
				LogWrapper.e(TAG, "can't get url for image"); 
			}
		}
		
		countryName.setText(tournament.getCountryName());
		childs.setText(tournament.getChildText());
	}

	
	@Override
	protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
		Tournament tournament = TournamentContentProvider.getFromCursor(cursor);

		CheckedTextView checkBox = (CheckedTextView) view.findViewById(R.id.countryName);
		
		LogWrapper.d(TAG, tournament.toString());
		checkBox.setText(tournament.getTournamentName());
		// The check mark mirrors the tournament's stored checked flag each time the row is bound,
		// so a recycled row does not keep a previous row's state.
		checkBox.setChecked(tournament.getChecked());
	}

	@Override
	protected View newChildView(Context context, Cursor cursor,
			boolean isLastChild, ViewGroup parent) {
		View view = inflater.inflate(R.layout.tournaments_list_row_child, null);

		return view;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// The superclass creates or reuses and binds the row first; only then is the arrow set to
		// up when expanded and to down when collapsed.
		View rv = super.getGroupView(groupPosition, isExpanded, convertView, parent);
		ImageView indicator = (ImageView)rv.findViewById(R.id.indicator);
		if(isExpanded) {
			indicator.setImageResource(R.drawable.bu_toggleup);
		} else {
			indicator.setImageResource(R.drawable.bu_toggledown);			
		}
		
	    rv.invalidate();
		return rv;
	}



}
