/*
 * Builds a read-only contact page from intent extras: the name, a friend marker shown only when
 * the flag is true, the photo PhotoCacher holds for the id, and the numbers as a simple list.
 * Tapping a row passes that number to SipCallScreenActivity through the application context.
 */
package com.selroria.ipcall534.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.contact.PhotoCacher;

/**
 * One contact: photo, name, whether it is a friend, and its numbers. Tapping a number calls it
 * through the call screen. Extras: "id" (long), "name", "numbers" (String[]) and "friend".
 */
public class ContactDetailActivity extends StatisticsActivity {
	String[] mNumbers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_detail_activity);
		// -1 stands in when the id extra is missing; the photo lookup then runs with that id, and
		// a null photo falls back to the default icon.
		long id = getIntent().getLongExtra("id", -1);
		mNumbers = getIntent().getStringArrayExtra("numbers");
		// A missing numbers extra becomes an empty array, so neither the adapter nor the click
		// handler sees null.
		if (mNumbers == null) {
			mNumbers = new String[0];
		}
		((TextView) findViewById(R.id.contact_detail_name)).setText(getIntent().getStringExtra("name"));
		if (getIntent().getBooleanExtra("friend", false)) {
			findViewById(R.id.contact_detail_friend).setVisibility(View.VISIBLE);
		}
		PhotoCacher photos = PhotoCacher.getInstance();
		// A null bitmap means there is no photo for this id, so the shared default contact icon is
		// used instead.
		Bitmap photo = photos.getPhotoById(id);
		((ImageView) findViewById(R.id.contact_detail_photo)).setImageDrawable(photo != null
				? new BitmapDrawable(getResources(), photo) : photos.getDefaultContactIcon());
		initNumbers();
		backHandle();
	}

	void initNumbers() {
		ListView list = (ListView) findViewById(R.id.contact_detail_numbers);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mNumbers));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The number is taken by position from the same array the adapter shows, so each
				// row calls the number it displays.
				SipCallScreenActivity.showSipCallScreenActivity(getApplicationContext(), null,
						mNumbers[position], true);
			}
		});
	}

	private void backHandle() {
		Button back = (Button) findViewById(R.id.contact_detail_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
