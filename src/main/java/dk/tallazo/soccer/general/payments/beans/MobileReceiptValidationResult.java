/*
 * Holds a receipt's product id. The DAO builds it only when the id matches the configured item.
 */
package dk.tallazo.soccer.general.payments.beans;

public class MobileReceiptValidationResult {

	String productId;
	
	public MobileReceiptValidationResult(String productId) {
		this.productId = productId;
	}

	public String getProductId() {
		return productId;
	}
}
