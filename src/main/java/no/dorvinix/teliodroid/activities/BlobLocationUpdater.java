package no.dorvinix.teliodroid.activities;

import android.content.Intent;

final class BlobLocationUpdater implements Runnable {
    private String location;
    private ContactImageTask owner;

    BlobLocationUpdater(ContactImageTask owner_, String blobLocation) {
        owner = owner_;
        location = blobLocation;
    }

    public final void run() {
        // The thumbnail was uploaded by ContactImageTask on the worker thread.
        // A re-send updates the stored row. Otherwise a new row is inserted and its id, cast to
        // int, becomes the conversation id.
        if (owner.resend) {
            owner.activity.messageStore.updateLocation(owner.item, location);
        }
        else {
            long rowId = owner.activity.messageStore.insertConversation(owner.item);
            owner.item.setConvid((int) rowId);
        }
        
        // The refresh broadcast and the switch to VIEWING happen on both paths.
        Intent intent = new Intent("no.dorvinix.REFRESH_VIEW");
        owner.activity.sendBroadcast(intent);
        owner.activity.setMode(ComposeMode.VIEWING);
    }
}
