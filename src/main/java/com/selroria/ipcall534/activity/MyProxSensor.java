/*
 * Wraps the default proximity sensor and turns each reading into a Listener call to close or open
 * the screen. start registers once and records the sensor's maximum range; stop unregisters and
 * clears the sensor so that start can register again.
 */
package com.selroria.ipcall534.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

class MyProxSensor implements SensorEventListener {

	private final SensorManager mSensorManager;
	private Sensor mSensor;
	private float mMaxRange;
	private Listener mListener;

	MyProxSensor(Context context, Listener listener) {
		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		this.mListener = listener;
	}

	// 注册Listener
	void start() {
		// The null check on mSensor keeps repeated start calls from registering twice; devices
		// without a proximity sensor simply get no callbacks.
		if (mSensorManager != null && mSensor == null) {
			mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			if (mSensor != null) {
				mMaxRange = mSensor.getMaximumRange();
				mSensorManager.registerListener(this, mSensor,
						SensorManager.SENSOR_DELAY_UI);
			}
		}
	}

	// 注销Listener
	void stop() {
		if (mSensorManager != null && mSensor != null) {
			mSensorManager.unregisterListener(this);
			mSensor = null;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// 需要实现的方法，暂时没用
	}

	/**
	 * @Description:距离小于传感器最大量程时关闭屏幕，否则开启。
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		try{
		if (event.values != null && event.values.length > 0) {
			float distance = event.values[0];
			// A reading below the maximum range counts as near: with a range of 5.0, a reading of
			// 0.0 calls closeScreen and 5.0 calls openScreen.
			if (distance < this.mMaxRange) {
				Log.i("see" , "reenableKeyguard()");
				mListener.closeScreen();
			} else {
				Log.i("see","disableKeyguard()");
				mListener.openScreen();
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	interface Listener {
		void openScreen();

		void closeScreen();
	}
}
