package no.dorvinix.teliodroid.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;

/**
 * On drawer open, reports 1 to answerCall and swaps firstLayout out for secondLayout.
 */
final class CallDrawerShowListener implements SlidingDrawer.OnDrawerOpenListener {

  private CallActivity activity;
  private LinearLayout firstLayout;
  private LinearLayout secondLayout;

  CallDrawerShowListener(CallActivity activity, LinearLayout firstLayout, LinearLayout secondLayout) {
    this.activity = activity;
    this.firstLayout = firstLayout;
    this.secondLayout = secondLayout;
  }

  @Override
  public final void onDrawerOpened() {
    activity.answerCall(1);
    firstLayout.setVisibility(View.GONE);
    secondLayout.setVisibility(View.VISIBLE);
  }
}
