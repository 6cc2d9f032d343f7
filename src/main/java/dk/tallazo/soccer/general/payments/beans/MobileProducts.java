/*
 * Holds one product id string matched by the products lookup.
 */
package dk.tallazo.soccer.general.payments.beans;

public class MobileProducts {

	String product;
	
	public MobileProducts(String product) {
		this.product = product;
	}

	public String getProduct() {
		return product;
	}
}
