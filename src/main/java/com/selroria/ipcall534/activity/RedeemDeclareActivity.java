/*
 * Takes a score to redeem and shows what it will cost, then sends the request with RedeemsTask.
 * The redeem type saved by RedeemActivity selects the account and the conversion rate. Input must
 * be one to seven digits before a request is sent. A success toast closes the screen, and a
 * failure shows a network error dialog.
 */
package com.selroria.ipcall534.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.main.Runtimes;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.task.RedeemsTask;
import com.selroria.ipcall534.util.AlertDialogUtils;
import com.selroria.ipcall534.util.Strings;
import com.selroria.ipcall534.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

public class RedeemDeclareActivity extends Activity {
    
    public static final String EXCTYPE="EXCTYPE";
    /**
     * tScore first holds the typed score and is then replaced by its converted amount. useMoney is
     * the label suffix, exctype the type read from UserSetting, and iScore the score submitted.
     */
    String tScore="10",useMoney="元",exctype,iScore;
    TextView mMoney;
    Button mCancle,mOk;
    EditText mScore;
    Pattern pattern;
    private RedeemsTask redeemsTask;
    
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.redeem_declare_activity);
	initView();
	initHandle();
    };
    
private void initView() {
    mScore = (EditText)findViewById(R.id.redeem_scroe_num);
    mMoney = (TextView)findViewById(R.id.redeem_use_money);
    mOk    = (Button)findViewById(R.id.redeem_declare_ok_btn);
    mCancle = (Button)findViewById(R.id.redeem_declare_cancle_btn);
    // With matches() the whole text must be 1 to 7 digits: "120" passes, while "12345678" and "1a"
    // fail.
    pattern = Pattern.compile("[0-9]{1,7}?$");
    exctype = UserSetting.getRedeemType();
}

private void initHandle() {
    // initDefault runs before the text watcher is added, so its setText("10") does not call
    // useMoney, and checkType is called directly instead.
    initDefault();
    back();
    redeem();
    mScoreListener();
}

private void initDefault() {
    mScore.setText("10");
    CharSequence text = mScore.getText();
    if (text instanceof Spannable) {
        Spannable spanText = (Spannable)text;
        // Puts the cursor after the default "10" so the user can edit it straight away.
        Selection.setSelection(spanText, text.length());
    }
    mMoney.setVisibility(View.VISIBLE);
    checkType();
}

/**
 * For type "1" the score is divided by 5 and the basic-account label is used, so "10" becomes
 * "2.0". Type "2" keeps the score and uses the gift-account label. The division is applied each
 * time this runs, so tScore must be reloaded from the text first, as useMoney does.
 */
private void checkType() {
    if (Strings.equals("1", exctype)) {
	tScore = String.valueOf(Float.parseFloat(tScore)/5);
	useMoney="元基础账户";
    }
    if (Strings.equals("2", exctype)) {
	useMoney="元赠送账户";
    }
    mMoney.setText("您将消费"+tScore+useMoney);
}

private void mScoreListener() {
    mScore.addTextChangedListener(new TextWatcher() {
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	    useMoney();
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}
    });
}

/**
 * Empty input hides the amount. Valid digits show the converted amount, and any other text shows a
 * dash with the current label.
 */
protected void useMoney() {
    tScore = mScore.getText().toString();
    if (Strings.notEmpty(tScore)) {
	if (pattern.matcher(tScore).matches()) {
	    mMoney.setVisibility(View.VISIBLE);
	    checkType();
	}else {
	    mMoney.setVisibility(View.VISIBLE);
	    mMoney.setText("您将消费 - "+useMoney);
	}
    }else {
	mMoney.setVisibility(View.GONE);
    }
}

private void redeem() {
    mOk.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    checkScore();
	}
    });
}

/**
 * Empty input is ignored without a message; text that fails the pattern gets a digits-only toast.
 */
private void checkScore() {
    iScore = mScore.getText().toString();
    if (Strings.notEmpty(iScore)) {
	if (pattern.matcher(iScore).matches()) {
	    startRedeemTask(iScore);
	}else {
	    ToastUtils.showShort(RedeemDeclareActivity.this, "那啥，仅支持纯数字");
	}
    }
   
}

private void startRedeemTask(String score) {
    // Any running request is cancelled first, so at most one redeem request is in flight.
    cancelTask();
    redeemsTask = new RedeemsTask(this).execute(exctype,score,new RedeemsTask.Listener() {
	
	@Override
	public void onCancelled() {
	    cancelTask();
	}

	@Override
	public void onSuccess() {
	    ToastUtils.showShort(Runtimes.getContext(), "兑换成功！");
	    finish();
	}

	@Override
	public void onException(Exception e) {
	    cancelTask();
	    // The dialog is skipped when the activity is already finishing.
	    if(!isFinishing()){
		    AlertDialogUtils.mAlertDialog(RedeemDeclareActivity.this, R.string.exception, R.string.net_exception);
	    	}
	    }

    });
}

/**
 * Only a running task is cancelled and cleared; a finished task's reference is kept until the next
 * request replaces it.
 */
private void cancelTask() {
    if (redeemsTask != null && redeemsTask.isRunning()) {
	redeemsTask.cancel(true);
	redeemsTask = null;
    }
}

private void back() {
    mCancle.setOnClickListener(new View.OnClickListener() {

	@Override
	public void onClick(View v) {
	    finish();
	}
    });
}

@Override
public void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
}

@Override
public void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
}

@Override
public void onDestroy() {
    super.onDestroy();
}

}
