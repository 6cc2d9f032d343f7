/*
 * Plain holder of a subscription's id and name; getSubscription returns a new instance with both
 * values, so setters on the copy leave this one unchanged.
 */
package dk.tallazo.android.c2dm.beans;

/**
 * One subscription of a product: id and name.
 */
public class Subscription {
	private String id;
	private String name;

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

	/**
	 * Returns a copy of this object.
	 */
	public Subscription getSubscription() {
		Subscription copy = new Subscription();
		copy.setId(id);
		copy.setName(name);
		return copy;
	}
}
