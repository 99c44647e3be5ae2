package no.dorvinix.teliodroid.activities;

/** Runs the recorder's updateTimer step. */
final class RecordingTimerStart implements Runnable {
    /** Activity reference. */
    private BlobRecorder recorder;

    /**
     * Creates the runnable.
     * @param recorderParam Recorder activity
     */
    RecordingTimerStart(final BlobRecorder recorderParam) {
        recorder = recorderParam;
    }

    /**
     * Same call as RecordingTimerTick; the two classes differ only in name.
     */
    public final void run() {
        recorder.updateTimer();
    }
}
