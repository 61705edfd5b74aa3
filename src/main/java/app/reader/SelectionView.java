/*
 * A transparent view that draws either the page's highlights or an active selection with two
 * draggable handles. Which handle is the start is decided by its isFirst flag, not by its slot, so
 * getStartHandle and getEndHandle look it up. A drag keeps its slot in dragged from DOWN through
 * MOVE to UP; setActive(false) and clear reset it. Drawing reads the engine's region lists and
 * pageIndex, so nothing is drawn until setEngine is called.
 */
package app.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * A transparent layer over the page. In overlay mode it draws the selection (the engine's
 * highlightList) and its two handles, and lets the handles be dragged: each move asks the listener
 * for the caret under the finger, and the end of a drag tells it which end changed
 * (onPageChangedPrev for the start, onPageChangedNext for the end). Otherwise it draws the
 * highlights of the page (the engine's annotationList).
 */
public class SelectionView extends View {
    /**
     * showSegments fills slot 0 as the start and slot 1 as the end, but drags can swap isFirst, so
     * the index alone never tells which is the start.
     */
    public SelectionHandle[] handles = new SelectionHandle[2];
    /**
     * The carets the handles are built from; showSegments(true) uses them only when both are
     * non-null.
     */
    public CaretInfo[] segments = new CaretInfo[2];
    public Bitmap startBitmap;
    public Bitmap endBitmap;
    public boolean hideContent;
    public boolean touchEnabled = true;
    public boolean isActive;
    boolean overlayMode;
    SelectionListener listener;
    BookView engine;
    /**
     * The slot of the handle being dragged, or -1 when none is.
     */
    private int dragged = -1;
    /**
     * Reused for every rectangle and handle; its colour is set again before each draw.
     */
    private final Paint paint = new Paint();

    public SelectionView(Context context) {
        super(context);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setEngine(BookView engine) {
        this.engine = engine;
    }

    public void setOverlayMode(boolean overlayMode) {
        this.overlayMode = overlayMode;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setActive(boolean active) {
        isActive = active;
        if (!active) {
            // Deactivating ends any drag in progress, so a later MOVE or UP is not taken.
            dragged = -1;
        }
        invalidate();
    }

    public void hideContent() {
        hideContent = true;
        invalidate();
    }

    public void showContent() {
        hideContent = false;
        invalidate();
    }

    /**
     * Drops the selection and its handles.
     */
    public void clear() {
        handles[0] = null;
        handles[1] = null;
        segments[0] = null;
        segments[1] = null;
        isActive = false;
        dragged = -1;
        invalidate();
    }

    /**
     * Puts the handles on the two carets in segments and starts the selection.
     */
    public void showSegments(boolean show) {
        // If a caret is missing, show true changes nothing but still repaints. show false keeps
        // the handles but hides them, and touches are then ignored.
        if (show && segments[0] != null && segments[1] != null) {
            handles[0] = new SelectionHandle();
            handles[0].set(segments[0], true);
            handles[1] = new SelectionHandle();
            handles[1].set(segments[1], false);
            isActive = true;
            if (listener != null) {
                // The listener is told only when fresh handles have been placed.
                listener.onLayoutReady();
            }
        } else if (!show) {
            isActive = false;
        }
        invalidate();
    }

    public SelectionHandle getStartHandle() {
        // Handles are set and cleared together, so a null slot 0 returns null. Otherwise the
        // handle whose isFirst is set is returned.
        return handles[0] == null || handles[0].isFirst ? handles[0] : handles[1];
    }

    public SelectionHandle getEndHandle() {
        return handles[0] == null || handles[0].isFirst ? handles[1] : handles[0];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // hideContent suppresses drawing in both modes.
        if (hideContent || engine == null) {
            return;
        }
        if (!overlayMode) {
            // Outside overlay mode the highlights are drawn whatever isActive is.
            drawRegions(canvas, engine.annotationList, engine.highlightColor);
            return;
        }
        if (!isActive) {
            return;
        }
        // A selectionColor of 0 counts as unset and falls back to the built-in colour.
        drawRegions(canvas, engine.highlightList, engine.selectionColor != 0 ? engine.selectionColor : 0x553399ff);
        drawHandle(canvas, getStartHandle(), startBitmap);
        drawHandle(canvas, getEndHandle(), endBitmap);
    }

    private void drawRegions(Canvas canvas, RegionList regions, int color) {
        if (regions == null) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < regions.size(); i++) {
            PageRegion region = regions.getRegion(i);
            // Only regions of the page now shown are painted; the others stay in the list for
            // their own pages.
            if (region.pageIndex != engine.pageIndex) {
                continue;
            }
            // A highlight's colour is an index, painted in the engine's colour for it.
            String css = overlayMode || region.segment == null ? "" : BookView.highlightColor(region.segment.color);
            int c = css.isEmpty() ? color : Color.parseColor(css);
            // A colour without alpha is drawn at about a third, so the text shows through.
            paint.setColor((c & 0xff000000) == 0xff000000 ? (c & 0x00ffffff) | 0x55000000 : c);
            canvas.drawRect(region.toRect(), paint);
        }
    }

    private void drawHandle(Canvas canvas, SelectionHandle handle, Bitmap bitmap) {
        if (handle == null) {
            return;
        }
        if (bitmap != null) {
            // The bitmap is centred on x and hangs below y, the caret's bottom edge.
            canvas.drawBitmap(bitmap, handle.x - bitmap.getWidth() / 2, handle.y, null);
            return;
        }
        // Without a bitmap, a bar 4 pixels wide spans the caret's height above y, with a circle
        // below it. size is at least 12: height 40 gives 20, and height 10 gives 12.
        int size = Math.max(handle.height / 2, 12);
        paint.setColor(0xff3399ff);
        canvas.drawRect(handle.x - 2, handle.y - handle.height, handle.x + 2, handle.y, paint);
        canvas.drawCircle(handle.x, handle.y + size / 2, size / 2, paint);
    }

    private int handleAt(int x, int y) {
        for (int i = 0; i < 2; i++) {
            SelectionHandle h = handles[i];
            if (h != null) {
                // The reach is at least 48. For example, a handle of height 20 at (100, 200)
                // accepts x from 52 up to 148 and y from 156 up to 248, with the right and bottom
                // edges excluded.
                int reach = Math.max(h.height, 48);
                if (new Rect(h.x - reach, h.y - h.height - reach / 2, h.x + reach, h.y + reach).contains(x, y)) {
                    // Slot 0 is checked first, so it wins where the two hit areas overlap.
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Only touches on a handle are taken; the rest go on to the page.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !isActive || hideContent || listener == null) {
            // Returning false lets the touch fall through to the page below.
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragged = handleAt(x, y);
                // Claiming DOWN only on a handle is what makes the MOVE and UP of that gesture
                // come here.
                return dragged != -1;
            case MotionEvent.ACTION_MOVE:
                if (dragged == -1) {
                    return false;
                }
                SelectionHandle h = handles[dragged];
                // The probe point sits half a caret above the finger, because y is the caret's
                // bottom, so the caret found lies on the handle's own line.
                CaretInfo caret = listener.getCaretAt(x, y - h.height / 2);
                // A null caret leaves the handle in place, but the move is still consumed.
                if (caret != null) {
                    h.set(caret, h.isFirst);
                    SelectionHandle other = handles[1 - dragged];
                    // Dragged past the other end, the two handles swap roles.
                    if (other != null && (long) h.elementIndex * 100000 + h.charOffset < (long) other.elementIndex * 100000 + other.charOffset != h.isFirst) {
                        h.isFirst = !h.isFirst;
                        other.isFirst = !other.isFirst;
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged == -1) {
                    return false;
                }
                // The role after any swaps picks the report: the handle ending as start calls
                // onPageChangedPrev, and the end calls onPageChangedNext.
                boolean start = handles[dragged].isFirst;
                // dragged is cleared before the listener runs, so a callback that re-enters this
                // view sees no drag.
                dragged = -1;
                if (start) {
                    listener.onPageChangedPrev();
                } else {
                    listener.onPageChangedNext();
                }
                return true;
        }
        return false;
    }
}
