package no.dorvinix.teliodroid.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import no.dorvinix.jni.VideoRenderer;
import no.dorvinix.stubs.server.StandInServer;
import no.dorvinix.stubs.sip.ShadowBaresip2JNILib;
import no.dorvinix.teliodroid.DeviceModel;
import no.dorvinix.teliodroid.Harness;
import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.app.CallState;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.dialogs.KeyboardDialog;
import no.dorvinix.teliodroid.interceptors.NewCallInterceptor;
import no.dorvinix.teliodroid.services.TeliodroidService;
import no.dorvinix.teliodroid.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Calls through CallActivity, started with the intents that the app sends, on the stand-in library. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    static final String OUT = "no.dorvinix.NEW_OUTGOING_SIP_CALL";

    private StandInServer server;
    private TeliodroidApp app;
    /** Every sound the app has played (its data source), in order. */
    private final List<DataSource> played = new CopyOnWriteArrayList<DataSource>();

    @Before
    public void setUp() throws Exception {
        ShadowBaresip2JNILib.reset();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        server = new StandInServer().start();
        app = (TeliodroidApp) RuntimeEnvironment.getApplication();
        Harness.network(true, false);
        String id = app.getPreferences().getOrCreateId(true);
        Harness.browse("https://signup.example/signup?sn=" + id + "&number=4790000001&name=Kari+Nordmann");
        Robolectric.buildService(TeliodroidService.class).create().startCommand(0, 1);
        Harness.waitFor("registration", () -> app.getProvisionStatus() == CallState.REGISTER_OK);
        // The manifest's receiver, as the system delivers to it (Robolectric reads only the apk).
        IntentFilter calls = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
        calls.addAction("no.dorvinix.NEW_INCOMING_SIP_CALL");
        calls.setPriority(1);
        app.registerReceiver(new NewCallInterceptor(), calls);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    static ActivityController<CallActivity> call(String action, String number, boolean video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallActivity.class)
                .setAction(action).putExtra("number", number).putExtra("video", video);
        return Robolectric.buildActivity(CallActivity.class, intent).setup();
    }

    static String status(CallActivity activity) {
        return ((TextView) activity.findViewById(Ids.callStatus)).getText().toString();
    }

    static boolean established(CallActivity activity) {
        return status(activity).matches("\\d\\d:\\d\\d");
    }

    /** A finger on the view: down, then moves and up at the given points. */
    static void touch(View view, int action, int x, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Clicks the view and lets the main thread run what the click posted. */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hangs up on the call screen; the system then pauses and destroys the finished screen. */
    static void hangUp(ActivityController<CallActivity> call) {
        click(call.get().findViewById(Ids.hangupButton));
        closed(call);
    }

    static void closed(ActivityController<CallActivity> call) {
        Harness.waitFor("call screen closed", call.get()::isFinishing);
        call.pause().stop().destroy();
    }

    /** Taps the key with the given code on a keyboard view. */
    static void tap(KeyboardView view, int code) {
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                touch(view, MotionEvent.ACTION_DOWN, key.x + key.width / 2, key.y + key.height / 2);
                touch(view, MotionEvent.ACTION_UP, key.x + key.width / 2, key.y + key.height / 2);
            }
        }
    }

    @Test
    public void outgoingCallRingsConnectsAndHangsUp() {
        ShadowBaresip2JNILib.setRemoteAnswers(false);
        CallActivity activity = call(OUT, "4790000002", false).get();
        Harness.waitFor("ringing", () -> status(activity).equals("4790000002"));
        assertEquals("4790000002", ShadowBaresip2JNILib.peer());
        assertEquals(ShadowBaresip2JNILib.OUTGOING, ShadowBaresip2JNILib.callState());

        ShadowBaresip2JNILib.remoteAnswer();
        Harness.waitFor("duration", () -> status(activity).equals("00:01"));
        activity.findViewById(Ids.hangupButton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(ShadowBaresip2JNILib.IDLE, ShadowBaresip2JNILib.callState());
        assertFalse(app.isConnected());
        assertTrue(PreferenceStore.instance.getOutgoingBytes() >= 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(10));
    }

    @Test
    public void videoCallShowsVideoAndPictureInPicture() {
        CallActivity activity = call(OUT, "4790000002", true).get();
        Harness.waitFor("pip", () -> ShadowBaresip2JNILib.pip() != null);
        assertTrue(ShadowBaresip2JNILib.isVideoCall());
        assertEquals(View.VISIBLE, activity.findViewById(Ids.videoView).getVisibility());
        int w = activity.videoView.getWidth() / 4;
        assertArrayEquals(new int[] {5, -5, w, w * 3 / 4, 10}, ShadowBaresip2JNILib.pip());
        shadowOf(activity).clickMenuItem(3);
        assertTrue(ShadowBaresip2JNILib.isVideoMuted());

        // The library draws the self view as a child renderer; the user drags it, then hides and
        // shows it again with double taps.
        VideoRenderer root = VideoRenderer.create(null, 0, 0, 0, 0, 0);
        VideoRenderer self = VideoRenderer.create(root, 10, 20, 80, 60, 10);
        touch(activity.videoView, MotionEvent.ACTION_DOWN, 20, 30);
        touch(activity.videoView, MotionEvent.ACTION_MOVE, 200, 300);
        touch(activity.videoView, MotionEvent.ACTION_UP, 200, 300);
        assertEquals(new Rect(160, 270, 240, 330), app.getPreviewRect());
        touch(activity.videoView, MotionEvent.ACTION_DOWN, 200, 300);
        touch(activity.videoView, MotionEvent.ACTION_UP, 200, 300);
        assertNull(ShadowBaresip2JNILib.pip());
        for (int i = 0; i < 2; i++) {
            touch(activity.videoView, MotionEvent.ACTION_DOWN, 200, 300);
            touch(activity.videoView, MotionEvent.ACTION_UP, 200, 300);
        }
        assertArrayEquals(new int[] {160, 270, w, w * 3 / 4, 10}, ShadowBaresip2JNILib.pip());
        self.destroy();
        root.destroy();
        activity.findViewById(Ids.hangupButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inCallControlsReachTheLibrary() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).addSensor(proximity);
        CallActivity activity = call(OUT, "4790000002", false).get();
        Harness.waitFor("established", () -> established(activity));

        shadowOf(activity).clickMenuItem(0);
        assertTrue(ShadowBaresip2JNILib.isAudioMuted());
        shadowOf(activity).clickMenuItem(2);
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        shadowOf(activity).clickMenuItem(4);
        assertTrue(ShadowBaresip2JNILib.isOnHold());
        shadowOf(activity).clickMenuItem(4);
        assertFalse(ShadowBaresip2JNILib.isOnHold());

        shadowOf(activity).clickMenuItem(1);
        KeyboardDialog keypad = (KeyboardDialog) ShadowDialog.getLatestDialog();
        KeyboardView keys = (KeyboardView) keypad.findViewById(Ids.keyboardView);
        Harness.waitFor("keypad", keys::isAttachedToWindow);
        tap(keys, '1');
        tap(keys, '#');
        assertEquals("1#", ShadowBaresip2JNILib.dtmfDigits());
        assertEquals("1#", ((TextView) keypad.findViewById(Ids.keyboardTitle)).getText().toString());
        keypad.dismiss();

        // Near the ear the screen dims and the hang-up key is off; away from it they come back.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] {0f}).build());
        assertFalse(activity.findViewById(Ids.hangupButton).isEnabled());
        assertEquals(0.1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] {5f}).build());
        assertTrue(activity.findViewById(Ids.hangupButton).isEnabled());

        // A GSM call holds the SIP call until it ends.
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        Harness.waitFor("hold", ShadowBaresip2JNILib::isOnHold);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Harness.waitFor("resume", () -> !ShadowBaresip2JNILib.isOnHold());

        // The headset button hangs up.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)), null);
        Harness.waitFor("hang-up", activity::isFinishing);
        assertEquals(ShadowBaresip2JNILib.IDLE, ShadowBaresip2JNILib.callState());
    }

    private void remoteHangup(String reason, int tone, boolean waitForClose) {
        CallActivity activity = call(OUT, "4790000002", false).get();
        Harness.waitFor("established", () -> established(activity));
        ShadowBaresip2JNILib.remoteHangup(reason);
        Harness.waitFor("reason", () -> status(activity).endsWith(reason));
        Harness.waitFor("tone", () -> played.contains(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + tone)));
        if (waitForClose) {
            Harness.waitFor("close", activity::isFinishing);
        } else {
            activity.findViewById(Ids.hangupButton).performClick();
        }
        assertFalse(app.isConnected());
    }

    @Test
    public void remoteHangupShowsTheReasonWithItsToneThenCloses() {
        remoteHangup("user busy", DeviceModel.TONE_BUSY, true);
        remoteHangup("Unknown number", DeviceModel.TONE_NUMBER, false);
        remoteHangup("Declined", DeviceModel.TONE_DEFAULT, false);
    }

    private AlertDialog paymentRequired(CallActivity activity, String message) {
        Harness.waitFor("established", () -> established(activity));
        ShadowBaresip2JNILib.remoteHangup("Payment required");
        Harness.waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(message));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void paymentRequiredOffersThePaidCallOrANormalCall() {
        // No credit: the call can go through the phone's dialer instead.
        CallActivity activity = call(OUT, "4790000002", false).get();
        click(paymentRequired(activity, "no credit").getButton(AlertDialog.BUTTON_POSITIVE));
        Intent normal = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, normal.getAction());
        assertEquals("tel:4790000002", normal.getDataString());
        activity.findViewById(Ids.hangupButton).performClick();

        // With credit the user confirms the paid call.
        server.setCredits("4790000001", "25");
        CallActivity paid = call(OUT, "4790000002", false).get();
        click(paymentRequired(paid, "25").getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("sip:4790000002@" + app.getSipUser() + ";pay", ShadowBaresip2JNILib.peer());
        Harness.waitFor("paid call", () -> ShadowBaresip2JNILib.callState().equals(ShadowBaresip2JNILib.ESTABLISHED));
        paid.findViewById(Ids.hangupButton).performClick();
        assertTrue(paid.isFinishing());
    }

    /** The phone's dialer places a call: what number it goes on to dial (null: none). */
    private String dialFromPhone(String number) {
        String[] result = new String[1];
        BroadcastReceiver dialer = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultData();
            }
        };
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
                null, dialer, null, Activity.RESULT_OK, number, null);
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void nativeDialerOffersTheSipCallOnceWithin30Seconds() {
        assertEquals("4790000002", dialFromPhone("4790000002"));
        assertNull(shadowOf(app).getNextStartedActivity());

        app.getPreferences().setNativeDialerIntegration(true);
        assertNull(dialFromPhone("4790000002"));
        Intent confirm = shadowOf(app).getNextStartedActivity();
        ConfirmCallActivity offer = Robolectric.buildActivity(ConfirmCallActivity.class, confirm).setup().get();
        click(offer.findViewById(Ids.phoneCallButton));
        Intent normal = shadowOf(offer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, normal.getAction());
        assertEquals("tel:4790000002", normal.getDataString());
        // The phone dials it again: this time it goes through.
        assertEquals("4790000002", dialFromPhone("4790000002"));
        assertNull(shadowOf(app).getNextStartedActivity());

        assertNull(dialFromPhone("4790000003"));
        offer = Robolectric.buildActivity(ConfirmCallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        click(offer.findViewById(Ids.sipCallButton));
        Intent sip = shadowOf(offer).getNextStartedActivity();
        assertTrue(offer.isFinishing());
        CallActivity activity = Robolectric.buildActivity(CallActivity.class, sip).setup().get();
        Harness.waitFor("established", () -> established(activity));
        assertEquals("4790000003", ShadowBaresip2JNILib.peer());
        click(activity.findViewById(Ids.hangupButton));

        // Without a usable network the phone places the call itself.
        Harness.network(false, false);
        assertEquals("4790000004", dialFromPhone("4790000004"));
        assertEquals("No internet connection, calling using mobile network", ShadowToast.getTextOfLatestToast());
    }

    private ActivityController<CallActivity> ring(String caller, boolean video) {
        ShadowBaresip2JNILib.ring(caller, video);
        Harness.waitFor("call screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("no.dorvinix.NEW_INCOMING_SIP_CALL", intent.getAction());
        return Robolectric.buildActivity(CallActivity.class, intent).setup();
    }

    static void openDrawer(CallActivity activity, int id) {
        ((SlidingDrawer) activity.findViewById(id)).open();
    }

    @Test
    public void incomingCallIsAnsweredRejectedOrMissed() {
        Robolectric.buildContentProvider(TmpContacts.class).create("com.android.contacts");
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        ActivityController<CallActivity> call = ring("sip:4790000001@initial.provisioning.example", false);
        CallActivity activity = call.get();
        assertEquals("Incoming call\nKari Nordmann", status(activity));
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(View.GONE, activity.findViewById(Ids.videoAnswerDrawer).getVisibility());
        openDrawer(activity, Ids.answerDrawer);
        Harness.waitFor("established", () -> established(activity));
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(View.VISIBLE, activity.findViewById(Ids.bottomControls).getVisibility());
        assertEquals(View.GONE, activity.findViewById(Ids.answerControls).getVisibility());
        hangUp(call);

        call = ring("sip:+4790000002@initial.provisioning.example", true);
        openDrawer(call.get(), Ids.videoAnswerDrawer);
        Harness.waitFor("video", () -> ShadowBaresip2JNILib.pip() != null);
        hangUp(call);

        ActivityController<CallActivity> headset = ring("sip:+4790000002@initial.provisioning.example", false);
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)), null);
        Harness.waitFor("established", () -> established(headset.get()));
        hangUp(headset);

        call = ring("sip:+4790000002@initial.provisioning.example", false);
        openDrawer(call.get(), Ids.rejectDrawer);
        closed(call);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(1));

        call = ring("sip:+4790000002@initial.provisioning.example", false);
        ShadowBaresip2JNILib.remoteHangup("");
        closed(call);
        Intent open = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
        CallActivity log = Robolectric.buildActivity(CallActivity.class, open).create().get();
        assertTrue(log.isFinishing());
        Intent tabs = shadowOf(log).getNextStartedActivity();
        assertEquals(Tabs.class.getName(), tabs.getComponent().getClassName());
        assertEquals("call_log", tabs.getStringExtra("tab"));
    }

    @Test
    public void rotatedOrReopenedFromItsNotificationTheCallScreenStays() throws Exception {
        ActivityController<CallActivity> controller = call(OUT, "4790000002", false);
        CallActivity activity = controller.get();
        Harness.waitFor("established", () -> established(activity));
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertSame(activity, controller.get());
        assertFalse(activity.isFinishing());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = shadowOf(shadowOf(nm).getNotification(10).contentIntent).getSavedIntent();
        ActivityInfo info = app.getPackageManager().getActivityInfo(open.getComponent(), 0);
        assertEquals(CallActivity.class.getName(), info.name);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        activity.findViewById(Ids.hangupButton).performClick();
    }
}
