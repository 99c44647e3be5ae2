package no.dorvinix.teliodroid.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import no.dorvinix.stubs.server.StandInServer;
import no.dorvinix.teliodroid.Harness;
import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.R;
import no.dorvinix.teliodroid.activities.VoicemailActivity;
import no.dorvinix.teliodroid.app.TeliodroidApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** The voicemail tab: the entries with photo, name, date and duration; play, next, previous, delete, back. */
@RunWith(RobolectricTestRunner.class)
public class VoicemailTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the voicemail tab of a started app and waits for MediaRetriever's two entries. */
    static VoicemailActivity openVoicemail(StandInServer server) throws Exception {
        Harness.startApp(server);
        // The second caller is known only to the number lookup server.
        Harness.browse("https://signup.example/signup?sn=ola1&number=4790111111&name=Ola+Nordmann");
        VoicemailActivity voicemail = Harness.tab("voicemail");
        ListView list = (ListView) voicemail.findViewById(Ids.voicemailList);
        Harness.waitFor("the voicemail", () -> list.getCount() == 2 && voicemail.findViewById(Ids.emptyVoicemailImage) != null);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return voicemail;
    }

    @Test
    public void voicemailTabPlaysDeletesAndGoesBack() throws Exception {
        VoicemailActivity voicemail = openVoicemail(server);
        ListView list = (ListView) voicemail.findViewById(Ids.voicemailList);
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("Shaun Thesheep", text(first, Ids.voicemailNumber));
        assertEquals("05:17", text(first, Ids.voicemailDuration));
        assertEquals("Ola Nordmann", text(second, Ids.voicemailNumber));
        assertEquals("01:57", text(second, Ids.voicemailDuration));
        assertTrue(text(second, Ids.voicemailLabel).length() > 0);
        assertNotNull(((ImageView) second.findViewById(Ids.voicemailIcon)).getDrawable());
        assertEquals(View.GONE, voicemail.findViewById(Ids.emptyVoicemailImage).getVisibility());

        // A tap plays the entry in the player over the list; next and previous move along.
        ViewGroup root = (ViewGroup) voicemail.findViewById(Ids.voicemailRoot);
        shadowOf(list).performItemClick(0);
        View player = root.getChildAt(1);
        assertEquals("Shaun Thesheep", text(player, Ids.voicemailNumber));
        VideoView video = (VideoView) player.findViewById(Ids.voicemailVideo);
        assertEquals("http://media.example/media/shaun.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        player.findViewById(R.id.voicemailPrevButton).performClick();
        assertEquals("Already at first message", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.voicemailNextButton).performClick();
        assertEquals("Ola Nordmann", text(root.getChildAt(1), Ids.voicemailNumber));
        assertEquals("http://media.example/media/mrt.mp4", shadowOf(video).getVideoURIString());
        player.findViewById(R.id.voicemailNextButton).performClick();
        assertEquals("No more messages", ShadowToast.getTextOfLatestToast());

        // Back stops the playback; when nothing plays or loads, back goes to the dialer.
        int children = root.getChildCount();
        voicemail.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(children - 1, root.getChildCount());
        assertFalse(video.isPlaying());

        // Delete mode: the checkboxes show; the checked entries go.
        RoboMenu menu = new RoboMenu(voicemail);
        voicemail.onCreateOptionsMenu(menu);
        voicemail.onOptionsItemSelected(menu.findItem(Ids.menuDelete));
        assertEquals(View.VISIBLE, voicemail.findViewById(Ids.deleteBar).getVisibility());
        CheckBox check = (CheckBox) list.getChildAt(0).findViewById(Ids.deleteCheck);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.setChecked(true);
        voicemail.findViewById(R.id.voicemailDeleteButton).performClick();
        Harness.waitFor("one entry", () -> list.getCount() == 1);
        assertEquals(View.GONE, voicemail.findViewById(Ids.deleteBar).getVisibility());

        voicemail.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("dialer", TeliodroidApp.getInstance().getTabHost().getCurrentTabTag());
    }
}
