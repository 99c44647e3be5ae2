/*
 * Mirrors AnswerDrawerListener, with hangUp in place of answerCall: the CallActivity and both
 * control rows are fixed at construction and used only when the drawer opens.
 */
package no.dorvinix.teliodroid.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;

/**
 * Opening this drawer hangs up immediately, then swaps answerControls out for bottomControls.
 */
final class RejectDrawerListener implements SlidingDrawer.OnDrawerOpenListener {
  
  private CallActivity activity;
  private LinearLayout answerControls;
  private LinearLayout bottomControls;
  
  RejectDrawerListener(CallActivity activity, LinearLayout answerControls, LinearLayout bottomControls) {
    this.activity = activity;
    this.answerControls = answerControls;
    this.bottomControls = bottomControls;
  }

  @Override
  public final void onDrawerOpened() {
    // The rows switch only after hangUp returns; if it throws, answerControls stays shown.
    activity.hangUp();
    answerControls.setVisibility(View.GONE);
    bottomControls.setVisibility(View.VISIBLE);
  }
}
