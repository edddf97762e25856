/*
 * Starts a phone call to a number with the CALL intent action, adding a channel extra when one is
 * given.
 */
package com.selroria.ipcall534.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class PhoneUtils {

    PhoneUtils() {
    }

    /**
     * Uses channel -1, so no channel extra is added, and swallows any exception from starting the
     * call, such as a missing handler or permission.
     */
    public static void dial(final Context ctx, final String called) {
        try {
            dial(ctx, called, -1);
        } catch (final Exception e) {
            Exceptions.ignore(e);
        }
    }

    public static void dial(final Context ctx, final String called,
                            final int channel) {
        final Uri uri = Uri.fromParts("tel", called, null);
        final Intent i = new Intent("android.intent.action.CALL", uri);
        // Only non-negative channels are sent; a negative value leaves the extra out.
        if (channel >= 0) {
            i.putExtra("android.intent.extra.PHONE_CHANNEL", channel);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
    }

}
