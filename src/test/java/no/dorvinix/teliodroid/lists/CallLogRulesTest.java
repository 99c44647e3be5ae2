package no.dorvinix.teliodroid.lists;

import static no.dorvinix.teliodroid.lists.CallLogTest.DAY;
import static no.dorvinix.teliodroid.lists.CallLogTest.row;
import static org.junit.Assert.assertArrayEquals;

import android.provider.CallLog;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import no.dorvinix.stubs.host.Host;
import no.dorvinix.teliodroid.Drawables;
import no.dorvinix.teliodroid.Harness;
import no.dorvinix.teliodroid.activities.CallLogActivity;
import no.dorvinix.teliodroid.app.TeliodroidApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The call log's rows: the day label (weekday within a week, else the date), the time, names and icons. */
@RunWith(RobolectricTestRunner.class)
public class CallLogRulesTest {

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(time));
    }

    @Test
    public void dayLabelsTimesNamesAndIcons() {
        Host.registerProviders();
        TeliodroidApp app = (TeliodroidApp) RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        long[] times = {now - 3600000, now - 6 * DAY, now - 8 * DAY, now - 400 * DAY};
        app.addCallLogEntry("", CallLog.Calls.INCOMING_TYPE, 1, "4790111111", times[0]);
        app.addCallLogEntry("Bartholomew Nordmann-Hansen", CallLog.Calls.MISSED_TYPE, 0, "22334455", times[1]);
        app.addCallLogEntry("Per", CallLog.Calls.VOICEMAIL_TYPE, 0, "1", times[2]);
        app.addCallLogEntry("Ola", CallLog.Calls.OUTGOING_TYPE, 9, null, times[3]);
        CallLogActivity log = Robolectric.buildActivity(CallLogActivity.class).setup().get();
        ListView list = log.getListView();
        Harness.waitFor("the calls", () -> list.getCount() == 4);

        // Within the last week the weekday; older calls MM/dd/yy; the time always HH:mm:ss.
        assertArrayEquals(new String[] {"4790111111", "", format("EEEE", times[0]), format("HH:mm:ss", times[0]),
            "" + Drawables.callIncoming}, row(list, 0));
        assertArrayEquals(new String[] {"Bartholomew Nordm...", "22334455", format("EEEE", times[1]),
            format("HH:mm:ss", times[1]), "" + Drawables.callMissed}, row(list, 1));
        // A call type other than incoming, outgoing or missed gets no icon.
        assertArrayEquals(new String[] {"Per", "1", format("MM/dd/yy", times[2]), format("HH:mm:ss", times[2]), null},
            row(list, 2));
        // Without a number the call is logged as "hidden".
        assertArrayEquals(new String[] {"Ola", "hidden", format("MM/dd/yy", times[3]), format("HH:mm:ss", times[3]),
            "" + Drawables.callOutgoing}, row(list, 3));
    }
}
