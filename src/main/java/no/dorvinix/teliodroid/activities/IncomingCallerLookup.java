package no.dorvinix.teliodroid.activities;

import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.util.Contact;
import no.dorvinix.teliodroid.util.ContactResolver;

/**
 * Looks the incoming caller up off the main thread (the phone's contacts, else the number lookup
 * server) and, when a contact is found, shows its name on the call screen.
 */
final class IncomingCallerLookup implements Runnable {
    private CallActivity activity;

    IncomingCallerLookup(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Contact enrichedContact = ContactResolver.resolveContact(TeliodroidApp.getInstance(), activity.number);
        if (enrichedContact != null) {
            activity.contact = enrichedContact;
            // In the incoming state the status reads the incoming call text, then the name.
            activity.runOnUiThread(new CallNumberRunnable(activity));
        }
    }
}
