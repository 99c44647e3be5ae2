package no.dorvinix.teliodroid.activities;

import android.view.View;

/**
 * Stops and saves nothing itself; a shutter tap only opens the recorder's confirmation dialog.
 */
final class ShutterClickListener implements View.OnClickListener {
    /** Reference to recording activity. */
    private BlobRecorder recorder;

    /**
     * Creates a shutter listener.
     * @param recorderParam Recorder activity
     */
    ShutterClickListener(final BlobRecorder recorderParam) {
        recorder = recorderParam;
    }

    /** {@inheritDoc} */
    public final void onClick(final View view) {
        recorder.showConfirmDialog();
    }
}
