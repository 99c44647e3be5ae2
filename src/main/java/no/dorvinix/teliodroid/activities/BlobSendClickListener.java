package no.dorvinix.teliodroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Send button handler: finishes recording and returns the location, description and optional
 * thumbnail.
 */
final class BlobSendClickListener implements View.OnClickListener {
    private BlobRecordClickListener parent;

    BlobSendClickListener(BlobRecordClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        Intent result = new Intent();
        // The playing flag is cleared before umStop, whose return value becomes the location extra,
        // so onPause does not stop the session a second time.
        parent.activity.playing = false;
        final String location = parent.activity.baresip.umStop();
        result.putExtra("location", location);
        result.putExtra("description", parent.activity.description);
        // The thumbnail is set only for video, so callers must treat this extra as optional.
        if (parent.activity.thumbnail != null) {
            result.putExtra("thumbnail", parent.activity.thumbnail);
        }

        parent.activity.setResult(Activity.RESULT_OK, result);
        parent.activity.finish();
    }
}
