package com.selroria.ipcall534.activity;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Base screen that reports its visits to the analytics service.
 */
public class StatisticsActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
