/*
 * Runnable that merges two lists of conversations into the activity's message store. Every entry
 * of the server list is inserted as a new conversation. Every entry of the local list is marked
 * received. The conversation view is then refreshed once. A list that is null or empty skips only
 * its own step, and the refresh still runs.
 */
package no.dorvinix.teliodroid.activities;

import java.util.Iterator;
import java.util.List;

import no.dorvinix.teliodroid.util.Conversation;

final class BlobSyncTask implements Runnable {
    private List blobsFromServer;
    private List localBlobs;
    private ContactLoadTask owner;

    BlobSyncTask(ContactLoadTask owner_, List serverList, List localList) {
        owner = owner_;
        blobsFromServer = serverList;
        localBlobs = localList;
    }
    
    public final void run() {
        if (blobsFromServer != null && blobsFromServer.size() > 0) {
            for (Iterator iterator = blobsFromServer.iterator(); iterator.hasNext();) {
                Conversation item = (Conversation) iterator.next();
                owner.activity.messageStore.insertConversation(item);
            }
        }
        
        if (localBlobs != null && localBlobs.size() > 0) {
            for (Iterator iterator = localBlobs.iterator(); iterator.hasNext();) {
                Conversation item = (Conversation) iterator.next();
                owner.activity.messageStore.markReceived(item);
            }
        }
        
        owner.activity.refreshConversation();
    }
}
