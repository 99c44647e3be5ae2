package no.dorvinix.teliodroid.activities;

final class BlobRecorderFinisher implements Runnable {

    /** Reference to blob recorder activity. */
    private BlobRecorder recorder;
    
    /**
     * Creates the runnable.
     * @param recorderParam Recorder activity reference
     */
    BlobRecorderFinisher(final BlobRecorder recorderParam) {
        recorder = recorderParam;
    }
    
    /**
     * Same call as BlobRecorderStarter; the two classes differ only in name.
     */
    public final void run() {
        recorder.updateTimer();
    }
}
