/*
 * Shows the user's current score and offers two ways to redeem it. Each button stores redeem type
 * "1" or "2" in UserSetting and opens RedeemDeclareActivity, which reads that type back. The score
 * is refreshed in onResume, so it is current again when the user returns from that screen.
 */
package com.selroria.ipcall534.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.util.Strings;
import com.umeng.analytics.MobclickAgent;

public class RedeemActivity extends StatisticsActivity {

   TextView mScore;
   Button mBack,mCapital,mGift;
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Android requires window features to be requested before setContentView.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.redeem_activity);
      initView();
      initHandle();
   };
   
private void initView() {
   mScore = (TextView)findViewById(R.id.redeem_score_now);
   mBack = (Button)findViewById(R.id.redeem_back);
   mCapital = (Button)findViewById(R.id.redeem_use_capital);
   mGift = (Button)findViewById(R.id.redeem_use_gift);
}

private void initHandle() {
   backHandle();
   capitalItem();
   giftItem();
}

private void giftItem() {
    mGift.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    UserSetting.putRedeemType("2");
	    startIntent(RedeemActivity.this, RedeemDeclareActivity.class);
	}
    });
}

private void capitalItem() {
    mCapital.setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
	    UserSetting.putRedeemType("1");
	    startIntent(RedeemActivity.this, RedeemDeclareActivity.class);
	}
    });
}

void backHandle() {
    mBack.setOnClickListener(new View.OnClickListener() {

	@Override
	public void onClick(View v) {
	    finish();
	}
    });
}

/**
 * Opens the given activity class with a plain explicit intent.
 */
void startIntent(Context fromCtx,Class<?> toCtx){
    Intent intent = new Intent(fromCtx, toCtx);
    startActivity(intent);
}

String scoreNow,scoreNew;
/**
 * Prefers the value from getmScore, falls back to getScoreValue, and shows "0" when both are
 * empty.
 */
private void refreshScore() {
    scoreNew = UserSetting.getmScore();
    if (Strings.notEmpty(scoreNew)) {
	mScore.setText(scoreNew);
    }else {
	scoreNow = UserSetting.getScoreValue();
	Log.i("see", "my scoreValue is ----------->"+scoreNow);
	if (Strings.notEmpty(scoreNow)) {
	    mScore.setText(scoreNow);
	}else {
	    mScore.setText("0");
	}
   }
}
@Override
public void onResume() {
    super.onResume();
    refreshScore();
    // Umeng session tracking needs the onResume and onPause calls paired on every screen.
    MobclickAgent.onResume(this);
}

@Override
public void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
}
}
