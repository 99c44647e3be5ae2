package no.dorvinix.teliodroid.activities;

/** Runs the recorder's updateTimer step. */
final class BlobRecorderStarter implements Runnable {
    /** Activity reference. */
    private BlobRecorder recorder;

    /**
     * Creates the runnable.
     * @param recorderParam Recorder activity
     */
    BlobRecorderStarter(final BlobRecorder recorderParam) {
        recorder = recorderParam;
    }

    /**
     * Same call as BlobRecorderFinisher; the two classes differ only in name.
     */
    public final void run() {
        recorder.updateTimer();
    }
}
