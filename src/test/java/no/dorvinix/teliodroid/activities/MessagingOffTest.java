/*
 * Checks the build without messaging: a text message written straight into the conversation store
 * and an incoming call from the same peer must show as the call alone, both on the recent tab and
 * in the conversation, where compose is hidden and back is shown.
 */
package no.dorvinix.teliodroid.activities;

import static no.dorvinix.teliodroid.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;

import org.joda.time.DateTime;
import no.dorvinix.teliodroid.Harness;
import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.StandIns;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.util.Conversation;
import no.dorvinix.teliodroid.util.MessageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** STANDALONE has no messaging: a stored message shows neither on the recent tab nor in the conversation. */
@RunWith(RobolectricTestRunner.class)
public class MessagingOffTest extends StandIns {

    @Test
    public void recentTabAndConversationShowTheCallsAloneWithoutCompose() throws Exception {
        Harness.startApp(server);
        String peer = "4790000002";
        // Writing the message directly into the store, with no fetch involved, means only the
        // flavour can keep it off the screen.
        Conversation stored = new Conversation(false);
        stored.setNumber(peer);
        stored.setType(MessageType.TextMessage);
        stored.setDescription("Hei");
        stored.setLocation("https://initial.provisioning.example/blobs/1");
        stored.setCreated(new DateTime());
        TeliodroidApp.getConversationStore().insertConversation(stored);
        TeliodroidApp.getInstance().addCallLogEntry(null, CallLog.Calls.INCOMING_TYPE, 0, peer, System.currentTimeMillis());

        // Reuses MessagingGojiTest's helpers. With a single peer there is one row either way, so
        // its description is what shows that the message is left out.
        ListView recent = MessagingGojiTest.recent(1).getListView();
        assertEquals("Incoming call", MessagingGojiTest.text(recent, 0, Ids.history_item_description));
        shadowOf(recent).performItemClick(0);
        ContactConversationActivity conversation = Harness.follow(ContactConversationActivity.class);
        ListView list = conversation.getListView();
        // One row: the call, with no row for the stored message.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Incoming call", MessagingGojiTest.text(list, 0, Ids.message_text));
        assertEquals(View.GONE, conversation.findViewById(Ids.compose_button).getVisibility());
        assertEquals(View.VISIBLE, conversation.findViewById(Ids.back_button).getVisibility());
    }
}
