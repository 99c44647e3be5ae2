/*
 * Hands its surface to VideoRenderer through surface callbacks and runs a RenderThread that draws
 * while rendering is true. start ends any earlier thread before launching a new one. stop clears
 * the flag and waits for the thread to finish.
 */
package no.dorvinix.teliodroid.video;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import no.dorvinix.jni.VideoRenderer;

/**
 * Surface onto which VideoRenderer draws frames from a render thread.
 */
public class VideoView extends SurfaceView
	implements SurfaceHolder.Callback {
	private static final String TAG = VideoView.class.getName();
	private SurfaceHolder holder = null;
	private Thread renderThread;
	/**
	 * Package-private so the RenderThread loop can read it. Clearing it makes that loop end after
	 * its current render and sleep.
	 */
	volatile boolean rendering = false;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder = getHolder();
		holder.addCallback(this);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * If interrupted, renderThread is kept so a later join can try again.
	 */
	private void joinThread() {
		if (renderThread != null) {
			try {
				renderThread.join();
				renderThread = null;
			} catch (InterruptedException ex) {
				Log.w(TAG, "onPause: failed to join: "+ex);
			}
		}
	}

	/**
	 * Blocks for up to one render plus the 30 ms sleep.
	 */
	public final void stop() {
		rendering = false;
		joinThread();
	}

	public final void start() {
		// Let a running render thread finish before starting a new one
		rendering = false;
		if (renderThread != null) {
			joinThread();
		}
			
		// Set before the thread starts, or its loop would see false and exit at once.
		rendering = true;
		renderThread = new RenderThread(this);
		renderThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		VideoRenderer.setSurface(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Null detaches the renderer from the destroyed surface.
		VideoRenderer.setSurface(null);
	}

}
