package com.EldaLio.common;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.EldaLio.sdk.OkSdkManager;

/**
 * A shake of the device asks the SDK to show its float point again (message 7).
 */
public class ShakeSensorEventListener implements SensorEventListener {

    /** Acceleration, beyond gravity, that counts as a shake, in m/s². */
    private static final float SHAKE_THRESHOLD = 15f;

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        if (Math.sqrt(x * x + y * y + z * z) - 9.81f > SHAKE_THRESHOLD) {
            OkSdkManager.getInstance().postMessage(7);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
