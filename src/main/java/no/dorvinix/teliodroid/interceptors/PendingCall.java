/*
 * Holds an intercepted outgoing call: the dialled number and its time in epoch milliseconds.
 * NewCallInterceptor compares that time against a 30-second window to let re-issued calls through.
 */
package no.dorvinix.teliodroid.interceptors;

public final class PendingCall {

    private NewCallInterceptor interceptor;
    private final long timestamp;
    private final String number;

    public PendingCall(NewCallInterceptor interceptor, String number, long timestamp) {
        this.interceptor = interceptor;
        this.timestamp = timestamp;
        this.number = number;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final String getNumber() {
        return this.number;
    }

}
