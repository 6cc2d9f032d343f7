/*
 * Holds one subscription listing: three string identifiers (appid, msisdn, deviceid), a
 * default-notification flag, a list of products and a map from product keys to checked flags. The
 * getters and setters store and return the caller's references as given. getUserSubscriptions
 * builds a separate copy, so editing the copy's map or list leaves this object's collections
 * unchanged.
 */
package dk.tallazo.android.c2dm.beans;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserSubscriptions implements Cloneable {
	/**
	 * Copies are made as LinkedHashMaps, so a copy iterates in the same order as this map.
	 */
	private Map<String, Boolean> checkedProducts;
	private String appid;
    private String msisdn;
    private String deviceid;
    private Boolean defaultnotification;
    private List<Product> products;

    public Map<String, Boolean> getCheckedProducts() {
		return checkedProducts;
	}

	public void setCheckedProducts(Map<String, Boolean> checkedProducts) {
		this.checkedProducts = checkedProducts;
	}
	
	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public Boolean getDefaultnotification() {
		return defaultnotification;
	}
	
	public void setDefaultnotification(Boolean defaultnotification) {
		this.defaultnotification = defaultnotification;
	}
	
	public List<Product> getProducts() {
		return products;
	}

	public void setProducts(List<Product> products) {
		this.products = products;
	}

	/**
	 * Returns a copy of this object; the map and list are copied, their elements are shared.
	 */
    public UserSubscriptions getUserSubscriptions() {
        // Null fields are skipped, so they stay null in the copy and their setters are never
        // called.
        UserSubscriptions clone = new UserSubscriptions();
        if (this.appid != null) {
        	clone.setAppid( new String( this.appid ));
        }
        if (this.msisdn != null) {
        	clone.setMsisdn( new String( this.msisdn ));
        }
        if (this.deviceid != null) {
        	clone.setDeviceid( new String( this.deviceid ));
        }
        if (this.defaultnotification != null) {
        	// The unboxed value is autoboxed again by the setter, so the copy holds an equal
        	// Boolean.
        	clone.setDefaultnotification( this.defaultnotification.booleanValue() );
        }
        if (this.checkedProducts != null) {
        	clone.setCheckedProducts( new LinkedHashMap<String, Boolean>(this.checkedProducts) );
        }
        if (this.products != null) {
        	clone.setProducts( new ArrayList<Product>(this.products) );
        }
        return clone;
    }
}
