/*
 * Runnable that shows a short "server unreachable" toast on the activity held by its
 * ContactsLoader.
 */
package no.dorvinix.teliodroid.activities;

import android.widget.Toast;

import no.dorvinix.teliodroid.Strings;

final class ErrorToastTask implements Runnable {
    private ContactsLoader host;

    ErrorToastTask(ContactsLoader loader) {
        host = loader;
    }

    @Override
    public final void run() {
        Toast.makeText(host.activity, host.activity.getResources().getString(Strings.server_unreachable), Toast.LENGTH_SHORT).show();
    }
}
