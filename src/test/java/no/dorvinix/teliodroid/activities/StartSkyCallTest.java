package no.dorvinix.teliodroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import no.dorvinix.teliodroid.Harness;
import no.dorvinix.teliodroid.StandIns;
import no.dorvinix.teliodroid.app.CallState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SKYCALL signs up through WebSignupActivity and verifies the number with the SMS PIN; it has the credit tab. */
@RunWith(RobolectricTestRunner.class)
public class StartSkyCallTest extends StandIns {

    @Test
    public void launchRegistersWithTheCreditTab() throws Exception {
        Tabs tabs = Harness.startApp(server);
        assertEquals(CallState.REGISTER_OK, app.getProvisionStatus());
        assertEquals(7, tabs.getTabWidget().getTabCount());
        assertTrue(Harness.tab("credit") instanceof SkyCallCashPointsActivity);
        assertTrue(Harness.tab("contactlist") instanceof StandaloneContactsActivity);
    }
}
