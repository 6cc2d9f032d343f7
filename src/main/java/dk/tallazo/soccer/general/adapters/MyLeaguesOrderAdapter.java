/*
 * Renders each tournament row of a cursor with its country flag, a combined "country tournament"
 * label and a check mark. newView only inflates the row layout; bindView refills every view from
 * the current cursor row, because rows are recycled. The check marks come from mCheckStates, which
 * the adapter only reads and code outside it writes, keyed by tournament id. The flag is fetched
 * asynchronously through the shared image loader, using a URL built from a country-image template,
 * and falls back to a stub drawable on any loading error.
 */
package dk.tallazo.soccer.general.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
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

public class MyLeaguesOrderAdapter extends CursorAdapter {
    
    private static final String TAG = MyLeaguesOrderAdapter.class.getSimpleName();
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    private RequestFactory requestFactory;
    /**
     * Check state per tournament id, read on every bind; an id that was never stored reads as
     * false, so new rows start unchecked.
     */
    public SparseBooleanArray mCheckStates;

    public MyLeaguesOrderAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        StandardApplication app = SoccerApplication.getInstance(context);
        this.imageLoader = app.getImageLoader();
        this.inflater = LayoutInflater.from(context);
        // Source of the URL templates, looked up by key in bindView to build the flag address.
        this.requestFactory = RequestFactoryWithSelector.getInstance_2();
        mCheckStates = new  SparseBooleanArray();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        
        Tournament tournament = TournamentContentProvider.getFromCursor(cursor);
        ImageView flag = (ImageView)view.findViewById(R.id.flag);
        TextView countryName = (TextView)view.findViewById(R.id.countryName);
        CheckedTextView chBox = (CheckedTextView) view.findViewById(R.id.delMe);
        // The recycled view may still hold the previous row's state, so the check mark is always
        // reset from mCheckStates.
        chBox.setChecked(mCheckStates.get(tournament.getId().intValue()));
        RequestTemplate requestTemplate = requestFactory.getRequest("soccer.url.template.country_image");
        HashMap <String, String> params = new HashMap<String, String>();
        // The template's "id" parameter is the country id, so all tournaments of one country share
        // one flag URL, for example id 45 gives the same address for every league of that country.
        params.put("id", tournament.getCountryId().toString());
        // Without a configured template no request is made and the image view is left as it is.
        if(requestTemplate != null) {
            try {
                // bind returns at once; a failure that happens later during the download reaches
                // onImageError, which swaps in the stub logo.
                ImageLoader.BindResult result =imageLoader.bind(flag, requestTemplate.getURIString(params), new ImageLoader.Callback() {
                    
                    @Override
                    public void onImageLoaded(ImageView view, String url) {
                    }
                    
                    @Override
                    public void onImageError(ImageView view, String url, Throwable error) {
                        view.setImageResource(R.drawable.team_logo_stub);
                        
                    }
                } );
                
                // An ERROR returned straight from bind means no download was started, so the stub
                // is set here rather than in the callback.
                if(result == ImageLoader.BindResult.ERROR) {
                    flag.setImageResource(R.drawable.team_logo_stub);
                }
                
                
            } catch (TallazoException e) {
                // Only the flag is lost when the URL cannot be built; the label below is still
                // filled.
                LogWrapper.e(TAG, "can't get url for image");
            }

        
        }
        
        // Country and tournament names are joined with one space, e.g. "England Premier League".
        countryName.setText(""+tournament.getCountryName()+" "+tournament.getTournamentName());
        
    }

    @Override public View newView(Context context, Cursor cursor, ViewGroup parent) {
        
        // Inflated without a parent, so the row's root layout attributes are not applied by a
        // parent here; CursorAdapter attaches the returned view itself.
        View res = inflater.inflate(R.layout.my_leagues_order_row, null);
        return res;
    }

    

}
