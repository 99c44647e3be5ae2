/*
 * Completion listener for the feed dialog. When a post was made, it requests that post through the
 * activity's session helper and passes the reply to WallPostResponseHandler.
 */
package no.dorvinix.teliodroid.activities;

import android.os.Bundle;

import no.dorvinix.teliodroid.activities.facebook.StackTraceLoginListener;

public final class FacebookPostListener extends StackTraceLoginListener {
    private InfoActivity activity;

    public FacebookPostListener(InfoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onComplete(Bundle values) {
        String postId = values.getString("post_id");
        // When the bundle has no post_id, nothing is requested.
        if (postId != null) {
            String responseString = "Dialog Success! post_id=" + postId;
            activity.sessionHelper.request(postId, new no.dorvinix.teliodroid.activities.WallPostResponseHandler(activity));
        }
    }
}
