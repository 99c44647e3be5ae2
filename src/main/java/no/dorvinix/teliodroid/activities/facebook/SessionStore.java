package no.dorvinix.teliodroid.activities.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

public final class SessionStore {

    /**
     * Loads the token and expiry that SessionListener saved; a missing token reads as null and a
     * missing expiry as 0. Returns session.isSessionValid() after loading.
     */
    public static boolean restoreSession(final Facebook session,
            final Context context) {
        boolean out = false;
        SharedPreferences savedSession = context.getSharedPreferences(
            "facebook-session", Context.MODE_PRIVATE);
    
        session.setAccessToken(savedSession.getString("access_token", null));
        session.setAccessExpires(savedSession.getLong("expires_in", 0));
        if (session.isSessionValid()) {
            out = true;
        }
    
        return out;
    }

}
