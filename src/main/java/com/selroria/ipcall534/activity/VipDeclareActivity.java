/*
 * Shows the VIP level from UserSetting, then syncs the three family fields through VipNumTask:
 * opening sends an empty array, and the save button sends the non-empty fields. Each success
 * redraws the level and refills every field from the returned array. Only a save that carries
 * numbers shows the saved toast. Starting a new request cancels one that is still running.
 */
package com.selroria.ipcall534.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.task.VipNumTask;
import com.selroria.ipcall534.util.AlertDialogUtils;
import com.selroria.ipcall534.util.Strings;
import com.selroria.ipcall534.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's VIP level and the family numbers. Opening asks the server for the numbers it keeps
 * (an empty list changes nothing); saving sends the typed ones. Either way the fields then show
 * the numbers the server kept.
 */
public class VipDeclareActivity extends StatisticsActivity {

	/**
	 * The three fields in display order, which the returned numbers fill in the same order.
	 */
	static final int[] FAMILY_IDS = { R.id.vip_declare_family_1, R.id.vip_declare_family_2,
			R.id.vip_declare_family_3 };

	VipNumTask mVipNumTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉App Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vip_declare_activity);

		showLevel();
		((Button) findViewById(R.id.vip_declare_back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				VipDeclareActivity.this.finish();
			}
		});
		((Button) findViewById(R.id.vip_declare_btn_ok)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				List<String> nums = new ArrayList<String>();
				for (int id : FAMILY_IDS) {
					String num = ((TextView) findViewById(id)).getText().toString().trim();
					// Blank fields are skipped, so filling the first and third fields sends two
					// numbers, and these come back in the first two fields.
					if (Strings.notEmpty(num)) {
						nums.add(num);
					}
				}
				sendFamily(nums.toArray(new String[nums.size()]));
			}
		});
		sendFamily(new String[0]);
	}

	/**
	 * VIP values 1 to 3 are the levels, -1 to -3 the same levels expired; anything else is none.
	 */
	void showLevel() {
		// 0 is the fallback, which shows no level. For example, "-2" shows level 2 as expired and
		// "4" shows none.
		int level = Strings.parseInt(UserSetting.getVipValue(), 0);
		TextView text = (TextView) findViewById(R.id.vip_declare_level);
		if (level > 0 && level <= 3) {
			text.setText(getString(R.string.vip_declare_level, level));
		} else if (level < 0 && level >= -3) {
			text.setText(getString(R.string.vip_declare_level_failure, -level));
		} else {
			text.setText(getString(R.string.vip_declare_level_none));
		}
	}

	void sendFamily(final String[] nums) {
		cancelTask();
		mVipNumTask = new VipNumTask(this).execute(nums, new VipNumTask.Listener() {
			@Override
			public void onSuccess(String[] numbers) {
				showLevel();
				for (int i = 0; i < FAMILY_IDS.length; i++) {
					// Fields past the end of the returned array are cleared, and all of them are
					// when it is null. One number back clears fields 2 and 3.
					String num = numbers != null && i < numbers.length ? numbers[i] : "";
					((TextView) findViewById(FAMILY_IDS[i])).setText(num);
				}
				// The opening fetch sends nothing, so it shows no toast.
				if (nums.length > 0) {
					ToastUtils.showShort(VipDeclareActivity.this, R.string.vip_declare_saved);
				}
			}

			@Override
			public void onException(Exception e) {
				AlertDialogUtils.showNetException(VipDeclareActivity.this);
			}

			@Override
			public void onCancelled() {
				mVipNumTask = null;
			}
		});
	}

	void cancelTask() {
		if (mVipNumTask != null && mVipNumTask.isRunning()) {
			mVipNumTask.cancel(true);
			mVipNumTask = null;
		}
	}
}
