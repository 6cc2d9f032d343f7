/*
 * Builds one banner from a JSON reply whose data sits under a response object. It downloads the
 * banner image and reads the id, hash and size. It then either parses an action link or, when no
 * link is given, downloads a landing image. Results are gathered in local variables and copied to
 * the final fields in one block at the end, so each path that does not throw assigns each field
 * exactly once.
 */
package dk.tallazo.android.bannerengine;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import dk.tallazo.android.core.ImageURLResolver;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.Utils;

import org.json.JSONObject;

/**
 * Both images are downloaded while the constructor runs. A failed download aborts construction
 * with TallazoException.
 */
public class Banner {
    private static final String LOG_TAG = Banner.class.getSimpleName();

    /**
     * Valid means non-null with a non-empty image URL; a reply without a response object leaves
     * imageUrl null and so fails this check.
     */
    public static boolean isBannerValid(final Banner banner)
    {
    	return banner != null && !TextUtils.isEmpty(banner.imageUrl);
    }

	public final int id;
	public final String hash;
	public final int width;
	public final int height;
	public final Uri actionUri;
	public final Drawable landingBitmap;
	
	public String imageUrl;
	
	public Banner(JSONObject jObj) throws TallazoException
	{
		Drawable tmpLandingBitmap=null;
		Drawable tmpBannerBitmap=null;
		Uri tmpActionUri=null;
		int tmpId=0;
		String tmpHash=null;
		int tmpWidth=0;
		int tmpHeight=0;
		
		// A missing or non-object response key gives null and takes the warning branch, producing
		// a banner whose id, width and height are 0 and whose other fields are null.
		JSONObject jResponse = jObj.optJSONObject("response");
		
		if(jResponse!=null)
		{
		    //get the image of the banner
		    this.imageUrl = jResponse.optString("image");
            try
            {
                // A failure here throws, so no Banner is produced when the banner image cannot be
                // fetched.
                tmpBannerBitmap = ImageURLResolver.getInstance().downloadImage(this.imageUrl);
                logDrawable(tmpBannerBitmap, "banner");
            }
            catch (Exception e)
            {
                LogWrapper.w(LOG_TAG, "Problem at loading banner image", e);
                throw new TallazoException("Problem at loading banner image", e);
            }
            tmpId=jResponse.optInt("id", 0);
            tmpHash=jResponse.optString("hash");
			// optString gives "" for a missing key, so a missing or non-numeric width or height
			// throws NumberFormatException, which is not wrapped in TallazoException.
			tmpWidth = Integer.parseInt(jResponse.optString("width"));
			tmpHeight = Integer.parseInt(jResponse.optString("height"));
			
			JSONObject jFields = jResponse.optJSONObject("fields");
			
			if(jFields!=null)
			{
				String actionLink = jFields.optString("url");
				
				// A non-empty url wins: the action URI is set and no landing image is fetched; the
				// landing download runs only when url is empty or absent.
				if(!Utils.isStringEmpty(actionLink))
				{
					tmpActionUri = Uri.parse(checkForHttpProtocol(actionLink));				
				}
				else
				{
					//get landing image from the response
					try
                    {
						String landingImgUrl = checkForHttpProtocol(jFields.optString("image"));
	                    tmpLandingBitmap = ImageURLResolver.getInstance().downloadImage(landingImgUrl);
	                    logDrawable(tmpLandingBitmap, "landing");
					}
                    catch (Exception e)
                    {
                        LogWrapper.w(LOG_TAG, "Problem at loading landing image", e);
                        throw new TallazoException("Problem at loading landing image", e);
                    }
				}
			}
			else
			{
				LogWrapper.i(LOG_TAG,"Banner with no action received");
			}
		}
		else
		{
			LogWrapper.w(LOG_TAG, "Could not find response key!");
		}
		
		/*
		 * assign the parsed values to the final fields
		 */
		this.id = tmpId;
	    this.hash = tmpHash;
		this.width = tmpWidth;
		this.height = tmpHeight;
		this.actionUri = tmpActionUri;
		this.landingBitmap = tmpLandingBitmap;
	}
	
    private String checkForHttpProtocol(String url)
    {
        return !url.startsWith("http://") && !url.startsWith("https://")?("http://"+url):url;
    }
    
    private void logDrawable(Drawable d, String target)
    {
        if(d!=null)
        {
            LogWrapper.d(LOG_TAG, "Loaded drawable for "+target+". Parameters: "+d.getIntrinsicWidth()+"x"+d.getIntrinsicHeight());
        }
    }
}
