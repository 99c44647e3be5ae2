package no.dorvinix.teliodroid.activities.facebook;

/**
 * Posted by LogoutRequestListener, so logout listeners run on the button's handler thread.
 */
final class LogoutNotifyRunnable implements Runnable{
    private LogoutRequestListener listener;
    
    LogoutNotifyRunnable(final LogoutRequestListener listener){
        this.listener = listener;
    }

    @Override
    public final void run(){
        LoginNotifier.notifyLogout();
    }
}
