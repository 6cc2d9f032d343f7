/*
 * Binds a flat cursor of tournaments into rows that show the country flag and one label joining
 * country and tournament names. The flag URL comes from the country_image request template with
 * the country id as its id parameter, and the shared ImageLoader loads it, showing the stub
 * drawable when binding or loading fails.
 */
package dk.tallazo.soccer.general.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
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

public class LeagueCenterAdapter extends CursorAdapter{
	private static final String TAG = LeagueCenterAdapter.class.getSimpleName();
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private RequestFactory requestFactory;


	public LeagueCenterAdapter(Cursor cursor, Context context, boolean autoRequery) {
		// autoRequery is passed through to CursorAdapter, which then requeries when the cursor's
		// content changes.
		super(context, cursor, autoRequery);
		
		final StandardApplication app = SoccerApplication.getInstance(context);		
		inflater = LayoutInflater.from(app);
		imageLoader = app.getImageLoader();
		requestFactory = RequestFactoryWithSelector.getInstance_2();
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.league_center_row, null);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Each row reads its Tournament straight from the current cursor position through the
		// provider's static helper.
		Tournament tournament = TournamentContentProvider.getFromCursor(cursor);
		
		ImageView flag = (ImageView)view.findViewById(R.id.flag);
		TextView countryName =  (TextView)view.findViewById(R.id.countryName);
		
		// find request
		RequestTemplate rt = requestFactory.getRequest("soccer.url.template.country_image");
		// bind image.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", tournament.getCountryId().toString());	
		// With no template nothing is bound to the flag view; a TallazoException from building the
		// URI is only logged.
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
					if(result == ImageLoader.BindResult.ERROR) {
						flag.setImageResource(R.drawable.team_logo_stub);				
					}
				} catch (TallazoException e) {
					LogWrapper.e(TAG, "can't get url for image"); 
                }
        }

		
		// A space joins the two names, so country Spain and tournament Cup give "Spain Cup".
		countryName.setText(tournament.getCountryName() + " " + tournament.getTournamentName());
	}

}
