package no.dorvinix.teliodroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import no.dorvinix.teliodroid.Harness;
import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.interceptors.NewCallInterceptor;
import no.dorvinix.teliodroid.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings screen: its toggles are stored and read where the app reads them; the logo's tap counter. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    private static CheckBox box(LinearLayout table, int row) {
        return (CheckBox) table.getChildAt(row).findViewById(Ids.setting_checkbox);
    }

    /**
     * What the phone's dialer gets back for a number it dials (null: the app took the call). The
     * manifest's receiver is registered as the host would.
     */
    private static String dialFromPhone(String number) {
        String[] result = new String[1];
        BroadcastReceiver interceptor = new NewCallInterceptor();
        RuntimeEnvironment.getApplication().registerReceiver(interceptor, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(
                new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        result[0] = getResultData();
                    }
                }, null, Activity.RESULT_OK, number, null);
        Harness.waitFor("dialer result", () -> true);
        RuntimeEnvironment.getApplication().unregisterReceiver(interceptor);
        return result[0];
    }

    @Test
    public void togglesAreStoredAndReadWhereTheAppReadsThem() {
        TeliodroidApp app = (TeliodroidApp) RuntimeEnvironment.getApplication();
        PreferenceStore prefs = app.getPreferences();
        Harness.network(false, true);
        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        LinearLayout table = (LinearLayout) settings.findViewById(Ids.settings_table);
        // Dialer, error reports, 3G with separators between; the PIN row only while not authenticated.
        assertEquals(5, table.getChildCount());
        CheckBox dialer = box(table, 0), errors = box(table, 2), use3g = box(table, 4);
        // STANDALONE defaults: no dialer integration, error reports on, 3G on.
        assertFalse(dialer.isChecked());
        assertTrue(errors.isChecked());
        assertTrue(use3g.isChecked());
        assertTrue(app.canUseNetwork());
        assertEquals("4790000003", dialFromPhone("4790000003"));

        use3g.performClick();
        assertFalse(prefs.isUse3g());
        assertFalse("mobile data only, 3G off", app.canUseNetwork());
        errors.performClick();
        assertFalse(prefs.isErrorReportSending());
        assertEquals("Error reports enabled", ShadowToast.getTextOfLatestToast());
        dialer.performClick();
        assertTrue(prefs.isNativeDialerIntegration());
        // Integration on, but no usable network: the phone calls as usual.
        assertEquals("4790000003", dialFromPhone("4790000003"));
        assertEquals("No internet connection, calling using mobile network", ShadowToast.getTextOfLatestToast());
        Harness.network(true, false);
        assertNull("the app takes the call", dialFromPhone("4790000003"));
        Intent confirm = shadowOf(app).getNextStartedActivity();
        assertEquals(ConfirmCallActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("4790000003", confirm.getStringExtra("number"));

        // The screen built again shows the stored values.
        table = (LinearLayout) Robolectric.buildActivity(AppSettingsActivity.class).setup().get()
                .findViewById(Ids.settings_table);
        assertTrue(box(table, 0).isChecked());
        assertFalse(box(table, 2).isChecked());
        assertFalse(box(table, 4).isChecked());

        // The logo counts taps: the 100th asks to stop, the 201st scolds and starts over.
        for (int i = 0; i < 100; i++) {
            settings.findViewById(Ids.logo).performClick();
        }
        assertEquals("Stop tapping the icon...", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 101; i++) {
            settings.findViewById(Ids.logo).performClick();
        }
        assertEquals("I said stop it! STOP IT!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, settings.pendingRequest);
    }
}
