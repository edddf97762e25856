/*
 * Holds the chosen recipients in one Sms object that passes between this screen and
 * RecommendListActivity. The pick button hands it to the list, and a result with code 1 replaces
 * it with the returned one. Send checks that someone is chosen and that no earlier task is
 * running, then starts RecommendTask with the numbers and shows its progress. Success closes the
 * screen, and a network failure opens the usual error dialog.
 */
package com.selroria.ipcall534.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.setting.MsgSetting;
import com.selroria.ipcall534.task.RecommendTask;
import com.selroria.ipcall534.util.AlertDialogUtils;
import com.selroria.ipcall534.util.Strings;
import com.selroria.ipcall534.util.ToastUtils;
import com.selroria.ipcall534.vo.Sms;
import com.selroria.ipcall534.vo.SmsPeople;

/**
 * Recommends the app to contacts picked with RecommendListActivity in SMS mode: RecommendTask
 * sends their numbers, and the server texts them the recommend message.
 */
public class RecommendActivity extends StatisticsActivity {
	/**
	 * Request code that onActivityResult uses to recognise the picker's answer.
	 */
	static final int PICK_PEOPLE = 1;
	/**
	 * Starts with no people, so sending before any pick only shows the empty toast.
	 */
	Sms mSms = new Sms();
	TextView mPeople;
	private RecommendTask mRecommendTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_activity);
		String text = MsgSetting.getRecomShare();
		((TextView) findViewById(R.id.recommend_text)).setText(Strings.notEmpty(text) ? text
				: getString(R.string.setting_recommend));
		mPeople = (TextView) findViewById(R.id.recommend_people);
		mPeople.setText(R.string.recommend_no_people);
		findViewById(R.id.recommend_pick).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecommendActivity.this, RecommendListActivity.class);
				intent.putExtra(RecommendListActivity.INTENT_TYPE, RecommendListActivity.INTENT_TYPE_SMS);
				// The current selection goes along, so the picker gets what was already chosen.
				intent.putExtra(RecommendListActivity.INTENT_SELECT_PEOPLE, mSms);
				startActivityForResult(intent, PICK_PEOPLE);
			}
		});
		findViewById(R.id.recommend_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recommend();
			}
		});
		findViewById(R.id.recommend_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_PEOPLE && resultCode == 1 && data != null) {
			// The returned Sms replaces the old one whole rather than being merged with it.
			mSms = (Sms) data.getSerializableExtra("INTENT_DATA_SMS");
			String people = mSms.getCacheSmsPeople();
			mPeople.setText(Strings.notEmpty(people) ? people : getString(R.string.recommend_no_people));
		}
	}

	void recommend() {
		SmsPeople[] people = mSms.getSmsPeople();
		if (people == null || people.length == 0) {
			ToastUtils.showShort(this, R.string.recommend_empty);
			return;
		}
		// A tap while a send is still running is ignored, so the numbers go out once.
		if (mRecommendTask != null && mRecommendTask.isRunning()) {
			return;
		}
		mRecommendTask = new RecommendTask(this).execute(mSms.getNums(), new RecommendTask.Listener() {
			@Override
			public void onSuccess() {
				// Uses the application context because the activity finishes on the next line.
				ToastUtils.showShort(getApplicationContext(), R.string.recommend_success);
				finish();
			}

			@Override
			public void onException(Exception e) {
				AlertDialogUtils.showNetException(RecommendActivity.this);
			}

			@Override
			public void onCancelled() {
			}

			@Override
			public Sms getSms() {
				return mSms;
			}
		});
		mRecommendTask.showProcess();
	}
}
