package com.selroria.ipcall534.push;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.util.Exceptions;
import com.selroria.ipcall534.util.Strings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows pulled content (DbPullMessage rows by position, e.g. "idle" or "hang") once it is ready:
 * type 1 text, type 2 the file DownLoadResourceTask downloaded, type 3 the page WebLoad cached.
 */
public class PullResourceUtil {
	private static PullResourceUtil pullResourceUtil;
	private final Context ctx;

	private PullResourceUtil(Context ctx) {
		this.ctx = ctx;
	}

	public static PullResourceUtil getPullResourceUtil(Context ctx) {
		if (pullResourceUtil == null) {
			pullResourceUtil = new PullResourceUtil(ctx.getApplicationContext());
		}
		return pullResourceUtil;
	}

	private PullMessage get(String pos) {
		return DbPullMessage.getDbInstance(ctx).getMessageShow(pos);
	}

	private String filePath(Context context, PullMessage msg) {
		return DownLoadResourceTask.getResoursePath(context) + File.separator + msg.getPos();
	}

	/**
	 * True when a row for pos exists, shows are left (count > 0) and now lies within begin..end
	 * ("yyyy-MM-dd HH:mm:ss"; an empty bound is open).
	 */
	public boolean isValid(String pos) {
		PullMessage msg = get(pos);
		if (msg.getPos() == null || msg.getCount() <= 0) {
			return false;
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date now = new Date();
			if (Strings.notEmpty(msg.getBegin()) && now.before(sdf.parse(msg.getBegin()))) {
				return false;
			}
			if (Strings.notEmpty(msg.getEnd()) && now.after(sdf.parse(msg.getEnd()))) {
				return false;
			}
		} catch (Exception e) {
			Exceptions.ignore(e);
			return false;
		}
		return true;
	}

	/**
	 * True when the content for pos is ready: handled, and for a download the file is there.
	 */
	public boolean handlerState(String pos, Context context) {
		PullMessage msg = get(pos);
		if (!msg.isHandlerState()) {
			return false;
		}
		return msg.getType() != 2 || new File(filePath(context, msg)).exists();
	}

	/** Idle time in ms before the content for pos shows (its "free" seconds). */
	public long getfree(String pos) {
		return Math.max(0, get(pos).getFree()) * 1000L;
	}

	/** One show used: count goes down and displaycount up. */
	public void minusCount(String pos) {
		PullMessage msg = get(pos);
		if (msg.getPos() != null) {
			msg.setCount(msg.getCount() - 1);
			msg.setDisplaycount(msg.getDisplaycount() + 1);
			DbPullMessage.getDbInstance(ctx).update(msg);
		}
	}

	public WebDialog createWebDialog(Activity activity) {
		return new WebDialog(activity);
	}

	/**
	 * Shows the content for pos full screen and returns the dialog; it closes with its button or
	 * Back.
	 */
	public Dialog showFullScreen(Activity activity, String pos) {
		PullMessage msg = get(pos);
		WebDialog webDialog = createWebDialog(activity);
		WebView web = webDialog.web;
		if (msg.getType() == 1) {
			web.loadDataWithBaseURL(null, TextUtils.htmlEncode(String.valueOf(msg.getBody())),
					"text/html", "utf-8", null);
		} else if (msg.getType() == 3) {
			web.loadUrl(msg.getBody());
		} else {
			web.loadUrl(Uri.fromFile(new File(filePath(activity, msg))).toString());
		}
		webDialog.dialog.show();
		return webDialog.dialog;
	}

	/**
	 * Shows the content for pos as a toast (text, or the downloaded picture) when it is valid and
	 * ready, and uses one show.
	 */
	public void showToast(String pos) {
		if (!isValid(pos) || !handlerState(pos, ctx)) {
			return;
		}
		PullMessage msg = get(pos);
		if (msg.getType() == 1) {
			Toast.makeText(ctx, msg.getBody(), Toast.LENGTH_LONG).show();
		} else {
			Bitmap bmp = BitmapFactory.decodeFile(filePath(ctx, msg));
			if (bmp == null) {
				return;
			}
			ImageView image = new ImageView(ctx);
			image.setImageBitmap(bmp);
			Toast toast = new Toast(ctx);
			toast.setView(image);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
		}
		minusCount(pos);
	}

	/**
	 * A full-screen dialog holding one WebView (layout pull_resource_util).
	 */
	public static class WebDialog {
		final Dialog dialog;
		final WebView web;

		WebDialog(Activity activity) {
			dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			dialog.setContentView(R.layout.pull_resource_util);
			web = (WebView) dialog.findViewById(R.id.pull_resource_web);
			web.getSettings().setJavaScriptEnabled(true);
			web.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			dialog.findViewById(R.id.pull_resource_close).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
		}

		public Dialog getdialog() {
			return dialog;
		}
	}
}
