/*
 * Registers itself with the default light sensor at normal delay once, when built, and keeps only
 * the latest reading for getLevel to return.
 */
package liveness;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/** Ambient light in lux from the light sensor; 0 until the sensor reports (or without one). */
public final class BrightnessMeter implements SensorEventListener {
    private float level;

    public BrightnessMeter(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A missing sensor service or a device without a light sensor leaves nothing registered,
        // so level keeps its default.
        Sensor light = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (light != null) {
            sensorManager.registerListener(this, light, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public float getLevel() {
        return level;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each event overwrites the previous value, with no smoothing.
        level = event.values[0];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
