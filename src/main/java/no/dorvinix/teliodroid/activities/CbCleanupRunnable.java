package no.dorvinix.teliodroid.activities;

/**
 * Calls refresh on the task's activity. */
final class CbCleanupRunnable implements Runnable {
    /** Bound reference to task class. */
    private ContactReloadTask holder;

    /**
     * Creates the runnable.
     * @param parent Owning task
     */
    CbCleanupRunnable(final ContactReloadTask parent) {
        this.holder = parent;
    }

    /** Calls the method on the holder's activity. */
    public final void run() {
        // holder.activity is read when this runs, so whichever activity the task holds at that
        // moment is refreshed.
        holder.activity.refreshConversation();
    }
}
