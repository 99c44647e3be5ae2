package no.dorvinix.teliodroid.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;

/**
 * Opening this drawer hangs up immediately, then swaps firstLayout out for secondLayout.
 */
final class CallDrawerOpenedListener implements SlidingDrawer.OnDrawerOpenListener {
  
  private CallActivity activity;
  private LinearLayout firstLayout;
  private LinearLayout secondLayout;
  
  CallDrawerOpenedListener(CallActivity activity, LinearLayout firstLayout, LinearLayout secondLayout) {
    this.activity = activity;
    this.firstLayout = firstLayout;
    this.secondLayout = secondLayout;
  }

  @Override
  public final void onDrawerOpened() {
    activity.hangUp();
    firstLayout.setVisibility(View.GONE);
    secondLayout.setVisibility(View.VISIBLE);
  }
}
