package dk.tallazo.android.rips;

import dk.tallazo.android.R;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.RequestFactory;
import dk.tallazo.android.core.urltemplate.RequestTemplate;

import java.util.HashMap;
import java.util.Map;

/**
 * This class provides static utility methods to fetch URI to remote image filtering proxy 
 * 
 * @see RIPServiceHelper#getRIPSScaleUrl(String, Integer, Integer)
 * @see RIPServiceHelper#getRIPSResizeUrl(String, Integer, Integer)
 */
public class RIPServiceHelper {

	protected static final String PARAM_WIDTH_PX = "width";
	protected static final String PARAM_HEIGHT_PX = "height";
	protected static final String PARAM_KEEP_ASPECT_RATIO = "keep-aspect-ratio";
	protected static final String PARAM_URL = "URL";

	private static final String LOG_TAG = null;

	/**
	 * @param imageUrl The URL of the image to be fetched
	 * @param width Desired output image width in pixels
	 * @param height Desired output image height in pixels
	 * @param keepAspectRatio Not used.
	 * @return A string containing the requested RIPS URL 
	 * @deprecated Please use {@link #getRIPSResizeUrl(String, Integer, Integer)} instead
	 * @see #getRIPSResizeUrl(String, Integer, Integer)
	 */
	@Deprecated
	public static String getRIPSURL(String imageUrl, Integer width, Integer height, Boolean keepAspectRatio) {
		// keepAspectRatio is dropped here, so this behaves exactly like getRIPSResizeUrl.
		return getRIPSResizeUrl(imageUrl, width, height);
	}

	/**
	 * Returns a pre-formatted URL to the remote image filtering proxy resize service
	 * @param imageUrl The URL of the image to be fetched
	 * @param width Desired output image width in pixels
	 * @param height Desired output image height in pixels
	 * @return A string containing the requested RIPS URL 
	 */
	public static String getRIPSResizeUrl(String imageUrl, Integer width, Integer height) {
		// Resize and scale differ only in which template resource is used; the parameter map is
		// built the same way for both.
		RequestTemplate ripsTemplate = RequestFactory.getInstance().getRequest(R.string.mpxRIPResizeServiceURL);
		return createUriFromTemplate(imageUrl, width, height, ripsTemplate);
	}

	/**
	 * Returns a pre-formatted URL to the remote image filtering proxy scale service
	 * @param imageUrl The URL of the image to be fetched
	 * @param width Maximum output image width in pixels
	 * @param height Maximum output image height in pixels
	 * @return A string containing the requested RIPS URL 
	 */
	public static String getRIPSScaleUrl(String imageUrl, Integer width, Integer height) {
		RequestTemplate ripsTemplate = RequestFactory.getInstance().getRequest(R.string.mpxRIPScaleServiceURL);
		return createUriFromTemplate(imageUrl, width, height, ripsTemplate);
	}

	/**
	 * Adds width and height only when they are non-null, so a null dimension leaves that parameter
	 * out. On TallazoException the error is logged and an empty string is returned instead.
	 */
	protected static String createUriFromTemplate(String imageUrl, Integer width, Integer height, RequestTemplate ripsTemplate) {
		String result = "";

		try {
			// Create the ekstra parameters for the REST service
			Map<String, String> ripsParams = new HashMap<String, String>();
			if (width != null) {
				ripsParams.put(PARAM_WIDTH_PX, String.valueOf(width));
			}
			if (height != null) {
				ripsParams.put(PARAM_HEIGHT_PX, String.valueOf(height));
			}
			// The image URL is always put, even when it is null.
			ripsParams.put(PARAM_URL, imageUrl);
			result = ripsTemplate.getURIString(ripsParams);
		} catch (TallazoException e) {
			LogWrapper.e(LOG_TAG, "", e);
		}
		return result;
	}

}
