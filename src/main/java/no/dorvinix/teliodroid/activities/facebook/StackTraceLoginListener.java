/*
 * Base class for login dialog listeners whose subclasses supply only onComplete. Cancel is
 * ignored, and both error callbacks print the stack trace.
 */
package no.dorvinix.teliodroid.activities.facebook;

import com.facebook.android.DialogError;
import com.facebook.android.FacebookError;
import com.facebook.android.Facebook.DialogListener;

public abstract class StackTraceLoginListener 
    implements DialogListener {

    @Override
    public final void onCancel(){
    }
    
    @Override
    public final void onError(final DialogError error){
        error.printStackTrace();
    }

    @Override
    public final void onFacebookError(final FacebookError error){
        error.printStackTrace();
    }

}
