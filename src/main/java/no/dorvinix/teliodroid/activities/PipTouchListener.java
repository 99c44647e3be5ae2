package no.dorvinix.teliodroid.activities;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import no.dorvinix.jni.VideoRenderer;

/** Listener for picture-in-picture view. */
final class PipTouchListener implements View.OnTouchListener {
    /** Owner holding the video activity. */
    private VideoSetupRunnable host;
    /** Touch X position. */
    private int downX = 0;
    /** Touch Y position. */
    private int downY = 0;

    /** Whether the PIP view is shown. */
    private boolean pipExpanded = true;
    /** Last tap (+switch) execution time. */
    private long lastTapTime = 0L;
    
    /**
     * Creates a PIP view listener.
     * @param parent Owner holding the video activity.
     */
    PipTouchListener(final VideoSetupRunnable parent) {
        host = parent;
    }
    
    /**
     * {@inheritDoc}
     * Handles PIP dragging and double tap toggling.
     */    
    public final boolean onTouch(final View v, final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Store the position of the touch
            host.activity.pipTouching = true;
            // Swapping is armed only when more than one call is active.
            host.activity.pipSwapArmed = (host.activity.activeCalls > 1);
            downX = (int) event.getRawX();
            downY = (int) event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int x = (int) event.getRawX(); 
            int y = (int) event.getRawY(); 
            Rect newRect = VideoRenderer.movePip(downX, downY, x, y);
            // The anchor moves only when movePip accepts the position, so after a rejected move
            // the next one still starts from the last accepted point.
            if (newRect != null) {
                // New allowed position; store it and update the preview rectangle
                downX = x;
                downY = y;
                host.activity.app.setPreviewRect(newRect);
            }            
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // After a drag, downX and downY hold the last accepted point, not the first touch;
            // while the PIP is collapsed, a tap anywhere counts.
            Rect pipRect = host.activity.app.getPreviewRect();

            // If the touch was performed in the PIP view, then
            // check for double tap
            if (pipRect.contains(downX, downY) || !pipExpanded) {
                long tapTime = System.currentTimeMillis();

                // A double tap is two taps within half a second;
                // check with the time of the last successful tap
                if ((tapTime - lastTapTime) < 500L) {
                    if (pipExpanded) {
                        host.activity.app.getBaresip().pip(false, 0, 0, 0, 0, 0);
                    }
                    else {
                        // For example, an 800 px wide video view gives a 200 x 150 PIP at the
                        // stored preview corner.
                        int baseSize = host.activity.videoView.getWidth() / 4;
                        int preferredHeight = (3 * baseSize) / 4;
                        host.activity.app.getBaresip().pip(true, pipRect.left, pipRect.top, baseSize, preferredHeight, 10);
                    }
                    pipExpanded = !pipExpanded;
                    // Zeroing after a toggle means a third quick tap starts a new pair instead of
                    // toggling again.
                    lastTapTime = 0L;
                } else {
                    lastTapTime = tapTime;
                }
            }   // pipRect                   
        }
        
        // Consume the event so that further touch events are delivered.
        return true;
    }
}
