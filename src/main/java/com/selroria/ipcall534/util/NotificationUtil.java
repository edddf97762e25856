/*
 * Shows and cancels one ongoing calling notification that reopens the call screen, and keeps the
 * most recently built instance in a static field for getInstance.
 */
package com.selroria.ipcall534.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.activity.SipCallScreenActivity;

public class NotificationUtil {
    /**
     * CALL_VIEW_NOTIFI is the id used by both showCallNotification and cancleCallNotification, so
     * cancel removes exactly that notification.
     */
    public final static int CALL_VIEW_NOTIFI = 1;
    public final static int PERFER_NOTIFI = 2;
    public final static int UPGRAPE_NOTIFI = 3;
    public final static int NOTIFY_NOTIFI = 4;
    public static final String NOTIFY_FROM = "notification";
    public static final int NOTIFY_FROM_VALUE = 1;

    private NotificationManager mNotificationManager;

    private Notification mCallNotification;

    private Context mContext;

    /**
     * Set by every constructor call, so getInstance returns the latest one, or null before any is
     * built.
     */
    static NotificationUtil instance;

    public NotificationUtil(Context aContext) {
        mContext = aContext;
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        instance = this;
    }

    public static NotificationUtil getInstance() {
        return instance;
    }

    /**
     * FLAG_ONGOING_EVENT keeps the notification shown until cancleCallNotification removes it.
     * FLAG_ACTIVITY_NEW_TASK is needed because the call screen is started from outside an
     * activity.
     */
    public void showCallNotification() {
        mCallNotification = new Notification(R.drawable.icon,
                mContext.getString(R.string.calling_view),
                System.currentTimeMillis());
        mCallNotification.flags = Notification.FLAG_ONGOING_EVENT;
        Intent i = new Intent(mContext, SipCallScreenActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext,
                R.string.app_name, i, PendingIntent.FLAG_UPDATE_CURRENT);
        mCallNotification.setLatestEventInfo(mContext,
                mContext.getString(R.string.calling_view), "", contentIntent);
        mNotificationManager.notify(CALL_VIEW_NOTIFI, mCallNotification);
    }

    public void cancleCallNotification() {
        mNotificationManager.cancel(CALL_VIEW_NOTIFI);
    }

    /**
     * Builds a new instance; the constructor itself stores it, so the assignment here sets the
     * same object again.
     */
    public static void init(Context applicationContext) {
        instance = new NotificationUtil(applicationContext);
    }

}
