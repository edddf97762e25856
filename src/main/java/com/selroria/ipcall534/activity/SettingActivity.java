/*
 * Drives the settings screen of the calling app. onCreate loads the VIP badge images and installs
 * a handler on each row, and populateUserInfor fills the account ID, bound number, caller number,
 * badges, new-item markers and guide tip from UserSetting, AppSetting and MsgSetting. That refresh
 * runs in onCreate, again on every onResume, after a successful bind, and whenever a REFRESH_INFO
 * broadcast arrives between onStart and onStop. Most rows share one touch pattern: highlight on
 * press, restore on release or cancel, then act on release. Rows that need an account first ask
 * LoginUtils.needsLogin. Binding a number runs BindTask and opening the lottery runs
 * FunctiononeTask, whose callbacks refresh the screen or start the next activity.
 */
package com.selroria.ipcall534.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.activity.BaseDialog.CancelListener;
import com.selroria.ipcall534.activity.BaseDialog.YesListener;
import com.selroria.ipcall534.setting.AppSetting;
import com.selroria.ipcall534.setting.MsgSetting;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.task.BindTask;
import com.selroria.ipcall534.task.DownloadTask;
import com.selroria.ipcall534.task.FunctiononeTask;
import com.selroria.ipcall534.task.UpdateTask;
import com.selroria.ipcall534.util.AlertDialogUtils;
import com.selroria.ipcall534.util.Exceptions;
import com.selroria.ipcall534.util.LogUtil;
import com.selroria.ipcall534.util.LoginUtils;
import com.selroria.ipcall534.util.Strings;
import com.selroria.ipcall534.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends ExitHintActivity{
	/**
	 * Broadcast action that makes a running instance call populateUserInfor again.
	 * SettingTabReceiver listens for it only between onStart and onStop, so a broadcast sent while
	 * the screen is stopped is not seen; the onResume refresh covers that case instead.
	 */
	public static final String REFRESH_INFO = "setting.refresh.info";
	UpdateTask mUpdateTask = null;
	/**
	 * Set by startBindNum from the value that execute returns; the onCancelled callback reads this
	 * field to cancel that same task.
	 */
	BindTask mBindTask = null;
	DownloadTask mDownloadTask = null;
	/**
	 * Created once with the activity and reused, so onStart and onStop register and unregister the
	 * same object each time.
	 */
	SettingTabReceiver mReceiver = new SettingTabReceiver();
	/**
	 * Seven badge views filled by initVipView. Index i here must match gifId[i], drawableId[i] and
	 * mLvId[i] in checkVipView, because all four arrays are read by position.
	 */
	ImageView [] mVipGroup;
	/**
	 * Holds the last values remindNewMsg read from MsgSetting; they are reloaded on every refresh,
	 * so they never carry state of their own between refreshes.
	 */
	boolean newMsgAcount = true;
	boolean eggTip = true;
	final int SQT = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, since every findViewById call in the row setup
		// reads from it.
		setContentView(R.layout.setting_activity);
		initView();
	}
	
	/**
	 * Order matters: initVipView must fill mVipGroup before populateUserInfor, because
	 * checkVipView indexes that array. populateUserInfor also installs the account and bind row
	 * listeners, so it runs before the other row groups are wired.
	 */
	private void initView() {
		initVipView();
		populateUserInfor();
		infoItemListener();
		setItemListener();
		otherItemListener();
		moreAppItemListener();
	}

	private void moreAppItemListener() {
		Button moreApp = (Button) findViewById(R.id.setting_more);
		moreApp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SettingActivity.this,ApplicationActivity.class);
				startActivity(i);
			}
		});
	}

	void initVipView(){
		// The array length of 7 bounds both loops below, so each ID table must have exactly seven
		// entries.
		mVipGroup = new ImageView[7];
		int [] gifId = new int[]{
				R.id.level_vip1,
				R.id.level_vip2,
				R.id.level_vip3,
				R.id.level_vip1_failure,
				R.id.level_vip2_failure,
				R.id.level_vip3_failure,
				R.id.level_new,};
		for(int i = 0; i< mVipGroup.length; i++){
			// Example: i = 3 stores the level_vip1_failure view at index 3, which checkVipView
			// later pairs with the level string "-1".
			mVipGroup[i] = (ImageView)findViewById(gifId[i]);
		}
		int [] drawableId = {
				R.drawable.level_vip1,
				R.drawable.level_vip2,
				R.drawable.level_vip3,
				R.drawable.level_vip1_failure,
				R.drawable.level_vip2_failure,
				R.drawable.level_vip3_failure,
				R.drawable.level_new,};
		for(int i=0; i<mVipGroup.length; i++){
			// Each view gets the drawable at the same index, so badge and picture stay paired as
			// long as both tables keep the same order.
			viewHandle(mVipGroup[i], drawableId[i]);
		}
	}
	
	/**
	 * Sets the image source of the view, not its background.
	 */
	void viewHandle(ImageView mVip, int id){
		mVip.setImageResource(id);
	}
	
	/**
	 * Shows the single badge whose position in mLvId equals the stored VIP value and hides the
	 * other six. Example: a value of "-2" matches index 4, so level_vip2_failure becomes VISIBLE
	 * and the rest GONE. A value that matches none of the seven strings hides all seven.
	 */
	private void checkVipView(){
		int[] visibility = {View.VISIBLE, View.GONE};
		String [] mLvId = {"1","2","3","-1","-2","-3","0"};
		String mVip = UserSetting.getVipValue();
		String mUid = UserSetting.getUid();
		// With no uid the loop is skipped, so the badges keep whatever visibility the layout or an
		// earlier refresh left them with.
		if(Strings.notEmpty(mUid)){
			for(int i=0; i<mLvId.length; i++){
				if(Strings.equals(mVip, mLvId[i])){
					setViewVisible(mVipGroup[i], visibility[0]);
				}else{
					setViewVisible(mVipGroup[i], visibility[1]);
				}
			}
		}
	}
	
	void setViewVisible(ImageView mVip,int visibility){
		mVip.setVisibility(visibility);
	}
	
	/**
	 * Each step reads its setting afresh, so calling this again after a login, bind or broadcast
	 * redraws the whole header. Calling it repeatedly does not stack listeners, because each
	 * setOnTouchListener or setOnClickListener call replaces the one before.
	 */
	public void populateUserInfor(){
		checkVipView();
		showUserID();
		showBindNum();
		remindNewMsg();
		showAndwerNum();
		showGuide();
	}
	
	void showGuide(){
		ImageView tipImage = (ImageView)findViewById(R.id.setting_call_mode_tip);
		// The tip stays visible while the stored count is 0 to 3. Example: after four taps on the
		// SIP call row, handleGuide has raised the count to 4, and the next refresh hides the tip.
		if(AppSetting.getguideTimes()<4){
			tipImage.setVisibility(View.VISIBLE);
		}else{
			tipImage.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads and writes the persisted count with a pre-increment, so the stored value grows by one
	 * per call. Example: 2 becomes 3. The tip only changes at the next showGuide.
	 */
	void handleGuide(){
		int mTimes = AppSetting.getguideTimes();
		AppSetting.setguideTimes(++mTimes);
	}

	void showAndwerNum(){
		TextView callNumText = (TextView) findViewById(R.id.setting_local_phone_number_item);
		// The caller text is the setting_mcaller string with the number appended directly; with an
		// empty number the row shows the setting_mcaller_empty string instead.
		String mClaller = UserSetting.getCaller();
		if(Strings.notEmpty(mClaller)){
			callNumText.setText(new StringBuilder(getString(R.string.setting_mcaller)).append(mClaller).toString());
		}else{
			callNumText.setText(getString(R.string.setting_mcaller_empty));
		}
	
	}
	
	/**
	 * With a uid, the row gets the plain card background and opens VipDeclareActivity on click.
	 * Without one, it gets the extended background and a touch handler from uidItemInit that sends
	 * the user to LoginActivity.
	 */
	void showUserID() {
		TextView accountID = (TextView) findViewById(R.id.setting_account_ID_item);
		LinearLayout accountLy = (LinearLayout) findViewById(R.id.setting_account_ID_layout);
		String id = UserSetting.getUid();
		if (id.length() != 0) {
			accountID.setText(new StringBuilder(getString(R.string.setting_ID)).append(" ").append(id).toString());
			setBackgroundResource(accountLy, R.drawable.support_card_bk);
			// A touch listener that returns true on ACTION_DOWN consumes the gesture, so the
			// view's own click handling would never run. Clearing the listener left by uidItemInit
			// lets the click listener from showVipInfo receive taps.
			accountLy.setOnTouchListener(null);
			showVipInfo();
		} else {
			accountID.setText(new StringBuilder(getString(R.string.setting_ID_empty)).append(" ").toString());
			setBackgroundResource(accountLy, R.drawable.support_card_extend_src);
			uidItemInit();
		}
	}
	
	/**
	 * Same split as showUserID: a bound number gives a static card with its touch handler removed,
	 * and an empty one installs bindnumItemInit's handler, which starts the bind flow.
	 */
	void showBindNum() {
		TextView phoneNumber = (TextView) findViewById(R.id.setting_phone_number_item);
		String bindnum = UserSetting.getBindnum();
		LinearLayout bindnumLy = (LinearLayout) findViewById(R.id.setting_phone_number_layout);
		if (bindnum.length() != 0) {
			phoneNumber.setText(new StringBuilder(getString(R.string.setting_phone_number)).append(" ").append(bindnum).toString());
			setBackgroundResource(bindnumLy, R.drawable.support_card_bk);
			// No click listener is set here, so once a number is bound this row no longer reacts
			// to taps.
			bindnumLy.setOnTouchListener(null);
		} else {
			phoneNumber.setText(getString(R.string.setting_phone_number_empty));
			setBackgroundResource(bindnumLy, R.drawable.support_card_extend_src);
			bindnumItemInit();
		}
	}
	
	/**
	 * Installed only on the branch where showUserID found a uid. It is not removed later, but when
	 * uidItemInit installs its touch listener again, that listener consumes each tap first.
	 */
	void showVipInfo() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.setting_account_ID_layout);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startIntent(SettingActivity.this, VipDeclareActivity.class);
			}
		});
	}
	
	void bindnumItemInit() {
		final LinearLayout bindLy = (LinearLayout) findViewById(R.id.setting_phone_number_layout);
		final ImageView bindImage = (ImageView) findViewById(R.id.setting_phone_number_image);
		final TextView bindText = (TextView) findViewById(R.id.setting_phone_number_item);
		bindLy.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Defaults to true, so returning it on ACTION_DOWN keeps this view receiving the
				// MOVE and UP events of the same gesture. A MOVE leaves the press highlight in
				// place.
				boolean handled = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bindImage.setBackgroundResource(R.drawable.setting_phone_num_click);
					bindLy.setBackgroundResource(R.drawable.support_card_extend_bk_click);
					bindText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					bindImage.setBackgroundResource(R.drawable.setting_phone_num);
					bindLy.setBackgroundResource(R.drawable.support_card_extend_bk);
					bindText.setTextColor(getResources().getColor(R.color.black));
					// The number is read again at release time rather than taken from when the
					// listener was installed, so a tap after a bind has already finished shows no
					// dialog.
					String bindNum = UserSetting.getBindnum();
					if (Strings.isEmpty(bindNum)) {
						// A true result from needsLogin starts the login flow here. The bind dialog
						// appears only when it returns false.
						if (LoginUtils.needsLogin(SettingActivity.this)) { // 未登录
							LoginUtils.login(SettingActivity.this);
							handled = false;
						}else{
							// Confirming runs startBindNum, which checks needsLogin again before it
							// starts BindTask. Cancelling does nothing.
							new BaseDialog.Builder(SettingActivity.this).setTitle(getResources().getString(R.string.resphandler_errors)).setMessage("尊贵的省钱通用户，您将发送一条系统短信以绑定您的ID,绑定后能更好的享受本产品提供的优质服务.").setYesListener(new YesListener() {
								@Override
								public void doYes() {
									startBindNum();
								}
							}).setCancelListener(new CancelListener() {
								@Override
								public void doCancel() {
								
								}
							}).show();
						}
					}
    			} else if (event.getAction() != MotionEvent.ACTION_MOVE) {
					// Any action other than DOWN, UP and MOVE, such as ACTION_CANCEL when a parent
					// takes over the gesture, restores the normal look and reports the event as
					// not handled, so no dialog opens.
					bindImage.setBackgroundResource(R.drawable.setting_phone_num);
					bindLy.setBackgroundResource(R.drawable.support_card_extend_bk);
					bindText.setTextColor(getResources().getColor(R.color.black));
					handled = false;
				}
				return handled;
			}
		});
	}
	
	/**
	 * Login is checked once more here because time may pass while the confirm dialog is open. Only
	 * a logged-in user reaches BindTask, and its listener decides what happens next.
	 */
	void startBindNum(){
		if(LoginUtils.needsLogin(SettingActivity.this)){
			LoginUtils.login(SettingActivity.this);
		}else{
			mBindTask = new BindTask(SettingActivity.this).execute(new BindTask.Listener() {
				@Override
				public void onSuccess(String bindNum) {
					ToastUtils.showLong(SettingActivity.this, getString(R.string.bindnum_success));
					// Success, failure and a network exception all clear the register mark, so it
					// does not stay set after any of these three outcomes.
					UserSetting.markDoRegister(false);
					// Refreshing shows the new number, switches the row to the static background
					// and removes its touch handler via showBindNum.
					populateUserInfor();
				}
				@Override
				public void onFail(String reason) {
					// A failure reported by the task and a thrown exception share the bindnum_fail
					// title and differ only in the message string.
					AlertDialogUtils.mAlertDialog(SettingActivity.this, R.string.bindnum_fail,R.string.bindnum_fail_tip);
					UserSetting.markDoRegister(false);
				}
				@Override
				public void onException(Exception e) {
					AlertDialogUtils.mAlertDialog(SettingActivity.this, R.string.bindnum_fail,R.string.net_exception);
					UserSetting.markDoRegister(false);
				}
				@Override
				public void onCancelled() {
					// Cancels through the task object stored in mBindTask.
					mBindTask.cancel(true);
				}
				@Override
				public void onManuReg() {
					// The task can hand over to manual registration, which opens
					// RegisterManuActivity on top of this screen.
					gotoManuReg();
				}
			});
		}
	}
	
	void gotoManuReg(){
		startActivity(new Intent(this, RegisterManuActivity.class));
	}
	
	/**
	 * Installed only when showUserID found no uid. A release opens LoginActivity, but only if the
	 * uid is still empty at that moment.
	 */
	void uidItemInit() {
		final LinearLayout mIdLy = (LinearLayout) findViewById(R.id.setting_account_ID_layout);
		final ImageView mIdImage = (ImageView) findViewById(R.id.setting_account_ID_image);
		final TextView mIdText = (TextView) findViewById(R.id.setting_account_ID_item);
		mIdLy.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(mIdImage, R.drawable.setting_user_info_click);
					setBackgroundResource(mIdLy, R.drawable.support_card_extend_bk_click);
					mIdText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(mIdImage, R.drawable.setting_user_info);
					setBackgroundResource(mIdLy,R.drawable.support_card_extend_bk);
					mIdText.setTextColor(getResources().getColor(R.color.black));
					String uid = UserSetting.getUid();
					// If a login has completed since the listener was set, the release just
					// restores the look and opens nothing.
					if (Strings.isEmpty(uid)) {
						startIntent(SettingActivity.this, LoginActivity.class);
					}
				}else if(event.getAction() != MotionEvent.ACTION_MOVE){
					setBackgroundResource(mIdImage, R.drawable.setting_user_info);
					setBackgroundResource(mIdLy,R.drawable.support_card_extend_bk);
					mIdText.setTextColor(getResources().getColor(R.color.black));
					handled = false;
				}
				return handled;
			}
		});
	}
	
	/**
	 * Groups the two rows about the account: balance, which needs a login, and the message center,
	 * which does not.
	 */
	void infoItemListener() {
		balanceItemInit();
		msgCenterItemInit();
	}
	
	/**
	 * A release opens BalanceActivity for a logged-in user; otherwise LoginUtils.login runs and
	 * the event is reported as not handled.
	 */
	void balanceItemInit() {
		final LinearLayout balanceLy = (LinearLayout) findViewById(R.id.setting_total_amount_layout);
		final ImageView balanceImage = (ImageView) findViewById(R.id.setting_total_amount_image);
		final TextView balanceText = (TextView) findViewById(R.id.setting_total_amount_item);
		balanceLy.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(balanceImage, R.drawable.setting_balance_click);
					setBackgroundResource(balanceLy, R.drawable.support_card_extend_bk_click);
					balanceText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(balanceImage, R.drawable.setting_balance);
					setBackgroundResource(balanceLy, R.drawable.support_card_extend_bk);
					balanceText.setTextColor(getResources().getColor(R.color.black));
					// This follows the same needsLogin rule as the bind row: true opens login instead
					// of BalanceActivity.
					if(LoginUtils.needsLogin(SettingActivity.this)){
						LoginUtils.login(SettingActivity.this);
						handled = false;
					}else{
						startIntent(SettingActivity.this, BalanceActivity.class);
					}
				}else if(event.getAction() != MotionEvent.ACTION_MOVE){
					setBackgroundResource(balanceImage, R.drawable.setting_balance);
					setBackgroundResource(balanceLy, R.drawable.support_card_extend_bk);
					balanceText.setTextColor(getResources().getColor(R.color.black));
					handled = false;
				}
				return handled;
			}
		});
	}

	/**
	 * A release always opens MessageCenterActivity. The new-message marker is not cleared here;
	 * remindNewMsg sets it from MsgSetting on the next refresh.
	 */
	void msgCenterItemInit() {
		final LinearLayout msgLy = (LinearLayout) findViewById(R.id.setting_message_center_layout);
		final ImageView msgImage = (ImageView) findViewById(R.id.setting_message_center_image);
		final TextView msgText = (TextView) findViewById(R.id.setting_message_center_item);
		msgLy.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(msgImage, R.drawable.setting_msg_center_click);
					setBackgroundResource(msgLy, R.drawable.support_card_extend_bk_click);
					msgText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(msgImage, R.drawable.setting_msg_center);
					setBackgroundResource(msgLy, R.drawable.support_card_extend_bk);
					msgText.setTextColor(getResources().getColor(R.color.black));
					startIntent(SettingActivity.this, MessageCenterActivity.class);
				}else if(event.getAction() != MotionEvent.ACTION_MOVE){
					setBackgroundResource(msgImage, R.drawable.setting_msg_center);
					setBackgroundResource(msgLy, R.drawable.support_card_extend_bk);
					msgText.setTextColor(getResources().getColor(R.color.black));
					handled = false;
				}
				return handled;
			}
		});
	}

	/**
	 * Wires the rows about calling and the account button. answerNumItemInit reuses the layout
	 * that showAndwerNum fills with the caller text.
	 */
	void setItemListener() {
		answerNumItemInit();
		switchAccountItemInit();
		callSetItemInit();
		showNumberItemInit();
		sipCallItemInit();
		redeemItemInits();
	}
	

	/**
	 * Uses the answer-number drawables for its pressed and normal states, and a release opens
	 * RedeemActivity.
	 */
	void redeemItemInits(){
		final LinearLayout redeemLy = (LinearLayout) findViewById(R.id.setting_redeem_layout);
		final ImageView redeemImage = (ImageView) findViewById(R.id.setting_redeem_image);
		final TextView redeemText = (TextView) findViewById(R.id.setting_redeem_item);
		redeemLy.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(redeemImage, R.drawable.setting_answer_num_click);
					setBackgroundResource(redeemLy, R.drawable.support_card_extend_bk_click);
					redeemText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(redeemImage, R.drawable.setting_answer_num);
					setBackgroundResource(redeemLy, R.drawable.support_card_extend_bk);
					redeemText.setTextColor(getResources().getColor(R.color.black));
					startIntent(SettingActivity.this, RedeemActivity.class);
				}else if(event.getAction() != MotionEvent.ACTION_MOVE){
					setBackgroundResource(redeemImage, R.drawable.setting_answer_num);
					setBackgroundResource(redeemLy, R.drawable.support_card_extend_bk);
					redeemText.setTextColor(getResources().getColor(R.color.black));
					handled = false;
				}
				return handled;
			}
		});
	}
	
	void answerNumItemInits(){
		final LinearLayout callNumLy = (LinearLayout) findViewById(R.id.setting_local_phone_number_layouts);
		final ImageView callNumImage = (ImageView) findViewById(R.id.setting_local_phone_number_images);
		final TextView callNumText = (TextView) findViewById(R.id.setting_local_phone_number_items);
		callNumLy.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(callNumImage, R.drawable.setting_answer_num_click);
					setBackgroundResource(callNumLy, R.drawable.support_card_extend_bk_click);
					callNumText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(callNumImage, R.drawable.setting_answer_num);
					setBackgroundResource(callNumLy, R.drawable.support_card_extend_bk);
					callNumText.setTextColor(getResources().getColor(R.color.black));
					startIntent(SettingActivity.this, LogActivity.class);
				}else if(event.getAction() != MotionEvent.ACTION_MOVE){
					setBackgroundResource(callNumImage, R.drawable.setting_answer_num);
					setBackgroundResource(callNumLy, R.drawable.support_card_extend_bk);
					callNumText.setTextColor(getResources().getColor(R.color.black));
					handled = false;
				}
				return handled;
			}
		});
	}
	
	void answerNumItemInitss(){
		final LinearLayout callNumLy = (LinearLayout) findViewById(R.id.setting_local_phone_number_layoutss);
		final ImageView callNumImage = (ImageView) findViewById(R.id.setting_local_phone_number_imagess);
		final TextView callNumText = (TextView) findViewById(R.id.setting_local_phone_number_itemss);
		callNumLy.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(callNumImage, R.drawable.setting_answer_num_click);
					setBackgroundResource(callNumLy, R.drawable.support_card_extend_bk_click);
					callNumText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(callNumImage, R.drawable.setting_answer_num);
					setBackgroundResource(callNumLy, R.drawable.support_card_extend_bk);
					callNumText.setTextColor(getResources().getColor(R.color.black));
					LogUtil.clear();
				}else if(event.getAction() != MotionEvent.ACTION_MOVE){
					setBackgroundResource(callNumImage, R.drawable.setting_answer_num);
					setBackgroundResource(callNumLy, R.drawable.support_card_extend_bk);
					callNumText.setTextColor(getResources().getColor(R.color.black));
					handled = false;
				}
				return handled;
			}
		});
	}
	
	/**
	 * A release opens AnswerNumberActivity. Because populateUserInfor runs again in onResume, a
	 * caller number set there shows in this row on return.
	 */
	void answerNumItemInit() {
		final LinearLayout callNumLy = (LinearLayout) findViewById(R.id.setting_local_phone_number_layout);
		final ImageView callNumImage = (ImageView) findViewById(R.id.setting_local_phone_number_image);
		final TextView callNumText = (TextView) findViewById(R.id.setting_local_phone_number_item);
		callNumLy.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(callNumImage, R.drawable.setting_answer_num_click);
					setBackgroundResource(callNumLy, R.drawable.support_card_extend_bk_click);
					callNumText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(callNumImage, R.drawable.setting_answer_num);
					setBackgroundResource(callNumLy, R.drawable.support_card_extend_bk);
					callNumText.setTextColor(getResources().getColor(R.color.black));
					startIntent(SettingActivity.this, AnswerNumberActivity.class);
				}else if(event.getAction() != MotionEvent.ACTION_MOVE){
					setBackgroundResource(callNumImage, R.drawable.setting_answer_num);
					setBackgroundResource(callNumLy, R.drawable.support_card_extend_bk);
					callNumText.setTextColor(getResources().getColor(R.color.black));
					handled = false;
				}
				return handled;
			}
		});
		
	}

	/**
	 * Opens LoginActivity on every click, even when a uid is present. The account ID row only does
	 * this while the uid is empty.
	 */
	void switchAccountItemInit() {
		Button btn = (Button) findViewById(R.id.setting_account_btn);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startIntent(SettingActivity.this, LoginActivity.class);
			}
		});
	}
	
	/**
	 * A release opens CallHandleActivity; the row has no login check.
	 */
	void callSetItemInit() {
		final LinearLayout callAutoLy = (LinearLayout) findViewById(R.id.setting_call_auto_layout);
		final ImageView callAutoImage = (ImageView) findViewById(R.id.setting_call_auto_image);
		final TextView callAutoText = (TextView) findViewById(R.id.setting_call_auto_item);
		callAutoLy.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(callAutoImage, R.drawable.setting_auto_call_click);
					setBackgroundResource(callAutoLy, R.drawable.support_card_extend_bk_click);
					callAutoText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(callAutoImage, R.drawable.setting_auto_call);
					setBackgroundResource(callAutoLy, R.drawable.support_card_extend_bk);
					callAutoText.setTextColor(getResources().getColor(R.color.black));
					startIntent(SettingActivity.this, CallHandleActivity.class);
					
				}else if(event.getAction() != MotionEvent.ACTION_MOVE){
					setBackgroundResource(callAutoImage, R.drawable.setting_auto_call);
					setBackgroundResource(callAutoLy, R.drawable.support_card_extend_bk);
					callAutoText.setTextColor(getResources().getColor(R.color.black));
					handled = false;
				}
				return handled;
			}
		});
	}
	
	/**
	 * A release opens ShowNumberActivity; the row has no login check.
	 */
	void showNumberItemInit() {
		final LinearLayout showNumLy = (LinearLayout) findViewById(R.id.setting_call_out_show_number_layout);
		final ImageView showNumImage = (ImageView) findViewById(R.id.setting_call_out_show_number_image);
		final TextView showNumText = (TextView) findViewById(R.id.setting_call_out_show_number_item);
		showNumLy.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(showNumImage, R.drawable.setting_show_num_click);
					setBackgroundResource(showNumLy, R.drawable.support_card_extend_bk_click);
					showNumText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(showNumImage, R.drawable.setting_show_num);
					setBackgroundResource(showNumLy, R.drawable.support_card_extend_bk);
					showNumText.setTextColor(getResources().getColor(R.color.black));
					startIntent(SettingActivity.this, ShowNumberActivity.class);
				}else if(event.getAction() != MotionEvent.ACTION_MOVE){
					setBackgroundResource(showNumImage, R.drawable.setting_show_num);
					setBackgroundResource(showNumLy, R.drawable.support_card_extend_bk);
					showNumText.setTextColor(getResources().getColor(R.color.black));
					handled = false;
				}
				return handled;
			}
		});
	}
		
	/**
	 * The only row that advances the guide counter, so the guide tip in showGuide tracks visits to
	 * CallModeActivity from this row.
	 */
	void sipCallItemInit() {
		final LinearLayout sipCallLy = (LinearLayout) findViewById(R.id.setting_sip_call_layout);
		final ImageView sipCallImage = (ImageView) findViewById(R.id.setting_sip_call_image);
		final TextView sipCallText = (TextView) findViewById(R.id.setting_sip_call_item);
		sipCallLy.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(sipCallImage, R.drawable.setting_sip_call_click);
					setBackgroundResource(sipCallLy, R.drawable.support_card_extend_bk_click);
					sipCallText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(sipCallImage, R.drawable.setting_sip_call);
					setBackgroundResource(sipCallLy, R.drawable.support_card_extend_bk);
					sipCallText.setTextColor(getResources().getColor(R.color.black));
					startIntent(SettingActivity.this, CallModeActivity.class);
					// Counted after the activity starts. The tip on this screen updates when
					// onResume calls populateUserInfor on return.
					handleGuide();
				}else if(event.getAction() != MotionEvent.ACTION_MOVE){
					setBackgroundResource(sipCallImage, R.drawable.setting_sip_call);
					setBackgroundResource(sipCallLy, R.drawable.support_card_extend_bk);
					sipCallText.setTextColor(getResources().getColor(R.color.black));
					handled = false;
				}
				return handled;
			}
		});
	}
	
	/**
	 * Wires the promotion and help rows. Of these, only the lottery row checks login.
	 */
	void otherItemListener() {
		recomItem();
		shareItemInit();
		chargeDeclareInit();
		guideItemInit();
		appShopInit();
		lottery();
	}
	/**
	 * A release opens RecommedTipActivity.
	 */
	void recomItem(){
		final LinearLayout recomLy = (LinearLayout) findViewById(R.id.make_money_recommend_layout);
		final ImageView recomImage = (ImageView) findViewById(R.id.make_money_recommend_image);
		final TextView recomText = (TextView) findViewById(R.id.make_money_recommend_item);
		recomLy.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(recomImage, R.drawable.setting_recommend_click);
					setBackgroundResource(recomLy, R.drawable.support_card_extend_bk_click);
					recomText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(recomLy, R.drawable.support_card_extend_bk);
					setBackgroundResource(recomImage, R.drawable.setting_recommend);
					recomText.setTextColor(getResources().getColor(R.color.black));
					startIntent(SettingActivity.this, RecommedTipActivity.class);
				}else if(event.getAction() == MotionEvent.ACTION_MOVE){
					// Unlike most rows here, a MOVE reports the event as not handled, while the
					// press highlight is left as it is.
					handled = false;
				}else{
					setBackgroundResource(recomImage, R.drawable.setting_recommend);
					setBackgroundResource(recomLy, R.drawable.support_card_extend_bk);
					recomText.setTextColor(getResources().getColor(R.color.black));
					handled = false;
				}
				return handled;
			}
		});
	}
	
	/**
	 * Same touch handling as recomItem, including the unhandled MOVE. A release opens
	 * ShareListActivity and then calls MsgSetting.finishUmengTip.
	 */
	void shareItemInit() {
		final LinearLayout shareLy = (LinearLayout) findViewById(R.id.make_money_share_layout);
		final ImageView shareImage = (ImageView) findViewById(R.id.make_money_share_image);
		final TextView shareText = (TextView) findViewById(R.id.make_money_share_item);
		shareLy.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(shareImage, R.drawable.setting_share_click);
					setBackgroundResource(shareLy, R.drawable.support_card_extend_bk_click);
					shareText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(shareLy, R.drawable.support_card_extend_bk);
					setBackgroundResource(shareImage, R.drawable.setting_share);
					shareText.setTextColor(getResources().getColor(R.color.black));
					startIntent(SettingActivity.this, ShareListActivity.class);
					MsgSetting.finishUmengTip();
				}else if(event.getAction() == MotionEvent.ACTION_MOVE){
					handled = false;
				}else{
					setBackgroundResource(shareImage, R.drawable.setting_share);
					setBackgroundResource(shareLy, R.drawable.support_card_extend_bk);
					shareText.setTextColor(getResources().getColor(R.color.black));
					handled = false;
				}
				return handled;
			}
		});
	}

	
	/**
	 * A release opens ChargeDeclareActivity.
	 */
	void chargeDeclareInit() {
		final LinearLayout chargeInfoLy = (LinearLayout) findViewById(R.id.setting_charge_declare_layout);
		final ImageView chargeInfoImage = (ImageView) findViewById(R.id.setting_charge_declare_image);
		final TextView chargeInfoText = (TextView) findViewById(R.id.setting_charge_declare_item);
		chargeInfoLy.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(chargeInfoImage, R.drawable.setting_charge_info_click);
					setBackgroundResource(chargeInfoLy, R.drawable.support_card_extend_bk_click);
					chargeInfoText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(chargeInfoLy, R.drawable.support_card_extend_bk);
					setBackgroundResource(chargeInfoImage, R.drawable.setting_charge_info);
					chargeInfoText.setTextColor(getResources().getColor(R.color.black));
					startIntent(SettingActivity.this, ChargeDeclareActivity.class);
				}else if(event.getAction() != MotionEvent.ACTION_MOVE){
					setBackgroundResource(chargeInfoImage, R.drawable.setting_charge_info);
					setBackgroundResource(chargeInfoLy, R.drawable.support_card_extend_bk);
					chargeInfoText.setTextColor(getResources().getColor(R.color.black));
					handled = false;
				}
				return handled;
			}
		});
	}

	/**
	 * A release opens NewerGuideActivity. This does not change the guide counter that showGuide
	 * reads; only the SIP call row does.
	 */
	void guideItemInit() {
		final LinearLayout guideLy = (LinearLayout) findViewById(R.id.setting_newer_guide_layout);
		final ImageView guideImage = (ImageView) findViewById(R.id.setting_newer_guide_image);
		final TextView guideText = (TextView) findViewById(R.id.setting_newer_guide_item);
		guideLy.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(guideImage, R.drawable.setting_guide_click);
					setBackgroundResource(guideLy, R.drawable.support_card_extend_bk_click);
					guideText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(guideImage, R.drawable.setting_guide);
					setBackgroundResource(guideLy, R.drawable.support_card_extend_bk);
					guideText.setTextColor(getResources().getColor(R.color.black));
					startIntent(SettingActivity.this, NewerGuideActivity.class);
				}else if(event.getAction() != MotionEvent.ACTION_MOVE){
					setBackgroundResource(guideImage, R.drawable.setting_guide);
					setBackgroundResource(guideLy, R.drawable.support_card_extend_bk);
					guideText.setTextColor(getResources().getColor(R.color.black));
					handled = false;
				}
				return handled;
			}
		});
	}
	
	/**
	 * A release opens the in-app store page through appIntent, with a URL built from a string
	 * resource and the uid.
	 */
	void appShopInit() {
		final LinearLayout appShopLy = (LinearLayout) findViewById(R.id.app_wap_shop_info_layout);
		final ImageView appShopImage = (ImageView) findViewById(R.id.app_wap_shop_info_image);
		final TextView appShopText = (TextView) findViewById(R.id.app_wap_shop_info_item);
		appShopLy.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(appShopImage, R.drawable.setting_app_store_click);
					setBackgroundResource(appShopLy, R.drawable.support_card_extend_bk_click);
					appShopText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(appShopImage, R.drawable.setting_app_store);
					setBackgroundResource(appShopLy, R.drawable.support_card_extend_bk);
					appShopText.setTextColor(getResources().getColor(R.color.black));
					// The uid is appended directly to the app_store_url string with no separator.
					// Example: with uid 1001 the extra is that string followed by 1001. With an
					// empty uid it is the bare resource string.
					appIntent(new StringBuilder(getString(R.string.app_store_url)).append(UserSetting.getUid()).toString());
				}else if(event.getAction() != MotionEvent.ACTION_MOVE){
					setBackgroundResource(appShopLy, R.drawable.support_card_extend_bk);
					setBackgroundResource(appShopImage, R.drawable.setting_app_store);
					appShopText.setTextColor(getResources().getColor(R.color.black));
					handled = false;
				}
				return handled;
			}
		});
	}

	/**
	 * A release runs startLottery only for a logged-in user; otherwise it starts login.
	 */
	void lottery(){
		final LinearLayout lottery = (LinearLayout) findViewById(R.id.setting_lottery_layout);
		final ImageView lotteryImage = (ImageView) findViewById(R.id.setting_lottery_image);
		final TextView lotteryText = (TextView) findViewById(R.id.setting_lottery_item);
		lottery.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(lotteryImage, R.drawable.setting_lottery_click);
					setBackgroundResource(lottery, R.drawable.support_card_extend_bk_click);
					lotteryText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(lotteryImage, R.drawable.setting_lottery_normal);
					setBackgroundResource(lottery, R.drawable.support_card_extend_bk);
					lotteryText.setTextColor(getResources().getColor(R.color.black));
					// This follows the same needsLogin rule: true opens login, and only false fetches
					// the lottery data.
					if(LoginUtils.needsLogin(SettingActivity.this)){
						LoginUtils.login(SettingActivity.this);
						handled = false;
					}else{
						startLottery(SettingActivity.this, LotteryActivity.class);
					}
				}else if(event.getAction() != MotionEvent.ACTION_MOVE){
					setBackgroundResource(lottery, R.drawable.support_card_extend_bk);
					setBackgroundResource(lotteryImage, R.drawable.setting_lottery_normal);
					lotteryText.setTextColor(getResources().getColor(R.color.black));
					handled = false;
				}
				return handled;
			}
		});
	}
	
	/**
	 * Hides the lottery marker, then asks FunctiononeTask for the prize list, score and free-time
	 * count. LotteryActivity opens only from onSuccess, so an exception leaves the user on this
	 * screen with an alert.
	 */
	private void startLottery(final Context fromCtx,final Class<LotteryActivity> lotteryClass){

		// The marker is hidden before the request, whatever its result. If the request fails,
		// MsgSetting is not changed, so the next refresh in remindNewMsg can show the marker
		// again.
		findViewById(R.id.app_hot_umeng_new).setVisibility(View.GONE);
		FunctiononeTask functiononeTask = new FunctiononeTask(this).execute("1", new FunctiononeTask.Listener(){
			@Override
			public void onSuccess(String prizes,String score,String freetimes) {
				Intent intent = new Intent(fromCtx,lotteryClass);
				// The three values go to LotteryActivity under the keys score, prize and freetime.
				// The receiving activity must read these same keys.
				intent.putExtra("score", score);
				intent.putExtra("prize", prizes);
				intent.putExtra("freetime", freetimes);
				// Any free-time value other than the exact string "0" sets the lottery notify
				// flag. Example: "2" sets it and "0" leaves it as it was.
				if(Strings.notEquals(freetimes, "0")){
					UserSetting.putlotterynotify(true);
				}
				startActivity(intent);
				// Cleared after the launch, so remindNewMsg keeps the marker hidden on later
				// refreshes.
				MsgSetting.setEggTip(false);
			}
			@Override
			public void onException(Exception e) {
				AlertDialogUtils.mAlertDialog(SettingActivity.this, R.string.exception, R.string.net_exception);
			}

			@Override
			public void onCancelled() {

			}
		});
		functiononeTask.showProcess();
	
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the unregister call in onStop, so the receiver is active only while the
		// screen is started. Registering it a second time without the unregister would leave a
		// duplicate registration.
		mReceiver.register();
	}

	@Override
	protected void onStop(){
		if(mReceiver != null){
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so this call relies on the matching register in onStart.
		mReceiver.unRegister();
		}
		super.onStop();
	}
	
	/**
	 * An inner class, so it registers through this activity's context and can call
	 * populateUserInfor on the instance that registered it.
	 */
	class SettingTabReceiver extends BroadcastReceiver {
		public void register() {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(REFRESH_INFO);
			registerReceiver(this, intentFilter);
		}

		public void unRegister() {
			unregisterReceiver(this);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter holds only REFRESH_INFO, so this check passes for every delivered intent;
			// it stays in place in case more actions are added to the filter.
			if (intent.getAction().equals(REFRESH_INFO)) {
				SettingActivity.this.populateUserInfor();
			}
		}
	}
	
	
	/**
	 * Sets two markers: the new-message dot from MsgSetting.isNewMsg and the lottery marker from
	 * MsgSetting.isEggTip.
	 */
	private void remindNewMsg(){
		newMsgAcount = MsgSetting.isNewMsg();
		if(newMsgAcount){
			findViewById(R.id.setting_new_msg_remind).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.setting_new_msg_remind).setVisibility(View.GONE);
		}
		
		// The same app_hot_umeng_new view is hidden by startLottery, so the stored egg-tip flag
		// decides whether it returns on the next refresh.
		eggTip = MsgSetting.isEggTip();
		if(eggTip){
			findViewById(R.id.app_hot_umeng_new).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.app_hot_umeng_new).setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Passes the URL to AppStoreActivity as the url extra rather than opening it here.
	 */
	void appIntent(String urls){
		try{
			Intent intent = new Intent(this, AppStoreActivity.class);
			intent.putExtra("url", urls);
			startActivity(intent);
		}catch(Exception e){
			Toast.makeText(this, "网络地址错误", Toast.LENGTH_SHORT).show();
			Exceptions.ignore(e);
		}
	}
	
	void setBackgroundResource(View v,int id){
		v.setBackgroundResource(id);
	}
	
	void remindNewItem() {
		if(MsgSetting.isNewUmeng()){
			findViewById(R.id.app_hot_umeng_new).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.app_hot_umeng_new).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Starts the target activity on top of this one without finishing this screen, so the back key
	 * returns here and onResume refreshes the data.
	 */
	void startIntent(Context fromCtx, Class<?> toCtx) {
		Intent intent = new Intent(fromCtx, toCtx);
		startActivity(intent);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Refreshes on every return, so changes made in the launched screens, such as a login,
		// bind or caller number, show at once. This also repeats the refresh that onCreate already
		// did on first launch.
		populateUserInfor();
		// The Umeng analytics resume call is paired with onPause below, which lets the library
		// measure time spent on this screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
