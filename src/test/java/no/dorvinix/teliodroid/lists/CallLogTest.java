package no.dorvinix.teliodroid.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import no.dorvinix.stubs.server.StandInServer;
import no.dorvinix.teliodroid.Drawables;
import no.dorvinix.teliodroid.Harness;
import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.activities.CallLogActivity;
import no.dorvinix.teliodroid.app.TeliodroidApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** The call log tab: the calls newest first, a tap calls back, Clear empties the log. */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    static final long DAY = 24 * 3600 * 1000L;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** The row the call log's adapter makes for position: name, number, day, time and icon. */
    static String[] row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        ImageView icon = (ImageView) row.findViewById(Ids.G);
        return new String[] {((TextView) row.findViewById(Ids.H)).getText().toString(),
            ((TextView) row.findViewById(Ids.I)).getText().toString(), ((TextView) row.findViewById(Ids.F)).getText().toString(),
            ((TextView) row.findViewById(Ids.K)).getText().toString(),
            icon.getDrawable() == null ? null : "" + shadowOf(icon.getDrawable()).getCreatedFromResId()};
    }

    @Test
    public void callLogTabListsCallsCallsBackAndClears() throws Exception {
        Harness.startApp(server);
        TeliodroidApp app = (TeliodroidApp) RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long now = System.currentTimeMillis();
        app.addCallLogEntry("Ola Nordmann", CallLog.Calls.INCOMING_TYPE, 30, "4790111111", now - 2 * DAY);
        app.addCallLogEntry(null, CallLog.Calls.MISSED_TYPE, 0, "4790222222", now - 60000);
        app.showMissedCallNotification(null, "4790222222");
        app.addCallLogEntry("Per", CallLog.Calls.OUTGOING_TYPE, 5, "22334455", now - 30 * DAY);
        assertNotNull(shadowOf(notifications).getNotification(1));

        CallLogActivity log = Harness.tab("call_log");
        ListView list = log.getListView();
        Harness.waitFor("three calls", () -> list.getCount() == 3);
        assertNull(shadowOf(notifications).getNotification(1)); // opening the log cleared the missed call
        // Newest first; without a name the number takes the name's place.
        assertEquals("4790222222", row(list, 0)[0]);
        assertEquals("", row(list, 0)[1]);
        assertEquals("" + Drawables.callMissed, row(list, 0)[4]);
        assertEquals("Ola Nordmann", row(list, 1)[0]);
        assertEquals("4790111111", row(list, 1)[1]);
        assertEquals("" + Drawables.callIncoming, row(list, 1)[4]);
        assertEquals("Per", row(list, 2)[0]);
        assertEquals("" + Drawables.callOutgoing, row(list, 2)[4]);

        // A tap calls the number back, audio only.
        shadowOf(list).performItemClick(1);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals("no.dorvinix.NEW_OUTGOING_SIP_CALL", call.getAction());
        assertEquals("4790111111", call.getStringExtra("number"));
        assertEquals("Ola Nordmann", call.getStringExtra("name"));
        assertFalse(call.getBooleanExtra("video", true));

        // Menu Clear asks first; Cancel keeps the log, Clear empties it.
        RoboMenu menu = new RoboMenu(log);
        log.onCreateOptionsMenu(menu);
        log.onOptionsItemSelected(menu.findItem(Ids.clearCallLog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(3, list.getCount());
        log.onOptionsItemSelected(menu.findItem(Ids.clearCallLog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.waitFor("an empty log", () -> list.getCount() == 0);
        assertEquals(0, app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null).getCount());
    }
}
