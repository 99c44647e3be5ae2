package no.dorvinix.teliodroid.activities;

import no.dorvinix.jni.Mpeg4;

/** Task class for normalizing recorded video. */
final class VideoNormalizeTask implements Runnable {
    
    /** Reference to blob recorder. */
    final BlobRecorder recorder;
    /** Path to recorded video. */
    final String path;
    
    /**
     * Creates a task for video normalization.
     * @param recorderParam Blob recorder activity
     * @param pathParam Path to video file
     */
    VideoNormalizeTask(final BlobRecorder recorderParam, final String pathParam) {
        recorder = recorderParam;
        path = pathParam;
    }
    
    /** Normalizes the video file, then posts the follow-up to the recorder's handler. */
    public final void run() {
        // Blocks the calling thread until normalize returns; only then is the cleanup posted, and
        // it runs on the handler's thread, not this one.
        Mpeg4.normalize(path, recorder.filePath);
        recorder.handler.post(new BlobCleanupRunnable(this));
    }
}
