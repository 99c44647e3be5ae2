/*
 * Turns a Facebook friends response into contacts, matches them through ContactSync, downloads
 * each match's profile picture and stores the result in the app singleton. The response's "data"
 * field is parsed as an array whose elements each give a name and an id. The synced list then gets
 * its photos one contact at a time, and only a non-empty list replaces the friends list and turns
 * dialing on. JSON or Facebook errors are logged, and since they can only arise before that step,
 * app state stays untouched.
 */
package no.dorvinix.teliodroid.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.List;

import no.dorvinix.teliodroid.activities.facebook.LoggingFacebookListener;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.http.ContactSync;
import no.dorvinix.teliodroid.util.Contact;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback for getting the friend information
 */
public final class InfoFacebookFriendsCallback extends LoggingFacebookListener
{
    /** Activity reference */
    private InfoActivity activity;

    public InfoFacebookFriendsCallback(InfoActivity activity)
    {
        super();
        this.activity = activity;
    }

    /**
     * Process the friends request
     */
    @Override
    public void onComplete(final String json)
    {
        try
        {
            // parse the JSON response
            JSONObject jsonData1 = Util.parseJson(json);

            // The data field is read as a string and re-parsed as an array, so it must hold a JSON
            // array; otherwise a JSONException ends the whole callback.
            String value = jsonData1.getString("data");

            JSONArray jsonData = new JSONArray(value);

            List<Contact> entries = new LinkedList<Contact>();

            // collect each friend as a contact
            for (int index = 0; index < jsonData.length(); index++)
            {
                JSONObject job = jsonData.getJSONObject(index);
                String name = job.getString("name");
                String uid = job.getString("id");

                // The Facebook id fills the second constructor argument; the last two are fixed as
                // an empty string and zero.
                entries.add(new Contact(name, uid, "", (byte) 0));
            }

            // The list returned by the sync call, not the entries built above, is what gets photos
            // and is stored.
            List<Contact> result = ContactSync.syncContacts(this.activity, entries, true);

            // retrieve the photo for the results
            for (Contact contact: result)
            {
                try
                {
                    // download the bitmap
                    URL url = new URL("http://graph.facebook.com/" + contact.getFacebookId() + "/picture");
                    URLConnection fbConnection;
                    fbConnection = url.openConnection();
                    // One-second connect and read timeouts bound each download; a slow or failed
                    // picture is only logged, its photo stays unset, and the loop moves to the
                    // next contact.
                    fbConnection.setConnectTimeout(1000);
                    fbConnection.setReadTimeout(1000);
                    InputStream inputStream = fbConnection.getInputStream();

                    // create a bitmap
                    Bitmap bm = BitmapFactory.decodeStream(new BufferedInputStream(inputStream));
                    inputStream.close();

                    contact.setPhoto(bm);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    android.util.Log.e("ASDF", "Error getting Facebook picture");
                }
            }


            // An empty result leaves the friends list and the dialing flag as they were.
            if ((result != null) && (result.size() > 0))
            {
                TeliodroidApp.getInstance().setFacebookFriends(result);
                TeliodroidApp.getInstance().setDialing(true);
            }
        }
        catch (JSONException ex)
        {
            Log.w("Facebook-Example", "JSON Error in response: " + ex.getMessage());
            ex.printStackTrace();
        }
        catch (FacebookError ex)
        {
            Log.w("Facebook-Example", "Facebook Error: " + ex.getMessage());
        }
    }
}
