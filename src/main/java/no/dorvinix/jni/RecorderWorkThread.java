/*
 * Thread that hands the recorder's native work call the handle it was given, ending when that call
 * returns.
 */
package no.dorvinix.jni;

final class RecorderWorkThread extends Thread {
    private MediaRecorder recorder;
    private long handle;

    RecorderWorkThread(MediaRecorder recorder, long nativeHandle) {
        super();
        this.recorder = recorder;
        this.handle = nativeHandle;
    }

    public final void run() {
        recorder.work(handle);
    }
}
