/*
 * Lists contact search results and colours the part of each name and phone string that matches the
 * current query. The list, query text and highlight span are fixed at construction. For each row,
 * getView reads the ContactEntity's match type and positions to choose the highlighted name range.
 * It then builds the phone text from one number or all of them and highlights the first occurrence
 * of the query there. Rows are recycled through a ViewHolder stored in the view tag.
 */
package com.selroria.ipcall534.activity;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.contact.ContactEntity;

import java.util.List;

public class MatcherAdapter extends BaseAdapter {
	// 展现列表
	List<ContactEntity> showList = null;
	Context context = null;
	LayoutInflater inflater = null;
	// 搜索条件
	private String mText;
	// 需要变色的内容属性
	private ForegroundColorSpan what;

	public MatcherAdapter(Context context, List<ContactEntity> list, String text) {
		this.context = context;
		this.mText = text;
		this.inflater = LayoutInflater.from(context);
		this.showList = list;
		what = new ForegroundColorSpan(context.getResources().getColor(
				R.color.light_blue));
	}

	@Override
	public int getCount() {
		// A null list is shown as empty rather than failing.
		return showList == null ? 0 : showList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.contacts_item_layout, null);
			holder = new ViewHolder();
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ContactEntity matcher = showList.get(position);
		List<String> list = matcher.getPhones();
		String phones = "";
		String name = matcher.getName();
		// 变色开始终止位置
		int nameStart = 0;
		int nameEnd = 0;
		int phoneStart = 0;
		int phoneEnd = 0;
		// 搜索条件长度
		int length = mText.length();
		// 拼音首字母
		String mapingPinYinFirst = matcher.getMapingPinYinFirst();
		// 查询编码
		int matcherType = matcher.getMatcherTpye();
		// Type 2 maps the query onto name characters through the first-letter positions; type 3
		// looks the query up in the first-letter string; other types leave the name unhighlighted.
		switch (matcherType) {
		case 2:
			int[] pinYinFirstPosition = matcher.getPinYinFirstPosition();
			nameStart = matcher.getNameStart();
			nameEnd = name.length();
			// 查找的字母从第一个数字匹配到长度
			for (int i = nameStart; i < pinYinFirstPosition.length; i++) {
				if (pinYinFirstPosition[i] >= pinYinFirstPosition[nameStart]
						+ mText.length()) {
					nameEnd = i;
					break;
				}
			}
			break;
		case 3:
			// Example: first letters "zsf" with query "sf" gives start 1 and end 3 on the name, so
			// the index found in the first-letter string is used directly as a name index.
			int indexOf = mapingPinYinFirst.indexOf(mText);
			if (indexOf != -1) {
				nameStart = indexOf;
				nameEnd = indexOf + length;
			}
			break;
		default:
			break;
		}
		// 判断电话号码
		Integer phonePosition = matcher.getMatcherPhonePosition();
		// A non-zero phone position shows just that number; zero shows every number joined by
		// commas, e.g. ["111","222"] gives "111,222".
		if (phonePosition != 0) {
			phones = list.get(phonePosition);
		} else {
			for (int i = 0; i < list.size(); i++) {
				phones += list.get(i);
				if (i != list.size() - 1) {
					phones += ",";
				}
			}
		}
		// 联系人电话查询条件变色
		if (phones.contains(mText)) {
			phoneStart = phones.indexOf(mText);
			phoneEnd = phoneStart + mText.length();
		}
		SpannableString nameSp = new SpannableString(name);
		nameSp.setSpan(what, nameStart, nameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A range of 0 to 0 means nothing matched, so the plain string is shown instead of the
		// span.
		if (nameStart == 0 && nameEnd == 0) {
			holder.name.setText(name);
		} else {
			holder.name.setText(nameSp);
		}
		SpannableString phoneSp = new SpannableString(phones);
		phoneSp.setSpan(what, phoneStart, phoneEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (phoneStart == 0 && phoneEnd == 0) {
			holder.phone.setText(phones);
		} else {
			holder.phone.setText(phoneSp);
		}
		return convertView;
	}

	/**
	 * @Description:适配器展示
	 */
	private class ViewHolder {
		TextView name;
		TextView phone;
	}

}
