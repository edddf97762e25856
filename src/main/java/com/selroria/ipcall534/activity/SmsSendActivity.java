package com.selroria.ipcall534.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class SmsSendActivity extends StatisticsActivity {
	public static final String NAME = "name";
	public static final String NUMBER = "number";
	public static final String CONTACT_ID = "contactId";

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
	}
}
