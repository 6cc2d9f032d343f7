/*
 * Keys for payment state kept in the default properties, keys for app template constants read by
 * the payment code, and the number of milliseconds in one hour.
 */
package dk.tallazo.soccer.general.payments;

public interface Constants {

	// properties
	String PAYMENTS_WELCOME_DIALOG = "payments.welcome.dialog";
	String X_DAYS_PAID_ALERTS = "X_DAYS_PAID_ALERTS";
	String ALERTS_WAS_PAID = "ALERTS_WAS_PAID";
	String ALERTS_WAS_NOT_PAID = "ALERTS_WAS_NOT_PAID";
	String END_OF_BILLING_TIME = "BILLING_TIME";
	String START_GOOGLE_RESPONSE_WAITING = "startGoogleResponseWaiting";
	// app template constants
	String PAYMENT_ITEMID = "payment.itemId";
	String PAYMENT_LIFETIME_HOURS = "google.payment.lifetime.hours";
	String GOOGLE_BILLING_TRIAL_HOURS = "google.billing.trial.hours";

	/**
	 * 1000 * 60 * 60L is 3,600,000; the L on the last factor makes the product a long, so it boxes
	 * to Long.
	 */
	final static Long MILLISECS_IN_HOURS = 1000 * 60 * 60L;

}
