package no.dorvinix.teliodroid.activities.facebook;

import b.a.a.b_2;
import b.a.a.d;
import b.a.a.j;

/**
 * Cancellation is ignored and both error kinds only print a stack trace. Subclasses supply the
 * remaining callback.
 */
public abstract class StackTraceLoginListener 
    implements j {

    @Override
    public final void a(){
    }
    
    @Override
    public final void a(final b_2 error){
        error.printStackTrace();
    }

    @Override
    public final void a(final d error){
        error.printStackTrace();
    }

}
