package no.dorvinix.teliodroid.activities;

/**
 * Calls refresh on the task's activity.
 */
final class ClearMessagesDoneRunnable implements Runnable {
    /** Bound reference to task class. */
    private ClearMessagesTask holder;

    /**
     * Creates the runnable.
     * @param parent Owning task
     */
    ClearMessagesDoneRunnable(final ClearMessagesTask parent) {
        this.holder = parent;
    }

    /** Calls the method on the holder's activity. */
    public final void run() {
        // holder.activity is read when this runs, so whichever activity the task holds at that
        // moment is refreshed.
        holder.activity.refreshConversation();
    }
}
