package no.dorvinix.teliodroid.activities;

/**
 * Calls refresh on the task's activity.
 */
final class ClearAllDoneRunnable implements Runnable {
    /** Bound reference to task class. */
    private ClearAllTask holder;

    /**
     * Creates the runnable.
     * @param parent Owning task
     */
    ClearAllDoneRunnable(final ClearAllTask parent) {
        this.holder = parent;
    }

    /** Calls the method on the holder's activity. */
    public final void run() {
        holder.activity.refreshConversation();
    }
}
