/*
 * Uploads one conversation item's blob and stores the returned location on the item. It uploads a
 * thumbnail when it can, then hands the location to BlobLocationUpdater on the main handler.
 */
package no.dorvinix.teliodroid.activities;

import android.graphics.Bitmap;

import no.dorvinix.teliodroid.blob.BlobClient;
import no.dorvinix.teliodroid.util.Conversation;

final class ContactImageTask implements Runnable {
    final ContactConversationActivity activity;
    final Conversation item;
    final Bitmap bitmap;
    final boolean resend;

    ContactImageTask(ContactConversationActivity parent, Conversation conversation, Bitmap bmp, boolean resend) {
        activity = parent;
        item = conversation;
        bitmap = bmp;
        this.resend = resend;
    }

    @Override
    public final void run() {
        String location = BlobClient.sendBlob(item, activity);
        // The location is set on the item even when it is null or the unknown marker.
        item.setLocation(location);
        // The thumbnail is stored only with a location and a bitmap; uploading it belongs here,
        // off the main thread.
        if (location != null && !location.equals("unknown_location") && bitmap != null) {
            BlobClient.setThumbnail(activity, bitmap, location);
        }
        activity.dismissProgressDialog();
        // BlobLocationUpdater gets the same location value, which may be null or the unknown
        // marker.
        activity.mainHandler.post(new BlobLocationUpdater(this, location));
    }
}
