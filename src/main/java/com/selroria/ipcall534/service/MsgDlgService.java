/*
 * Pops a system-level dialog that offers two ways to dial a number passed in the intent extras,
 * then stops itself. StartReceiver starts it with the number and channel. handleCommand checks
 * them and calls showDial, whose item handlers either open SipCallScreenActivity or hand the
 * number to PhoneUtils.dial after raising the shared ServiceFlags flag. mDialog and mCalledNum
 * carry state from showDial to the click, and each path ends in dismiss and finish.
 */
package com.selroria.ipcall534.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.selroria.ipcall534.activity.SipCallScreenActivity;
import com.selroria.ipcall534.util.PhoneUtils;

public class MsgDlgService extends Service {

	public static final String NUMBER_KEY = "number";
	public static final String CHANNEL_KEY = "channel";
	String mCalledNum = "";
	int mPhoneChannel = -1;

	AlertDialog mDialog;

	@Override
	public void onStart(Intent intent, int startId) {
		handleCommand(intent, startId);
	}

	void handleCommand(Intent intent, int startId) {
		// START_STICKY lets the system restart the service with a null intent; with nothing to
		// dial, it just stops.
		if (intent == null) {
			finish();
			return;
		}

		mCalledNum = intent.getStringExtra(NUMBER_KEY);
		if (mCalledNum == null || mCalledNum.length() == 0) {
			finish();
		} else {
			mPhoneChannel = intent.getIntExtra(CHANNEL_KEY, -1);
			showDial();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent, startId);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	void showDial(){
		mDialog = new AlertDialog.Builder(this)
		.setTitle(mCalledNum)
		.setIcon(android.R.drawable.ic_menu_call)
		.setItems(new String[]{"省钱通拨号", "原系统拨号"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					dismiss();
					SipCallScreenActivity.showSipCallScreenActivity(getApplicationContext(), null, mCalledNum, true);
					finish();
					break;

				case 1:
					dismiss();
					// The flag is raised before dialing so that StartReceiver lets the next number
					// broadcast through and clears the flag, instead of reopening this dialog.
					ServiceFlags.getInstance().markSysCall(true);
					PhoneUtils.dial(MsgDlgService.this, mCalledNum);
					
					finish();
					break;
				}
			}
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int key, KeyEvent event) {
				// Returning false keeps the dialog's own key handling, so back still cancels it;
				// stopSelf then leads to onDestroy, which dismisses.
				if (key == KeyEvent.KEYCODE_BACK || key == KeyEvent.KEYCODE_CALL) {
					finish();
				}
				return false;
			}
		})
		.create();
        
		// A service has no activity window, so the dialog needs a system alert window type to
		// appear at all.
		mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mDialog.show();
		
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		WindowManager wm = (WindowManager) getSystemService("window");
        Display display = wm.getDefaultDisplay();
        // Portrait uses the full display width and landscape uses half: an 800x480 display gives
        // 400 pixels.
        if(display.getHeight() > display.getWidth()) {
        	lp.width = (int)(display.getWidth() * 1.0); 
        }else{
        	lp.width = (int)(display.getWidth() * 0.5); 
        }
        
        mDialog.getWindow().setAttributes(lp);
	}
	
	public void onDestroy() {
		dismiss();
		super.onDestroy();
	}
	
	void dismiss(){
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;			
		}
		// The exit broadcast goes out on every call, even when the dialog is already gone, such as
		// from onDestroy after a click.
		Intent intent = new Intent();
		intent.setAction("com.selroria.exit.action");  
		sendBroadcast(intent);
	}
	
	void finish(){
		stopSelf();
	}
}
