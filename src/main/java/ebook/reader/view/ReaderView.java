package ebook.reader.view;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class ReaderView extends RelativeLayout implements OverlayController, PageSelectionListener, TurnListener, GestureDetector.OnGestureListener {
    Bitmap pagesCenterImage;
    Bitmap landscapeBackground;
    Bitmap portraitBackground;
    Bitmap nextPageBitmap;
    int layoutHeight;
    int chapterIndex;
    int pagingChapterIndex;
    double startPosition;
    PagePosition startPagePosition;
    EpubParser book;
    HighlightListener highlightListener;
    PageMovedListener pageMovedListener;
    SelectionListener selectionListener;
    PagingListener pagingListener;
    SearchListener searchListener;
    StateListener stateListener;
    ClickListener clickListener;
    BookmarkListener bookmarkListener;
    ScriptListener scriptListener;
    boolean configurationChanged;
    PageAnimation animationType;
    public int bookId;
    String currentPageId;
    int pageCount;
    float navigationAreaWidthRatio;
    int renderCount;
    boolean waitingForLayout;
    boolean globalPagination;
    boolean curlReady;
    boolean transitionPrepared;
    int slideOffset;
    boolean rotationLocked;
    boolean curlStarted;
    int slideDelta;
    int lastTouchX;
    boolean significantMove;
    int moveCount;
    String licenseKey;
    boolean licenseChecked;
    boolean licenseValid;
    int searchNumberOfPages;
    ImageView pageImageView;
    int touchOriginX;
    boolean touchInterceptEnabled;
    int downX;
    int downY;
    RelativeLayout edgeLayout;
    ImageView edgeImageView;
    boolean isPaging;
    private ContentListener contentListener;
    private BookContentProvider contentProvider;
    private int reloadDelayTime;
    private int reloadDelayTimeForRotation;
    private int finalDelayTime;
    private int initialDelayTime;
    private int recalcDelayTime;
    private int rotationDelayTime;
    private int bringDelayTime;
    private double delayFactor;
    RelativeLayout containerLayout;
    RelativeLayout frontLayout;
    RelativeLayout backLayout;
    PageWebView mainWebView;
    PageWebView backWebView;
    PageWebView searchWebView;
    PageFrame pageFrame;
    SelectionLayer selectionLayer;
    SelectionLayer slideLayer;
    View frontView;
    View backView;
    CurlView curlView;
    PageRenderer renderer;
    PageProvider pageProvider;
    SizeObserver sizeObserver;
    public CountDownLatch loadLatch;
    PageCache pageCache;
    ImageView leftPageImageView;
    ImageView rightPageImageView;
    Bitmap currentPageBitmap;
    double horizontalGapRatio = 0.15;
    double verticalGapRatio = 0.1;
    PageBitmapCache pageBitmapCache = new PageBitmapCache();
    boolean doublePagedForLandscape = false;
    boolean immersiveMode = false;
    boolean fingerTractionForSlide = true;
    int defaultForegroundColor = -16777216;
    int backgroundColor = defaultBackgroundColor;
    int foregroundColor = defaultForegroundColor;
    int fontSize = 0;
    String fontName = "";
    int lineSpacing = -1;
    boolean initialized = false;
    public ArrayList pageItems = new ArrayList<>();
    int pageOffset = 0;
    double compensationFactor = 0.0;
    MediaOverlayPlayer mediaOverlayPlayer = null;
    MediaOverlayListener mediaOverlayListener = null;
    VideoListener videoListener = null;
    double curlQuality = 1.0;
    public boolean isSliding = false;
    public boolean checkDevices = false;
    public boolean drawingHighlightOnFront = false;
    public int selectorColor = -12303292;
    public int selectionColor = 572662306;
    public String fontUnit = "px";
    public boolean directRead = false;
    public boolean sendingEventsToIFrameEnabled = true;
    public boolean sendingEventsToVideoEnabled = true;
    public boolean sendingEventsToAudioEnabled = true;
    public boolean busy = false;
    boolean globalOffset = false;
    int startPositionType = 0;
    boolean scrollMode = false;
    boolean fullSearch = false;
    boolean longClickEnabled = true;
    boolean forcedRtl = false;
    private float rotationFactor = 1.0F;
    private boolean touchEnabled = true;
    public boolean customDrawHighlight = false;
    public boolean customDrawCaret = false;
    boolean vibrationEnabled = true;
    long lastTurnTime = 0L;
    String internalServerIPAddress = "";
    boolean relayoutPending = false;
    int slideStep = 1;
    boolean moved = false;
    boolean ignoreTouch = false;
    double pagePositionInChapter = 0.0;
    public int webViewCount = 4;
    boolean extractText = false;
    public boolean forceRedrawAfterTurningPage = false;
    boolean rawTextRequired = false;
    private boolean continuousCurling = true;
    int maxSizeForBackground = 512;
    boolean sequenceBasedForMediaOverlay = true;
    boolean laidOut;

    // Strips surrounding quotes from a script result and turns its escape sequences back into characters.
    String unescapeText(String s1) {
        // When rawTextRequired is set, the script result comes back exactly as given. Otherwise
        // null or empty input turns into null.
        if (!rawTextRequired) {
            if (s1 != null && !s1.isEmpty()) {
                if (s1.startsWith("\"")) {
                    s1 = s1.substring(1);
                }
                if (s1.endsWith("\"")) {
                    s1 = s1.substring(0, s1.length() - 1);
                }
                String s2 = s1.replace("\\b", "\b").replace("\\f", "\f").replace("\\n", "\n").replace("\\r", "\r")
                        .replace("\\t", "\t").replace("\\\"", "\"").replace("\\'", "'").replace("\\u", "u")
                        .replaceAll("u([0-9A-F]{4})", "U$0").replaceAll("Uu", "\\\\u");
                s1 = s2.contains("\\u") ? decodeUnicode(s2) : s2;
            } else {
                s1 = null;
            }
        }
        return s1;
    }

    void playMediaOverlay() {
        if (hasMediaOverlay()) {
            mediaOverlayPlayer.play();
        }
    }

    public Bitmap getPageBitmap(int page) {
        Bitmap bitmap = null;
        if (book != null && isReady()) {
            // page is 1-based. In RTL the index is mirrored across the chapter, e.g. page 1 of 10
            // becomes index 9. An index before the first page or past pageCount gets the edge
            // bitmap instead of a cached page.
            int index = page - 1;
            if (isRtlMode()) {
                index = getChapterPageCount() - 1 - index;
            }
            Bitmap source;
            if (index < 0) {
                source = getFirstEdgeBitmap();
            } else {
                source = null;
            }
            if (index >= pageCount) {
                source = getLastEdgeBitmap(false);
            }
            if (source == null) {
                CachedPage cachedPage = pageBitmapCache.get(index);
                // A cache miss returns null rather than an empty bitmap.
                if (cachedPage == null) {
                    return bitmap;
                }
                source = cachedPage.bitmap;
            }
            bitmap = scaleForDisplay(composeBackground(source));
        }
        return bitmap;
    }

    public String getFragment(String s1) {
        // 35 is the character code of '#'. Returns the text after the first '#', or an empty
        // string when there is none.
        int indexOf = s1.indexOf(35);
        new String();
        String s2;
        if (indexOf != -1) {
            indexOf++;
            s2 = s1.substring(indexOf, s1.length());
        } else {
            s2 = "";
        }
        return s2;
    }

    void restartMediaOverlay() {
        prepareMediaOverlay();
        if (hasMediaOverlay()) {
            mediaOverlayPlayer.playFromStart();
        }
    }

    void pauseMediaOverlay() {
        if (hasMediaOverlay()) {
            mediaOverlayPlayer.pause();
        }
    }

    public void requestSelectedText(int actionType) {
        TextHighlight range = new TextHighlight();
        RegionList regions = new RegionList(this);
        int startElement = selectionLayer.getStartHandle().elementIndex;
        int startOffset = selectionLayer.getStartHandle().charOffset;
        int endElement = selectionLayer.getEndHandle().elementIndex;
        int endOffset = selectionLayer.getEndHandle().charOffset;
        range.bookCode = bookId;
        range.chapterIndex = chapterIndex;
        range.startIndex = startElement;
        range.endIndex = endElement;
        range.startOffset = startOffset;
        range.endOffset = endOffset;
        if (!isKitKat()) {
            range.text = unescapeText(getSelectedText2());
            applySelection(actionType, range, getRects(startElement, startOffset, endElement, endOffset, false));
        } else {
            // The script always gets the leading handle first and passes the trailing handle's
            // offset plus one. The text comes back later through SelectionCallback; the other
            // branch fills it in synchronously.
            String script = selectionLayer.handles[0].isLeading
                    ? String.format(Locale.US, "getTextByUniqueIndexes(%d,%d,%d,%d)", Integer.valueOf(selectionLayer.handles[0].elementIndex),
                    Integer.valueOf(selectionLayer.handles[0].charOffset), Integer.valueOf(selectionLayer.handles[1].elementIndex), Integer.valueOf(selectionLayer.handles[1].charOffset + 1))
                    : String.format(Locale.US, "getTextByUniqueIndexes(%d,%d,%d,%d)", Integer.valueOf(selectionLayer.handles[1].elementIndex),
                    Integer.valueOf(selectionLayer.handles[1].charOffset), Integer.valueOf(selectionLayer.handles[0].elementIndex), Integer.valueOf(selectionLayer.handles[0].charOffset + 1));
            mainWebView.evaluateJavascript(script, new SelectionCallback(this, range, startElement, startOffset, endElement, endOffset, regions, this, actionType));
        }
    }

    void processPagingResult(String s1) {
        if (s1 != null && !s1.isEmpty() && s1.contains("pagingEnd")) {
            // The page count arrives as a decimal and is cut down, e.g.
            // "numberOfPages=12.0&pageFactor" gives 12. Results without "pagingEnd" are ignored,
            // so isPaging stays set until the final result arrives.
            int numberOfPages = (int) Double.parseDouble(getTextBetweenQuery(s1, "numberOfPages=", "&pageFactor"));
            PagingInformation pagingInformation = makePagingInformation(pagingChapterIndex, numberOfPages);
            if (pagingListener != null) {
                pagingListener.onPaged(pagingInformation);
            }
            isPaging = false;
        }
    }

    public int positionToPage(int position) {
        int page = -1;
        try {
            double d1 = position / getDPF();
            // Any exception gives -1. In RTL, except for full-screen paging, the compensation term
            // is added before truncation. Example: position 2500 with a DPF of 1000 gives 2.5,
            // which becomes page 2.
            page = (int) (isRtlMode() && !isFullScreenPaging() ? d1 + compensationFactor * getPageConpensation() : d1);
        } catch (Exception e) {}
        return page;
    }

    void stopMediaOverlay() {
        if (hasMediaOverlay()) {
            mediaOverlayPlayer.stop();
        }
    }

    void processSearchPagingResult(String s1) {
        if (s1 != null && !s1.isEmpty() && s1.contains("pagingEnd")) {
            logDebug("processSystemEventForSearch");
            // The page count is stored before searchFrom runs, and the search starts again at page
            // 0.
            searchNumberOfPages = (int) Double.parseDouble(getTextBetweenQuery(s1, "numberOfPages=", "&pageFactor"));
            searchFrom(searchWebView, 0);
            notifySearchProgress();
        }
    }

    public int positionToPageWithoutCompensation(int position) {
        int page = -1;
        try {
            page = (int) (position / getDPF());
        } catch (Exception e) {}
        return page;
    }

    void resumeMediaOverlay() {
        if (hasMediaOverlay()) {
            mediaOverlayPlayer.resume();
        }
    }

    boolean isMediaOverlayPlaying() {
        // Without a media overlay this reports false rather than asking the player.
        return !hasMediaOverlay() ? false : mediaOverlayPlayer.isPlaying();
    }

    boolean hasHighlights(int chapter) {
        // The count is taken from whatever highlightListener returns. No listener means no
        // highlights.
        return highlightListener != null && highlightListener.getHighlights(chapter).count() != 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only flags are set here. The real relayout happens in the next onLayout, which checks
        // relayoutPending.
        setState(ReaderState.ROTATING);
        configurationChanged = true;
        relayoutPending = true;
        handleRotation();
    }

    @Override
    protected void onDetachedFromWindow() {
        logDebug("onDetachedFromWindow() called");
        super.onDetachedFromWindow();
        // Detaching from the window destroys the view's state.
        destroy();
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
        try {
            // event is where the gesture started and event1 where it ended. More than 250 px of
            // vertical travel is rejected outright. A swipe needs over 120 px of travel and over
            // 200 px/s velocity on that axis. Every other path returns true, even after an
            // exception.
            if (Math.abs(event.getY() - event1.getY()) > 250.0F) {
                DebugLog.log("SWIPE_MAX_OFF_PATH");
                return false;
            }
            if (event.getX() - event1.getX() > 120.0F && Math.abs(velocityX) > 200.0F) {
                DebugLog.log("Left Swipe");
            } else if (event1.getX() - event.getX() > 120.0F && Math.abs(velocityX) > 200.0F) {
                DebugLog.log("Right Swipe");
            } else if (event.getY() - event1.getY() > 120.0F && Math.abs(velocityY) > 200.0F) {
                DebugLog.log("Swipe up");
            } else if (event1.getY() - event.getY() > 120.0F && Math.abs(velocityY) > 200.0F) {
                DebugLog.log("Swipe down");
            } else {
                DebugLog.log("Not Handled onFling");
            }
        } catch (Exception e) {
            DebugLog.log("Exception " + e.getMessage() + "in  onFling");
        }
        return true;
    }

    @Override
    protected void onLayout(boolean z, int i1, int i2, int i3, int i4) {
        super.onLayout(z, i1, i2, i3, i4);
        // The first layout builds the views once, then finishes setup after initialDelayTime.
        // relayoutPending, set on configuration change, makes the next layout recalculate once and
        // schedule a relayout.
        if (!initialized) {
            setupViews();
            initialized = true;
            laidOut = true;
            new Handler().postDelayed(new InitialLayoutRunnable(this), initialDelayTime);
        }
        if (relayoutPending) {
            recalculateLayout();
            relayoutPending = false;
            new Handler().postDelayed(new RelayoutRunnable(this), getRelayoutDelay());
        }
    }

    @Override
    public void onLongPress(MotionEvent event) {}

    @Override
    protected void onMeasure(int i1, int i2) {
        super.onMeasure(i1, i2);
    }

    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {}

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean z = false;
        super.onTouchEvent(event);
        if (touchInterceptEnabled) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Action codes are MotionEvent's ACTION_DOWN (0), ACTION_UP (1) and ACTION_MOVE (2).
            // The event counts as consumed only when touchInterceptEnabled is set.
            switch (event.getAction()) {
                case 0:
                    moved = false;
                    downX = x;
                    downY = y;
                    break;
                case 1:
                    if (!isSelecting()) {
                        if (ignoreTouch) {
                            ignoreTouch = false;
                            break;
                        }
                        ignoreTouch = false;
                        // An up event ends a gesture. With Curl it only goes to curlView if a curl
                        // started and the finger moved. With Slide the page turns directly under
                        // finger traction and is animated otherwise. Any other transition turns
                        // the page on every up, even a tap with no move. A negative slideDelta
                        // means the finger ended to the right of touchOriginX, so the book goes
                        // back a page.
                        if (animationType == PageAnimation.Curl && curlStarted && moved) {
                            if (curlView != null) {
                                curlView.handleTouchEvent(event);
                            }
                            curlStarted = false;
                        } else if (animationType == PageAnimation.Slide) {
                            int movingBackward;
                            if (slideDelta < 0) {
                                movingBackward = 1;
                            } else {
                                movingBackward = 0;
                            }
                            if (isFingerTractionForSlide()) {
                                if (movingBackward != 0) {
                                    gotoPrevPage();
                                } else {
                                    gotoNextPage();
                                }
                            } else if (movingBackward != 0) {
                                animatePrevPage();
                            } else {
                                animateNextPage();
                            }
                            isSliding = false;
                        } else if ((slideDelta < 0 ? 1 : 0) != 0) {
                            gotoPrevPage();
                        } else {
                            gotoNextPage();
                        }
                        moved = false;
                    }
                    break;
                case 2:
                    // A move while text is selected marks the rest of the gesture as ignored, so
                    // the following up does not turn the page.
                    if (isSelecting()) {
                        ignoreTouch = true;
                        break;
                    }
                    if (!ignoreTouch) {
                        moved = true;
                        slideDelta = touchOriginX - x;
                        if (animationType == PageAnimation.Curl) {
                            // The curl view never got this gesture's down event. The first move
                            // synthesizes a down (action 0) at the current point to start the
                            // curl, and later moves are forwarded as they are.
                            if (!curlStarted) {
                                prepareCurl();
                                MotionEvent startEvent = obtainMotionEvent(x, y, 0);
                                if (curlView != null && startEvent != null) {
                                    curlView.handleTouchEvent(startEvent);
                                }
                                curlStarted = true;
                                break;
                            }
                            if (curlView != null) {
                                curlView.handleTouchEvent(event);
                            }
                            break;
                        }
                        if (animationType == PageAnimation.Slide) {
                            isSliding = true;
                            slideLayer.invalidate();
                            significantMove = false;
                            if (Math.abs(lastTouchX - x) > 10) {
                                significantMove = true;
                            } else {
                                significantMove = false;
                            }
                            // Slide pages move only every slideStep move events, and only when x
                            // moved more than 10 px since the last move event. Short jitter does
                            // not shift the slide.
                            if (moveCount >= slideStep && significantMove) {
                                moveCount = 0;
                                if (isReady()) {}
                                int movingBackward;
                                if (slideDelta < 0) {
                                    movingBackward = 1;
                                } else {
                                    movingBackward = 0;
                                }
                                // No sliding past the first page of the first chapter or the last page of the last one.
                                if (isFirstChapter() && isFirstPageInChapter() && movingBackward != 0 || isLastChapter() && isLastPageInChapter() && movingBackward == 0) {
                                    // z is still false here, so the boundary move is reported as
                                    // not handled. moveCount is also not advanced.
                                    return z;
                                }
                                if (isFingerTractionForSlide()) {
                                    moveSlide(positionToPage(slideDelta));
                                }
                            }
                            moveCount++;
                            lastTouchX = x;
                        }
                    }
                    break;
                default:
                    break;
            }
            z = true;
        }
        return z;
    }

    public int getChapterIndexOfPage(int globalPage) {
        int result = 0;
        if (book != null && book.chapters != null) {
            int pageSum = 0;
            // Walks the running sum of page counts. With chapters of 5 and 8 pages, global page 6
            // falls in chapter 1. A page past the end of the book gives 0, the same as the first
            // chapter.
            for (int chapter = 0; chapter < book.chapters.size(); chapter++) {
                pageSum += getPageCount(getPagingInformation(chapter));
                if (globalPage < pageSum) {
                    return chapter;
                }
            }
            return result;
        }
        return result;
    }

    boolean isMediaOverlayPaused() {
        return !hasMediaOverlay() ? false : mediaOverlayPlayer.isPaused();
    }

    public int getPageIndexInChapter(int globalPage) {
        int result = 0;
        int pageSum = 0;
        for (int chapter = 0; chapter < book.chapters.size(); chapter++) {
            int count = getPageCount(getPagingInformation(chapter));
            pageSum += count;
            if (globalPage < pageSum) {
                // This equals globalPage minus the pages of the earlier chapters. With 5 and 8
                // pages, global page 6 gives 8 - (13 - 6) = 1. Unlike getChapterIndexOfPage, this
                // needs book and its chapters to be set.
                result = count - (pageSum - globalPage);
                break;
            }
        }
        return result;
    }

    void restoreElementColor() {
        evaluateScript(mainWebView, "restoreElementColor();");
    }

    public int getNumberOfPagesInChapter(int chapter) {
        return getPageCount(getPagingInformation(chapter));
    }

    public boolean isRtlMode() {
        // forcedRtl wins. Without it, book must already be set.
        return forcedRtl ? true : book.rightToLeft;
    }

    public double getPositionInBook(int globalPage) {
        double position = 0.0;
        if (book != null && book.chapters != null) {
            int chapter = getChapterIndexOfPage(globalPage);
            int pageInChapter = getPageIndexInChapter(globalPage);
            int pagesInChapter = getNumberOfPagesInChapter(chapter);
            int numberOfChapters = getNumberOfChapters();
            if (pagesInChapter != 0 && numberOfChapters != 0) {
                // Each chapter gets an equal share of the book whatever its length. Chapter 1,
                // page 1 of 8, in 4 chapters gives (1 + 0.125) / 4 = 0.28125. Zero pages or zero
                // chapters gives 0.
                position = (chapter + (double) pageInChapter / pagesInChapter) / numberOfChapters;
            }
        }
        return position;
    }

    public boolean isFullScreenPaging() {
        return book.verticalWriting;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundForLandscape(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            int maxSize = maxSizeForBackground;
            int size = Math.max(bitmap.getWidth(), bitmap.getWidth());
            if (maxSize <= size) {
                size = maxSize;
            }
            if (landscapeBackground != null && !landscapeBackground.isRecycled()) {
                landscapeBackground.recycle();
            }
            // The height becomes the capped size and the width keeps the aspect ratio. A 1000x2000
            // source with the cap at 512 gives 256x512. The old background is recycled first. A
            // caller's bitmap is recycled when a new one is produced, so it must not be used after
            // this call.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * size / bitmap.getHeight(), size, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            landscapeBackground = scaled;
        } else {
            // Null or already-recycled input clears the background instead of keeping the old one.
            clearBackground();
            landscapeBackground = null;
        }
    }

    public void setBackgroundForPortrait(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            int maxSize = maxSizeForBackground;
            int size = Math.max(bitmap.getWidth(), bitmap.getWidth());
            if (maxSize <= size) {
                size = maxSize;
            }
            if (portraitBackground != null && !portraitBackground.isRecycled()) {
                portraitBackground.recycle();
            }
            // Same scaling and ownership rules as setBackgroundForLandscape.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * size / bitmap.getHeight(), size, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            portraitBackground = scaled;
        } else {
            clearBackground();
            portraitBackground = null;
        }
    }

    public void setBookmarkListener(BookmarkListener bookmarkListener) {
        this.bookmarkListener = bookmarkListener;
    }

    public void setBringDelayTime(int bringDelayTime) {
        this.bringDelayTime = bringDelayTime;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setContentListener(ContentListener contentListener) {
        this.contentListener = contentListener;
    }

    public void setContentProvider(BookContentProvider contentProvider) {
        this.contentProvider = contentProvider;
    }

    public void setContinuousCurling(boolean enabled) {
        continuousCurling = enabled;
    }

    public void setCurlQuality(double curlQuality) {
        this.curlQuality = curlQuality;
    }

    public void setCustomDrawCaret(boolean customDrawCaret) {
        this.customDrawCaret = customDrawCaret;
    }

    public void setCustomDrawHighlight(boolean customDrawHighlight) {
        this.customDrawHighlight = customDrawHighlight;
    }

    public void setDelayFactor(double delayFactor) {
        // Zero or negative factors fall back to 1.0.
        if (delayFactor <= 0.0) {
            delayFactor = 1.0;
        }
        this.delayFactor = delayFactor;
    }

    public void setDirectRead(boolean enabled) {
        directRead = enabled;
    }

    public void setDoublePagedForLandscape(boolean z) {
        doublePagedForLandscape = z;
    }

    public void setDrawingHighlightOnFront(boolean drawingHighlightOnFront) {
        this.drawingHighlightOnFront = drawingHighlightOnFront;
    }

    public void setExtractText(boolean enabled) {
        extractText = enabled;
    }

    public void setFinalDelayTime(int finalDelayTime) {
        this.finalDelayTime = finalDelayTime;
    }

    public void setFingerTractionForSlide(boolean enabled) {
        fingerTractionForSlide = enabled;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFontSize(int size) {
        fontSize = size;
    }

    public void setFontUnit(String unit) {
        fontUnit = unit;
    }

    public void setForceRedrawAfterTurningPage(boolean forceRedrawAfterTurningPage) {
        this.forceRedrawAfterTurningPage = forceRedrawAfterTurningPage;
    }

    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public void setFullSearch(boolean z) {
        fullSearch = z;
    }

    public void setGlobalOffset(boolean enabled) {
        globalOffset = enabled;
    }

    public void setGlobalPagination(boolean enabled) {
        globalPagination = enabled;
    }

    public void setGlobalPaging(boolean enabled) {
        // This writes the same field as setGlobalPagination.
        globalPagination = enabled;
    }

    public void setHapticFeedback(boolean z) {
        try {
            // getInt throws SettingNotFoundException when the setting is missing, so the write
            // below is skipped in that case.
            Log.d("TEST",
                    "Set Haptic : "
                    + (Settings.System.getInt(getContext().getContentResolver(), "haptic_feedback_enabled") != 0));
            // This changes a device-wide system setting, not just this view.
            Settings.System.putInt(getContext().getContentResolver(), "haptic_feedback_enabled", !z ? 1 : 0);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setHighlightListener(HighlightListener highlightListener) {
        this.highlightListener = highlightListener;
    }

    public void setHorizontalGapRatio(double horizontalGapRatio) {
        this.horizontalGapRatio = horizontalGapRatio;
    }

    public void setImmersiveMode(boolean z) {
        immersiveMode = z;
        // Immersive mode is forced off when getOSVersion reports below 19, whatever was asked.
        if (getOSVersion() < 19) {
            immersiveMode = false;
        }
    }

    public void setInternalServerIPAddress(String internalServerIPAddress) {
        this.internalServerIPAddress = internalServerIPAddress;
    }

    public void setLicenseKey(String key) {
        licenseKey = key;
    }

    public void setLineSpacing(int spacing) {
        lineSpacing = spacing;
    }

    public void setLongClickEnabled(boolean enabled) {
        longClickEnabled = enabled;
    }

    public void setMaxSizeForBackground(int maxSize) {
        maxSizeForBackground = maxSize;
    }

    public void setMediaOverlayListener(MediaOverlayListener mediaOverlayListener) {
        this.mediaOverlayListener = mediaOverlayListener;
    }

    public void setNavigationAreaWidthRatio(float ratio) {
        navigationAreaWidthRatio = ratio;
    }

    public void setPageMovedListener(PageMovedListener pageMovedListener) {
        this.pageMovedListener = pageMovedListener;
    }

    public void setPageTransition(PageAnimation animationType) {
        this.animationType = animationType;
        // The transition is applied right away only before the first layout. After that the value
        // is just stored.
        if (!laidOut) {
            applyPageTransition();
            if (animationType == PageAnimation.Curl) {
                resetLayers();
            }
        }
    }

    public void setPagesCenterImage(Bitmap bitmap) {
        // This view takes ownership of the bitmap and recycles the one it replaces.
        if (pagesCenterImage != null && !pagesCenterImage.isRecycled()) {
            pagesCenterImage.recycle();
        }
        pagesCenterImage = bitmap;
    }

    public void setPagesStackImage(Bitmap bitmap) {}

    public void setPagingListener(PagingListener pagingListener) {
        this.pagingListener = pagingListener;
    }

    public void setRTL(boolean forcedRtl) {
        this.forcedRtl = forcedRtl;
    }

    public void setRawTextRequired(boolean rawTextRequired) {
        this.rawTextRequired = rawTextRequired;
    }

    public void setRecalcDelayTime(int recalcDelayTime) {
        this.recalcDelayTime = recalcDelayTime;
    }

    public void setReloadDelayTime(int reloadDelayTime) {
        this.reloadDelayTime = reloadDelayTime;
    }

    public void setReloadDelayTimeForRotation(int reloadDelayTimeForRotation) {
        this.reloadDelayTimeForRotation = reloadDelayTimeForRotation;
    }

    public void setRotationDelayTime(int rotationDelayTime) {
        this.rotationDelayTime = rotationDelayTime;
    }

    public void setRotationFactor(float rotationFactor) {
        this.rotationFactor = rotationFactor;
    }

    public void setRotationLocked(boolean rotationLocked) {
        this.rotationLocked = rotationLocked;
        if (rotationLocked) {
            lockRotation();
        } else {
            unlockRotation();
        }
    }

    public void setScriptListener(ScriptListener scriptListener) {
        this.scriptListener = scriptListener;
    }

    public void setScrollMode(boolean enabled) {
        scrollMode = enabled;
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setSelectorColor(int color) {
        selectorColor = color;
    }

    public void setSendingEventsToAudioEnabled(boolean enabled) {
        sendingEventsToAudioEnabled = enabled;
    }

    public void setSendingEventsToIFrameEnabled(boolean enabled) {
        sendingEventsToIFrameEnabled = enabled;
    }

    public void setSendingEventsToVideoEnabled(boolean enabled) {
        sendingEventsToVideoEnabled = enabled;
    }

    public void setSequenceBasedForMediaOverlay(boolean enabled) {
        sequenceBasedForMediaOverlay = enabled;
    }

    public void setStartPosition(double position) {
        startPosition = position;
        // startPositionType records which start setter ran last: 0 for a double position, 1 for a
        // PagePosition. Only the last call counts.
        startPositionType = 0;
    }

    public void setStartPosition(PagePosition pagePosition) {
        startPagePosition = pagePosition;
        startPositionType = 1;
    }

    public void setStartPositionInBook(double position) {
        // This is identical to setStartPosition(double).
        startPosition = position;
        startPositionType = 0;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
        // selectionLayer must already exist when this is called.
        selectionLayer.setTouchEnabled(touchEnabled);
    }

    public void setVerticalGapRatio(double verticalGapRatio) {
        this.verticalGapRatio = verticalGapRatio;
    }

    public void setVibrationEnabled(boolean vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    ChapterItem getChapterItem(int index) {
        return (ChapterItem) book.chapters.get(index);
    }

    public boolean isLicenseValid() {
        // The stored result is used once licenseChecked is set. Until then checkLicense runs on
        // every call.
        return licenseChecked ? licenseValid : checkLicense();
    }

    public boolean isGlobalPaginationEnabled() {
        return globalPagination;
    }

    public void reset() {
        resetLayers();
    }

    public void resetLayers() {
        selectionLayer.clear();
        slideLayer.clear();
        // Layers are cleared now, and the rest of the reset runs 300 ms later. transitionPrepared
        // is cleared so the next turn prepares the transition again.
        new Handler().postDelayed(new LayerResetRunnable(this), 300L);
        transitionPrepared = false;
    }

    public boolean isFingerTractionForSlide() {
        return fingerTractionForSlide;
    }

    @Override
    public void dispatchMediaOverlayEvent() {
        if (mediaOverlayListener != null) {
            mediaOverlayListener.onEvent();
        }
    }

    public boolean isScrollMode() {
        return scrollMode;
    }
}
