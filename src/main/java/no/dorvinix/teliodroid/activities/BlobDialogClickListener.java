package no.dorvinix.teliodroid.activities;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import java.io.File;

import no.dorvinix.teliodroid.Ids;

/** Handles the buttons of the dialog shown after recording. */
final class BlobDialogClickListener implements View.OnClickListener {
    /** Dialog used for blob recording. */
    private Dialog dialog;

    /** Recording activity. */
    private BlobRecorder recorder;

    /** Recorded file. */
    private File file;

    /**
     * Sets up a new click listener for the blob dialog.
     * @param recorderParam Blob recording activity
     * @param fileParam Recorded file
     * @param dialogParam The dialog, so it can be dismissed
     */
    BlobDialogClickListener(final BlobRecorder recorderParam, final File fileParam, final Dialog dialogParam) {
        recorder = recorderParam;
        file = fileParam;
        dialog = dialogParam;
    }

    /**
     * {@inheritDoc}
     * Event code is determined from button ID.
     */
    public final void onClick(final View view) {
        int eventCode = view.getId();
        if (eventCode == Ids.confirm_ok_button) {
            // Audio and video still go through saveRecording with outputPath; other kinds return
            // filePath at once and finish.
            switch (recorder.mediaType) {
            case AUDIO:
            case VIDEO:
                recorder.saveRecording(recorder.outputPath);
                break;
            default:
                recorder.returnResult(recorder.filePath);
                recorder.finish();
                break;
            }
        } else if (eventCode == Ids.confirm_retry_button) {
            // Retake removes the file and resets to the start button, then restarts the video
            // preview or re-prepares the audio recorder.
            file.delete();
            recorder.releaseRecorder();
            recorder.setupStartButton();
            switch (recorder.mediaType) {
            case VIDEO:
                recorder.startPreview(recorder.surfaceHolder);
                break;
            case AUDIO:
                recorder.prepareAudioRecorder();
                break;
            default:
                break;
            }
        } else if (eventCode == Ids.confirm_cancel_button) {
            // Discard removes the file and finishes with RESULT_CANCELED.
            file.delete();
            recorder.setResult(Activity.RESULT_CANCELED);
            recorder.finish();
        }
        // Runs for every button, including ids that match none of the three.
        dialog.dismiss();
    }
}
