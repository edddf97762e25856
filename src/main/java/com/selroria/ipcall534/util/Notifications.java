/*
 * Static helpers that post a notification which opens a given activity or intent and clears itself
 * once tapped. The class and resource-id overloads resolve their arguments and hand off to the
 * String and Intent form; a separate overload posts under a caller-chosen id.
 */
package com.selroria.ipcall534.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.selroria.ipcall534.R;

public final class Notifications {

    /**
     * Package-private constructor; all members are static.
     */
    Notifications() {
    }

    /**
     * Show a notification in the notification bar
     */
    public static void show(final Context ctx, final String title,
                            final String msg, final Class<?> activity) {
        Contract.require(ctx != null, "ctx == null");
        Contract.require(activity != null, "activity == null");

        // Wraps the activity class in an explicit intent for that activity.
        show(ctx, title, msg, new Intent(ctx, activity));
    }

    /**
     * Show a notification in the notification bar
     */
    public static void show(final Context ctx, final int title,
                            final int msg, final Intent intent) {
        // Resolves title and msg with getString before any check, so a null ctx fails here rather
        // than in Contract.require.
        show(ctx, ctx.getString(title), ctx.getString(msg), intent);
    }

    /**
     * Show a notification in the notification bar
     */
    public static void show(final Context ctx, final String title,
                            final String msg, final Intent intent) {
        Contract.require(ctx != null, "ctx == null");
        Contract.require(Strings.notEmpty(title), "title is null or empty");
        Contract.require(Strings.notEmpty(msg), "msg is null or empty");
        Contract.require(intent != null, "intent == null");

        // When there is no notification service, nothing is shown and no error is raised.
        final NotificationManager nm = (NotificationManager) ctx
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // setFlags replaces any flags the caller put on the intent, and the caller's intent is
            // changed in place.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final PendingIntent contentIntent = PendingIntent.getActivity(ctx,
                    R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            final Notification notification = new Notification(R.drawable.icon,
                    title, System.currentTimeMillis());
            notification.setLatestEventInfo(ctx, title, msg, contentIntent);

            // Clear the notification once it's been viewed.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // Display the notification.
            try {
                // Always uses id 0, so each call replaces the previous notification posted through
                // this overload. Errors from notify are swallowed.
                nm.notify(0, notification);
            } catch (Exception e) {
                Exceptions.ignore(e);
            }
        }
    }


    /**
     * Show a notification in the notification bar under the given id
     */
    public static void show(final Context ctx, final String title,
                            final String msg, final Intent intent, final int id) {
        Contract.require(ctx != null, "ctx == null");
        Contract.require(Strings.notEmpty(title), "title is null or empty");
        Contract.require(Strings.notEmpty(msg), "msg is null or empty");
        Contract.require(intent != null, "intent == null");

        final NotificationManager nm = (NotificationManager) ctx
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final PendingIntent contentIntent = PendingIntent.getActivity(ctx,
                    R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            final Notification notification = new Notification(R.drawable.icon,
                    title, System.currentTimeMillis());
            notification.setLatestEventInfo(ctx, title, msg, contentIntent);

            // Clear the notification once it's been viewed.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // Display the notification.

            nm.notify(id, notification);

        }
    }
}
