/*
 * Runs a full-screen call screen for outgoing and incoming SIP calls. The static show methods
 * store the caller's AnswerLisenter in a static field and start the activity with ISCALL and a
 * number extra. setAnswerOrCallByIntent then picks a path. An outgoing call goes makecall →
 * ensureCaller → callNumber, which either checks SIP registration (logging in and registering
 * first if needed) and then runs sipCallTask, or runs backCallTask; both end in startCallTask
 * running a CallTask. An incoming call wakes the screen, rings and vibrates until a button is
 * clicked, and ENDSIPCALL/ANSERSIPCALL broadcasts finish the screen or start its timer; onDestroy
 * releases the ring, vibration, receiver, tasks and locks.
 */
package com.selroria.ipcall534.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.CallLog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.contact.ContactLookup;
import com.selroria.ipcall534.main.Runtimes;
import com.selroria.ipcall534.push.PullResourceUtil;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.sip.SQTSipManger;
import com.selroria.ipcall534.task.CallTask;
import com.selroria.ipcall534.task.LoginTask;
import com.selroria.ipcall534.util.CallMonitor;
import com.selroria.ipcall534.util.CallerNumberSetter;
import com.selroria.ipcall534.util.Exceptions;
import com.selroria.ipcall534.util.LogUtil;
import com.selroria.ipcall534.util.LoginUtils;
import com.selroria.ipcall534.util.NotificationUtil;
import com.selroria.ipcall534.util.PixelUtil;
import com.selroria.ipcall534.util.Strings;

import java.io.IOException;

import net.ot24.sip.ua.SipRegistrationListener;

/**
 * Listens for clicks on the end, refuse and answer views registered in setOnclickListener; the
 * speaker and overlay views get their own listeners.
 */
public class SipCallScreenActivity extends Activity implements View.OnClickListener {

	private TextView mName, mConnect, Rates, mCallNotify;
	private TextView mPhoneNumhead, mPhoneNumtail;
	private Chronometer mChronometer;
	private ImageView mSignal;
	private ImageView mPhoto;
	private ImageView mSpeakerImage;
	private View mAnswerLayout;
	private View mCallLayout;
	private LinearLayout mSpeaker;
	private LinearLayout mBlackScreen;
	/**
	 * Broadcast action that EndCallReceiver handles by vibrating briefly and starting the
	 * chronometer; sent by sendBroadcastOnAnser.
	 */
	public static final String ANSERSIPCALL = "SipCallScreenActivity_ansersipcalll";
	/**
	 * Broadcast action that EndCallReceiver handles by finishing the screen once and writing the
	 * call log; sent by sendBroadcastToendActivity.
	 */
	public static final String ENDSIPCALL = "SipCallScreenActivity_endCall";
	/**
	 * Intent extra: true for an outgoing call, false for an incoming one; read in
	 * setAnswerOrCallByIntent with default false.
	 */
	public static final String ISCALL = "SipCallScreenActivity_isCall";
	public static final String COMINGCALLNUMBER = "sipcomingcallnumber";
	public static final String CALLEDNUMBER = "SipCalledNumber";
	public static final String CALL_LISTENER = "call.going.listener";
	/**
	 * Static, so it is set by showSipCallScreenActivity before the activity exists and is shared
	 * by every instance; onCreate replaces a null value with defaultlistener.
	 */
	private static AnswerLisenter clickLisenter;
	private View mRefuseView, mAnswerView, mPhoneNumberView;
	private Context mContext;
	private SQTSipManger manage;
	private MediaPlayer mediaPlayer;
	private MyProxSensor mProxSensor;
	private KeyguardManager.KeyguardLock mKeyLock;
	private PowerManager.WakeLock mWakeUplock;
	private EndCallReceiver mCallReceiver = null;
	/**
	 * Cleared by EndCallReceiver after it finishes the screen, so a repeated ENDSIPCALL broadcast
	 * does not finish or log again.
	 */
	private SipCallScreenActivity self;

	private Handler mHandler;

	/**
	 * Network argument passed to CallTask: "back" from backCallTask, otherwise mCallModes ("wifi"
	 * or "3g") from sipCallTask.
	 */
	private String mNetWork;
	/**
	 * Set to "wifi", "3g" or "back" by callNumber or changeCall; onFail compares it with "back" to
	 * choose which dialog to show.
	 */
	private String CallMode;
	private String mCallModes = "";
	/**
	 * Chronometer base captured at the first answer click; zero means not yet captured.
	 */
	private long connectTime = 0;
	/**
	 * Guards writeCallLog so that the end, refuse and broadcast paths together add at most one
	 * call log row.
	 */
	private boolean isInsertCalllog = false;
	private String mCallerNumber, mCallType;

	private LoginTask mLoginTask;
	private CallTask mCallTask;

	/**
	 * Message posted from the SIP registration failure callback; handled on the handler's looper
	 * by falling back to a callback call.
	 */
	private static final int REGISTER_CANCEL = 2;
	/**
	 * Becomes 1 after the first creation; see restoreState.
	 */
	int mRestoreState = 0;
	CallMonitor mCallMonitor = null;
	/**
	 * Set when CallMonitor reports the call answered; decides whether the hang-up toast is shown
	 * on call end.
	 */
	private boolean mCalling = false;

	private boolean isCall = false;

	private String mComingCallNumber;
	private String mCalledNumber;

	/**
	 * The handler and default listener are built here because they capture this instance and are
	 * needed before onCreate uses them.
	 */
	public SipCallScreenActivity() {
		super();
		this.mCallReceiver = null;
		this.manage = null;
		this.mCallModes = "";
		this.connectTime = 0;
		this.isInsertCalllog = false;
		this.mRestoreState = 0;
		this.mCallMonitor = null;
		this.mCalling = false;
		this.isCall = false;
		this.mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Registration failed: show a short toast and place the call through the callback
				// route instead.
				case REGISTER_CANCEL:
					Toast.makeText(mContext, "网络直拨失败", Toast.LENGTH_SHORT)
							.show();
					backCallTask();
					break;

				}
			}
		};
		// Used when no listener was passed in: cancel closes the SIP call through the manager and
		// finishes the screen, while answer and refuse do nothing.
		defaultlistener = new AnswerLisenter() {

			@Override
			public void onClickCancel() {
				if (manage != null) {
					manage.closeCall();
				}
				endCallScreen();
			}

			@Override
			public void onClickAnswer() {
			}

			@Override
			public void OnClickrefuse() {
			}
		};
	}

	/**
	 * Incoming-call entry: the number goes under COMINGCALLNUMBER. FLAG_ACTIVITY_NEW_TASK is set
	 * so the screen can be started from a non-Activity context.
	 */
	public static void showSipCallScreenActivity(Context context,
			AnswerLisenter clickLisenter, boolean isCall, String PhoneNumber) {
		SipCallScreenActivity.clickLisenter = clickLisenter;
		Intent intent = new Intent(context, SipCallScreenActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(ISCALL, isCall);
		intent.putExtra(COMINGCALLNUMBER, PhoneNumber);
		context.startActivity(intent);
		Log.i("PushTest", "PhoneNumber=====>" + PhoneNumber);

	}

	/**
	 * Outgoing-call entry; the String-then-boolean parameter order is what tells this overload
	 * apart from the incoming one, and the number goes under CALLEDNUMBER.
	 */
	public static void showSipCallScreenActivity(Context context,
			AnswerLisenter clickLisenter, String CalledNumber, boolean isCall) {
		SipCallScreenActivity.clickLisenter = clickLisenter;
		Intent intent = new Intent(context, SipCallScreenActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(ISCALL, isCall);
		intent.putExtra(CALLEDNUMBER, CalledNumber);
		context.startActivity(intent);
	}

	/**
	 * Writes the static field through this; keeps a listener passed in by a show method and only
	 * fills the gap when none was given.
	 */
	private void setdefaultlistener() {
		if (this.clickLisenter == null) {
			this.clickLisenter = defaultlistener;
		}
	}

	private AnswerLisenter defaultlistener;

	/**
	 * Returns the display_name of the first contact matching the number, or the number itself when
	 * there is no match or no cursor. For example, a number with no contact comes back unchanged.
	 * The cursor is closed on both paths.
	 */
	public static String getNameByPhoneNumber(Context context, String number) {
		ContactLookup lookup = ContactLookup.create(context);
		Cursor cursor = lookup.getContacts(number);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToPosition(0);
			final int nameFieldColumnIndex = cursor
					.getColumnIndex("display_name");
			String name = cursor.getString(nameFieldColumnIndex);
			cursor.close();
			return name;
		}
		if (cursor != null) {
			cursor.close();
		}

		return number;
	}

	/**
	 * Returns every matching contact's display_name in cursor order, in an array sized to the
	 * cursor's row count.
	 */
	public static String[] getAllNameByPhoneNumber(Context context, String number) {
		ContactLookup lookup = ContactLookup.create(context);
		Cursor cursor = lookup.getContacts(number);
		String[] nameArray = new String[cursor.getCount()];
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			final int nameFieldColumnIndex = cursor
					.getColumnIndex("display_name");
			nameArray[i] = cursor.getString(nameFieldColumnIndex);
		}
		cursor.close();
		return nameArray;
	}

	/**
	 * The call notification is shown before anything else. When restoreState reports a recreated
	 * instance, the screen finishes instead of dialling or ringing a second time.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotificationUtil.getInstance().showCallNotification();
		setContentView(R.layout.sip_call_activity);
		if (restoreState(savedInstanceState)) {
			endCallScreen();
		} else {
			isInsertCalllog = false;
			mContext = getApplicationContext();
			manage = SQTSipManger.getInstant(mContext);
			self = this;

			initView();
			setdefaultlistener();
			setOnclickListener();
			pauseMusic();
			initSensor();
			setAnswerOrCallByIntent();
		}
	}

	/**
	 * On a first start savedInstanceState is null, so mRestoreState moves from 0 to 1 and false is
	 * returned. After onSaveInstanceState has stored 1, a recreated instance reads 1, finishes and
	 * returns true.
	 */
	boolean restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mRestoreState = savedInstanceState.getInt("mState", 0);
		}
		if (mRestoreState == 1) {
			finish();
			return true;
		} else {
			mRestoreState = 1;
			return false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtil.out("onSaveInstanceState");
		// Marks the saved state so a recreated instance finishes itself in restoreState.
		outState.putInt("mState", 1);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Does nothing when no called number was supplied. The mode from Runtimes.getCallMode maps
	 * onto the constants declared further down; for example, 3 (NET_WIFI_CALL) sets "wifi" and
	 * checks SIP registration. NORMAL_CALL (1) and CAN_NOT_CALL (-1) match no case, so nothing
	 * happens for them.
	 */
	void callNumber() {
		if (mCalledNumber != null) {
			int mCallMethod = Runtimes.getCallMode();
			Log.i("see", "bohaofangshi shi shenme " + mCallMethod);
			switch (mCallMethod) {

			case NET_WIFI_CALL:
				CallMode = "wifi";
				mCallModes = CallMode;
				checksipRegister();
				break;
			case NET_3G_CALL:
				CallMode = "3g";
				mCallModes = CallMode;
				checksipRegister();
				break;
			case BACK_CALL:
				CallMode = "back";
				mCallModes = CallMode;
				backCallTask();
				break;

			case DIS_CALL:
				showNetworkExceptionDialog();
				break;
			}
		}
	}

	/**
	 * Skipped while the activity is finishing. Because the dialog is not cancellable, its yes
	 * button, which ends the screen, is the only way out.
	 */
	private void showNetworkExceptionDialog() {
		if (!isFinishing()) {
			new BaseDialog.Builder(this)
					.setTitle(getResources().getString(R.string.land_tip))
					.setMessage(
							getResources().getString(R.string.net_exception))
					.setYesListener(new BaseDialog.YesListener() {
						@Override
						public void doYes() {
							endCallScreen();
						}
					}).setNoCancel(true).show();
		}
	}

	/**
	 * Reads the shared MainActivity.SIPState. SIPSUCCEED dials at once, SIPFAILED logs in and
	 * registers first, and any other state does nothing.
	 */
	private void checksipRegister() {
		switch (MainActivity.SIPState) {
		case MainActivity.SIPSUCCEED:
			manage.setAutoCall(true);
			sipCallTask();
			break;

		case MainActivity.SIPFAILED:
			login();
			break;

		}
	}

	/**
	 * Logs in with the stored uid and password; only a successful login continues to SIP
	 * registration.
	 */
	private void login() {
		mLoginTask = new LoginTask(this).execute(UserSetting.getUid(),
				UserSetting.getPwd(), new LoginTask.Listener() {

					@Override
					public void onException(Exception e) {
						showNetworkExceptionDialog();
					}

					@Override
					public void onCancelled() {
						cancelLoginTask();
					}

					@Override
					public void onSuccess() {
						loginSIP();
					}
				});
	}

	private void cancelLoginTask() {
		if (mLoginTask != null && mLoginTask.isRunning()) {
			mLoginTask.cancel(true);
			mLoginTask = null;
		}
	}

	/**
	 * Closes any open SIP session and then registers again, but only when the current network type
	 * matches the user's call mode setting ("wifi" on wifi, "3g" on mobile). Otherwise no
	 * registration is started.
	 */
	private void loginSIP() {
		manage = SQTSipManger.getInstant(getApplicationContext());
		manage.closeSip();
		int netState = Runtimes.getNetWorkState();
		String mCallMode = UserSetting.getCallMode();
		if (netState == Runtimes.NET_WIFI && Strings.equals("wifi", mCallMode)) // wifi
		{
			handleSIP();

		}

		if (netState == Runtimes.NET_MOBILE && Strings.equals("3g", mCallMode))// 3g
		{
			handleSIP();
		}

	}

	/**
	 * The listener is attached before openSip so registration callbacks reach this screen.
	 */
	private void handleSIP() {
		Log.i("see", "openSip");
		SipRegistrationListener sipLisener = new SipRegistrationListener() {

			@Override
			public void onRegistrationFailed(String localProfileUri,
					int errorCode, String errorMessage) {
				// Recording the failure makes the next checksipRegister go through login again.
				MainActivity.SIPState = MainActivity.SIPFAILED;
				Log.i("see", "拨号界面登录失败");
				mHandler.sendEmptyMessage(REGISTER_CANCEL);

			}

			@Override
			public void onRegistrationDone(String localProfileUri, long expiryTime) {
				Log.i("see", "拨号界面登录成功");
				// Only dials on the transition into the registered state, so a repeated "done"
				// callback while already registered does not start a second call task.
				if (MainActivity.SIPState != MainActivity.SIPSUCCEED) {
					sipCallTask();

				}
				MainActivity.SIPState = MainActivity.SIPSUCCEED;

			}

			@Override
			public void onRegistering(String localProfileUri) {

				Log.i("see", "onRegistering");
			}

		};
		manage = SQTSipManger.getInstant(getApplicationContext());
		manage.regSipCall(getApplicationContext());
		manage.setSipLisener(sipLisener);
		manage.openSip();

	}

	/**
	 * Posts to the UI thread, so both overloads can be called from any thread.
	 */
	public void updateStatus(final String status) {
		runOnUiThread(new Runnable() {
			public void run() {
				mConnect.setText(status);
			}
		});
	}

	public void updateStatus(final int resid) {
		runOnUiThread(new Runnable() {
			public void run() {
				mConnect.setText(resid);
			}
		});
	}

	/**
	 * Call type "0" asks the user first, and confirming switches to a callback call. Any other
	 * type switches to callback straight away. Cancelling stops the task and monitor and ends the
	 * screen.
	 */
	private void changeCall() {
		String mCallTtype = UserSetting.getCallTpye();
		if (Strings.equals("0", mCallTtype)) {
			new BaseDialog.Builder(this)
					.setTitle(getResources().getString(R.string.land_tip))
					.setMessage("啊，您的网络暂时不稳定，咱变通一下？")
					.setYesListener(
							getString(R.string.calling_mode_change_auto),
							new BaseDialog.YesListener() {
								@Override
								public void doYes() {
									CallMode = "back";
									mCallModes = CallMode;
									backCallTask();
									UserSetting.setCallTpye("0");
								}
							}).setCancelListener(new BaseDialog.CancelListener() {

						@Override
						public void doCancel() {
							cancelCallTask();
							cancelCallMonitor();
							endCallScreen();
						}

					}).show();
		} else {
			CallMode = "back";
			mCallModes = CallMode;
			backCallTask();
		}
	}

	/**
	 * Looks up all views and sets the initial status texts; it must run before anything that
	 * touches the fields.
	 */
	private void initView() {
		mPhoto = (ImageView) findViewById(R.id.sip_call_photo);
		mName = (TextView) findViewById(R.id.sipcall_name);
		mConnect = (TextView) findViewById(R.id.sipcall_content);
		Rates = (TextView) findViewById(R.id.sipcall_rates_text);
		mChronometer = (Chronometer) findViewById(R.id.sipcall_chronometer);
		mSignal = (ImageView) findViewById(R.id.sipcall_signal_content);
		mPhoneNumhead = (TextView) findViewById(R.id.sipcall_number_head);
		mPhoneNumtail = (TextView) findViewById(R.id.sipcall_number_tail);
		mAnswerLayout = findViewById(R.id.sipcall_anwser);
		mCallLayout = findViewById(R.id.sipcall_onlyend);
		mRefuseView = findViewById(R.id.refuse_sipcall);
		mAnswerView = findViewById(R.id.answer_sipcall);
		mPhoneNumberView = findViewById(R.id.sipcall_photo_text_bg);
		mCallNotify = (TextView) findViewById(R.id.sipcall_notify_text);
		mSpeaker = (LinearLayout) findViewById(R.id.sipcall_speaker_layout);
		mSpeakerImage = (ImageView) findViewById(R.id.sipcall_speaker_image);
		mBlackScreen = (LinearLayout) findViewById(R.id.just_black_screen);
		mConnect.setText("呼叫中");
		mChronometer.setText("连接中");
	}

	private void updateConnectText(String content) {
		mConnect.setText(content);
	}

	/**
	 * Cancels any running task first, so only one CallTask is active at a time. mCallType keeps
	 * its previous value when the setting is empty.
	 */
	private void startCallTask() {
		cancelCallTask();
		String callType = UserSetting.getCallTpye();
		if (Strings.notEmpty(callType)) {
			mCallType = callType;
		}

		mCallTask = new CallTask(this).execute(mCallerNumber, mCalledNumber,
				mNetWork, mCallType, new CallTask.Listener() {

					@Override
					public void onSuccess(String mIvr, String callMode) {
						if (Strings.notEmpty(callMode)) {
							if (Strings.equals("1", callMode)) {
								startCallMonitor();
								mChronometer.stop();
								mChronometer.setText(R.string.calling_sipback);
								mCallNotify
										.setText(R.string.calling_back_to_back);
							}

							if (Strings.equals("2", callMode)) {
								mChronometer.stop();
								mChronometer.setText(R.string.calling_calling);
								mCallNotify.setText(R.string.calling_wifi_to_net);
							}
							if (Strings.equals("3", callMode)) {
								mChronometer.stop();
								mChronometer.setText(R.string.calling_calling);
								mCallNotify
										.setText(R.string.calling_wifi_to_back);
							}

							if (Strings.equals("4", callMode)) {
								mChronometer.stop();
								mChronometer.setText(R.string.calling_calling);
								mCallNotify.setText(R.string.calling_3g_to_net);
							}
							if (Strings.equals("5", callMode)) {
								mChronometer.stop();
								mChronometer.setText(R.string.calling_calling);
								mCallNotify
										.setText(R.string.calling_3g_to_back);
							}
							if (Strings.equals("6", callMode)) {
								startCallMonitor();
								mChronometer.stop();
								mChronometer.setText(R.string.calling_sipback);
								mCallNotify.setText(R.string.calling_back_to_net);
							}
						} else {
							startCallMonitor();
							mChronometer.stop();
							mChronometer.setText(R.string.calling_resp);
							mCallNotify.setText("");
						}
						Rates.setText(mIvr);

						UserSetting.markisNeedBalance(true);
					}

					@Override
					public void onFail(final String reason) {
						Log.i("see", "call is on onFail");
						if (!isFinishing()) {
							if (Strings.notEquals("back", CallMode)) {
								String mCallTtype = UserSetting.getCallTpye();
								if (Strings.equals("1", mCallTtype)) {
									new BaseDialog.Builder(
											SipCallScreenActivity.this)
											.setTitle(
													getResources()
															.getString(
																	R.string.land_tip))
											.setMessage(reason)
											.setYesListener(
													getString(R.string.calling_mode_change_auto),
													new BaseDialog.YesListener() {
														@Override
														public void doYes() {
															UserSetting
																	.setCallTpye("0");
															startCallTask();
														}
													})
											.setCancelListener(
													new BaseDialog.CancelListener() {

														@Override
														public void doCancel() {
															cancelCallTask();
															cancelCallMonitor();
															endCallScreen();
														}

													}).show();
								} else {
									new BaseDialog.Builder(
											SipCallScreenActivity.this)
											.setTitle(
													getResources()
															.getString(
																	R.string.land_tip))
											.setMessage(reason)
											.setYesListener(new BaseDialog.YesListener() {

												@Override
												public void doYes() {
													cancelCallTask();
													cancelCallMonitor();
													endCallScreen();
												}
											}).setNoCancel(true).show();
								}
							} else {
								new BaseDialog.Builder(SipCallScreenActivity.this)
										.setTitle(
												getResources().getString(
														R.string.land_tip))
										.setMessage(reason)
										.setYesListener(new BaseDialog.YesListener() {

											@Override
											public void doYes() {
												cancelCallTask();
												cancelCallMonitor();
												endCallScreen();
											}
										}).setNoCancel(true).show();
							}
							// Runs right after the dialog is shown, not on the user's choice; the
							// retry path creates a fresh task.
							cancelCallTask();
						}
					}

					@Override
					public void onException(Exception e) {
						if (!isFinishing()) {
							new BaseDialog.Builder(SipCallScreenActivity.this)
									.setTitle(
											getResources().getString(
													R.string.land_tip))
									.setMessage(
											getResources().getString(
													R.string.net_exception))
									.setYesListener(new BaseDialog.YesListener() {
										@Override
										public void doYes() {
											endCallScreen();
										}
									}).setNoCancel(true).show();
							cancelCallTask();
						}

					}

					@Override
					public void onCancel() {
						cancelCallTask();
					}
				});
	}

	/**
	 * Turns auto-call off before finishing so the shared manager does not keep dialling for a
	 * closed screen.
	 */
	void endCallScreen() {
		if (manage != null) {
			manage.setAutoCall(false);
		}
		finish();
	}

	/**
	 * cancelCallMonitor clears the field, so a new monitor is always created and any earlier one
	 * is cancelled first.
	 */
	void startCallMonitor() {
		cancelCallMonitor();

		if (mCallMonitor == null) {
			mCallMonitor = new CallMonitor(this);
		}
		mCallMonitor.listenAndAnswer(new CallMonitor.Listener() {

			@Override
			public void onListenTimeOvered() {
			}

			@Override
			public void onCallRingWithoutAnswer() {
			}

			@Override
			public void onCallAnswered() {
				mCalling = true;
			}

			@Override
			public void onCallEnd() {
				// The screen ends whether or not the call was answered; the hang-up toast appears
				// only if onCallAnswered fired first.
				endCallScreen();
				if (mCalling) {
					PullResourceUtil.getPullResourceUtil(
							SipCallScreenActivity.this).showToast("hang");
				}
			}
		});
	}

	void cancelCallMonitor() {
		if (mCallMonitor != null) {
			mCallMonitor.cancel();
			mCallMonitor = null;
		}
	}

	/**
	 * Only a running task is cancelled and cleared; a finished task stays referenced until the
	 * next call.
	 */
	private void cancelCallTask() {
		if (mCallTask != null && mCallTask.isRunning()) {
			mCallTask.cancel(true);
			mCallTask = null;
		}
	}

	/**
	 * Uses the caller setting, falling back to the bound number, and needs at least 4 characters.
	 * For example, "123" fails and opens the caller number prompt; then false is returned and the
	 * call resumes through continueCall on OK, while input error or cancel finishes the screen.
	 */
	boolean ensureCaller() {
		mCallerNumber = UserSetting.getCaller();
		if (Strings.isEmpty(mCallerNumber)) {
			mCallerNumber = UserSetting.getBindnum();
		}
		boolean hasCaller = false;
		if (Strings.notEmpty(mCallerNumber) && mCallerNumber.length() >= 4) {
			hasCaller = true;
		} else {
			CallerNumberSetter setter = new CallerNumberSetter();
			setter.show(this, new CallerNumberSetter.Listener() {
				@Override
				public void onOk(String number) {
					continueCall(number);
				}

				@Override
				public void onInputError() {
					finish();
				}

				@Override
				public void onCancel() {
					finish();
				}
			});
		}

		return hasCaller;
	}

	/**
	 * Resumes the dial flow with the number typed into the prompt.
	 */
	private void continueCall(String number) {
		mCallerNumber = number;
		makecall();
	}

	/**
	 * The called number is filtered by SQTSipManger before use. The end/answer receiver is
	 * registered on both paths. Incoming calls wake the screen, ring (normal ringer mode only),
	 * vibrate and show the caller. Outgoing calls show the callee and start dialling.
	 */
	private void setAnswerOrCallByIntent() {
		isCall = getIntent().getBooleanExtra(ISCALL, false);
		mComingCallNumber = getIntent().getStringExtra(COMINGCALLNUMBER);
		mCalledNumber = getIntent().getStringExtra(CALLEDNUMBER);
		mCalledNumber = SQTSipManger.filterPhoneNum(mCalledNumber);
		setSpekerlistener();
		setAnswerOrCall(isCall);
		regSipCall(mContext);

		if (!isCall) {
			openphone();
			playRingwhenNormal();
			makevibrator();
			setCominginfo(mComingCallNumber);
		} else {
			setCominginfo(mCalledNumber);
			makecall();
		}

	}

	/**
	 * Flips speaker mode, then passes the resulting state to setSpeak and picks the matching icon.
	 */
	private void setSpekerlistener() {
		mSpeaker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.out("see", "on click setSpekerlistener");
				if (manage == null) {
					manage = SQTSipManger.getInstant(mContext);
				}
				manage.setSpeakerMode(!manage.isSpeakerphoneOn());
				manage.setSpeak(manage.isSpeakerphoneOn());
				if (!manage.isSpeakerphoneOn())
					mSpeakerImage
							.setBackgroundResource(R.drawable.calling_speaker);
				else {
					mSpeakerImage
							.setBackgroundResource(R.drawable.calling_speaker_b);
				}

			}

		});
	}

	/**
	 * When login is required, hands off to the login flow and places no call here. Otherwise it
	 * dials only once a caller number is known.
	 */
	private void makecall() {
		if (LoginUtils.needsLogin(this)) {
			LoginUtils.logininCallscreen(this);
		} else {
			if (ensureCaller()) {
				callNumber();
			}
		}

	}

	/**
	 * An empty or null number leaves the default name and photo views untouched.
	 */
	private void setCominginfo(String number) {
		if (Strings.notEmpty(number)) {
			setPhoneNumber(number);
			setphotoText(number);

		}
	}

	private void setPhoneNumber(String comingNumber) {
		String name = getNameByPhoneNumber(mContext, comingNumber);
		if (Strings.isEmpty(name)) {
			mName.setText(comingNumber);
		} else {
			mName.setText(name);
		}
	}

	/**
	 * Hides the photo and shows the number over a rounded background, split after three
	 * characters: "13812345678" shows "138" and "12345678". Numbers shorter than three characters
	 * leave both texts unchanged.
	 */
	private void setphotoText(String comingNumber) {
		mPhoto.setVisibility(View.GONE);
		mPhoneNumberView.setBackgroundDrawable(getTextBackground());
		mPhoneNumberView.setVisibility(View.VISIBLE);
		if (comingNumber.length() >= 3) {
			mPhoneNumhead.setText(comingNumber.substring(0, 3));
			mPhoneNumtail.setText(comingNumber.substring(3));
		}
	}

	/**
	 * Rounds the call_friends_bg image with PixelUtil, passing 20.0f, and wraps it as a drawable.
	 */
	private BitmapDrawable getTextBackground() {
		return new BitmapDrawable(PixelUtil.getRoundedCornerBitmap(
				this,
				BitmapFactory.decodeResource(getResources(),
						R.drawable.call_friends_bg), 20.0f));
	}

	private void setphoto() {
		mPhoto.setVisibility(View.VISIBLE);
		mPhoneNumberView.setVisibility(View.GONE);
	}

	/**
	 * true shows only the end-call layout; false shows the answer/refuse layout.
	 */
	private void setAnswerOrCall(boolean isCall) {
		if (isCall) {
			mAnswerLayout.setVisibility(View.GONE);
			mCallLayout.setVisibility(View.VISIBLE);
		} else {
			mAnswerLayout.setVisibility(View.VISIBLE);
			mCallLayout.setVisibility(View.GONE);

		}
	}

	private void setOnclickListener() {

		mCallLayout.setOnClickListener(this);
		mRefuseView.setOnClickListener(this);
		mAnswerView.setOnClickListener(this);
	}

	private void writeCallLogOnNoissert() {
		if (!isInsertCalllog) {
			writeCallLog();
			isInsertCalllog = true;
		}
	}

	/**
	 * Outgoing calls are logged with the called number, incoming ones with the caller's number.
	 */
	private void writeCallLog() {
		if (isCall) {
			insertCallLog(mCalledNumber, CallLog.Calls.OUTGOING_TYPE);
		} else {
			insertCallLog(mComingCallNumber, CallLog.Calls.INCOMING_TYPE);
		}
	}

	/**
	 * End and refuse notify the listener and write the call log once. Answer switches to the
	 * in-call layout and starts the timer. Every click stops the ring and vibration.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.sipcall_onlyend:
			clickLisenter.onClickCancel();
			if (!isInsertCalllog) {
				writeCallLog();
				isInsertCalllog = true;
			}
			break;
		case R.id.refuse_sipcall:
			clickLisenter.OnClickrefuse();
			if (!isInsertCalllog) {
				writeCallLog();
				isInsertCalllog = true;
			}
			break;
		case R.id.answer_sipcall:
			clickLisenter.onClickAnswer();
			setAnswerOrCall(true);
			updatetext();
			break;
		}
		stopRing();
		cancelVibrator();
		getconnectTime();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		event.getAction();
		return super.onTouchEvent(event);
	}

	/**
	 * Values returned by Runtimes.getCallMode and switched on in callNumber.
	 */
	public static final int NET_WIFI_CALL = 3;
	public static final int NET_3G_CALL = 5;
	public static final int BACK_CALL = 2;
	public static final int NORMAL_CALL = 1;
	public static final int DIS_CALL = -2;
	public static final int CAN_NOT_CALL = -1;

	/**
	 * Callbacks for the three buttons; implemented by the caller of showSipCallScreenActivity or
	 * by defaultlistener.
	 */
	public interface AnswerLisenter {
		void onClickAnswer();

		void onClickCancel();

		void OnClickrefuse();
	}

	/**
	 * Callback route: the network argument is "back" and the callback notice is shown.
	 */
	private void backCallTask() {
		mNetWork = "back";
		startCallTask();
		mCallNotify.setText(R.string.calling_back_notify);
	}

	/**
	 * SIP route: auto-call is enabled on the manager and the chosen mode ("wifi" or "3g") is sent
	 * as the network argument.
	 */
	private void sipCallTask() {
		manage.setAutoCall(true);
		mNetWork = mCallModes;
		startCallTask();
		mCallNotify.setText(R.string.calling_sip_notify);
	}

	/**
	 * Captures the chronometer base only on the first answer, then restarts counting from now.
	 */
	private void updatetext() {
		if (connectTime == 0) {
			connectTime = mChronometer.getBase();
		}
		mChronometer.setBase(SystemClock.elapsedRealtime());
		mChronometer.start();
	}

	/**
	 * Chronometer bases are elapsedRealtime milliseconds, so the difference divided by 1000 gives
	 * seconds; a 5000 ms gap yields 5.
	 */
	private long getconnectTime() {
		return (mChronometer.getBase() - connectTime) / 1000;
	}

	/**
	 * Releases everything the screen may have taken. When restoreState finished the screen early,
	 * the receiver, wake lock and keyguard lock were never created and their null checks skip
	 * them.
	 */
	@Override
	protected void onDestroy() {
		NotificationUtil.getInstance().cancleCallNotification();
		stopRing();
		cancelVibrator();
		if (manage != null) {
			manage.setAutoCall(false);
			manage.closeCall();
		}
		unRegSipCall(mContext);
		cancelCallTask();
		cancelCallMonitor();
		if (mWakeUplock != null && mWakeUplock.isHeld()) {
			mWakeUplock.release();
		}
		if (mKeyLock != null) {
			mKeyLock.reenableKeyguard();
		}
		super.onDestroy();
	}

	private void closesip() {
		if (!isCall && manage != null) {
			manage.unRegSipCall(mContext);
			manage.closeSip();
		}
	}

	public static void sendBroadcastToendActivity(Context context) {
		Intent i = new Intent();
		i.setAction(ENDSIPCALL);
		context.sendBroadcast(i);
	}

	public static void sendBroadcastOnAnser(Context context) {
		Intent i = new Intent();
		i.setAction(ANSERSIPCALL);
		context.sendBroadcast(i);
	}

	/**
	 * Registers on the context passed in (the application context from setAnswerOrCallByIntent),
	 * and unRegSipCall must use that same context.
	 */
	public void regSipCall(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ENDSIPCALL);
		filter.addAction(ANSERSIPCALL);
		mCallReceiver = new EndCallReceiver();
		context.registerReceiver(mCallReceiver, filter);
	}

	private void unRegSipCall(Context context) {
		if (mCallReceiver != null) {
			context.unregisterReceiver(mCallReceiver);
		}
	}

	/**
	 * Pattern: wait 500 ms, vibrate 500, pause 1000, vibrate 500, pause 500. The repeat index 0
	 * loops it until cancelVibrator.
	 */
	private void makevibrator() {
		Vibrator vibrator = (Vibrator) this
				.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(new long[] { 500, 500, 1000, 500, 500 }, 0);

	}

	private void cancelVibrator() {
		Vibrator vibrator = (Vibrator) this
				.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.cancel();

	}

	/**
	 * Runs on the main thread for the broadcasts registered in regSipCall.
	 */
	private class EndCallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The self check makes the end action run once: finish, clear self, then write the
			// call log if none was written yet.
			if (intent.getAction().equals(ENDSIPCALL) && self != null) {
				self.finish();
				self = null;
				writeCallLogOnNoissert();

			}
			if (intent.getAction().equals(ANSERSIPCALL)) {
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(500);
				// Setting the base one second in the past makes the chronometer show a second
				// already elapsed when answering starts.
				mChronometer.setBase(SystemClock.elapsedRealtime() - 1000);
				mChronometer.start();
			}

		}

	}

	/**
	 * Rings only in normal ringer mode; silent and vibrate modes get vibration alone.
	 */
	private void playRingwhenNormal() {
		if (ispalysound()) {
			playRing();
		}

	}

	public boolean ispalysound() {
		if (getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			return true;
		} else {
			return false;
		}
	}

	public int getRingerMode() {
		AudioManager audio = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		return audio.getRingerMode();

	}

	/**
	 * Plays the default ringtone on the ring stream, looping. A failure during setup is printed
	 * and leaves the player unstarted, and stopRing still releases it.
	 */
	private void playRing() {
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(mContext, alert);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			mediaPlayer.setLooping(true);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		} catch (SecurityException e) {

			e.printStackTrace();
		} catch (IllegalStateException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Stops only a playing player but releases any existing one, so calling this twice does
	 * nothing further.
	 */
	private void stopRing() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

	}

	/**
	 * Acquires a dim wake lock that also turns the screen on, and disables the keyguard, so an
	 * incoming call shows over the lock screen; onDestroy releases both.
	 */
	private void openphone() {
		PowerManager mPowerManager = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		mWakeUplock = mPowerManager.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP,
				"SipCallScreenActivity");
		mWakeUplock.acquire();
		KeyguardManager mKm = (KeyguardManager) this
				.getSystemService(Context.KEYGUARD_SERVICE);
		mKeyLock = mKm
				.newKeyguardLock("SipCallScreenActivity");
		mKeyLock.disableKeyguard();

	}

	/**
	 * The proximity listener shows or hides the black overlay. It is started here and again in
	 * onResume, and stopped in onPause.
	 */
	private void initSensor() {

		KeyguardManager mKm = (KeyguardManager) this
				.getSystemService(Context.KEYGUARD_SERVICE);
		mKeyLock = mKm.newKeyguardLock("SipCallScreenActivity");
		mProxSensor = new MyProxSensor(this, new MyProxSensor.Listener() {

			@Override
			public void openScreen() {
				simulateProximitySensorNearby(SipCallScreenActivity.this, false);

			}

			@Override
			public void closeScreen() {
				simulateProximitySensorNearby(SipCallScreenActivity.this, true);

			}
		});
		if (mProxSensor != null) {
			mProxSensor.start();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mProxSensor != null) {
			mProxSensor.start();
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		if (mProxSensor != null) {
			mProxSensor.stop();
		}

	}

	/**
	 * Near shows the black overlay and gives it a click listener, which makes it clickable so it
	 * takes touches itself; far hides it.
	 */
	private void simulateProximitySensorNearby(Activity activity,
			boolean neardby) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams attributes = activity.getWindow()
				.getAttributes();
		View mDecorView = window.getDecorView();
		if (neardby) {
			mBlackScreen.setVisibility(View.VISIBLE);

			mBlackScreen.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Log.i("see", "mBlackScreen is click !!!");

				}
			});
		} else {
			mBlackScreen.setVisibility(View.GONE);
		}
	}

	/**
	 * Scales a 0–255 value to the window's 0–1 brightness (128 → about 0.502) and keeps the screen
	 * on.
	 */
	private void setBritness(float brightness) {
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		params.screenBrightness = brightness / 255.0f;
		this.getWindow().setAttributes(params);

	}

	/**
	 * Sends the music service's pause command broadcast so other playback stops while the call
	 * screen is up.
	 */
	private void pauseMusic() {
		Intent freshIntent = new Intent();
		freshIntent.setAction("com.android.music.musicservicecommand.pause");
		freshIntent.putExtra("command", "pause");
		sendBroadcast(freshIntent);
	}

	/**
	 * Adds a call log row with duration 0 and the contact name (or the number) as the cached name.
	 * Any exception from the insert is swallowed so logging cannot break the call screen.
	 */
	void insertCallLog(String number, int type) {
		if (Strings.notEmpty(number)) {
			int Duration = 0;
			try {
				ContentValues values = new ContentValues();
				values.put(CallLog.Calls.NUMBER, number);
				values.put(CallLog.Calls.TYPE, type);
				values.put(CallLog.Calls.DATE, System.currentTimeMillis());
				values.put(CallLog.Calls.DURATION, Duration);
				values.put(CallLog.Calls.CACHED_NAME, getNameByPhoneNumber(mContext, number));
				getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
			} catch (Exception e) {
				Exceptions.ignore(e);
			}
		}
	}

	/**
	 * Back only hides the black overlay and does not call super, so the back key never leaves the
	 * call screen.
	 */
	@Override
	public void onBackPressed() {
		mBlackScreen.setVisibility(View.GONE);
	}

}
