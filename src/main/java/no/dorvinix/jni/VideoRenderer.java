/*
 * Draws decoded video onto a shared SurfaceHolder as a tree of one root renderer and its overlay
 * children. Native code pushes RGB565 frames into each renderer through render, and surfaceRender
 * paints the root's bitmap scaled to the surface, then each child through its VideoOverlay. The
 * static root's monitor guards the surface and the pixel copies, and the root's children list has
 * its own lock; a new root replaces the old one, and children join their parent's list when
 * created.
 */
package no.dorvinix.jni;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;

import no.dorvinix.teliodroid.app.TeliodroidApp;

public class VideoRenderer {
    private static final String TAG = VideoRenderer.class.getName();

    private static SurfaceHolder surfaceHolder = null;
    private static VideoRenderer rootRenderer = null;
    /**
     * Cached surface size from setSurface, used by movePip to resolve overlay positions given from
     * the right or bottom edge.
     */
    private static int surfaceWidth = 0;
    private static int surfaceHeight = 0;

    public Rect frame = null;
    private Bitmap bitmap = null;
    private LinkedList<VideoRenderer> children = null;
    private VideoRenderer parent = null;
    private VideoOverlay layout = null;
    private boolean hasFrame = false;
    /**
     * dirty marks a renderer as holding a new frame; hasFrame tells hasVideo whether the root
     * holds a real frame.
     */
    private boolean dirty = false;

    private static native int nativeInit();
    public static void onInit(final TeliodroidApp app) { nativeInit(); }

    public static void setSurface(SurfaceHolder sh) {
        if (rootRenderer == null) {
            VideoRenderer.surfaceHolder = sh;
        } else {
            synchronized(rootRenderer) {
                VideoRenderer.surfaceHolder = sh;
            }
        }
        if (VideoRenderer.surfaceHolder != null) {
            // Locks and posts a canvas only to read the surface size; nothing is drawn.
            Canvas canvas = VideoRenderer.surfaceHolder.lockCanvas();
            surfaceWidth = canvas.getWidth();
            surfaceHeight = canvas.getHeight();
            VideoRenderer.surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    private VideoRenderer(VideoRenderer parent, VideoOverlay layout) {
        this.parent = parent;
        this.layout = layout;
        // Only a renderer without a parent becomes the root and gets a children list; creating
        // another root replaces the static root.
        if (this.parent == null) {
            children = new LinkedList<VideoRenderer>();
            if (rootRenderer == null) {
                rootRenderer = this;
            } else {
                synchronized(rootRenderer) {
                    rootRenderer = this;
                }
            }
        }
    }

    public static VideoRenderer create(VideoRenderer parent, int x, int y, int width, int height, int radius) {
        VideoOverlay layout = null;
        if (parent != null) {
            // Children get a VideoOverlay built from position, size and corner radius; the root
            // has none and fills the surface.
            layout = new VideoOverlay(parent, x, y, radius, width, height);
        }
        VideoRenderer child = new VideoRenderer(parent, layout);
        if (parent != null) {
            synchronized(parent.children) {
                parent.children.add(child);
            }
        }
        return child;
    }

    public static boolean hasVideo() {
        return (rootRenderer != null) ? rootRenderer.hasFrame : false;
    }

    public static Rect movePip(int xold, int yold, int xnew, int ynew) {
        if (rootRenderer.children != null) {
            synchronized(rootRenderer.children) {
                Iterator<VideoRenderer> i = rootRenderer.children.iterator();
                while (i.hasNext()) {
                    VideoRenderer obj = i.next();
                    Rect bounds = obj.layout.getBounds();
                    int x0 = bounds.left;
                    int y0 = bounds.top;
                    int w = bounds.width();
                    int h = bounds.height();
                    // A negative left or top is an offset from the far edge: with an 800-wide
                    // surface, a 200-wide overlay and left -10, x0 becomes -10 + 600 = 590.
                    if (x0 < 0) { x0 += (surfaceWidth-w); }
                    if (y0 < 0) { y0 += (surfaceHeight-h); }
                    // The new position centers the overlay on the new point and clamps only at
                    // zero: xnew 50 with width 200 gives -50, then 0.
                    int x = xnew - w/2; if (x < 0) { x = 0; }
                    int y = ynew - h/2; if (y < 0) { y = 0; }
                    // Only an overlay whose current bounds contain the old point moves; its bounds
                    // change in place and a copy is returned, while null means no overlay was hit.
                    if (xold >= x0 && xold <= (x0+w) && yold >= y0 && yold <= (y0+h)) {
                        bounds.left = x;
                        bounds.top = y;
                        bounds.right = x+w;
                        bounds.bottom = y+h;
                        return new Rect(bounds);
                    }
                }
            }
        }
        return null;
    }

    public static void surfaceRender() {
        if (surfaceHolder != null && rootRenderer != null) {
            if (rootRenderer.bitmap != null) {
                synchronized(rootRenderer) {
                    if (rootRenderer.dirty) {
                        Canvas canvas = surfaceHolder.lockCanvas();

                        Bitmap bitmap = rootRenderer.bitmap;

                        Rect sr = surfaceHolder.getSurfaceFrame();

                        int tw = 0;
                        int th = 0;
                        int tx = 0;
                        int ty = 0;

                        /* Fit a 4:3 picture to the longer side of the surface */
                        tx = sr.width();
                        ty = sr.height();
                        // Scales the 4:3 picture to cover the surface: 800x600 gives 800x600 at
                        // offset 0, while 1280x720 gives 1280x960 with ty -120, so the rectangle
                        // spans -120 to 840 and top and bottom are cropped.
                        if (tx > ty) {
                            tw = tx;
                            th = tx * 3 / 4;
                        } else {
                            tw = ty * 4 / 3;
                            th = ty;
                        }

                        // Offsets turn negative when the picture is larger than the surface, and
                        // the right and bottom edges mirror them.
                        tx = (sr.width() - tw)/2;
                        ty = (sr.height() - th)/2;
                        canvas.drawBitmap(bitmap, null, new Rect(tx, ty, sr.width()-tx, sr.height()-ty), null);
                        rootRenderer.dirty = true;
                        synchronized(rootRenderer.children) {
                            Iterator<VideoRenderer> i = rootRenderer.children.iterator();
                            while (i.hasNext()) {
                                VideoRenderer obj = i.next();
                                // Children are drawn after the root in list order, so overlays
                                // created later sit on top.
                                obj.layout.draw(canvas, obj.bitmap);
                            }
                        }
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
    }

    public void destroy() {
        if (parent != null) {
            synchronized (parent.children) {
                parent.children.remove(this);
            }
        } else if (rootRenderer != null) {
            // A root clears the static root only if it is still the current one, so destroying a
            // replaced root leaves the newer root in place.
            if (rootRenderer == this){
                synchronized (rootRenderer) {
                    rootRenderer = null;
                }
            }
        }
    }

    public void render(byte[] frame, int width, int height) {
        if (frame != null && frame.length > 0) {
            int oldWidth = bitmap == null ? 0 : bitmap.getWidth();
            int oldHeight = bitmap == null ? 0 : bitmap.getHeight();
            // The bitmap is reallocated only when the frame size changes; RGB565 uses two bytes
            // per pixel, so a 320x240 frame needs 153600 bytes for copyPixelsFromBuffer.
            if (oldWidth != width || oldHeight != height) {
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            }
            if (bitmap == null) {
                Log.w(TAG, "render: bitmap "+width+"x"+height+" fail");
            } else {
                ByteBuffer buffer = ByteBuffer.wrap(frame);
                if (buffer.limit() <= 0) {
                    Log.w(TAG, "render: no buffer");
                } else {
                    boolean background = false;
                    // Without a root nothing is copied and no flag is set, so frames arriving
                    // before a root exists are dropped.
                    if (rootRenderer != null) {
                        synchronized (rootRenderer) {
                            if (parent != null) {
                                if (rootRenderer.bitmap == null) {
                                    background = true;
                                }
                            }
                            hasFrame = true;
                            bitmap.copyPixelsFromBuffer(buffer);
                        }
                        dirty = true;
                        if (parent != null) {
                            parent.dirty = true;
                        }
                    }
                    if (background) {
                        /* The main renderer has no bitmap yet: give it a
                           blank frame of the same size as a background. */
                        byte[] buf = new byte[2*width*height];
                        rootRenderer.render(buf, width, height);
                        // Reset so hasVideo keeps reporting no video until the root receives a
                        // frame of its own.
                        rootRenderer.hasFrame = false;
                    }
                }
            }
        }
    }
}
