package no.dorvinix.teliodroid.activities.facebook;

/**
 * Posted by LoginErrorHandler, so logout listeners run on the button's handler thread.
 */
final class LogoutNotifyRunnable implements Runnable{
    private LoginErrorHandler listener;
    
    LogoutNotifyRunnable(final LoginErrorHandler listener){
        this.listener = listener;
    }

    @Override
    public final void run(){
        LoginNotifier.notifyLogout();
    }
}
