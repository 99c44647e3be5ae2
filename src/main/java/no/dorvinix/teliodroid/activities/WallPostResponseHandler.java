/*
 * Handles the response to a wall post request. The response is parsed as JSON with the Facebook
 * SDK's Util, its "message" field is read, and the text is shown in a toast on the activity's UI
 * thread. A JSON or Facebook error is logged, and the toast then shows "<empty>" instead.
 */
package no.dorvinix.teliodroid.activities;

import android.util.Log;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import org.json.JSONException;
import org.json.JSONObject;

import no.dorvinix.teliodroid.activities.facebook.LoggingFacebookListener;

public final class WallPostResponseHandler extends LoggingFacebookListener {

	final InfoActivity activity;
	
	public WallPostResponseHandler(InfoActivity owner) {
		activity = owner;
	}
	
	@Override
	public final void onComplete(String response) {
		String responseMessage = "Got response: " + response;
        String message = "<empty>";
        final String tag = "Facebook-Example";
        // Run a handle on the response to handle Facebook error responses.
        try {
                JSONObject json = Util.parseJson(response);
                // getString throws JSONException when the key is missing, which leads to the same
                // "<empty>" fallback.
                message = json.getString("message");
        } catch (JSONException e) {
                Log.w(tag, "JSON Error in response");
        } catch (FacebookError e) {
                Log.w(tag, "Facebook Error: " + e.getMessage());
        }
        
        final String toastMessage = "Your Wall Post: " + message;
        activity.runOnUiThread(
                new ToastRunnable(this, toastMessage)
        );
        
	}


}
