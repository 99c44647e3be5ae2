/*
 * Runnable that saves a conversation item's blob to the path from newBlobPath, dismisses the
 * progress dialog and posts MessageOpenRunnable to the main handler.
 */
package no.dorvinix.teliodroid.activities;

import no.dorvinix.teliodroid.blob.BlobClient;
import no.dorvinix.teliodroid.util.Conversation;

final class MessageDownloadTask implements Runnable {
    final ContactConversationActivity activity;
    final Conversation item;

    MessageDownloadTask(ContactConversationActivity parent, Conversation conversation) {
        activity = parent;
        item = conversation;
    }

    @Override
    public final void run() {
        BlobClient.saveBlob(activity, item, ContactConversationActivity.newBlobPath());
        activity.dismissProgressDialog();
        activity.mainHandler.post(new MessageOpenRunnable(this));
    }
}
