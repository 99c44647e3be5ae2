/*
 * Handles the end of a logout request. On completion it posts a LogoutNotifyRunnable to the
 * button's handler, so logout listeners run on that handler's thread. Errors are logged by
 * LoggingFacebookListener.
 */
package no.dorvinix.teliodroid.activities.facebook;

final class LogoutRequestListener extends LoggingFacebookListener{
        
        private LoginButton button;
        
        LogoutRequestListener(final LoginButton button){
            this.button = button;
        }
        
        @Override
        public final void onComplete(final String response){
            this.button.handler.post(new LogoutNotifyRunnable(this));
        }
        
    }
