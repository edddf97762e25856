/*
 * Runs the egg-smashing lottery screen from the more tab: a free draw that loses, then a paid draw
 * behind a confirm dialog, with the prize and score drop the server applies, and finally the rules
 * screen. The egg animates without end, so choreographer frames are paused and the main looper is
 * moved on by hand: frames() moves it while waiting, and result() moves it before reading the
 * result text.
 */
package com.selroria.ipcall534.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.activity.LotteryActivity;
import com.selroria.ipcall534.activity.LotteryRuleActivity;
import com.selroria.ipcall534.setting.UserSetting;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

public class LotteryTest extends MoneyTest {

	/** The egg floats for ever: frames come only as the clock is moved on. */
	Activity lottery() {
		touch(tab(3), R.id.setting_lottery_layout);
		// A one-element array lets the await lambda keep the intent it found.
		Intent[] intent = new Intent[1];
		await(() -> (intent[0] = started()) != null);
		assertEquals(LotteryActivity.class.getName(), intent[0].getComponent().getClassName());
		// Paused before the launch, so the screen's animation moves only when the test advances
		// the looper clock.
		ShadowChoreographer.setPaused(true);
		return launch(LotteryActivity.class, intent[0]).get();
	}

	/** As await, with the clock moved on so that frames (and what waits for them) come. */
	static void frames(BooleanSupplier condition) {
		await(() -> {
			// Each poll moves the clock by 100 ms, letting frames and delayed work that are due
			// run before the condition is checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	static String result(Activity lottery) {
		// Ten seconds of clock are run first so that the result text is set before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		return ((TextView) lottery.findViewById(R.id.lottery_text_result)).getText().toString();
	}

	@Test
	public void freeDrawThenPaidDrawAfterTheConfirm() {
		login();
		account.score = 25;
		account.freeTimes = 1;
		// Prizes are given out in order: -1 for the first, free draw, which shows as a loss, then
		// the call-fee prize for the paid draw.
		server.prizes.add("-1");
		server.prizes.add("5元话费");
		Activity lottery = lottery();
		TextView point = lottery.findViewById(R.id.lottery_text_point);
		// The count in brackets is 2 here and 1 once the paid draw has taken the score from 25 to
		// 15.
		assertEquals("当前积分：25(2次)", point.getText().toString());

		lottery.findViewById(R.id.lottery_image_egg).performClick();
		// The free draw uses up the free time and stores the loss as the last prize.
		frames(() -> account.freeTimes == 0 && "未中奖".equals(UserSetting.getlastPrize()));
		assertEquals("很遗憾，这次没有砸中奖品，再试一次吧！", result(lottery));

		lottery.findViewById(R.id.lottery_button_retry).performClick();
		lottery.findViewById(R.id.lottery_image_egg).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// A paid draw asks first, at 10 points per draw.
		assertEquals("每次砸蛋将扣除10积分，确定要砸吗？", dialogMessage());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits until the stored score reads 15, which is 25 less the 10 points.
		frames(() -> "15".equals(UserSetting.getmScore()));
		assertEquals("恭喜您获得：\n5元话费", result(lottery));
		assertEquals("当前积分：15(1次)", point.getText().toString());
		assertEquals(15, account.score);

		// Confirmed without ticking "不再提示": the next paid draw asks again.
		lottery.findViewById(R.id.lottery_button_retry).performClick();
		lottery.findViewById(R.id.lottery_image_egg).performClick();
		// A new dialog instance shows the confirm was built again rather than skipped.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != confirm);
		assertEquals("每次砸蛋将扣除10积分，确定要砸吗？", dialogMessage());
	}

	@Test
	public void ruleScreenShowsTheRules() {
		login();
		lottery().findViewById(R.id.lottery_text_rule).performClick();
		// The rule link only records its intent, so the rules screen is launched from it by hand.
		Intent intent = started();
		assertEquals(LotteryRuleActivity.class.getName(), intent.getComponent().getClassName());
		WebView web = launch(LotteryRuleActivity.class, intent).get().findViewById(R.id.prize_rule_web);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("砸蛋规则"));
	}
}
