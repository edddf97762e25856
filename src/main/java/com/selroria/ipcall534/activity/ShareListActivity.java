/*
 * Each tap on a list row sends that row's share type to the server, one request at a time. The
 * result appears in a dialog built from the day value the server returns, or as the network error
 * dialog on failure.
 */
package com.selroria.ipcall534.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.task.ShareTask;
import com.selroria.ipcall534.util.AlertDialogUtils;

/**
 * The share types: choosing one reports the share with ShareTask (the type is sent as its
 * position, from "1") and shows the server's answer.
 */
public class ShareListActivity extends StatisticsActivity {
	private ShareTask mShareTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_list_activity);
		ListView list = (ListView) findViewById(R.id.share_list_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count from 0 but types from 1, so the first row sends "1" and the
				// third sends "3".
				share(String.valueOf(position + 1));
			}
		});
		findViewById(R.id.share_list_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	void share(String type) {
		// Taps made while a share is pending are dropped, not queued.
		if (mShareTask != null && mShareTask.isRunning()) {
			return;
		}
		mShareTask = new ShareTask(this).execute(type, new ShareTask.Listener() {
			@Override
			public void onSuccess(String day) {
				AlertDialogUtils.mAlertDialog(ShareListActivity.this, R.string.ok,
						getString(R.string.share_list_success, day));
			}

			@Override
			public void onException(Exception e) {
				AlertDialogUtils.showNetException(ShareListActivity.this);
			}

			@Override
			public void onCancelled() {
			}
		});
	}
}
