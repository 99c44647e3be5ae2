/*
 * Broadcast receiver that refreshes the conversation screen for any intent it receives, whatever
 * the intent holds.
 */
package no.dorvinix.teliodroid.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ContactBroadcastReceiver extends BroadcastReceiver {
    final ContactConversationActivity activity;

    ContactBroadcastReceiver(ContactConversationActivity conversationActivity) {
        activity = conversationActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The refresh is posted to mainHandler rather than called here, so it runs on that
        // handler's thread.
        activity.mainHandler.post(new ConversationRefreshRunnable(this));
    }
}
