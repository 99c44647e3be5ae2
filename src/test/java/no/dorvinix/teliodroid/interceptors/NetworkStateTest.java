/*
 * Tests how connectivity broadcasts drive provisioning and the SIP library. networkChange sets the
 * shadow network state before it broadcasts CONNECTIVITY_ACTION, so the receiver sees the new
 * state when it runs. One test follows provisioning from a retry state through Wi-Fi registration,
 * suspension on mobile data without the 3G setting, and resumption with it. The others check which
 * networks canUseNetwork accepts and which service the boot broadcast starts.
 */
package no.dorvinix.teliodroid.interceptors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import no.dorvinix.stubs.host.Host;
import no.dorvinix.stubs.sip.ShadowBaresip2JNILib;
import no.dorvinix.teliodroid.Harness;
import no.dorvinix.teliodroid.StandIns;
import no.dorvinix.teliodroid.app.CallState;
import no.dorvinix.teliodroid.services.TeliodroidService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Network changes reach NetworkStateListener (the manifest's receiver) and suspend or resume the SIP library. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest extends StandIns {

    @Before
    public void setUp() throws Exception {
        // Registers the manifest's receivers with the host so that the broadcasts in these tests
        // reach NetworkStateListener.
        Host.registerReceivers();
    }

    private void networkChange(boolean wifi, boolean mobile) {
        Harness.network(wifi, mobile);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private boolean wifiLockHeld() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        return shadowOf(wifi).getActiveLockCount() > 0;
    }

    @Test
    public void provisioningFailedWithoutNetworkIsRetriedOnChangeThenWifiLossSuspends() throws Exception {
        Harness.network(false, false);
        app.getPreferences().setUse3g(false);
        // With no network and 3G off, the service's provisioning can't reach the server, and the
        // status settles on PROVISION_FAIL_RETRY.
        Robolectric.buildService(TeliodroidService.class).create().startCommand(0, 1);
        Harness.waitFor("retry state", () -> app.getProvisionStatus() == CallState.PROVISION_FAIL_RETRY);
        String id = app.getPreferences().getOrCreateId(true);
        Harness.browse("https://signup.example/signup?sn=" + id + "&number=4790000003&name=Per");

        // Wi-Fi comes: the failed provisioning is retried, and the library registers holding the Wi-Fi lock.
        networkChange(true, false);
        Harness.waitFor("registration", () -> app.getProvisionStatus() == CallState.REGISTER_OK);
        assertTrue(wifiLockHeld());

        // Wi-Fi goes, mobile data without the 3G setting: suspended, registration failed, lock released.
        networkChange(false, true);
        Harness.waitFor("registration failed", () -> app.getProvisionStatus() == CallState.REGISTER_FAIL);
        assertTrue(ShadowBaresip2JNILib.isSuspended());
        assertFalse(wifiLockHeld());

        // With the 3G setting on, the next change over mobile data resumes and registers again.
        app.getPreferences().setUse3g(true);
        networkChange(false, true);
        // Registering over mobile data takes no Wi-Fi lock, so the lock stays released.
        Harness.waitFor("registration over 3G", () -> app.getProvisionStatus() == CallState.REGISTER_OK);
        assertFalse(ShadowBaresip2JNILib.isSuspended());
        assertFalse(wifiLockHeld());
    }

    @Test
    public void whichNetworkAllowsTheApp() {
        // Mobile data counts only with the 3G setting on, Wi-Fi counts with it off, and no network
        // counts in neither case tried.
        Harness.network(false, true);
        app.getPreferences().setUse3g(false);
        assertFalse(app.canUseNetwork());
        app.getPreferences().setUse3g(true);
        assertTrue(app.canUseNetwork());
        Harness.network(true, false);
        app.getPreferences().setUse3g(false);
        assertTrue(app.canUseNetwork());
        Harness.network(false, false);
        assertFalse(app.canUseNetwork());
    }

    @Test
    public void bootStartsTheFlavoursServiceByItsAction() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        // The boot receiver names the service by action and limits it to this package, so it is
        // resolved through the manifest's intent filter and not by class.
        assertEquals("no.dorvinix.startatboot.TeliodroidService", start.getAction());
        assertEquals(app.getPackageName(), start.getPackage()); // this app's service only
        // The host resolves the action through the manifest to the flavour's service.
        assertEquals(TeliodroidService.class.getName(),
                app.getPackageManager().resolveService(start, 0).serviceInfo.name);
    }
}
