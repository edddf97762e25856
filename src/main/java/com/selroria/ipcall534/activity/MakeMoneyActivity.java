/*
 * Shows a screen with two tappable cards and a back button; each card gives its own pressed
 * feedback and opens a different activity when the finger lifts. onCreate sets the layout first
 * and only then wires the cards and the back button, because every handler looks up its views with
 * findViewById on that layout. Both card handlers follow the same touch sequence. A press
 * highlights the card, a move is handed back, and a lift restores the look and navigates. Any
 * other action only restores the look.
 */
package com.selroria.ipcall534.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selroria.ipcall534.R;

public class MakeMoneyActivity extends StatisticsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.make_money_activity);
		appItemListener();
		backHandle();

	}

	/**
	 * Back only finishes this activity, without setting a result.
	 */
	private void backHandle() {
		Button back = (Button) findViewById(R.id.make_money_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MakeMoneyActivity.this.finish();
			}
		});
	}

	void appItemListener() {
		recomItem();
		shareItemInit();
	}
	
	void recomItem() {
		final LinearLayout recomLy = (LinearLayout) findViewById(R.id.make_money_recommend_layout);
		final ImageView recomImage = (ImageView) findViewById(R.id.make_money_recommend_image);
		final TextView recomText = (TextView) findViewById(R.id.make_money_recommend_item);
		// Returning true on ACTION_DOWN is what lets the layout receive the later MOVE and UP
		// events of the same gesture; returning false there would end tracking at the press.
		recomLy.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(recomImage, R.drawable.app_riddle_click);
					setBackgroundResource(recomLy, R.drawable.support_card_extend_bk_click);
					recomText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return false;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(recomLy, R.drawable.support_card_extend_bk);
					setBackgroundResource(recomImage, R.drawable.app_riddle);
					recomText.setTextColor(getResources().getColor(R.color.black));
					startIntent(MakeMoneyActivity.this, RecommedTipActivity.class);
				} else {
					setBackgroundResource(recomImage, R.drawable.app_riddle);
					setBackgroundResource(recomLy, R.drawable.support_card_extend_bk);
					recomText.setTextColor(getResources().getColor(R.color.black));
					return false;
				}
				return true;
			}
		});

	}
	
	void shareItemInit() {
		final LinearLayout shareLy = (LinearLayout) findViewById(R.id.make_money_share_layout);
		final ImageView shareImage = (ImageView) findViewById(R.id.make_money_share_image);
		final TextView shareText = (TextView) findViewById(R.id.make_money_share_item);
		// Same touch handling as the recommend card, but lifting opens ShareListActivity; both
		// cards use the same image drawables.
		shareLy.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(shareImage, R.drawable.app_riddle_click);
					setBackgroundResource(shareLy, R.drawable.support_card_extend_bk_click);
					shareText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return false;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(shareLy, R.drawable.support_card_extend_bk);
					setBackgroundResource(shareImage, R.drawable.app_riddle);
					shareText.setTextColor(getResources().getColor(R.color.black));
					startIntent(MakeMoneyActivity.this, ShareListActivity.class);
				} else {
					setBackgroundResource(shareImage, R.drawable.app_riddle);
					setBackgroundResource(shareLy, R.drawable.support_card_extend_bk);
					shareText.setTextColor(getResources().getColor(R.color.black));
					return false;
				}
				return true;
			}
		});

	}

	void setBackgroundResource(View v, int id) {
		v.setBackgroundResource(id);
	}

	/**
	 * Builds an explicit intent from the given context to the target class; no extras or flags are
	 * added.
	 */
	void startIntent(Context fromCtx, Class<?> toCtx) {
		Intent intent = new Intent(fromCtx, toCtx);
		startActivity(intent);
	}

}
