/*
 * Turns raw accelerometer events into counted shake callbacks for one listener. The only state is
 * the time and count of the last counted shake, and it is kept across events.
 */
package com.renlaria.android.coffeeexternal;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports shakes from the accelerometer: a jolt above 2.7 g counts once per half second, and the
 * count starts again after three seconds without one.
 */
public class ShakeDetector implements SensorEventListener {

	public interface OnShakeListener {
		void onShake(int count);
	}

	private static final float SHAKE_THRESHOLD_GRAVITY = 2.7F;
	private static final int SHAKE_SLOP_TIME_MS = 500;
	private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;

	private OnShakeListener mListener;
	private long mShakeTimestamp;
	private int mShakeCount;

	public void setOnShakeListener(OnShakeListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (mListener == null)
			return;
		// Dividing by standard gravity gives each axis in g, so a phone at rest measures about 1 g
		// in total.
		float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
		float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
		float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
		float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);
		if (gForce > SHAKE_THRESHOLD_GRAVITY) {
			long now = System.currentTimeMillis();
			// A jolt within 500 ms of the last counted one belongs to the same shake and is
			// dropped; e.g. last at 1000, now 1300: 1500 > 1300, so it returns.
			if (mShakeTimestamp + SHAKE_SLOP_TIME_MS > now)
				return;
			// After more than 3000 ms without a counted jolt the count restarts, so the next
			// callback gets 1. The timestamp starts at 0, so the first jolt always starts from a
			// zero count.
			if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now)
				mShakeCount = 0;
			mShakeTimestamp = now;
			mShakeCount++;
			mListener.onShake(mShakeCount);
		}
	}
}
