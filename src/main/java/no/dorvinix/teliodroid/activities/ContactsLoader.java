/*
 * Runnable that syncs and shows contacts when the network can be used. Without the network it only
 * posts an ErrorToastTask on the activity's handler. With the network it shows a sync
 * notification, syncs the contact store, filters with no search text and updates the list. For the
 * standalone and skycall flavors it then loads photos and filters again. Last, it clears the
 * notification.
 */
package no.dorvinix.teliodroid.activities;

import no.dorvinix.teliodroid.Strings;
import no.dorvinix.teliodroid.app.TeliodroidApp;

final class ContactsLoader implements Runnable {
    final StandaloneContactsActivity activity;

    ContactsLoader(StandaloneContactsActivity activity_) {
        activity = activity_;
    }

    public final void run() {
        if (!TeliodroidApp.getInstance().canUseNetwork()) {
            activity.handler.post(new ErrorToastTask(this));
        }
        else {
            TeliodroidApp.updateSyncNotification(activity, true, activity.getResources().getString(Strings.contacts_loading));
            activity.contactStore.syncContacts();
            activity.filterContacts(null);
            StandaloneContactsActivity.updateContactsList(activity);
            if (TeliodroidApp.getAppFlavor().equals("STANDALONE_APP") ||
        		TeliodroidApp.getAppFlavor().equals("SKYCALL_APP")) {
                activity.contactStore.loadPhotos();
                activity.filterContacts(null);
            }
            TeliodroidApp.updateSyncNotification(activity, false, null);
        }
    }
}
