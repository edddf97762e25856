package com.selroria.ipcall534.alipay;

import android.content.Context;

public class MobileSecurePayHelper {
	final Context mContext;

	public MobileSecurePayHelper(Context context) {
		mContext = context;
	}

	public boolean detectMobile_sp() {
		return false;
	}
}
