package com.selroria.ipcall534.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selroria.ipcall534.vo.Msg;

import java.util.List;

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
		TextView view = convertView != null ? (TextView) convertView : new TextView(mContext);
		view.setText(mList.get(position).getHead());
		return view;
	}
}
