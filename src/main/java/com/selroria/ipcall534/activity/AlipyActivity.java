package com.selroria.ipcall534.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.util.AlertDialogUtils;
import com.selroria.ipcall534.util.Strings;
import com.selroria.ipcall534.util.ToastUtils;

/**
 * Charging through the Alipay plug-in, which the charge tab opens only when it is installed. The
 * plug-in is no part of this app and no order can be signed for it here, so a payment always ends
 * unpaid and nothing is charged.
 */
public class AlipyActivity extends StatisticsActivity {

    EditText mAmount;
    Button mBack,mPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.alipy_activity);
	initView();
	initHandle();
    }

private void initView() {
    mAmount = (EditText)findViewById(R.id.alipy_amount);
    mBack = (Button)findViewById(R.id.alipy_back);
    mPay = (Button)findViewById(R.id.alipy_pay);
}

private void initHandle() {
    mBack.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    finish();
	}
    });
    mPay.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    pay();
	}
    });
}

private void pay() {
    if (Strings.isEmpty(mAmount.getText().toString().trim())) {
	ToastUtils.showShort(this, R.string.alipy_amount_empty);
	return;
    }
    AlertDialogUtils.mAlertDialog(this, R.string.alipy_title, R.string.alipy_unpaid);
}
}
