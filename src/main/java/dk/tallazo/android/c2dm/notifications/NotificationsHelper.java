/*
 * Builds and posts a status-bar notification with a custom layout that opens the given activity
 * when tapped, and returns the posted Notification.
 */
package dk.tallazo.android.c2dm.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import dk.tallazo.android.R;

public class NotificationsHelper {

    @SuppressWarnings("deprecation")
    public static Notification showDefaultNotification(
            final int notificaitonID,   // unique notification id, e.g. one per app
            final Context appContext,
                              Context serviceContext,
                              Class<?> targetActivityClass,
            final int notificationLayout, // layout used for the notification view
            final int iconMsg,
                              String tickerText,
                              String contentTitle
    ) {
        long when = System.currentTimeMillis();
        Intent notificationIntent = new Intent(appContext, targetActivityClass);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With request code 0 and flags 0, repeated calls with an equal intent get back the same
        // PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(serviceContext, 0, notificationIntent, 0);

        NotificationManager nm = (NotificationManager) serviceContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification note = new Notification(iconMsg, tickerText, when);

        // Auto-cancel removes the notification once it is tapped. Insistent repeats its sound
        // until it is cancelled or the notification window is opened.
        note.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;

        // The layout must contain views with ids R.id.image and R.id.text, which receive the icon
        // and the title.
        RemoteViews content = new RemoteViews(appContext.getPackageName(), notificationLayout);

        content.setImageViewResource(R.id.image, iconMsg);
        content.setTextViewText(R.id.text, contentTitle);
        note.contentView = content;

        note.contentIntent = contentIntent;

        // Posting under an id that is already shown replaces that notification.
        nm.notify(notificaitonID, note);

        return note;
    }

}
