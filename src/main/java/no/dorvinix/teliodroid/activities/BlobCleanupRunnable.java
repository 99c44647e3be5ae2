/*
 * Deletes the file at task.path, closes the recorder's progress dialog, then finishes the
 * recorder, returning filePath as its result if that file exists and setting RESULT_CANCELED
 * otherwise.
 */
package no.dorvinix.teliodroid.activities;

import android.app.Activity;

import java.io.File;

final class BlobCleanupRunnable implements Runnable {

  private VideoNormalizeTask task;

  BlobCleanupRunnable(VideoNormalizeTask task) {
    this.task = task;
  }

  @Override
  public final void run() {
    new File(task.path).delete();
    task.recorder.dismissProgressDialog();
    File file = new File(task.recorder.filePath);
    if (file.exists()) {
      task.recorder.returnResult(task.recorder.filePath);
    } else {
      task.recorder.setResult(Activity.RESULT_CANCELED);
    }
    task.recorder.finish();
  }
}
