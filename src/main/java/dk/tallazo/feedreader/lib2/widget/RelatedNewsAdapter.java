/*
 * Shows the articles related to the current one, taken from a fixed array, as rows of title and
 * update time. Rows are recycled, but their text views are looked up again on every call.
 */
package dk.tallazo.feedreader.lib2.widget;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dk.tallazo.feedreader.R;
import dk.tallazo.feedreader.lib.Constants;
import dk.tallazo.feedreader.lib2.model.INewsArticleItem;

/**
 * Rows of the articles related to the shown one: title and date of each.
 */
public class RelatedNewsAdapter extends ArrayAdapter<INewsArticleItem> {

	public RelatedNewsAdapter(Context context, INewsArticleItem[] related) {
		super(context, R.layout.related_news_item, related);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.related_news_item, parent, false);
		}
		// The title is parsed as HTML so markup in it shows as formatted text; the date is
		// formatted with Constants.FORMAT_UPDATED.
		INewsArticleItem item = getItem(position);
		((TextView) convertView.findViewById(R.id.textViewArticleTitle)).setText(Html.fromHtml(item.getTitle()));
		((TextView) convertView.findViewById(R.id.textViewArticleDateTime)).setText(item.getUpdated(Constants.FORMAT_UPDATED));
		return convertView;
	}
}
