/*
 * Shows the stored service state and text at once, then refreshes them from the server and shows
 * them again when GetBusinessTask succeeds. The task is cancelled when the screen is destroyed or
 * when the task reports cancellation.
 */
package com.selroria.ipcall534.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.task.GetBusinessTask;
import com.selroria.ipcall534.util.AlertDialogUtils;
import com.selroria.ipcall534.util.Strings;

/**
 * The caller-ID display service: its state and text, as GetBusinessTask fetches them.
 */
public class ShowNumberActivity extends StatisticsActivity {

	TextView mState;
	TextView mInfo;
	GetBusinessTask mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_number_activity);
		mState = (TextView) findViewById(R.id.show_number_state);
		mInfo = (TextView) findViewById(R.id.show_number_info);
		findViewById(R.id.show_number_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The cached values appear before the fetch, so the screen has content while it waits.
		showBusiness();
		mTask = new GetBusinessTask(this).execute(new GetBusinessTask.Listener() {
			@Override
			public void onSuccess() {
				showBusiness();
			}

			@Override
			public void onException(Exception ex) {
				AlertDialogUtils.showNetException(ShowNumberActivity.this);
			}

			@Override
			public void onCancelled() {
				cancelTask();
			}
		});
	}

	void showBusiness() {
		// Only the exact value "1" shows the service as on, and any other stored value shows it
		// off.
		mState.setText(Strings.equals("1", UserSetting.getBusinessSet()) ? R.string.show_number_state_on
				: R.string.show_number_state_off);
		String business = UserSetting.getBusiness();
		// An empty service text falls back to a built-in note.
		mInfo.setText(Strings.notEmpty(business) ? business : getString(R.string.show_number_note));
	}

	void cancelTask() {
		if (mTask != null && mTask.isRunning()) {
			mTask.cancel(true);
			mTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops a fetch that is still running, together with the screen.
		cancelTask();
		super.onDestroy();
	}
}
