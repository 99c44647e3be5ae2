package no.dorvinix.teliodroid.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;

/**
 * Also runs on drawer open. It makes the same layout swap as CallDrawerShowListener but reports 0.
 */
final class CallDrawerHideListener implements SlidingDrawer.OnDrawerOpenListener {
  
  private CallActivity activity;
  private LinearLayout firstLayout;
  private LinearLayout secondLayout;

  CallDrawerHideListener(CallActivity activity, LinearLayout firstLayout, LinearLayout secondLayout) {
    this.activity = activity;
    this.firstLayout = firstLayout;
    this.secondLayout = secondLayout;
  }

  @Override
  public final void onDrawerOpened() {
    activity.answerCall(0);
    firstLayout.setVisibility(View.GONE);
    secondLayout.setVisibility(View.VISIBLE);
  }
}
