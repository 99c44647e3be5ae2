/*
 * Runnable that appends one call log entry to the given list and then tells the call log adapter
 * that its data changed.
 */
package no.dorvinix.teliodroid.activities;

import java.util.ArrayList;

import no.dorvinix.teliodroid.activities.contacts.CallLogEntry;

final class CallLogAddTask implements Runnable {
    private CallLogActivity activity;
    private ArrayList list;
    private CallLogEntry entry;

    CallLogAddTask(CallLogActivity activity, ArrayList l, CallLogEntry e) {
        this.activity = activity;
        this.list = l;
        this.entry = e;
    }

    @Override
    public final void run() {
        list.add(entry);
        // Notifying after the add lets the list view redraw with the new entry included.
        activity.callLogAdapter.notifyDataSetChanged();
    }
}
