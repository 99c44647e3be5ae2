package no.dorvinix.teliodroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;

import no.dorvinix.stubs.server.StandInServer;
import no.dorvinix.teliodroid.Harness;
import no.dorvinix.teliodroid.app.CallState;
import no.dorvinix.teliodroid.app.TeliodroidApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GOJI signs up through WebSignupActivity's result; its contacts tab is the system contact picker. */
@RunWith(RobolectricTestRunner.class)
public class StartGojiTest {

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
    public void launchRegistersAndTheContactsTabOpensThePicker() throws Exception {
        Tabs tabs = Harness.startApp(server);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(CallState.REGISTER_OK, ((TeliodroidApp) app).getProvisionStatus());
        assertEquals(6, tabs.getTabWidget().getTabCount());

        app.startActivity(new Intent(app, Tabs.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("tab", "contacts"));
        assertSame(tabs, Harness.follow(Tabs.class));
        assertEquals("contacts", tabs.getTabHost().getCurrentTabTag());
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.getData());
    }
}
