/*
 * Checks that the SKYCALL resources make the application a SkyCallApp, with its own flavour name,
 * brand and user agent prefix. Messaging is off, and there is no provisioning URL before signup.
 */
package no.dorvinix.teliodroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs with the SKYCALL resource apk (package no.dorvinix.skycall). */
@RunWith(RobolectricTestRunner.class)
public class FlavourSkyCallTest {

    @Test
    public void skyCallFlavourBrandAndUserAgent() {
        TeliodroidApp app = (TeliodroidApp) RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SkyCallApp);
        assertEquals("SKYCALL_APP", TeliodroidApp.getAppFlavor());
        assertEquals("Bluewave", TeliodroidApp.getBrandName());
        assertFalse(app.isMessagingEnabled());
        // The prefix includes a trailing space, so something must follow the version in the agent
        // string.
        assertTrue(app.getUserAgent().startsWith("Bluewave/1.0 "));
        // Before signup SkyCall has no provisioning URL.
        assertNull(app.getProvisioningUrl());
    }
}
