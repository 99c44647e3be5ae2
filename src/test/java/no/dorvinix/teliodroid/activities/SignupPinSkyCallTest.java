package no.dorvinix.teliodroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.dorvinix.stubs.server.StandInServer;
import no.dorvinix.stubs.sip.ShadowBaresip2JNILib;
import no.dorvinix.teliodroid.Harness;
import no.dorvinix.teliodroid.services.SkyCallService;
import no.dorvinix.teliodroid.app.CallState;
import no.dorvinix.teliodroid.app.TeliodroidApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SKYCALL provisions from the URL that its signup page gave, and asks for the SMS PIN first (401). */
@RunWith(RobolectricTestRunner.class)
public class SignupPinSkyCallTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        ShadowBaresip2JNILib.reset();
        server = new StandInServer().start();
        Harness.network(true, false);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void pinNeededThenProvisioned() throws Exception {
        TeliodroidApp app = (TeliodroidApp) RuntimeEnvironment.getApplication();
        String page = Harness.browse("https://signup.example/skycall/signup?number=4790000002&name=Ola+Nordmann");
        Matcher link = Pattern.compile("href=\"(elgrande:[^\"]+)\"").matcher(page);
        assertTrue(page, link.find());
        assertTrue(WebSignupActivity.isSignupSuccessful(link.group(1)));
        String deviceKey = app.getPreferences().getOrCreateId(false);
        assertEquals("https://devices.config.example/devices/" + deviceKey + "/config", app.getServerUrl());

        Robolectric.buildService(SkyCallService.class).create().startCommand(0, 1);
        Harness.waitFor("PIN state", () -> app.getProvisionStatus() == CallState.PROVISION_PROGRESS_OTP);

        String pin = server.pinSentTo("4790000002");
        assertTrue(Harness.browse("https://signup.example/skycall/signup/enterpinfromsms?deviceKey="
                + deviceKey + "&pin=" + pin).contains("verified=yes"));
        app.getService().provisionAndStart(null);
        Harness.waitFor("registration", () -> app.getProvisionStatus() == CallState.REGISTER_OK);
        assertEquals("4790000002", app.getActiveNumber());
    }
}
