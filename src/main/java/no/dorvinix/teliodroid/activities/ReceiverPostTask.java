package no.dorvinix.teliodroid.activities;

/**
 * Runs on the main handler so the refresh happens outside onReceive.
 */
final class ReceiverPostTask implements Runnable {
    private ContactBroadcastReceiver receiver;

    ReceiverPostTask(ContactBroadcastReceiver rec) {
        receiver = rec;
    }

    @Override
    public final void run() {
        receiver.activity.refreshConversation();
    }
}
