/*
 * Turns the Facebook login dialog's outcome into LoginNotifier broadcasts. Completion becomes
 * notifySuccess. Cancel, dialog errors and Facebook errors all become notifyError with a message.
 */
package no.dorvinix.teliodroid.activities.facebook;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.FacebookError;
import com.facebook.android.Facebook.DialogListener;

final class LoginResultListener implements DialogListener {

    private LoginButton button;
    
    LoginResultListener(final LoginButton button){
        this.button = button;
    }

    @Override
    public final void onCancel(){
        // Cancel goes out as an error with the fixed text "Action Canceled". Callbacks can tell it
        // from a real failure only by that message.
        LoginNotifier.notifyError("Action Canceled");
    }

    @Override
    public final void onComplete(final Bundle values){
        LoginNotifier.notifySuccess();
    }

    @Override
    public final void onError(final DialogError error){
        LoginNotifier.notifyError(error.getMessage());
    }

    @Override
    public final void onFacebookError(final FacebookError error){
        LoginNotifier.notifyError(error.getMessage());
    }

}
