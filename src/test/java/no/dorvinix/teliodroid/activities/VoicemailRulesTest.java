package no.dorvinix.teliodroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.VideoView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import no.dorvinix.stubs.host.Host;
import no.dorvinix.teliodroid.Harness;
import no.dorvinix.teliodroid.Ids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The voicemail screen's rules: entry labels, and the fetching, playing and idle states. */
@RunWith(RobolectricTestRunner.class)
public class VoicemailRulesTest {

    private static String label(Calendar when) {
        return new VoicemailEntry(RuntimeEnvironment.getApplication(), "5", "4790111111", "0x1E",
            "" + when.getTimeInMillis() / 1000, "1", "http://media.example/m.mp4").label;
    }

    @Test
    public void entryLabelsSayTodayYesterdayOrTheDate() {
        Host.registerProviders();
        DateFormat date = android.text.format.DateFormat.getDateFormat(RuntimeEnvironment.getApplication());
        DateFormat time = android.text.format.DateFormat.getTimeFormat(RuntimeEnvironment.getApplication());
        Calendar when = Calendar.getInstance();
        assertEquals("Today " + time.format(when.getTime()), label(when));
        // "Yesterday" only within the same month; on the 1st the day before shows its date.
        boolean first = when.get(Calendar.DAY_OF_MONTH) == 1;
        when.add(Calendar.DAY_OF_MONTH, -1);
        Date d = when.getTime();
        assertEquals((first ? date.format(d) : "Yesterday") + " " + time.format(d), label(when));
        when.add(Calendar.DAY_OF_MONTH, -40);
        d = when.getTime();
        assertEquals(date.format(d) + " " + time.format(d), label(when));
        VoicemailEntry entry = new VoicemailEntry(RuntimeEnvironment.getApplication(), "5", "+47 901-11", "0x1E", "0", "0", "u");
        assertEquals(30, entry.duration); // hex and octal forms decode
        assertEquals("+47 901-11", entry.number); // unknown: the raw number is the name
    }

    @Test
    public void fetchingPlayingAndIdleStates() {
        Host.registerProviders();
        VoicemailActivity voicemail = Robolectric.buildActivity(VoicemailActivity.class).setup().get();
        ListView list = (ListView) voicemail.findViewById(Ids.voicemailList);
        // Fetching shows a progress dialog until the entries are in.
        ProgressDialog fetching = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Fetching...", shadowOf(fetching).getMessage());
        Harness.waitFor("the entries", () -> list.getCount() == 2 && voicemail.fetchThread == null);
        assertFalse(fetching.isShowing());

        ViewGroup root = (ViewGroup) voicemail.findViewById(Ids.voicemailRoot);
        int idle = root.getChildCount();
        voicemail.onItemClick(list, null, 1, 1);
        VideoView video = (VideoView) root.getChildAt(1).findViewById(Ids.voicemailVideo);
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading...", shadowOf(loading).getMessage());
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertFalse(loading.isShowing());
        assertEquals(idle + 1, root.getChildCount());
        // The end of the message closes the player.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(idle, root.getChildCount());

        // A playback error closes the player and says so.
        voicemail.onItemClick(list, null, 0, 0);
        assertTrue(shadowOf(video).getOnErrorListener().onError(null, 1, 0));
        Harness.waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(" Failed to play file ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(idle, root.getChildCount());

        // Leaving the screen while a message plays stops it.
        voicemail.onItemClick(list, null, 0, 0);
        assertTrue(video.isPlaying());
        voicemail.onPause();
        assertFalse(video.isPlaying());
        assertEquals(idle, root.getChildCount());
        assertNull(voicemail.progressDialog);

        // Back while fetching stops the fetch (and stays on the screen).
        voicemail.onResume();
        assertTrue(voicemail.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertNull(voicemail.fetcher);
        assertFalse(voicemail.isFinishing());
    }
}
