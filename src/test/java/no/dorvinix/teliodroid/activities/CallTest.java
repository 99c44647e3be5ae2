package no.dorvinix.teliodroid.activities;

import static no.dorvinix.teliodroid.activities.Phone.*;
import static no.dorvinix.stubs.sip.ShadowBaresip2JNILib.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.res.Configuration;
import android.hardware.*;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.*;
import android.telephony.TelephonyManager;
import android.view.*;
import android.widget.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import no.dorvinix.stubs.host.*;
import no.dorvinix.stubs.sip.ShadowBaresip2JNILib;
import no.dorvinix.teliodroid.*;
import no.dorvinix.teliodroid.dialogs.KeyboardDialog;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

/** Calls once the app has started: incoming, in-call controls, remote hang-up, the phone's dialer. */
@RunWith(RobolectricTestRunner.class)
public class CallTest extends StandIns {

    /**
     * The media-info provider writes this list and waitFor polls read it. A copy-on-write list
     * lets a poll iterate while a player adds a source. JUnit makes a new test instance for each
     * test, so the list starts empty every time.
     */
    private final List<DataSource> played = new CopyOnWriteArrayList<DataSource>();

    @Before
    public void setUp() throws Exception {
        // Reports a length of 60000 ms and no preparation delay, so playback can start at once and
        // a tone is still playing when the test looks for it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        // The provider is installed before the app starts, so any player created during start-up
        // already finds its media info.
        Harness.startApp(server);
    }

    private CallActivity incoming(String number, boolean video) {
        // Builds a SIP URI from the number and the app's domain, for example sip:4790000002@
        // followed by the domain. The video flag decides whether the video answer drawer is shown.
        ShadowBaresip2JNILib.ring("sip:" + number + "@" + app.getSipDomain(), video);
        // Returns the CallActivity that the ring launched.
        return Harness.follow(CallActivity.class);
    }

    /**
     * Opening a sliding drawer is the user's gesture: answer, answer with video, or reject.
     */
    private static void open(CallActivity call, int drawer) {
        ((SlidingDrawer) call.findViewById(drawer)).open();
    }

    private void headsetButton() {
        // The headset hook key is sent as an ordered media-button broadcast. On a ringing call it
        // answers. On an established call it is followed by the screen closing and the library
        // going idle.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)), null);
    }

    @Test
    public void incomingCallIsAnsweredRejectedOrMissed() throws Exception {
        // The contact is added before the ring so that the name lookup can find it.
        ContactsProvider.addContact(app.getContentResolver(), "Ola Nordmann", null, "4790000002");
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        CallActivity call = incoming("4790000002", false);
        Harness.waitFor("the caller's name", () -> status(call).equals("Incoming call\nOla Nordmann")); // looked up off the main thread
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(View.GONE, call.findViewById(Ids.videoAnswerDrawer).getVisibility());
        open(call, Ids.answerDrawer);
        Harness.waitFor("established", () -> established(call));
        // Answering must stop the ringing vibration.
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(View.VISIBLE, call.findViewById(Ids.bottomControls).getVisibility());
        assertEquals(View.GONE, call.findViewById(Ids.answerControls).getVisibility());
        close(call, true);

        CallActivity video = incoming("4790000003", true);
        open(video, Ids.videoAnswerDrawer);
        Harness.waitFor("established", () -> established(video));
        // Answering through the video drawer turns the library call into a video call.
        assertTrue(isVideoCall());
        close(video, true);

        CallActivity headset = incoming("4790000003", false);
        headsetButton();
        Harness.waitFor("established", () -> established(headset));
        close(headset, true);

        CallActivity rejected = incoming("4790000003", false);
        open(rejected, Ids.rejectDrawer);
        close(rejected, false);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // A rejected call posts nothing under notification id 1, the id the missed call below
        // uses.
        assertNull(shadowOf(nm).getNotification(1));

        // The caller gives up: a missed call notification that opens the call log.
        CallActivity missed = incoming("4790000003", false);
        // The caller hangs up with an empty reason before anyone answers, so the call counts as
        // missed.
        remoteHangup("");
        close(missed, false);
        Intent notification = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
        // The missed-call notification's intent opens CallActivity, which finishes at once and
        // starts Tabs on the call_log tab.
        CallActivity redirect = Robolectric.buildActivity(CallActivity.class, notification).create().get();
        assertTrue(redirect.isFinishing());
        Intent tabs = shadowOf(app).getNextStartedActivity();
        assertEquals(Tabs.class.getName(), tabs.getComponent().getClassName());
        assertEquals("call_log", tabs.getStringExtra("tab"));

        // During a GSM call a SIP call is turned away, and the library's events flow on at once.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // Waits until the app's own telephony listener has seen the off-hook state, so the ring
        // below meets it.
        Harness.waitFor("GSM call", () -> app.getGsmCallState() == TelephonyManager.CALL_STATE_OFFHOOK);
        long rang = System.currentTimeMillis();
        ShadowBaresip2JNILib.ring("sip:4790000003@" + app.getSipDomain());
        awaitEvents();
        // The ring must be turned away within 2000 ms, with no call screen started and the state
        // back to idle.
        assertTrue(System.currentTimeMillis() - rang < 2000);
        assertEquals(IDLE, callState());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void inCallControlsReachTheLibrary() {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // The proximity sensor is added before any call, so the call screen can find it when it
        // registers.
        shadowOf(sensors).addSensor(proximity);
        // A redial with no last number ends at once, and the next call goes through.
        app.startActivity(new Intent("no.dorvinix.NEW_OUTGOING_SIP_CALL").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("number", "no.dorvinix.CALL_LOG_LAST_NUMBER"));
        // The placeholder number asks for the last logged number. A fresh app has none, so the
        // screen closes and the state stays idle.
        close(Harness.follow(CallActivity.class), false);
        assertEquals(IDLE, callState());
        CallActivity call = dial("4790000002", false);
        Harness.waitFor("established", () -> established(call));

        // Menu item 0 mutes the audio, item 2 turns on the speakerphone and item 1 opens the DTMF
        // keypad.
        shadowOf(call).clickMenuItem(0);
        assertTrue(isAudioMuted());
        shadowOf(call).clickMenuItem(2);
        assertTrue(app.getSystemService(AudioManager.class).isSpeakerphoneOn());

        shadowOf(call).clickMenuItem(1);
        KeyboardDialog keypad = (KeyboardDialog) ShadowDialog.getLatestDialog();
        KeyboardView keys = keypad.findViewById(Ids.keyboardView);
        // Key presses only reach the keyboard view once it is attached to the window.
        Harness.waitFor("keypad", keys::isAttachedToWindow);
        press(keys, '1', 0);
        press(keys, '#', 0);
        // Each key press is sent to the library as DTMF and is also added to the dialog title.
        assertEquals("1#", dtmfDigits());
        assertEquals("1#", text(keypad.findViewById(Ids.keyboardTitle)));
        keypad.dismiss();

        // Near the ear the screen dims and the hang-up key is off; away from it they come back.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {0f}).build());
        // A distance of 0 counts as near: the hang-up button is disabled and the brightness drops
        // to 0.1. A distance of 5 counts as far.
        assertFalse(call.findViewById(Ids.hangupButton).isEnabled());
        assertEquals(0.1f, call.getWindow().getAttributes().screenBrightness, 0.001f);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {5f}).build());
        assertTrue(call.findViewById(Ids.hangupButton).isEnabled());

        // A GSM call holds the SIP call until it ends.
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // The telephony callback reaches the app asynchronously, so hold and resume are polled.
        Harness.waitFor("hold", ShadowBaresip2JNILib::isOnHold);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Harness.waitFor("resume", () -> !isOnHold());
        // Menu item 4 puts the call on hold by hand.
        shadowOf(call).clickMenuItem(4);
        assertTrue(isOnHold());

        // Reopened from its notification or rotated, the call screen stays.
        Notification ongoing = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(10);
        // Notification id 10 is the ongoing call, and its text names the peer.
        assertEquals("Call in progress: 4790000002", ongoing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(ongoing.contentIntent).getSavedIntent();
        ActivityController<? extends Activity> screen = Host.start(open);
        Configuration landscape = new Configuration(call.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Reopening from the notification and rotating both give back the same activity instance,
        // not a second call screen.
        assertSame(call, screen.configurationChange(landscape).get());

        headsetButton();
        close(call, false);
        assertEquals(IDLE, callState());
    }

    /**
     * Dials and waits for the call to be established. The far end then hangs up with the reason,
     * and the method waits until the status ends with that reason and the matching tone's resource
     * URI has been played.
     */
    private void hangupWith(String reason, int tone, boolean waitForClose) {
        CallActivity call = dial("4790000002", false);
        Harness.waitFor("established", () -> established(call));
        remoteHangup(reason);
        Harness.waitFor("reason", () -> status(call).endsWith(reason));
        Harness.waitFor("tone", () -> played.contains(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + tone)));
        close(call, !waitForClose);
    }

    @Test
    public void remoteHangupShowsTheReasonWithItsToneThenCloses() {
        // "user busy" plays TONE_BUSY, "Unknown number" plays TONE_NUMBER and "Declined" plays
        // TONE_DEFAULT.
        hangupWith("user busy", KeyStoresAndTones.TONE_BUSY, true);
        hangupWith("Unknown number", KeyStoresAndTones.TONE_NUMBER, false);
        hangupWith("Declined", KeyStoresAndTones.TONE_DEFAULT, false);
    }

    /**
     * The far end hangs up with "Payment required". The dialog is then looked up by its message:
     * the noCredit text when there is no credit, or "25" once the server holds 25 credits.
     */
    private AlertDialog paymentRequired(CallActivity call, String message) {
        Harness.waitFor("established", () -> established(call));
        remoteHangup("Payment required");
        Harness.waitFor("dialog", () -> dialog(message) != null);
        return dialog(message);
    }

    @Test
    public void paymentRequiredOffersThePaidCallOrANormalCall() {
        // No credit: the call can go through the phone's dialer instead.
        CallActivity call = dial("4790000002", false);
        // Without credit, the positive button starts an ACTION_CALL on tel:4790000002 through the
        // phone.
        click(paymentRequired(call, app.getString(Strings.noCredit)).getButton(AlertDialog.BUTTON_POSITIVE));
        Intent normal = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, normal.getAction());
        assertEquals("tel:4790000002", normal.getDataString());
        close(call, true);

        // With credit the user confirms the paid call.
        server.setCredits(Harness.NUMBER, "25");
        CallActivity paid = dial("4790000002", false);
        click(paymentRequired(paid, "25").getButton(AlertDialog.BUTTON_POSITIVE));
        // Confirming redials the same number with ;pay added to the SIP URI.
        assertEquals("sip:4790000002@" + app.getSipDomain() + ";pay", peer());
        Harness.waitFor("paid call", () -> callState().equals(ESTABLISHED));
        close(paid, true);
    }

    /** The phone's dialer places a call: what number it goes on to dial (null: none). */
    private String dialFromPhone(String number) {
        // A one-element array lets the anonymous receiver hand its result out of the method.
        String[] result = new String[1];
        BroadcastReceiver dialer = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // As the final receiver it sees the result data after every other receiver has
                // run. Null means the app cancelled the dial; the number means the dial was let
                // through.
                result[0] = getResultData();
            }
        };
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
                null, dialer, null, Activity.RESULT_OK, number, null);
        // Running the main looper delivers the ordered broadcast to the final receiver before the
        // result is read.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void nativeDialerOffersTheSipCallOnceWithin30Seconds() {
        app.getPreferences().setNativeDialerIntegration(true);
        // The first dial is held back (null) and the app offers ConfirmCallActivity instead.
        assertNull(dialFromPhone("4790000002"));
        click(Harness.follow(ConfirmCallActivity.class).findViewById(Ids.phoneCallButton));
        Intent normal = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, normal.getAction());
        assertEquals("tel:4790000002", normal.getDataString());
        Host.resume();
        // The phone dials it again: this time it goes through.
        assertEquals("4790000002", dialFromPhone("4790000002"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // A different number is held back and offered again; choosing SIP places the call to it.
        assertNull(dialFromPhone("4790000003"));
        ConfirmCallActivity offer = Harness.follow(ConfirmCallActivity.class);
        click(offer.findViewById(Ids.sipCallButton));
        assertTrue(offer.isFinishing());
        CallActivity call = Harness.follow(CallActivity.class);
        Harness.waitFor("established", () -> established(call));
        assertEquals("4790000003", peer());
        close(call, true);

        // Without a usable network the phone places the call itself.
        Harness.network(false, false);
        // With no network, the number passes straight through and a toast explains why.
        assertEquals("4790000004", dialFromPhone("4790000004"));
        assertEquals("No internet connection, calling using mobile network", ShadowToast.getTextOfLatestToast());
    }
}
