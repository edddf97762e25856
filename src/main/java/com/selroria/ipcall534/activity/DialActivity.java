/*
 * Implements the dial tab. Key buttons append their own label to the number, delete drops the last
 * character, and every change reruns ContactLoader.matcher to rebuild the list of matching
 * contacts. Call, or tapping a match, hands the number to SipCallScreenActivity; group call sends
 * MainActivity's contact-screen broadcast with groupCall set. Contacts start loading when the tab
 * is created, and a receiver registered then and unregistered in onDestroy slides the title in or
 * stops it. Showing or hiding the keypad also changes the dial tab icon when MainActivity is the
 * parent.
 */
package com.selroria.ipcall534.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.contact.ContactEntity;
import com.selroria.ipcall534.contact.ContactLoader;
import com.selroria.ipcall534.main.Constants;
import com.selroria.ipcall534.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The dial tab: a keypad, the typed number, the contacts that match it, and a call button.
 */
public class DialActivity extends ExitHintActivity implements View.OnClickListener {
	/**
	 * Each of these buttons gets the shared onClick, where its own label, not its id, decides the
	 * character appended, so * and # are typed as their labels.
	 */
	static final int[] KEY_IDS = { R.id.dial_key_0, R.id.dial_key_1, R.id.dial_key_2,
			R.id.dial_key_3, R.id.dial_key_4, R.id.dial_key_5, R.id.dial_key_6, R.id.dial_key_7,
			R.id.dial_key_8, R.id.dial_key_9, R.id.dial_key_star, R.id.dial_key_pound };

	View mTitle;
	View mKeys;
	TextView mNumber;
	ListView mMatchList;
	List<ContactEntity> mMatched = new ArrayList<ContactEntity>();
	ContactLoader loader = ContactLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dial_activity);
		mTitle = findViewById(R.id.dial_title);
		mKeys = findViewById(R.id.dial_keys);
		mNumber = (TextView) findViewById(R.id.dial_number);
		mMatchList = (ListView) findViewById(R.id.dial_match_list);
		for (int id : KEY_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.dial_delete).setOnClickListener(this);
		findViewById(R.id.dial_group_call).setOnClickListener(this);
		findViewById(R.id.dial_call).setOnClickListener(this);
		mMatchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContactEntity contact = mMatched.get(position);
				// Calls the phone that matched the typed digits, chosen by
				// getMatcherPhonePosition, not simply the contact's first phone.
				call(contact.getPhones().get(contact.getMatcherPhonePosition()));
			}
		});

		// The loader is a shared instance, so the contacts loaded here are the ones that matcher
		// later searches.
		loader.startLoad(getApplicationContext());
		IntentFilter filter = new IntentFilter(Constants.DIAL_TITLT_ANIM_OPEN);
		filter.addAction(Constants.DIAL_TITLT_ANIM_CLOSE);
		filter.addAction(MainActivity.GUIDE_NORMAL_FINISH);
		registerReceiver(mTitleReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mTitleReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		String number = mNumber.getText().toString();
		// Delete on an empty number does nothing; otherwise it removes one character, for example
		// turning "1380" into "138".
		if (v.getId() == R.id.dial_delete) {
			if (number.length() > 0) {
				setNumber(number.substring(0, number.length() - 1));
			}
		} else if (v.getId() == R.id.dial_call) {
			call(number);
		} else if (v.getId() == R.id.dial_group_call) {
			sendBroadcast(new Intent(MainActivity.CONTACT_SCREEN).putExtra("groupCall", true));
		} else {
			setNumber(number + ((TextView) v).getText());
		}
	}

	void setNumber(String number) {
		mNumber.setText(number);
		// An empty number clears the match list without asking the loader. The adapter is rebuilt
		// on every change and is given the typed number.
		mMatched = number.length() == 0 ? new ArrayList<ContactEntity>() : loader.matcher(number);
		mMatchList.setAdapter(new MatcherAdapter(this, mMatched, number));
	}

	void call(String number) {
		// An empty number shows a toast instead of opening the call screen.
		if (number.length() == 0) {
			ToastUtils.showShort(this, R.string.dial_number_empty);
			return;
		}
		SipCallScreenActivity.showSipCallScreenActivity(getApplicationContext(), null, number, true);
	}

	public void showDialPad() {
		mKeys.setVisibility(View.VISIBLE);
		changeTabIcon(MainActivity.DIAL_PAD_SHOW);
	}

	public void hideDialPad() {
		mKeys.setVisibility(View.GONE);
		changeTabIcon(MainActivity.DIAL_PAD_HIDE);
	}

	void changeTabIcon(int type) {
		// Only a MainActivity parent has the dial icon. When this runs under any other parent, the
		// keypad still toggles but no icon changes.
		if (getParent() instanceof MainActivity) {
			((MainActivity) getParent()).changeDialIcon(type);
		}
	}

	/** The title slides in when the app opens on this tab, or after the first-start guide. */
	BroadcastReceiver mTitleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The close action stops the slide. The open action and the guide-finished broadcast
			// slide the title down from one title height above over 500 ms, unless the intent
			// marks a first start.
			if (Constants.DIAL_TITLT_ANIM_CLOSE.equals(intent.getAction())) {
				mTitle.clearAnimation();
			} else if (!intent.getBooleanExtra("isFirst", false)) {
				Animation open = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
						Animation.RELATIVE_TO_SELF, 0f);
				open.setDuration(500);
				mTitle.startAnimation(open);
			}
		}
	};
}
