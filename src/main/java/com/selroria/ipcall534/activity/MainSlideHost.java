package com.selroria.ipcall534.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;

/**
 * The main TabHost: while the open animation is on, a newly chosen page slides in from the side
 * of its tab.
 */
public class MainSlideHost extends TabHost {
	boolean mOpenAnimation = true;

	public MainSlideHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOpenAnimation(boolean open) {
		mOpenAnimation = open;
	}

	public int getTabCount() {
		return getTabWidget().getTabCount();
	}

	@Override
	public void setCurrentTab(int index) {
		int from = getCurrentTab();
		super.setCurrentTab(index);
		View page = getCurrentView();
		if (mOpenAnimation && from >= 0 && index != from && page != null) {
			Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, index > from ? 1f : -1f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f);
			slide.setDuration(300);
			page.startAnimation(slide);
		}
	}
}
