package no.dorvinix.teliodroid.lists;

import static no.dorvinix.teliodroid.lists.ListsSkyCallTest.details;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.os.*;
import android.provider.ContactsContract;
import android.view.View;

import no.dorvinix.stubs.host.ContactsProvider;
import no.dorvinix.stubs.server.StandInServer;
import no.dorvinix.teliodroid.*;
import no.dorvinix.teliodroid.activities.*;
import no.dorvinix.teliodroid.app.TeliodroidApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GOJI: the contacts tab is the system contact picker; contact details offer an invite (result 2456). */
@RunWith(RobolectricTestRunner.class)
public class ListsGojiTest {

    @Test
    public void contactPicker() throws Exception {
        StandInServer server = new StandInServer().start();
        try {
            Tabs tabs = Harness.startApp(server);
            TeliodroidApp app = (TeliodroidApp) RuntimeEnvironment.getApplication();
            long ola = ContactsProvider.addContact(app.getContentResolver(), "Ola Nordmann", null, "4790111111");
            long none = ContactsProvider.addContact(app.getContentResolver(), "No Number", null);
            shadowOf(app).clearNextStartedActivities(); // the signup that startApp left asked for
            for (long picked : new long[] {none, ola}) {
                Harness.tab("contacts");
                Intent pick = shadowOf(app).getNextStartedActivity();
                assertEquals(Intent.ACTION_PICK, pick.getAction());
                assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
                shadowOf((Activity) tabs).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, picked)));
                assertEquals("dialer", tabs.getTabHost().getCurrentTabTag());
            }
            // The contact without a number opened nothing; Ola opens as a conversation.
            Intent conversation = shadowOf(app).getNextStartedActivity();
            assertNull(shadowOf(app).getNextStartedActivity());
            assertEquals(ContactConversationActivity.class.getName(), conversation.getComponent().getClassName());
            assertEquals("Ola Nordmann", conversation.getStringExtra("name"));
            Parcelable[] numbers = conversation.getParcelableArrayExtra("numbers");
            assertEquals(1, numbers.length);
            assertEquals("4790111111", ((Bundle) numbers[0]).getString("number"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void contactDetailsInvite() {
        // Only a contact with no number on the service gets the invite button.
        assertEquals(View.GONE, details(true, false).findViewById(Ids.contactActionButton).getVisibility());
        ContactDetailsActivity details = details(false, false);
        View invite = details.findViewById(Ids.contactActionButton);
        assertEquals(View.VISIBLE, invite.getVisibility());
        invite.performClick();
        assertEquals(2456, shadowOf(details).getResultCode());
        assertTrue(details.isFinishing());
    }
}
