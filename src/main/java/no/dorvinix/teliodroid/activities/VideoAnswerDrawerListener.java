/*
 * Turns the opening of a sliding drawer into answering the call: the listener keeps the
 * CallActivity and both control rows from construction, and each open answers through that
 * activity before it switches the rows.
 */
package no.dorvinix.teliodroid.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;

/**
 * On drawer open, reports 1 to answerCall and swaps answerControls out for bottomControls.
 */
final class VideoAnswerDrawerListener implements SlidingDrawer.OnDrawerOpenListener {

  private CallActivity activity;
  private LinearLayout answerControls;
  private LinearLayout bottomControls;

  VideoAnswerDrawerListener(CallActivity activity, LinearLayout answerControls, LinearLayout bottomControls) {
    this.activity = activity;
    this.answerControls = answerControls;
    this.bottomControls = bottomControls;
  }

  @Override
  public final void onDrawerOpened() {
    // If answerCall throws, the rows are left unchanged.
    activity.answerCall(1);
    answerControls.setVisibility(View.GONE);
    bottomControls.setVisibility(View.VISIBLE);
  }
}
