/*
 * Login outcome callback broadcast by LoginNotifier: success, or an error with a message.
 */
package no.dorvinix.teliodroid.activities.facebook;

public interface LoginCallback {
    public void onError(String message);
    public void onSuccess();

}
