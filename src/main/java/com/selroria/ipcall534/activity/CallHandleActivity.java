/*
 * Shows one checkbox bound to AppSetting's call-boot flag. It starts from the stored value, and
 * each toggle writes the new value immediately, so there is no save step and leaving with Back
 * keeps the choice.
 */
package com.selroria.ipcall534.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.setting.AppSetting;

/**
 * Whether the app takes over calls dialled in the system dialler (AppSetting call boot, read by
 * StartReceiver).
 */
public class CallHandleActivity extends StatisticsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_handle_activity);
		CheckBox check = (CheckBox) findViewById(R.id.call_handle_check);
		// Setting the checked state before adding the listener keeps this first setChecked from
		// writing the value back to AppSetting.
		check.setChecked(AppSetting.isCallBoot());
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppSetting.setCallBoot(isChecked);
			}
		});
		findViewById(R.id.call_handle_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
