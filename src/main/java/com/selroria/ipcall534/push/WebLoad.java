/*
 * Keeps one shared instance that owns a looper thread named loadurl and loads pushed pages on it
 * in off-screen WebViews. sendLoadWebMsg packs the URL and position into a message for that
 * thread's handler. A page that reaches full progress without a reported error marks its position
 * as handled in DbPullMessage.
 */
package com.selroria.ipcall534.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selroria.ipcall534.util.LogUtil;

/**
 * 用来在一个独立线程中执行网页加载的操作
 *
 */
public class WebLoad {
	private Handler mHandler;
	private Context ctx;

	private static WebLoad webLoad;
	private WebLoad(Context ctx) {
		this.ctx = ctx;
		initHander();
	}
	/**
	 * Created lazily without locking; the context from the first call is kept for all later loads.
	 */
	public static WebLoad getWebLoad(Context ctx){
		if(webLoad == null){
			webLoad = new WebLoad(ctx);
		}
		return webLoad;
	}

	/**
	 * The handler is created on the new thread, and the calling thread sleeps two seconds before
	 * returning while that thread assigns mHandler, which sendLoadWebMsg then uses.
	 */
	public void initHander() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				mHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 1:
							// obj holds the url first and then the pos, as built in
							// sendLoadWebMsg.
							String[] page = (String[]) msg.obj;
							loadurlInhandler(page[0], page[1]);
							break;
						}
					}
				};
				Looper.loop();
			}
		},"loadurl").start();
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	

	public void sendLoadWebMsg(String url,String pos) {
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = new String[] { url, pos };
		mHandler.sendMessage(msg);

	}

	private void loadurlInhandler(String url, final String pos) {
		// Each page keeps its own pos and error flag.
		final boolean[] noError = { true };
		WebView web = new WebView(ctx);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				noError[0] = false;
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					LogUtil.out("page load ok");
					// The one-element array lets the WebViewClient callback set a flag that this
					// callback reads, because captured locals must be final.
					if (noError[0])
						DbPullMessage.getDbInstance(ctx).handleSuccess(pos);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		WebSettings webSettings = web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// A cached copy is used when one exists, even if stale; otherwise the page is fetched from
		// the network.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		web.loadUrl(url);
	}
}
