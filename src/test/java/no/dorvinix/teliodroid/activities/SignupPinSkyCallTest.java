package no.dorvinix.teliodroid.activities;

import static no.dorvinix.teliodroid.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.dorvinix.stubs.host.Host;
import no.dorvinix.teliodroid.Harness;
import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.StandIns;
import no.dorvinix.teliodroid.Strings;
import no.dorvinix.teliodroid.app.CallState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * SKYCALL: web signup through the bundled page, the PIN sent by SMS entered from the settings
 * row, then credit and payment. WebView loads no pages here: the tests fetch each page as a
 * browser would and hand the app link it leads to to the WebView's client.
 */
@RunWith(RobolectricTestRunner.class)
public class SignupPinSkyCallTest extends StandIns {

    @Before
    public void setUp() throws Exception {
        Harness.network(true, false);
    }

    private static LinearLayout settingsTable(Activity settings) {
        return (LinearLayout) settings.findViewById(Ids.settings_table);
    }

    @Test
    public void signupRegistersThenThePinFromSmsVerifiesTheNumber() throws Exception {
        MainActivity dialer = launched();
        WebSignupActivity signup = Harness.follow(WebSignupActivity.class);
        assertEquals("file:///android_asset/index.html", shadowOf(webView(signup)).getLastLoadedUrl());
        follow(signup, appLink(submitSignupPage("skycall")));
        assertEquals(Activity.RESULT_OK, shadowOf(signup).getResultCode());
        String deviceKey = app.getPreferences().getOrCreateId(false);
        assertEquals("https://devices.config.example/devices/" + deviceKey + "/config", app.getProvisioningUrl());

        // The dialer provisions again: registered, the number not yet verified.
        ended(signup, dialer);
        Harness.waitFor("registration", () -> app.getProvisionStatus() == CallState.REGISTER_OK);
        assertEquals(Harness.NUMBER, app.getActiveNumber());
        assertFalse(app.isVerified());

        // Settings offer the PIN row (after the three toggles); a wrong PIN keeps it.
        shadowOf(dialer).clickMenuItem(Ids.menuSettings);
        AppSettingsActivity settings = Harness.follow(AppSettingsActivity.class);
        String pin = server.pinSentTo(Harness.NUMBER);
        WebEnterPinActivity page = enterPin(settings, pin.equals("0000") ? "1111" : "0000");
        assertEquals("https://signup.example/skycall/signup/enterpinfromsms?deviceKey=" + deviceKey, shadowOf(webView(page)).getLastLoadedUrl());
        assertEquals(1, shadowOf(page).getResultCode());
        ended(page, settings);
        assertEquals(7, settingsTable(settings).getChildCount());

        // The PIN from the SMS: the settings screen starts over without the row.
        ended(enterPin(settings, pin), settings);
        assertTrue(app.isVerified());
        settings = Harness.follow(AppSettingsActivity.class);
        assertEquals(5, settingsTable(settings).getChildCount());

        // Back, exit and launch again: the next provisioning finds the number verified.
        settings.onBackPressed();
        Host.resume();
        shadowOf(dialer).clickMenuItem(Ids.menuExit);
        Phone.click(Phone.dialog(app.getString(Strings.confirmExit)).getButton(AlertDialog.BUTTON_POSITIVE));
        launch();
        Harness.waitFor("registration", () -> app.getProvisionStatus() == CallState.REGISTER_OK);
        assertTrue(app.isVerified());
    }

    @Test
    public void creditShownAndPaymentRefreshesIt() throws Exception {
        Harness.startApp(server);
        server.setCredits(Harness.NUMBER, "25");
        SkyCallCashPointsActivity cash = Harness.tab("credit");
        TextView title = (TextView) cash.findViewById(Ids.titleText);
        Harness.waitFor("balances", () -> title.getText().length() > 0);
        assertEquals("Carrier credit: 25", title.getText().toString());
        assertEquals("Other credit: unknown", ((TextView) cash.findViewById(Ids.subtitleText)).getText().toString());
        assertEquals(View.GONE, cash.findViewById(Ids.titleProgress).getVisibility());

        // Billing can't be had here: unpaid, the payment page fails.
        cash.findViewById(Ids.buyButton).performClick();
        WebPaymentActivity payment = Harness.follow(WebPaymentActivity.class);
        assertEquals(8, shadowOf(cash).getNextStartedActivityForResult().requestCode);
        String page = shadowOf(webView(payment)).getLastLoadedUrl();
        assertEquals("https://signup.example/skycall/payment?deviceKey=" + app.getPreferences().getOrCreateId(false), page);
        follow(payment, appLink(Harness.browse(page)));
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(payment).getResultCode());
        ended(payment, cash);

        // Paid (the test pays in the billing service's place): the page succeeds, the balance is fetched again.
        server.setPaid(Harness.NUMBER, true);
        server.setCredits(Harness.NUMBER, "125");
        cash.findViewById(Ids.buyButton).performClick();
        payment = Harness.follow(WebPaymentActivity.class);
        follow(payment, appLink(Harness.browse(page)));
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        ended(payment, cash);
        Harness.waitFor("new balance", () -> title.getText().toString().equals("Carrier credit: 125"));
    }

    @Test
    public void signupAndPinLinksAreReadStrictly() {
        // An ok link without both values stores nothing and counts as a failure.
        WebSignupActivity signup = Robolectric.buildActivity(WebSignupActivity.class).setup().get();
        follow(signup, "elgrande:signup:ok:deviceKey=abc");
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(signup).getResultCode());
        assertNull(app.getProvisioningUrl());
        // The provisioning location is URL-decoded, and its %s takes the device key.
        assertTrue(WebSignupActivity.storeSignupResult("elgrande:signup:ok:provLocation=https%3A%2F%2Fp.example%2F%25s%2Fc&deviceKey=k1"));
        assertEquals("https://p.example/k1/c", app.getProvisioningUrl());
        assertEquals("k1", app.getPreferences().getOrCreateId(false));

        // The PIN page: a failure (a wrong PIN) gives result 1; only verified=yes authenticates.
        app.setVerified(false);
        WebEnterPinActivity pin = Robolectric.buildActivity(WebEnterPinActivity.class).setup().get();
        follow(pin, "elgrande:signup:failure:pin");
        assertEquals(1, shadowOf(pin).getResultCode());
        WebEnterPinActivity.onSignupSuccess("elgrande:signup:ok:verified=no");
        assertFalse(app.isVerified());
    }

    @Test
    public void settingsDefaultToNoMobileDataOnSkyCall() {
        assertFalse(app.getPreferences().isUse3g());
        assertFalse(app.getPreferences().isNativeDialerIntegration());
        assertTrue(app.getPreferences().isErrorReportSending());
    }
}
