/*
 * Converts base-account money into points through the more tab's redeem row and the
 * capital-account declare screen. The success case checks the toast, the money taken from the base
 * and the new score shown after the redeem screen resumes; the refused case checks the server's
 * reason, an unchanged score and an empty stored score.
 */
package com.selroria.ipcall534.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.activity.RedeemActivity;
import com.selroria.ipcall534.activity.RedeemDeclareActivity;
import com.selroria.ipcall534.setting.UserSetting;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class RedeemTest extends MoneyTest {

	/** From the "more" tab's redeem row to the declare screen for the capital account. */
	ActivityController<RedeemActivity> redeem() {
		// Tapping the row only records the intent, so the redeem screen is launched from it.
		touch(tab(3), R.id.setting_redeem_layout);
		ActivityController<RedeemActivity> redeem = launch(RedeemActivity.class, started());
		redeem.get().findViewById(R.id.redeem_use_capital).performClick();
		return redeem;
	}

	/**
	 * Fills the points field on the declare screen that the capital button started and presses OK.
	 */
	static Activity declare(String points) {
		Activity declare = startedScreen(RedeemDeclareActivity.class);
		((EditText) declare.findViewById(R.id.redeem_scroe_num)).setText(points);
		declare.findViewById(R.id.redeem_declare_ok_btn).performClick();
		return declare;
	}

	@Test
	public void capitalRedeemStoresAndShowsTheNewScore() {
		login();
		account.base = new BigDecimal(10);
		account.score = 30;
		// The stored score is primed to 30, matching the account, so the redeem screen shows it
		// before any request.
		UserSetting.putScoreValue("30");
		ActivityController<RedeemActivity> redeem = redeem();
		TextView score = redeem.get().findViewById(R.id.redeem_score_now);
		assertEquals("30", score.getText().toString());
		Activity declare = declare("20");
		// The declare screen finishing marks a successful redeem.
		await(declare::isFinishing);
		assertEquals("兑换成功！", ShadowToast.getTextOfLatestToast());
		// Redeeming 20 points took 4 from the base account, so 10 becomes 6.
		assertEquals(0, account.base.compareTo(new BigDecimal(6)));
		// Pausing and resuming re-reads the stored score, now 50, which is 30 plus the 20
		// redeemed.
		redeem.pause().resume();
		assertEquals("50", score.getText().toString());
	}

	@Test
	public void tooManyPointsAreRefusedByTheServer() {
		login();
		account.base = BigDecimal.ONE;
		redeem();
		Activity declare = declare("100");
		await(() -> dialogMessage().contains("余额不足"));
		// With a base of 1, a request for 100 points is refused: the declare screen stays open and
		// the score stays 0.
		assertTrue(!declare.isFinishing() && account.score == 0);
		assertEquals("", UserSetting.getmScore());
	}
}
