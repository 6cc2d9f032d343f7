/*
 * Lazily created singleton that wraps the server calls for subscriptions and notifications. Each
 * method fills a map of request parameters, mostly the version and appid app constants plus device
 * identifiers. It then looks up a named request template from RequestFactory and executes it with
 * an XML processor. The processor turns the response into a UserSubscriptions, a
 * NotificationMessage or a boolean. Processors are created on first use and reused by later calls
 * on the same instance. Callers must handle the declared TallazoException, NoConnectionException
 * and IOException.
 */
package dk.tallazo.android.c2dm.tv2;

import android.content.Context;

import dk.tallazo.android.c2dm.beans.NotificationMessage;
import dk.tallazo.android.c2dm.beans.UserSubscriptions;
import dk.tallazo.android.c2dm.xml.XmlApplicationSubscriptionsProcessor;
import dk.tallazo.android.c2dm.xml.XmlNotificationProcessor;
import dk.tallazo.android.c2dm.xml.XmlSimpleResponseResultProcessor;
import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.NoConnectionException;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.Utils;
import dk.tallazo.android.core.urltemplate.RequestFactory;
import dk.tallazo.android.core.urltemplate.RequestTemplate;

import java.io.IOException;
import java.util.HashMap;

public class APNSRegistrarTv2  {
	
	/**
	 * Fetched once in the constructor and used by every request method.
	 */
	private final RequestFactory requestFactory;

	private XmlNotificationProcessor xmlNotificationProcessor;
	private XmlApplicationSubscriptionsProcessor xmlApplicationSubscriptionsProcessor;
	private XmlSimpleResponseResultProcessor xmlSimpleResponseResultProcessor;
	/**
	 * Set on the first getInstance call and never cleared.
	 */
	private static APNSRegistrarTv2 theInstance;
	
	private APNSRegistrarTv2() {
		requestFactory = RequestFactory.getInstance();
	}
	
    public static APNSRegistrarTv2 getInstance() {
        // Created on the first call; later calls return the same object along with its cached
        // processors.
        if (theInstance == null) {
            theInstance = new APNSRegistrarTv2();
        }

        return theInstance;
    }
    
    
	///////////////////////////
	// TV-2 specific methods //
	//////////////////////////

	/**
	 * Lists the subscriptions available for this application.
	 * @return
	 */
	public UserSubscriptions listApplicationSubscriptions(  ) throws TallazoException, NoConnectionException, IOException {

		// This processor is shared with listUserSubscriptions, since both parse into
		// UserSubscriptions.
		if(xmlApplicationSubscriptionsProcessor == null){
			xmlApplicationSubscriptionsProcessor = new XmlApplicationSubscriptionsProcessor();
		}
		
		// Only version and appid are sent here, with no device identifiers, unlike
		// listUserSubscriptions.
		HashMap<String, String> auxiliary = new HashMap<String, String>(2);
		auxiliary.put("version", MpxApplication.getSyncAppConstant(C2DMConstantsTV2.NO_TV2_VERSION));
		auxiliary.put("appid", MpxApplication.getSyncAppConstant(C2DMConstantsTV2.NO_TV2_APPID));

		RequestTemplate requestTemplate = requestFactory.getRequest("no.tv2.listAppSub");
		return requestTemplate.execute(auxiliary, xmlApplicationSubscriptionsProcessor);
	}
	
	/**
	 * Lists the subscriptions of the given device.
	 * @param ctx
	 * @param deviceID
	 */
	public UserSubscriptions listUserSubscriptions( Context ctx , String deviceID ) throws TallazoException, NoConnectionException, IOException {
		if(xmlApplicationSubscriptionsProcessor == null){
			xmlApplicationSubscriptionsProcessor = new XmlApplicationSubscriptionsProcessor();
		}
		
		HashMap<String, String> auxiliary = new HashMap<String, String>(6);
		auxiliary.put("version", MpxApplication.getSyncAppConstant(C2DMConstantsTV2.NO_TV2_VERSION));
		auxiliary.put("appid", MpxApplication.getSyncAppConstant(C2DMConstantsTV2.NO_TV2_APPID));
		auxiliary.put("deviceid", deviceID);
		// udid is derived from the context and is sent alongside the caller's deviceid, not in
		// place of it.
		auxiliary.put("udid", Utils.getDeviceId( ctx ) );
		auxiliary.put("udidtype", MpxApplication.getSyncAppConstant("no.tv2.udidtype") );

		RequestTemplate requestTemplate = requestFactory.getRequest("no.tv2.listUserSub");
		return requestTemplate.execute(auxiliary, xmlApplicationSubscriptionsProcessor);
	}

	/**
	 * Simple boolean response dependent on server
	 * @param ctx
	 * @param deviceID
	 * @param productID
	 * @return
	 */
	public boolean createSub( Context ctx, String deviceID, String productID ) throws TallazoException, NoConnectionException, IOException {
		
		// createSub sends no appid, unlike the other device calls; the product id selects what is
		// subscribed.
		if(xmlSimpleResponseResultProcessor == null){
			xmlSimpleResponseResultProcessor = new XmlSimpleResponseResultProcessor();
		}
		
		HashMap<String, String> auxiliary = new HashMap<String, String>(6);
		auxiliary.put("version", MpxApplication.getSyncAppConstant(C2DMConstantsTV2.NO_TV2_VERSION));
		auxiliary.put("productid", productID);
		auxiliary.put("deviceid", deviceID );
		auxiliary.put("udid", Utils.getDeviceId(ctx) );
		auxiliary.put("udidtype", MpxApplication.getSyncAppConstant("no.tv2.udidtype") );

		RequestTemplate requestTemplate = requestFactory.getRequest( "no.tv2.createSub" );
		// The simple-response processor turns the server reply into this boolean.
		return requestTemplate.execute(auxiliary, xmlSimpleResponseResultProcessor);
	}
	
	/**
	 * Sends seven parameters: the product and subscription ids together with version, appid and
	 * the three device identifiers.
	 */
	public boolean addNotification( Context ctx , String deviceID, String productID, String subscriptionID ) throws TallazoException, NoConnectionException, IOException {
		
		if(xmlSimpleResponseResultProcessor == null){
			xmlSimpleResponseResultProcessor = new XmlSimpleResponseResultProcessor();
		}
		
		HashMap<String, String> auxiliary = new HashMap<String, String>(8);
		auxiliary.put("version", MpxApplication.getSyncAppConstant(C2DMConstantsTV2.NO_TV2_VERSION));
		auxiliary.put("appid", MpxApplication.getSyncAppConstant(C2DMConstantsTV2.NO_TV2_APPID));
		auxiliary.put("deviceid", deviceID);
		auxiliary.put("udid", Utils.getDeviceId( ctx ) );
		auxiliary.put("subscriptionid", subscriptionID);
		auxiliary.put("productid", productID);
		auxiliary.put("udidtype", MpxApplication.getSyncAppConstant("no.tv2.udidtype") );

		RequestTemplate requestTemplate = requestFactory.getRequest("no.tv2.addNotification"); 
		return requestTemplate.execute( auxiliary, xmlSimpleResponseResultProcessor );
	}
	
	/**
	 * Takes the same parameters as addNotification and differs only in the request template, so
	 * the two parameter sets need to change together.
	 */
	public boolean removeNotification( Context ctx , String deviceID, String productID, String subscriptionID ) throws TallazoException, NoConnectionException, IOException {
		
		if(xmlSimpleResponseResultProcessor == null){
			xmlSimpleResponseResultProcessor = new XmlSimpleResponseResultProcessor();
		}
		
		HashMap<String, String> auxiliary = new HashMap<String, String>(8);
		auxiliary.put("version", MpxApplication.getSyncAppConstant(C2DMConstantsTV2.NO_TV2_VERSION));
		auxiliary.put("appid", MpxApplication.getSyncAppConstant(C2DMConstantsTV2.NO_TV2_APPID));
		auxiliary.put("deviceid", deviceID);
		auxiliary.put("udid", Utils.getDeviceId( ctx ) );
		auxiliary.put("subscriptionid", subscriptionID);
		auxiliary.put("productid", productID);
		auxiliary.put("udidtype", MpxApplication.getSyncAppConstant("no.tv2.udidtype") );

		RequestTemplate requestTemplate = requestFactory.getRequest("no.tv2.removeNotification");
		return requestTemplate.execute(auxiliary, xmlSimpleResponseResultProcessor);
	}

	/**
	 * Registers the device for push notifications.
	 * @param ctx
	 * @param deviceID
	 * @return
	 */
	public boolean registerDevice( Context ctx , String deviceID ) throws TallazoException, NoConnectionException, IOException {
		
		if(xmlSimpleResponseResultProcessor == null){
			xmlSimpleResponseResultProcessor = new XmlSimpleResponseResultProcessor();
		}
		
		// These are the device identifiers plus version and appid, with no product or subscription
		// data.
		HashMap<String, String> auxiliary = new HashMap<String, String>(5);
		auxiliary.put("version", MpxApplication.getSyncAppConstant(C2DMConstantsTV2.NO_TV2_VERSION));
		auxiliary.put("appid", MpxApplication.getSyncAppConstant(C2DMConstantsTV2.NO_TV2_APPID));
		auxiliary.put("deviceid", deviceID);
		auxiliary.put("udid", Utils.getDeviceId( ctx ) );
		auxiliary.put("udidtype", MpxApplication.getSyncAppConstant("no.tv2.udidtype") );

		RequestTemplate requestTemplate = requestFactory.getRequest("no.tv2.registerDevice");
		return requestTemplate.execute(auxiliary, xmlSimpleResponseResultProcessor);
	}
	
	/**
	 * Fetches the latest info message for the application.
	 * @return
	 */
	public NotificationMessage lastInfoMsg() throws TallazoException, NoConnectionException, IOException {
		
		// This method has its own processor because the response parses into a
		// NotificationMessage.
		if(xmlNotificationProcessor == null){
			xmlNotificationProcessor = new XmlNotificationProcessor();
		}
		
		HashMap<String, String> auxiliary = new HashMap<String, String>(2);
		auxiliary.put("version", MpxApplication.getSyncAppConstant(C2DMConstantsTV2.NO_TV2_VERSION));
		auxiliary.put("appid", MpxApplication.getSyncAppConstant(C2DMConstantsTV2.NO_TV2_APPID));

		RequestTemplate requestTemplate = requestFactory.getRequest("no.tv2.lastInfoMsg");
		return requestTemplate.execute(auxiliary, xmlNotificationProcessor);
	}

		
	/**
	 * Enables the default notification for the device.
	 * @param ctx
	 * @param deviceID
	 */
	public boolean addDefaultNotification( Context ctx, String deviceID ) throws NoConnectionException, IOException, TallazoException {
		
		if(xmlSimpleResponseResultProcessor == null){
			xmlSimpleResponseResultProcessor = new XmlSimpleResponseResultProcessor();
		}
		
		// Carries the same parameters as registerDevice; only the request template differs.
		HashMap<String, String> auxiliary = new HashMap<String, String>(6);
		auxiliary.put("version", MpxApplication.getSyncAppConstant(C2DMConstantsTV2.NO_TV2_VERSION));
		auxiliary.put("appid", MpxApplication.getSyncAppConstant(C2DMConstantsTV2.NO_TV2_APPID));
		auxiliary.put("deviceid", deviceID);
		auxiliary.put("udid", Utils.getDeviceId( ctx ) );
		auxiliary.put("udidtype", MpxApplication.getSyncAppConstant("no.tv2.udidtype") );

		RequestTemplate requestTemplate = requestFactory.getRequest("no.tv2.addDefaultNotification");
		return requestTemplate.execute(auxiliary, xmlSimpleResponseResultProcessor);
	}
	
	
	public boolean removeDefaultNotification( Context ctx, String pushID ) throws NoConnectionException, IOException, TallazoException {
		

		if(xmlSimpleResponseResultProcessor == null){
			xmlSimpleResponseResultProcessor = new XmlSimpleResponseResultProcessor();
		}
		
		HashMap<String, String> auxiliary = new HashMap<String, String>(6);
		auxiliary.put("version", MpxApplication.getSyncAppConstant(C2DMConstantsTV2.NO_TV2_VERSION));
		auxiliary.put("appid", MpxApplication.getSyncAppConstant(C2DMConstantsTV2.NO_TV2_APPID));
		// The pushID argument is sent under the deviceid key, the same key addDefaultNotification
		// fills from its deviceID.
		auxiliary.put("deviceid", pushID);
		auxiliary.put("udid", Utils.getDeviceId( ctx ) );
		auxiliary.put("udidtype", MpxApplication.getSyncAppConstant("no.tv2.udidtype") );
		
		RequestTemplate requestTemplate = requestFactory.getRequest("no.tv2.removeDefaultNotification");
		return requestTemplate.execute(auxiliary, xmlSimpleResponseResultProcessor);
	}
	
	/**
	 * Needs no Context: only version, appid and the two given ids are sent, with no udid or
	 * udidtype.
	 */
	public boolean sumoDeviceMap( String sumouserid, String deviceid ) throws NoConnectionException, IOException, TallazoException {
		

		if(xmlSimpleResponseResultProcessor == null){
			xmlSimpleResponseResultProcessor = new XmlSimpleResponseResultProcessor();
		}
		
		HashMap<String, String> auxiliary = new HashMap<String, String>(6);
		auxiliary.put("version", MpxApplication.getSyncAppConstant(C2DMConstantsTV2.NO_TV2_VERSION));
		auxiliary.put("appid", MpxApplication.getSyncAppConstant(C2DMConstantsTV2.NO_TV2_APPID));
		auxiliary.put("sumouserid", sumouserid);
		auxiliary.put("deviceid", deviceid);
		
		RequestTemplate requestTemplate = requestFactory.getRequest("no.tv2.sumoDeviceMap");
		return requestTemplate.execute(auxiliary, xmlSimpleResponseResultProcessor);
	} 
	
}
