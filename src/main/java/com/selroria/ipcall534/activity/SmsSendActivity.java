/*
 * The screen opens with the one contact from its intent extras as the only recipient. That
 * recipient is held in an Sms object, which the add button passes to the picker and whose people a
 * picker result with code 1 replaces. Send checks the text and the recipients, fills in the
 * content and the caller as sign, and starts SmsTask. On success the message is saved, a toast
 * gives the sent count and the screen closes. start builds the intent with the extras that
 * onCreate reads.
 */
package com.selroria.ipcall534.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.db.DbSms;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.task.SmsTask;
import com.selroria.ipcall534.util.AlertDialogUtils;
import com.selroria.ipcall534.util.Strings;
import com.selroria.ipcall534.util.ToastUtils;
import com.selroria.ipcall534.vo.Sms;
import com.selroria.ipcall534.vo.SmsPeople;

/**
 * A message through the server to one contact, and to more picked with RecommendListActivity in
 * SMS mode. Sending runs SmsTask, signed with the user's number, and keeps the message in DbSms.
 */
public class SmsSendActivity extends StatisticsActivity {
	public static final String NAME = "name";
	public static final String NUMBER = "number";
	public static final String CONTACT_ID = "contactId";
	static final int PICK_PEOPLE = 1;
	Sms mSms = new Sms();
	TextView mPeople;
	EditText mContent;
	private SmsTask mSmsTask;

	public static void start(Context ctx, String name, String number, long contactId) {
		Intent intent = new Intent(ctx, SmsSendActivity.class);
		intent.putExtra(NAME, name);
		intent.putExtra(NUMBER, number);
		intent.putExtra(CONTACT_ID, contactId);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_send_activity);
		Intent intent = getIntent();
		// A missing contact id becomes -1, and the name and number go in as given.
		mSms.setSmsPeople(new SmsPeople[] { new SmsPeople(intent.getLongExtra(CONTACT_ID, -1),
				intent.getStringExtra(NAME), intent.getStringExtra(NUMBER)) });
		mPeople = (TextView) findViewById(R.id.sms_send_people);
		mPeople.setText(mSms.getCacheSmsPeople());
		mContent = (EditText) findViewById(R.id.sms_send_content);
		findViewById(R.id.sms_send_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pick = new Intent(SmsSendActivity.this, RecommendListActivity.class);
				pick.putExtra(RecommendListActivity.INTENT_TYPE, RecommendListActivity.INTENT_TYPE_SMS);
				pick.putExtra(RecommendListActivity.INTENT_SELECT_PEOPLE, mSms);
				startActivityForResult(pick, PICK_PEOPLE);
			}
		});
		findViewById(R.id.sms_send_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		findViewById(R.id.sms_send_back).setOnClickListener(new View.OnClickListener() {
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
			// Only the people are taken from the picker's Sms, so this screen keeps using its own
			// object.
			mSms.setSmsPeople(((Sms) data.getSerializableExtra("INTENT_DATA_SMS")).getSmsPeople());
			mPeople.setText(mSms.getCacheSmsPeople());
		}
	}

	void send() {
		// Surrounding whitespace is dropped, so a message of only spaces counts as empty.
		String content = mContent.getText().toString().trim();
		if (Strings.isEmpty(content)) {
			ToastUtils.showShort(this, R.string.sms_send_empty);
			return;
		}
		if (mSms.getSmsPeople().length == 0) {
			ToastUtils.showShort(this, R.string.sms_send_no_people);
			return;
		}
		// Repeat taps are ignored while a send is in progress.
		if (mSmsTask != null && mSmsTask.isRunning()) {
			return;
		}
		// Content and sign are set only after every check passes, just before the task receives
		// this object.
		mSms.setContent(content);
		mSms.setSign(UserSetting.getCaller());
		mSmsTask = new SmsTask(this).execute(mSms, new SmsTask.Listener() {
			@Override
			public void onSuccess(String sentCount) {
				// The message is stored only after the server accepts it, so a failed send leaves
				// no record.
				new DbSms(SmsSendActivity.this).add(mSms);
				// sentCount is the count that SmsTask reports, placed into the success text.
				ToastUtils.showShort(getApplicationContext(), getString(R.string.sms_send_success, sentCount));
				finish();
			}

			@Override
			public void onException(Exception e) {
				AlertDialogUtils.showNetException(SmsSendActivity.this);
			}

			@Override
			public void onCancelled() {
			}
		});
	}
}
