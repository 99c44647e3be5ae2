/*
 * Plays back or records one media blob through the native baresip bindings, configured entirely by
 * Intent extras. The type extra is a bit set: bit 0 picks recording over playback, 0x10 marks
 * video and 0x20 audio, and mediaTypeName turns it into the media name passed to the library. Both
 * paths start the service's audio and show the video view in onCreate. onPause undoes this and
 * marks the activity finished, so the next onResume closes it instead of resuming.
 */
package no.dorvinix.teliodroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.net.URLEncoder;

import no.dorvinix.jni.Baresip2JNILib;
import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.Layouts;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.video.PreviewView;
import no.dorvinix.teliodroid.video.VideoView;

public class BlobActivity extends Activity {

    /**
     * Bit set from the type extra; 0 when absent, which means playback with an empty media name.
     */
    int type;
    boolean playing;
    String description;
    ImageButton stopButton;
    private String url;
    private String name;
    private String receiver;
    private PreviewView preview;
    private VideoView videoView;
    Bitmap thumbnail;
    Baresip2JNILib baresip;
    private static final String TAG = BlobActivity.class.getName();
    private boolean finished;
    private TeliodroidApp app;

    /**
     * Video wins over audio when both bits are set: 0x31 gives video, 0x21 audio, and a value with
     * neither bit gives an empty string.
     */
    private static String mediaTypeName(int type) {
        return
            ((type & 0x10) > 0)
            ? "video"
                : ((type & 0x20) > 0)
                ? "audio"
                    : ((type & 0x30) > 0)
                    ? "image"
                        : "";
    }

    final boolean isVideo() {
        return (type & 0x10) > 0;
    }

    boolean isAudio() {
        return (type & 0x20) > 0;
    }

    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        setContentView(Layouts.blob_player);

        Intent data = getIntent();

        name = data.getStringExtra("name");
        url = data.getStringExtra("url");
        receiver = data.getStringExtra("receiver");
        description = data.getStringExtra("description");
        type = data.getIntExtra("type", 0);

        thumbnail = null;

        ((TextView) findViewById(Ids.title_text)).setText(name);

        app = TeliodroidApp.getInstance();
        baresip = app.getBaresip();

        // Bit 0 set: record a new blob, otherwise play back an existing one
        if ((type & 1) > 0)
        {
            app.getService().startAudio();

            // Only video recording shows the camera preview and registers it with the app.
            if (isVideo()) {

                preview = (PreviewView)findViewById(Ids.preview_view);
                preview.setVisibility(View.VISIBLE);
                preview.initSurface();
                app.setPreviewView(preview);
            }

            videoView = (VideoView)findViewById(Ids.video_view);
            videoView.setVisibility(View.VISIBLE);
            videoView.start();

            stopButton = (ImageButton)findViewById(Ids.record_button);
            stopButton.setVisibility(View.VISIBLE);
            stopButton.setOnClickListener(new BlobRecordClickListener(this));

            // The record target is the url with receiver and description appended as form-encoded
            // query parameters; a space in the receiver becomes '+'.
            String RURI =
                url + "?receiver=" + URLEncoder.encode(receiver)
                + "&description=" + URLEncoder.encode(description);

            String typeName = mediaTypeName(type);
            baresip.umRecord(typeName, RURI, null);
            playing = true;
        }
        else {

            app.getService().startAudio();

            videoView = (VideoView)findViewById(Ids.video_view);
            videoView.setVisibility(View.VISIBLE);
            videoView.start();

            String typeName = mediaTypeName(type);
            playing = true;
            // playing is set before the library call, so onPause stops the player even if playback
            // never gets going.
            baresip.umPlay(typeName, url);
            baresip.umStream(null);

        }

        finished = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // playing guards umStop so it is called once per start.
        if(playing) {

            baresip.umStop();
            playing = false;
        }

        if(videoView != null) {
            videoView.stop();
            videoView.setVisibility(View.GONE);
            // Clearing the field keeps a later onPause from stopping the view again.
            videoView = null;
        }

        if (stopButton != null) {
            stopButton.setVisibility(View.GONE);
            stopButton = null;
        }

        // Pairs with the startAudio call made in either branch of onCreate.
        app.getService().stopAudio();

        finished = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once paused, the session is over: returning to this activity closes it rather than
        // restarting playback or recording.
        if (finished) {
            finish();
        }
    }

}
