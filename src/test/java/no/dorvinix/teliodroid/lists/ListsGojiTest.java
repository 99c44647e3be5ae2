/*
 * Tests two contact flows under Robolectric: the contacts tab and the invite button on contact
 * details. contactPicker starts the app against a local server and adds a contact. Opening the
 * contacts tab must start an ACTION_PICK on Contacts.CONTENT_URI. Handing the picked contact back
 * must switch the tab host to "dialer" and open a ContactConversationActivity showing that
 * contact's name and number. contactDetailsInvite builds details activities with
 * ListsSkyCallTest.details and checks the invite's visibility, result code and finish.
 */
package no.dorvinix.teliodroid.lists;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.view.View;

import no.dorvinix.stubs.host.ContactsProvider;
import no.dorvinix.stubs.server.StandInServer;
import no.dorvinix.teliodroid.*;
import no.dorvinix.teliodroid.activities.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** GOJI: the contacts tab is the system contact picker; contact details offer an invite (result 2456). */
@RunWith(RobolectricTestRunner.class)
public class ListsGojiTest {

    @Test
    public void contactPicker() throws Exception {
        // The server is started before the app and stopped in the finally block, so a failed
        // assertion still stops it.
        StandInServer server = new StandInServer().start();
        try {
            Tabs tabs = Harness.startApp(server);
            Application app = RuntimeEnvironment.getApplication();
            // The returned row id is appended to Contacts.CONTENT_URI at step 37, so the picker's
            // result names exactly this contact.
            long ola = ContactsProvider.addContact(app.getContentResolver(), "Ola Nordmann", null, "4790111111");
            Harness.tab("contacts");
            Intent pick = shadowOf(app).getNextStartedActivity();
            // Action and data are joined into one string, so one assertion checks both parts of
            // the pick intent.
            assertEquals(Intent.ACTION_PICK + " " + Contacts.CONTENT_URI, pick.getAction() + " " + pick.getData());
            shadowOf((Activity) tabs).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, ola)));
            assertEquals("dialer", tabs.getTabHost().getCurrentTabTag());
            ContactConversationActivity conversation = Harness.follow(ContactConversationActivity.class);
            assertEquals("Ola Nordmann", ListsTest.text(conversation.getWindow().getDecorView(), Ids.contact_title));
            // The "numbers" extra is a Parcelable array of Bundles; the first one's "number" keeps
            // the digits exactly as they were stored.
            assertEquals("4790111111", ((Bundle) conversation.getIntent().getParcelableArrayExtra("numbers")[0]).getString("number"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void contactDetailsInvite() {
        // Only a contact with no number on the service gets the invite button.
        assertEquals(View.GONE, ListsSkyCallTest.details(true, false).findViewById(Ids.contactActionButton).getVisibility());
        // The first argument is canBlob, so with false the mobile is not on the service and the
        // invite button must be visible.
        ContactDetailsActivity details = ListsSkyCallTest.details(false, false);
        View invite = details.findViewById(Ids.contactActionButton);
        assertEquals(View.VISIBLE, invite.getVisibility());
        invite.performClick();
        // The click sets result code 2456 and finishes the activity, so both are checked after
        // performClick.
        assertEquals(2456, shadowOf(details).getResultCode());
        assertTrue(details.isFinishing());
    }
}
