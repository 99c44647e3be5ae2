/*
 * Tests provisioning by starting TeliodroidService through Robolectric's service controller, with
 * the network set by Harness. It follows the app's provision status as it changes. With the
 * network on, an unknown device is sent to the signup page in a browser. After signing up there
 * and launching the app again, the device must reach REGISTER_OK with the number, SIP domain and
 * server URLs given at signup, and be registered with the SIP library. With no network,
 * provisioning must settle in PROVISION_FAIL_RETRY.
 */
package no.dorvinix.teliodroid.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import no.dorvinix.stubs.sip.ShadowBaresip2JNILib;
import no.dorvinix.teliodroid.Harness;
import no.dorvinix.teliodroid.StandIns;
import no.dorvinix.teliodroid.app.CallState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Provisioning against the operator stand-in, through TeliodroidService as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class ProvisioningTest extends StandIns {

    @Before
    public void setUp() throws Exception {
        // The network is turned on before each test; withoutNetworkProvisioningWaitsForRetry turns
        // it off again before starting the service.
        Harness.network(true, false);
    }

    private void startService() {
        // create() followed by startCommand(0, 1) runs onCreate and then onStartCommand with flags
        // 0 and start id 1.
        Robolectric.buildService(TeliodroidService.class).create().startCommand(0, 1);
    }

    @Test
    public void unknownDeviceIsSentToSignupThenProvisionsAndRegisters() throws Exception {
        startService();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // receives the browser intent.
        Harness.waitFor("signup page", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(CallState.PROVISION_PROGRESS_SIGNUP, app.getProvisionStatus());
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String page = browser.getDataString();
        String id = app.getPreferences().getOrCreateId(false);
        // The signup URL carries the id from the preferences as sn, so the server can link the
        // later signup to this device.
        assertEquals("https://signup.example/signup?sn=" + id + "&type=Teliodroid", page);

        // The user fills in the signup form in the browser and opens the app, which provisions again.
        assertTrue(Harness.browse(page + "&number=4790000001&name=Kari+Nordmann").contains("signed up"));
        // Provisioning runs again only when the app is launched; the browser signup alone does not
        // register the device.
        Harness.launched();
        Harness.waitFor("registration", () -> app.getProvisionStatus() == CallState.REGISTER_OK);
        assertEquals("4790000001", app.getActiveNumber());
        assertEquals("initial.provisioning.example", app.getSipDomain());
        assertEquals("https://initial.provisioning.example/blobs", app.getBlobServerUrl());
        assertEquals("https://initial.provisioning.example/contacts", app.getContactServerUrl());
        assertTrue(ShadowBaresip2JNILib.isRegistered());
    }

    @Test
    public void withoutNetworkProvisioningWaitsForRetry() {
        Harness.network(false, false);
        startService();
        Harness.waitFor("retry state", () -> app.getProvisionStatus() == CallState.PROVISION_FAIL_RETRY);
    }
}
