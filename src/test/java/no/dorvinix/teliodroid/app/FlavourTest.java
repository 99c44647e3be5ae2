/*
 * Checks the STANDALONE flavour chosen from the manifest's package: its flavour name, brand and
 * user agent, messaging off, and a fixed initial provisioning URL.
 */
package no.dorvinix.teliodroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The flavour follows the manifest's package (STANDALONE here; GojiTest and SkyCallTest run the others).
 */
@RunWith(RobolectricTestRunner.class)
public class FlavourTest {

    @Test
    public void standaloneFlavourBrandAndUserAgent() {
        TeliodroidApp app = (TeliodroidApp) RuntimeEnvironment.getApplication();
        assertEquals("STANDALONE_APP", TeliodroidApp.getAppFlavor());
        assertEquals("Dialbox", TeliodroidApp.getBrandName());
        assertFalse(TeliodroidApp.isGojiApp());
        assertFalse(app.isMessagingEnabled());
        assertTrue(app.getUserAgent().startsWith("Dialbox-Android/1.0 "));
        // Unlike GOJI, which needs a device id first, this flavour has its URL with no id or
        // signup made.
        assertEquals("https://initial.provisioning.example/iphone/", app.getProvisioningUrl());
    }
}
