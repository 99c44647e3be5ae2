package no.dorvinix.teliodroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** SKYCALL signs up through WebSignupActivity and verifies the number with the SMS PIN; it has the credit tab. */
@RunWith(RobolectricTestRunner.class)
public class StartSkyCallTest {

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
    public void launchRegistersWithTheCreditTab() throws Exception {
        Tabs tabs = Harness.startApp(server);
        assertEquals(CallState.REGISTER_OK, ((TeliodroidApp) RuntimeEnvironment.getApplication()).getProvisionStatus());
        assertEquals(7, tabs.getTabWidget().getTabCount());
        assertTrue(Harness.tab("credit") instanceof SkyCallCashPointsActivity);
        assertTrue(Harness.tab("contactlist") instanceof StandaloneContactsActivity);
    }
}
