package no.dorvinix.jni;

import android.util.Log;

import no.dorvinix.teliodroid.audio.AudioSource;
import no.dorvinix.teliodroid.audio.AudioThread;

public class AndroidAudio implements Runnable
{
    private static final String TAG = AndroidAudio.class.getName();

    private AudioThread audioThread;
    private AudioSource audioSource;
    private Thread thread;
    private volatile boolean running = false;

    public native static void setGain(int which, long handle);
    public native static void setVolume(float vol, long handle);
    public native static void pace(boolean on);
    public native static int nativeInit(Object xthis, Object source);
    public native static void record(int left, long handle);
    public native static void playback(long handle);

    static private AndroidAudio instance = null;

    /* Constructor cannot be accessed from outside */
    private AndroidAudio(final AudioThread thread, final AudioSource source) {
        audioThread = thread;
        audioSource = source;
    }

    static public boolean isRunning() {
        return (instance != null) ? instance.running : false;
    }

    /**
     * Start the Audio Service
     *
     * @param thread The Audio Thread, e.g. AudioTrack
     *
     * @param source The Audio Source, e.g. AudioRecord
     */
    static public void start(final AudioThread thread,
			             final AudioSource source) {
        // The previous audio thread is stopped and joined before a new instance replaces it, so no
        // more than one audio loop runs at a time.
        if (instance != null) {
            instance.stopThread();
        }
        instance = new AndroidAudio(thread, source);
        instance.startThread();
    }

    /**
     * Stop the Audio Service
     *
     * @return true if it was running, otherwise false
     */
    static public boolean stop() {
        boolean res = false;
        if (instance != null) {
            res = instance.running;
            instance.stopThread();
        }
        return res;
    }

    public void run() {
        // Polls every 20 ms and stops waiting as soon as either the audio thread or the audio
        // source reports ready, or once stopThread clears running.
        while (running &&
               !audioThread.isReady() &&
               !audioSource.isReady()) {
            try {
                Thread.sleep(20);
            }
            catch (InterruptedException e) {
                continue;
            }
        }

        /* Settle things up a bit - drop a few frames at startup */
        audioThread.playback();
        audioSource.record();
        audioThread.playback();
        audioSource.record();

        /* Set Thread priority to almost max for real time audio.
           The value needs to be adjusted if the system is unstable,
           or too slow. */
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        while (running) {
            // Playback and recording alternate on this one thread, and each yield gives other
            // threads a slot between the two calls.
            audioThread.playback();
            Thread.yield();
            audioSource.record();
            Thread.yield();
        }
        // This is reached only after stopThread clears running, so both sides are reset before
        // stopThread's join returns.
        audioThread.reset();
        audioSource.reset();
    }

    public void startThread() {
        // This must be set before the thread starts, or run() could see false and skip the audio
        // loop.
        running = true;
        thread = new Thread(this);
        thread.setName("AndroidAudio");
        thread.start();
        return;
    }

    /**
     * Blocks until run() has returned. If the join is interrupted, thread keeps its old value.
     */
    public void stopThread() {
        if (thread != null) {
            running = false;
            try {
                thread.join();
                thread = null;
            }
            catch(InterruptedException e) {
                Log.w(TAG, "stopThread: interrupted: "+e);
            }
        }
        return;
    }
}
