package no.dorvinix.teliodroid.activities;

/** Adds a new message item to the adapter. */
final class VoicemailAddRunnable implements Runnable {
    /** Activity reference. */
    private VoicemailActivity activity;
    /** Voicemail to add. */
    private VoicemailEntry entry;
    /** Creates a voicemail adder operation.
     * @param activityParam Reference to main voicemail activity
     * @param entryParam Entry to add to the adapter UI
     */
    VoicemailAddRunnable(final VoicemailActivity activityParam, final VoicemailEntry entryParam) {
        activity = activityParam;
        entry = entryParam;
    }
    /** {@inheritDoc} */
    public final void run() {
        // Adding and notifying in one run keeps the adapter from seeing a changed list without a
        // change notice; progress closes after every add.
        activity.messages.add(entry);
        activity.adapter.notifyDataSetChanged();
        activity.dismissProgress();
    }
}
