package no.dorvinix.teliodroid.activities.facebook;

import android.os.Bundle;

import b.a.a.b_2;
import b.a.a.d;
import b.a.a.j;

final class LoginResultListener implements j {

    private LoginButton button;
    
    LoginResultListener(final LoginButton button){
        this.button = button;
    }

    /**
     * A cancellation reaches the callbacks as an error with the message "Action Canceled".
     */
    @Override
    public final void a(){
        LoginNotifier.notifyError("Action Canceled");
    }

    /**
     * The returned values are ignored; the callbacks read the session themselves.
     */
    @Override
    public final void onSuccess(final Bundle values){
        LoginNotifier.notifySuccess();
    }

    @Override
    public final void a(final b_2 error){
        LoginNotifier.notifyError(error.getMessage());
    }

    @Override
    public final void a(final d error){
        LoginNotifier.notifyError(error.getMessage());
    }

}
