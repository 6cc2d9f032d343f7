/*
 * Serializable record of one stored resource; the constructor sets all three fields and only the
 * version has a public getter.
 */
package dk.tallazo.android.core.cache;

import java.io.Serializable;

/**
 * A cached resource: the file name it is stored under, the url it came from and its version.
 */
public class ResourceStorageItem implements Serializable {

	/**
	 * A fixed serialVersionUID keeps stored instances readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = -4310264394757328131L;

	protected String resourceName;
	protected String resourceUrl;
	protected int resourceVersion;

	public ResourceStorageItem(String resourceName, String resourceUrl, int resourceVersion) {
		this.resourceName = resourceName;
		this.resourceUrl = resourceUrl;
		this.resourceVersion = resourceVersion;
	}

	public int getResourceVersion() {
		return resourceVersion;
	}
}
