/*
 * NewsArticle models one news article whose fields come from one of three sources: an AdWrapper,
 * an AdWrapperTv2, or a JSONObject paired with a detail level, or from the setters. Each getter
 * checks its cached field first. While the field is still null, the getter reads it from the first
 * non-null source in the order data, dataTv2, jData and stores the result. A setter called before
 * the matching getter therefore overrides the source. Related articles become lightweight
 * NewsArticle instances that point back to this one as their parent. reload asks NewsDao to
 * replace data, and only fields that are still uncached pick up the new content.
 */
package dk.tallazo.feedreader.lib.beans;

import android.text.Html;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.AdWrapper;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.NoConnectionException;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.Utils;
import dk.tallazo.android.core.utils.json.JSONUtils;
import dk.tallazo.feedreader.R;
import dk.tallazo.feedreader.lib.dao.DataConsumer;
import dk.tallazo.feedreader.lib.dao.NewsDao;
import dk.tallazo.feedreader.lib.dao.tv2json.AdWrapperTv2;
import dk.tallazo.feedreader.lib2.model.FeedDescriptor;
import dk.tallazo.feedreader.lib2.model.INewsArticleItem;
import dk.tallazo.feedreader.lib2.model.Item;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * News Entry implementation.
 */
public class NewsArticle implements INewsArticleItem {
	@Override
	public String toString() {
		// When the AdWrapper holds JSON fields, they are printed as is. Otherwise the output reads
		// the cached fields directly rather than the getters, so nothing is loaded lazily and
		// uncached values show as null.
		if (data != null) {
			if (data.jFields != null)
				return data.jFields.toString();
		}
		return new StringBuilder(NewsArticle.class.getSimpleName())
				.append(" = [ {data == null}\n").toString()
				+ "title: " + title + "\n" + "link: " + link + "\n"
				+ "imgSrc: " + String.valueOf(imgSrc) + "\n" + " ]";
	}

	private static final long serialVersionUID = -1883313002379740597L;

	private static final String LOG_TAG = "NEWSLIB";

	/**
	 * FIELD_PREFIX and every address below are read once at class load from app constants. They
	 * are shared by all instances.
	 */
	private static final String FIELD_PREFIX = StandardApplication
			.getSyncAppConstant("news.categories.base");

	private static final String TELEGRAAF_NEWS_ARTICLE_ID = StandardApplication
			.getSyncAppConstant("news.article.id");
	/**
	 * RELATED_FORMAT uses the default locale and the other two use Locale.US. RELATED_FORMAT
	 * parses related-entry dates and the JSON "updated" value. UPDATED_FORMAT parses the AdWrapper
	 * startDate, and CREATED_FORMAT parses the AdWrapperTv2 publish date. These formatter
	 * instances are static, so every article shares them.
	 */
	private static final DateFormat RELATED_FORMAT = new SimpleDateFormat(
			StandardApplication
					.getServerString(R.string.news_article_related_date_format));
	private static final DateFormat UPDATED_FORMAT = new SimpleDateFormat(
			StandardApplication
					.getServerString(R.string.news_article_updated_date_format),
			Locale.US);
	private static final DateFormat CREATED_FORMAT = new SimpleDateFormat(
			StandardApplication
					.getServerString(R.string.news_article_created_date_format),
			Locale.US);
	private static final String IMG_SRC_ADDRESS_PARTII = StandardApplication
			.getSyncAppConstant("news.article.img.src.address.part.2");

	/**
	 * Address arrays are paths for getFieldObjectAtAddress, one element per nesting step. The
	 * result of this one-step path decides whether getImgSrc expects a single image object or an
	 * array of them.
	 */
	private static final String[] IMG_SRC_ADDRESS_PARTI = { StandardApplication
			.getSyncAppConstant("news.article.img.src.address.part.1") };

	/**
	 * Flat keys for getFieldString are built by appending a dotted suffix to this prefix. For a
	 * prefix "news", the author key becomes "news.article.author". String.valueOf turns a null
	 * FIELD_PREFIX into the text "null".
	 */
	private static final String CATEGORY_KEY_PREFIX = new StringBuilder(
			String.valueOf(FIELD_PREFIX)).append(".").toString();

	/**
	 * Two-step path into the image object, whose second step is the literal "systemscopedPath". It
	 * is only read when the one-step lookup returned a JSONObject.
	 */
	private static final String[] IMG_SRC_ADDRESS = {
			StandardApplication
					.getSyncAppConstant("news.article.img.src.address"),
			"systemscopedPath" };

	private static final String[] VIDEO_SRC_ADDRESS = { StandardApplication
			.getSyncAppConstant("news.article.video.src.address")};
	
	private static final String[] VIDEO_THUMBNAILS_ADDRESS = {
		StandardApplication
			.getSyncAppConstant("news.article.video.thumbnails.address"),
		"systemscopedPath"	};	

	private static final String[] IMG_RIGHTS_ADDRESS = { StandardApplication
			.getSyncAppConstant("news.article.img.rights.address") };

	private static final String[] UPDATED_DATE = { StandardApplication
			.getSyncAppConstant("news.article.updated.date") };

	private static final String[] SUMMARY = { StandardApplication
			.getSyncAppConstant("news.article.summary") };

	private static final String[] BODY = { StandardApplication
			.getSyncAppConstant("news.article.body") };

	/**
	 * The AdWrapperTv2 paths all start at the "artikel" object and then name one field inside it.
	 */
	private static final String[] ID_TV2_ADDRESS = new String[] { "artikel",
			"nid" };

	private static final String[] TITLE_TV2_ADDRESS = new String[] { "artikel",
			"titel" };

	private static final String[] BODY_TV2_ADDRESS = new String[] { "artikel",
			"indhold" };

	private static final String[] SUMMARY_TV2_ADDRESS = new String[] {
			"artikel", "underrubrik" };

	private static final String[] CREATED_TV2_ADDRESS = new String[] {
			"artikel", "udgivelsesdato" };

	private String id;
	private String title;
	private Date updated;
	private String updatedStr;
	private String author;
	/**
	 * Holds the AdWrapper source; reload replaces it. It is protected, so subclasses can read or
	 * swap the source directly.
	 */
	protected AdWrapper data;
	private AdWrapperTv2 dataTv2;
	private String summary;
	private String body;
	private INewsArticleItem[] related;
	private String link;
	private INewsArticleItem parent;
	private String[] imgSrc;
	private String[] imgTitles;
	private String[] imgRights;
	private String[] videoSrc;
	private String[] videoTitles;
	private String[] videoRights;
	private String[] videoThumbnail;
	/**
	 * jData is only interpreted together with detailLevel. Several getters read different JSON
	 * paths, or nothing at all, depending on whether detailLevel equals DETAIL_LEVEL_SUMMARY or
	 * DETAIL_LEVEL_CONTENT.
	 */
	private JSONObject jData;
	private String detailLevel;
	public static final String DETAIL_LEVEL_SUMMARY = "summary";
	public static final String DETAIL_LEVEL_CONTENT = "content";

	private static final String[] IMAGE_TV2_ADDRESS = new String[] { "artikel",
			"image_url" };

	private static final String[] VIDEO_TV2_ADDRESS = new String[] { "artikel",
			"artikel_video" };

	public NewsArticle() {
		LogWrapper.d(LOG_TAG, "NewsArticle()");
	}

	/**
	 * The id is resolved at construction through getId, so it is read from the AdWrapper right
	 * away rather than on first use.
	 */
	public NewsArticle(AdWrapper data) {
		LogWrapper.d(LOG_TAG, "NewsArticle: AdWrapper=" + data);

		this.data = data;
		this.id = getId();
	}

	public NewsArticle(AdWrapperTv2 dataTv2) {
		LogWrapper.d(LOG_TAG, "NewsArticle: AdWrapperTv2=" + dataTv2);

		this.dataTv2 = dataTv2;
		this.id = getId();
	}

	/**
	 * Unlike the other source constructors, this one leaves id unresolved; getId reads the JSON
	 * "id" on its first call.
	 */
	public NewsArticle(final JSONObject jObj, final String detailLevel) {
		LogWrapper.d(LOG_TAG, "NewsArticle: String detailLevel =" + detailLevel
				+ "JSONObject jObj=" + jObj);

		this.jData = jObj;
		this.detailLevel = detailLevel;
	}

	/**
	 * Builds a related-entry stub that carries only id, title and date. If the date cannot be
	 * parsed, the failure is logged and updated stays null, so getUpdated falls back to
	 * updatedStr.
	 */
	private NewsArticle(final String aId, final String aTitle,
			final String anUpdated) {
		id = aId;
		title = aTitle;
		try {
			if (anUpdated != null) {
				updated = RELATED_FORMAT.parse(anUpdated);
			}
		} catch (ParseException e) {
			LogWrapper.w(LOG_TAG, "Parsing related update date failed: " + anUpdated,
					e);
		}
	}

	public void setLink(String aLink) {
		link = aLink;
	}

	public void setId(String anId) {
		id = anId;
	}

	public void setVideoThumbnail(String[] aVideoThumbnail) {
		videoThumbnail = aVideoThumbnail;
	}

	public void setAuthor(final String anAuthor) {
		author = anAuthor;
	}

	public void setSummary(String aSummary) {
		summary = aSummary;
	}

	public void setTitle(String aTitle) {
		title = aTitle;
	}

	public void setUpdated(Date anUpdated) {
		updated = anUpdated;
	}

	public void setImgSrc(String[] anImgSrc) {
		imgSrc = anImgSrc;
	}

	public void setImgRights(String[] anImgRights) {
		imgRights = anImgRights;
	}

	public void setImgTitles(String[] anImgTitles) {
		imgTitles = anImgTitles;
	}

	public void setVideoSrc(String[] aVideoSrc) {
		videoSrc = aVideoSrc;
	}

	public void setVideoRights(String[] aVideoRights) {
		videoRights = aVideoRights;
	}

	public void setBody(String aBody) {
		body = aBody;
	}

	/**
	 * A String value becomes a one-element array, and a JSONArray is copied entry by entry through
	 * optString. If the value is neither, the field stays null, the lookup runs again on the next
	 * call, and an empty array is returned.
	 */
	@Override
	public String[] getVideoThumbnail() {
		if ((videoThumbnail == null) && (data != null)) {
			Object videoSrcObj = data
					.getFieldObjectAtAddress(VIDEO_THUMBNAILS_ADDRESS);
			if (videoSrcObj instanceof String) {
				videoThumbnail = new String[1];
				videoThumbnail[0] = (String) videoSrcObj;
			}
			if (videoSrcObj instanceof JSONArray) {
				int length = ((JSONArray) videoSrcObj).length();
				videoThumbnail = new String[length];
				for (int i = 0; i < length; i++) {
					videoThumbnail[i] = ((JSONArray) videoSrcObj).optString(i);
				}
			}

		}
		return (videoThumbnail == null) ? new String[0] : videoThumbnail;
	}
	

	/**
	 * JSONObject.optString returns "" for a missing key, so a JSON-backed author is cached as "".
	 * An AdWrapper that yields null is queried again on every call.
	 */
	@Override
	public String getAuthor() {
		if (author == null) {
			if (data != null) {
				author = data.getFieldString(CATEGORY_KEY_PREFIX
						+ "article.author");
			} else if (jData != null) {
				author = jData.optString("author");
			}
		}
		return (author == null) ? "" : author;
	}

	@Override
	public String getLink() {
		if (link == null) {
			if (data != null) {
				link = data.getFieldString(CATEGORY_KEY_PREFIX
						+ "article.link");
			} else if (jData != null) {
				link = jData.optString("link");
			}
		}
		return (link == null) ? "" : link;
	}

	/**
	 * The AdWrapper stores related articles as one newline-separated string. JSON data holds them
	 * under relatedarticles.relatedarticles, and that path is only read at the content detail
	 * level. A summary-level JSON article therefore returns an empty array.
	 */
	@Override
	public INewsArticleItem[] getRelated() {
		if (related == null) {
			if (data != null) {
				String relatedStr = data.getFieldString(CATEGORY_KEY_PREFIX
						+ "article.related");
				parseRelatedString(relatedStr);
			} else if (jData != null && DETAIL_LEVEL_CONTENT.equals(detailLevel)) {
				JSONArray jArr = JSONUtils.optJSONValueAtAddress(jData, null,
						"relatedarticles", "relatedarticles");
				parseRelatedJArray(jArr);
			}
		}
		if (related == null) {
			return new INewsArticleItem[0];
		}
		return related;
	}

	@Override
	public INewsArticleItem getParent() {
		return parent;
	}

	/**
	 * Equality is identity, so two articles with the same id are still different objects.
	 */
	@Override
	public boolean equals(final Object object) {
		return this == object;
	}

	/**
	 * The AdWrapper title is cast from the root value "text", so that value must be a String or
	 * null. When the resolved title is null or empty, the first sentence of a 50-character teaser
	 * stands in for it.
	 */
	@Override
	public String getTitle() {
		if (title == null) {
			if (data != null) {
				title = (String) data.getRootObject("text");
				
			} else if (dataTv2 != null) {
				Object tv2Obj = dataTv2
						.getFieldObjectAtAddress(TITLE_TV2_ADDRESS);
				if (tv2Obj instanceof String) {
					title = (String) tv2Obj;
					
				}
			} else if (jData != null) {
				title = jData.optString("title");
			}
		}
		return Utils.isStringEmpty(title) ? Utils
				.getFirstTextSentence(getTeaser(50)) : title;
	}

	@Override
	public Date getUpdatedAsDate() {
		return null;
	}

	/**
	 * Both updated and updatedStr must be null for a lookup to run. This means a date that failed
	 * to parse is not fetched again. The result is the parsed date rendered with format when both
	 * exist; otherwise it is the raw string, which may be null. For example, a startDate that
	 * fails UPDATED_FORMAT returns that same text unchanged.
	 */
	@Override
	public String getUpdated(final DateFormat format) {
		if (updated == null && updatedStr == null) {
			if (data != null) {
				updatedStr = (String) data
						.getRootObject("startDate");
				try {
					if (updatedStr != null) {
						updated = UPDATED_FORMAT.parse(updatedStr);
					}
				} catch (ParseException e) {
					LogWrapper.w(LOG_TAG, "Parsing update date failed: " + updatedStr,
							e);
				}
			} else if (dataTv2 != null) {
				Object tv2Obj = dataTv2
						.getFieldObjectAtAddress(CREATED_TV2_ADDRESS);
				if (tv2Obj instanceof String) {
					updatedStr = (String) tv2Obj;
					try {
						updated = CREATED_FORMAT.parse(updatedStr);
					} catch (ParseException e) {
						LogWrapper.w(LOG_TAG, "Parsing update date failed: "
								+ updatedStr, e);
					}
				}
			} else if (jData != null) {
				updatedStr = jData.optString("updated");
				try {
					updated = RELATED_FORMAT.parse(updatedStr);
				} catch (ParseException e) {
					LogWrapper.w(LOG_TAG, "Parsing update date failed: " + updatedStr,
							e);
				}
			}
		}

		return format != null && updated != null ? format.format(updated)
				: updatedStr;
	}

	/**
	 * Unlike most getters, this one returns a one-element array holding "" when nothing is found,
	 * never an empty array.
	 */
	@Override
	public String[] getImgSrc() {

		String appName = MpxApplication.getSyncAppConstant("app.name");

		if (imgSrc == null) {
			if (data != null) {

				Object imgSrcTmpObj = data
						.getFieldObjectAtAddress(IMG_SRC_ADDRESS_PARTI);

				// A JSONObject at IMG_SRC_ADDRESS_PARTI means a single image, read through the
				// longer IMG_SRC_ADDRESS path. A JSONArray means several images, each read from
				// the element's IMG_SRC_ADDRESS_PARTII field.
				if (imgSrcTmpObj instanceof JSONObject) {

					Object imgSrcObj = data
							.getFieldObjectAtAddress(IMG_SRC_ADDRESS);
					imgSrc = new String[1];
					imgSrc[0] = (String) imgSrcObj;
					LogWrapper.w(LOG_TAG, imgSrc[0]);
					if (appName.equals("TV\u00ef\u00bf\u00bdst")) {
						if (imgSrc[0].startsWith("http://")) {
						} else {
							imgSrc[0] = "http://www.regional-tv.example/sites/" + imgSrc[0];
						}
					}

				} else if (imgSrcTmpObj instanceof JSONArray) {

					// Elements whose field is not a String leave a null slot in imgSrc.
					int length = ((JSONArray) imgSrcTmpObj).length();
					imgSrc = new String[length];
					for (int i = 0; i < length; i++) {
						JSONObject imgSrcObj = new JSONObject();

						Object imgTmpObj = new Object();
						imgSrcObj = ((JSONArray) imgSrcTmpObj)
								.optJSONObject(i);
						imgTmpObj = imgSrcObj.opt(IMG_SRC_ADDRESS_PARTII);
						if (imgTmpObj instanceof String) {
							imgSrc[i] = (String) imgTmpObj;
							LogWrapper.w(LOG_TAG, imgSrc[i]);
						}
					}
				} else if (imgSrcTmpObj instanceof String) {
				}
			} else if (dataTv2 != null) {
				Object tv2Obj = dataTv2
						.getFieldObjectAtAddress(IMAGE_TV2_ADDRESS);
				if (tv2Obj instanceof String) {
					imgSrc = new String[1];
					// For the matching app name, the AdWrapperTv2 image path is appended to a
					// fixed host. Otherwise it is used as given.
					if (appName.equals("TV\u00ef\u00bf\u00bdst")) {
						imgSrc[0] = "http://www.regional-tv.example" + (String) tv2Obj;
					} else {
						imgSrc[0] = (String) tv2Obj;
					}
				}
			} else if (jData != null) {
				// At summary level the image sits under summary.img.src, and at content level
				// under img.src. Any other detailLevel leaves imgSrc null.
				if (DETAIL_LEVEL_SUMMARY.equals(detailLevel)) {
					imgSrc = JSONUtils.optJSONValueAtAddress(jData, null,
							"summary", "img", "src");
				} else if (DETAIL_LEVEL_CONTENT.equals(detailLevel)) {
					imgSrc = JSONUtils.optJSONValueAtAddress(jData, null,
							"img", "src");
				}

			}
		}
		return imgSrc == null ? new String[] { "" } : imgSrc;
	}

	/**
	 * This reads the same way as getVideoThumbnail for AdWrapper data, and with the detail-level
	 * paths for JSON. The empty result is { "" }.
	 */
	@Override
	public String[] getImgRights() {
		if (imgRights == null) {
			if (data != null) {
				Object videoSrcObj = data
						.getFieldObjectAtAddress(IMG_RIGHTS_ADDRESS);
				if (videoSrcObj instanceof String) {
					imgRights = new String[1];
					imgRights[0] = (String) videoSrcObj;
				}
				if (videoSrcObj instanceof JSONArray) {
					int length = ((JSONArray) videoSrcObj).length();
					imgRights = new String[length];
					for (int i = 0; i < length; i++) {
						imgRights[i] = ((JSONArray) videoSrcObj).optString(i);
					}
				}
			} else if (jData != null) {
				if (DETAIL_LEVEL_SUMMARY.equals(detailLevel)) {
					imgRights = JSONUtils.optJSONValueAtAddress(jData, null,
							"summary", "img", "rights");
				} else if (DETAIL_LEVEL_CONTENT.equals(detailLevel)) {
					imgRights = JSONUtils.optJSONValueAtAddress(jData, null,
							"img", "rights");
				}

			}
		}
		return imgRights == null ? new String[] { "" } : imgRights;
	}

	/**
	 * The fixed result of two empty strings does not depend on any source.
	 */
	@Override
	public String[] getImgTitles() {
		return new String[] { "", "" };
	}

	/**
	 * The empty result is a zero-length array, unlike the { "" } returned by the image getters.
	 */
	@Override
	public String[] getVideoSrc() {

		String appName = MpxApplication.getSyncAppConstant("app.name");

		if (videoSrc == null) {
			if (data != null) {
				Object videoSrcObj = data
						.getFieldObjectAtAddress(VIDEO_SRC_ADDRESS);
				if (videoSrcObj instanceof String) {
					videoSrc = new String[1];
					videoSrc[0] = (String) videoSrcObj;

					// For the matching app name, every "mp4:" occurrence is rewritten into a fixed
					// HTTP streaming base. For example, "mp4:clip.mp4" becomes that base followed
					// by "clip.mp4".
					if (appName.equals("TV\u00ef\u00bf\u00bdst")) {
						if (videoSrc[0].startsWith("mp4:")) {
							videoSrc[0] = videoSrc[0].replace("mp4:",
									"http://video.regional-tv.example:8080/");
						}
					}

				}

				if (videoSrcObj instanceof JSONArray) {
					int length = ((JSONArray) videoSrcObj).length();
					videoSrc = new String[length];
					for (int i = 0; i < length; i++) {
						videoSrc[i] = ((JSONArray) videoSrcObj).optString(i);

						if (appName.equals("TV\u00ef\u00bf\u00bdst")) {

							if (videoSrc[i].startsWith("mp4:")) {
								videoSrc[i] = videoSrc[i].replace("mp4:",
										"http://video.regional-tv.example:8080/");

							}

						}

					}
				}
			} else if (dataTv2 != null) {
				Object tv2Obj = dataTv2
						.getFieldObjectAtAddress(VIDEO_TV2_ADDRESS);
				if (tv2Obj instanceof String) {

					// An AdWrapperTv2 video value that contains a space is rejected, so the
					// article has no video.
					if (!((String) tv2Obj).contains(" ")) {
						videoSrc = new String[1];
						videoSrc[0] = (String) tv2Obj;

					}

				}

			} else if (jData != null) {
				if (DETAIL_LEVEL_SUMMARY.equals(detailLevel)) {
					videoSrc = JSONUtils.optJSONValueAtAddress(jData, null,
							"summary", "video", "src");
				} else if (DETAIL_LEVEL_CONTENT.equals(detailLevel)) {
					videoSrc = JSONUtils.optJSONValueAtAddress(jData, null,
							"video", "src");
				}

			}
		}
		return videoSrc == null ? new String[] {} : videoSrc;
	}

	@Override
	public String[] getVideoRights() {
		return new String[] { "", "" };
	}

	@Override
	public String[] getVideoTitles() {
		return new String[] { "", "" };
	}

	/**
	 * The id is only taken when the stored value has the expected type: an Integer for AdWrapper
	 * and JSON data, a String for AdWrapperTv2. Any other type leaves id null, and null is
	 * returned without a fallback.
	 */
	@Override
	public String getId() {
		if (id == null) {
			if (data != null) {
				Object idObj = data.getFieldObject(TELEGRAAF_NEWS_ARTICLE_ID);
				if (idObj instanceof Integer) {
					id = idObj.toString();
				}
			} else if (dataTv2 != null) {
				Object tv2Obj = dataTv2.getFieldObjectAtAddress(ID_TV2_ADDRESS);
				if (tv2Obj instanceof String) {
					id = (String) tv2Obj;
				}
			} else if (jData != null) {
				Object intId = jData.opt("id");
				if (intId instanceof Integer) {
					id = intId.toString();
				}
			}
		}
		return id;
	}

	@Override
	public String getBody() {
		if (body == null) {
			if (data != null) {
				Object bodyObj = data.getFieldObjectAtAddress(BODY);
				if (bodyObj instanceof String) {
					body = (String) bodyObj;
				}
				// Array pieces are concatenated with no separator.
				if (bodyObj instanceof JSONArray) {
					int length = ((JSONArray) bodyObj).length();
					body = "";
					for (int i = 0; i < length; i++) {
						body = body
								+ ((JSONArray) bodyObj).optString(i);
					}
				}
			} else if (dataTv2 != null) {
				Object tv2Obj = dataTv2
						.getFieldObjectAtAddress(BODY_TV2_ADDRESS);
				if (tv2Obj instanceof String) {
					body = (String) tv2Obj;
				}
			} else if (jData != null && DETAIL_LEVEL_CONTENT.equals(detailLevel)) {
				// optString with a null default keeps a missing JSON body as null, so the
				// empty-string branch below applies.
				body = jData.optString("body", null);
			}
		}
		String s;
		if (body == null) {
			s = new String("");
		} else {
			// "&lt;" and "&gt;" are unescaped and each newline becomes "<br>". The result is
			// stored back into body, so later calls return the converted text.
			body = body.replaceAll("&lt;", "<").replaceAll("&gt;", ">")
					.replaceAll("\\n", "<br>");
			s = body;
		}
		return s;
	}

	/**
	 * JSON summaries are only read at the summary detail level, from summary.body. Only "&lt;" and
	 * "&gt;" are unescaped here, and newlines are kept.
	 */
	@Override
	public String getSummary() {
		if (summary == null) {
			if (data != null) {
				Object summaryObj = data.getFieldObjectAtAddress(SUMMARY);
				if (summaryObj instanceof String) {
					summary = (String) summaryObj;

				}
			} else if (dataTv2 != null) {
				Object tv2Obj = dataTv2
						.getFieldObjectAtAddress(SUMMARY_TV2_ADDRESS);
				if (tv2Obj instanceof String) {
					summary = (String) tv2Obj;
				}
			} else if (jData != null && DETAIL_LEVEL_SUMMARY.equals(detailLevel)) {

				summary = JSONUtils.optJSONValueAtAddress(jData, null,
						"summary", "body");
			}
		}
		String s;
		if (summary == null) {
			s = "";
		} else {
			summary = summary.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
			s = summary;
		}
		return s;
	}

	/**
	 * The summary is used when present, otherwise the body. Html.fromHtml strips the markup, which
	 * turns the body's "<br>" tags into line breaks, before ellipsizeText shortens the text to
	 * teaserLength.
	 */
	@Override
	public String getTeaser(final int teaserLength) {
		String summary = getSummary();
		if (Utils.isStringEmpty(summary)) {
			summary = getBody();
			if (Utils.isStringEmpty(summary)) {
				return "";
			}
		}
		return Utils.ellipsizeText(Html.fromHtml(summary).toString(),
				teaserLength, true);
	}

	@Override
	public INewsArticleItem parse(final String raw) {
		return null;
	}

	@Override
	public INewsArticleItem fromRelatedEntry(final String anId,
			final String aTitle, final String anUpdated) throws Exception {
		return null;
	}

	/**
	 * The consumer only swaps data. Fields already cached from the old data are not cleared, so
	 * only getters whose field is still null see the reloaded content.
	 */
	public void reload() throws TallazoException, NoConnectionException,
			IOException {
		NewsDao.getInstance().loadArticleData(this, new DataConsumer() {
			@Override
			public void consumeData(final AdWrapper someData) {
				data = someData;
			}
		}, true);
	}

	@Override
	public String getModelId() {
		return null;
	}

	@Override
	public FeedDescriptor getFeedDescriptor() {
		return null;
	}

	@Override
	public void setFeedDescriptor(final FeedDescriptor feed) {
	}

	private void parseRelatedString(final String relatedStr) {
		LogWrapper.d(LOG_TAG, "Parsing related string: " + relatedStr);
		if (relatedStr != null) {
			String[] relatedItems = relatedStr.split("\n");
			int itemsLength = relatedItems.length;
			related = new INewsArticleItem[itemsLength / 4];
			int articleCounter = 0;
			String id;
			String title;
			String updatedStr;
			// Each related entry spans four lines; the update date is read from the fourth.
			for (int i = 0; i < itemsLength;) {
				// All three values are reset so a short trailing entry cannot inherit the previous
				// entry's title or date.
				id = title = updatedStr = null;
				id = relatedItems[i++];
				LogWrapper.d(LOG_TAG, "Id: " + id);
				if (i < itemsLength) {
					title = relatedItems[i++];
					LogWrapper.d(LOG_TAG, "Title: " + title);
				}
				if (i + 1 < itemsLength) {
					updatedStr = relatedItems[++i];
					LogWrapper.d(LOG_TAG, "Updated: " + updatedStr);
				}
				NewsArticle newsArticle = new NewsArticle(id, title, updatedStr);
				if (articleCounter < related.length) {
					related[articleCounter++] = newsArticle;
					newsArticle.parent = this;
				}
				i++;
			}
		}
	}

	/**
	 * Parse JSONArray related articles and parse out relatedarticles data to
	 * the NewsArticle Object
	 */
	private void parseRelatedJArray(final JSONArray jArr) {
		// Elements that are not JSONObjects leave null slots in related. optInt turns a missing id
		// into "0". A missing "published" becomes "", which fails RELATED_FORMAT and leaves the
		// stub's date unset.
		if (jArr != null) {
			int length = jArr.length();
			related = new INewsArticleItem[length];

			JSONObject jArticle;
			for (int i = 0; i < length; i++) {

				jArticle = jArr.optJSONObject(i);
				if (jArticle != null) {
					String id = Integer.toString(jArticle.optInt("id"));
					String updated = jArticle.optString("published");
					String title = jArticle.optString("title");
					NewsArticle newsArticle = new NewsArticle(id, title,
							updated);
					related[i] = newsArticle;
					related[i].setParent(this);
				}
			}
		}
	}

	@Override
	public String[] getCategories() {

		return null;
	}

	/**
	 * Every article compares as equal to every Item, so sorting keeps the existing order.
	 */
	@Override
	public int compareTo(final Item another) {
		return 0;
	}

	@Override
	public Map<String, String> getModelFields() {
		return null;
	}

	@Override
	public INewsArticleItem newInstance() throws InstantiationException,
			IllegalAccessException {
		return null;
	}

	@Override
	public Map<String, String> getExternalLinks() {
		return null;
	}

	/**
	 * parseRelatedJArray links children through this setter, while parseRelatedString assigns the
	 * parent field directly.
	 */
	@Override
	public void setParent(INewsArticleItem aParent) {
		parent = aParent;
	}
}
