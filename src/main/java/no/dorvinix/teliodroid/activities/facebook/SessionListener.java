/*
 * Keeps the saved Facebook session and the button image in step with the login state. On success
 * it shows the logout image and writes the token and expiry to the "facebook-session" preferences.
 * On logout it clears that file and shows the login image. Errors change nothing.
 */
package no.dorvinix.teliodroid.activities.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

import no.dorvinix.teliodroid.Drawables;

final class SessionListener implements LogoutListener, LoginCallback{
    private LoginButton button;
    
    SessionListener(final LoginButton button){
        this.button = button;
    }

    @Override
    public final void onLogout(){
        // clear() removes every key in the file, not just the two that onSuccess writes.
        SharedPreferences savedSession = this.button.getContext().getSharedPreferences(
                "facebook-session", Context.MODE_PRIVATE);
            SharedPreferences.Editor sessionPruner = savedSession.edit();
            sessionPruner.clear();
            sessionPruner.commit();
        // This touches the view, which is why LogoutRequestListener sends the logout through the
        // button's handler instead of calling directly.
        this.button.setImageResource(Drawables.facebook_login);
    }

    @Override
    public final void onSuccess(){
        // Saves getAccessToken() and getAccessExpires() under "access_token" and "expires_in", the
        // keys SessionStore reads back. commit() writes synchronously.
        this.button.setImageResource(Drawables.facebook_logout);
        Facebook session = this.button.session;
        SharedPreferences savedSession = this.button.getContext().getSharedPreferences(
                "facebook-session", Context.MODE_PRIVATE);
            SharedPreferences.Editor sessionStorer = savedSession.edit();
            sessionStorer.putString("access_token",
                    session.getAccessToken());
            sessionStorer.putLong("expires_in",
                    session.getAccessExpires());
            sessionStorer.commit();
    }

    @Override
    public final void onError(final String error){
    }
}
