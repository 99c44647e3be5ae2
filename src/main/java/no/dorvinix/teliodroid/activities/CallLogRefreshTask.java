/*
 * Runnable whose only step is calling notifyDataSetChanged on the activity's call log adapter, so
 * the list redraws from its current data.
 */
package no.dorvinix.teliodroid.activities;

/**
 * Refreshes the call log UI.
 */
final class CallLogRefreshTask implements Runnable {
    private CallLogActivity activity;

    CallLogRefreshTask(CallLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.callLogAdapter.notifyDataSetChanged();
    }
}
