/*
 * Runs the app's main tab screen, with four tabs (dial, contacts, charge, more). Each tab is
 * backed by its own activity, a strip slides under the selected tab, and touching the dial tab
 * toggles the dialer's keypad. On creation it shows either a swipeable first-run guide (stored app
 * version differs, or debug flag) or the normal layout, then builds the tabs and handles the
 * launching intent. It also stores a device safety flag, starts automatic registration when no uid
 * and password are stored, and opens SIP on a background thread. A receiver active between onStart
 * and onStop lets other screens switch tabs, close the guide or trigger a login that reopens SIP.
 * An idle timer, cancelled on touch-down or the back key and restarted on touch-up, resume or
 * dialog dismissal, posts to a main-thread handler that may show a full-screen "idle" promotion
 * dialog.
 */
package com.selroria.ipcall534.activity;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.adapter.SpeedScroller;
import com.selroria.ipcall534.main.BuildConfig;
import com.selroria.ipcall534.main.Constants;
import com.selroria.ipcall534.main.Debugs;
import com.selroria.ipcall534.main.Runtimes;
import com.selroria.ipcall534.push.PullResourceUtil;
import com.selroria.ipcall534.push.PullTask;
import com.selroria.ipcall534.push.PushIdControl;
import com.selroria.ipcall534.setting.AppSetting;
import com.selroria.ipcall534.setting.MsgSetting;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.sip.SQTSipManger;
import com.selroria.ipcall534.task.BalanceTask;
import com.selroria.ipcall534.task.LoginTask;
import com.selroria.ipcall534.task.RegisterTask;
import com.selroria.ipcall534.task.RegverifyTask;
import com.selroria.ipcall534.util.DialogUtils;
import com.selroria.ipcall534.util.Exceptions;
import com.selroria.ipcall534.util.PhoneUtils;
import com.selroria.ipcall534.util.Strings;
import com.selroria.ipcall534.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.ot24.sip.ua.SipRegistrationListener;

public class MainActivity extends TabActivity implements
		TabHost.OnTabChangeListener {
	static final int DELAY_TIME = 1000;
	
	/**
	 * Tags passed to newTabSpec and setCurrentTabByTag. addTab also compares against the literals
	 * "more" and "contact", so renaming TAB_LABEL_SETTING or TAB_LABEL_CONTACT means changing
	 * those literals too.
	 */
	static final String TAB_LABEL_DIAL = "dial";
	static final String TAB_LABEL_CONTACT = "contact";
	static final String TAB_LABEL_CHARGE = "charge";
	static final String TAB_LABEL_SETTING = "more";
	static final String TAB_LABEL_APP = "application";

	/**
	 * Broadcast actions. The first four screen actions and GUIDE_CLOSE are consumed by
	 * ChangeDialTabReceiver; onResume sends the literal "charge.screen.tab", which matches
	 * CHARGE_SCREEN.
	 */
	public static final String GUIDE_CLOSE = "com.selroria.guide.close";
	public static final String CHARGE_SCREEN = "charge.screen.tab";
	public static final String CALL_SCREEN = "dial.screen.tab";
	public static final String CONTACT_SCREEN = "contact.screen.tab";
	public static final String SETTING_SCREEN = "more.screen.tab";
	public static final String GETTING_SIPRES = "com.sqt.getting.sipres";
	public static final String GUIDE_NORMAL_FINISH = "com.sqt.guide.normal.finish";
	
	public static final String BACK_DIAL_NUMBER = "back.dial.number";

	/**
	 * Codes passed to changeDialIcon. Only DIAL_PAD_OTHER, DIAL_PAD_HIDE and DIAL_PAD_SHOW have
	 * branches there; any other code, such as CHARGE_MOVE, is only stored in mDialShowType and
	 * leaves the icon unchanged.
	 */
	public static final int DIAL_PAD_SHOW = 1;
	public static final int DIAL_PAD_HIDE = 2;
	public static final int DIAL_PAD_OTHER = 3;
	public static final int CONTACT_CLICK = 4;
	public static final int CONTACT_MOVE = 5;
	public static final int CHARGE_CLICK = 6;
	public static final int CHARGE_MOVE = 7;
	public static final int SETTING_CLICK = 8;
	public static final int SETTING_MOVE = 9;

	TextView dialTv;
	ImageView dialImg;
	ImageView mCallBtn;
	
	View appView;
	View settingView;

	/**
	 * Last code given to changeDialIcon. changeDialShowState shows the keypad for any value except
	 * DIAL_PAD_SHOW and hides it otherwise.
	 */
	int mDialShowType;

	/**
	 * Assigned by every addTab call, so it is null until setupTabs runs. onCreate depends on that
	 * order, because onNewIntent reads mTabHost immediately.
	 */
	MainSlideHost mTabHost;
	View mAnimationView;
	Animation mAnimation;
	GestureDetector gestureDetector;
	
	// Guide Page View's Members
	final boolean mEnableSlide = false;
	ViewPager mViewPager = null;
	SpeedScroller mScroller = null; //为了控制ViewPager的滑动速度
	List<View> mPageList = null;
	ViewGroup mGroup = null;		//指示图容器
	ViewGroup mGuideLayout = null;
	ImageView mIndicator = null;
	LayoutInflater mInflater = null;
	/**
	 * Five guide pages: four image pages built by getGuidePage plus one inflated last page. Only
	 * GUIDE_NUM - 1 = 4 indicator dots exist, and mBitmaps holds exactly the four images.
	 */
	int GUIDE_NUM = 5;
	/**
	 * Index of the visible guide page. It is updated both by onPageSelected and by the tap
	 * navigation in loadPages, so the two stay in step.
	 */
	int mCurrentViewID = 0;			//viewpager的当前id
	int mDuration = 10;				//viewpager的滑动时间
	/**
	 * Touch positions shared by all guide-page touch listeners; a drag under 10 px between them is
	 * treated as a tap.
	 */
	int xStartPos = 0;				//触摸屏幕下的横坐标
	int xEndPos = 0;				//触摸屏幕上的横坐标
	/**
	 * Count of delayed registration retries in regException. It is incremented before the check
	 * mTime < 3, so this instance schedules at most two retries.
	 */
	int mTime=0;
	
	/**
	 * Values written through AppSetting.putSafe: "0" marks the device safe, "1" unsafe.
	 */
	String SAFE="0",UNSAFE="1";
	/**
	 * systemRootState caches the result of isRootSystem in a static field, so the su lookup runs
	 * at most once per process; -1 means not yet checked.
	 */
	private final static int kSystemRootStateUnknow = -1;
	private final static int kSystemRootStateDisable = 0;
	private final static int kSystemRootStateEnable = 1;
	private static int systemRootState = kSystemRootStateUnknow;


	RegisterTask mRegTask = null;
	LoginTask mLoginTask = null;
	
	final int SQT = 3;
	
	/**
	 * Appended to by each getInstalledApps call; it is not reset anywhere in this class.
	 */
	ArrayList<PInfo> res = new ArrayList<PInfo>();
	/**
	 * Label and package name of one installed package, collected by getInstalledApps.
	 */
	class PInfo {
	    private String appname = "";
	    private String pname = "";
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadLayout must come first because the tab host and animation view live in whichever
        // layout it chooses. setupTabs must follow it, since onNewIntent needs mTabHost.
        loadLayout();
        setupTabs();

        Intent intent = getIntent();
        // The launch intent is routed through the same handler as later intents, so a tel: or tab=
        // URI also works on a cold start.
        onNewIntent(intent);
        
        checkAccount();
        initPush();
        showGuideTip();
        
        // Builds this activity's web dialog through the shared PullResourceUtil and dismisses it
        // at once, so nothing from it stays on screen at startup.
        PullResourceUtil.getPullResourceUtil(getApplicationContext()).createWebDialog(this).getdialog().dismiss();
        initSIP();
    }

    @Override
    protected void onDestroy() {
    	// Gets the same SQTSipManger instance that loginSIP used and closes SIP when the screen is
    	// destroyed.
    	sip = SQTSipManger.getInstant(getApplicationContext());
    	if(sip!=null){
    		sip.closeSip();
    	}
    	
    	super.onDestroy();
    }
    
    
	private void initPush() {
		// Push id caching and the pull task start only when Runtimes.Sdk reports Froyo or later.
		if(Runtimes.Sdk.isFroyoOrLater()){
			// 获取push消息和CallBack消息对应的TMID并缓存
			PushIdControl.getPushTmid(getApplicationContext());
			// 触发获取应用推广push资源的逻辑
			PushIdControl.startRecordPullTask(getApplicationContext());
		}		
	}
	
	private void showGuideTip() {
		// Counts launches up to a cap: each creation adds one until the stored count reaches 7,
		// then it stays at 7.
		int times = AppSetting.getguideTimes();
		if (times < 7) {
			times = times + 1;
			AppSetting.setguideTimes(times);
		}
	}
	
	void checkAccount() {
		// The safety flag is recomputed on every creation, before any registration starts.
		setPhoneSafe();
		// The debug switch forces registration even for an account that is already registered;
		// otherwise registration runs only when uid or password is missing.
		if (Debugs.register()) {
			startRegister();
		} else if (!isRegistered()) {
			// 更新APN后延迟五秒再注册
			boolean updateApn = AppSetting.isUpdateApn();
			if (updateApn) {
				// The delayed registration runs on the Timer's own thread. Looper.prepare gives
				// that thread a Looper, because Android code that builds a Handler on a thread
				// without one throws.
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						Looper.prepare();
						startRegister();
						// The task hands its work to the main thread, so this looper quits at once.
						Looper.myLooper().quit();
						Looper.loop();
					}
				}, 5000);
			} else {
				startRegister();
			}
		}
	}

    /**
     * 724 渠道跳过手机安全检测
     */
    private void setPhoneSafe() {
		String mChan = BuildConfig.getChan();
		if(Strings.equals("724", mChan)){
			AppSetting.putSafe("1");
		}else{
			// For other channels the computed value is stored. getPhoneSafe may already have
			// written "1" during its package scan, and this write replaces that with the final
			// result.
			AppSetting.putSafe(getPhoneSafe());
		}
    	
	}

    /**
     * 判断手机是否安全，小米设备视为不安全
     */
    private String getPhoneSafe() {
    	String Product = Build.PRODUCT;
		String DEVICE = Build.DEVICE;
		String ID = Build.ID;
		String MANUFACTURER = Build.MANUFACTURER;
    	String safe;
		// Any one of the four Build values matching its listed constant marks the device unsafe
		// without any further checks.
		if(Strings.equals("MIUI", ID)){
    		safe = UNSAFE;
    	}else if(Strings.equals("Xiaomi", MANUFACTURER)){
    		safe = UNSAFE;
    	}else if(Strings.equals("mione_plus", Product)){
			safe = UNSAFE;
		}else if(Strings.equals("mione_plus", DEVICE)){
			safe = UNSAFE;
		}else{
    		// Only rooted devices are checked further. The package scan may write "1", and the
    		// stored flag is then read back: "1" means unsafe, while "0" or any other value means
    		// safe.
    		if(isRootSystem()){
    			getInstalledApps(false);
    			String mSafe = AppSetting.getSafe();
    			if(Strings.equals("0", mSafe)){
        			safe=SAFE;
        		}else if(Strings.equals("1", mSafe)){
        			safe=UNSAFE;
        		}else{
        			safe=SAFE;
        		}
        	}else{
        		// A device with no su binary is safe without scanning packages.
        		safe=SAFE;
        	}
		}
		return safe;
	}

    /**
     * 判断是否有root权限
     */
	public static boolean isRootSystem() {
		if (systemRootState == kSystemRootStateEnable) {
			return true;
		} else if (systemRootState == kSystemRootStateDisable) {
			return false;
		}
		File f = null;
		// Looks for an su binary in five system directories; the first hit caches and returns
		// true.
		final String kSuSearchPaths[] = { "/system/bin/", "/system/xbin/",
				"/system/sbin/", "/sbin/", "/vendor/bin/" };
		try {
			for (int i = 0; i < kSuSearchPaths.length; i++) {
				f = new File(kSuSearchPaths[i] + "su");
				if (f != null && f.exists()) {
					systemRootState = kSystemRootStateEnable;
					return true;
				}
			}
		} catch (Exception e) {
			// Any exception while probing, such as a SecurityException from File.exists, is
			// ignored, and the device is then cached as not rooted.
			Exceptions.ignore(e);
		}
		systemRootState = kSystemRootStateDisable;
		return false;
	}


    
	private ArrayList<PInfo> getInstalledApps(boolean getSysPackages){
		// Flags 0 means no extra PackageInfo data is requested; only names, labels and versions
		// are read.
		List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);

		for(int i=0;i<packs.size();i++) {
		    PackageInfo p = packs.get(i);
		    // With getSysPackages false, packages without a versionName are skipped.
		    if (!getSysPackages && (p.versionName == null)) {
		        continue ;
		    }
		    PInfo newInfo = new PInfo();
		    newInfo.appname = p.applicationInfo.loadLabel(getPackageManager()).toString();
		    newInfo.pname = p.packageName;
		    res.add(newInfo);
		    
		    // At the first of the four listed package names the safety flag is set to "1" and the
		    // scan stops, so the list ends with that package.
		    if(Strings.equals("com.lenovo.safecenter", newInfo.pname)){
		    	putSafeState("1");
		    	break;
		    }else if(Strings.equals("com.qihoo360.mobilesafe", newInfo.pname)){
		    	putSafeState("1");
		    	break;
		    }else if(Strings.equals("com.tencent.qqpimsecure", newInfo.pname)){
		    	putSafeState("1");
		    	break;
		    }else if(Strings.equals("com.wandoujia.phoenix2", newInfo.pname)){
		    	putSafeState("1");
		    	break;
		    }
		    
		   }
		return res;		
	}
	
	
	private void putSafeState(String safe) {
		AppSetting.putSafe(safe);
	}

	boolean isRegistered() {
		// Registered means both a uid and a password are stored; a uid alone is not enough.
		return Strings.notEmpty(UserSetting.getUid())
				&& Strings.notEmpty(UserSetting.getPwd());
	}
	
	void loadLayout() {
		String nowApp = BuildConfig.getAppVer();
		String mApp = AppSetting.getAppVer();
		// The guide is shown when the stored app version differs from the build's version, or when
		// the debug flag is set. Storing nowApp afterwards means the guide appears once per
		// version.
		if (Strings.notEquals(mApp, nowApp) || Debugs.guide()) {
			setContentView(R.layout.guide_main_activity);

			// The idle promotion timer stays off while the guide is on screen; closeGuideParts
			// turns it back on.
			isStartIdleTimer = false;
			startGuideParts();

			AppSetting.putAppVer(nowApp);
		} else {
			// On a normal launch the pull task starts and the register hint is checked here; after
			// the guide, closeGuideParts does the hint instead.
			PushIdControl.startPullTask(getApplicationContext());
			setContentView(R.layout.main_activity);
			hintRegister();
		}
		
		// Both layouts must contain main_tab_animation, because onTabChanged animates it on every
		// tab change.
		mAnimationView = findViewById(R.id.main_tab_animation);
	}

	boolean isFirstStart() {
		return AppSetting.isFirstBoot();
	}

	void startRegister() {
		// execute returns the task, which is kept so cancelRegTask can stop it.
		mRegTask = new RegisterTask(this).execute(new RegisterTask.Listener() {
			@Override
			public void onCancelled() {
				cancelRegTask();
			}

			@Override
			public void onSuccess() {
				// GETTING_SIPRES reaches this activity's receiver, which calls getSipRes; a
				// successful login there runs initSIP.
				sendBroadcast(new Intent("setting.refresh.info"));
				sendBroadcast(new Intent(GETTING_SIPRES));
				UserSetting.isNewUser();				
				regSuccess();
				
				String token = UserSetting.gettoken();
				// With no push token, the tmid is fetched for the new uid; otherwise a PullTask
				// runs with an empty first argument.
				if (Strings.isEmpty(token)) {
					PushIdControl.getTmidHasUid(getApplicationContext());
				} else {
					PullTask task = new PullTask(getApplicationContext());
					task.execute("", null);
				}
				
				// Clears the APN-update flag in UserSetting once registration has succeeded.
				boolean updateApn = UserSetting.isupdateAPN();
				if (updateApn) {
					UserSetting.markupdateAPN(false);
					
				}
			}

			@Override
			public void onFail(String reason) {
				MainActivity.this.regFail(reason);
			}

			@Override
			public void onException(Exception e) {
				MainActivity.this.regException(e);
			}
			
			@Override
			public void onManuReg() {
				MainActivity.this.regManu();
			}

			@Override
			public void onGetNumFinish() {}
		});
	}
	
	void cancelRegTask() {
		// Only a task that is still running is cancelled and dropped; a finished task stays
		// referenced.
		if (mRegTask!=null && mRegTask.isRunning()) {
			mRegTask.cancel(true); 
			mRegTask = null;
		}
	}
	
	void regSuccess() {
		UserSetting.markLogined();
	}

	void regFail(String reason) {
	}
	void regException(Exception e) {
		// Shows the network error toast on every exception; a retry is scheduled only when the
		// AppSetting APN-update flag is set.
		ToastUtils.showLong(Runtimes.getContext(),getString(R.string.net_exception));
		boolean updateApn = AppSetting.isUpdateApn();
		if(updateApn){
			Log.i("see","apn is change!!!");
			
			mTime++;
			
			// Example: the first exception makes mTime 1 and schedules a retry in 3 s, and the
			// second makes it 2 and schedules another. From the third exception on, mTime is 3 or
			// more and nothing more is scheduled.
			if(mTime<3){
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						Looper.prepare();
						startRegister();
						Looper.myLooper().quit();
						Looper.loop();
					}
				}, 3000);	
			}
			
		}
	}

	void regManu() {
		AppSetting.markManuReg(true);
	}

	void startGuideParts() {
		initMembers();
		setupGuide();
	}

	//初始化的对象的实例
	void initMembers() {
		mInflater = getLayoutInflater();
		// guide_layout_id exists only in the guide layout. mGuideLayout is therefore non-null
		// exactly when the guide was loaded, which entryBroadToNotify and checkRegister rely on.
		mGuideLayout = (ViewGroup) findViewById(R.id.guide_layout_id);
		mGuideLayout.setVisibility(View.VISIBLE);
		//将五个新手引导页的view全部加入
		mPageList = new ArrayList<View>();
		mViewPager = (ViewPager)mGuideLayout.findViewById(R.id.guide_viewpager);
		mGroup = (ViewGroup)mGuideLayout.findViewById(R.id.guide_indicator);		
	}

	void setupGuide() {
		prepareDataForViews();
		setupViews();
	}

	void prepareDataForViews() {
		loadPages();
		loadIndicators();
	}

	/**
	 * 创建显示指定图片的引导页
	 */
	private LinearLayout getGuidePage(int image, int index) {
		// One full-screen page whose image is stretched with FIT_XY. The decoded bitmap is kept in
		// mBitmaps[index] so freeBitmap can recycle it, so index must be 0 to 3.
		LinearLayout layout = new LinearLayout(this);
		ViewGroup.LayoutParams ltp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		mBitmaps[index] = readBitMap(image);
		imageView.setImageBitmap(mBitmaps[index]);

		layout.addView(imageView, ltp);

		return layout;
	}
	
	private Bitmap readBitMap (int resId){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving memory for the
		// full-screen guide images.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// The stream is closed in finally even if decoding throws. decodeStream returns null for
		// data it cannot decode, and the page then shows no image.
		InputStream is = getApplicationContext().getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is,null,opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Exceptions.ignore(e);
			}
		}
	}

	Bitmap[] mBitmaps = new Bitmap[4];
	/**
	 * 依次将各个指引页面加入
	 */
	void loadPages() {
		Display display = getWindowManager().getDefaultDisplay();
		// Screen width is used for the left-edge tap zone, which is 1% of the width. Example: on a
		// 720 px screen, a tap ending below 7.2 px goes back.
		int width = display.getWidth();

		for (int i = 0; i < GUIDE_NUM; ++i) {
			LinearLayout tView = null;
			switch (i) {
				case 0:
					tView = this.getGuidePage(R.drawable.guide_flip_1, i);
					break;
					
				case 1:
					tView = this.getGuidePage(R.drawable.guide_flip_2, i);
					break;
					
				case 2:
					tView = this.getGuidePage(R.drawable.guide_flip_3, i);
					break;
					
				case 3:
					tView = this.getGuidePage(R.drawable.guide_flip_4, i);
					break;
					
				case 4:
					// The fifth page comes from a layout rather than a decoded image, so no bitmap
					// is stored for it.
					tView = (LinearLayout) mInflater.inflate(R.layout.guide_page_five, null);
					break;
					
				default:
					break;
			}

			//点击屏幕最左侧回到上一张图片，点击其他位置进入下一张图片，最后一张时关闭新手指引
			if(tView != null) {
			tView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true for ACTION_DOWN claims the gesture, so this listener also
					// receives the matching ACTION_UP; taps return false.
					switch(event.getAction())
					{
					//获取触摸屏幕的初始位置
					case MotionEvent.ACTION_DOWN:
					{
						xStartPos = (int)event.getX();
					}
					break;
							
					//获取触摸屏幕结束时的位置
					case MotionEvent.ACTION_UP:
					{
						xEndPos = (int)event.getX();
								
						//移动距离很小时视为点击
						if(xEndPos - xStartPos < 10 && xEndPos - xStartPos > -10) {
							//点击屏幕最左侧(回到上一张图片)
							if(xEndPos < width*0.01 && mCurrentViewID > 0) {
								--mCurrentViewID;
								mViewPager.setCurrentItem(mCurrentViewID);
							}
								
							//点击其他位置(进入下一张图片)
							else if(xStartPos > width*0.01 && mCurrentViewID < (GUIDE_NUM - 1)) {
								++mCurrentViewID;
								mViewPager.setCurrentItem(mCurrentViewID);
							}
								
							//最后一张图片时关闭新手指引
							else if(xStartPos > width*0.01 && mCurrentViewID >= (GUIDE_NUM - 1)) {
								// A tap away from the left edge on the last page (index 4) ends
								// the guide instead of advancing.
								closeGuideParts();
							}
							return false;
						}
					}
					break;
							
					default:
							break;
					}
						
					return true;
				}
					});
			}
					mPageList.add(tView);
			}
		}
	
		/**
		 * 新手指引关闭
		 */
	   void closeGuideParts() {
			// Re-enables the idle timer flag, hides the guide and records that the guide was
			// finished.
			isStartIdleTimer = true;
			mGuideLayout.setVisibility(View.GONE);
			
			sendBroadcast(new Intent(MainActivity.GUIDE_NORMAL_FINISH));
			AppSetting.finishGuidePage();
			
			String mUid = UserSetting.getUid();
			// Without a uid, the manual registration screen opens only when manual registration
			// was requested; with a uid, the register hint runs.
			if(Strings.isEmpty(mUid)){
				// 未注册且需要手动注册时转到手动注册界面
				if (AppSetting.isManuReg()) {
					Intent intent = new Intent(this, RegisterManuActivity.class);
					startActivity(intent);
				}
			}else{
				hintRegister();
			}
			
			// Recycles the four guide bitmaps. The image pages must not be drawn again afterwards,
			// because drawing a recycled bitmap throws.
			freeBitmap();
		}
	   
	   private void freeBitmap(){
		   for(Bitmap tmp : mBitmaps){
			   if(tmp != null){
				   tmp.recycle();
			   }
		   }   
	}

	   /**
		 * 向ViewGroup添加引导页指示图
		 */
		void loadIndicators()
		{
			// Four 20x20 dots, one per image page; the last page has no dot.
			for(int i = 0; i < GUIDE_NUM - 1; i++)
			{
				mIndicator = new ImageView(this);
				mIndicator.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
				mIndicator.setPadding(20, 0, 20, 0);
				mGroup.addView(mIndicator);
				// 默认显示第一张图是焦点
				if(i == 0)
				{
					mGroup.getChildAt(i).setBackgroundResource(R.drawable.guide_focus);
				}
				//别的图片壁纸为默认
				else
				{
					mGroup.getChildAt(i).setBackgroundResource(R.drawable.guide_default);
				}
			}
		}	
	/**
	 * 首页检查用户注册
	 */
	
	void hintRegister(){
		// Runs only while RegverifyTask reports a pending registration result, and clears that
		// mark first so each message shows once.
		if(RegverifyTask.isDoRegister()) {
			
			RegverifyTask.markDoRegisterFinish();
			if(UserSetting.isRegistering()) {
				String welcome = getString(R.string.register_registering);
				ToastUtils.showShort(Runtimes.getContext(), welcome);
				UserSetting.isDoRegister();
			}
			else if(RegverifyTask.isRegSuccess()) {
				
				String isLogin = UserSetting.isLogin();
				// A login flag of "1" shows the welcome toast once and resets the flag to "0";
				// otherwise new users are sent to the registered-user guide.
				if(Strings.equals("1", isLogin)) {

					String welcome = getString(R.string.common_welcome);
					ToastUtils.showLong(Runtimes.getContext(), welcome);
					UserSetting.markIsLogin("0");
				} 
				else {
					Boolean isNewUser = UserSetting.isNewUser();
					if(isNewUser) {
						Intent intent = new Intent(this,RegistedGuideActivity.class);
						startActivity(intent);
					}
					else {
						String welcome = getString(R.string.common_welcome);
						ToastUtils.showLong(Runtimes.getContext(), welcome);
					}
				}
			}
			else {
				
				String mUid = UserSetting.getUid();
				// With no uid the dialog offers two choices: an existing account (yes) or
				// registering now (cancel).
				if(!Strings.notEmpty(mUid)){
					new BaseDialog.Builder(this).setTitle(getString(R.string.app_name))
					.setMessage(getString(R.string.register_first_tip))
					.setYesListener("已有账户", new BaseDialog.YesListener(){
						@Override
						public void doYes() {
							// uid is read again at click time, because registration may have
							// stored one while the dialog was open; with no uid the login screen
							// opens.
							String mUid = UserSetting.getUid();
							if(Strings.notEmpty(mUid)){
								//转入引导版注册界面
								Boolean isNewUser = UserSetting.isNewUser();
								if(isNewUser){
									Intent intent = new Intent(MainActivity.this,RegistedGuideActivity.class);
									startActivity(intent);
								}else{
									String welcomes = MainActivity.this.getString(R.string.common_welcome);
									ToastUtils.showLong(Runtimes.getContext(), welcomes);
								}
							} else {
								//转入登陆界面
								Intent intent = new Intent(MainActivity.this,LoginActivity.class);
								startActivity(intent);
							}
						}
						
					}).setCancelListener("立即注册", new BaseDialog.CancelListener() {
						@Override
						public void doCancel() {
							Intent register = new Intent(MainActivity.this, RegisterManuActivity.class);
							startActivity(register);
						}
					}).show();
				}
			}
		}
	}
	
	void setupViews() {
		mViewPager.setAdapter(new GuidePageAdapter());
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
	}
	
	//修改ViewPager的滑动速度
	void setSlideSpeed() {
		try
		{
			// Replaces ViewPager's private mScroller through reflection. If the field is missing
			// or not accessible, the failure is logged and ignored, and the default scroller
			// stays.
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			mScroller = new SpeedScroller(mViewPager.getContext(), new LinearInterpolator());
			mField.set(mViewPager, mScroller);
		}
				
		//捕获异常
		catch (Exception e)
		{
			Log.e("wrong", "MainActivity is wrong!");
			Exceptions.ignore(e);
		}

	}

	/**
	 * Pages are pre-built views from mPageList. instantiateItem adds a view to the pager and
	 * returns that same view as its key, which is why isViewFromObject compares by identity.
	 */
	class GuidePageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mPageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			mViewPager.removeView(mPageList.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			mViewPager.addView(mPageList.get(position));
			return mPageList.get(position);
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// MsgSetting stores the furthest guide page reached, capped at 3, and only ever
				// raises it. Example: a stored value of 1 and page 2 selected becomes 2; page 1
				// selected later leaves it at 2.
				mCurrentViewID = position;
				
				int mPage = MsgSetting.getPage();
				if(mCurrentViewID == 1 && mPage < 1){
					MsgSetting.putPage(1);
				}
				if(mCurrentViewID == 2 && mPage < 2){
					MsgSetting.putPage(2);
				}
				// Swiping to the last page closes the guide automatically, just as a tap on it
				// does.
				if(mCurrentViewID == (GUIDE_NUM - 1)) {
					closeGuideParts();
					if(mPage < 3){
						MsgSetting.putPage(3);
					}
				}
				changeIndicator(position);
			}
		};
		
		
		/**
		 * 改变指示图的指示功能
		 */
		void changeIndicator(int position)
		{
			// Only positions 0 to 3 have dots, so the last page leaves the indicators as they
			// were. For other positions the selected dot gets focus and the other three get the
			// default.
			if(position != (GUIDE_NUM - 1))
			{
				for(int i = 0; i < GUIDE_NUM - 1; i++)
				{
					mGroup.getChildAt(position).setBackgroundResource(R.drawable.guide_focus);
					if(position != i)
					{
						mGroup.getChildAt(i).setBackgroundResource(R.drawable.guide_default);
					}
				}
			}
		}

	void setupTabs() {
		// The order of these calls fixes the tab indices: 0 dial, 1 contacts, 2 charge, 3 more.
		// changeDialIcon, onTabChanged and tab= intents rely on those indices.
		addTab(TAB_LABEL_DIAL, getString(R.string.main_tab_item_call), R.drawable.main_tab_item_dial_disabled, DialActivity.class);
		addTab(TAB_LABEL_CONTACT, getString(R.string.main_tab_item_contact), R.drawable.main_tab_item_contact, FriendContactActivity.class);
		addTab(TAB_LABEL_CHARGE, getString(R.string.main_tab_item_charge), R.drawable.main_tab_item_charge, ChargeActivity.class);
		addTab(TAB_LABEL_SETTING, getString(R.string.main_tab_item_more), R.drawable.main_tab_item_setting, SettingActivity.class);
		// Needs the dial tab to exist, since changeDialIcon looks up tab widget child 0.
		changeDialIcon(DIAL_PAD_SHOW);
		mTabHost.setOnTabChangedListener(this);
		mTabHost.setCurrentTabByTag(TAB_LABEL_DIAL);
		// Called directly so the tab colors and underline are set for the starting tab, even if
		// selecting the already-current tab raises no change event.
		onTabChanged(TAB_LABEL_DIAL);
		mTabHost.setOpenAnimation(false);
	}

	void addTab(String tabLabel, String text, int drawableId, Class<?> c) {
		// Looks up the tab host again on every call, so mTabHost is ready after the first tab is
		// added.
		mTabHost = (MainSlideHost) findViewById(android.R.id.tabhost);
		Intent intent = new Intent(this, c);
		TabHost.TabSpec spec = mTabHost.newTabSpec(tabLabel);
		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.main_tab_indicator, null);
		// The "more" indicator is kept for refreshMsgNum, and its new-message badge starts visible
		// until onResume decides.
		if ("more".equals(tabLabel)) {			
			settingView = tabIndicator;
			ImageView main_tab_msg_new = (ImageView)tabIndicator.findViewById(R.id.main_tab_msg_new);
			main_tab_msg_new.setBackgroundResource(R.drawable.new_msg_tab);
			main_tab_msg_new.setVisibility(View.VISIBLE);
		}
		if ("contact".equals(tabLabel)) {
			appView = tabIndicator;
		}
		TextView title = (TextView) tabIndicator.findViewById(R.id.main_tab_title);
		title.setText(text);
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.main_tab_icon);
		icon.setImageResource(drawableId);
		
		// Only the dial tab gets touch handling that toggles the keypad.
		if(tabLabel.equals(TAB_LABEL_DIAL)){
			setOnDialTabClickListener(tabIndicator, icon, title);
		}
	
		spec.setIndicator(tabIndicator);
		spec.setContent(intent);

		mTabHost.addTab(spec);
	}

	void setOnDialTabClickListener(View view, ImageView icon, TextView title) {
		OnDialpadClickListener listener = new OnDialpadClickListener();
		view.setOnTouchListener(listener);
		icon.setOnTouchListener(listener);
		title.setOnTouchListener(listener);
	}

	void changeDialShowState() {
		// 根据当前mDialShowType切换拨号盘的显示状态
		DialActivity dialer = (DialActivity) this.getCurrentActivity();
		if (mDialShowType != DIAL_PAD_SHOW) {
			dialer.showDialPad();
		} else {
			dialer.hideDialPad();
		}
	}

	void changeDialIcon(int type) {
		// The code is stored even when no branch below matches it.
		mDialShowType = type;
		dialTv = (TextView) mTabHost.getTabWidget()
				.getChildAt(0).findViewById(R.id.main_tab_title);
		dialImg = (ImageView) mTabHost.getTabWidget()
				.getChildAt(0).findViewById(R.id.main_tab_icon);

		switch (type) {
		case DIAL_PAD_OTHER:
			dialImg.setImageDrawable(getResources().getDrawable(
					R.drawable.main_tab_item_dial_src));
			dialTv.setText(getString(R.string.main_tab_item_call));
			dialTv.setTextColor(getResources().getColor(R.color.light_gray));
			dialTv.setTextSize(12);
			break;
		case DIAL_PAD_HIDE:
			dialImg.setImageDrawable(getResources().getDrawable(
					R.drawable.arrow_up));
			dialTv.setText(getString(R.string.main_tab_item_show));
			dialTv.setTextColor(getResources().getColor(R.color.white));
			dialTv.setTextSize(12);
			break;
		// While the keypad is shown, the tab displays a down arrow with the hide text, offering
		// the opposite action.
		case DIAL_PAD_SHOW:
			dialImg.setImageDrawable(getResources().getDrawable(
					R.drawable.arrow_down));
			dialTv.setText(getString(R.string.main_tab_item_hide));
			dialTv.setTextColor(getResources().getColor(R.color.white));
			dialTv.setTextSize(12);
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Every intent first switches to the dial tab, and a tab= URI may then change it.
		mTabHost.setCurrentTabByTag(TAB_LABEL_DIAL);

		Boolean open = true;
		Uri uriData;
		try {
			uriData = intent.getData();
			if (null != uriData) {
				String data = uriData.toString();
				if (data.contains("tel")) {
					// Assumes the URI begins with "tel:". Example: "tel:138-0000%200000" decodes
					// to "138-0000 0000" and is stripped to "13800000000" before calling; nothing
					// is called if no digits remain.
					String number = data.substring("tel:".length());
					if (number != null && !number.trim().equals("")) {
						number = URLDecoder.decode(number,"utf8");
						// 去掉其他字符
						number = number.replaceAll("[^0-9]", "");
						if (number.length() > 0) {
							call("", number,0);
						}
					}
				}
				if (data.contains("tab")) {
					// Assumes the URI begins with "tab=". Example: "tab=2" selects the charge tab
					// and requests the promotion dialog at once; 1 or 3 runs the balance task
					// instead.
					String tab = data.substring("tab=".length());
					mTabHost.setCurrentTab(Integer.parseInt(tab));
					if(Integer.parseInt(tab) == 2 || Integer.parseInt(tab) == 0){
						sendMstToShowFullscreen();
					}else{
						getNewType1Msg();
					}
					// A tab URI suppresses the dial title animation broadcast. If parsing throws
					// first, open stays true and the broadcast is still sent.
					open = false;
				}	
			}
		}catch (Exception e) {
			Exceptions.ignore(e);
		}
		// 启动广播通知dial的标题头部动画
		if (open) {
			entryBroadToNotify();
		}
	}
	
	private void getNewType1Msg() {
		
		// On exception, a three-button dialog offers retry (closes the dialog and runs this method
		// again), calling service (keeps the dialog) or cancel; success does nothing here.
		final BalanceTask bt = new BalanceTask(this);
		
		bt.execute(new BalanceTask.Listener(){
			@Override
			public void onCancelled(){
				ToastUtils.showShort(MainActivity.this, R.string.new_favorable_net_cancel);
			}
			
			@Override
			public void onException(Exception e){
				new DialogUtils(MainActivity.this)	
				.setCancelable(false)
				.setTitle(R.string.new_favorable_err_title)
				.setMessage(R.string.new_favorable_err_message)
				.showButtonDialog(
						new String[]{getString(R.string.new_favorable_err_but_retry),
								getString(R.string.new_favorable_err_but_service),
								getString(R.string.new_favorable_err_but_cancel)},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								DialogUtils.distoryDialog(dialog);
								getNewType1Msg();
							}
						}, 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								DialogUtils.keepDialog(dialog);
								PhoneUtils.dial(MainActivity.this,
										AppSetting.getServiceCall());
							}
						}, 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								DialogUtils.distoryDialog(dialog);
								ToastUtils.showLong(MainActivity.this, R.string.new_favorable_err_cancel_info);
							}
						});
			}
		
			@Override
			public void onSuccess() {
			}
		});
		
		bt.showProcess();
	}
	
	class OnDialpadClickListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every touch event selects the dial tab; only ACTION_DOWN toggles the keypad and is
			// consumed.
			mTabHost.setCurrentTabByTag(TAB_LABEL_DIAL);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				changeDialShowState();
				return true;
			}
			return false;
		}
	}
	
	void call(String name, String number, long pref) {
		// Only the number is used; name and pref are ignored.
		SipCallScreenActivity.showSipCallScreenActivity(getApplicationContext(), null, number, true);
	}

	void entryBroadToNotify() {
		// isFirst is static, and true whenever the guide layout was loaded in this instance, even
		// after the guide is hidden.
		if (mGuideLayout != null) {
			isFirst = true;
		} else {
			isFirst = false;
		}
        Intent intent = new Intent(Constants.DIAL_TITLT_ANIM_OPEN);
		intent.putExtra("isFirst", isFirst);
		sendBroadcast(intent);
	}
	 
	static boolean isFirst = true; 
	static boolean hasNumber = false;
	public static boolean isHasNumber() {
		return hasNumber;
	}
	
	float toXValue = 0, fromXValue = 0;
	@Override
	public void onTabChanged(String tabId) {
		// The underline moves in quarters of the parent width, one quarter per tab: 0, 0.25, 0.5
		// and 0.75. fromXValue takes the previous target, so each animation starts where the last
		// one ended.
		fromXValue = toXValue;
		
		// Reads tab widget children 1 to 3, so all four tabs must already exist.
		TextView contactTextView = (TextView) mTabHost.getTabWidget().getChildAt(1).findViewById(R.id.main_tab_title);
		TextView chargeTextView = (TextView) mTabHost.getTabWidget().getChildAt(2).findViewById(R.id.main_tab_title);
		TextView settingTextView = (TextView) mTabHost.getTabWidget().getChildAt(3).findViewById(R.id.main_tab_title);
		
		contactTextView.setTextSize(12);
		chargeTextView.setTextSize(12);
		settingTextView.setTextSize(12);
		
		if (TAB_LABEL_DIAL.equals(tabId)) {			
			contactTextView.setTextColor(getResources().getColor(R.color.light_gray));
			chargeTextView.setTextColor(getResources().getColor(R.color.light_gray));			
			settingTextView.setTextColor(getResources().getColor(R.color.light_gray));
			toXValue = 0f;
		} else {					
			contactTextView.setTextColor(getResources().getColor(R.color.light_gray));
			chargeTextView.setTextColor(getResources().getColor(R.color.light_gray));			
			settingTextView.setTextColor(getResources().getColor(R.color.light_gray));
			// Leaving the dial tab resets its icon to the plain dial image and closes the dial
			// title animation.
			changeDialIcon(DIAL_PAD_OTHER);
			ImageView icon = (ImageView) mTabHost.getTabWidget()
					.getChildAt(0).findViewById(R.id.main_tab_icon);
			icon.setVisibility(View.VISIBLE);
		
			sendBroadcast(new Intent(Constants.DIAL_TITLT_ANIM_CLOSE));
		}
		
		if (TAB_LABEL_CONTACT.equals(tabId)) {			
			contactTextView.setTextColor(getResources().getColor(R.color.white));
			chargeTextView.setTextColor(getResources().getColor(R.color.light_gray));
			settingTextView.setTextColor(getResources().getColor(R.color.light_gray));
			toXValue = 0.25f;
		}
		
		if (TAB_LABEL_CHARGE.equals(tabId)) {			
			contactTextView.setTextColor(getResources().getColor(R.color.light_gray));
			chargeTextView.setTextColor(getResources().getColor(R.color.white));			
			settingTextView.setTextColor(getResources().getColor(R.color.light_gray));
			toXValue = 0.5f;
		}
		else if (!TAB_LABEL_DIAL.equals(tabId)) {					
			// For non-dial tabs these later calls overwrite mDialShowType: contacts and charge end
			// with SETTING_MOVE, the more tab with CHARGE_MOVE. Neither code has a branch in
			// changeDialIcon, so the icon keeps the DIAL_PAD_OTHER look.
			changeDialIcon(CHARGE_MOVE);
		}
		
		if (TAB_LABEL_SETTING.equals(tabId)) {			
			contactTextView.setTextColor(getResources().getColor(R.color.light_gray));
			chargeTextView.setTextColor(getResources().getColor(R.color.light_gray));			
			settingTextView.setTextColor(getResources().getColor(R.color.white));
			toXValue = 0.75f;
		}
		else if (!TAB_LABEL_DIAL.equals(tabId)) {					
			changeDialIcon(SETTING_MOVE);
		}
		
		long duration = (long)(500*((toXValue-fromXValue)/1));
		if (duration < 0) {
			duration = duration * -1;
		}

		
		// Example: moving from dial to charge slides from 0 to 0.5 of the parent width over 300
		// ms. setFillAfter keeps the underline at its end position.
		mAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromXValue, Animation.RELATIVE_TO_PARENT,
				toXValue, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		mAnimation.setDuration(300);
		mAnimation.setFillAfter(true);
		mAnimationView.setAnimation(mAnimation);
		mAnimation.start();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and unregistered in onStop, so the two calls stay paired;
		// unregistering a receiver that is not registered throws.
		mReceiver.register();
	}
	
	@Override
	protected void onStop() {
		if(mReceiver != null){
			mReceiver.unRegister();
		}
		super.onStop();
	}

	ChangeDialTabReceiver mReceiver = new ChangeDialTabReceiver();
	class ChangeDialTabReceiver extends BroadcastReceiver {
		public void register() {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(CALL_SCREEN);
			intentFilter.addAction(CONTACT_SCREEN);
			intentFilter.addAction(CHARGE_SCREEN);
			intentFilter.addAction(SETTING_SCREEN);
			intentFilter.addAction(GUIDE_CLOSE);
			intentFilter.addAction(GETTING_SIPRES);
			MainActivity.this.registerReceiver(this, intentFilter);
		}
		
		public void unRegister() {
			MainActivity.this.unregisterReceiver(this);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// GETTING_SIPRES is checked on its own, before the tab switching chain.
			if(action.equals(GETTING_SIPRES)){
				getSipRes();
			}
			
			if (action.equals(CHARGE_SCREEN)) {
				mTabHost.setCurrentTabByTag(TAB_LABEL_CHARGE);
			} else if (action.equals(CALL_SCREEN)) {
				mTabHost.setCurrentTabByTag(TAB_LABEL_DIAL);
			} else if (action.equals(CONTACT_SCREEN)) {				
				mTabHost.setCurrentTabByTag(TAB_LABEL_CONTACT);
				intent.getBooleanExtra("groupCall", true);
				MainActivity.this.sendBroadcast(new Intent("groupcall.screen.tab"));
			} else if (action.equals(SETTING_SCREEN)) {
				mTabHost.setCurrentTabByTag(TAB_LABEL_SETTING);
			} else if (action.equals(GUIDE_CLOSE)){
				// Closes the guide only while it is visible, so closeGuideParts does not run a
				// second time.
				if (mGuideLayout != null && mGuideLayout.getVisibility() == View.VISIBLE) {
					closeGuideParts();
				}
			}
		}
	}
	
	private void checkRegister() {
		// While the guide is visible the hint is skipped; closeGuideParts runs it when the guide
		// ends.
		if (mGuideLayout != null && mGuideLayout.getVisibility() == View.VISIBLE) {
			return;
		}
		
		hintRegister();
	}
	
	public void getSipRes() {
		String mUid = UserSetting.getUid();
		if (Strings.isEmpty(mUid)) {
			return;
		}
		String mPwd = UserSetting.getPwd();
		// A login is attempted only when both uid and password are stored, and SIP is opened only
		// after a successful login.
		if (!Strings.isEmpty(mPwd)) { 
			mLoginTask = new LoginTask(this).execute(mUid, mPwd, new LoginTask.Listener() {
				@Override
				public void onCancelled() {
					cancelLoginTask();
				}

				@Override
				public void onSuccess() {
					initSIP();
				}

				@Override
				public void onException(Exception e) {			
				}
			});
		}
	}
	
	private void cancelLoginTask() {
		if (mLoginTask!=null && mLoginTask.isRunning()) {
			mLoginTask.cancel(true); 
			mLoginTask = null;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();	
		// Runs after onStart, so the receiver is already registered when the frozen-account
		// broadcast below is sent.
		refreshMsgNum();	
		refreshSipState();	
		checkRegister();
		restartTimer();
		
		// 账户冻结时跳转到充值界面
		if(AppSetting.isFreeze()){
			// Sent to this activity's own receiver, which switches to the charge tab.
			sendBroadcast(new Intent("charge.screen.tab"));
		}

	}
	
	private void refreshSipState() {
		boolean refresh = UserSetting.isRefresh();	
		// When UserSetting asks for a refresh, SIP login runs here on the main thread rather than
		// on initSIP's thread.
		if(refresh){
			loginSIP();
		}
	}

	private void refreshMsgNum() {
		// A new-message flag shows the badge and is cleared at once, so the next resume hides the
		// badge again. settingView comes from addTab, so this needs setupTabs to have run.
		boolean hasNewMsg = MsgSetting.isNewMsg();
		if(hasNewMsg){
			ImageView main_tab_msg_new = (ImageView)settingView.findViewById(R.id.main_tab_msg_new);
			main_tab_msg_new.setVisibility(View.VISIBLE);
			
			MsgSetting.setNewMsg(false);
		}else{
			ImageView main_tab_msg_new = (ImageView)settingView.findViewById(R.id.main_tab_msg_new);
			main_tab_msg_new.setVisibility(View.GONE);
		}

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The idle timer is stopped while the activity is paused, so no promotion fires in the
		// background.
		cancelEventTimer();
	}
	
	private void showfullScreenDialog() {
		util = PullResourceUtil.getPullResourceUtil(getApplicationContext());
		// The dialog shows only when the "idle" resource is valid and its handler state allows it.
		// Dismissing it restarts the timer, and each showing decrements the resource's count.
		// Otherwise the timer stays off until the next touch or resume.
		if (util.isValid("idle") && util.handlerState("idle", getApplicationContext())) {			
			dialog = util.showFullScreen(this, "idle");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					startEventTimer();
				}
			});
			cancelEventTimer();
			util.minusCount("idle");
		}else{
			cancelEventTimer();
		}
		
}
	/**
	 * Static, so it is shared by every instance: false while the guide is showing and true after
	 * closeGuideParts.
	 */
	static boolean isStartIdleTimer = true;
	private PullResourceUtil util;
	private Dialog dialog;
	
	
	private void restartTimer() {
		// The timer is not restarted while the promotion dialog is still on screen.
		if (isStartIdleTimer) {
			if (dialog != null) {
				if (!dialog.isShowing()) {
					startEventTimer();
				}
			} else {
				startEventTimer();
			}
		}
	}

	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Cancelling on ACTION_DOWN and restarting on UP or CANCEL measures idle time from the
		// last finger lift; the event is still dispatched as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			cancelEventTimer();
		}
		if ((ev.getAction() == MotionEvent.ACTION_UP)
				|| (ev.getAction() == MotionEvent.ACTION_CANCEL)) {
			startEventTimer();
		}
		return super.dispatchTouchEvent(ev);
	}
	
	class TabHostTouch extends GestureDetector.SimpleOnGestureListener {
		static final int ON_TOUCH_DISTANCE = 96;
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A horizontal fling of at least 96 px changes tab, wrapping at both ends. Example: a
			// rightward fling on tab 0 selects the last tab; a leftward fling on the last tab
			// selects tab 0.
			if (e1.getX() - e2.getX() <= - ON_TOUCH_DISTANCE) {
				mCurrTabId = mTabHost.getCurrentTab() - 1;
				if (mCurrTabId < 0) {
					mCurrTabId = mTabHost.getTabCount() - 1;
				}
			} else if (e1.getX() - e2.getX() >= ON_TOUCH_DISTANCE) {
				mCurrTabId = mTabHost.getCurrentTab() + 1;
				if (mCurrTabId == mTabHost.getTabCount()) {
					mCurrTabId = 0;
				}
			} else {
				mCurrTabId = mTabHost.getCurrentTab();
			}
		
			mTabHost.setCurrentTab(mCurrTabId);
			return true;
		}
	}
	int mCurrTabId = 0;
	
	/**
	 * 按返回键时取消空闲计时
	 */	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the down and up back-key events cancel the timer.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			cancelEventTimer();
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	private final int SHOW = 1;
	public static final int SIPSUCCEED = 0;
	public static final int SIPFAILED = 1;
	/**
	 * Static SIP registration result, written from the listener callbacks in handleSIP.
	 */
	public static int SIPState = SIPFAILED;
	
    /**
     * Created on the main thread along with the activity, so handleMessage runs there. This lets
     * the Timer thread ask for the dialog without touching the UI itself.
     */
    private Handler hander = new Handler() {
    		 @Override
    		 public void handleMessage(Message msg) {
    			 switch(msg.what){
    			 case SHOW:
    				 showfullScreenDialog();
    				 break;
    			 }
    		 }
	 };
	
	private void startEventTimer() {
		if (isStartIdleTimer) {
			// Any pending timer is cancelled first, so at most one is scheduled. The delay in
			// milliseconds comes from the "idle" resource's free-time setting.
			util = PullResourceUtil.getPullResourceUtil(getApplicationContext());
			cancelEventTimer();
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					sendMstToShowFullscreen();
				}
			}, util.getfree("idle"));
		}
	}

	private void sendMstToShowFullscreen() {
		Message msg = Message.obtain();
		msg.what = SHOW;
		// Also called directly from onNewIntent for tabs 0 and 2, which shows the promotion
		// without waiting for the idle delay.
		hander.sendMessage(msg);
	}
	
	/**
	 * Static and shared by all instances, so the public static cancelEventTimer can stop it from
	 * anywhere.
	 */
	private static Timer timer;
	public static void cancelEventTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	private SQTSipManger manage;
	SQTSipManger sip;
	private void initSIP(){
		// The SIP login runs on a new thread each time initSIP is called.
		new Thread(new Runnable() {
			public void run() {
				loginSIP();
			}
		}).start();	
	}
	
	private void loginSIP() {
		manage = SQTSipManger.getInstant(getApplicationContext());
		int netState = Runtimes.getNetWorkState();
		String mCallMode = UserSetting.getCallMode();
	
		// SIP opens only when the network type matches the chosen call mode: Wi-Fi with "wifi", or
		// mobile with "3g". Otherwise nothing happens and the refresh flag stays set.
		if (netState == Runtimes.NET_WIFI  &&  Strings.equals("wifi", mCallMode)) {
			handleSIP();
		}
		
		if (netState == Runtimes.NET_MOBILE &&  Strings.equals("3g", mCallMode)) {
			handleSIP();
		}	
	}
	
	private void handleSIP() {
		// Clears the refresh flag first, so refreshSipState does not open SIP again on the next
		// resume.
		UserSetting.markRefresh(false);
		Log.i("see","openSip");
		SipRegistrationListener sipLisener = new SipRegistrationListener(){
			public void onRegistering(String localProfileUri) {
				Log.i("see", "主界面onRegistering");
			}

			public void onRegistrationDone(String localProfileUri,long expiryTime) {
				Log.i("see", "主界面登录成功");
				SIPState = SIPSUCCEED;
			}

			public void onRegistrationFailed(String localProfileUri,int errorCode, String errorMessage) {					
				Log.i("see", "主界面登录失败");
				SIPState = SIPFAILED;
			}				 			
		};
		manage = SQTSipManger.getInstant(getApplicationContext());
		manage.regSipCall(getApplicationContext());
		// The listener is set before openSip so registration callbacks can reach it and update
		// SIPState.
		manage.setSipLisener(sipLisener);	
		manage.openSip();	
	}		
}
