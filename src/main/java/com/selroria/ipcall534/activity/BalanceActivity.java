/*
 * Shows the account's base, gift and score values from UserSetting. When the stored balance JSON
 * marks a new gift, it also shows one button for each package that can be taken. On open, the
 * stored values are drawn at once; then BalanceTask runs with a progress display and everything is
 * redrawn on success. Taking a package runs GetGiftTask, and on success a fresh BalanceTask is
 * started so the page reflects the change. The tasks are cancelled in onDestroy.
 */
package com.selroria.ipcall534.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.task.BalanceTask;
import com.selroria.ipcall534.task.GetGiftTask;
import com.selroria.ipcall534.util.AlertDialogUtils;
import com.selroria.ipcall534.util.Exceptions;
import com.selroria.ipcall534.util.Strings;
import com.selroria.ipcall534.util.ToastUtils;
import com.selroria.ipcall534.vo.Balance;

import org.json.JSONException;

/**
 * Shows the base and gift accounts and the score that BalanceTask stores, and a button for each
 * new gift package, which GetGiftTask takes.
 */
public class BalanceActivity extends StatisticsActivity {

    TextView mBase,mGift,mScore;
    LinearLayout mPackages;
    Button mBack;
    private BalanceTask balanceTask;
    private GetGiftTask giftTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.balance_activity);
	initView();
	initHandle();
    }

private void initView() {
    mBase = (TextView)findViewById(R.id.balance_base_text);
    mGift = (TextView)findViewById(R.id.balance_gift_text);
    mScore = (TextView)findViewById(R.id.balance_score_text);
    mPackages = (LinearLayout)findViewById(R.id.balance_packages);
    mBack = (Button)findViewById(R.id.balance_back);
}

private void initHandle() {
    mBack.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    finish();
	}
    });
    // Drawing before the task starts shows the last stored values while the network request runs.
    showBalance();
    startBalanceTask();
}

/**
 * Shows what UserSetting holds; the packages only while the last balance marked a new gift.
 */
private void showBalance() {
    mBase.setText(getString(R.string.balance_base, orZero(UserSetting.getCapitalValue())));
    mGift.setText(getString(R.string.balance_gift, orZero(UserSetting.getGiftValue())));
    mScore.setText(getString(R.string.balance_score, orZero(UserSetting.getScoreValue())));
    // Clearing first keeps buttons from piling up, because showBalance runs again after each
    // successful refresh.
    mPackages.removeAllViews();
    // Packages are listed only when the new-gift flag is the string "1" and a balance JSON is
    // stored; otherwise the list stays empty.
    if (!Strings.equals("1", UserSetting.isNewGift()) || Strings.isEmpty(UserSetting.getBalance())) {
	return;
    }
    try {
	for (final Balance.BasePackage p : Balance.createFromJsonString(UserSetting.getBalance()).getBasePackage()) {
	    // Only packages whose v field is exactly the string "true" get a button; for example,
	    // "false" or an empty value is skipped.
	    if (Strings.equals("true", p.getV())) {
		Button take = new Button(this);
		take.setText(getString(R.string.balance_take_gift, p.getName()));
		take.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			startGiftTask(p.getId());
		    }
		});
		mPackages.addView(take);
	    }
	}
    } catch (JSONException e) {
	// A balance string that fails to parse leaves no package buttons, while the three values above
	// still show.
	Exceptions.ignore(e);
    }
}

/**
 * Shows "0" for a value that is not stored yet, for example before the first balance reply.
 */
private static String orZero(String value) {
    return Strings.isEmpty(value) ? "0" : value;
}

private void startBalanceTask() {
    // Cancelling a running refresh first keeps two BalanceTasks from both redrawing. This matters
    // after a gift is taken, which starts a new refresh.
    cancelTask();
    balanceTask = new BalanceTask(this).execute(new BalanceTask.Listener() {
	@Override
	public void onCancelled() {
	}

	@Override
	public void onException(Exception e) {
	    AlertDialogUtils.showNetException(BalanceActivity.this);
	}

	@Override
	public void onSuccess() {
	    showBalance();
	}
    });
    balanceTask.showProcess();
}

/**
 * The package id goes to the server. On success the new package name is toasted and the balances
 * are fetched again.
 */
private void startGiftTask(String id) {
    giftTask = new GetGiftTask(this).execute(id, new GetGiftTask.Listener() {
	@Override
	public void onSuccess(String newPackage) {
	    ToastUtils.showShort(BalanceActivity.this, getString(R.string.balance_gift_taken, newPackage));
	    startBalanceTask();
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onException(Exception e) {
	    AlertDialogUtils.showNetException(BalanceActivity.this);
	}
    });
}

/**
 * The field is nulled only when a running task was cancelled; a finished task stays referenced
 * until it is replaced.
 */
private void cancelTask() {
    if (balanceTask != null && balanceTask.isRunning()) {
	balanceTask.cancel(true);
	balanceTask = null;
    }
}

@Override
public void onDestroy() {
    cancelTask();
    if (giftTask != null && giftTask.isRunning()) {
	giftTask.cancel(true);
    }
    super.onDestroy();
}
}
