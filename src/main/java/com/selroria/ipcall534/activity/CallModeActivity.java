/*
 * Lets the user pick one of three call modes ("back", "wifi", "3g") kept in UserSetting, plus a
 * flag stored through setCallTpye. Touching a mode row stores that mode, asks UserSetting to
 * refresh, and calls setRadioButton. setRadioButton rebuilds the screen from the stored values: it
 * checks the matching radio button and shows only the check row that belongs to the chosen mode.
 * Both check boxes write the same "0"/"1" value. onCreate must run initView before setRadioButton,
 * because initCheckView fills the layout and check-box fields that setRadioButton reads.
 */
package com.selroria.ipcall534.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.util.Strings;
import com.umeng.analytics.MobclickAgent;

public class CallModeActivity extends Activity {

    /**
     * Check boxes and their rows are assigned in initCheckView and read by setRadioButton, so they
     * stay null until initView has run.
     */
    CheckBox mWifiCheck;
    CheckBox m3gCheck;
    LinearLayout mWifiCheckLy;
    LinearLayout m3gCheckLy;


    /**
     * Values saved through UserSetting.setCallMode and compared in setRadioButton. A stored value
     * that matches none of them leaves the radio buttons as the layout declares them and leaves
     * the check rows untouched.
     */
    public static final String CALL_MODE_BACK = "back";
    public static final String CALL_MODE_WIFI = "wifi";
    public static final String CALL_MODE_3G = "3g";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_mode_activity);
        // initView must come first because setRadioButton dereferences the check fields it
        // assigns.
        initView();
        initBackBtn();
        setRadioButton();
    }

    private void initBackBtn() {
        Button mBack = (Button) findViewById(R.id.call_mode_back);
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               finish();
            }
        });
    }

    private void initView() {
        initCheckView();
        
        final LinearLayout callBackLy = (LinearLayout) findViewById(R.id.call_mode_normal_layout);
        final LinearLayout callWifiLy = (LinearLayout) findViewById(R.id.call_mode_wifi_layout);
        final LinearLayout call3GLy = (LinearLayout) findViewById(R.id.call_mode_3g_layout);
        // DOWN shows the pressed background and returns true so the row keeps receiving the rest
        // of the gesture. UP restores the background, saves the back mode, redraws the selection
        // and marks a refresh. MOVE is consumed without change, and any other action, such as a
        // cancel, only restores the background and returns false.
        callBackLy.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setBackgroundResource(callBackLy,R.drawable.support_card_bk_press);
                    flag = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    setBackgroundResource(callBackLy,R.drawable.support_card_bk);
                    flag = true;
                    // The mode is saved before setRadioButton so that the redraw reads the new
                    // value.
                    UserSetting.setCallMode(CALL_MODE_BACK);
                    setRadioButton();
                    UserSetting.markRefresh(true);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    flag = true;
                } else {
                	setBackgroundResource(callBackLy,R.drawable.support_card_bk);
                }
                return flag;
            }
        });
        // Same gesture handling as the back row, but UP stores the wifi mode, which makes the wifi
        // check row visible.
        callWifiLy.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	setBackgroundResource(callWifiLy,R.drawable.support_card_bk_press);
                    flag = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                	setBackgroundResource(callWifiLy,R.drawable.support_card_bk);
                    flag = true;
                    UserSetting.setCallMode(CALL_MODE_WIFI);
                    setRadioButton();
                    UserSetting.markRefresh(true);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    flag = true;
                } else {
                	setBackgroundResource(callWifiLy,R.drawable.support_card_bk);
                }
                return flag;
            }
        });
        // Same gesture handling again, but UP stores the 3g mode, which shows the 3g check row and
        // hides the wifi one.
        call3GLy.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	setBackgroundResource(call3GLy,R.drawable.support_card_bk_press);
                    flag = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                	setBackgroundResource(call3GLy,R.drawable.support_card_bk);
                    flag = true;
                    UserSetting.setCallMode(CALL_MODE_3G);
                    setRadioButton();
                    UserSetting.markRefresh(true);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    flag = true;
                } else {
                	setBackgroundResource(call3GLy,R.drawable.support_card_bk);
                }
                return flag;
            }
        });
    }
    
    
    private void initCheckView(){
    	mWifiCheckLy=(LinearLayout)findViewById(R.id.call_mode_wifi_check_layout);
    	m3gCheckLy=(LinearLayout)findViewById(R.id.call_mode_3G_check_layout);
    	mWifiCheck=(CheckBox)findViewById(R.id.call_mode_wifi_check);
    	m3gCheck=(CheckBox)findViewById(R.id.call_mode_3G_check);
    	// Checked stores "0" and unchecked stores "1", the encoding setRadioButton reads back.
    	// When setRadioButton changes this box's state, the listener fires too and writes back the
    	// same value.
    	mWifiCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){
					UserSetting.setCallTpye("1");
				}else{
					UserSetting.setCallTpye("0");
				}
				
			}
		});
    	// Writes the same setting as the wifi box, so the other box shows the new value only after
    	// the next setRadioButton.
    	m3gCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked){
					UserSetting.setCallTpye("1");
				}else{
					UserSetting.setCallTpye("0");
				}
			}
		});
    	
    }

    void setRadioButton() {
        RadioButton radioCallback = (RadioButton) findViewById(R.id.call_mode_normal_radio);
        RadioButton radioWifi = (RadioButton) findViewById(R.id.call_mode_wifi_radio);
        RadioButton radio3G = (RadioButton) findViewById(R.id.call_mode_3G_radio);
        // For example, a stored "wifi" checks only radioWifi, shows the wifi check row and hides
        // the 3g one. The three ifs are independent, but at most one can match.
        String mMode=UserSetting.getCallMode();
        if(Strings.equals(CALL_MODE_BACK, mMode)){
    		radioCallback.setChecked(true);
    		radioWifi.setChecked(false);
    		radio3G.setChecked(false);
    		setVisibility(mWifiCheckLy,View.GONE);
    		setVisibility(m3gCheckLy,View.GONE);
    	}
    	if(Strings.equals(CALL_MODE_WIFI, mMode)){
    		radioCallback.setChecked(false);
    		radioWifi.setChecked(true);
    		radio3G.setChecked(false);
    		setVisibility(mWifiCheckLy,View.VISIBLE);
    		setVisibility(m3gCheckLy,View.GONE);
    		
    	}
    	if(Strings.equals(CALL_MODE_3G, mMode)){
    		radioCallback.setChecked(false);
    		radioWifi.setChecked(false);
    		radio3G.setChecked(true);
    		setVisibility(mWifiCheckLy,View.GONE);
    		setVisibility(m3gCheckLy,View.VISIBLE);

    	}
    	// Any stored value other than "0" unchecks both boxes.
    	String mCheck=UserSetting.getCallTpye();
    	if(Strings.equals("0", mCheck)){
    		mWifiCheck.setChecked(true);
    		m3gCheck.setChecked(true);
    	}else{
    		mWifiCheck.setChecked(false);
    		m3gCheck.setChecked(false);
    	}
       
    }
    
   void  setVisibility(View v,int visibility){
	   v.setVisibility(visibility);
   }
   
  void  setBackgroundResource(View v,int id){
	   v.setBackgroundResource(id);
  }
  
//  友盟统计分析
	@Override
	  public void onResume() {
		  super.onResume();
		  // Paired with the onPause call so that the analytics session for this screen covers only
		  // the time it is in the foreground.
		  MobclickAgent.onResume(this);
	 }
	 
	@Override
	  public void onPause() {
		  super.onPause();
		  MobclickAgent.onPause(this);
	 }

}
