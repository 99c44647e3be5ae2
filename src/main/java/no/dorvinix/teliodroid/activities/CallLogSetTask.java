package no.dorvinix.teliodroid.activities;

import java.util.ArrayList;

/**
 * Hands a new list of entries to the call log adapter.
 */
final class CallLogSetTask implements Runnable {
    private CallLogActivity activity;
    private ArrayList list;

    CallLogSetTask(CallLogActivity activity, ArrayList list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public final void run() {
        // Adapter updates belong on the UI thread, so post this task there.
        activity.callLogAdapter.setItems(list);
    }
}
