/*
 * Shows stored messages in an expandable list, with placeholder text when there are none, and lets
 * the user open a message, visit the website or delete a message. initListView builds the list
 * from two DbMsg queries and attaches click and long-click handlers. checkout then switches
 * between the list and the empty text based on the adapter count, so it must run after an adapter
 * exists. Deleting goes through a confirmation dialog, removes the row, rebuilds the list and
 * re-runs checkout. The new-message flag in MsgSetting is recomputed on every tap and cleared when
 * the list is empty.
 */
package com.selroria.ipcall534.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.adapter.MsgCenterAdapter;
import com.selroria.ipcall534.db.DbMsg;
import com.selroria.ipcall534.setting.MsgSetting;
import com.selroria.ipcall534.util.Exceptions;
import com.selroria.ipcall534.util.WebUtils;
import com.selroria.ipcall534.vo.Msg;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends StatisticsActivity {
	private MsgCenterAdapter adapter;
	private ListView listView;
	DbMsg db;
	List<Msg> list;

	BaseDialog m;
	
	/**
	 * Type codes passed as the exclusion list for the main query in initListView.
	 */
	String[] type = {"5" , "1"};

	private void refreshMsg() {
		initListView();
	}

	protected void setViewVisible(TextView textview, int visible) {
		textview.setVisibility(visible);
	}

	private void linkWeb() {
		String url = "http://www.callapp.example";
		try {
			WebUtils.open(this, url);
		} catch (Exception e) {
			// A failure to open the page is swallowed, so the dialog simply closes with nothing
			// shown.
			Exceptions.ignore(e);
		}
	}

	/**
	 * Order matters: the list is rebuilt before checkout, since checkout reads the count of the
	 * new adapter.
	 */
	private void clearVerData(long id) {
		new DbMsg(this).del(id);
		refreshMsg();
		checkout();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_center_activity);
		initView();
		checkout();
	}

	void initView() {
		initListView();
		backhandle();
	}

	void backhandle() {
		Button back = (Button) findViewById(R.id.message_center_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MessageCenterActivity.this.finish();
			}
		});
	}

	/**
	 * An empty list also clears the stored new-message flag; a non-empty list leaves it as it is.
	 */
	void checkout() {
		if (adapter.getCount() == 0) {
			findViewById(R.id.msg_empty_text).setVisibility(View.VISIBLE);
			findViewById(R.id.message_center_info_layout).setVisibility(View.GONE);
			MsgSetting.setNewMsg(false);
		} else {
			findViewById(R.id.msg_empty_text).setVisibility(View.GONE);
			findViewById(R.id.message_center_info_layout).setVisibility(View.VISIBLE);
		}
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.msglistView);
		db = new DbMsg(this);

		list = db.getAllNotLikeType(type);// 获得数据库上的所有数据，把type类型的数据去除

		String[] type2 = {"2" , "3", "4", "5", "0"};
		// 有新公告的提示版本
		List<Msg> listweb = db.getAllNotLikeType(type2);

		List<Msg> combined = new ArrayList<Msg>();

		// Only the first type "1" message from the second query is kept, and it is placed ahead of
		// all other messages.
		int size = listweb.size();
		for (int i = 0; i < size; i++) {
			Msg msg = listweb.get(i);
			String verString = msg.getType();
			if (verString.equals("1")) {
				combined.add(msg);
				break;
			}
		}
		if (list != null && list.size() > 0) {
			combined.addAll(list);
		}
		list = combined;

		adapter = new MsgCenterAdapter(MessageCenterActivity.this, list);
		listView.setAdapter(adapter);

		// Tapping toggles the message open, marks it read and saves it, then closes every other
		// message by id, so at most one message in the list is expanded at a time.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				Msg msg = (Msg) parent.getItemAtPosition(position);
				msg.setOpen(!msg.isOpen());

				msg.setmNew(false);
				db.update(msg);

				// The flag is recomputed from the database rather than set to false, so other
				// unread messages keep it on.
				MsgSetting.setNewMsg(db.isNew());
				for (Msg tmsg : list) {
					if (tmsg.get_id() != msg.get_id()) {
						tmsg.setOpen(false);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, final int position, final long id) {
				// The long-press dialog holds a two-option list: position 0 opens the website, and
				// position 1 asks to delete the pressed message using the row id the list reported
				// for it.
				final ListView listView = initDialogListView();

				final BaseDialog baseDialog = new BaseDialog.Builder(
						MessageCenterActivity.this)
						.setTitle(getString(R.string.setting_message_realtile))
						.addView(listView)
						.setYesListener(getString(R.string.btn_back), null)
						.setNoCancel(true).show();

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long optionId) {
						if (position == 0) {
							baseDialog.dismiss();
							linkWeb();
						} else if (position == 1) {
							baseDialog.dismiss();
							deleteMsgDialog(id);
						}
					}
				});

				return true;
			}
		});
	}

	private ListView initDialogListView() {
		ListView listView = new ListView(this);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getApplicationContext(), R.layout.message_dialog_item,
				new String[] { "访问官网", "删除消息" });
		listView.setAdapter(adapter);
		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		listView.setDivider(getResources().getDrawable(
				R.drawable.horizontal_line));
		return listView;
	}

	private void deleteMsgDialog(final long id) {
		new BaseDialog.Builder(this).setTitle(getString(R.string.land_tip))
				.setMessage(getString(R.string.business_set_tip_info))
				.setYesListener(getString(R.string.ok), new BaseDialog.YesListener() {

					@Override
					public void doYes() {
						clearVerData(id);
					}
				}).setNoCancel(false).show();
	}
}
