/*
 * Shows the lottery rules in a WebView, using text from a raw resource. showWebView decides
 * whether that text is a single <p> block wrapping a URL to load or HTML to render, and it picks
 * the cache mode from MsgSetting's new-message flag. That flag is cleared once a non-error page
 * finishes loading. A load error re-enters showWebView with a second raw resource marked as the
 * error page, and links tapped inside the page go to an external ACTION_VIEW intent.
 */
package com.selroria.ipcall534.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.setting.MsgSetting;
import com.selroria.ipcall534.util.Exceptions;
import com.selroria.ipcall534.util.ResourceUtils;

public class LotteryRuleActivity extends Activity {

	private WebView prize_rule_web = null;
	private ImageView prize_rule_close_image = null;
	private Resources mRes = null;
	/**
	 * Incremented on each full page load up to a maximum of 1, and reset when the new-message flag
	 * forces an uncached load.
	 */
	private int times = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lottery_rule_activity);
		prize_rule_web = (WebView) findViewById(R.id.prize_rule_web);
		prize_rule_close_image = (ImageView) findViewById(R.id.prize_rule_close);
		mRes = getResources();
		initclose();
		initHelpView();
	}

	private void initclose() {
		prize_rule_close_image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initHelpView() {
		String msg = new ResourceUtils(this).getStringFromRawResource(R.raw.lottery_rule_txt);
		showWebView(msg, false);
	}

	private void showWebView(String msg, final boolean isErroePage) {
		boolean isNet = true;

		prize_rule_web.getSettings().setJavaScriptEnabled(true);
		
		// With no new message the cached copy is preferred; otherwise the page is fetched
		// uncached.
		if (!MsgSetting.isNewMsgView()) {
			prize_rule_web.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			prize_rule_web.getSettings().setBlockNetworkImage(false);
		} else {
			times = 0;
			prize_rule_web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		}

		// A single <p>...</p> block wraps the real content (e.g. a URL)
		String msgCopy = msg.trim();
		if (msgCopy.startsWith("<p>") && msgCopy.endsWith("</p>")) {
			int len = msgCopy.replace("<p>", "").length();
			if ((msgCopy.length() - len) / 3 == 1) {
				isNet = true;
			} else {
				isNet = false;
			}
		} else {
			isNet = false;
		}
		if (isNet) {
			// Line breaks and tabs are removed so the extracted URL has no stray whitespace.
			msgCopy = msgCopy.replace("\n", "").replace("\t", "").replace("\r", "");
			msg = msgCopy.substring(msgCopy.indexOf("<p>") + 3, msgCopy.indexOf("</p>"));
		}
		if (msg.startsWith("http://") || msg.startsWith("https://")) {
			prize_rule_web.loadUrl(msg);
			prize_rule_web.removeCallbacks(null);
		} else {
			// The asset base lets relative references in the HTML resolve to bundled asset files.
			prize_rule_web.loadDataWithBaseURL("file:///android_asset/", msg, "text/html", "utf-8", null);
			prize_rule_web.removeCallbacks(null);
		}
		prize_rule_web.setFocusable(false);
		prize_rule_web.clearFocus();
		prize_rule_web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					// Only a real rules page clears the flag, so after an error the next visit
					// still loads uncached.
					if (!isErroePage) {
						MsgSetting.setNewMsgView(false);
					}
					if(times < 1){
						times++;
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		prize_rule_web.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The error page is the secret_txt raw resource, passed with isErroePage true.
				String msg = new ResourceUtils(LotteryRuleActivity.this).getStringFromRawResource(R.raw.secret_txt);
				showWebView(msg, true);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					Intent viewWebIntent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(url);
					viewWebIntent.setData(uri);
					startActivity(viewWebIntent);
				} catch (Exception e) {
					Exceptions.ignore(e);
				}
				// Returning true keeps the WebView from navigating itself even if the external
				// launch failed.
				return true;
			}
		});
	}

}
