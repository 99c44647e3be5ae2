package no.dorvinix.teliodroid.activities;

import static no.dorvinix.teliodroid.activities.Phone.*;
import static no.dorvinix.stubs.sip.ShadowBaresip2JNILib.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.*;
import android.widget.*;

import no.dorvinix.jni.VideoRenderer;
import no.dorvinix.stubs.sip.ShadowBaresip2JNILib;
import no.dorvinix.teliodroid.*;
import no.dorvinix.teliodroid.dialogs.MenuDialog;
import no.dorvinix.teliodroid.util.PreferenceStore;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The dialer tab from the start: calls, redial and special codes, its menu and the first start. */
@RunWith(RobolectricTestRunner.class)
public class DialerTest extends StandIns {

    private MainActivity dialer;

    @Before
    public void setUp() throws Exception {
        Harness.startApp(server);
        dialer = Harness.tab("dialer");
    }

    @Test
    public void keypadDialsAndTheCallIsLoggedAndCounted() {
        type("+47900000029");
        // Key 999 removes the last character: "+47900000029" becomes "+4790000002".
        press(pad(), 999, 0);
        assertEquals("+4790000002", display());
        // The far end no longer answers by itself, so the status shows the number while ringing
        // until remoteAnswer is called.
        setRemoteAnswers(false);
        // An empty number leaves the call to the number on the display, and the display is cleared
        // once the call starts.
        CallActivity call = dial("", false);
        Harness.waitFor("ringing", () -> status(call).equals("+4790000002"));
        assertEquals("", display());
        remoteAnswer();
        // Waiting for 00:01 makes the logged duration at least one second.
        Harness.waitFor("duration", () -> status(call).equals("00:01"));
        close(call, true);
        Cursor log = app.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[] {CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DURATION}, null, null, null);
        assertTrue(log.moveToFirst());
        assertEquals("+4790000002", log.getString(0));
        assertEquals(CallLog.Calls.OUTGOING_TYPE, log.getInt(1));
        long seconds = log.getLong(2);
        assertTrue(seconds >= 1);
        // The outgoing counter holds the same value as the logged duration in seconds.
        assertEquals(seconds, PreferenceStore.dataUsage.getOutgoingBytes());

        // Without a usable network the dialer says so and places nothing.
        Harness.network(false, false);
        type("4790000002");
        // With no network, key 998 shows the callNoNetwork toast, starts nothing and keeps the
        // typed number.
        press(pad(), 998, 0);
        assertEquals(app.getString(Strings.callNoNetwork), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals("4790000002", display());
    }

    @Test
    public void keypadWorksOnlyWhileRegistered() {
        // The network goes: registration fails, keys are ignored.
        Harness.network(false, false);
        // The connectivity broadcast makes the app check the network again. Registration then
        // fails and the display shows registerFailed.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        String failed = app.getString(Strings.registerFailed);
        Harness.waitFor("failure", () -> display().equals(failed));
        assertFalse(isRegistered());
        type("5");
        assertEquals(failed, display());
        Harness.network(true, false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Once registration succeeds the display empties and typing works again.
        Harness.waitFor("registration", () -> display().isEmpty());
        type("5");
        assertEquals("5", display());
    }

    @Test
    public void videoCallShowsVideoAndPictureInPicture() {
        CallActivity call = dial("4790000002", true);
        // The expected picture-in-picture values start with 5 and -5, then a width of a quarter of
        // the video view's width and a height of three quarters of that width. For example, a view
        // 480 wide gives 120 by 90.
        Harness.waitFor("pip", () -> pip() != null);
        assertTrue(isVideoCall());
        assertEquals(View.VISIBLE, call.videoView.getVisibility());
        int w = call.videoView.getWidth() / 4;
        assertArrayEquals(new int[] {5, -5, w, w * 3 / 4, 10}, pip());
        // Menu item 3 mutes the outgoing video.
        shadowOf(call).clickMenuItem(3);
        assertTrue(isVideoMuted());

        // The library draws the self view in a child renderer; the user drags it.
        VideoRenderer root = VideoRenderer.create(null, 0, 0, 0, 0, 0);
        // The self view is an 80 by 60 child at (10, 20), so the press at (20, 30) lands inside
        // it.
        VideoRenderer self = VideoRenderer.create(root, 10, 20, 80, 60, 10);
        View v = call.videoView;
        touch(v, MotionEvent.ACTION_DOWN, 20, 30);
        touch(v, MotionEvent.ACTION_MOVE, 200, 300);
        touch(v, MotionEvent.ACTION_UP, 200, 300);
        // The view is centred on the point where the finger lifts, not moved by the drag's offset.
        // Lifting at (200, 300) gives left 200−40=160 and top 300−30=270.
        assertEquals(new Rect(160, 270, 240, 330), app.getPreviewRect());
        // With the drag's lift, one tap more is a double tap: the self view goes; two more bring it back.
        touch(v, MotionEvent.ACTION_DOWN, 200, 300);
        touch(v, MotionEvent.ACTION_UP, 200, 300);
        // After the double tap, pip() returns null.
        assertNull(pip());
        for (int i = 0; i < 2; i++) {
            touch(v, MotionEvent.ACTION_DOWN, 200, 300);
            touch(v, MotionEvent.ACTION_UP, 200, 300);
        }
        // The self view comes back at the dragged position (160, 270) with its first size.
        assertArrayEquals(new int[] {160, 270, w, w * 3 / 4, 10}, pip());
        self.destroy();
        root.destroy();
        close(call, true);
    }

    @Test
    public void redialAndSpecialCodes() {
        // One finished call gives the dialer a last number.
        close(dial("4790000002", false), true);
        // On an empty display, key 998 fills in the last number. A press with 1000 as its third
        // argument does the same.
        press(pad(), 998, 0);
        assertEquals("4790000002", display());
        clear();
        press(pad(), 998, 1000);
        assertEquals("4790000002", display());
        clear();

        // The device id is set so that *#06# can show it in a dialog titled IMEI. The code also
        // clears the display.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("490154203237518");
        type("*#06#");
        press(pad(), 998, 0);
        assertEquals("IMEI", shadowOf(dialog("490154203237518")).getTitle());
        assertEquals("", display());
        // onText enters the whole word at once, as the letter pad would.
        dialer.onText("rickrolled");
        press(pad(), 998, 0);
        assertEquals("www.youtube.com", shadowOf(app).getNextStartedActivity().getData().getHost());
        // A 1000 ms media length lets the player start, and the create listener captures the
        // shadow of the player the app makes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        press(pad(), 997, 0); // the letter pad
        type("play_vuvuzela");
        press(pad(), 998, 0);
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        type("hasslethehoff");
        press(pad(), 998, 0);
        Dialog hoff = ShadowDialog.getLatestDialog();
        assertEquals("Don't hassle the Hoff", shadowOf(hoff).getTitle());
        assertNotNull(hoff.findViewById(R.id.hoffImage));
        // The only activity started by the codes was already taken above, so none is left queued.
        assertNull(shadowOf(app).peekNextStartedActivity());
        press(pad(), 997, 0); // digits again
        type("5");
        assertEquals("5", display());
    }

    private static String detail(ListView list, int row) {
        // Builds the row's view from the adapter and reads its detail text.
        return text(list.getAdapter().getView(row, null, list).findViewById(Ids.itemDetail));
    }

    @Test
    public void menuExitsShowsCallTimesAndOpensSettings() {
        // The counters hold seconds: 125 is shown as 02:05 and 61 as 01:01.
        PreferenceStore.dataUsage.setOutgoingBytes(125);
        PreferenceStore.dataUsage.setIncomingBytes(61);
        shadowOf(dialer).clickMenuItem(Ids.menuMore);
        MenuDialog more = (MenuDialog) ShadowDialog.getLatestDialog();
        ListView rows = more.findViewById(Ids.menuList);
        // Row 0 shows the number, row 2 the app version, rows 4 and 5 the two counters and row 7
        // the reset date.
        assertEquals(Harness.NUMBER, detail(rows, 0));
        assertEquals(app.getAppVersion(), detail(rows, 2));
        assertEquals("02:05", detail(rows, 4));
        assertEquals("01:01", detail(rows, 5));
        assertEquals("Since never", detail(rows, 7));
        // Clicking row 7 asks for a reset. Confirming zeroes the counters, and the rebuilt rows
        // show 00:00 and a real date.
        rows.performItemClick(null, 7, 7);
        click(dialog(app.getString(Strings.resetMessage)).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(0, PreferenceStore.dataUsage.getOutgoingBytes());
        assertEquals("00:00", detail(rows, 4));
        assertNotEquals("Since never", detail(rows, 7));
        more.dismiss();

        shadowOf(dialer).clickMenuItem(Ids.menuSettings);
        assertEquals(AppSettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        shadowOf(dialer).clickMenuItem(Ids.menuExit);
        click(dialog(app.getString(Strings.confirmExit)).getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(dialer.isFinishing());
        // Confirming exit finishes the tab and makes the service stop itself.
        assertTrue(shadowOf(app.getService()).isStoppedBySelf());
    }

    @Test
    public void firstStartOffersTheHomeScreenShortcutOnce() {
        // Confirming the first-start prompt sends the launcher's INSTALL_SHORTCUT broadcast, which
        // holds a name and a main intent for SplashActivity.
        click(dialog(app.getString(Strings.firstStartPrompt)).getButton(AlertDialog.BUTTON_POSITIVE));
        Intent install = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
        assertEquals("Dialbox", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SplashActivity.class.getName(), shortcut.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, shortcut.getAction());

        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        // A second MainActivity adds no dialog, so the prompt appears only once.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
