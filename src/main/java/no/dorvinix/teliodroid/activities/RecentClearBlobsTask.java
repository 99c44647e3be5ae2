package no.dorvinix.teliodroid.activities;


import no.dorvinix.teliodroid.blob.BlobClient;

/** Wraps call for clearing blob database. */
final class RecentClearBlobsTask implements Runnable {
    /** Activity reference. */
    private RecentActivity activity;
    /**
     * Creates a recent clear task.
     * @param pActivity Reference to parent activity
     */
    RecentClearBlobsTask(final RecentActivity pActivity) {
        this.activity = pActivity;
    }
    /** {@inheritDoc} */
    public final void run() {
        /* clear blob storage */            
        activity.messageStore.deleteByPeer(null);
        // As with deleteByPeer, the null filter covers every peer; list and
        // counter refresh only after both deletes return.
        BlobClient.deleteAllBlobs(activity, null);
        RecentActivity.dismissProgress(activity);
        activity.refreshList();
        RecentActivity.loadHistory(activity);
        
    }
}
