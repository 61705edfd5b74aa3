/*
 * Drives a page-curl turn on a GL surface: touches are mapped into renderer coordinates, each drag
 * becomes a curl position, direction and radius, and three CurlPage objects (left, right and the
 * one being curled) swap roles as pages turn. handleTouch picks a turn direction on press or on
 * the first move, updateCurl and setCurlState shape the fold on each move, and a release starts a
 * timed animation that carries the fold to a page edge. updateAnimation, the CurlSurface hook,
 * interpolates that motion and at the end reassigns the pages and may change currentIndex. Page
 * content comes from the PageProvider through updatePages and turnPage, and TurnListener hears of
 * turns, blocked edges and touch ends. Frames are drawn only on request, so every state change
 * calls requestRender.
 */
package app.reader;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class PageCurlView extends GLSurfaceView implements CurlSurface, View.OnTouchListener {
    /**
     * When set, a press fixes the turn direction at once from the touched side instead of waiting
     * for the first move.
     */
    boolean locked;
    private CurlRenderer renderer;
    private TurnListener turnListener;
    private PageSizeListener sizeListener;
    /**
     * One-shot flag: the next setSurfaceSize call skips updatePages and clears the flag.
     */
    public boolean skipNextRefresh;
    /**
     * When true, currentIndex may reach getPageCount(), one past the last page, and the last page
     * can still be turned forward; when false the index stops at getPageCount() - 1.
     */
    private boolean lastPageVisible = true;
    /**
     * True from finger release until the settle animation finishes; handleTouch ignores every
     * event meanwhile.
     */
    private boolean animating = false;

    private long animStartTime;
    /**
     * Length of the release animation in milliseconds.
     */
    private long animDuration = 300L;

    /**
     * Release point and chosen edge target that the settle animation interpolates between.
     */
    private PointF dragStart = new PointF();
    private PointF dragTarget = new PointF();
    /**
     * Drag direction from pressPoint to the curl point; setCurlState scales it to unit length
     * before passing it to the curl page.
     */
    private PointF dragVector = new PointF();
    private PointF curlPoint = new PointF();

    /**
     * 0 while no curl is active, 1 after turnPage(1) (curl from the left), 2 after turnPage(2)
     * (curl from the right); updateAnimation puts it back to 0.
     */
    private int turnDirection = 0;

    /**
     * Index of the page shown on the right; updatePages puts currentIndex - 1 on the left.
     */
    private int currentIndex = 0;

    /**
     * Where the release animation sends the curl: 1 toward the left edge, 2 toward the right edge.
     */
    private int animDirection;

    /**
     * pressPoint is the press snapped to a page edge and serves as the curl's drag origin;
     * downPoint keeps the unsnapped press for comparing release movement in mode 2.
     */
    private PointF pressPoint = new PointF();
    private PointF downPoint = new PointF();

    /**
     * Off by default, so a fixed pressure of 0.8 sets the curl radius.
     */
    private boolean pressureEnabled = false;

    private PageProvider pageProvider;

    /**
     * -1 until setSurfaceSize runs; updatePages does nothing while either size is not positive.
     */
    private int surfaceHeight = -1;
    private int surfaceWidth = -1;

    /**
     * Reused for every touch and animation frame instead of being allocated per event.
     */
    private TouchState touchState = new TouchState(this);

    /**
     * These three pages swap roles during turns and animations, so each field may hold a different
     * CurlPage object after one.
     */
    private CurlPage leftPage;
    private CurlPage rightPage;
    private CurlPage currentPage;

    /**
     * When false the left page is not added to the renderer, and a page that settles on the left
     * is removed again.
     */
    private boolean showBack = true;

    public boolean allowTurn;

    public boolean allowDrag;

    public boolean noTurnCallback;

    /**
     * Set when onTurnStart fired for the current release; updateAnimation then leaves currentIndex
     * unchanged.
     */
    boolean turnTriggered = false;

    /**
     * 1 or 2; setViewMode ignores other values.
     */
    private int viewMode = 1;

    public PageCurlView(Context context) {
        super(context);

        init(context);
    }

    int frameCounter = 0;
    /**
     * X of the press, compared with later x values by resolveTurn to pick a direction.
     */
    double touchDelta = -1;
    /**
     * Set by requestTurn on press and cleared once resolveTurn has chosen a direction, or on the
     * next move in mode 2 or when locked.
     */
    boolean pendingTurn = false;

    /**
     * Picks the turn direction on the first move after a press, only in mode 1 while unlocked: a
     * larger x gives turnPage(1), otherwise turnPage(2), so an unchanged x also gives 2. Example:
     * press at 300, move to 310 gives 1; move to 290 gives 2. When both values are negative the
     * comparison flips, so -310 after -300 gives 1.
     */
    private void resolveTurn(double newTouch) {
        if (viewMode != 2 && !this.locked) {
            if (pendingTurn) {
                if (newTouch >= 0 && touchDelta >= 0) {
                    if (newTouch > touchDelta) {
                        turnPage(1);
                    } else {
                        turnPage(2);
                    }
                } else if (newTouch < 0 && touchDelta < 0) {
                    if (newTouch < touchDelta) {
                        turnPage(1);
                    } else {
                        turnPage(2);
                    }
                } else if (newTouch > touchDelta) {
                    turnPage(1);
                } else {
                    turnPage(2);
                }

                pendingTurn = false;
            }
        } else {
            // long view and locked
            pendingTurn = false;
        }
    }

    /**
     * Records the press x and marks a pending turn; in mode 2 or when locked the direction is
     * fixed now from forward (true gives turnPage(1), false gives turnPage(2)), and resolveTurn
     * later only clears the flag.
     */
    private void requestTurn(double newTouch, boolean forward) {
        touchDelta = newTouch;
        if (viewMode == 2 || locked) {
            if (forward)
                turnPage(1);
            else
                turnPage(2);
        }
        pendingTurn = true;
    }

    /**
     * Clears the page canvas first so the provider draws onto a blank page at the current surface
     * size.
     */
    private void renderPage(PageCanvas canvas, int index) {
        canvas.clear();
        pageProvider.drawPage(canvas, surfaceWidth, surfaceHeight, index);
    }

    private void updateCurl(final TouchState touch) {
        // Curl radius is a third of the right page width scaled by 1 - pressure, floored at 0.
        // Example: width 600 and pressure 0.8 give 200 × 0.2 = 40.
        double curlDistance = (double) (renderer.getPageRect(2).width() / 3) * Math.max(1f - touch.pressure, 0);
        double distanceX;

        curlPoint.set(touch.point);

        // Shared path for curls from the right and for left curls in mode 2.
        if (turnDirection == 2 || (turnDirection == 1 && viewMode == 2)) {
            dragVector.x = curlPoint.x - pressPoint.x;
            dragVector.y = curlPoint.y - pressPoint.y;

            float xyLen = (float) Math.sqrt(dragVector.x * dragVector.x + dragVector.y * dragVector.y);

            float minLen = renderer.getPageRect(2).width();

            // Length of the curled half circle, limited by the room left on the page
            double curlLen = Math.PI * curlDistance;
            // Once the drag nears two page widths the curl length shrinks, reaching zero at 2 ×
            // width. Example: width 600 and radius 40 give curl length ≈125.7; a drag of 1100
            // exceeds 1074.3, so curl length becomes 100 and radius ≈31.8.
            if (xyLen > minLen * 2 - curlLen) {
                curlLen = Math.max(minLen * 2 - xyLen, 0f);
                curlDistance = curlLen / Math.PI;
            }

            if (xyLen >= curlLen) {
                // curl
                double c = (xyLen - curlLen) / 2d;

                // Moves the curl point back along the drag by c, half the drag length not taken by
                // the curl. Example: drag 300 and curl length 125.7 give c ≈87.1. Mode 1 keeps x
                // and instead clamps the radius to the distance from the right page's left edge,
                // between 0 and its current value.
                if (viewMode == 2) {
                    curlPoint.x -= dragVector.x * c / xyLen;
                } else {
                    distanceX = curlPoint.x - renderer.getPageRect(2).left;
                    distanceX = Math.min(distanceX, curlDistance);
                    distanceX = Math.max(distanceX, 0d);

                    curlDistance = distanceX;
                }
                curlPoint.y -= c * dragVector.y / xyLen;
            } else {
                // It's a curl over the side
                double c = Math.sin(Math.sqrt(xyLen / curlLen) * Math.PI) * curlDistance;

                // Short drag: the point is pushed forward by sin(√(drag / curl length) · π) ·
                // radius, which is zero with no drag and at drag = curl length and peaks at a
                // quarter of the curl length.
                curlPoint.x += dragVector.x * c / xyLen;
                curlPoint.y += dragVector.y * c / xyLen;
            }
        } else if (turnDirection == 1) {
            // Left curl in mode 1: the radius is clamped to the distance from the right page's
            // left edge, then the point moves left by the radius or by its distance to the right
            // edge, whichever is smaller.
            distanceX = curlPoint.x - renderer.getPageRect(2).left;
            distanceX = Math.min(distanceX, curlDistance);
            distanceX = Math.max(distanceX, 0d);
            curlDistance = distanceX;

            curlPoint.x -= Math.min(renderer.getPageRect(2).right - curlPoint.x, curlDistance);
            dragVector.x = curlPoint.x + pressPoint.x;
            dragVector.y = curlPoint.y - pressPoint.y;
        }

        setCurlState(curlPoint, dragVector, curlDistance);
    }

    /**
     * The renderer is tied to this view and draws only on request, which is why each state change
     * below calls requestRender.
     */
    private void init(Context context) {
        renderer = new CurlRenderer(this);
        // Copies singlePageMode as it stands while the constructor runs.
        renderer.singlePageMode = singlePageMode;
        setRenderer(renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        leftPage = new CurlPage(10);
        rightPage = new CurlPage(10);
        currentPage = new CurlPage(10);

        // The left page starts as a back side and the right as a front side; setViewMode may
        // change the left page later.
        leftPage.setBackSide(true);
        rightPage.setBackSide(false);
    }

    /**
     * Clips the fold to the active page rect, then hands the curl page a unit direction. Mode 1
     * always uses the right rect; mode 2 uses the left rect only for left curls; with
     * turnDirection 0 no clipping happens.
     */
    private void setCurlState(PointF curlPos, PointF dragPos, double curlDistance) {
        if (turnDirection == 2 || (turnDirection == 1 && viewMode == 1)) {
            RectF sRight = renderer.getPageRect(2);
            if (curlPos.x >= sRight.right) {
                // Nothing to draw
                currentPage.reset();
                requestRender();
                return;
            } else if (curlPos.x < sRight.left) {
                // Aligned to the left side
                curlPos.x = sRight.left;
            }

            if (dragPos.y != 0) {
                // Where the curl line meets the page's left edge
                float projectionY = (curlPos.x - sRight.left) * dragPos.x / dragPos.y + curlPos.y;

                // If the fold would cross the top edge, the direction becomes the perpendicular of
                // the vector from the curl point to the top-left corner, so the fold line runs
                // through that corner; the bottom case does the same with the bottom-left corner.
                if ((dragPos.y < 0) && projectionY < sRight.top) {
                    dragPos.x = curlPos.y - sRight.top;
                    dragPos.y = sRight.left - curlPos.x;
                } else if ((dragPos.y > 0) && projectionY > sRight.bottom) {
                    dragPos.x = sRight.bottom - curlPos.y;
                    dragPos.y = curlPos.x - sRight.left;
                }
            }
        } else if (turnDirection == 1) {
            RectF sLeft = renderer.getPageRect(1);
            if (curlPos.x <= sLeft.left) {
                // Nothing to draw
                currentPage.reset();
                requestRender();
                return;
            } else if (curlPos.x > sLeft.right) {
                // Aligned to the right side
                curlPos.x = sLeft.right;
            }

            if (dragPos.y != 0) {
                // Where the curl line meets the page's right edge
                float projectionY = (curlPos.x - sLeft.right) * dragPos.x / dragPos.y + curlPos.y;

                // Same corner rule, against the left rect's top-right and bottom-right corners.
                if ((dragPos.y < 0) && projectionY < sLeft.top) {
                    dragPos.x = sLeft.top - curlPos.y;
                    dragPos.y = curlPos.x - sLeft.right;
                } else if ((dragPos.y > 0) && projectionY > sLeft.bottom) {
                    dragPos.x = curlPos.y - sLeft.bottom;
                    dragPos.y = sLeft.right - curlPos.x;
                }
            }
        }

        // Scales the direction to unit length, for example (3, 4) becomes (0.6, 0.8); a zero
        // vector resets the curl page instead of dividing by zero.
        double dist = Math.sqrt(dragPos.x * dragPos.x + dragPos.y * dragPos.y);

        // not moving
        if (dist != 0) {
            dragPos.x /= dist;
            dragPos.y /= dist;
            currentPage.setCurl(curlPos, dragPos, curlDistance);
        } else {
            currentPage.reset();
        }

        // Always redraw
        requestRender();
    }

    private void logWarning(String message) {
        Log.w("EPub", message);
    }

    private void logDebug(String string) {
        // debug output is disabled
    }

    /**
     * Starts a curl in the given direction: removes all three pages from the renderer, swaps roles
     * so the page to lift becomes currentPage, re-adds the neighbours whose indexes exist, and
     * records turnDirection last.
     */
    private void turnPage(int turnMethod) {
        switch (turnMethod) {
            case 1: {
                // Remove all pages
                renderer.removePage(leftPage);
                renderer.removePage(rightPage);
                renderer.removePage(currentPage);

                // Swap curlPage and leftPage
                CurlPage temp = leftPage;
                // After updatePages with no curl the old left page holds currentIndex - 1 and
                // becomes the curl page; the spare takes the left slot and is redrawn with
                // currentIndex - 2.
                leftPage = currentPage;
                currentPage = temp;

                // Add left side, there may be none
                if (currentIndex > 1) {
                    renderPage(leftPage.getCanvas(), currentIndex - 2);
                    leftPage.setBackSide(true);
                    leftPage.setBounds(renderer.getPageRect(1));
                    leftPage.reset();

                    if (showBack) {
                        renderer.addPage(leftPage);
                    }
                }

                // Add right side
                if (currentIndex < pageProvider.getPageCount()) {
                    // The right page keeps its drawn content; it is only given bounds, reset and
                    // re-added.
                    rightPage.setBackSide(false);
                    rightPage.setBounds(renderer.getPageRect(2));
                    rightPage.reset();

                    renderer.addPage(rightPage);
                }

                // turnDirection still holds its previous value here, since it becomes 1 only after
                // this block.
                if (viewMode == 1 || (turnDirection == 1 && viewMode == 2)) {
                    currentPage.setBounds(renderer.getPageRect(2));
                    currentPage.setBackSide(false);
                } else {
                    currentPage.setBounds(renderer.getPageRect(1));
                    currentPage.setBackSide(true);
                }
                currentPage.reset();

                renderer.addPage(currentPage);

                turnDirection = 1;
                break;
            }
            case 2: {
                // Remove all pages
                renderer.removePage(leftPage);
                renderer.removePage(rightPage);
                renderer.removePage(currentPage);

                // Swap curlPage and rightPage
                CurlPage temp = rightPage;
                // The old right page, holding currentIndex, becomes the curl page; the spare takes
                // the right slot and receives currentIndex + 1 when that page exists.
                rightPage = currentPage;
                currentPage = temp;

                // Add left side
                if (currentIndex > 0) {
                    // The left page is re-added with its existing content, not redrawn.
                    leftPage.setBackSide(true);
                    leftPage.setBounds(renderer.getPageRect(1));
                    leftPage.reset();

                    if (showBack) {
                        renderer.addPage(leftPage);
                    }
                }

                // Add right side with the following page
                if (currentIndex < pageProvider.getPageCount() - 1) {
                    renderPage(rightPage.getCanvas(), currentIndex + 1);
                    rightPage.setBounds(renderer.getPageRect(2));
                    rightPage.setBackSide(false);
                    rightPage.reset();

                    renderer.addPage(rightPage);
                }

                currentPage.setBounds(renderer.getPageRect(2));
                currentPage.setBackSide(false);
                currentPage.reset();

                renderer.addPage(currentPage);

                turnDirection = 2;
                break;
            }
        }
    }

    /**
     * Per-frame animation step: before the duration ends it moves the touch point along an eased
     * path and reshapes the curl; once it ends it settles the curl page on an edge and clears the
     * animation state.
     */
    @Override
    public void updateAnimation() {
        try {
            frameCounter = 0;

            if (animating) {
                long currentTime = System.currentTimeMillis();

                // Finished: the curl page takes its final slot and the page it replaces becomes
                // the spare currentPage.
                if (currentTime >= animStartTime + animDuration) {
                    // Settled right: the curl page becomes the right page; a left curl that ends
                    // here without a fired turn callback steps currentIndex back by one.
                    if (animDirection == 2) {
                        CurlPage temp = currentPage;
                        CurlPage temp2 = rightPage; // right

                        temp.setBounds(renderer.getPageRect(2));
                        temp.setBackSide(false);
                        temp.reset();

                        renderer.removePage(temp2);

                        currentPage = temp2;
                        rightPage = temp;

                        if (turnDirection == 1 && !turnTriggered) {
                            currentIndex--;
                        }
                    } else if (animDirection == 1) {
                        // Settled left: the curl page becomes the left page, removed again when
                        // showBack is false; a right curl without a fired callback advances
                        // currentIndex.
                        CurlPage temp = currentPage;
                        CurlPage temp2 = leftPage; // left

                        temp.setBounds(renderer.getPageRect(1));
                        temp.setBackSide(true);
                        temp.reset();

                        renderer.removePage(temp2);

                        if (!showBack) {
                            renderer.removePage(temp);
                        }

                        currentPage = temp2;
                        leftPage = temp;

                        if (turnDirection == 2 && !turnTriggered) {
                            currentIndex++;
                        }
                    }

                    turnDirection = 0;

                    animating = false;

                    requestRender();
                } else {
                    // Each frame starts again from the release point, so positions do not
                    // accumulate.
                    touchState.point.set(dragStart);

                    // Eased progress: with t the elapsed fraction and p = 1 - t, the point covers
                    // 1 - (3 - 2p)p³ of the way. Example: t = 0 gives 0, t = 0.5 gives 0.75, t = 1
                    // gives 1, slowing to a stop at the end.
                    float pos = (float) (currentTime - animStartTime) / animDuration;
                    pos = 1 - pos;
                    float pos2;
                    pos2 = 1 - (3 - 2 * pos) * (pos * pos * pos);

                    touchState.point.x += (dragTarget.x - dragStart.x) * pos2;
                    touchState.point.y += (dragTarget.y - dragStart.y) * pos2;

                    updateCurl(touchState);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only forwards the bounds to the renderer; pages are not rebuilt here.
     */
    public void setPageBounds(float left, float top, float right, float bottom) {
        renderer.setPageBounds(left, top, right, bottom);
    }

    /**
     * Clamps the index to the page count, or to count - 1 when lastPageVisible is false, and falls
     * back to 0 for a negative index or no provider. Example: with 10 pages, index 15 becomes 10
     * or 9.
     */
    public void setCurrentIndex(int index) {
        if (pageProvider != null && index >= 0) {
            if (lastPageVisible) {
                currentIndex = Math.min(index, pageProvider.getPageCount());
            } else {
                currentIndex = Math.min(index, pageProvider.getPageCount() - 1);
            }
        } else {
            currentIndex = 0;
        }

        updatePages();
        requestRender();
    }

    /**
     * Stores the GL surface size used to draw pages; unless skipNextRefresh is set, pages are
     * rebuilt at the new size.
     */
    @Override
    public void setSurfaceSize(int width, int height) {
        this.surfaceWidth = width;
        this.surfaceHeight = height;

        if (skipNextRefresh == false) {
            updatePages();
        } else {
            skipNextRefresh = false;
        }

        requestRender();
    }

    public void setTurnListener(TurnListener turnListener) {
        this.turnListener = turnListener;
    }

    /**
     * A new provider restarts at index 0; pages are drawn only once a surface size is known.
     */
    public void setPageProvider(PageProvider pageProvider) {
        this.pageProvider = pageProvider;

        currentIndex = 0;
        updatePages();
        requestRender();
    }

    public void setSizeListener(PageSizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean singlePageMode;

    /**
     * Returns false while animating or without a provider, otherwise true. A press picks a side
     * and may start a curl, a move reshapes it, and release or cancel chooses the settle target,
     * starts the animation and notifies turnListener, which must be set.
     */
    public boolean handleTouch(MotionEvent e) {
        boolean res = true;

        if (animating == true || pageProvider == null) {
            return false;
        }

        RectF sideRect = renderer.getPageRect(2);
        RectF leftRect = renderer.getPageRect(1);

        // Touch coordinates are mapped into the renderer's page space, so every rect comparison
        // below uses those units.
        touchState.point.set(e.getX(), e.getY());
        renderer.mapTouch(touchState.point);

        // Without pressure input the radius uses a fixed 0.8, giving one fifth of a third of the
        // right page width.
        if (pressureEnabled) {
            touchState.pressure = e.getPressure();
        } else {
            touchState.pressure = 0.8f;
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                pressPoint.set(touchState.point);
                downPoint.set(touchState.point);
                // Any pending direction from an earlier gesture is dropped.
                pendingTurn = false;
                if (pressPoint.y > sideRect.top) {
                    pressPoint.y = sideRect.top;
                } else if (pressPoint.y < sideRect.bottom) {
                    pressPoint.y = sideRect.bottom;
                }

                // Mode 2 splits at the right page's left edge; mode 1 splits the right page at its
                // middle. The press is snapped to a page edge on the touched side, which becomes
                // the drag origin.
                if (viewMode == 2) {
                    if (pressPoint.x < sideRect.left && currentIndex > 0 && !hasPrevious()) {
                        pressPoint.x = leftRect.left;
                        requestTurn(e.getX(), true);
                    } else if (pressPoint.x >= sideRect.left && currentIndex < pageProvider.getPageCount() && !hasNext()) {
                        int count = pageProvider.getPageCount();

                        pressPoint.x = sideRect.right;

                        // On the last index with lastPageVisible off, the press ends without a
                        // curl.
                        if (lastPageVisible || currentIndex < count - 1) {
                            requestTurn(e.getX(), false);
                        } else {
                            return res;
                        }
                    }
                } else if (viewMode == 1) {
                    float pageMiddle = (sideRect.right + sideRect.left) / 2;

                    // Left side
                    if (pressPoint.x < pageMiddle && currentIndex > 0 && !hasPrevious()) {
                        pressPoint.x = sideRect.left;
                        requestTurn(e.getX(), true);
                    } else if (pressPoint.x >= pageMiddle && currentIndex < pageProvider.getPageCount() && !hasNext()) {
                        // Right side
                        int count = pageProvider.getPageCount();

                        pressPoint.x = sideRect.right;

                        if (lastPageVisible || currentIndex < count - 1) {
                            requestTurn(e.getX(), false);
                        } else {
                            return res;
                        }
                    } else {
                        // Neither side could start a turn; these warnings report which limits
                        // applied.
                        if (hasPrevious()) {
                            logWarning("firstMost");
                        }
                        if (hasNext()) {
                            logWarning("lastMost");
                        }
                        if (currentIndex >= pageProvider.getPageCount()) {
                            logWarning("mCurrentIndex >= mPageProvider.getPageCount()");
                        }
                        if (currentIndex <= 0) {
                            logWarning("mCurrentIndex<=0 " + currentIndex);
                        }
                    }
                }
                // Without a curl there is nothing more to do, otherwise handle it like a move
                if (turnDirection == 0) {
                    return res;
                }
            }

            case MotionEvent.ACTION_MOVE: {
                logDebug("ACTION_MOVE detected");
                updateCurl(touchState);
                // Fixes the direction on the first move when the press left it pending.
                resolveTurn(e.getX());

                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Cleared on each release; set again below only when onTurnStart fires.
                turnTriggered = false;

                if (turnDirection == 1 || turnDirection == 2) {
                    // The settle animation starts where the finger left.
                    dragStart.set(touchState.point);
                    animStartTime = System.currentTimeMillis();
                    if (turnDirection == 2) {
                        if (viewMode == 1) {
                            // Mode 1 right curl: released beyond half the right edge's x (500 when
                            // that edge is 1000) the page goes back right, otherwise it is carried
                            // to the left.
                            if (touchState.point.x > sideRect.right * 0.5f) {
                                dragTarget.set(pressPoint);
                                dragTarget.x = renderer.getPageRect(2).right;
                                animDirection = 2;
                            } else {
                                dragTarget.set(pressPoint);

                                if (turnDirection == 2 || viewMode == 2) {
                                    dragTarget.x = leftRect.left;
                                } else {
                                    dragTarget.x = sideRect.left;
                                }

                                animDirection = 1;
                            }
                        }
                    } else {
                        if (viewMode == 1) {
                            // A mode 1 left curl uses half the right page's left-edge x as its
                            // threshold.
                            if (touchState.point.x > sideRect.left * 0.5f) {
                                dragTarget.set(pressPoint);
                                dragTarget.x = renderer.getPageRect(2).right;
                                animDirection = 2;
                            } else {
                                dragTarget.set(pressPoint);

                                if (turnDirection == 2 || viewMode == 2) {
                                    dragTarget.x = leftRect.left;
                                } else {
                                    dragTarget.x = sideRect.left;
                                }
                                animDirection = 1;
                            }
                        }
                    }

                    // Mode 2 decides from the horizontal movement since the press, not from the
                    // release position alone.
                    if (viewMode == 2) {
                        // moved right
                        if (touchState.point.x > downPoint.x) {
                            dragTarget.set(pressPoint);

                            // Moving right past a third of the left page's width sends the curl to
                            // the right edge. Example: left page 0..500 gives a threshold of
                            // ≈166.7.
                            if (touchState.point.x > leftRect.left + leftRect.width() / 3) {
                                animDirection = 2;
                                dragTarget.x = renderer.getPageRect(2).right;
                            } else {
                                animDirection = 1;
                                dragTarget.x = leftRect.left;
                            }
                        }

                        // moved left
                        if (touchState.point.x < downPoint.x) {
                            dragTarget.set(pressPoint);

                            if (turnDirection == 2) {
                                // A right curl moving left completes to the left once below two
                                // thirds of the right page; example: right page 500..1000 gives
                                // ≈833.3. A left curl moving left always goes left.
                                if (touchState.point.x < sideRect.right - sideRect.width() / 3) {
                                    animDirection = 1;
                                    dragTarget.x = leftRect.left;
                                } else {
                                    animDirection = 2;
                                    dragTarget.x = sideRect.right;
                                }
                            } else {
                                animDirection = 1;
                                dragTarget.x = leftRect.left;
                            }
                        }
                    }

                    // animating blocks further touches until updateAnimation finishes.
                    animating = true;
                    requestRender();

                    // Call the turn callbacks
                    if (!noTurnCallback) {
                        // Only the two crossing cases check for a neighbouring page first and
                        // report onNoNextPage or onNoPrevPage instead; each onTurnStart sets
                        // turnTriggered, which keeps updateAnimation from changing currentIndex.
                        if (animDirection == 1 && turnDirection == 2) {
                            if (hasNext()) {
                                turnListener.onTurnStart();
                                turnTriggered = true;
                            } else {
                                turnListener.onNoNextPage();
                            }
                        } else if (animDirection == 2 && turnDirection == 1) {
                            if (hasPrevious()) {
                                turnListener.onTurnStart();
                                turnTriggered = true;
                            } else {
                                turnListener.onNoPrevPage();
                            }
                        } else if (animDirection == 2 && turnDirection == 2) {
                            turnListener.onTurnStart();
                            turnTriggered = true;
                        } else if (animDirection == 1 && turnDirection == 1) {
                            turnListener.onTurnStart();
                            turnTriggered = true;
                        }
                    }
                }
                // Sent on every release or cancel, whether or not a curl was active.
                turnListener.onTouchEnd();
                break;
            }
        }

        return res;
    }

    /**
     * Releases all three page objects regardless of their current roles.
     */
    @Override
    public void releasePages() {
        leftPage.release();
        rightPage.release();
        currentPage.release();
    }

    /**
     * Only modes 1 and 2 are applied; other values leave the view unchanged. Mode 2 draws the left
     * page as a front side.
     */
    public void setViewMode(int mode) {
        switch (mode) {
            case 1: {
                this.viewMode = mode;
                leftPage.setBackSide(true);
                renderer.setViewMode(1);
                break;
            }

            case 2: {
                this.viewMode = mode;
                leftPage.setBackSide(false);
                renderer.setViewMode(2);
                break;
            }
        }
    }

    /**
     * Outside singlePageMode the answer is the negation of turnListener.isAtEdge(false); in
     * singlePageMode it is true only at index 1.
     */
    public boolean hasPrevious() {
        if (!singlePageMode) {
            return !turnListener.isAtEdge(false);
        } else {
            return (currentIndex == 1);
        }
    }

    public boolean reverseOrder;

    /**
     * The page count is read first, so a provider must be set even when the listener decides. In
     * singlePageMode with 10 pages, mode 2 gives true at index 8 (9 with reverseOrder) and other
     * modes at index 9 or above.
     */
    public boolean hasNext() {
        int count = pageProvider.getPageCount();

        if (!singlePageMode) {
            return !turnListener.isAtEdge(true);
        } else {
            if (getViewMode() == 2) {
                return ((!reverseOrder && currentIndex == (count - 2)) || (reverseOrder && currentIndex == (count - 1)));
            } else {
                return (currentIndex >= (count - 1));
            }
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getViewMode() {
        return this.viewMode;
    }

    /**
     * Rebuilds the left, right and curl pages for currentIndex and the active turnDirection,
     * skipping any index outside 0..count-1. Example: index 5 gives left 4 and right 5 with no
     * curl; turnDirection 1 gives curl 4, left 3; turnDirection 2 gives curl 5, right 6.
     */
    public void updatePages() {
        // Does nothing until a provider and a positive surface size exist.
        if (pageProvider == null || surfaceWidth <= 0 || surfaceHeight <= 0) {
            return;
        }

        renderer.removePage(leftPage);
        renderer.removePage(rightPage);
        renderer.removePage(currentPage);

        int index;
        int leftIndex = currentIndex - 1;
        int rightIndex = currentIndex;

        // Show the left page if the back side needs to be shown properly
        if (turnDirection == 1) {
            index = leftIndex;
            leftIndex = index - 1;
        } else if (turnDirection == 2) {
            index = rightIndex;
            rightIndex = index + 1;
        } else {
            index = -1;
        }

        // Right page
        if (rightIndex >= 0 && rightIndex < pageProvider.getPageCount()) {
            renderPage(rightPage.getCanvas(), rightIndex);
            rightPage.setBackSide(false);
            rightPage.setBounds(renderer.getPageRect(2));
            rightPage.reset();

            renderer.addPage(rightPage);
        }

        // Left page
        if (leftIndex >= 0 && leftIndex < pageProvider.getPageCount()) {
            renderPage(leftPage.getCanvas(), leftIndex);
            leftPage.setBackSide(true);
            leftPage.setBounds(renderer.getPageRect(1));
            leftPage.reset();

            if (showBack) {
                renderer.addPage(leftPage);
            }
        }

        // Current page
        if (index >= 0 && index < pageProvider.getPageCount()) {
            renderPage(currentPage.getCanvas(), index);

            // A right curl shows its page as a back side on the right rect; otherwise the curl
            // page sits on the left rect as a front side.
            if (turnDirection == 2) {
                currentPage.setBackSide(true);
                currentPage.setBounds(renderer.getPageRect(2));
            } else {
                currentPage.setBackSide(false);
                currentPage.setBounds(renderer.getPageRect(1));
            }

            currentPage.reset();

            renderer.addPage(currentPage);
        }
    }

    /**
     * Redraws and reports the new size to sizeListener when one is set.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        requestRender();

        if (sizeListener != null) {
            sizeListener.onSizeChanged(w, h);
        }
    }

    /**
     * Consumes every event without acting on it; curl gestures go through handleTouch.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }

    /**
     * The colour goes to the renderer rather than the view's own background.
     */
    @Override
    public void setBackgroundColor(int color) {
        renderer.setBackgroundColor(color);
        requestRender();
    }
}
