/*
 * Launches the GOJI app through the harness and checks that it registers with six tabs. It then
 * starts Tabs again with the contacts tab extra, which reuses the running Tabs and opens the
 * system contact picker.
 */
package no.dorvinix.teliodroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;

import no.dorvinix.teliodroid.Harness;
import no.dorvinix.teliodroid.StandIns;
import no.dorvinix.teliodroid.app.CallState;
import no.dorvinix.teliodroid.app.TeliodroidApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GOJI signs up through WebSignupActivity's result; its contacts tab is the system contact picker. */
@RunWith(RobolectricTestRunner.class)
public class StartGojiTest extends StandIns {

    @Test
    public void launchRegistersAndTheContactsTabOpensThePicker() throws Exception {
        // The status is read right after startApp with no wait, so startApp returns only once
        // registration is done.
        Tabs tabs = Harness.startApp(server);
        assertEquals(CallState.REGISTER_OK, ((TeliodroidApp) app).getProvisionStatus());
        assertEquals(6, tabs.getTabWidget().getTabCount());

        app.startActivity(new Intent(app, Tabs.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("tab", "contacts"));
        assertSame(tabs, Harness.follow(Tabs.class));
        assertEquals("contacts", tabs.getTabHost().getCurrentTabTag());
        // Selecting the contacts tab starts the picker, which shows up here as the app's next
        // started activity.
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.getData());
    }
}
