package no.dorvinix.teliodroid.activities;

import android.content.DialogInterface;

/**
 * Fires when the dialog is cancelled, for example by Back, not on a plain dismiss; the recording
 * is then cancelled.
 */
final class BlobRecorderCancelListener implements DialogInterface.OnCancelListener {

    /** Reference to blob recorder activity. */
    private BlobRecorder recorder;
    
    /**
     * Creates a recorder cancel listener.
     * @param recorderParam Recorder activity reference
     */
    BlobRecorderCancelListener(final BlobRecorder recorderParam) {
        recorder = recorderParam;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        recorder.cancelRecording();
    }

}
