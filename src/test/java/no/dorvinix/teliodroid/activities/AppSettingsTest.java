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
import android.widget.CheckBox;
import android.widget.LinearLayout;

import no.dorvinix.teliodroid.Harness;
import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.StandIns;
import no.dorvinix.teliodroid.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings screen: its toggles are stored and read where the app reads them; the logo's tap counter. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest extends StandIns {

    private static CheckBox box(LinearLayout table, int row) {
        return (CheckBox) table.getChildAt(row).findViewById(Ids.setting_checkbox);
    }

    /** What the phone's dialer gets back for a number it dials (null: the app took the call). */
    private static String dialFromPhone(String number) {
        // A one-element array lets the anonymous receiver pass the final result data back to this
        // method.
        String[] result = new String[1];
        // The broadcast starts with the number as its result data, and the app's receivers may
        // change or clear it before this last receiver reads it.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(
                new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        result[0] = getResultData();
                    }
                }, null, Activity.RESULT_OK, number, null);
        // The condition already holds, so this only idles the main looper once, which delivers the
        // ordered broadcast.
        Harness.waitFor("dialer result", () -> true);
        return result[0];
    }

    @Test
    public void togglesAreStoredAndReadWhereTheAppReadsThem() throws Exception {
        // The store is taken before startup and read again after each click, so the test sees what
        // the screen wrote.
        PreferenceStore prefs = app.getPreferences();
        Harness.startApp(server);
        shadowOf((Activity) Harness.tab("dialer")).clickMenuItem(Ids.menuSettings);
        AppSettingsActivity settings = Harness.follow(AppSettingsActivity.class);
        // From here Wi-Fi is off and mobile data is on, so whether the network is usable depends
        // on the 3G setting.
        Harness.network(false, true);
        LinearLayout table = (LinearLayout) settings.findViewById(Ids.settings_table);
        assertEquals("dialer, error reports, 3G, separators between", 5, table.getChildCount());
        CheckBox dialer = box(table, 0), errors = box(table, 2), use3g = box(table, 4);
        // STANDALONE defaults: no dialer integration, error reports on, 3G on.
        assertFalse(dialer.isChecked());
        assertTrue(errors.isChecked());
        assertTrue(use3g.isChecked());
        assertTrue(app.canUseNetwork());
        // Integration is off, so the number comes back unchanged.
        assertEquals("4790000003", dialFromPhone("4790000003"));

        // With only mobile data up, turning 3G off leaves no network the app will use.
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
        // With Wi-Fi back on, the app takes the call by clearing the result and starting
        // ConfirmCallActivity.
        Harness.network(true, false);
        assertNull("the app takes the call", dialFromPhone("4790000003"));
        // Taking the started intent off the queue keeps a later Harness.follow from picking it up.
        Intent confirm = shadowOf(app).getNextStartedActivity();
        assertEquals(ConfirmCallActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("4790000003", confirm.getStringExtra("number"));

        // The screen opened again shows the stored values.
        shadowOf((Activity) Harness.tab("dialer")).clickMenuItem(Ids.menuSettings);
        settings = Harness.follow(AppSettingsActivity.class);
        table = (LinearLayout) settings.findViewById(Ids.settings_table);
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
        // The field is read directly, and after 201 taps the counter is back at zero.
        assertEquals(0, settings.logoTapCount);
    }
}
