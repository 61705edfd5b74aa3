/*
 * Called by GLSurfaceView on its GL thread. onSurfaceChanged stores the size and recomputes the
 * page rects, and onDrawFrame advances the surface's animation and then draws the pages. The page
 * list is shared with the thread that adds and removes pages, so every access to it takes the
 * list's lock.
 */
package app.reader;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the OpenGL page-curl renderer: it lays out the page rectangles in renderer space
 * (view pixels, y pointing up), maps touches into it, lets the surface advance its animation each
 * frame, and draws the pages added to it flat, in the order added, over the background colour.
 * No curl is drawn. Page 1 is the left page, page 2 the right one; with one page on screen
 * (view mode 1) the right page fills the view and the left one lies just off its left side.
 */
public class CurlRenderer implements GLSurfaceView.Renderer {
    boolean singlePageMode;
    private final CurlSurface surface;
    private final ArrayList<CurlPage> pages = new ArrayList<CurlPage>();
    private final RectF leftRect = new RectF();
    private final RectF rightRect = new RectF();
    private final float[] margins = new float[4];
    private int viewMode = 1;
    private int width;
    private int height;
    private int backgroundColor = Color.WHITE;

    public CurlRenderer(CurlSurface surface) {
        this.surface = surface;
    }

    /**
     * Any value other than 1 returns the right page.
     */
    public RectF getPageRect(int page) {
        return page == 1 ? leftRect : rightRect;
    }

    public void addPage(CurlPage page) {
        // Locked because onDrawFrame iterates the list on the GL thread.
        synchronized (pages) {
            // Removing before adding moves a page that is already present to the end, so it is
            // drawn last, on top.
            pages.remove(page);
            pages.add(page);
        }
    }

    public void removePage(CurlPage page) {
        synchronized (pages) {
            pages.remove(page);
        }
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        updateRects();
    }

    /**
     * Margins as fractions of the view's width and height.
     */
    public void setPageBounds(float left, float top, float right, float bottom) {
        margins[0] = left;
        margins[1] = top;
        margins[2] = right;
        margins[3] = bottom;
        updateRects();
    }

    public void mapTouch(PointF point) {
        // Flips y into renderer space and leaves x unchanged. With a height of 800, a touch at y =
        // 100 becomes 700.
        point.y = height - point.y;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    private void updateRects() {
        // With width 1000, height 800 and margins 0.1, 0, 0.1, 0, this gives left 100, right 900,
        // top 800 and bottom 0. In mode 2 the split is at 500. Otherwise the right rect spans 100
        // to 900 and the left rect spans -700 to 100. Before the first onSurfaceChanged, width and
        // height are 0, so every rect has zero size.
        float left = margins[0] * width;
        float top = height - margins[1] * height;
        float right = width - margins[2] * width;
        float bottom = margins[3] * height;
        if (viewMode == 2) {
            float middle = (left + right) / 2;
            leftRect.set(left, top, middle, bottom);
            rightRect.set(middle, top, right, bottom);
        } else {
            rightRect.set(left, top, right, bottom);
            leftRect.set(left - (right - left), top, left, bottom);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new surface means a new GL context, so the pages' texture names no longer refer to
        // anything.
        surface.releasePages();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // An orthographic projection in pixel units with y up, so the page rects map directly to
        // the screen.
        gl.glOrthof(0, width, 0, height, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        updateRects();
        surface.setSurfaceSize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The animation is advanced before drawing, so each frame shows the latest state.
        surface.updateAnimation();
        gl.glClearColor(Color.red(backgroundColor) / 255f, Color.green(backgroundColor) / 255f, Color.blue(backgroundColor) / 255f, 1f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        synchronized (pages) {
            for (CurlPage page : pages) {
                page.draw(gl);
            }
        }
    }
}
