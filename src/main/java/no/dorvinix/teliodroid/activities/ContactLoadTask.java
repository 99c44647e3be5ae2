/*
 * Fetches new blobs for the conversation. When the fetch returns a result, it posts the added and
 * received message lists to the main handler as a BlobSyncTask.
 */
package no.dorvinix.teliodroid.activities;

import java.util.List;

import no.dorvinix.teliodroid.blob.BlobClient;
import no.dorvinix.teliodroid.blob.BlobSyncResult;

final class ContactLoadTask implements Runnable {
    final ContactConversationActivity activity;

    ContactLoadTask(ContactConversationActivity parent) {
        activity = parent;
    }

    @Override
    public final void run() {
        BlobSyncResult result = BlobClient.fetchBlobs(activity);
        // The progress dialog is dismissed on both paths. A null result posts no sync task, so the
        // screen is not updated.
        if (result != null) {
            final List addedMessages = result.getAddedMessages();
            final List receivedMessages = result.getReceivedMessages();
            activity.dismissProgressDialog();
            activity.mainHandler.post(new BlobSyncTask(this, addedMessages, receivedMessages));
        } else {
            activity.dismissProgressDialog();
        }
    }
}
