package no.dorvinix.teliodroid.activities;

/** Background thread that loads voicemail. */
final class VoicemailLoadThread extends Thread {

    /** Reference to the parent voicemail activity. */
    private VoicemailActivity activity;
    
    /**
     * Creates a new background task for loading voicemail.
     * @param activityParam Top level voicemail activity
     */
    VoicemailLoadThread(final VoicemailActivity activityParam) {
        activity = activityParam;
    }

    /** Applies background fetch of voicemail details. */
    public final void run() {
        // Fetch blocks this background thread; both follow-up calls run on it too, and only after
        // fetch returns.
        activity.fetcher.retrieve();
        activity.onFetchFinished();
        VoicemailActivity.clearFetchThread(activity);
    }
}
