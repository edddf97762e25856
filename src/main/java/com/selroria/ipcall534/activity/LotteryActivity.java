/*
 * Runs an egg-smashing lottery screen. The egg floats and a light spins until the user taps the
 * egg. The tap either spends a free draw or, after a points check and an optional confirmation
 * dialog, sends a result request through FunctiononeTask. When the task succeeds, the prize is
 * saved to UserSetting, the hammer is hidden and the egg's frame animation plays; a Handler
 * message posted shortly before the frames end reveals the prize along with the retry and exit
 * buttons. Shared fields hold the free-draw count, score, prize text and the isFirst flag, and
 * retsetlottery restores them for another round.
 */
package com.selroria.ipcall534.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.task.FunctiononeTask;
import com.selroria.ipcall534.util.AlertDialogUtils;
import com.selroria.ipcall534.util.LogUtil;
import com.selroria.ipcall534.util.Strings;

public class LotteryActivity extends Activity implements View.OnClickListener , Animation.AnimationListener{
	private static final String TAG = "LotteryActivity";
	/**
	 * True until the first draw of a round; while true the float animation keeps looping and
	 * playLigth may start the hammer swing.
	 */
	private boolean isFirst = true;
	/**
	 * Which half of the float loop just ran, so onAnimationEnd starts the opposite one next.
	 */
	private boolean isfloatup = true;
	/**
	 * Whether a points draw must first show the confirmation dialog; reloaded from UserSetting on
	 * resume and after each successful request.
	 */
	private boolean isShowUseScoreNotify = true;
	private ImageView egg_image;
	private ImageView ligth_image;
	private ImageView hammer_image;
	private ImageView ligth_image_end;
	private Button exchange_button;
	private Button retry_button;
	private Button exit_button;
	private TextView score_text;
	private TextView rule_text;
	private TextView note_text;
	private TextView lastresult_text;
	private TextView result_text;
	private Animation floatupAnim = null;
	private Animation floatdownAnim = null;
	private Animation rotateAnim = null;
	private Animation rotateAnimslowup = null;
	private Animation rotateAnimslowdown = null;
	private Animation rotateAnimhammer = null;
	private String prizefromserver = null;
	private int freetimefromserver = 0;
	private int scorefromserver = 0;
	private View layout;
	private ImageView close;
	private View text_layout;
	private FunctiononeTask functiononeTask = null;
	private BaseDialog mDialog = null;
	private Context mContext;
	/**
	 * Total frame time of the explode animation in ms, summed by startEggExpoldeAnimation and
	 * zeroed by retsetlottery.
	 */
	private int duration = 0;
	private final int ENDEXPOLED = 1;
	private Resources res;
	/**
	 * False while a result request is in flight, so onBackPressed ignores the back key until a
	 * task callback sets it true again.
	 */
	private boolean isBackEnabled = true;
	public static final String SCORE ="score";
	public static final String FREETIME ="freetime";
	public static final String PRIZE = "prize";
	/**
	 * Request codes passed to FunctiononeTask: "1" queries the user's state and "2" asks for a
	 * draw result.
	 */
	public static final String GETUSERLOTTERYSTATE = "1";
	public static final String GETUSERLOTTERYRESULT= "2";
	
	/**
	 * Created with the activity on the main thread, so ENDEXPOLED runs on the UI thread. Nothing
	 * is shown unless a prize text was set; with an empty prize the egg stays and no buttons
	 * appear.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ENDEXPOLED:
				if(Strings.notEmpty(prizefromserver)){
				result_text.setVisibility(View.VISIBLE);
				result_text.setText(prizefromserver);
				initResetAndExitButton();
				egg_image.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_activity);
		// Must run first, because every later step dereferences the views found here;
		// initAnimation must also precede startdefaultAnimation.
		initView();
		initAnimation();
		startdefaultAnimation();
		initViewListener();
		initDatafromIntent();
		showLastPrize();
		endScreen();
	}
	
	private void endScreen(){
		 close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		mContext = getApplicationContext();
		res = getResources();
		layout = findViewById(R.id.lottery_layout);
		close = (ImageView) findViewById(R.id.lottery_close);
		egg_image = (ImageView) findViewById(R.id.lottery_image_egg);
		egg_image.setBackgroundResource(R.anim.anim_eggexplode);
		ligth_image = (ImageView) findViewById(R.id.lottery_image_ligth);
		hammer_image = (ImageView) findViewById(R.id.lottery_image_hammer);
		ligth_image_end = (ImageView) findViewById(R.id.lottery_image_ligth_end);
		exchange_button = (Button) findViewById(R.id.lottery_button_exchange);
		score_text = (TextView) findViewById(R.id.lottery_text_point);
		rule_text = (TextView) findViewById(R.id.lottery_text_rule);
		rule_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		lastresult_text =(TextView) findViewById(R.id.lottery_text_last_result);
		result_text =(TextView) findViewById(R.id.lottery_text_result);
		note_text = (TextView) findViewById(R.id.lottery_text_note);
		exit_button = (Button)findViewById(R.id.lottery_button_exit);
		retry_button = (Button)findViewById(R.id.lottery_button_retry);
		text_layout = findViewById(R.id.lottery_text_layout);
	}
	
	private void initDatafromIntent(){
		Intent intent = getIntent();
		initViewListener();
		egg_image.setOnClickListener(this);
		// Extras are read as strings; a missing score arrives empty and setPointText then shows 0.
		initUserLotteryState(intent.getStringExtra(PRIZE), intent.getStringExtra(SCORE), intent.getStringExtra(FREETIME));
	}

	private void showLastPrize() {
		String lastPrize = UserSetting.getlastPrize();
		if (Strings.notEmpty(lastPrize)) {
			lastresult_text.setVisibility(View.VISIBLE);
			// The last-prize label is prepended to the value saved by the previous draw.
			lastresult_text.setText(new StringBuilder().append(res.getString(R.string.last_prize)).append(lastPrize)
					.toString());
		}else{
			lastresult_text.setVisibility(View.INVISIBLE);
		}
	}
	
	private void initResetAndExitButton() {
		exit_button.setVisibility(View.VISIBLE);
		retry_button.setVisibility(View.VISIBLE);
		exit_button.setOnClickListener(this);
		retry_button.setOnClickListener(this);
	}
	
	private void initViewListener() {
		exchange_button.setOnClickListener(this);
		score_text.setOnClickListener(this);
		rule_text.setOnClickListener(this);
	}
	
	private void initAnimation() {
		floatupAnim = AnimationUtils.loadAnimation(this, R.anim.float_up);
		floatdownAnim = AnimationUtils.loadAnimation(this, R.anim.float_down);
		rotateAnim = AnimationUtils.loadAnimation(this, R.anim.ligth_rotate);
		rotateAnimhammer = AnimationUtils.loadAnimation(this, R.anim.hammer_rotate);
		rotateAnimslowup = AnimationUtils.loadAnimation(this, R.anim.ligth_rotate_slow_up);
		rotateAnimslowdown = AnimationUtils.loadAnimation(this, R.anim.ligth_rotate_slow_down);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimslowup.setInterpolator(lin);
		rotateAnimslowdown.setInterpolator(lin);
		rotateAnim.setInterpolator(lin);
		
		floatupAnim.setAnimationListener(this);
		floatdownAnim.setAnimationListener(this);
		rotateAnimhammer.setAnimationListener(this);
	}
	
	private void startdefaultAnimation() {
		egg_image.startAnimation(floatupAnim);
		ligth_image.startAnimation(rotateAnimslowup);
	}

	/**
	 * Starts FunctiononeTask for the given request code. A state query shows the task's progress
	 * display and re-registers the click listeners on success. A result request blocks the back
	 * key, then on success builds the prize text and starts the explode sequence. Both codes
	 * refresh the shared state at the end.
	 */
	private void sendforResult(final String doreq) {
		functiononeTask = new FunctiononeTask(this).execute(doreq, new FunctiononeTask.Listener() {
			@Override
			public void onSuccess(String prizes, String score, String freetimes) {
				if (doreq.equals(GETUSERLOTTERYSTATE)) {
					initViewListener();
					egg_image.setOnClickListener(LotteryActivity.this);
				}else if(doreq.equals(GETUSERLOTTERYRESULT)){
					prizefromserver = prizes;
					// "-1" means no prize: the on-screen text and the saved last-prize use two
					// different no-prize strings, whereas a real prize is saved raw and shown
					// after a congratulation line.
					if (prizefromserver.equals("-1")) {
						prizefromserver = res.getString(R.string.lottery_no_prize);
						UserSetting.pulastPrize(res.getString(R.string.lottery_last_no_prize));
						}else{
							UserSetting.pulastPrize(prizefromserver);
							prizefromserver =new StringBuilder().append(res.getString(R.string.lottery_congratulation)).append("\n").append(prizefromserver).toString();
						}
						// The hammer is cleared only after the end animation starts, so the hit
						// visuals replace it in one step.
						playAnimationAfterhammerhit();
						hammer_image.clearAnimation();
						hammer_image.setVisibility(View.GONE);
						isBackEnabled = true;
				}
				// Runs for both codes with the raw server values, so the score, free-draw count
				// and notify preference all refresh.
				initUserLotteryState(prizes, score, freetimes);
			}

			@Override
			public void onException(Exception e) {
				AlertDialogUtils.mAlertDialog(LotteryActivity.this, R.string.exception, R.string.net_exception);
				hammer_image.clearAnimation();
				hammer_image.setVisibility(View.GONE);
				isBackEnabled = true;
				// Restores the tappable egg and float loop so the user can try again after the
				// error dialog.
				retsetlottery();
			}

			@Override
			public void onCancelled() {
				isBackEnabled = true;
			}
		});
			if (doreq.equals(GETUSERLOTTERYSTATE)) {
			functiononeTask.showProcess();	
		}
		if (doreq.equals(GETUSERLOTTERYRESULT)) {
			isBackEnabled = false;
		}
	}
	
	private void cancelfunctiononeTask(){
		// A task that is not running is left alone and the field keeps its reference.
		if (functiononeTask != null && functiononeTask.isRunning()) {
			functiononeTask.cancel(true);
			functiononeTask = null;
		} 
	}

	private void initUserLotteryState(String prizes, String score, String freetimes) {
		setPointText(score);
		if (Strings.notEmpty(freetimes)) {
			freetimefromserver = Integer.parseInt(freetimes);
			// With no free draws left the note switches to the lottery title text.
			if(freetimefromserver <= 0){
				note_text.setText(res.getString(R.string.lottery_title));
			}
		}
		if (Strings.notEmpty(score)) {
			scorefromserver = Integer.parseInt(score);
		}
		if (Strings.notEmpty(prizes)) {
			prizefromserver = prizes;
			if (prizefromserver.equals("-1")) {
			prizefromserver = res.getString(R.string.lottery_no_prize);
			UserSetting.pulastPrize(res.getString(R.string.lottery_last_no_prize));
			}else{
				UserSetting.pulastPrize(prizefromserver);
				prizefromserver =new StringBuilder().append(res.getString(R.string.lottery_congratulation)).append("\n").append(prizefromserver).toString();
			}
		}
		// Reloaded here, which also undoes the temporary true set by clickEgg after a draw.
		isShowUseScoreNotify = UserSetting.getlotterynotify();
	}
	
	private void updateUsersore(){
		// Uses the score saved in UserSetting, so returning to the screen shows the stored value
		// rather than the one from the intent.
		String savedScore =UserSetting.getmScore();
		if (Strings.notEmpty(savedScore)) {
			this.scorefromserver = Integer.parseInt(savedScore);
			setPointText(new StringBuilder().append(scorefromserver).toString());
		}
	}
	
	@Override
	protected void onDestroy() {
		cancelfunctiononeTask();
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lottery_image_egg:
			clickEgg();
			break;
		case R.id.lottery_button_retry:
			retsetlottery();
			break;
		case R.id.lottery_button_exit:
			finish();
			break;
		case R.id.lottery_button_exchange:
			Intent intent = new Intent(this, RedeemActivity.class);
			startActivity(intent);
			// Blocks a second launch from repeated taps; onResume makes the button clickable
			// again.
			exchange_button.setClickable(false);
			break;
		case R.id.lottery_text_rule:
			showRuleAndPrize();
			rule_text.setClickable(false);
			break;
		}
	}

	private void clickEgg() {
		// Blocks repeat taps; each path that does not start a draw re-enables the egg from its
		// dialog buttons or through retsetlottery.
		egg_image.setClickable(false);
		// A free draw is used before points and is counted down locally to 0 without waiting for
		// the server.
		if (freetimefromserver > 0) {
			sendLotteryreqAndPlayAmin();
			freetimefromserver = 0;
			isShowUseScoreNotify = true;
		}else if (scorefromserver < 10) {
			showLessScore();
		}else{
			if (!isShowUseScoreNotify) {
			sendLotteryreqAndPlayAmin();
			// Forces the dialog on the next tap until the success callback reloads the stored
			// preference.
			isShowUseScoreNotify = true;
			}else{
				showUsePointNotify();
			}
		}
	}

	private void retsetlottery() {
		egg_image.setVisibility(View.VISIBLE);
		// Clearing first makes the resource load a fresh AnimationDrawable that starts from frame
		// one.
		egg_image.setBackgroundDrawable(null);
		egg_image.setBackgroundResource(R.anim.anim_eggexplode);
		ligth_image_end.clearAnimation();
		ligth_image_end.setVisibility(View.GONE);
		ligth_image.setVisibility(View.VISIBLE);
		startdefaultAnimation();
		egg_image.setClickable(true);
		hammer_image.setVisibility(View.VISIBLE);
		text_layout.setVisibility(View.VISIBLE);
		// Lets the float loop continue and allows the hammer to swing again on the next draw.
		isFirst = true;
		layout.setBackgroundResource(R.drawable.bg_n);
		showLastPrize();
		result_text.setVisibility(View.GONE);
		retry_button.setVisibility(View.GONE);
		exit_button.setVisibility(View.GONE);
		// Must be zeroed, because startEggExpoldeAnimation adds to it rather than assigning.
		duration = 0;
	}

	private void showUsePointNotify() {

		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.lottery_notify_item, null);
		CheckBox checkbox = (CheckBox) view.findViewById(R.id.lottery_item_checkbox_aigan);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Confirming the dialog stores this choice in UserSetting.
				isShowUseScoreNotify = !isChecked;
			}
		});
		mDialog = new BaseDialog.Builder(this).setTitle(res.getString(R.string.lottery_notify_title))
				.setMessage(res.getString(R.string.lottery_notify_content)).addView(view)
				.setYesListener(new BaseDialog.YesListener() {
					public void doYes() {
						sendLotteryreqAndPlayAmin();
						// The preference is saved only on confirmation; cancelling re-enables the
						// egg and keeps the stored value.
						UserSetting.putlotterynotify(isShowUseScoreNotify);
					}
				}).setCancelListener(new BaseDialog.CancelListener() {
					public void doCancel() {
						egg_image.setClickable(true);
						mDialog.dismiss();
					}
				}).show();
	}

	private void showLessScore() {
		mDialog = new BaseDialog.Builder(this).setTitle(res.getString(R.string.lottery_notify_title))
				.setMessage(res.getString(R.string.lottery_notify_lessscore))
				.setYesListener(res.getString(R.string.lottery_notify_exchange),new BaseDialog.YesListener() {
					public void doYes() {
						// Re-enabled before leaving, so the egg can be tapped again when the user
						// comes back.
						egg_image.setClickable(true);
						Intent intent = new Intent(LotteryActivity.this, RedeemActivity.class);
						startActivity(intent);
					}
				}).setCancelListener(new BaseDialog.CancelListener() {
					public void doCancel() {
						egg_image.setClickable(true);
						mDialog.dismiss();
					}
				}).show();
	}

	private void sendLotteryreqAndPlayAmin() {
		sendforResult(GETUSERLOTTERYRESULT);
		playLigth();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume together with the score, and both clickables re-enabled, so
		// values saved while another screen was in front take effect.
		isShowUseScoreNotify = UserSetting.getlotterynotify();
		rule_text.setClickable(true);
		exchange_button.setClickable(true);
		updateUsersore();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void showRuleAndPrize() {
		Intent intent = new Intent(mContext, LotteryRuleActivity.class);
		startActivity(intent);
	}

	private void setPointText(String point) {
		if (Strings.isEmpty(point)) {
			// An empty or null score is shown as 0.
			point ="0";
		}
		// Each 10 points is one draw, e.g. "25" shows 25 and 25/10 = 2.
		int times = Integer.parseInt(point)/10;
		String pointstring = res.getString(R.string.lottery_point);
		SpannableString score = new SpannableString(new StringBuilder().append(pointstring).append(point).append("(").append(times).append("次)")
				.toString());
		// Everything after the label, both the number and the bracketed draw count, is coloured
		// red.
		score.setSpan(new ForegroundColorSpan(Color.RED), pointstring.length(), score.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		score_text.setText(score);
	}

	private void playLigth() {
		// Only the first draw of a round swings the hammer; clearing isFirst also stops the float
		// loop at its next end.
		if (isFirst) {
			hammer_image.startAnimation(rotateAnimhammer);
			isFirst = false;
		}
	}

	private void startEggExpoldeAnimation() {
		// The cast relies on the background being set from R.anim.anim_eggexplode in initView and
		// retsetlottery.
		AnimationDrawable animationDrawable = (AnimationDrawable) egg_image.getBackground();
		for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
			duration += animationDrawable.getDuration(i);
		}
		animationDrawable.start();
		setbackgroundAfterEggExtanbdle();
	}

	private void setbackgroundAfterEggExtanbdle() {
		LogUtil.i(TAG,""+duration);
		handler.postDelayed(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(ENDEXPOLED);
			}
		},duration - 800);
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		// The hammer's end is ignored; the draw result comes from the task callback instead.
		if (animation == rotateAnimhammer) {
		}else{
			// Alternates float up and float down with matching light rotations while isFirst
			// holds, so the egg bobs continuously before the first tap.
			if (isFirst) {
				if (isfloatup) {
					ligth_image.startAnimation(rotateAnimslowdown);
					egg_image.startAnimation(floatdownAnim);
				} else {
					ligth_image.startAnimation(rotateAnimslowup);
					egg_image.startAnimation(floatupAnim);
				}
				isfloatup = !isfloatup;
			}
		}
	}
	
	private void playAnimationAfterhammerhit() {
		hammer_image.setVisibility(View.GONE);
		ligth_image_end.setVisibility(View.VISIBLE);
		ligth_image_end.startAnimation(rotateAnim);
		ligth_image.clearAnimation();
		ligth_image.setVisibility(View.GONE);
		startEggExpoldeAnimation();
	}

	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onBackPressed() {
		if (isBackEnabled) {
			super.onBackPressed();
		}
	}
	
}
