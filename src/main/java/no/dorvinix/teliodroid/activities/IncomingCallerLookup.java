package no.dorvinix.teliodroid.activities;

import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.util.Contact;
import no.dorvinix.teliodroid.util.ContactResolver;

/**
 * Looks the incoming caller up off the main thread (the phone's contacts, else the number lookup
 * server), then runs again on the main thread to show the contact found on the call screen.
 */
final class IncomingCallerLookup implements Runnable {
    private CallActivity activity;
    private Contact found;

    IncomingCallerLookup(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (found == null) {
            found = ContactResolver.resolveContact(TeliodroidApp.getInstance(), activity.number);
            if (found != null) {
                activity.runOnUiThread(this);
            }
        } else {
            // The contact is set on the main thread, where the other contact updates of the call
            // run, so none of them overwrites it. In the incoming state the status reads the
            // incoming call text, then the name.
            activity.contact = found;
            new CallNumberRunnable(activity).run();
        }
    }
}
