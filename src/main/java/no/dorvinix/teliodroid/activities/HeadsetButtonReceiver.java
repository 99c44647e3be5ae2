/*
 * Lets the headset hook button drive the call screen. Released while a call is incoming, it
 * answers and swaps the answer controls for the bottom in-call controls. Released during an
 * outgoing, progressing or established call, it hangs up; in other states it does nothing.
 */
package no.dorvinix.teliodroid.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import no.dorvinix.teliodroid.Ids;

final class HeadsetButtonReceiver extends BroadcastReceiver {
  
  private CallActivity activity;
  
  HeadsetButtonReceiver(CallActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    if (intent.getAction().equals("android.intent.action.MEDIA_BUTTON")) {
      KeyEvent event = (KeyEvent) intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
      if (event != null) {
        int action = event.getAction();
        int key = event.getKeyCode();
        // Only the key release counts, so one press acts once rather than on both down and up.
        if (action == KeyEvent.ACTION_UP && key == KeyEvent.KEYCODE_HEADSETHOOK) {
          switch (activity.state) {
          case INCOMING:
            activity.answerCall(2);
            LinearLayout bottomControls = (LinearLayout) activity.findViewById(Ids.bottomControls);
            LinearLayout answerControls = (LinearLayout) activity.findViewById(Ids.answerControls);
            answerControls.setVisibility(View.GONE);
            bottomControls.setVisibility(View.VISIBLE);
            break;
            
          case OUTGOING:
          case PROGRESS:
          case ESTABLISHED:
            activity.hangUp();
            
          default:
            break;
          }
        }
        // Every media button broadcast that carries a KeyEvent is aborted here, including other
        // keys and the down press, not only the hook release that acts.
        abortBroadcast();
      }
    }
  }
}
