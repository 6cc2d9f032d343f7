/*
 * Models a channel's program listing parsed from XML. XmlParser.parse takes the channel name from
 * the root channel element and builds one Program per direct program child, with id and date read
 * from its attributes. Each Program is also a feed descriptor. Its URL fills the program
 * template's programid parameter with its id, and its display name is its start time formatted
 * relative to today. The three shared static date formats serve both the parser and
 * Program.getName.
 */
package dk.tallazo.feedreader.lib2.video.model.feeddescriptors;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.Utils;
import dk.tallazo.android.core.urltemplate.RequestFactory;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.feedreader.R;
import dk.tallazo.feedreader.lib2.model.FeedDescriptor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;

public class Tv2SputnikmobilChannel {

	private static final String LOG_TAG;

	static {
		LOG_TAG = Tv2SputnikmobilChannel.class.getSimpleName();
	}

	private String name;

	/** The date format used by items in the feed. **/
	public static SimpleDateFormat programItemDateFormat = new SimpleDateFormat("HH:mm '('dd.MM.yyyy')'");
	/**
	 * Time only, for example "14:05".
	 */
	public static SimpleDateFormat dateFormatDisplayToday = new SimpleDateFormat("HH:mm");
	/**
	 * Abbreviated weekday in the default locale plus time, for example "Tue 14:05".
	 */
	public static SimpleDateFormat dateFormatDisplayOtherDay = new SimpleDateFormat("EEE HH:mm");

	/**
	 * Filled by XmlParser.parse in document order.
	 */
	public List<Program> items = new ArrayList<Program>();

	@Override
	public String toString() {
		return "Tv2SputnikmobilChannel [name=" + getName() + ", items=" + items + "]";
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public static class Program implements FeedDescriptor {

		private static final long serialVersionUID = -1419532242610511901L;
		public static final String LIB_FEEDDESCRIPTOR_ID = "tv2_sputnikmobil_program";

		public Program() {
			super();
		}

		public String id;
		/**
		 * Set by the parser, which falls back to the current time when the attribute cannot be
		 * parsed.
		 */
		public Date date;

		@Override
		public String toString() {
			return "Program [id=" + id + ", date=" + date + "]";
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public void setId(String id) {
			this.id = id;
		}

		public Date getDate() {
			return date;
		}

		public void setDate(Date date) {
			this.date = date;
		}

		@Override
		public String getKey() {
			return this.id;
		}

		/**
		 * Returns the formatted date, not the id. A program dated today shows as "20:30", while
		 * one on another day shows as "Fri 20:30". Two programs at the same time exactly one week
		 * apart therefore get the same name.
		 */
		@Override
		public String getName() {
			String id = this.id;
			if (Utils.isToday(this.date)) {
				id = Tv2SputnikmobilChannel.dateFormatDisplayToday.format(this.date);
			} else {
				id = Tv2SputnikmobilChannel.dateFormatDisplayOtherDay.format(this.date);
			}
			return id;
		}

		@Override
		public Boolean getEnabled() {
			return true;
		}

		/**
		 * Fills the program template's programid parameter with the id. A TallazoException is
		 * logged and null is returned.
		 */
		@Override
		public String getUrl() {
			RequestFactory rf = RequestFactory.getInstance();
			RequestTemplate request = rf.getRequest(R.string.video_sputnikmobil_program);
			Map<String, String> params = new HashMap<String, String>();
			params.put("programid", getId());
			String res = null;
			try {
				res = request.getURIString(params);
			} catch (TallazoException e) {
				LogWrapper.e(LOG_TAG, "", e);
			}
			return res;
		}

		@Override
		public SimpleDateFormat getUpdatedDateFormat() {
			return null;
		}

		@Override
		public SimpleDateFormat getRelatedDateFormat() {
			return null;
		}

		@Override
		public String getFeedFormat() {
			return "Tv2SputnikmobilProgram";
		}

		@Override
		public String getItemModel() {
			return null;
		}

		@Override
		public JSONObject parseFromJSONString(String json) throws JSONException {
			return null;
		}

		@Override
		public boolean validateInput(String raw) {
			return false;
		}

		@Override
		public String getViewModel() {
			return null;
		}

	}

	public static class XmlParser {

		static final String ATTR_ID = "id";

		static final String ATTR_DATE = "date";

		static final String ATTR_NAME = "name";

		static final String ELEMENT = "program";

		static final String ROOT = "channel";

		/**
		 * Not used by parse; each parse holds its own program between its start and end tags.
		 */
		static Program currentItem;

		/**
		 * Creates a fresh channel and a per-call program slot, so separate calls do not share
		 * results.
		 */
		public static Tv2SputnikmobilChannel parse(String rawXml) {

			final Tv2SputnikmobilChannel feed = new Tv2SputnikmobilChannel();
			final Program[] current = new Program[1];

			RootElement root = new RootElement(ROOT);
			Element item = root.getChild(ELEMENT);

			root.setStartElementListener(new StartElementListener() {

				@Override
				public void start(Attributes attributes) {

					String value = attributes.getValue(ATTR_NAME);
					// A missing name attribute leaves the channel name null.
					feed.setName(value);
				}
			});

			item.setStartElementListener(new StartElementListener() {

				@Override
				public void start(Attributes attributes) {
					String id = attributes.getValue(ATTR_ID);
					String date = attributes.getValue(ATTR_DATE);
					current[0] = new Program();
					current[0].setId(id);

					try {
						// Parses a time followed by day.month.year in parentheses. On a
						// ParseException the error is logged and the current time is used, so the
						// program is still added and getName shows it as today.
						current[0].setDate(programItemDateFormat.parse(date));
					} catch (ParseException e) {
						LogWrapper.e(LOG_TAG, "", e);
						current[0].setDate(new Date());
					}
				}
			});

			item.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					// Appends the program built by the matching start tag, keeping document order.
					feed.items.add(current[0]);
				}
			});

			try {
				Xml.parse(rawXml, root.getContentHandler());
			} catch (Exception e) {
				// Any parse failure surfaces as an unchecked exception, and no partial channel is
				// returned.
				throw new RuntimeException(e);
			}
			return feed;
		}

	}

}
