package no.dorvinix.teliodroid.activities;

import android.view.View;

import no.dorvinix.teliodroid.video.CameraChooserBase;

/**
 * cameraFacing is static, so the chosen side stays in effect for later BlobRecorder instances as
 * well.
 */
final class CameraSwitchListener implements View.OnClickListener {

    /** Reference to recorder activity. */
    private BlobRecorder recorder;
    
    /**
     * Creates a listener to handle swap camera action.
     * @param recorderParam Recorder activity reference
     */
    CameraSwitchListener(final BlobRecorder recorderParam) {
        recorder = recorderParam;
    }
    
    /**
     * {@inheritDoc}
     * Swaps the camera in this activity.
     */
    @Override
    public final void onClick(final View view) {
        // Any value other than FRONT switches to FRONT.
        if (BlobRecorder.cameraFacing == CameraChooserBase.FRONT)
        {
            BlobRecorder.cameraFacing = CameraChooserBase.BACK;
        }
        else
        {
            BlobRecorder.cameraFacing = CameraChooserBase.FRONT;
        }

        // Switch to the other camera
        recorder.releaseRecorder();
        // The facing is already flipped by the time the preview restarts.
        recorder.startPreview(recorder.surfaceHolder);
    }
}
