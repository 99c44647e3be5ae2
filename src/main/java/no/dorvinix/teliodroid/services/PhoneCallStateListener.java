package no.dorvinix.teliodroid.services;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Mirrors the GSM call state into the app's GSM call state, which the service reads to reject
 * incoming SIP calls during a GSM call.
 */
final class PhoneCallStateListener extends PhoneStateListener {

  private TeliodroidService service;

  PhoneCallStateListener(TeliodroidService service) {
    this.service = service;
  }

  @Override
  public final void onCallStateChanged(int state, String incomingNumber) {

    service.app.setGsmCallState(state);
    switch (state) {

      case TelephonyManager.CALL_STATE_IDLE:
        // Report the end of a GSM call while the app is in the foreground
        if (service.app.isInForeground()) {
          // GSM call start and end are queued as events only while the app is in the foreground.
          // Ringing queues nothing.
          service.app.getEventQueue().add("no.dorvinix.GSM_CALL_END/noop");
        }
        break;

      case TelephonyManager.CALL_STATE_OFFHOOK:
        // Report the start of a GSM call while the app is in the foreground
        if (service.app.isInForeground()) {
            service.app.getEventQueue().add("no.dorvinix.GSM_CALL_START/noop");
        }
        break;

      case TelephonyManager.CALL_STATE_RINGING:
        break;

      default:
        String msg = "Unknown phone state=" + state;
        break;
    }
  }

}
