/*
 * Reacts to a Facebook logout on the info screen. It tells the user, hides the action button and
 * clears the Facebook state stored by the app.
 */
package no.dorvinix.teliodroid.activities;

import android.content.res.Resources;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import no.dorvinix.teliodroid.Strings;
import no.dorvinix.teliodroid.activities.facebook.LogoutListener;

public final class FacebookLogoutListener implements LogoutListener {
    private InfoActivity activity;
    private Resources resources;

    public FacebookLogoutListener(InfoActivity activity) {
        this.activity = activity;
        this.resources = activity.getResources();
    }

    @Override
    public final void onLogout() {
        Toast.makeText(activity, resources.getString(Strings.facebook_logged_out), Toast.LENGTH_SHORT).show();
        activity.actionButton.setVisibility(View.GONE);
        // The stored id and the cached friends list are both cleared, so neither outlives the
        // logout; dialing is then turned on.
        activity.app.getPreferences().setFacebookId(null);
        activity.app.setFacebookFriends((List) null);
        activity.app.setDialing(true);
    }
}
