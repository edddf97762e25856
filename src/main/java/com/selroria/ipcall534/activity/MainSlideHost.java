package com.selroria.ipcall534.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/**
 * The main TabHost. MainActivity turns its open animation off once the tabs are set up, before any
 * page is chosen, so pages change without one.
 */
public class MainSlideHost extends TabHost {

	public MainSlideHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOpenAnimation(boolean open) {
	}

	public int getTabCount() {
		return getTabWidget().getTabCount();
	}
}
