/*
 * Takes a card number, a card password and an optional SMS notify number, checks that the first
 * two are filled, and submits all three with ChargeTask. The title and explanation text come from
 * the starting intent. A successful reply clears the card fields and shows the server's reason in
 * a dialog; a network failure shows the shared network error dialog. A running task is cancelled
 * before a new one starts and when the activity is destroyed.
 */
package com.selroria.ipcall534.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.task.ChargeTask;
import com.selroria.ipcall534.util.AlertDialogUtils;
import com.selroria.ipcall534.util.Strings;
import com.selroria.ipcall534.util.ToastUtils;

/**
 * Charges a card to the account: the charge tab passes the card's title and explanation as
 * "charge_title" and "charge_infor" (its "charge_type" needs no other form). The server's reason
 * is shown.
 */
public class ChargeEntryActivity extends StatisticsActivity {

    TextView mTitle,mInfor;
    EditText mCardNum,mCardPwd,mNotifyNum;
    Button mBack,mOk;
    private ChargeTask chargeTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.charge_entry_activity);
	initView();
	initHandle();
    }

private void initView() {
    mTitle = (TextView)findViewById(R.id.charge_entry_title);
    mInfor = (TextView)findViewById(R.id.charge_entry_infor);
    mCardNum = (EditText)findViewById(R.id.charge_entry_card_num);
    mCardPwd = (EditText)findViewById(R.id.charge_entry_card_pwd);
    mNotifyNum = (EditText)findViewById(R.id.charge_entry_notify_num);
    mBack = (Button)findViewById(R.id.charge_entry_back);
    mOk = (Button)findViewById(R.id.charge_entry_ok);
    // A missing extra gives a null string, which leaves the text view empty.
    mTitle.setText(getIntent().getStringExtra("charge_title"));
    mInfor.setText(getIntent().getStringExtra("charge_infor"));
}

private void initHandle() {
    mBack.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    finish();
	}
    });
    mOk.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    checkCard();
	}
    });
}

/**
 * The card number and password are required; the number to notify by SMS may stay empty.
 */
private void checkCard() {
    String num = mCardNum.getText().toString().trim();
    // The password is trimmed too, so surrounding spaces are never sent, and a password of only
    // spaces counts as empty.
    String pwd = mCardPwd.getText().toString().trim();
    if (Strings.isEmpty(num) || Strings.isEmpty(pwd)) {
	ToastUtils.showShort(this, R.string.charge_entry_empty);
	return;
    }
    // An empty notify field is passed on as an empty string, not null.
    startChargeTask(num, pwd, mNotifyNum.getText().toString().trim());
}

private void startChargeTask(String num, String pwd, String notify) {
    // A second tap on OK while a charge is running cancels the first request before the new one
    // starts.
    cancelTask();
    chargeTask = new ChargeTask(this).execute(num, pwd, notify, new ChargeTask.Listener() {
	@Override
	public void onSuccess(String reason) {
	    // Only the card number and password are cleared; the notify number stays filled for the
	    // next card.
	    mCardNum.setText("");
	    mCardPwd.setText("");
	    AlertDialogUtils.mAlertDialog(ChargeEntryActivity.this, R.string.charge_entry_result, reason);
	}

	@Override
	public void onException(Exception e) {
	    AlertDialogUtils.showNetException(ChargeEntryActivity.this);
	}

	@Override
	public void onCancel() {
	}
    });
}

private void cancelTask() {
    if (chargeTask != null && chargeTask.isRunning()) {
	chargeTask.cancel(true);
	chargeTask = null;
    }
}

@Override
public void onDestroy() {
    cancelTask();
    super.onDestroy();
}
}
