package no.dorvinix.teliodroid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs with the GOJI resource apk (package no.dorvinix.goji). */
@RunWith(RobolectricTestRunner.class)
public class FlavourGojiTest {

    @Test
    public void gojiFlavourBrandAndProvisioningUrl() {
        TeliodroidApp app = (TeliodroidApp) RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GojiApp);
        assertEquals("GOJI_APP", TeliodroidApp.getAppFlavor());
        assertEquals("Marigold", TeliodroidApp.getBrandName());
        assertTrue(TeliodroidApp.isGojiApp());
        assertTrue(app.isMessagingEnabled());
        assertTrue(app.getUserAgent().startsWith("Dialbox-Android/"));
        // Without a device id there is no URL; with one, Goji builds the URL once and keeps it.
        assertNull(app.getProvisioningUrl());
        String id = app.getPreferences().getOrCreateId(true);
        String url = app.getProvisioningUrl();
        assertEquals("https://devices.config.example/devices/" + id + "/config", url);
        assertEquals(url, app.getPreferences().getProvisioningUrl());
    }
}
