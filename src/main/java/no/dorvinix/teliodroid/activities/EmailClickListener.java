/*
 * Invite button listener that lets the user send an email invitation through any app that handles
 * plain-text ACTION_SEND, offered in a chooser.
 */
package no.dorvinix.teliodroid.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.Toast;

import no.dorvinix.teliodroid.Strings;
import no.dorvinix.teliodroid.app.TeliodroidApp;

final class EmailClickListener implements View.OnClickListener {
    private InfoActivity activity;
    private Resources resources;

    EmailClickListener(InfoActivity activity, Resources resources) {
        this.activity = activity;
        this.resources = resources;
    }

    @Override
    public final void onClick(View v) {
        String message = resources.getString(Strings.email_invite);

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        // The subject is the brand name and the body is the invite string resource.
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, TeliodroidApp.getBrandName());
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        try {
            // If no app can take the intent, startActivity throws ActivityNotFoundException, and a
            // short toast says that no email app was found.
            activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, resources.getString(Strings.no_email_app), Toast.LENGTH_SHORT).show();
        }
    }
}
