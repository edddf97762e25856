package com.selroria.ipcall534.alipay;

import android.content.Context;
import android.content.pm.PackageManager;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.util.ToastUtils;

/**
 * Looks for the Alipay secure pay plug-in, which takes the payments of the Alipay screen.
 */
public class MobileSecurePayHelper {
	/** The plug-in's package. */
	public static final String PLUGIN_PACKAGE = "com.alipay.android.app";

	final Context mContext;

	public MobileSecurePayHelper(Context context) {
		mContext = context;
	}

	/**
	 * true when the plug-in is installed; otherwise the user is asked to install it first.
	 */
	public boolean detectMobile_sp() {
		try {
			mContext.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			ToastUtils.showShort(mContext, R.string.alipy_not_installed);
			return false;
		}
	}
}
