/*
 * Adapts the caller's message list, kept without copying, to rows of the msg_center_item layout,
 * and getItemId gives each message's _id.
 */
package com.selroria.ipcall534.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.vo.Msg;

import java.util.List;

/**
 * Rows of the message centre: head, time and a mark while unread; the body only while the row is
 * open. Item ids are the messages' row ids.
 */
public class MsgCenterAdapter extends BaseAdapter {
	final Context mContext;
	final List<Msg> mList;

	public MsgCenterAdapter(Context context, List<Msg> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mList.get(position).get_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, so every text and both visibilities are set on each call.
		// Skipping one would leave the previous message's state showing.
		View view = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.msg_center_item, parent, false);
		Msg msg = mList.get(position);
		((TextView) view.findViewById(R.id.msg_center_item_head)).setText(msg.getHead());
		((TextView) view.findViewById(R.id.msg_center_item_time)).setText(msg.getWhenTime());
		// GONE rather than INVISIBLE, so a read row takes no space for the mark.
		view.findViewById(R.id.msg_center_item_new).setVisibility(msg.ismNew() ? View.VISIBLE : View.GONE);
		TextView body = (TextView) view.findViewById(R.id.msg_center_item_body);
		body.setText(msg.getBody());
		// The body text is set even while it is hidden, so opening a row only needs this
		// visibility to change on the next refresh.
		body.setVisibility(msg.isOpen() ? View.VISIBLE : View.GONE);
		return view;
	}
}
