/*
 * Answers through CallActivity.answerCall(0) when its drawer opens, then hides answerControls and
 * shows bottomControls; the three references are fixed at construction and used only in
 * onDrawerOpened.
 */
package no.dorvinix.teliodroid.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;

/**
 * Also runs on drawer open. It makes the same layout swap as VideoAnswerDrawerListener but reports 0.
 */
final class AnswerDrawerListener implements SlidingDrawer.OnDrawerOpenListener {
  
  private CallActivity activity;
  private LinearLayout answerControls;
  private LinearLayout bottomControls;

  AnswerDrawerListener(CallActivity activity, LinearLayout answerControls, LinearLayout bottomControls) {
    this.activity = activity;
    this.answerControls = answerControls;
    this.bottomControls = bottomControls;
  }

  @Override
  public final void onDrawerOpened() {
    activity.answerCall(0);
    // GONE, not INVISIBLE, so the hidden row takes no layout space.
    answerControls.setVisibility(View.GONE);
    bottomControls.setVisibility(View.VISIBLE);
  }
}
