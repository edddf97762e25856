/*
 * Starts a VIEW activity for a URL and does nothing when no app can handle it.
 */
package com.selroria.ipcall534.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class WebUtils {

	WebUtils() {
	}

	/** Opens url in the browser. */
	public static void open(Context ctx, String url) {
		Contract.require(ctx != null, "ctx == null");
		Contract.require(Strings.notEmpty(url), "url is empty");

		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
		// Activity.
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Exceptions.ignore(e);
		}
	}
}
