/*
 * A DAO that sends named requests through a request factory and turns each JSON reply into a bean.
 * Each public method looks up a request template by its method key and executes it with the
 * caller's auxiliary map. It then passes the resulting JSONObject to a private parser keyed on one
 * crucial attribute. The receipt, product and validation parsers compare entries with the
 * PAYMENT_ITEMID app constant and return null when nothing matches. A missing crucial attribute
 * raises TallazoException. sendBillingInfo retries once after reinitialising device essentials.
 */
package dk.tallazo.soccer.general.payments.dao;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.NoConnectionException;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.Utils;
import dk.tallazo.android.core.urltemplate.MpxJSONObjectResponseProcessor;
import dk.tallazo.android.core.urltemplate.RequestFactory;
import dk.tallazo.android.core.urltemplate.RequestTemplate;
import dk.tallazo.soccer.general.modules.livelist.RequestFactoryWithSelector;
import dk.tallazo.soccer.general.payments.Constants;
import dk.tallazo.soccer.general.payments.beans.MobileProducts;
import dk.tallazo.soccer.general.payments.beans.MobileReceiptValidationResult;
import dk.tallazo.soccer.general.payments.beans.MobileReceipts;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MpxPaymentDao {

	private final static String LOG_TAG = MpxPaymentDao.class.getSimpleName();

	/**
	 * Every request template is looked up from this factory, which is taken once in the
	 * constructor.
	 */
	private final RequestFactory rf;
	private int zoomLevel;

	private static MpxPaymentDao theInstance = null;

	/**
	 * The pattern reads a day name, a month name, the day, a four-digit year, a 24-hour time and a
	 * full time zone name. Parsing uses Locale.US, so the day and month names must be in English
	 * whatever the device locale is.
	 */
	private static final String DEFAULT_UPDATED_DATEFORMAT = "EEE MMM dd yyyy HH:mm:ss zzzz";

	/**
	 * Creates the instance on the first call and returns that same one afterwards. The constructor
	 * is public, so other instances can still be made.
	 */
	public static MpxPaymentDao getInstance() {
		if (theInstance == null) theInstance = new MpxPaymentDao();
		return theInstance;
	}

	public MpxPaymentDao() {
		rf = RequestFactoryWithSelector.getInstance_2();

	}

	/**
	 * Returns null when the reply has no entry for the configured item id. Throws TallazoException
	 * when availableProducts is missing or endDate cannot be parsed.
	 */
	public MobileReceipts getMobileReceipt(HashMap<String, String> auxiliary)
			throws NoConnectionException, IOException, TallazoException {

		RequestTemplate request = rf.getRequest("method.getMobileReceipts");

		// The cast relies on the JSONObject response processor producing a JSONObject.
		JSONObject jResponse = (JSONObject) request.execute(auxiliary,
				new MpxJSONObjectResponseProcessor());

		MobileReceipts mobileReceipt = parseMobileReceipt(jResponse, "availableProducts");
		return mobileReceipt;
	}

	public MobileProducts getMobileProducts(HashMap<String, String> auxiliary)
			throws NoConnectionException, IOException, TallazoException {

		RequestTemplate request = rf.getRequest("method.getMobileProducts");

		JSONObject jResponse = (JSONObject) request.execute(auxiliary,
				new MpxJSONObjectResponseProcessor());

		// The reply must contain a products array, or a TallazoException is thrown.
		MobileProducts mobileProducts = parseMobileProducts(jResponse, "products");
		return mobileProducts;
	}

	public MobileReceiptValidationResult validateMobileReceipt(HashMap<String, String> auxiliary)
			throws NoConnectionException, IOException, TallazoException {

		RequestTemplate request = rf.getRequest("method.validateMobileReceipt");

		JSONObject jResponse = (JSONObject) request.execute(auxiliary,
				new MpxJSONObjectResponseProcessor());

		// The reply must contain a receipt object, or a TallazoException is thrown.
		MobileReceiptValidationResult beanResponse = parseValidatedMobileReceipt(jResponse, "receipt");
		return beanResponse;
	}
	public MobileProducts getMobileContent(HashMap<String, String> auxiliary)
			throws NoConnectionException, IOException, TallazoException {

		RequestTemplate request = rf.getRequest("method.getMobileContent");

		JSONObject jResponse = (JSONObject) request.execute(auxiliary,
				new MpxJSONObjectResponseProcessor());

		MobileProducts mobileProducts = parseMobileContent(jResponse, "ads");
		return mobileProducts;
	}

	/**
	 * Sends billing info. On failure the device essentials are initialised
	 * again and the request is retried once.
	 * @param auxiliary 
	 * @throws TallazoException 
	 * @throws IOException 
	 * @throws NoConnectionException 
	 */
	public Boolean sendBillingInfo(HashMap<String, String> auxiliary) throws NoConnectionException, IOException, TallazoException {

		RequestTemplate request = rf.getRequest("method.sendBillingInfo");
		JSONObject jResponse;
		try{
			jResponse = (JSONObject) request.execute(auxiliary,
					new MpxJSONObjectResponseProcessor());
		}catch(Exception e){
			MpxApplication.getMpxConnector().initDeviceAppEssential();
			jResponse = (JSONObject) request.execute(auxiliary,
					new MpxJSONObjectResponseProcessor());
		}
		Boolean viewSubscription = parseBillingInfo(jResponse, "ads");
		return viewSubscription;
	}
	private Boolean parseBillingInfo(JSONObject jResponse, String string) {
		Boolean isOk = true;
		return isOk;
	}
	/**
	 * getJSONObject throws when the attribute is missing or is not an object; this becomes a
	 * TallazoException.
	 */
	private MobileReceipts parseMobileReceipt(JSONObject jResponse,
			String crucialAttr) throws TallazoException {

		MobileReceipts mobileReceipt= null;
		JSONObject jObj;
		try {
			jObj = jResponse.getJSONObject(crucialAttr);
		} catch (JSONException e) {
			String msg = "Incorrect format of parseMobileReceipt feed response. Could not find "
					+ crucialAttr + " object";
			LogWrapper.e(LOG_TAG, msg, e);
			throw new TallazoException(msg, e);
		}
		// optJSONObject gives null when the configured item id is missing or its value is not an
		// object, and the method then returns null. Example: {"availableProducts":{}} yields null.
		JSONObject jPayment = jObj.optJSONObject(MpxApplication.getSyncAppConstant(Constants.PAYMENT_ITEMID));

		if (jPayment != null) {
			LogWrapper.e(LOG_TAG, "jPayment is NOT null");

			// optString gives an empty string when endDate is missing. The parse below then fails
			// and a TallazoException is thrown.
			String endDateStr = jPayment.optString("endDate");

			// A new formatter is built on each call, so no formatter instance is shared between
			// calls.
			SimpleDateFormat dateFormat = new SimpleDateFormat(DEFAULT_UPDATED_DATEFORMAT, Locale.US);
			Date endDate;
			try {
				LogWrapper.e(LOG_TAG, "endDate = " + endDateStr);

				endDate = dateFormat.parse(endDateStr);

				Date currentDate = new Date(Utils.getNowDateInUTC().getTime());
				LogWrapper.e(LOG_TAG, "currentDate = " + currentDate.toGMTString());

				// The receipt keeps only the epoch milliseconds of the parsed end date.
				mobileReceipt = new MobileReceipts(endDate.getTime());
			} catch (ParseException e) {
				LogWrapper.e(LOG_TAG, "Incorrect format of date in parseMobileReceipt feed response.", e);
				throw new TallazoException("Incorrect format of date in parseMobileReceipt feed response.", e);
			}

		} else {
			LogWrapper.e(LOG_TAG, "jPayment is null");
		}
		return mobileReceipt;

	}

	/**
	 * Returns a bean for the first array entry that equals the configured item id. It returns null
	 * for an empty array or when no entry matches.
	 */
	private MobileProducts parseMobileProducts(JSONObject jResponse,
			String crucialAttr) throws TallazoException {

		MobileProducts mobileProducts = null;
		JSONArray jArr;
		try {
			jArr = jResponse.getJSONArray(crucialAttr);
		} catch (JSONException e) {
			String msg = "Incorrect format of parseMobileProducts feed response. Could not find "
					+ crucialAttr + " object";
			LogWrapper.e(LOG_TAG, msg, e);
			throw new TallazoException(msg, e);
		}

		int length = jArr.length();
		for (int i = 0; i < length; i++) {
			String product = jArr.optString(i);

			LogWrapper.e(LOG_TAG, "product = " + product);
			// The configured constant is the argument to equals, so a null constant simply fails
			// to match.
			if (product.equals(MpxApplication.getSyncAppConstant(Constants.PAYMENT_ITEMID))) {
				mobileProducts = new MobileProducts(product);

				LogWrapper.e(LOG_TAG, "product.equals(Constants.PAYMENT_ITEMID)");
				// The first match wins, and later duplicates are ignored.
				break;
			}
		}

		return mobileProducts;
	}
	/**
	 * The TallazoException message here uses the same parseMobileReceipt wording as the receipt
	 * parser.
	 */
	private MobileReceiptValidationResult parseValidatedMobileReceipt(JSONObject jResponse, String crucialAttr) throws TallazoException {
		MobileReceiptValidationResult beanResponse = null;
		JSONObject jsonObject;
		try {
			jsonObject= jResponse.getJSONObject(crucialAttr);
		} catch (JSONException e) {
			String msg = "Incorrect format of parseMobileReceipt feed response. Could not find "+ crucialAttr + " object";
			LogWrapper.e(LOG_TAG, msg, e);
			throw new TallazoException(msg, e);
		}
		String productId = jsonObject.optString("productId");
		// A missing productId or one that differs from the configured item gives a null result.
		if(productId.equals(MpxApplication.getSyncAppConstant(Constants.PAYMENT_ITEMID))){
			beanResponse = new MobileReceiptValidationResult(productId);
		}
		return beanResponse;
	}

	private MobileProducts parseMobileContent(JSONObject jResponse,
			String crucialAttr) {
		return null;
	}

}
