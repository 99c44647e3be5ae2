/*
 * Reacts to proximity readings during a call using two activity fields: wasNear remembers the last
 * side seen, and savedBrightness holds the window brightness from before dimming.
 */
package no.dorvinix.teliodroid.activities;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.WindowManager;

final class ProximitySensorListener implements SensorEventListener {

  private CallActivity activity;
  
  ProximitySensorListener(CallActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  // Dims the screen and disables the button while something is close to the sensor.
  @Override
  public final void onSensorChanged(SensorEvent event) {
    float value = event.values[0];
    WindowManager.LayoutParams params = activity.getWindow().getAttributes();
    // Only a change of side acts. Repeated 0 readings are ignored, so savedBrightness is never
    // overwritten with the dimmed 0.1; for example readings 0, 0, 5 dim once and restore the first
    // brightness.
    if (value > 0.0f && activity.wasNear) {
      activity.hangupButton.setEnabled(true);
      params.screenBrightness = activity.savedBrightness;
      activity.getWindow().setAttributes(params);
      activity.wasNear = false;
    } else if (value == 0.0f && !activity.wasNear) {
      activity.hangupButton.setEnabled(false);
      activity.savedBrightness = params.screenBrightness;
      params.screenBrightness = 0.1f;
      activity.getWindow().setAttributes(params);
      activity.wasNear = true;
    }
  }
}
