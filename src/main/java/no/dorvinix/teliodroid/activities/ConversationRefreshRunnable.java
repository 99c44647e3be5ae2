/*
 * Runnable, posted by ContactBroadcastReceiver, that reloads the conversation by calling
 * refreshConversation on the receiver's activity.
 */
package no.dorvinix.teliodroid.activities;

final class ConversationRefreshRunnable implements Runnable {
    private ContactBroadcastReceiver receiver;

    ConversationRefreshRunnable(ContactBroadcastReceiver rec) {
        receiver = rec;
    }

    @Override
    public final void run() {
        receiver.activity.refreshConversation();
    }
}
