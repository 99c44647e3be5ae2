/*
 * Static registry that passes login results and logout events to every registered listener, in the
 * order they were added. Adding does no duplicate check, and nothing in this class removes a
 * listener. So each registration lasts for the life of the process.
 */
package no.dorvinix.teliodroid.activities.facebook;

import java.util.LinkedList;

public final class LoginNotifier {
    
    private static LinkedList<LoginCallback> callbacks = 
            new LinkedList<LoginCallback>();
    private static LinkedList<LogoutListener> logoutListeners = 
            new LinkedList<LogoutListener>();
    
    public static void notifySuccess(){
        for(LoginCallback cb: LoginNotifier.callbacks){
            cb.onSuccess();
        }
    }
    
    public static void notifyError(final String message){
        for(LoginCallback cb: LoginNotifier.callbacks){
            cb.onError(message);
        }
    }
    
    public static void addLogoutListener(final LogoutListener listener){
        LoginNotifier.logoutListeners.add(listener);
    }
    
    public static void addCallback(final LoginCallback listener){
        LoginNotifier.callbacks.add(listener);
    }
    
    public static void pruneLogoutListeners(){
        for(LogoutListener listener : LoginNotifier.logoutListeners){
        }
    }
    
    /**
     * Runs listeners on whatever thread calls it. LogoutNotifyRunnable calls it from the
     * LoginButton's handler.
     */
    public static void notifyLogout(){
        for(LogoutListener cb: LoginNotifier.logoutListeners){
            cb.onLogout();
        }
    }
    
}
