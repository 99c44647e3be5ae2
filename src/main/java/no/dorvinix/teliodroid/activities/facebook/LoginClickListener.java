package no.dorvinix.teliodroid.activities.facebook;

import android.view.View;

import com.facebook.android.AsyncFacebookRunner;

final class LoginClickListener implements View.OnClickListener {

    private LoginButton button;
    
    LoginClickListener(final LoginButton button){
        this.button = button;
    }

    /**
     * Needs authorize() to have run first. If session.isSessionValid() is true the click logs out
     * through AsyncFacebookRunner; otherwise it starts login with the button's activity and
     * permissions.
     */
    @Override
    public final void onClick(final View v){
        if(this.button.session.isSessionValid()){    
            LoginNotifier.pruneLogoutListeners();
            AsyncFacebookRunner request = new AsyncFacebookRunner(this.button.session);
            request.logout(this.button.getContext(),
                    new LogoutRequestListener(this.button));
        }else{
            this.button.session.authorize(this.button.activity, this.button.permissions,
                   new LoginResultListener(this.button));
        }
    }

}
