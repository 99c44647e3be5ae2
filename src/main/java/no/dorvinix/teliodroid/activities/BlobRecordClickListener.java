/*
 * Handles the record button in BlobActivity. It ends capture through umStream and makes a
 * thumbnail for video, then turns the button slot into a send button whose listener finishes the
 * activity with the result.
 */
package no.dorvinix.teliodroid.activities;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;

import java.nio.ByteBuffer;

import no.dorvinix.teliodroid.Ids;

final class BlobRecordClickListener implements View.OnClickListener {
    final BlobActivity activity;

    BlobRecordClickListener(BlobActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.isAudio()) {
            // Audio: umStream is called with no buffer and no thumbnail is made.
            activity.baresip.umStream(null);
        } else {
            if (activity.isVideo()) {
                // grab a 352x288 frame and scale it down to a thumbnail
                byte[] buffer;
                // umStream fills this buffer. For RGB_565, copyPixelsFromBuffer needs at least 352
                // × 288 × 2 = 202,752 bytes, and this buffer holds more than that.
                buffer = new byte[405504];
                Bitmap bitmap = Bitmap.createBitmap(352, 288, Bitmap.Config.RGB_565);
                activity.baresip.umStream(buffer);
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(buffer));
                // Filtering is off (false). When the blob is neither audio nor video, the
                // thumbnail field keeps its previous value.
                activity.thumbnail = Bitmap.createScaledBitmap(bitmap, 128, 96, false);
            }
        }

        activity.stopButton.setVisibility(View.GONE);
        // stopButton is repointed to the send button, so any later code using that field acts on
        // the send button.
        activity.stopButton = (ImageButton) activity.findViewById(Ids.send_button);
        activity.stopButton.setVisibility(View.VISIBLE);
        // The listener gets this object and reaches the activity through its activity field.
        activity.stopButton.setOnClickListener(new no.dorvinix.teliodroid.activities.BlobSendClickListener(this));
    }
}
