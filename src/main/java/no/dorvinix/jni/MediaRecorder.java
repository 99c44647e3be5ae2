/*
 * Records camera video with the platform MediaRecorder into a file descriptor for native code.
 * open builds the object on the calling thread, posts camera and recorder setup to the handler
 * thread and waits on the library thread's monitor until that task notifies it. start then runs
 * the native work loop on its own thread, and release tears everything down.
 */
package no.dorvinix.jni;

import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

import java.io.FileDescriptor;

import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.video.PreviewView;

public class MediaRecorder implements android.media.MediaRecorder.OnErrorListener, android.media.MediaRecorder.OnInfoListener {
    static TeliodroidApp app;
    private static Handler handler;
    android.media.MediaRecorder recorder;
    Camera camera;
    int width = 0, height = 0;
    final int frameRate;
    /**
     * 5 while setup is pending, 0 once recording has started, 6 after an exception and 7 if no
     * recorder was created; open returns the object only for 0.
     */
    int status = 0;
    static final String TAG = MediaRecorder.class.getName();
    final FileDescriptor outputFd;
    PreviewView preview;
    private Thread thread;

    final native void work(long handle);
    private static native int create();

    public void onError(android.media.MediaRecorder mr, int what, int extra) {
        Log.e(TAG, "Error: " + what + ", " + extra);
    }

    public void onInfo(android.media.MediaRecorder mr, int what, int extra) {
        Log.e(TAG, "Info: " + what + ", " + extra);
    }

    public static void onCreate(final TeliodroidApp app) {
        MediaRecorder.handler = new Handler();
        MediaRecorder.app = app;
        create();
    }

    /**
     * The w, h and f arguments are not read; size and rate are fixed at 320x240 and 20 fps.
     */
    private MediaRecorder(int w, int h, int f, FileDescriptor pfd) {
        width = 320;
        height = 240;
        frameRate = 20;
        outputFd = pfd;

        status = 5;
        try{
            // Polls every 100 ms for the preview view; attachCamera is given null rather than a
            // camera object.
            while ((preview = app.getPreviewView()) == null) {
                Thread.sleep(100);
            }
            preview.attachCamera(null);
        } catch (InterruptedException e) {
            Log.w(TAG,"preview interrupted: "+e);
        }
    }

    public static MediaRecorder open(int w, int h, int f, FileDescriptor pfd, long nativeHandle) {
        final MediaRecorder ret = new MediaRecorder(w, h, f, pfd);
        try {
            final Runnable libraryThread = app.getLibraryThread();
            // The lock is held before posting, so the task's notifyAll, which needs the same lock,
            // cannot run until this thread is already inside wait.
            synchronized (libraryThread) {
                Runnable openTask = new Runnable() {
                    public final void run() {
                        try {
                            ret.camera = Camera.open();
                            Camera.Parameters parameters = ret.camera.getParameters();
                            parameters.set("camera-id", "2");
                            ret.camera.setParameters(parameters);
                            ret.recorder = new android.media.MediaRecorder();
                            if (ret.recorder != null) {
                                ret.recorder.setOnErrorListener(ret);
                                ret.recorder.setOnInfoListener(ret);
                                if (ret.preview != null) {
                                    ret.recorder.setPreviewDisplay(ret.preview.getHolder().getSurface());
                                } else {
                                    Log.w(TAG,"!!! NO SURFACE !!!");
                                }
                                // Follows the MediaRecorder state order: the source before the
                                // output format, then encoder, size, rate and output file, and
                                // prepare before start; another order throws
                                // IllegalStateException.
                                ret.recorder.setCamera(ret.camera);
                                ret.recorder.setVideoSource(android.media.MediaRecorder.VideoSource.CAMERA);
                                ret.recorder.setOutputFormat(android.media.MediaRecorder.OutputFormat.MPEG_4);
                                ret.recorder.setVideoEncoder(android.media.MediaRecorder.VideoEncoder.H264);
                                ret.recorder.setVideoSize(ret.width, ret.height);
                                ret.recorder.setVideoFrameRate(ret.frameRate);
                                ret.recorder.setOutputFile(ret.outputFd);
                                ret.recorder.prepare();
                                ret.recorder.start();
                                ret.status = 0;
                            } else {
                                Log.w(TAG, "mediaRecorder not created");
                                ret.status = 7;
                            }
                        } catch (Exception e) {
                            Log.w(TAG, "MediaRecorder failed: " + e);
                            // Anything already acquired is released so the camera is free again,
                            // and the finally block wakes the waiter whether or not setup
                            // succeeded.
                            ret.status = 6;
                            if (ret.recorder != null) {
                                ret.recorder.release();
                            }
                            if (ret.camera != null) {
                                ret.camera.release();
                            }
                        } finally {
                            synchronized (libraryThread) {
                                libraryThread.notifyAll();
                            }
                        }
                    }
                };
                handler.post(openTask);
                libraryThread.wait();
            }
        } catch (Exception e) {
            Log.w(TAG, "wait failed: " + e);
        }
        return ret.status == 0 ? ret : null;
    }

    public boolean start(long nativeHandle) {
        // work blocks inside the native call, so it runs on its own thread, which release later
        // joins.
        thread = new RecorderWorkThread(this,nativeHandle);
        thread.start();
        return true;
    }

    public void release() {
        // Stops and releases the recorder and its camera first, then waits for the worker thread
        // to return.
        recorder.stop();
        recorder.release();
        camera.release();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Log.w(TAG,"join failed: "+e);
        }
    }
}
