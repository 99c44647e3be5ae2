package no.dorvinix.teliodroid.activities;

final class RecordingTimerTick implements Runnable {

    /** Reference to blob recorder activity. */
    private BlobRecorder recorder;
    
    /**
     * Creates the runnable.
     * @param recorderParam Recorder activity reference
     */
    RecordingTimerTick(final BlobRecorder recorderParam) {
        recorder = recorderParam;
    }
    
    /**
     * Same call as RecordingTimerStart; the two classes differ only in name.
     */
    public final void run() {
        recorder.updateTimer();
    }
}
