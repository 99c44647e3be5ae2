/*
 * Handles a Graph response on the info screen. It reads the account id from the JSON and registers
 * that id with the service for the active number, then saves the id only if registration succeeds.
 */
package no.dorvinix.teliodroid.activities;

import android.util.Log;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import no.dorvinix.teliodroid.activities.facebook.LoggingFacebookListener;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.http.ServiceRegistrar;
import no.dorvinix.teliodroid.http.ServiceType;

import org.json.JSONException;

public final class FacebookResponseHandler extends LoggingFacebookListener {
    private InfoActivity activity;

    public FacebookResponseHandler(InfoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onComplete(String response) {
        String idString = "RAW Response: " + response;
        String id;

        // A JSONException or FacebookError from parsing is logged and ends the method, so nothing
        // is registered or saved.
        try {
            id = Util.parseJson(response).getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(InfoActivity.TAG, "Unable to parse JSON: " + e.getMessage());
            return;
        } catch (FacebookError e) {
            e.printStackTrace();
            Log.e(InfoActivity.TAG, "Unable to parse JSON: " + e.getMessage());
            return;
        }
        // The id is saved to preferences only when registerExternalService returns true. A false
        // result leaves the stored id unchanged.
        if (ServiceRegistrar.registerExternalService(activity, id, TeliodroidApp.getInstance().getActiveNumber(), ServiceType.SERVICE_FACEBOOK)) {
            activity.app.getPreferences().setFacebookId(id);
        }
    }
}
