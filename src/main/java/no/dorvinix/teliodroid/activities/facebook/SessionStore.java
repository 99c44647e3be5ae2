package no.dorvinix.teliodroid.activities.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import b.a.a.g;

public final class SessionStore {

    /**
     * Loads the token and expiry that SessionListener saved; a missing token reads as null and a
     * missing expiry as 0. Returns session.a() after loading.
     */
    public static boolean restoreSession(final g session,
            final Context context) {
        boolean out = false;
        SharedPreferences savedSession = context.getSharedPreferences(
            "facebook-session", Context.MODE_PRIVATE);
    
        session.a(savedSession.getString("access_token", null));
        session.a(savedSession.getLong("expires_in", 0));
        if (session.a()) {
            out = true;
        }
    
        return out;
    }

}
