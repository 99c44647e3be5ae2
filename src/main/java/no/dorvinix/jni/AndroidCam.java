/*
 * Bridges the platform Camera to native video code. Native code calls open, which builds the
 * object on its own thread and then blocks while a task posted to the handler thread starts the
 * preview; the status field that task leaves behind decides the result. Preview frames arrive
 * through onPreviewFrame and go to frameh with the native handle, and camera errors go to errorh.
 * The object's monitor ties previewing to the current CameraConfig, so destroy and release can
 * stop frame delivery before the camera is released.
 */
package no.dorvinix.jni;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.video.CameraChooserBase;
import no.dorvinix.teliodroid.video.CameraConfig;
import no.dorvinix.teliodroid.video.PreviewView;

public class AndroidCam implements Camera.ErrorCallback,
                                   Camera.PreviewCallback {
    private static final String TAG = AndroidCam.class.toString();
    private static TeliodroidApp app;
    private static Handler handler;
    private CameraConfig      camera;
    private int requestedWidth = 0;
    /**
     * Progress code read by open: the constructor sets 5, a successful start sets 0, and a start
     * that fails on both attempts sets 6.
     */
    int status = 0;
    private Thread thread;
    private PreviewView preview = null;
    /**
     * flip, orientation and rotate are copied from the chosen CameraConfig each time the preview
     * is configured.
     */
    public int flip;
    public int orientation;
    public int rotate;
    private int cameraId = CameraChooserBase.FRONT;
    private boolean errorCallbackSet = false;
    private boolean previewing = false;
    private int frameRate;
    private Camera.Size previewSize;
    /**
     * Passed back unchanged to every native callback.
     */
    long nativeHandle;

    public static final int LANDSCAPE = CameraChooserBase.LANDSCAPE;
    public static final int PORTRAIT  = CameraChooserBase.PORTRAIT;
    public static final int FRONT     = CameraChooserBase.FRONT;
    public static final int BACK      = CameraChooserBase.BACK;

    private native static int create();
    final  native void work(long handle);
    private native void errorh(int err, long handle);
    private native void frameh(byte[] buffer,
                               int w, int h,
                               long handle);

    public static int getNumDevs() {
        return CameraChooserBase.getInstance().getNumCameras();
    }

    public static void onCreate(final TeliodroidApp app){
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, and every task posted later runs on that thread.
        AndroidCam.handler = new Handler();
        AndroidCam.app = app;
        create();
    }

    private AndroidCam(int w, int h, int fps, long nativeHandle) {
        this.requestedWidth = w;
        this.frameRate = fps;
        this.nativeHandle = nativeHandle;
        status = 5;
        preview = app.getPreviewView();
        try {
            // Polls every 100 ms until the app supplies a preview view; an interrupt can leave
            // preview null and skips attachCamera.
            while (preview == null) {
                Thread.sleep(100);
                preview = app.getPreviewView();
            }
            preview.attachCamera(this);
        } catch (InterruptedException e) {
            Log.w(TAG,"preview interrupted: "+e);
        }
    }

    /**
     * Start the preview without a display first; on failure retry
     * once with the preview surface attached.
     */
    static void startCamera(AndroidCam cam) {
        try {
            cam.startPreview(false);
            cam.status = 0;
        } catch (RuntimeException e) {
            try {
                cam.destroy();
                cam.startPreview(true);
                cam.status = 0;
            } catch (RuntimeException e2) {
                cam.status = 6;
            }
        }
    }

    /**
     * The task is posted to the handler thread, and the caller blocks on the app's library thread's
     * monitor until it is notified. The result is null unless status has reached 0.
     */
    public static AndroidCam open(int width, int height, int fps, long nativeHandle) {
        final AndroidCam cam = new AndroidCam(width,height,fps, nativeHandle);
        try{
            Runnable libraryThread = app.getLibraryThread();
            synchronized (libraryThread) {
                handler.post(new CamNotifyTask(cam,libraryThread));
                libraryThread.wait();
            }
        } catch (Exception e) {
            Log.w(TAG,"wait failed: "+e);
        }
        // Any status other than 0, including the 5 left if the wait ends early, makes open return
        // null.
        return cam.status == 0 ? cam : null;
    }

    /**
     * Start the video transmit thread
     */
    public void start() {
        thread = new CamWorkerThread(this);
        thread.setName("VideoTx");
        thread.start();
    }

    /**
     * Destroy/cleanup the Camera
     */
    public void destroy(){
        CameraConfig camera;
        synchronized(this) {
            previewing = false;
            // Clearing previewing and taking the camera under the same monitor that onPreviewFrame
            // checks stops forwarding before the hardware is touched.
            camera = this.camera;
            this.camera = null;
        }
        if (camera != null) {
            if (camera.camera != null) {
                // Callbacks are removed before stopPreview and release so no frame or error
                // reaches native code for a released camera; errorCallbackSet is reset so the next
                // preview installs the error callback again.
                camera.camera.setPreviewCallback(null);
                camera.camera.setErrorCallback(null);
                errorCallbackSet = false;
                camera.camera.stopPreview();
                camera.camera.release();
            }
        }
    }

    /**
     * Switch to another camera, blocking until the handler has done it
     *
     * @param id   Camera id
     */
    public void update(int id) {
        Thread cur = Thread.currentThread();
        synchronized(cur) {
            try{
                // startPreview reads the new id when the preview is restarted; the wait on this
                // thread's own object only ends when something notifies that object.
                cameraId = id;
                handler.post(new CamStopTask(this,cur));
                cur.wait();
            } catch (Exception e) {
                Log.w(TAG,"wait failed: "+e);
            }
        }
    }

    final void startPreview(boolean textureViewAvailable) {
        // Replaces the camera field outside the monitor; a null result from the chooser returns
        // quietly with previewing unchanged.
        camera = CameraChooserBase.getInstance().getCamera(cameraId);
        if (camera != null) {
            configurePreview(textureViewAvailable);
            camera.camera.startPreview();
            previewing = true;
        }
    }

    /**
     * Configure the Camera and Preview
     *
     * @return true if OK, otherwise false
     */
    private boolean configurePreview(boolean textureViewAvailable){
        Camera.Parameters parameters = camera.camera.getParameters();
        int w = 0, h = 0;
        // Picks the narrowest supported width not below requestedWidth, seeded by the first entry.
        // For 1280x720, 640x480, 320x240 and a request of 352: the seed is 1280, 640 replaces it
        // and 320 is too narrow, giving 640x480. If the first entry is narrower than requested, no
        // later entry can replace it, since each must also be no wider than the current pick.
        for (Camera.Size s: parameters.getSupportedPreviewSizes()) {
            if (w == 0) {
                w = s.width;
                h = s.height;
            }
            if (s.width >= requestedWidth && s.width <= w){
                w = s.width;
                h = s.height;
            }
        }
        boolean hasAutoFocus = app.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
        if(hasAutoFocus){
            parameters.set("focus-mode", "auto");
        }
        parameters.setPreviewSize(w, h);
        parameters.setPreviewFrameRate(frameRate);

        camera.camera.setParameters(parameters);

        try{
            if (textureViewAvailable){
                camera.camera.setPreviewDisplay(preview.getHolder());
            } else {
                camera.camera.setPreviewDisplay(null);
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot set preview: "+e);
        }
        orientation = camera.orientation;
        rotate = camera.rotate;
        flip = camera.flip;

        // Read back from the camera so frameh gets the size the camera reports rather than the one
        // computed above.
        previewSize = camera.camera.getParameters().getPreviewSize();

        camera.camera.setPreviewCallback(this);
        return true;
    }

    public void onError(int err, Camera camera) {
        errorh(err, nativeHandle);
    }

    public void onPreviewFrame (byte[] buffer, Camera camera){
        synchronized(this) {
            if (previewing) {
                // Frames from any Camera other than the one currently held are dropped.
                if (camera != this.camera.camera) {
                    return;
                }
                if (previewing) {
                    frameh(buffer, previewSize.width, previewSize.height, nativeHandle);
                }
                // The error callback is installed on the first forwarded frame only.
                if (!errorCallbackSet){
                    this.camera.camera.setErrorCallback(this);
                    errorCallbackSet = true;
                }
            }
        }
    }

    public void release() {
        // The worker thread is joined while the monitor is held, so preview callbacks wait until
        // it has finished; destroy runs after the lock is dropped.
        synchronized (this){
            previewing = false;
            try{
                if (thread != null){
                    thread.join();
                }
            } catch (InterruptedException e) {
                Log.w(TAG,"join interrupted: "+e);
            }
        }
        destroy();
    }
}
