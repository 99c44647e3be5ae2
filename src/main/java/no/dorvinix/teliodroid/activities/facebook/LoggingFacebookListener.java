package no.dorvinix.teliodroid.activities.facebook;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import com.facebook.android.FacebookError;
import com.facebook.android.AsyncFacebookRunner.RequestListener;

/**
 * Every error callback logs its message ("null" for none) under the "Facebook" tag and prints
 * the stack trace.
 * Subclasses supply only the response callback.
 */
public abstract class LoggingFacebookListener 
    implements RequestListener {
    
    @Override
    public final void onFacebookError(final FacebookError error){
        Log.e("Facebook", String.valueOf(error.getMessage()));
        error.printStackTrace();
    }

    @Override
    public final void onMalformedURLException(final MalformedURLException error){
        Log.e("Facebook", String.valueOf(error.getMessage()));
        error.printStackTrace();
    }

    @Override
    public final void onIOException(final IOException error){
        Log.e("Facebook", String.valueOf(error.getMessage()));
        error.printStackTrace();
    }

    @Override
    public final void onFileNotFoundException(final FileNotFoundException error){
        Log.e("Facebook", String.valueOf(error.getMessage()));
        error.printStackTrace();
    }

}
