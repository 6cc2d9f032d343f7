package dk.tallazo.feedreader.lib.utils;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.MpxApplication;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class RequestFactoryEncoding {
	 private static final String LOG_TAG = "NEWSLIB";
	 private static RequestFactoryEncoding theInstance;
	 
		/** Map from template key to instance of request object */
		private HashMap<String, RequestTemplateEncoding> templateKey2RequestMap = new HashMap<String, RequestTemplateEncoding>();
		
		public static RequestFactoryEncoding getInstance(){
			if (theInstance == null) {
				theInstance = new RequestFactoryEncoding();
			}
			return theInstance;
		}
		
		private RequestFactoryEncoding(){
			// not to be instantiated
		}
		
		/** Default requests based on urlTemplate strings from the sync app constants */
		public RequestTemplateEncoding getRequest(final String key){
			return getRequest(key, RequestTemplateEncoding.class);
		}
		
		/** Create a specialization of the request or get the one that have already created i.e. faster than
		 * creating a new instance every time */
		@SuppressWarnings("unchecked")
		public <T extends RequestTemplateEncoding> T getRequest(final String key, final Class<T> clazz){
			// The cache is keyed only by key, so the first class created for a key stays. A later
			// call with a class the cached object is not an instance of gets null.
			if (!templateKey2RequestMap.containsKey(key)) {
				// Meaning it has not been instantiated yet
				// 1) we need to instantiate it
				// 2) we store the instance for future usage
				try {
					// The class must declare a constructor taking a single String. On failure
					// nothing is cached, so the next call tries to create it again.
					final Constructor<T> ctor = clazz.getDeclaredConstructor(String.class);
					final String templateStr = MpxApplication.getSyncAppConstant(key);
					final T instance = ctor.newInstance(templateStr);
					templateKey2RequestMap.put(key, instance);
				} catch (Exception e) {
					LogWrapper.e(LOG_TAG, "Could not create instance of request: " + clazz, e);
				}
			}
			// Null when creation failed or when the cached instance does not match clazz. An error
			// is logged in both cases.
			final RequestTemplateEncoding request = templateKey2RequestMap.get(key);
			T encoding = null;
			
			if(!clazz.isInstance(request)){
				LogWrapper.e(LOG_TAG, "The instance for the key " + key + (request == null ? " is null" : " is of class " + request.getClass()) + " while class " + clazz + " was requested");
			} else {
				encoding = clazz.cast(request);				
			}
			
			return encoding;
		}
}
