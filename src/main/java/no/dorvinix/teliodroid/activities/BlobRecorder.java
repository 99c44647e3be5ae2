/*
 * Captures an audio or video clip with MediaRecorder, or lets the user pick audio, video or an
 * image from another app. It returns the file path, plus a small thumbnail for video and images,
 * as the activity result. onCreate reads the media-type and media-action extras: a gallery pick
 * goes out through ACTION_GET_CONTENT and comes back in onActivityResult, while recording sets up
 * the screen and waits for the record button. For video, onResume registers a surface callback
 * whose surfaceChanged opens the camera preview; a recording then runs with a timer that
 * reschedules itself on the main-thread handler. showConfirmDialog ends a recording, and
 * releaseRecorder frees the recorder and camera on every pause.
 */
package no.dorvinix.teliodroid.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import no.dorvinix.teliodroid.Drawables;
import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.Layouts;
import no.dorvinix.teliodroid.audio.VUMeter;
import no.dorvinix.teliodroid.util.DurationFormatter;
import no.dorvinix.teliodroid.video.CameraChooserBase;
import no.dorvinix.teliodroid.video.CameraConfig;

public class BlobRecorder
    extends Activity
    implements MediaRecorder.OnErrorListener,
MediaRecorder.OnInfoListener,
SurfaceHolder.Callback
{
    /**
     * Static, so the chosen camera facing outlives this activity instance; startPreview opens the
     * camera matching it.
     */
    public static int cameraFacing = CameraChooserBase.BACK;

    static final String TAG = BlobRecorder.class.getName();

    /**
     * Chosen from the media-type extra in onCreate; it decides the screen setup in onCreate and
     * onResume and which thumbnail returnResult builds.
     */
    MediaKind mediaType;

    /**
     * Comes from the path extra, or for a gallery pick from the file path read from the returned
     * content; the confirm dialog is built around this file.
     */
    String filePath;

    private SurfaceView surfaceView;

    VUMeter vuMeter;

    SurfaceHolder surfaceHolder;

    private CameraConfig cameraHolder;

    /**
     * Where the current MediaRecorder writes; a new random name is made each time a recorder is
     * set up.
     */
    String outputPath;

    MediaRecorder recorder;

    /**
     * startTime is in epoch milliseconds; maxDuration is in seconds, set to 180 when recording
     * starts.
     */
    long startTime, maxDuration;

    ImageButton recordButton, swapCameraButton;

    /**
     * Set by saveRecording and cleared by dismissProgressDialog.
     */
    ProgressDialog progressDialog;

    TextView timerView;

    private MediaKind mediaAction;

    /**
     * Bound to the main looper so timer ticks run on the UI thread and may touch timerView.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * True only between a successful recorder.start and the next stop; updateTimer and
     * releaseRecorder act on it.
     */
    boolean recording = false;

    /**
     * Grabs one frame of the video at filePath and scales it to 96x72 without keeping the aspect
     * ratio, returning null when no frame can be had. Retriever methods are looked up by name
     * through reflection so the same code runs on platform levels where they differ.
     */
    private static Bitmap createVideoThumbnail(String filePath)
    {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Build.VERSION.SDK is a string, parsed so it can be compared with the version codes.
        int sdk = Integer.parseInt(Build.VERSION.SDK);
        try
        {
            Method[] methods = Class.forName("android.media.MediaMetadataRetriever").getMethods();
            // From GINGERBREAD_MR1 on, the frame comes from getFrameAtTime once the data source is
            // set; on older levels setMode is called with 2 before the data source, and
            // captureFrame gives the frame.
            if (sdk >= Build.VERSION_CODES.GINGERBREAD_MR1)
            {
                retriever.setDataSource(filePath);
                for (int n = 0; n < methods.length; n += 1)
                {
                    if (methods[n].getName().startsWith("getFrameAtTime") && methods[n].getParameterTypes().length == 0)
                    {
                        // The overload without arguments is invoked.
                        bitmap = (Bitmap)methods[n].invoke(retriever);
                        break;
                    }
                }
            }
            else
            {
                for (int n = 0; n < methods.length; n += 1)
                {
                    if (methods[n].getName().startsWith("setMode"))
                    {
                        methods[n].invoke(retriever, 2);
                        break;
                    }
                }
                retriever.setDataSource(filePath);
                for (int n = 0; n < methods.length; n += 1)
                {
                    if (methods[n].getName().startsWith("captureFrame"))
                    {
                        bitmap = (Bitmap)methods[n].invoke(retriever);
                        break;
                    }
                }
            }
            // A null frame makes createScaledBitmap throw; the RuntimeException catch absorbs it
            // and bitmap stays null.
            bitmap = Bitmap.createScaledBitmap(bitmap, 96, 72, false);
        } catch (IllegalArgumentException ex) {
            // Bad paths and unreadable files end here silently; this catch must stay ahead of the
            // RuntimeException one, which is its superclass, or the code does not compile.
            ;
        } catch (RuntimeException ex) {
            ;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                // The retriever is released on every path, and a failure while releasing is
                // ignored so the bitmap can still be returned.
                retriever.release();
            } catch (Exception ex) {
                ;
            }
        }
        return bitmap;
    }

    /**
     * Builds but does not prepare a video recorder on the current camera. The preview is stopped
     * and the camera unlocked first so MediaRecorder can take it over; an unlock failure is only
     * logged. MediaRecorder needs its setters in this order: sources, then output format, then
     * encoders, size, rate and file.
     */
    private MediaRecorder createRecorder(int videoEncoder)
    {
        MediaRecorder mr = new MediaRecorder();
        mr.setOnErrorListener(this);
        mr.setOnInfoListener(this);

        // Each call picks a new random output file, so a retry writes to a different file.
        outputPath = createOutputPath() + ".mp4";

        cameraHolder.camera.stopPreview();

        try {
            cameraHolder.camera.unlock();
        } catch (RuntimeException ex) {
            Log.e(TAG,"Hmm... ignoring exception, fingers crossed... " + ex.getMessage());
        }

        mr.setPreviewDisplay(surfaceHolder.getSurface());

        mr.setCamera(cameraHolder.camera);
        mr.setAudioSource(MediaRecorder.AudioSource.MIC);
        mr.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mr.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mr.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        mr.setVideoEncoder(videoEncoder);
        // Fixed 320x240 at 30 frames per second, whatever the camera offers.
        mr.setVideoSize(320, 240);
        mr.setVideoFrameRate(30);
        mr.setOutputFile(outputPath);

        return mr;
    }

    // Shows elapsed/maximum time while recording; stops once the maximum is passed
    void updateTimer()
    {
        // Whole seconds since start: 181,900 ms gives 181, which passes the 180 s limit and ends
        // the recording, while at 180 the timer still ticks.
        long elapsed = (System.currentTimeMillis() - startTime) / 1000L;
        if (recording)
        {
            if (elapsed > maxDuration)
            {
                showConfirmDialog();
            }
            else
            {
                String text = DurationFormatter.formatDuration(elapsed) + "/" + DurationFormatter.formatDuration(maxDuration);
                timerView.setText(text);
                // Each tick posts the next one 800 ms later, so the label updates more than once a
                // second; the chain ends as soon as recording is false.
                handler.postDelayed(new RecordingTimerTick(this), 800L);
            }
        }
    }

    void saveRecording(String path)
    {
        Thread thread = new Thread(new VideoNormalizeTask(this, path), "mp4Normalizer");
        // Cancelable, with BlobRecorderCancelListener handling cancellation. The dialog is shown
        // before the normalizer thread starts.
        progressDialog = ProgressDialog.show(this, null, "Preparing...", true, true, new BlobRecorderCancelListener(this));
        thread.start();
    }

    /**
     * Returns false when no camera matches cameraFacing, when it cannot be opened (it is busy) or
     * when preview setup throws. The swap button appears only with more than one camera.
     */
    boolean startPreview(SurfaceHolder sh)
    {
        // Kept for createRecorder, which hands this holder's surface to MediaRecorder.
        surfaceHolder = sh;

        int numCameras = CameraChooserBase.getInstance().getNumCameras();
        try {
            // Opening throws when the camera is held elsewhere; that case is treated like having
            // no matching camera.
            cameraHolder = CameraChooserBase.getInstance().getCamera(cameraFacing);
        } catch (RuntimeException ex) {
            cameraHolder = null;
        }
        if (cameraHolder == null)
        {
            return false;
        }
        if (numCameras > 1)
        {
            swapCameraButton = (ImageButton) findViewById(Ids.swap_camera_button);
            if (swapCameraButton != null) {
                swapCameraButton.setVisibility(View.VISIBLE);
                swapCameraButton.setOnClickListener(new CameraSwitchListener(this));
            }
        }

        // TBD - need to do something to deal with cameras with various orientations
        if (cameraHolder.orientation == CameraChooserBase.PORTRAIT) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Autofocus is requested only when the device declares it. Parameters and preview are
        // applied inside one try, so any failure just yields false.
        Camera.Parameters p = cameraHolder.camera.getParameters();
        PackageManager pm = getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS))
        {
            p.set("focus-mode", "auto");
        }
        boolean ok = false;
        try {
            cameraHolder.camera.setParameters(p);
            cameraHolder.camera.setPreviewDisplay(surfaceHolder);
            cameraHolder.camera.startPreview();
            ok = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.w(TAG,"setPreviewDisplay failed: " + ex);
            ok = false;
        }
        return ok;
    }

    /**
     * Stops the recorder only if it is running, swallowing the IllegalStateException a stop in the
     * wrong state can throw, and then releases it. The camera is relocked before release because
     * createRecorder unlocked it for MediaRecorder; clearing its field makes a second call skip
     * it. recording is left unchanged.
     */
    final void releaseRecorder()
    {
        if (recorder != null)
        {
            try
            {

                if (recording)
                {
                    recorder.stop();
                }
            }
            catch (IllegalStateException x)
            {
                ;
            }
            finally
            {
                recorder.release();
                recorder = null;
            }
        }

        if (cameraHolder != null && cameraHolder.camera != null)
        {
            cameraHolder.camera.lock();
            cameraHolder.camera.release();
            cameraHolder.camera = null;
        }
    }

    /**
     * Fills in the result Intent but does not finish; callers finish afterwards. Audio gets no
     * thumbnail, the thumbnail extra is added only when one was made, and path is set on every
     * call.
     */
    final void returnResult(String filePath)
    {
        Bitmap thumbnail = null;

        Intent result = new Intent();

        switch (mediaType)
        {
        case VIDEO:
            {
                thumbnail = createVideoThumbnail(filePath);
                break;
            }
        case IMAGE:
            {
                // Use small size - 72*96
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 4 decodes a quarter of each dimension, e.g. 2048x1536 becomes
                // 512x384, before the final scale to 96x72; the 16 KiB buffer is scratch space for
                // decoding.
                options.inTempStorage = new byte[16 * 1024];
                options.inSampleSize = 4;

                Bitmap bm = BitmapFactory.decodeFile(filePath, options);
                if (bm != null)
                {
                    thumbnail = Bitmap.createScaledBitmap(bm, 96, 72, false);
                    // The intermediate bitmap is recycled right away; only the scaled copy is
                    // kept.
                    bm.recycle();
                }

                break;
            }
        }

        if (thumbnail != null)
        {
            result.putExtra("thumbnail", thumbnail);
        }
        result.putExtra("path", filePath);
        setResult(RESULT_OK, result);
    }

    // Initialize the audio recording portion of the media recorder
    final boolean prepareAudioRecorder()
    {
        // Sets up a 3GP microphone recorder writing to a fresh random path and prepares it; any
        // exception is logged and reported as false.
        boolean ok = false;
        try
        {
            recorder = new MediaRecorder();
            if (recorder == null)
            {
                Log.w(TAG,"mediaRecorder not created");
                ok = false;
            }
            else
            {
                recorder.setOnErrorListener(this);
                recorder.setOnInfoListener(this);
                outputPath = BlobRecorder.createOutputPath() + ".3gp";

                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                recorder.setOutputFile(outputPath);
                recorder.prepare();
                ok = true;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.w(TAG,"MediaRecorder failed: " + ex);
            ok = false;
        }

        return ok;
    }

    // Initialize the video recording portion of the media recorder
    final boolean prepareVideoRecorder()
    {
        // Tries MPEG-4 SP first. If prepare fails with IOException, that recorder is released and
        // a new one is built with H.264; a failure in the second prepare, or any other exception,
        // gives false.
        boolean ok = false;
        try
        {
            recorder = createRecorder(MediaRecorder.VideoEncoder.MPEG_4_SP);
            if (recorder == null)
            {
                Log.w(TAG,"mediaRecorder not created");
                ok = false;
            }
            else
            {
                try
                {
                    recorder.prepare();
                }
                catch (IOException e)
                {
                    Log.w(TAG,"Prepare failed; " + e.getMessage() + " - Trying H264 instead...");
                    recorder.release();
                    // createRecorder runs again, so the retry also gets a new output path and
                    // repeats the preview stop and camera unlock.
                    recorder = createRecorder(MediaRecorder.VideoEncoder.H264);
                    recorder.prepare();
                }
                ok = true;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.w(TAG,"MediaRecorder failed: " + ex);
            ok = false;
        }

        return ok;

    }

    /**
     * Ends a recording and asks what to do with it. The VU meter lets go of the recorder first,
     * and setting recording false also ends the timer chain. One BlobDialogClickListener, given
     * the file and the dialog, serves all three buttons.
     */
    final void showConfirmDialog()
    {
        Dialog dialog;

        if (vuMeter != null) {
            vuMeter.setRecorder(null);
        }

        if (recorder != null && recording)
        {
            try {
                recorder.stop();
            } catch (RuntimeException ex) {
                // Nothing was recorded yet; the unusable output file is removed.
                new File(outputPath).delete();
            }
        }
        recording = false;

        File file = new File(filePath);
        dialog = new Dialog(this);
        dialog.setContentView(Layouts.confirm_recording);
        dialog.setTitle("Confirm recording");
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View.OnClickListener listener = new BlobDialogClickListener(this, file, dialog);
        dialog.findViewById(Ids.confirm_ok_button).setOnClickListener(listener);
        dialog.findViewById(Ids.confirm_retry_button).setOnClickListener(listener);
        dialog.findViewById(Ids.confirm_cancel_button).setOnClickListener(listener);
        dialog.show();
    }

    private static String createOutputPath()
    {
        // A random UUID name under external storage, without extension; callers add .mp4 or .3gp,
        // giving e.g. <storage>/<uuid>.3gp.
        File extStorage = Environment.getExternalStorageDirectory();
        String filename = UUID.randomUUID().toString();

        return new File(extStorage, filename).toString();
    }

    // Starts the recorder and the timer, and turns the record button into a stop button
    void startRecording()
    {
        // Camera swapping is hidden while recording.
        if (swapCameraButton != null) {
            swapCameraButton.setVisibility(View.GONE);
        }
        if (vuMeter != null) {
            vuMeter.setRecorder(recorder);
        }
        startTime = System.currentTimeMillis();
        // Limit in seconds, checked by updateTimer.
        maxDuration = 180L;
        timerView.setVisibility(View.VISIBLE);
        // Posted before the recorder starts; if start fails, setupStartButton hides the timer
        // again.
        handler.postDelayed(new RecordingTimerStart(this), 800L);
        try {
            // recording becomes true only if start succeeds. On failure the VU meter lets go of
            // the recorder and the screen stays ready to record.
            recording = false;
            recorder.start();
            recording = true;
        } catch (Exception ex) {
            Log.w(TAG, "Could not start media recorder: " + ex);
            if (vuMeter != null) {
                vuMeter.setRecorder(null);
            }
            setupStartButton();
            return;
        }
        // Reached only after a successful start; the stop button then uses ShutterClickListener.
        recordButton.setImageResource(Drawables.ic_stop);
        recordButton.setOnClickListener(new ShutterClickListener(this));
    }

    /**
     * Called when the preparing dialog is cancelled: the activity finishes with RESULT_CANCELED.
     * A normalizer already running still completes and deletes its input.
     */
    final void cancelRecording()
    {
        dismissProgressDialog();
        setResult(RESULT_CANCELED);
        finish();
    }

    void dismissProgressDialog()
    {
        // Clearing the field makes repeated calls do nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Puts the screen back in its ready state: record icon, RecordButtonListener and a hidden
     * timer. onResume checks the timer's visibility to decide whether to prepare a new audio
     * recorder, so hiding it here matters.
     */
    public final void setupStartButton()
    {
        recordButton = (ImageButton)findViewById(Ids.record_button);
        recordButton.setImageResource(Drawables.ic_record);
        recordButton.setOnClickListener(new RecordButtonListener(this));
        timerView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int pendingRequest, int result, Intent data) {

        // Any non-OK answer from the picker, including a cancel, is passed straight on to this
        // activity's caller.
        if (result != RESULT_OK)
        {
            setResult(result);
            finish();
        }
        else
        {
            Uri uri = data.getData();
            // The request code is not checked; the gallery pick is the only request made. The
            // _data column gives a file path for the picked item; with no row or no such column,
            // the pick is reported as cancelled.
            Cursor cursor = managedQuery(uri, null, null, null, null);

            if(cursor != null && cursor.moveToFirst() && cursor.getColumnIndex("_data") >= 0) {

                filePath = cursor.getString(cursor.getColumnIndex("_data"));
                returnResult(filePath);
                finish();

            } else {

                Toast.makeText(this, "Operation failed", Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
            }

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        Intent intent = getIntent();
        // The extra is a MediaKind ordinal; an index outside the enum throws
        // ArrayIndexOutOfBoundsException.
        mediaType = MediaKind.values()[intent.getIntExtra("media-type", 0)];
        // With no media type only the base onCreate runs: no layout is set and the activity does
        // not finish.
        if (mediaType == MediaKind.NONE)
        {
            super.onCreate(savedInstanceState);
            Log.w(TAG,"onCreate: no media type");
        }
        else
        {
            mediaAction = MediaKind.values()[intent.getIntExtra("media-action", 0)];
            if (mediaAction == MediaKind.GALLERY) {

                // The picker is asked for any subtype of the chosen kind; the answer arrives in
                // onActivityResult.
                Intent galleryInt = new Intent(Intent.ACTION_GET_CONTENT);

                switch (mediaType) {
                case AUDIO:
                    galleryInt.setType("audio/*");
                    break;

                case VIDEO:
                    galleryInt.setType("video/*");
                    break;

                case IMAGE:
                    galleryInt.setType("image/*");
                    break;

                case NONE:
                    break;

                }
                super.onCreate(savedInstanceState);


                startActivityForResult(galleryInt, 0);

            } else {

                // Window format and flags are set before super.onCreate, and the no-title request
                // comes before setContentView, as the platform requires for window features.
                getWindow().setFormat(PixelFormat.RGBA_8888);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // Go to full-screen

                super.onCreate(savedInstanceState);

                requestWindowFeature(Window.FEATURE_NO_TITLE);

                setContentView(Layouts.blob_recorder);
                filePath = intent.getStringExtra("path");
                String displayName = intent.getStringExtra("displayName");
                TextView titleView = (TextView)findViewById(Ids.title_text);

                if (displayName != null && titleView != null) {
                    titleView.setText(displayName);
                }

                surfaceView = (SurfaceView)findViewById(Ids.surface_view);
                vuMeter = (VUMeter)findViewById(Ids.vu_meter);
                timerView = (TextView)findViewById(Ids.timer_text);

                // Audio recording drops the camera surface and video drops the VU meter; clearing
                // the fields makes later null checks skip them, while other kinds keep both.
                switch (mediaType)
                {
                    case AUDIO:
                        if (surfaceView != null) {
                            surfaceView.setVisibility(View.GONE);
                            surfaceView = null;
                        }
                        break;
                    case VIDEO:
                        if (vuMeter != null) {
                            vuMeter.setVisibility(View.GONE);
                            vuMeter = null;
                        }
                        break;
                    case NONE:
                        break;
                }
                setupStartButton();
            }
        }
    }


    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Recorder errors and info events are only logged; recording state is not changed.
        Log.e(TAG,"Error: " + what + ", " + extra);
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        Log.e(TAG,"Info: " + what + ", " + extra);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pausing during a recording stops it and asks for confirmation instead of discarding it.
        // The recorder and camera are released either way.
        if (recording)
        {
            showConfirmDialog();
        }
        // Runs after showConfirmDialog, so the recorder is already stopped; releaseRecorder then
        // frees it and the camera.
        releaseRecorder();
        if (vuMeter != null) {

            vuMeter.setRecorder(null);
            vuMeter.setVisibility(View.INVISIBLE);
        }

        // A SurfaceView that is not visible gives up its surface; making it visible again in
        // onResume creates a new one, whose surfaceChanged reopens the camera.
        if (surfaceView != null) {

            surfaceView.setVisibility(View.GONE);
        }

        if (swapCameraButton != null) {
            swapCameraButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Gallery picks have no recording screen to restore.
        if (mediaAction != MediaKind.GALLERY) {

            switch (mediaType) {
            case AUDIO:
                vuMeter.setVisibility(View.VISIBLE);
                findViewById(Ids.microphone_icon).setVisibility(View.VISIBLE);
                // The audio recorder is prepared again on each resume, since onPause releases it;
                // not while a stopped recording (its timer still shown) waits for confirmation, so
                // that its output path is kept.
                if (timerView.getVisibility() != View.VISIBLE) {
                    prepareAudioRecorder();
                }
                break;
            case VIDEO:
                SurfaceHolder sh = surfaceView.getHolder();
                // Push buffers is the surface type camera preview needs on older platform levels;
                // the callback is added on every resume.
                sh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                sh.addCallback(this);
                surfaceView.setVisibility(View.VISIBLE);
                break;
            case NONE:
                break;
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // The preview starts here rather than in surfaceCreated because surfaceChanged follows
        // creation at least once, with the size known.
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

}
