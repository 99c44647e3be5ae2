package no.dorvinix.teliodroid.activities;

import android.graphics.Rect;

/**
 * Places the local preview as a picture in picture, a quarter of the
 * video view's shorter side wide, at the preview rectangle's corner.
 */
final class PipUpdateRunnable implements Runnable {
  
  private CallActivity activity;

  PipUpdateRunnable(CallActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    // The first run only creates the video view. The preview is placed on a later run.
    if (activity.videoView == null) {
      new VideoSetupRunnable(activity).run();
    } else {
      int width = activity.videoView.getWidth();
      int height = activity.videoView.getHeight();
      
      int xsize;
      int ysize;
      // A 640 by 480 view gives xsize 120 and ysize 90, a 4:3 box.
      if (width > height) {
        xsize = height / 4;
        ysize = xsize * 3 / 4;
      } else {
        xsize = width / 4;
        ysize = xsize * 3 / 4;
      }
      
      Rect box = activity.app.getPreviewRect();
      activity.app.getBaresip().pip(true, box.left, box.top, xsize, ysize, 10);
    }
  }
}
