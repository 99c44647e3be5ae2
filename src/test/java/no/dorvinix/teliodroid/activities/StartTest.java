package no.dorvinix.teliodroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import no.dorvinix.stubs.sip.ShadowBaresip2JNILib;
import no.dorvinix.teliodroid.Harness;
import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.StandIns;
import no.dorvinix.teliodroid.app.CallState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launch: splash, Tabs with the dialer, the service provisioned through the browser's signup and registered. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends StandIns {

    @Test
    public void launchReachesTabsWithTheDialerRegistered() throws Exception {
        Tabs tabs = Harness.startApp(server);
        assertSame(tabs.getTabHost(), app.getTabHost());
        assertEquals("dialer", tabs.getTabHost().getCurrentTabTag());
        assertEquals(6, tabs.getTabWidget().getTabCount());
        assertEquals(CallState.REGISTER_OK, app.getProvisionStatus());
        assertEquals(Harness.NUMBER, app.getActiveNumber());
        assertTrue(ShadowBaresip2JNILib.isRegistered());

        // REGISTER_OK unlocked the keypad: a key types its digit.
        MainActivity dialer = Harness.tab("dialer");
        dialer.onKey('5', null);
        assertEquals("5", ((TextView) dialer.findViewById(Ids.dialDisplay)).getText().toString());
    }

    @Test
    public void tabExtraSelectsTheTab() throws Exception {
        Tabs tabs = Harness.startApp(server);
        // Tabs is single task: a later start (as the notifications do it) reaches onNewIntent.
        app.startActivity(new Intent(app, Tabs.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("tab", "contactlist"));
        assertSame(tabs, Harness.follow(Tabs.class));
        assertEquals("contactlist", tabs.getTabHost().getCurrentTabTag());
        assertTrue(tabs.getCurrentActivity() instanceof StandaloneContactsActivity);

        // A Tabs created with the extra opens on that tab; an unknown tab leaves the dialer.
        Intent intent = new Intent(app, Tabs.class).putExtra("tab", "contactlist");
        assertEquals("contactlist", Robolectric.buildActivity(Tabs.class, intent).setup().get().getTabHost().getCurrentTabTag());
        intent.putExtra("tab", "nosuchtab");
        assertEquals("dialer", Robolectric.buildActivity(Tabs.class, intent).setup().get().getTabHost().getCurrentTabTag());
    }
}
