/*
 * Draws the sort keys as an evenly spaced vertical column and maps each touch back to a key by its
 * height on the bar. init supplies the keys, the map from each key to its first list position, and
 * the list to move. A touch jumps the list to the key's first position and highlights that key;
 * positionToWork lets the list's scrolling set the highlight instead.
 */
package com.selroria.ipcall534.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.selroria.ipcall534.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The letter bar beside a contact list: touching a sort key jumps the list to its first contact,
 * and the key of the first visible row is highlighted.
 */
public class ContackQuickbar extends View {
	List<String> mSortkeys = new ArrayList<String>();
	Map<String, Integer> mFirstIndexer = new HashMap<String, Integer>();
	ListView mList;
	int mSelected = -1;
	final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ContackQuickbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void init(Context context, List<String> sortkeys, Map<String, Integer> firstIndexer,
			Map<String, HashMap<String, List<Integer>>> secondIndexer, ListView list) {
		mSortkeys = sortkeys;
		mFirstIndexer = firstIndexer;
		mList = list;
		mSelected = -1;
		invalidate();
	}

	/** Highlights the key whose contacts include the list position. */
	public void positionToWork(int position) {
		// Picks the last key whose first position is at or before the given position, which relies
		// on the keys being in list order. For example, with A=0, B=5, C=9 and position 7, B is
		// selected; a position before every first index leaves -1, meaning no highlight.
		int selected = -1;
		for (int i = 0; i < mSortkeys.size(); i++) {
			Integer first = mFirstIndexer.get(mSortkeys.get(i));
			if (first != null && first <= position) {
				selected = i;
			}
		}
		if (selected != mSelected) {
			mSelected = selected;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mSortkeys.size();
		if (count == 0) {
			return;
		}
		// Each key gets an equal slice of the height. The text size is 80% of the slice, capped at
		// 60% of the width, and each baseline sits 80% of the way down its slice. For example, a
		// height of 260 with 26 keys gives slices of 10 and baselines at 8, 18, 28.
		float itemHeight = (float) getHeight() / count;
		mPaint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.6f));
		for (int i = 0; i < count; i++) {
			mPaint.setColor(getResources().getColor(i == mSelected ? R.color.light_blue : R.color.light_gray));
			canvas.drawText(mSortkeys.get(i), getWidth() / 2f, itemHeight * (i + 0.8f), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setPressed(true);
			int count = mSortkeys.size();
			if (count > 0 && getHeight() > 0) {
				// Maps the touch y to a slot and clamps it, so dragging above or below the bar
				// still selects the first or last key. For example, y 95 on a bar 260 high with 26
				// keys gives 95*26/260 = 9.5, which becomes slot 9.
				int index = Math.max(0, Math.min(count - 1, (int) (event.getY() * count / getHeight())));
				Integer first = mFirstIndexer.get(mSortkeys.get(index));
				if (first != null && mList != null) {
					mList.setSelection(first);
				}
				if (index != mSelected) {
					mSelected = index;
					invalidate();
				}
			}
			// Returning true for the down event keeps the following move events coming to this
			// view.
			return true;
		// Up and cancel clear the pressed state, but the highlight stays on the last key touched.
		default:
			setPressed(false);
			return true;
		}
	}
}
