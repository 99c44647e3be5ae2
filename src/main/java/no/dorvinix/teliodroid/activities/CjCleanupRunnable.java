package no.dorvinix.teliodroid.activities;

/**
 * Calls refresh on the task's activity.
 */
final class CjCleanupRunnable implements Runnable {
    /** Bound reference to task class. */
    private ContactRefreshRunnable holder;

    /**
     * Creates the runnable.
     * @param parent Owning task
     */
    CjCleanupRunnable(final ContactRefreshRunnable parent) {
        this.holder = parent;
    }

    /** Calls the method on the holder's activity. */
    public final void run() {
        holder.activity.refreshConversation();
    }
}
