/*
 * Runnable that tells the contacts adapter of a StandaloneContactsActivity that its list data
 * changed.
 */
package no.dorvinix.teliodroid.activities;

final class ContactsAdapterRefresher implements Runnable {
	private StandaloneContactsActivity activity;

	ContactsAdapterRefresher(StandaloneContactsActivity activity) {
        this.activity = activity;
    }

	public final void run() {
        activity.contactsAdapter.notifyDataSetChanged();
    }
}
