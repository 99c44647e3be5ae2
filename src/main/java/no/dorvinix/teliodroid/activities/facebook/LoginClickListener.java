package no.dorvinix.teliodroid.activities.facebook;

import android.view.View;

import b.a.a.k;

final class LoginClickListener implements View.OnClickListener {

    private LoginButton button;
    
    LoginClickListener(final LoginButton button){
        this.button = button;
    }

    /**
     * Needs authorize() to have run first. If session.a() is true the click logs out through k;
     * otherwise it starts login with the button's activity and permissions.
     */
    @Override
    public final void onClick(final View v){
        if(this.button.session.a()){    
            LoginNotifier.pruneLogoutListeners();
            k request = new k(this.button.session);
            request.a(this.button.getContext(),
                    new LogoutRequestListener(this.button));
        }else{
            this.button.session.a(this.button.activity, this.button.permissions,
                   new LoginResultListener(this.button));
        }
    }

}
