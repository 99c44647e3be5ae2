/*
 * Loads one of two native builds when the class loads and wraps the call-control API they export.
 * start runs the native main loop on its own thread and registers that thread with the app, and
 * connectCall applies a per-flavor rule before calling the native connect.
 */
package no.dorvinix.jni;

import android.util.Log;

import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.services.TeliodroidService;

/**
 * Baresip2 JNI library
 *
 */
public class Baresip2JNILib {

    private TeliodroidApp app;
    private static final String TAG = Baresip2JNILib.class.toString();

    static {
        // The NEON check decides both which library loads and whether video is enabled;
        // supportVideo is native, so it can only be called after loadLibrary has succeeded.
        if (CpuFeatures.supported(CpuFeatures.Feature.NEON)) {
            System.loadLibrary("baresip2jni_neon");
            supportVideo(true);
        } else {
            System.loadLibrary("baresip2jni_arm");
            supportVideo(false);
        }
    }

    public class VidMode {
        public static final int OFF = 0;
        public static final int ON = 1;
        public static final int SHUTTERED = 2;
    }

    public class VidOrient {
        public static final int PORTRAIT = 1;
        public static final int LANDSCAPE_LEFT = 3;
        public static final int LANDSCAPE_RIGHT = 4;
    }

    // starts the native library thread
    public void start(TeliodroidService service) {
        BaremainThread thread = new BaremainThread(this,service);
        // The service's Application must be a TeliodroidApp, or the cast throws ClassCastException
        // before the thread starts.
        app = (TeliodroidApp)service.getApplication();
        // Registered before start, because AndroidCam.open and MediaRecorder.open synchronize and
        // wait on this thread object.
        app.setLibraryThread(thread);
        try {
            // One step above normal priority; a failure here is only logged, and the thread stays
            // registered with the app.
            thread.setPriority(Thread.NORM_PRIORITY + 1);
            thread.setName("baremain");
            thread.start();
        } catch (Exception e) {
            Log.w(TAG,"thread creation failed: "+e);
        }
    }

    public void connectCall(String to, String from, boolean videocall) {

		// Forcing calls of this app flavor to be audio only.
        boolean video;
        if (TeliodroidApp.getAppFlavor().equals("SKYCALL_APP")) {
            video = false;
        } else {
            video = videocall;
        }
        // Callers using connect directly bypass the flavor rule applied above.
        connect(to, from, video);
    }

    // native methods
    public native void init(String socket_path, String avt_device);
    final native void startBaremain(Object service);
    public native void register();
    public native void connect(String to, String from, boolean videocall);

    public native void hangup();
    public native void answer(int line);
    public native void hold(boolean hold);

    public native void muteAudio(boolean muted);
    public native void muteVideo(boolean muted);
    public native boolean hasAudio();
    public native boolean hasVideo();
    public native long callDuration();

    public native void suspend();
    public native void resume();
    public native void sendDtmfDigit(char key);
    public native void stop();
    public native void dnssrvAdd(String ip);
    public native void umPlay(String fn, String dev);
    public native void umRecord(String fn, String dev, String fmt);
    public native String umStop();
    public native void umStream(byte[] buffer);
    public native void audioUpdate(boolean logging);
    public native void config(String extended);
    public native void selfview(long handle);
    public native void setCamera(int id);
    public native int getNumCameras();
    public native void setVidOrient(int orient);
    public native void pip(boolean enable, int x, int y, int w, int h, int radius);

    private static native void supportVideo(boolean yes);

}
