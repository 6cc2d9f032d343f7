/*
 * Estimates how close the native heap is to an assumed limit and logs both figures. The limit is
 * 16 MB or 24 MB when the VM heap ceiling is exactly one of those, and 16 MB otherwise.
 */
package dk.tallazo.feedreader.lib.utils;

import android.content.Context;
import android.os.Debug;

import dk.tallazo.android.core.LogWrapper;

public class ImagesUtils {
	private static final String LOG_TAG = "NEWSLIB";
	private static ImagesUtils theInstance;
	
	public static ImagesUtils getInstance(){
		if(theInstance == null) theInstance = new ImagesUtils();
		return theInstance;
	}
	
	/** Logs the native heap usage
	 * @return true if the allocated native heap is within 2 MB of the assumed limit */
	public static boolean showUsedMemory(Context ctx) {
		// maxMemory is in bytes, so dividing by 1024 gives KB and 16384 means a 16 MB ceiling.
		long mMaxVmHeap = (Runtime.getRuntime().maxMemory() / 1024L);
		long mMaxNativeHeap = 16384L;
		if(mMaxVmHeap == 16384L){
			mMaxNativeHeap = 16384L;
		} else if (mMaxVmHeap == 24576L){
			mMaxNativeHeap = 24576L;
		} else {
			LogWrapper.w(LOG_TAG, "Unrecognized VM heap size = "+mMaxVmHeap);
		}
	     
		long allocNativeHeap = Debug.getNativeHeapAllocatedSize() / 1024L;
		LogWrapper.w(LOG_TAG, "allocNativeHeap = "+allocNativeHeap+" mMaxNativeHeap = "+mMaxNativeHeap);
		// Adding 1024 twice puts the threshold 2048 KB below the limit. For a 16384 KB limit,
		// 14336 KB allocated returns true and 14335 KB returns false.
		if ((allocNativeHeap+1024L) + (1024L) >= mMaxNativeHeap) {

		    return true;
		} else {
		    return false;
		}
	}

}
