package com.selroria.ipcall534.push;

import android.content.Context;
import android.content.Intent;

import com.selroria.ipcall534.activity.MainActivity;
import com.selroria.ipcall534.util.NotificationUtil;
import com.selroria.ipcall534.util.Notifications;
import com.selroria.ipcall534.util.Strings;

import org.json.JSONObject;

/**
 * The "notify" part of a push or of a pulled item: {"title": ..., "content": ...}, shown in the
 * status bar and opening the main screen.
 */
public class Notify {
	private String title;
	private String content;

	public Notify(final JSONObject notifyJson) {
		title = notifyJson.optString("title");
		content = notifyJson.optString("content");
	}

	/**
	 * A notify without title or content shows nothing. A newer notify replaces the one shown.
	 */
	public static void startNotify(Notify notify, Context context) {
		if (Strings.isEmpty(notify.title) || Strings.isEmpty(notify.content)) {
			return;
		}
		Notifications.show(context, notify.title, notify.content,
				new Intent(context, MainActivity.class), NotificationUtil.NOTIFY_NOTIFI);
	}
}
