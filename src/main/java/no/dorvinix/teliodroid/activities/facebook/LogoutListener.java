package no.dorvinix.teliodroid.activities.facebook;

/**
 * Listener notified when the Facebook session is logged out.
 * 
 * Implementors will need to register themselves in LoginNotifier to receive this callback
 */
public interface LogoutListener {
    /**
     * Called from LoginNotifier.notifyLogout, once for each time the listener was added.
     */
    void onLogout();
}
