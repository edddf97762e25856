package com.selroria.ipcall534.push;

import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's WebView loads a URL for real, as a device's does: an unreachable page reports
 * onReceivedError, and every load ends with progress 100.
 */
@Implements(WebView.class)
public class LoadingWebView extends ShadowWebView {
	@RealObject
	WebView web;

	@Implementation
	@Override
	protected void loadUrl(String url) {
		super.loadUrl(url);
		try (InputStream in = new URL(url).openStream()) {
			in.read();
		} catch (Exception e) {
			if (getWebViewClient() != null) {
				getWebViewClient().onReceivedError(web, -2, e.toString(), url);
			}
		}
		if (getWebChromeClient() != null) {
			getWebChromeClient().onProgressChanged(web, 100);
		}
	}
}
