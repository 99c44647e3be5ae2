package no.dorvinix.teliodroid.activities;

import android.view.View;

/** Listener for record button. */
final class RecordButtonListener implements View.OnClickListener {
    
    /** Reference to recorder activity. */
    private BlobRecorder recorder;
    
    /**
     * Creates a recording button listener.
     * @param recorderParam Recorder activity
     */
    RecordButtonListener(final BlobRecorder recorderParam) {
        recorder = recorderParam;
    }
    
    /**
     * Attempts to start recording.
     * For video, recording only starts if the video recorder could be prepared.
     */
    public final void onClick(final View view) {
        boolean okToStart = true;
        // Only video needs a prepared recorder first; audio and the other kinds go straight to
        // startRecording.
        if (recorder.mediaType == MediaKind.VIDEO) {
            okToStart = recorder.prepareVideoRecorder();
        }
        // When the video prepare returns false, the click does nothing further.
        if (okToStart) {
            recorder.startRecording();
        }
    }
}
