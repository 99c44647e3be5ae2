package no.dorvinix.teliodroid.activities.facebook;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import b.a.a.d;
import b.a.a.h;

/**
 * Every error callback logs its message ("null" for none) under the "Facebook" tag and prints
 * the stack trace.
 * Subclasses supply only the response callback.
 */
public abstract class LoggingFacebookListener 
    implements h {
    
    @Override
    public final void a(final d error){
        Log.e("Facebook", String.valueOf(error.getMessage()));
        error.printStackTrace();
    }

    @Override
    public final void a(final MalformedURLException error){
        Log.e("Facebook", String.valueOf(error.getMessage()));
        error.printStackTrace();
    }

    @Override
    public final void a(final IOException error){
        Log.e("Facebook", String.valueOf(error.getMessage()));
        error.printStackTrace();
    }

    @Override
    public final void a(final FileNotFoundException error){
        Log.e("Facebook", String.valueOf(error.getMessage()));
        error.printStackTrace();
    }

}
