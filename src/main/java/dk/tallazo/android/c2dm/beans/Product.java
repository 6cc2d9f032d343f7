/*
 * Plain holder of a product's strings and its subscription list; getProduct makes a new Product
 * with the same field values, so changing a copy's id, name or expiry leaves this one alone.
 */
package dk.tallazo.android.c2dm.beans;

import java.util.List;

/**
 * A product the device can subscribe to: id, name, expiry and its subscriptions.
 */
public class Product {
	private String id;
	private String name;
	/**
	 * Kept as the string it was given; nothing here parses or checks it as a date.
	 */
	private String expires;
	private List<Subscription> subscriptions;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExpires() {
		return expires;
	}

	public void setExpires(String expires) {
		this.expires = expires;
	}

	public List<Subscription> getSubscriptions() {
		return subscriptions;
	}

	public void setSubscriptions(List<Subscription> subscriptions) {
		this.subscriptions = subscriptions;
	}

	/**
	 * Returns a copy of this object; the subscriptions list is shared.
	 */
	public Product getProduct() {
		Product copy = new Product();
		copy.setId(id);
		copy.setName(name);
		copy.setExpires(expires);
		copy.setSubscriptions(subscriptions);
		return copy;
	}
}
