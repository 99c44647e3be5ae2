// Stand-in for the native SIP library (baresip2jni_neon/arm): a Robolectric shadow of
// no.dorvinix.jni.Baresip2JNILib that keeps the SIP and call state in Java and reports its events.
package no.dorvinix.stubs.sip;

import android.hardware.Camera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import no.dorvinix.jni.Baresip2JNILib;
import no.dorvinix.jni.CpuFeatures;
import no.dorvinix.teliodroid.services.TeliodroidService;

/**
 * Plays the native library: the state is global, as in the library, so every Baresip2JNILib
 * instance (the service's and CallActivity's) sees the same account and call. Events reach
 * TeliodroidService.onBaresipEvent in order on one event thread, "baresip". Tests drive the remote
 * side through the static methods (ring, remoteAnswer, remoteHangup, message) and read the state
 * through the static accessors; reset() between tests.
 */
@Implements(Baresip2JNILib.class)
public class ShadowBaresip2JNILib {

    public static final String IDLE = "IDLE";
    public static final String INCOMING = "INCOMING";
    public static final String OUTGOING = "OUTGOING";
    public static final String ESTABLISHED = "ESTABLISHED";

    private static boolean videoSupported;
    private static final String EVENT_THREAD = "baresip";
    private static TeliodroidService service;
    private static ExecutorService events;
    private static final List<String> log = new ArrayList<String>();
    private static String config;
    private static volatile boolean suspended, registered, remoteAnswers = true;
    private static volatile String callState = IDLE, peer;
    private static boolean videoCall, audioMuted, videoMuted, onHold;
    private static long establishedAt;
    private static final StringBuilder dtmf = new StringBuilder();
    private static int camera, vidOrient;
    private static long selfview;
    private static int[] pip;
    private static File recording, lastRecording;
    private static String recordUri, played;

    /** The static block loads the library, then tells it whether video is on (NEON only). */
    @Implementation
    protected static void __staticInitializer__() {
        supportVideo(CpuFeatures.supported(CpuFeatures.Feature.NEON));
    }

    @Implementation
    protected static void supportVideo(boolean yes) {
        videoSupported = yes;
    }

    @Implementation
    protected void init(String socket_path, String avt_device) {
    }

    @Implementation
    protected void config(String extended) {
        config = extended;
    }

    @Implementation
    protected void dnssrvAdd(String ip) {
    }

    /** Keeps the service; the account registers at once unless the library is suspended. */
    @Implementation
    protected void startBaremain(Object service) {
        synchronized (ShadowBaresip2JNILib.class) {
            if (events != null) {
                events.shutdown();
            }
            ShadowBaresip2JNILib.service = (TeliodroidService) service;
            events = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, EVENT_THREAD);
                t.setDaemon(true);
                return t;
            });
            if (!suspended) {
                registerAccount();
            }
        }
    }

    @Implementation
    protected void register() {
        registerAccount();
    }

    @Implementation
    protected void resume() {
        suspended = false;
        registerAccount();
    }

    /** Unregisters quietly: the app itself tells the service that registration failed. */
    @Implementation
    protected void suspend() {
        suspended = true;
        registered = false;
    }

    @Implementation
    protected void stop() {
        synchronized (ShadowBaresip2JNILib.class) {
            registered = false;
            callState = IDLE;
            if (events != null) {
                events.shutdown();
            }
            events = null;
            service = null;
        }
    }

    @Implementation
    protected void connect(String to, String from, boolean videocall) {
        startCall(OUTGOING, to, videocall);
        emit("CALL_RINGING", to);
        if (remoteAnswers) {
            establish();
        }
    }

    /** Answers the incoming call, with video when it was offered and line is not VidMode.OFF. */
    @Implementation
    protected void answer(int line) {
        if (INCOMING.equals(callState)) {
            videoCall = videoCall && line != Baresip2JNILib.VidMode.OFF;
            establish();
        }
    }

    /**
     * The close that the app asks for is reported before the call returns, as the library does;
     * from the app's own event handler it is queued behind that handler, without waiting on itself.
     */
    @Implementation
    protected void hangup() throws Exception {
        close("");
        if (!EVENT_THREAD.equals(Thread.currentThread().getName())) {
            awaitEvents();
        }
    }

    @Implementation
    protected void hold(boolean hold) {
        onHold = hold;
    }

    @Implementation
    protected void muteAudio(boolean muted) {
        audioMuted = muted;
    }

    @Implementation
    protected void muteVideo(boolean muted) {
        videoMuted = muted;
    }

    @Implementation
    protected boolean hasAudio() {
        return ESTABLISHED.equals(callState);
    }

    /** A call that offers or carries video, from the ring on. */
    @Implementation
    protected boolean hasVideo() {
        return !IDLE.equals(callState) && videoCall;
    }

    @Implementation
    protected long callDuration() {
        return ESTABLISHED.equals(callState) ? (System.currentTimeMillis() - establishedAt) / 1000 : 0;
    }

    /** '\uffff' ends the tone of the last digit and is not kept. */
    @Implementation
    protected void sendDtmfDigit(char key) {
        if (key != '\uffff') {
            synchronized (dtmf) {
                dtmf.append(key);
            }
        }
    }

    @Implementation
    protected void audioUpdate(boolean logging) {
    }

    @Implementation
    protected void selfview(long handle) {
        selfview = handle;
    }

    @Implementation
    protected void setCamera(int id) {
        camera = id;
    }

    @Implementation
    protected int getNumCameras() {
        return Camera.getNumberOfCameras();
    }

    @Implementation
    protected void setVidOrient(int orient) {
        vidOrient = orient;
    }

    @Implementation
    protected void pip(boolean enable, int x, int y, int w, int h, int radius) {
        pip = enable ? new int[] {x, y, w, h, radius} : null;
    }

    @Implementation
    protected void umPlay(String fn, String dev) {
        played = fn;
    }

    /**
     * Records a short silent clip: fn is the media kind ("video" gives an MP4, anything else AMR
     * audio) or, holding a '/', the file itself; dev is where the recording goes (the blob URI).
     */
    @Implementation
    protected void umRecord(String fn, String dev, String fmt) {
        boolean video = "video".equals(fn) || (fn != null && fn.endsWith(".mp4"));
        try {
            File file = fn != null && fn.contains("/") ? new File(fn)
                    : File.createTempFile("um-" + fn + "-", video ? ".mp4" : ".amr");
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(video ? emptyMp4() : new byte[] {'#', '!', 'A', 'M', 'R', '\n', 0x7c});
            } finally {
                out.close();
            }
            recording = file;
            recordUri = dev;
        } catch (IOException e) {
            recording = null;
        }
    }

    /** Ends recording or playback; returns the recorded file's path, or null when none. */
    @Implementation
    protected String umStop() {
        played = null;
        if (recording == null) {
            return null;
        }
        lastRecording = recording;
        recording = null;
        return lastRecording.getAbsolutePath();
    }

    @Implementation
    protected void umStream(byte[] buffer) {
    }

    // ---- the remote side, for tests ----

    /** An incoming call from caller, a SIP URI such as "sip:+4712345678@example.org". */
    public static void ring(String caller, boolean video) {
        startCall(INCOMING, caller, video);
        emit("CALL_INCOMING", caller);
    }

    public static void ring(String caller) {
        ring(caller, false);
    }

    /** Whether the remote side answers an outgoing call at once (the default) or waits. */
    public static void setRemoteAnswers(boolean answers) {
        remoteAnswers = answers;
    }

    public static void remoteAnswer() {
        if (OUTGOING.equals(callState)) {
            establish();
        }
    }

    /** The remote side ends the call, e.g. with "Busy Here" or "Payment required". */
    public static void remoteHangup(String reason) {
        close(reason);
    }

    /** An incoming SIP MESSAGE; the service ignores arg and fetches the new blobs itself. */
    public static void message(String from) {
        emit("SIP_MESSAGE", from);
    }

    /** Any util.SipEvent name with its argument. */
    public static void event(String type, String arg) {
        emit(type, arg);
    }

    /** Waits until every event reported so far has been handled by the service. */
    public static void awaitEvents() throws Exception {
        ExecutorService ex = events;
        if (ex != null) {
            ex.submit(() -> { }).get(10, TimeUnit.SECONDS);
        }
    }

    @Resetter
    public static synchronized void reset() {
        if (events != null) {
            events.shutdownNow();
        }
        events = null;
        service = null;
        synchronized (log) {
            log.clear();
        }
        synchronized (dtmf) {
            dtmf.setLength(0);
        }
        config = peer = recordUri = played = null;
        suspended = registered = videoCall = audioMuted = videoMuted = onHold = false;
        remoteAnswers = true;
        callState = IDLE;
        camera = vidOrient = 0;
        selfview = 0;
        pip = null;
        recording = lastRecording = null;
    }

    public static TeliodroidService service() { return service; }
    /** Every event reported, as "TYPE/arg". */
    public static List<String> events() { synchronized (log) { return new ArrayList<String>(log); } }
    public static String config() { return config; }
    public static boolean videoSupported() { return videoSupported; }
    public static boolean isSuspended() { return suspended; }
    public static boolean isRegistered() { return registered; }
    public static String callState() { return callState; }
    public static String peer() { return peer; }
    public static boolean isVideoCall() { return videoCall; }
    public static boolean isAudioMuted() { return audioMuted; }
    public static boolean isVideoMuted() { return videoMuted; }
    public static boolean isOnHold() { return onHold; }
    public static String dtmfDigits() { synchronized (dtmf) { return dtmf.toString(); } }
    public static int camera() { return camera; }
    public static int vidOrient() { return vidOrient; }
    public static long selfviewHandle() { return selfview; }
    /** The last pip(true, ...) as {x, y, w, h, radius}, or null when off. */
    public static int[] pip() { return pip; }
    public static File recording() { return recording != null ? recording : lastRecording; }
    public static String recordUri() { return recordUri; }
    public static String played() { return played; }

    // ---- internals ----

    private static void registerAccount() {
        if (service != null) {
            emit("REGISTERING", "");
            registered = true;
            emit("REGISTER_OK", "");
        }
    }

    private static void startCall(String state, String who, boolean video) {
        callState = state;
        peer = who;
        videoCall = video && videoSupported;
        establishedAt = 0;
    }

    private static void establish() {
        callState = ESTABLISHED;
        establishedAt = System.currentTimeMillis();
        emit("CALL_ESTABLISHED", peer);
    }

    private static void close(String reason) {
        if (!IDLE.equals(callState)) {
            callState = IDLE;
            emit("CALL_CLOSED", reason);
        }
    }

    /** Queues the event for the service on the event thread; dropped before start or after stop. */
    private static synchronized void emit(final String type, final String arg) {
        synchronized (log) {
            log.add(type + "/" + arg);
        }
        final TeliodroidService s = service;
        if (s != null && events != null) {
            events.execute(() -> s.onBaresipEvent(type, arg));
        }
    }

    /** An MP4 holding only its ftyp box and a movie header without tracks. */
    private static byte[] emptyMp4() {
        ByteBuffer b = ByteBuffer.allocate(136);
        b.putInt(20).put("ftypisom".getBytes()).putInt(0x200).put("isom".getBytes());
        b.putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes());
        b.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(0).putInt(0x10000).putShort((short) 0x100);
        b.position(b.position() + 10);
        for (int m : new int[] {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) {
            b.putInt(m);
        }
        b.position(b.position() + 24);
        b.putInt(1);
        return b.array();
    }
}
