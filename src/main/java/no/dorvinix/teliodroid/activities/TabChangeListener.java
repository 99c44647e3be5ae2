/*
 * Reacts to tab switches. Choosing the contacts tab starts the system contact picker, and every
 * switch restyles the tab widget.
 */
package no.dorvinix.teliodroid.activities;

import android.content.Intent;
import android.widget.TabHost;

import no.dorvinix.teliodroid.util.ContactAccessor;

final class TabChangeListener implements TabHost.OnTabChangeListener {
    private Tabs tabs;
    private TabHost host;

    TabChangeListener(Tabs tabs, TabHost host) {
        this.tabs = tabs;
        this.host = host;
    }

    @Override
    public final void onTabChanged(String tabId) {

        // Tab ids are compared ignoring case. The picked contact comes back to tabs under request
        // code PICK_CONTACT.
        if ("contacts".equalsIgnoreCase(tabId)) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_PICK);
            i.setData(ContactAccessor.getInstance().contactsUri);
            tabs.startActivityForResult(i, Tabs.PICK_CONTACT);
        }

        tabs.styleTabWidget(host);
    }
}
