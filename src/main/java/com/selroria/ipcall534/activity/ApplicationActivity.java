/*
 * Shows a menu screen of touchable rows that open password, call, feedback, help, update, about,
 * recommendation and web-store pages. onCreate inflates the layout, then appItemListener wires
 * fifteen rows, remindNewItem sets the umeng badge, and backHanlde wires the back button. Most row
 * listeners highlight the row on ACTION_DOWN, then on ACTION_UP restore its normal look and
 * perform its action; any other non-move action restores the look without acting. The update row
 * starts an UpdateTask, and its success callback reads the version URL and message stored in
 * AppSetting to choose between a download prompt and a plain hint dialog.
 */
package com.selroria.ipcall534.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.setting.AppSetting;
import com.selroria.ipcall534.setting.MsgSetting;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.task.DownloadTask;
import com.selroria.ipcall534.task.UpdateTask;
import com.selroria.ipcall534.util.AlertDialogUtils;
import com.selroria.ipcall534.util.Exceptions;
import com.selroria.ipcall534.util.FileUtils;
import com.selroria.ipcall534.util.Strings;
import com.selroria.ipcall534.util.WebUtils;
import com.umeng.analytics.MobclickAgent;

public class ApplicationActivity extends StatisticsActivity{
	
	
	/**
	 * Holds the UpdateTask returned by execute for the latest tap on the update row; each tap
	 * replaces it with a new task.
	 */
	UpdateTask mUpdateTask = null;
	DownloadTask mDownloadTask = null;
	/**
	 * Text for the update result dialog, taken from the reason passed to onSuccess or, when that
	 * reason is empty, from a string resource; it is overwritten on every update result.
	 */
	String mReason = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the init methods run, because each of them looks up its
		// views with findViewById, which would otherwise return null and fail at
		// setOnTouchListener.
		setContentView(R.layout.application_activity);
		appItemListener();
		// Runs once here, so the badge shows the MsgSetting state at creation time; only the umeng
		// row's tap changes it afterwards.
		remindNewItem();
		
		backHanlde();
	}
	/**
	 * The back button only finishes this activity and starts nothing new.
	 */
	private void backHanlde() {
		Button back = (Button)findViewById(R.id.app_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApplicationActivity.this.finish();
			}
		});
	}
	
	/**
	 * Each init call looks up its own three views by distinct ids and installs an independent
	 * listener, so a row can be added or removed without touching the others.
	 */
	void appItemListener(){
		
		getPwdItemInit();
		modifyPwdItemInit();
		callItemInit();
		feedbackItemInit();
		helpInfoInit();
		updateItemInit();
		aboutItemInit();
		
		appShopInit();
		umengItemInit();
		recommendItemInit();
		groupBuyItemInit();
		psItemInit();
		gameItemInit();
		readItemInit();
		starsItemInit();
	}
	/**
	 * 找回密码
	 */
	void getPwdItemInit(){
		final LinearLayout getPwdLy = (LinearLayout)findViewById(R.id.setting_getback_password_layout);
		final ImageView getPwdImage = (ImageView)findViewById(R.id.setting_getback_password_image);
		final TextView getPwdText = (TextView)findViewById(R.id.setting_getback_password_item);
		// Returning true from ACTION_DOWN keeps this row receiving the rest of the gesture, so
		// ACTION_UP arrives here even if the finger lifts outside the row, and the recovery page
		// opens in that case too.
		getPwdLy.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// getAction() is compared with plain action codes, so a second finger's
				// ACTION_POINTER_DOWN matches none of the first three tests and falls into the
				// final else, which resets the colours and returns false.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(getPwdImage, R.drawable.setting_get_pwd_click);
					setBackgroundResource(getPwdLy, R.drawable.support_card_extend_bk_click);
					getPwdText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(getPwdImage, R.drawable.setting_get_pwd);
					setBackgroundResource(getPwdLy, R.drawable.support_card_extend_bk);
					getPwdText.setTextColor(getResources().getColor(R.color.black));
					startIntent(ApplicationActivity.this, GetPwdActivity.class);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					//do nothing
				} else{
					// This branch covers ACTION_CANCEL and any other action: it restores the
					// normal look so the row is not left highlighted when the parent takes the
					// gesture.
					setBackgroundResource(getPwdImage, R.drawable.setting_get_pwd);
					setBackgroundResource(getPwdLy, R.drawable.support_card_extend_bk);
					getPwdText.setTextColor(getResources().getColor(R.color.black));
					return false;
				}
				return true;
			}
		});
	}
	/**
	 * 修改密码
	 */
	void modifyPwdItemInit(){
		final LinearLayout modifyPwdLy = (LinearLayout)findViewById(R.id.setting_modify_password_layout);
		final ImageView modifyPwdImage = (ImageView)findViewById(R.id.setting_modify_password_image);
		final TextView modifyText = (TextView)findViewById(R.id.setting_modify_password_item);
		// Same press-feedback pattern as the password-recovery row; releasing the touch opens
		// ModifyPwdActivity.
		modifyPwdLy.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(modifyPwdImage, R.drawable.setting_modify_pwd_click);
					setBackgroundResource(modifyPwdLy, R.drawable.support_card_extend_bk_click);
					modifyText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(modifyPwdImage, R.drawable.setting_modify_pwd);
					setBackgroundResource(modifyPwdLy, R.drawable.support_card_extend_bk);
					modifyText.setTextColor(getResources().getColor(R.color.black));
					startIntent(ApplicationActivity.this, ModifyPwdActivity.class);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					//do nothing
				} else{
					setBackgroundResource(modifyPwdImage, R.drawable.setting_modify_pwd);
					setBackgroundResource(modifyPwdLy, R.drawable.support_card_extend_bk);
					modifyText.setTextColor(getResources().getColor(R.color.black));
					return false;
				}
				return true;
			}
		});
	}
	/**
	 * 人工服务
	 */
	void callItemInit(){
		// Call row: on release it dials the service number stored in AppSetting instead of opening
		// a screen.
		final LinearLayout serviceLy = (LinearLayout)findViewById(R.id.setting_consulting_service_layout);
		final ImageView serviceImage = (ImageView)findViewById(R.id.setting_consulting_service_image);
		final TextView serviceText = (TextView)findViewById(R.id.setting_consulting_service_item);
		serviceLy.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(serviceImage, R.drawable.setting_service_click);
					setBackgroundResource(serviceLy, R.drawable.support_card_extend_bk_click);
					serviceText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(serviceImage, R.drawable.setting_service);
					setBackgroundResource(serviceLy, R.drawable.support_card_extend_bk);
					serviceText.setTextColor(getResources().getColor(R.color.black));
					// A null number, or one shorter than 8 characters, places no call; for
					// example, a 7-digit value is skipped with no message.
					String num = AppSetting.getServiceCall();
					if(num != null){
						try{
							if(num.length()>= 8){
								// The CALL action dials at once rather than opening the dialer,
								// and it needs the CALL_PHONE permission; a SecurityException or a
								// missing handler is caught below, so the tap then does nothing
								// visible.
								Intent phoneIntent = new Intent("android.intent.action.CALL",   
										Uri.parse("tel:" + num)); 
								startActivity(phoneIntent);
							}
						}catch(Exception e){
							Exceptions.ignore(e);
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					//do nothing
				} else{
					setBackgroundResource(serviceImage, R.drawable.setting_service);
					setBackgroundResource(serviceLy, R.drawable.support_card_extend_bk);
					serviceText.setTextColor(getResources().getColor(R.color.black));
					return false;
				}
				return true;
			}
		});
	}
	/**
	 * 用户反馈
	 */
	void feedbackItemInit(){
		final LinearLayout feedBackLy = (LinearLayout)findViewById(R.id.setting_feedback_layout);
		final ImageView feedBackImage = (ImageView)findViewById(R.id.setting_feedback_image);
		final TextView feedBackText = (TextView)findViewById(R.id.setting_feedback_item);
		// Same press-feedback pattern; releasing the touch opens FeedBackActivity.
		feedBackLy.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(feedBackImage, R.drawable.setting_feedback_click);
					setBackgroundResource(feedBackLy, R.drawable.support_card_extend_bk_click);
					feedBackText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(feedBackImage, R.drawable.setting_feedback);
					setBackgroundResource(feedBackLy, R.drawable.support_card_extend_bk);
					feedBackText.setTextColor(getResources().getColor(R.color.black));
					startIntent(ApplicationActivity.this, FeedBackActivity.class);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					//do nothing
				} else{
					setBackgroundResource(feedBackImage, R.drawable.setting_feedback);
					setBackgroundResource(feedBackLy, R.drawable.support_card_extend_bk);
					feedBackText.setTextColor(getResources().getColor(R.color.black));
					return false;
				}
				return true;
			}
		});
	}
	/**
	 * 帮助信息
	 */
	void helpInfoInit(){
		final LinearLayout mHelpLy = (LinearLayout)findViewById(R.id.setting_help_info_layout);
		final ImageView mHelpImg = (ImageView)findViewById(R.id.setting_help_info_image);
		final TextView mHelpText = (TextView)findViewById(R.id.setting_help_info_item);
		// Help row: on release it chooses between two help screens based on the device model.
		mHelpLy.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(mHelpImg, R.drawable.setting_help_click);
					setBackgroundResource(mHelpLy, R.drawable.support_card_extend_bk_click);
					mHelpText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// The layout background is set directly here rather than through the
					// setBackgroundResource helper; both end in View.setBackgroundResource, so the
					// result is the same.
					mHelpLy.setBackgroundResource(R.drawable.support_card_extend_bk);
					setBackgroundResource(mHelpImg, R.drawable.setting_help);
					mHelpText.setTextColor(getResources().getColor(R.color.black));
					// Build.MODEL is compared with the exact string "C8500": on that model
					// HelpSimpleActivity opens, and on every other model HelpActivity opens.
					String mPhoneModel = getPhoneModel();
					if(Strings.equals("C8500", mPhoneModel)){
						Intent helpDclare = new Intent(ApplicationActivity.this, HelpSimpleActivity.class);
						startActivity(helpDclare);
					}else{
						Intent helpDclare = new Intent(ApplicationActivity.this, HelpActivity.class);
						startActivity(helpDclare);
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					//do nothing
				} else{
					mHelpImg.setBackgroundResource(R.drawable.setting_help);
					setBackgroundResource(mHelpLy, R.drawable.support_card_extend_bk);
					mHelpText.setTextColor(getResources().getColor(R.color.black));
					return false;
				}
				return true;
				
			}
		});
		
	}
	/**
	 * Public and static, so it needs no activity instance; it returns the model string the
	 * platform reports in Build.MODEL.
	 */
	public static final String getPhoneModel(){
		return Build.MODEL; 
	}
	/**
	 * 版本更新
	 */
	void updateItemInit(){
		final LinearLayout mUpdateLy = (LinearLayout)findViewById(R.id.setting_check_update_layout);
		final ImageView mUpdateImg = (ImageView)findViewById(R.id.setting_check_update_image);
		final TextView mUpdateText = (TextView)findViewById(R.id.setting_check_update_item);
		// Update row: on release it clears the stored version URL and starts a fresh update check.
		mUpdateLy.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(mUpdateLy, R.drawable.support_card_extend_bk_click);
					setBackgroundResource(mUpdateImg, R.drawable.setting_update_click);
					mUpdateText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mUpdateLy.setBackgroundResource(R.drawable.support_card_extend_bk);
					setBackgroundResource(mUpdateImg, R.drawable.setting_update);
					mUpdateText.setTextColor(getResources().getColor(R.color.black));
					//进行版本更新
					AppSetting.putVerUrl("");
					startUpdataTask();
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					//do nothing
				} else{
					setBackgroundResource(mUpdateLy, R.drawable.support_card_extend_bk);
					setBackgroundResource(mUpdateImg, R.drawable.setting_update);
					mUpdateText.setTextColor(getResources().getColor(R.color.black));
					return false;
				}
				return true;
			}
		});
	}
		protected void startUpdataTask() {
			// The listener sends cancellation to cancelUpdateTask, success with its reason string
			// to handleForceUpdate, and any exception to a fixed network-error dialog.
			mUpdateTask = new UpdateTask(this).execute(new UpdateTask.Listener() {

				@Override
				public void onCancelled() {
					cancelUpdateTask();
				}
				
				@Override
				public void onSuccess(String reason) {
					handleForceUpdate(reason);
				}

				@Override
				public void onException(Exception e) {
					// The exception is neither shown nor logged here; the user sees only the fixed
					// exception and network-error strings.
					AlertDialogUtils.mAlertDialog(ApplicationActivity.this, R.string.exception,
							R.string.net_exception);
				}
				
			});
			
		}
		/**
		 * Uses the URL saved in AppSetting, not the reason, to decide whether a newer version
		 * exists: a non-empty URL of at least 9 characters leads to a confirm dialog, and anything
		 * shorter leads to a hint dialog showing the reason or a fallback string. The version hint
		 * value is set to 0 first in both cases.
		 */
		protected void handleForceUpdate(String reason) {
			String url = AppSetting.getVerUrl();
			AppSetting.putVerHint(0);
			// An 8-character URL fails this test and a 9-character one passes; the yes handler
			// checks again with length greater than 8, which is the same bound.
			if (!Strings.isEmpty(url) && url.length()>=9) {
				if (Strings.notEmpty(reason)) {
					mReason = reason;
				} else {
					mReason = getString(R.string.update_fetching_version);  
				}
				// Falls back to a fixed prompt text when no version message was stored.
				String msg = AppSetting.getVerMsg();
				if (Strings.isEmpty(msg)) {
					msg = "有最新的版本，是否更新？";
				}
				// Only a yes listener is registered, so if the dialog is closed any other way,
				// this code does not clear the stored URL and message.
				new BaseDialog.Builder(this)
				.setTitle(getResources().getString(R.string.update_new_versions))
				.setMessage(msg)
				.setYesListener(new BaseDialog.YesListener() {
					
					@Override
					public void doYes() {
						// The URL is read again when the user confirms rather than captured from
						// the outer variable, so it reflects whatever AppSetting holds at that
						// moment.
						String url = AppSetting.getVerUrl();
						if (Strings.notEmpty(url) && url.length()>8) {
							download(url);
							Log.i("see", "my url is __________"+url);
						}
						// The message and URL are cleared after the yes tap whether or not the
						// download started, so the next check starts from empty values.
						AppSetting.putVerMsg("");
						AppSetting.putVerUrl("");
					}
				}).show();
			} else {
				if (Strings.notEmpty(reason)) {
					mReason = reason;
				} else {
					mReason = getString(R.string.update_now_version); 
				}
				AlertDialogUtils.mAlertDialog(this, R.string.update_new_version_hint, mReason);
			}
		}
		/**
		 * Opens the URL through WebUtils only when FileUtils reports the SD card ready; otherwise
		 * it shows a notice built with setNoCancel(true) and a yes handler with an empty body.
		 */
		protected void download(String url) {
			if (!FileUtils.isSDCardReady()) {
			new BaseDialog.Builder(this)
				.setTitle(getResources().getString(R.string.land_tip))
				.setMessage(getResources().getString(R.string.update_sdcard_not_ready))
				.setYesListener(new BaseDialog.YesListener() {
					
					@Override
					public void doYes() {
						
					}
				})
				.setNoCancel(true).show();
			} else {
				WebUtils.open(this, url);
			}
			
		}
		private void cancelUpdateTask() {

		}
	/**
	 * 关于我们
	 */
	void aboutItemInit(){
		final LinearLayout mAboutLy = (LinearLayout)findViewById(R.id.setting_about_us_layout);
		final ImageView mAboutImg = (ImageView)findViewById(R.id.setting_about_us_image);
		final TextView mAboutText = (TextView)findViewById(R.id.setting_about_us_item);
		// Same press-feedback pattern; releasing the touch opens AboutUsActivity.
		mAboutLy.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(mAboutLy, R.drawable.support_card_extend_bk_click);
					setBackgroundResource(mAboutImg, R.drawable.setting_about_us_click);
					mAboutText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mAboutLy.setBackgroundResource(R.drawable.support_card_extend_bk);
					setBackgroundResource(mAboutImg, R.drawable.setting_about_us);
					mAboutText.setTextColor(getResources().getColor(R.color.black));
					Intent intent = new Intent(ApplicationActivity.this, AboutUsActivity.class);
				    startActivity(intent);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					//do nothing
				} else{
					setBackgroundResource(mAboutLy, R.drawable.support_card_extend_bk);
					setBackgroundResource(mAboutImg, R.drawable.setting_about_us);
					mAboutText.setTextColor(getResources().getColor(R.color.black));
					return false;
				}
				return true;
			}
		});
	}
	/**
	 * app商店
	 */
	void appShopInit(){
		final LinearLayout appShopLy = (LinearLayout)findViewById(R.id.app_wap_shop_info_layout);
		final ImageView appShopImage = (ImageView)findViewById(R.id.app_wap_shop_info_image);
		final TextView appShopText = (TextView)findViewById(R.id.app_wap_shop_info_item);
		// Store row: on release it builds a URL from a string resource and the user id, then opens
		// it in AppStoreActivity through appIntent.
		appShopLy.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(appShopImage, R.drawable.setting_app_store_click);
					setBackgroundResource(appShopLy, R.drawable.support_card_extend_bk_click);
					appShopText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(appShopImage, R.drawable.setting_app_store);
					setBackgroundResource(appShopLy, R.drawable.support_card_extend_bk);
					appShopText.setTextColor(getResources().getColor(R.color.black));
					// The uid is appended with no separator or encoding, and a null uid appends
					// the text "null" under Java string concatenation.
					String mUrl = getString(R.string.app_store_url)+UserSetting.getUid();
					appIntent(mUrl);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					//do nothing
				} else{
					setBackgroundResource(appShopLy, R.drawable.support_card_extend_bk);
					setBackgroundResource(appShopImage, R.drawable.setting_app_store);
					appShopText.setTextColor(getResources().getColor(R.color.black));
					return false;
				}
				return true;
			}
		});
	}
	/**
	 * 友盟检测
	 */
	void umengItemInit(){
		final LinearLayout umengLy = (LinearLayout)findViewById(R.id.app_hot_umeng_layout);
		final ImageView umengImage = (ImageView)findViewById(R.id.app_hot_umeng_image);
		final TextView umengText = (TextView)findViewById(R.id.app_hot_umeng_item);
		// This listener has no @Override and handles ACTION_MOVE differently from the other rows.
		umengLy.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(umengImage, R.drawable.setting_umeng_click);
					setBackgroundResource(umengLy, R.drawable.support_card_extend_bk_click);
					umengText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(umengImage, R.drawable.setting_umeng);
					setBackgroundResource(umengLy, R.drawable.support_card_extend_bk);
					umengText.setTextColor(getResources().getColor(R.color.black));
					// Marks the tip as seen in MsgSetting and hides the badge at once, since
					// remindNewItem runs only in onCreate and would not refresh it.
					MsgSetting.finishUmengTip();
					findViewById(R.id.app_hot_umeng_new).setVisibility(View.GONE); 
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Unlike the other rows, ACTION_MOVE returns false here, which passes the
					// event on to the view's own onTouchEvent; ACTION_UP still reaches this
					// listener because ACTION_DOWN was consumed.
					return false;
				} else{
					setBackgroundResource(umengImage, R.drawable.setting_umeng);
					setBackgroundResource(umengLy, R.drawable.support_card_extend_bk);
					umengText.setTextColor(getResources().getColor(R.color.black));
					return false;
				}
				return true;
			}
		});
	}
	/**
	 * 推荐好友
	 */
	void recommendItemInit(){
		final LinearLayout recommendLy = (LinearLayout)findViewById(R.id.setting_recommend_friends_layout);
		final ImageView recommendImage = (ImageView)findViewById(R.id.setting_recommend_friends_image);
		final TextView recommendText = (TextView)findViewById(R.id.setting_recommend_friends_item);
		// Same press-feedback pattern; releasing the touch opens RecommendActivity.
		recommendLy.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(recommendImage, R.drawable.setting_recommend_click);
					setBackgroundResource(recommendLy, R.drawable.support_card_extend_bk_click);
					recommendText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(recommendImage, R.drawable.setting_recommend);
					setBackgroundResource(recommendLy, R.drawable.support_card_extend_bk);
					recommendText.setTextColor(getResources().getColor(R.color.black));
					startIntent(ApplicationActivity.this, RecommendActivity.class);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					//do nothing
				} else{
					setBackgroundResource(recommendImage, R.drawable.setting_recommend);
					setBackgroundResource(recommendLy, R.drawable.support_card_extend_bk);
					recommendText.setTextColor(getResources().getColor(R.color.black));
					return false;
				}
				return true;
			}
		});
	}
	/**
	 * 手机团购
	 */
	void groupBuyItemInit(){
		final LinearLayout groupBuyLy = (LinearLayout)findViewById(R.id.app_group_buy_layout);
		final ImageView groupBuyImage = (ImageView)findViewById(R.id.app_group_buy_image);
		final TextView groupBuyText = (TextView)findViewById(R.id.app_group_buy_item);
		// Group-buy row: it appends the uid to its URL resource and opens the result in
		// AppStoreActivity through appIntent.
		groupBuyLy.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(groupBuyImage, R.drawable.app_group_buy_click);
					setBackgroundResource(groupBuyLy, R.drawable.support_card_extend_bk_click);
					groupBuyText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(groupBuyLy, R.drawable.support_card_extend_bk);
					setBackgroundResource(groupBuyImage, R.drawable.app_group_buy);
					groupBuyText.setTextColor(getResources().getColor(R.color.black));
					String url = getString(R.string.app_buy_url)+UserSetting.getUid();
					appIntent(url);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					//do nothing
				} else{
					setBackgroundResource(groupBuyImage, R.drawable.app_group_buy);
					setBackgroundResource(groupBuyLy, R.drawable.support_card_extend_bk);
					groupBuyText.setTextColor(getResources().getColor(R.color.black));
					return false;
				}
				return true;
			}
		});
		
	}
	/**
	 * P S
	 */
	void psItemInit(){
		final LinearLayout psLy = (LinearLayout)findViewById(R.id.app_ps_layout);
		final ImageView psImage = (ImageView)findViewById(R.id.app_ps_image);
		final TextView psText = (TextView)findViewById(R.id.app_ps_item);
		psLy.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(psImage, R.drawable.app_ps_click);
					setBackgroundResource(psLy, R.drawable.support_card_extend_bk_click);
					psText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(psLy, R.drawable.support_card_extend_bk);
					setBackgroundResource(psImage, R.drawable.app_ps);
					psText.setTextColor(getResources().getColor(R.color.black));
					String url = getString(R.string.app_ps_url)+UserSetting.getUid();
					// This row opens its URL through WebUtils.open, whereas the store, group-buy,
					// game and read rows use the in-app AppStoreActivity.
					webIntent(url);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					//do nothing
				} else{
					setBackgroundResource(psImage, R.drawable.app_ps);
					setBackgroundResource(psLy, R.drawable.support_card_extend_bk);
					psText.setTextColor(getResources().getColor(R.color.black));
					return false;
				}
				return true;
			}
		});
	}
	/**
	 * 轻松游戏
	 */
	void gameItemInit(){
		final LinearLayout gameLy = (LinearLayout)findViewById(R.id.app_game_layout);
		final ImageView gameImage = (ImageView)findViewById(R.id.app_game_image);
		final TextView gameText = (TextView)findViewById(R.id.app_game_item);
		// Game row: it appends the uid to its URL resource and opens the result through appIntent.
		gameLy.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(gameImage, R.drawable.app_game_click);
					setBackgroundResource(gameLy, R.drawable.support_card_extend_bk_click);
					gameText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(gameImage, R.drawable.app_game);
					setBackgroundResource(gameLy, R.drawable.support_card_extend_bk);
					gameText.setTextColor(getResources().getColor(R.color.black));
					String url = getString(R.string.app_game_url)+UserSetting.getUid();
					appIntent(url);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					//do nothing
				} else{
					setBackgroundResource(gameImage, R.drawable.app_game);
					setBackgroundResource(gameLy, R.drawable.support_card_extend_bk);
					gameText.setTextColor(getResources().getColor(R.color.black));
					return false;
				}
				return true;
			}
		});
	}
	/**
	 * 电子阅读
	 */
	void readItemInit(){
		final LinearLayout readLy = (LinearLayout)findViewById(R.id.app_read_layout);
		final ImageView readImage = (ImageView)findViewById(R.id.app_read_image);
		final TextView readText = (TextView)findViewById(R.id.app_read_item);
		// Read row: it appends the uid to its URL resource and opens the result through appIntent.
		readLy.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(readImage, R.drawable.app_read_click);
					setBackgroundResource(readLy, R.drawable.support_card_extend_bk_click);
					readText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(readImage, R.drawable.app_read);
					setBackgroundResource(readLy, R.drawable.support_card_extend_bk);
					readText.setTextColor(getResources().getColor(R.color.black));
					String url = getString(R.string.app_read_url)+UserSetting.getUid();
					appIntent(url);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					//do nothing
				} else{
					setBackgroundResource(readImage, R.drawable.app_read);
					setBackgroundResource(readLy, R.drawable.support_card_extend_bk);
					readText.setTextColor(getResources().getColor(R.color.black));
					return false;
				}
				return true;
			}
		});
	}
	
	/**
	 * Builds the same AppStoreActivity intent as appIntent, but inline and without its try/catch,
	 * so an exception from startActivity here leaves onTouch instead of showing a toast.
	 */
	void starsItemInit(){
		final LinearLayout starsLy = (LinearLayout)findViewById(R.id.app_stars_layout);
		final ImageView starsImage = (ImageView)findViewById(R.id.app_stars_image);
		final TextView starsText = (TextView)findViewById(R.id.app_stars_item);
		starsLy.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(starsImage, R.drawable.app_stars_click);
					setBackgroundResource(starsLy, R.drawable.support_card_extend_bk_click);
					starsText.setTextColor(getResources().getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(starsImage, R.drawable.app_stars);
					setBackgroundResource(starsLy, R.drawable.support_card_extend_bk);
					starsText.setTextColor(getResources().getColor(R.color.black));
					String url = getString(R.string.app_stars_url)+UserSetting.getUid();
					Intent intent = new Intent(ApplicationActivity.this,
							AppStoreActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					//do nothing
				} else{
					setBackgroundResource(starsImage, R.drawable.app_stars);
					setBackgroundResource(starsLy, R.drawable.support_card_extend_bk);
					starsText.setTextColor(getResources().getColor(R.color.black));
					return false;
				}
				return true;
			}
		});
	}
	
	/**
	 * Passes the URL under the extra key "url"; if starting the activity throws, a short toast is
	 * shown and the exception goes to Exceptions.ignore.
	 */
	void appIntent(String urls){
		try{
			Intent intent = new Intent(ApplicationActivity.this,
					AppStoreActivity.class);
			intent.putExtra("url", urls);
			startActivity(intent);
		}catch(Exception e){
			Toast.makeText(this, "网络地址错误", Toast.LENGTH_SHORT).show();
			Exceptions.ignore(e);
		}
	}
	/**
	 * Unlike appIntent, this has no exception handling of its own; any error handling is whatever
	 * WebUtils.open does.
	 */
	void webIntent(String urls){
		WebUtils.open(this, urls);
	}
	
	/**
	 * The listeners use this for both row and icon backgrounds, so the icons change through their
	 * background rather than their image source.
	 */
	void setBackgroundResource(View v, int id){
		v.setBackgroundResource(id);
	}
	
	/**
	 * Builds a plain explicit intent with no extras; the context argument only builds the intent,
	 * and startActivity is always called on this activity.
	 */
	void startIntent(Context fromCtx, Class<?> toCtx){
		Intent intent = new Intent(fromCtx, toCtx);
		startActivity(intent);
	}
	/**
	 * 是否显示友盟新消息提示
	 * 
	 */
	void remindNewItem() {
		// Sets the badge to VISIBLE or GONE explicitly in both branches, so the result does not
		// depend on the layout's default visibility.
		if (MsgSetting.isNewUmeng()) {
			findViewById(R.id.app_hot_umeng_new).setVisibility(View.VISIBLE); 
		}  else {
			findViewById(R.id.app_hot_umeng_new).setVisibility(View.GONE); 
		}
	}
	
	/**统计代码*/
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so the Umeng analytics library can record when
		// this screen is visible; both calls come after the super call.
		MobclickAgent.onResume(this);
	}
	/**统计代码*/
	@Override
	public void onPause() {
		super.onPause();
		// Must stay matched with the onResume call above; if either side is removed, the analytics
		// library sees unbalanced visibility events for this screen.
		MobclickAgent.onPause(this);
	}
}
