package no.dorvinix.teliodroid.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;

import no.dorvinix.stubs.host.ContactsProvider;
import no.dorvinix.stubs.server.StandInServer;
import no.dorvinix.teliodroid.Harness;
import no.dorvinix.teliodroid.activities.ContactConversationActivity;
import no.dorvinix.teliodroid.activities.Tabs;
import no.dorvinix.teliodroid.app.TeliodroidApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GOJI's contacts tab is the system contact picker; the picked contact opens as a conversation. */
@RunWith(RobolectricTestRunner.class)
public class ContactPickerGojiTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void pickedContactOpensItsConversation() throws Exception {
        Tabs tabs = Harness.startApp(server);
        TeliodroidApp app = (TeliodroidApp) RuntimeEnvironment.getApplication();
        long ola = ContactsProvider.addContact(app.getContentResolver(), "Ola Nordmann", null, "4790111111");
        long none = ContactsProvider.addContact(app.getContentResolver(), "No Number", null);

        shadowOf(app).clearNextStartedActivities(); // the signup that startApp left asked for
        Harness.tab("contacts");
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        // The user picks a contact without a number: back on the dialer, nothing opens.
        shadowOf((Activity) tabs).receiveResult(pick, Activity.RESULT_OK,
            new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, none)));
        assertEquals("dialer", tabs.getTabHost().getCurrentTabTag());
        assertNull(shadowOf(app).peekNextStartedActivity());

        Harness.tab("contacts");
        pick = shadowOf(app).getNextStartedActivity();
        shadowOf((Activity) tabs).receiveResult(pick, Activity.RESULT_OK,
            new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, ola)));
        assertEquals("dialer", tabs.getTabHost().getCurrentTabTag());
        Intent conversation = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactConversationActivity.class.getName(), conversation.getComponent().getClassName());
        assertEquals("Ola Nordmann", conversation.getStringExtra("name"));
        Parcelable[] numbers = conversation.getParcelableArrayExtra("numbers");
        assertEquals(1, numbers.length);
        assertEquals("4790111111", ((Bundle) numbers[0]).getString("number"));
    }
}
