/*
 * Drives the GOJI signup loop from a fresh launch. While the device is unknown, the dialer opens
 * the signup page and shows each result it gets back as a toast. Back and a failure link both end
 * the page, and the dialer opens a new one. A submitted signup page ends it with success, after
 * which provisioning registers the number at a URL built from the device id.
 */
package no.dorvinix.teliodroid.activities;

import static no.dorvinix.teliodroid.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import no.dorvinix.teliodroid.Harness;
import no.dorvinix.teliodroid.StandIns;
import no.dorvinix.teliodroid.app.CallState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** GOJI: an unknown device signs up on the bundled page; cancel or failure opens signup again. */
@RunWith(RobolectricTestRunner.class)
public class WebSignupGojiTest extends StandIns {

    @Test
    public void signupReopensUntilItSucceedsThenProvisions() throws Exception {
        MainActivity dialer = launched();

        WebSignupActivity signup = Harness.follow(WebSignupActivity.class);
        // The back key finishes the page with RESULT_CANCELED, and the dialer answers with a toast
        // and a fresh signup page.
        signup.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(signup).getResultCode());
        ended(signup, dialer);
        assertEquals("Signup canceled", ShadowToast.getTextOfLatestToast());

        signup = Harness.follow(WebSignupActivity.class);
        // A failure link also makes the dialer reopen signup, with its own toast.
        follow(signup, "elgrande:signup:failure:number");
        ended(signup, dialer);
        assertEquals("Signup failed", ShadowToast.getTextOfLatestToast());

        signup = Harness.follow(WebSignupActivity.class);
        follow(signup, appLink(submitSignupPage("goji")));
        ended(signup, dialer);
        assertEquals("Signup complete", ShadowToast.getTextOfLatestToast());
        Harness.waitFor("registration", () -> app.getProvisionStatus() == CallState.REGISTER_OK);
        assertEquals(Harness.NUMBER, app.getActiveNumber());
        // The URL holds the device id the signup stored, the same one getOrCreateId(false) returns
        // without making a new one.
        assertEquals("https://devices.config.example/devices/" + app.getPreferences().getOrCreateId(false) + "/config",
                app.getProvisioningUrl());
    }
}
