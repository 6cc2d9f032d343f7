package dk.tallazo.android.core.ui;

import android.app.AlertDialog;
import android.content.Context;

import java.util.Collection;

/**
 * This is a very simple utility for showing a validation error that displays a list of messages
 * at a single place. The common occurrence where the messages are displayed next to the 
 * effected input text field should always been considered superior in respect of "usablity",
 * but is sometimes to time consuming during prototyping, in proof of concept 
 * states, etc.
 * 
 * It just a simple convenience wrapper for an AlertDialog. 
 *
 */
public final class ValidationErrorDialog {

	public static void showMultipleErrorDialog(Context ctx, String title, String positiveButtonText, Collection<String> messageList) {
		// The Collection overloads copy into an array sized to the collection. A null collection
		// throws here.
		showMultipleErrorDialog(ctx, title, positiveButtonText, messageList.toArray(new String[messageList.size()]));		
	}
	
	public static void showMultipleErrorDialog(Context ctx, int titleTextId, int positiveButtonTextId, Collection<String> messageList) {
		showMultipleErrorDialog(ctx, ctx.getString(titleTextId), ctx.getString(positiveButtonTextId), messageList.toArray(new String[messageList.size()]));		
	}
	
	public static void showMultipleErrorDialog(Context ctx, int titleTextId, int positiveButtonTextId, String... messages) {
		showMultipleErrorDialog(ctx, ctx.getString(titleTextId), ctx.getString(positiveButtonTextId), messages);		
	}
	
	/**
	 * Messages are joined one per line. For example, {"a", "b"} becomes "a\nb". An empty array
	 * gives an empty message. The button has a null listener, so it only dismisses the dialog.
	 */
	public static void showMultipleErrorDialog(Context ctx, String title, String positiveButtonText, String[] messageList) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		StringBuilder messageBuilder = new StringBuilder();
		for(String s :  messageList) {
			 messageBuilder.append(s).append('\n');
		}
		// Drop the trailing line break, if any
		if (messageBuilder.length() > 0) {
			messageBuilder.deleteCharAt(messageBuilder.length() - 1);
		}
		builder.setMessage(messageBuilder.toString());
		builder.setPositiveButton(positiveButtonText, null);
		builder.create().show();		
	}
	
	
}
