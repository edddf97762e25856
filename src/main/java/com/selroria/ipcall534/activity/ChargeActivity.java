/*
 * Shows the recharge menu and a web panel with promotional text. One shared touch listener serves
 * six entry rows. On release, the four card rows open ChargeEntryActivity with a type code and
 * title/info strings, the Alipay row opens AlipyActivity when MobileSecurePayHelper's check
 * passes, and the last row opens a web page keyed by the user id; each path first sends the user
 * to login if LoginUtils says it is needed. Each onResume reloads the panel through
 * showPrivilegeInfo and showWebView, which share the times counter and MsgSetting's new-message
 * flag to decide caching and a single reload.
 */
package com.selroria.ipcall534.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.alipay.MobileSecurePayHelper;
import com.selroria.ipcall534.setting.MsgSetting;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.util.Exceptions;
import com.selroria.ipcall534.util.IOUtils;
import com.selroria.ipcall534.util.LoginUtils;
import com.selroria.ipcall534.util.ResourceUtils;
import com.selroria.ipcall534.util.Strings;
import com.selroria.ipcall534.util.WebUtils;
import com.umeng.analytics.MobclickAgent;

public class ChargeActivity extends ExitHintActivity {

	/**
	 * Type codes sent as the "charge_type" extra. They are assigned only for the four card rows.
	 */
	public static final int MOBILE = 0;
	public static final int UNION = 1;
	public static final int TELECOM = 2;
	public static final int SQT = 3;
	
	ImageView[] mImages;
	
	 @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.charge_activity);
	    setupChargeEnty();
	  }
	 
	 /**
	  * The listener returns false, so the ScrollView still performs its own scrolling. onResume
	  * calls this on every resume, replacing the previous listener.
	  */
	 private void getChargeInfo(){
		 final ScrollView mScroll=(ScrollView)findViewById(R.id.charge_scroll);
		 final LinearLayout mLy=(LinearLayout)findViewById(R.id.charge_layout);
		 mScroll.setOnTouchListener(new View.OnTouchListener() {
			 
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					mScroll.getScrollY();
					mLy.getHeight();
					mScroll.getHeight();
				}
				return false;
			}
		});
		 
	 }
	 
	 void setupChargeEnty() {
		 // One listener instance serves all six rows and tells them apart by view id in onTouch.
		 View.OnTouchListener mTouchListener=new ChargeEntryClickListener();
		 findViewById(R.id.charge_mobile_layout).setOnTouchListener(mTouchListener);
		 findViewById(R.id.charge_union_layout).setOnTouchListener(mTouchListener);
		 findViewById(R.id.charge_telecom_layout).setOnTouchListener(mTouchListener);
		 findViewById(R.id.charge_sqt_layout).setOnTouchListener(mTouchListener);
		 findViewById(R.id.charge_alipay_layout).setOnTouchListener(mTouchListener);
		 findViewById(R.id.charge_more_layout).setOnTouchListener(mTouchListener);
	 }
	 
	/**
	 * Switches a row's icon and label between the pressed look (white text) and the normal look
	 * (black text), chosen by the row's layout id. The Alipay row keeps the same icon in both
	 * states and changes only its text color, and ids outside the six rows are ignored.
	 */
	public void setImageRes(View v, boolean isClick) {
		switch (v.getId()) {
		case R.id.charge_mobile_layout:
			ImageView mobileImage = (ImageView) findViewById(R.id.charge_mobile_image);
			TextView moblieText=(TextView)findViewById(R.id.charge_mobile_item);
			if (isClick) {
				mobileImage.setBackgroundResource(R.drawable.charge_yidong_click);
				moblieText.setTextColor(getResources().getColor(R.color.white));
			} else {
				mobileImage.setBackgroundResource(R.drawable.charge_yidong);
				moblieText.setTextColor(getResources().getColor(R.color.black));
			}
			break;
		case R.id.charge_union_layout:
			ImageView unionImage = (ImageView) findViewById(R.id.charge_union_image);
			TextView unionText=(TextView)findViewById(R.id.charge_union_item);
			if (isClick) {
				unionImage.setBackgroundResource(R.drawable.charge_liantong_click);
				unionText.setTextColor(getResources().getColor(R.color.white));
			} else {
				unionImage.setBackgroundResource(R.drawable.charge_liantong);
				unionText.setTextColor(getResources().getColor(R.color.black));
			}
			break;
		case R.id.charge_telecom_layout:
			ImageView telecomImage = (ImageView) findViewById(R.id.charge_telecom_image);
			TextView telecomText=(TextView)findViewById(R.id.charge_telecom_item);
			if (isClick) {
				telecomImage.setBackgroundResource(R.drawable.charge_dianxin_click);
				telecomText.setTextColor(getResources().getColor(R.color.white));
			} else {
				telecomImage.setBackgroundResource(R.drawable.charge_dianxin);
				telecomText.setTextColor(getResources().getColor(R.color.black));
			}
			break;
		case R.id.charge_sqt_layout:
			ImageView sqtImage = (ImageView) findViewById(R.id.charge_sqt_image);
			TextView sqtText=(TextView)findViewById(R.id.charge_sqt_item);
			if (isClick) {
				sqtImage.setBackgroundResource(R.drawable.charge_sqt_card_click);
				sqtText.setTextColor(getResources().getColor(R.color.white));
			} else {
				sqtImage.setBackgroundResource(R.drawable.charge_sqt_card);
				sqtText.setTextColor(getResources().getColor(R.color.black));
			}

			break;
		case R.id.charge_alipay_layout:
			ImageView alipayImage = (ImageView) findViewById(R.id.charge_alipay_image);
			TextView alipayText=(TextView)findViewById(R.id.charge_alipay_item);
			if (isClick) {
				alipayImage.setBackgroundResource(R.drawable.charge_alipy);
				alipayText.setTextColor(getResources().getColor(R.color.white));
			} else {
				alipayImage.setBackgroundResource(R.drawable.charge_alipy);
				alipayText.setTextColor(getResources().getColor(R.color.black));
			}
			break;
		case R.id.charge_more_layout:
			ImageView moreImage = (ImageView) findViewById(R.id.charge_more_image);
			TextView moreText=(TextView)findViewById(R.id.charge_more_item);
			if (isClick) {
				moreImage.setBackgroundResource(R.drawable.charge_more_click);
				moreText.setTextColor(getResources().getColor(R.color.white));
			} else {
				moreImage.setBackgroundResource(R.drawable.charge_more);
				moreText.setTextColor(getResources().getColor(R.color.black));
			}
			break;
		}

	}

	
	
	 class ChargeEntryClickListener implements View.OnTouchListener {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean status = false;
				// Looks the touched row up by its id so it can be handled as a LinearLayout.
				LinearLayout mLys=(LinearLayout)findViewById(v.getId());
				// Returning true on DOWN keeps the rest of the gesture coming to this listener.
				// The release then resets the visuals before acting.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mLys.setBackgroundResource(R.drawable.support_card_extend_bk_click);
					status = true;
					setImageRes(v, true);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mLys.setBackgroundResource(R.drawable.support_card_extend_bk);
					setImageRes(v, false);
					
					// -1 marks "no card row". For example, releasing on charge_union_layout sets
					// type UNION (1) with the union title and info strings, while the Alipay and
					// more rows return from inside the switch and never reach startChargeEntry.
					int chargeType = -1;
					int titleId = -1;
					int inforId = -1;
					switch (v.getId()) {
					case R.id.charge_mobile_layout:
						chargeType = MOBILE;
						titleId = R.string.charge_mobile_card;
						inforId = R.string.charge_mobile_info;
						break;
					case R.id.charge_union_layout:
						chargeType = UNION;
						titleId = R.string.charge_union_card;
						inforId = R.string.charge_union_info;
						break;
					case R.id.charge_telecom_layout:
						chargeType = TELECOM;
						titleId = R.string.charge_telecom_card;
						inforId = R.string.charge_telecom_info;
						break;
					case R.id.charge_sqt_layout:
						chargeType = SQT;
						titleId = R.string.charge_sqt_card;
						inforId = R.string.charge_sqt_info;
						break;
					case R.id.charge_alipay_layout:
						detectalipayService();
						status = true;
						return status;
					case R.id.charge_more_layout:
						moreCharge();
						status = true;
						return status;

					}
					// Guards against an id not handled above, which leaves chargeType at -1.
					if(chargeType!=-1)
				    startChargeEntry(chargeType, titleId, inforId);
					status = true;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					status = false;
				} else {
					// Any other action, such as a cancel, restores the normal look without acting
					// and returns false.
					mLys.setBackgroundResource(R.drawable.support_card_extend_bk);
					setImageRes(v, false);
				}
				return status;
			}
		}
	
	 /**
	  * Does nothing when detectMobile_sp returns false. Otherwise it logs in first or opens
	  * AlipyActivity.
	  */
	 void detectalipayService(){
	    	MobileSecurePayHelper secureHelper=new MobileSecurePayHelper(this);
	    	if(secureHelper.detectMobile_sp()){
	    		if(LoginUtils.needsLogin(this)){
	    			LoginUtils.login(this);
	    		}else{
	    			Intent intent=new Intent(ChargeActivity.this,AlipyActivity.class);
	    			startActivity(intent);
	    		}
	    	}
	    }
	 void moreCharge(){
		 // The URL is built before the login check by appending the user id to the configured
		 // prefix.
		 String url = getString(R.string.more_charge_url)+UserSetting.getUid();
			if(LoginUtils.needsLogin(this)){
    			LoginUtils.login(this);
    		}else{
    			 // Flags that the balance needs reloading before handing off to the web page.
    			 UserSetting.markisNeedBalance(true);
    		     WebUtils.open(ChargeActivity.this, url); 
    		}
	 }
	 /**
	  * On success, passes the type code and the resolved title and info text as the "charge_type",
	  * "charge_title" and "charge_infor" extras.
	  */
	 void startChargeEntry(final int chargeType, final int titleRes,
				final int inforRes) {
		    if (LoginUtils.needsLogin(this)) {
					LoginUtils.login(this);
			}else{
				Intent intent = new Intent(this,ChargeEntryActivity.class);
				intent.putExtra("charge_type", chargeType);
				intent.putExtra("charge_title", getString(titleRes));
				intent.putExtra("charge_infor", getString(inforRes));
				startActivity(intent);
			}	
	}
	 
	 
	/**
	 * Uses the stored favour message, passed through IOUtils.toUnixString, or falls back to the
	 * raw secret_txt resource when the message is empty.
	 */
	void showPrivilegeInfo() {
		String msg = MsgSetting.getFavour();
		if (Strings.isEmpty(msg)) {
			msg = new ResourceUtils(this).getStringFromRawResource(R.raw.secret_txt);
		}else{
			msg=IOUtils.toUnixString(msg);
		}
	    showWebView(msg ,false); 
	}
	
	  /**
	   * Counts reloads triggered from onProgressChanged. At most one reload happens per reset, and
	   * the counter is reset only when a new message is loaded without cache.
	   */
	  int times=0;
	  void showWebView(String msg ,final boolean isErroePage) {
		WebView webView = (WebView) findViewById(R.id.charge_new_info);
		webView.getSettings().setJavaScriptEnabled(true);
		
		// A message already viewed may come from cache. A new one is fetched without cache and
		// re-arms the single reload in onProgressChanged.
		if(!MsgSetting.isNewMsgView()){
			webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webView.getSettings().setBlockNetworkImage(false);
		}
		else{
			times=0;
			webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
		}
		
		String msgCopy = msg.trim();
		boolean isNet = msgCopy.startsWith("<p>") && msgCopy.endsWith("</p>")
				&& (msgCopy.length() - msgCopy.replace("<p>", "").length())
						/ 3 == 1;
		if (isNet) {
			msgCopy = msgCopy.replace("\n", "").replace("\t", "")
					.replace("\r", "");
			msg = msgCopy.substring(msgCopy.indexOf("<p>") + 3,
					msgCopy.indexOf("</p>"));
		}
		if (msg.startsWith("http://")) {
			webView.loadUrl(msg);
			webView.removeCallbacks(null);
		} else {
				webView.loadDataWithBaseURL("file:///android_asset/", msg,
						"text/html", "utf-8", null);
				webView.removeCallbacks(null);
		}
		webView.setFocusable(false);
		
		ProgressBar mBar = (ProgressBar) findViewById(R.id.progressBar_charge);
		mBar.setMax(100);
		
		webView.clearFocus(); 
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				ProgressBar mBar = (ProgressBar) findViewById(R.id.progressBar_charge);
				mBar.setProgress(newProgress);
				// At full progress, a normal page clears the new-message flag so later loads may
				// use cache. The first completion with times at 0 reloads the panel once through
				// showPrivilegeInfo. Trace for a new message: times is reset to 0, the page loads
				// without cache, completion sets times to 1 and reloads with cache, and that
				// second completion does not reload again.
				if(newProgress==100){
					if(!isErroePage){
						MsgSetting.setNewMsgView(false);
					}
					if(times<1){
						times++;
						showPrivilegeInfo();
					}
				   setProgressBarVisibility(View.GONE);
				   setWebViewVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}

		});
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// On a load error the bundled raw text is shown instead, flagged as an error page
				// so that the new-message flag stays set.
				String msg = new ResourceUtils(ChargeActivity.this).getStringFromRawResource(R.raw.secret_txt);
				showWebView(msg,true);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link the page follows is handed to an external ACTION_VIEW app, and true
				// is returned so the WebView itself never navigates. Failures, such as no app to
				// handle the link, are ignored.
				try{
					 Intent myIntent = new Intent(Intent.ACTION_VIEW);//打开浏览器
			        Uri uri = Uri.parse(url);//获取Uri对像
			        myIntent.setData(uri);//设置要打开的连接
			        startActivity(myIntent);//执行隐式意图
				}catch (Exception e) {
					Exceptions.ignore(e);
				}
				return true;
			}
		});

	}
	
	
     
	  void setProgressBarVisibility(int visibility) {
		ProgressBar mBar = (ProgressBar) findViewById(R.id.progressBar_charge);
		mBar.setVisibility(visibility);
	}
	
	  void setWebViewVisibility(int visibility){
		WebView mWeb = (WebView) findViewById(R.id.charge_new_info);
		mWeb.setVisibility(visibility);
	}
	

/**
 * Position of the last ACTION_DOWN, used as the origin for the drag angle in dispatchTouchEvent.
 */
float y; 
float x;
/**
 * Threshold in radians, about 34 degrees from horizontal, below which a drag is treated as
 * horizontal.
 */
final float ANGLE=0.6f;

 
 

// Keeps near-horizontal drags from scrolling vertically
@Override
public boolean dispatchTouchEvent(MotionEvent ev) {
	
	if(ev.getAction()==MotionEvent.ACTION_DOWN) {
	  this.y = ev.getY(); 
	  this.x=ev.getX();
	}
	if(ev.getAction()==MotionEvent.ACTION_MOVE) {
		// atan(dy/dx) gives the drag's angle from horizontal. For dx = 100 and dy = 30 it is about
		// 0.29, below ANGLE; dx = 20 and dy = 30 gives about 0.98, which passes through unchanged.
		// With dx = 0 the float division gives infinity (angle π/2) or NaN, and neither passes the
		// test below.
		double angle=Math.atan((ev.getY()-y)/(ev.getX()-x));
		
		if( Math.abs(angle)- ANGLE<0){
			// Shifts the event back to the DOWN y-coordinate so scrolling children see no vertical
			// movement.
			ev.offsetLocation(0,y-ev.getY());
		}
	}
	// The possibly adjusted event still goes through normal dispatch.
	return super.dispatchTouchEvent(ev);
}


 @Override
	  public void onResume() {
		  super.onResume();
		  // Runs on every resume, so the panel reloads each time the screen returns to the
		  // foreground.
		  getChargeInfo();
		  showPrivilegeInfo();
		  MobclickAgent.onResume(this);
	 }
	 
	@Override
	  public void onPause() {
		  super.onPause();
		  MobclickAgent.onPause(this);
	 }
}
