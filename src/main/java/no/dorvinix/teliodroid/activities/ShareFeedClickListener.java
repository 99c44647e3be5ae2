/*
 * Opens the Facebook feed dialog from the info screen with the share message and link taken from
 * string resources.
 */
package no.dorvinix.teliodroid.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import no.dorvinix.teliodroid.Strings;

final class ShareFeedClickListener implements View.OnClickListener {
    private InfoActivity activity;
    private Resources resources;

    ShareFeedClickListener(InfoActivity activity, Resources resources) {
        this.activity = activity;
        this.resources = resources;
    }

    @Override
    public final void onClick(View v) {
        // message and link are the feed dialog's parameter names; FacebookPostListener receives
        // the outcome.
        Bundle params = new Bundle();
        params.putString("message", resources.getString(Strings.share_message));
        params.putString("link", resources.getString(Strings.share_link));

        // post on user's wall.
        activity.session.dialog(activity, "feed", params, new FacebookPostListener(activity));
    }
}
