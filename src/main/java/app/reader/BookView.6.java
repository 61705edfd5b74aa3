package app.reader;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Debug;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

public class BookView extends RelativeLayout implements OverlayController, SelectionListener, ViewListener, GestureDetector.OnGestureListener {
    Bitmap bottomBitmap;
    Bitmap curlBackBitmap;
    Bitmap overlayBitmap;
    public PageRenderer pageRenderer;
    int pageState;
    int chapterIndex;
    int pendingIndex;
    double scaleFactor;
    double flipStep;
    int currentPageIndex;
    Book book;
    PageEventListener pageListener;
    BoundaryListener boundaryListener;
    PageAdapter pageAdapter;
    PageStateStore navigator;
    ViewStateListener highlightManager;
    ViewState loadStateHolder;
    boolean layoutReady;
    PageAnimation animationType;
    public int bookId;
    String currentPageId;
    ContentPage pendingSelection;
    int layoutX;
    int layoutY;
    float density;
    boolean isPaused;
    int columnCount;
    int chapterIndex2;
    String documentName;
    int pageNumber;
    boolean isDragging;
    boolean activated;
    boolean layoutChanged;
    boolean autoPlaying;
    boolean pendingNext;
    int pendingCount;
    boolean canNavigate;
    int pageTotal;
    int layoutMode;
    ImageView imageView;
    public ContentPage highlightInfo;
    boolean isFirstLayout;
    int caretX;
    int caretY;
    boolean isFootnotePending;
    Timer idleTimer;
    boolean isSelecting;
    boolean canScroll;
    boolean isMediaPlaying;
    int savedColumns;
    int pageOffset;
    RelativeLayout captureLayout;
    ImageView middleImageView;
    int pagePadding;
    ImageView topImageView;
    private int frameWidth;
    private int loadDelay;
    Timer autoPlayTimer;
    RelativeLayout contentLayer;
    RelativeLayout frame;
    RelativeLayout rootLayout;
    PageWebView mainWebView;
    PageWebView secondWebView;
    GestureHandler gestureHandler;
    SelectionView curlView2;
    SelectionView curlViewBack;
    View anchorView;
    View coverView;
    PopupView popupView;
    NotePopup notePopup;
    ToolPanel toolPanel;
    BackgroundView backgroundView;
    ImageView leftImageView;
    ImageView rightImageView;
    Bitmap cacheBitmap;
    double horizontalGapRatio = 0.15;
    double edgeRatio = 0.1;
    boolean lockedLayout = false;
    boolean autoAdjust = true;
    int defaultBackgroundColor = -1;
    int defaultForegroundColor = -16777216;
    int backgroundColor = defaultBackgroundColor;
    int foregroundColor = defaultForegroundColor;
    int fontSize = 0;
    String bookmarkText = "";
    int backgroundColorIndex = -1;
    boolean isRefreshing2 = false;
    public RegionList annotationList = new RegionList(this);
    public ArrayList bookmarks = new ArrayList<>();
    int blackColor = 0;
    int pageSpan = 0;
    double pageFactor = 0.0;
    double heightFactor = 0.0;
    NodeGroup pageIterator = null;
    boolean overlayActive = false;
    OverlayPlayer flipAnimator = null;
    ParallelPageListener mediaOverlayListener = null;
    public boolean pagingReady = false;
    public ArrayList touchHandlers = new ArrayList<>();
    private int cachedHeight = -1;
    private int cachedPagesBeforeChapter = -1;
    public boolean overlayVisible = false;
    boolean pendingTurn = false;
    boolean needsRefresh = false;
    public ArrayList pageWebViews = new ArrayList<>();
    boolean firstLoad = true;
    boolean timerScheduled = false;
    long startPageTime = 0L;
    long lastPageTime = 0L;
    long pageDelay = 0L;
    boolean scrollLocked = false;
    boolean scrollPending = false;
    double lastPosition = 0.0;
    public int columnLimit = 4;
    int selectionCount = 0;
    int lastChapter = -1;
    boolean firstShow = true;
    private int retryCount = 0;
    boolean pendingLoad = false;
    int maxCpuSpeed = -1;
    int coreCount = -1;
    int osVersion = -1;
    int maxSizeForBackground = 512;
    double edgeLeft = 0.0;
    double realMarginTop = 0.0;
    double realMarginBottom = 0.0;
    double realMarginLeft = 0.0;
    double realMarginRight = 0.0;
    boolean continuousPlay = true;
    ArrayList visiblePageIndexes = new ArrayList<>();
    int autoPlayCounter = 0;
    private Runnable stopRunnable = new AutoPlayRunnable(this);

    /**
     * Acts only on a paging report containing "pagingEnd". Each value is read between its key and
     * the next key, so the report must keep the order gap, pageWidth, numberOfPages, pageFactor,
     * time, documentWidth, heightFactor, end. Any parse failure is caught and printed, and fields
     * assigned before the failure keep their new values.
     */
    void parsePagingInfo(PageWebView view, String js) {
        try {
            int left = view.horizontalOffset;
            if (!js.isEmpty() && js != null && js.contains("pagingEnd")) {
                blackColor = (int) Double.parseDouble(substringBetween(js, "gap=", "&pageWidth"));
                pageSpan = (int) Double.parseDouble(substringBetween(js, "pageWidth=", "&numberOfPages"));
                view.verticalOffset = (int) Double.parseDouble(substringBetween(js, "numberOfPages=", "&pageFactor"));
                view.minScale = flipStep;
                String s2 = substringBetween(js, "pageFactor=", "&time");
                double bw = getWebViewScale(view);
                double pf = Double.parseDouble(s2);
                // Measured factor is the content width over the web view scale, e.g. 1080 / 2.0 =
                // 540.0.
                double pfs = contentLayer.getWidth() / bw;
                double ww = 0.0;
                // While pendingTurn is set, documentWidth is not read, so scale stays 0.0 and
                // pageWidth comes out as 0.
                if (!pendingTurn) {
                    ww = Double.parseDouble(substringBetween(js, "documentWidth=", "&heightFactor"));
                }
                view.scale = ww;
                // Rounds up to whole pixels, e.g. width 3001 with factor 2.0 gives 1500.5, stored
                // as 1501.
                view.pageWidth = (int) Math.ceil(ww / pf);
                heightFactor = Double.parseDouble(substringBetween(js, "heightFactor=", "&end"));
                // prefer the page factor reported by the page unless it differs too much from the measured one
                if (!isPortrait()) {
                    if (Math.abs(pfs - pf) < 1.0) {
                        pageFactor = pf;
                    } else {
                        pageFactor = pfs;
                    }
                } else if (Math.abs(pfs - pf) < 2.0) {
                    pageFactor = pf;
                } else {
                    pageFactor = pfs;
                }
                logDebug("pageFactor " + pageFactor + " pfw " + pf + " pfs " + pfs + " mainView width " + contentLayer.getWidth()
                        + " scale " + bw);

                // This timestamp is also the end point that computePageDelay subtracts
                // startPageTime from.
                lastPageTime = System.currentTimeMillis();
                view.lastTouchTime = lastPageTime;
                long span = getScrollSpan(view);
                long delay = computeDelay2(span);
                int go = view.horizontalOffset;
                long duration = computeFlipDuration(span);
                if (isKitKat() && isFlagged()) {
                    requestBodyText(view);
                }
                getDelayRemaining(view);
                // The posted delay and the duration handed to the task both derive from the same
                // scroll span.
                new Handler().postDelayed(new FlagDelayTask(this, view, duration), delay);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * The state is always stored, but it is posted only when a highlight manager exists.
     */
    public void showCurl(ViewState loadStateHolder) {
        this.loadStateHolder = loadStateHolder;
        if (highlightManager != null) {
            new Handler().post(new ViewStateRunnable(this, loadStateHolder));
        }
    }

    /**
     * Only entries recorded for currentPageIndex count as duplicates, so the same owner on another
     * page is still added.
     */
    void addHighlight(HitRegion annotation) {
        // prevent duplicate annotations
        boolean found = false;
        for (int i = 0; i < bookmarks.size(); i++) {
            HitRegion ann = (HitRegion) bookmarks.get(i);
            if (ann.index == currentPageIndex && ann.owner.matches(annotation.owner)) {
                found = true;
                break;
            }
        }
        if (!found) {
            bookmarks.add(annotation);
        }
    }

    /**
     * A selection in another chapter is kept in pendingSelection with pageState 32 while
     * chapterMode loads that chapter.
     */
    public void gotoSelection(ContentPage selection) {
        int chapter = selection.chapterIndex;
        if (chapterIndex == chapter) {
            gotoPage(getPageIndexOf(selection));
        } else {
            pendingSelection = selection;
            pageState = 32;
            chapterMode(selection.chapterIndex);
        }
    }

    /**
     * Only the first matching region is updated. The delayed step is posted after loadDelay ms
     * even without a listener.
     */
    public void updateItemOffset(ContentPage selection, int offset) {
        for (int i = 0; i < annotationList.size(); i++) {
            ContentPage cs = annotationList.getRegion(i).segment;
            if (cs.matches(selection)) {
                cs.offset = offset;
                if (pageListener != null) {
                    new Handler().post(new ItemPostRunnable(this, selection));
                }
                new Handler().postDelayed(new ItemDelayRunnable(this), loadDelay);
                break;
            }
        }
    }

    public void updateItemLabel(ContentPage selection, String label) {
        for (int i = 0; i < annotationList.size(); i++) {
            ContentPage cs = annotationList.getRegion(i).segment;
            if (cs.matches(selection)) {
                // An empty or null label clears only the flag, and the previous label text stays
                // in cs.label.
                if (label == null || label.length() == 0) {
                    cs.hasLabel = false;
                } else {
                    cs.label = label;
                    cs.hasLabel = true;
                }
                if (pageListener != null) {
                    new Handler().post(new TextPostRunnable(this, selection));
                }
                // A label change waits twice as long as an offset change.
                new Handler().postDelayed(new TextDelayRunnable(this), loadDelay * 2);
                break;
            }
        }
    }

    /**
     * pageState 8 is set before branching. In another chapter, currentPageId stays stored while
     * that chapter loads. Pre-KitKat the index is looked up synchronously, and KitKat resolves it
     * through a JavaScript callback.
     */
    public void navigateTo(NavPoint selectedItem) {
        pageState = 8;
        int index = selectedItem.chapterIndex;
        currentPageId = selectedItem.anchorId;
        if (chapterIndex != index) {
            chapterMode(index);
        } else if (!isKitKat()) {
            index = pageIndexForId(currentPageId);
            gotoPage(index);
        } else {
            String js = String.format(Locale.US, "getPageIndexById3('%s')", currentPageId);
            mainWebView.evaluateJavascript(js, new PageNumberCallback(this));
        }
    }

    @Override
    public void onItemStart(ParallelPage ri) {
        if (mediaOverlayListener != null) {
            mediaOverlayListener.onShow(ri);
        }
    }

    /**
     * The output height is the source width capped at maxSizeForBackground, and the width keeps
     * a's aspect with integer division. For example, a of 600x800 with a 1000-pixel-wide source
     * gives 384x512. a must have a nonzero height. The source bitmap is recycled, so callers must
     * not use it afterwards. A null or recycled input clears every bitmap, not only this one.
     */
    public void setPageBitmap(Bitmap bitmap, Rect a, Rect b) {
        setEdgeRatiosFromRects(a, b, false);
        if (bitmap != null && !bitmap.isRecycled()) {
            int size = maxSizeForBackground;
            int w = Math.max(bitmap.getWidth(), bitmap.getWidth());
            if (size <= w) {
                w = size;
            }
            // The previous bitmap is recycled before its reference is replaced.
            if (bottomBitmap != null && !bottomBitmap.isRecycled()) {
                bottomBitmap.recycle();
            }
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, a.width() * w / a.height(), w, true);
            bitmap.recycle();
            bottomBitmap = scaled;
        } else {
            clearBitmaps();
        }
    }

    /**
     * Rects with a zero or negative side are ignored, and the previous margins stay. inner.left
     * and inner.top are divided as absolute values, so the ratios assume outer starts at 0,0.
     * Example: outer 1000x2000, inner 100..900 by 200..1800 gives 0.1 for all four margins.
     */
    public void setEdgeRatiosFromRects(Rect outer, Rect inner, boolean alternate) {
        if (outer.width() > 0 && outer.height() > 0 && inner.width() > 0 && inner.height() > 0) {
            // margins of the inner rect expressed as fractions of the outer rect
            double height = outer.bottom - outer.top;
            double width = outer.right - outer.left;
            double innerHeight = inner.bottom - inner.top;
            double remaining = 1.0 - (inner.right - inner.left) / width;
            double left = inner.left / width;
            double right = remaining - left;
            double top = inner.top / height;
            double bottom = 1.0 - innerHeight / height - top;
            if (alternate) {
                setAltMargins(left, top, right, bottom);
            } else {
                setRealMargins(left, top, right, bottom);
            }
        }
    }

    /**
     * invalidate covers the current pass, and postInvalidate queues another redraw.
     */
    public void refreshView(View view) {
        view.invalidate();
        view.postInvalidate();
    }

    /**
     * State is saved before the fields below are reset. Orientation is locked only when
     * canNavigate is false.
     */
    public void loadDocument(String documentName) {
        saveState();
        if (!canNavigate) {
            lockOrientation();
        }
        isPaused = false;
        activated = false;
        isDragging = false;
        this.documentName = documentName;
        pageNumber = 0;
        chapterIndex2 = 0;
        columnCount = 0;
        searchNext();
    }

    /**
     * Ignored during auto play, and a reload happens only while isRefreshing2 is set.
     */
    public void setBookmarkTextAndStyle(String bookmarkText, int fontSize) {
        if (!autoPlaying) {
            this.bookmarkText = bookmarkText;
            this.fontSize = fontSize;
            if (isRefreshing2) {
                reloadPage();
            }
        }
    }

    void setElementColor(String color, String elementId) {
        String js = String.format(Locale.US, "changeElementColorById('%s','%s');", elementId, color);
        evaluateScript(mainWebView, js);
    }

    /**
     * Every "../" in the path is removed, not just a leading one. Items are appended to the given
     * list without clearing it, and numbered from 0 in flattened order.
     */
    @Override
    public void onItemsLoaded(ArrayList list) {
        String root = book.basePath;
        ArrayList children = pageIterator.flattenLeaves();
        int index = 0;
        for (int i = 0; i < children.size(); i++) {
            ParallelPage ri = (ParallelPage) children.get(i);
            if (ri.position.path.indexOf("../") != -1) {
                ri.position.path = ri.position.path.replace("../", "");
            }
            ri.position.fullPath = root + "/" + ri.position.path;
            ri.chapterIndex = index;
            list.add(ri);
            index++;
        }
    }

    /**
     * Entries owned by the selection itself and entries on other pages are ignored.
     */
    boolean overlapsOtherHighlight(Rect rect, ContentPage selection) {
        boolean found = false;
        for (int i = 0; i < bookmarks.size(); i++) {
            HitRegion ann = (HitRegion) bookmarks.get(i);
            if (ann.index == currentPageIndex && !ann.owner.matches(selection) && ann.intersects(rect)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Nodes are equal when chapter, start offset and end offset all match.
     */
    boolean containsNode(ArrayList list, NodeInfo node) {
        boolean found = false;
        for (int i = 0; i < list.size(); i++) {
            NodeInfo sq = (NodeInfo) list.get(i);
            if (sq.chapterIndex == node.chapterIndex && sq.startOffset == node.startOffset && sq.endOffset == node.endOffset) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * collectVisiblePages must run before autoPlaying is set, because it returns at once while
     * autoPlaying is true. Nothing starts when no navigator exists or no chapter lacks a page
     * count.
     */
    public void startAutoPlay() {
        if (autoPlaying) {
            return;
        }
        if (autoPlayTimer != null) {
            autoPlayTimer.cancel();
        }
        autoPlayTimer = null;
        if (navigator == null) {
            return;
        }
        collectVisiblePages();
        if (visiblePageIndexes.size() == 0) {
            return;
        }
        navigator.prepare(bookId);
        lockOrientation();
        autoPlayCounter = 0;
        autoPlaying = true;
        autoPlayTimer = new Timer();
        PageFlipTask task = new PageFlipTask(this);
        // java.util.Timer runs the task on its own background thread, first after 2000 ms and then
        // every 100 ms.
        autoPlayTimer.schedule(task, 2000L, 100L);
    }

    /**
     * autoPlaying is not cleared here. The final step is posted to backgroundView's queue after 1
     * ms.
     */
    public void stopAutoPlay() {
        if (!autoPlaying) {
            return;
        }
        if (autoPlayTimer != null) {
            autoPlayTimer.cancel();
        }
        autoPlayTimer = null;
        backgroundView.postDelayed(stopRunnable, 1L);
    }

    public void stopMedia2() {
        evaluateScript(mainWebView, "stopMedia();");
    }

    boolean hasActiveSearch() {
        return flipAnimator != null && overlayActive;
    }

    public void showSelectionContent() {
        curlView2.showContent();
    }

    public void scheduleStart() {
        new Handler().postDelayed(new DelayedStart(this), 2000L);
    }

    /**
     * isSelecting becomes true even when no timer was running.
     */
    public void cancelOverlayTimer() {
        if (idleTimer != null) {
            idleTimer.cancel();
        }
        isSelecting = true;
        idleTimer = null;
    }

    /**
     * Three or more chapters turn scrolling off.
     */
    void updateCanScroll() {
        if (book.chapters.size() >= 3) {
            canScroll = false;
        } else {
            canScroll = true;
        }
    }

    public void onNextRequested() {
        animateNextPage();
    }

    public void onPrevRequested() {
        animatePrevPage();
    }

    @Override
    public void turnForward() {
        stopOverlayTimer();
        turnPage(true);
        if (!pendingLoad) {
            refreshLayout();
        }
    }

    @Override
    public void turnBackward() {
        stopOverlayTimer();
        turnPage(false);
        if (!pendingLoad) {
            refreshLayout();
        }
    }

    @Override
    public void jumpToCurrent() {
        setCurrentPage(currentPageIndex);
        refreshLayout();
    }

    @Override
    public void onIdle() {}

    public void clearSelectionMode() {
        if (curlView2.isActive) {
            curlView2.setActive(false);
        }
    }

    public void onAfterLayout() {}

    /**
     * Computed once and reused while nonzero. Portrait stretches it by 1.5, e.g. 400 ms becomes
     * 600 ms. A difference of 0 is recomputed on the next call.
     */
    long computePageDelay() {
        if (pageDelay == 0L) {
            pageDelay = lastPageTime - startPageTime;
            if (isPortrait()) {
                pageDelay = (long) (pageDelay * 1.5);
            }
        }
        return pageDelay;
    }

    /**
     * OR with 0xff000000 forces the background colors fully opaque. Landscape shows bottomBitmap
     * and portrait shows curlBackBitmap.
     */
    public void refreshBookView() {
        if (isScrollMode()) {
            animationType = PageAnimation.None;
        }
        refreshView(imageView);
        coverView.setBackgroundColor(backgroundColor | 0xff000000);
        anchorView.setBackgroundColor(backgroundColor | 0xff000000);
        if (!isPortrait()) {
            imageView.setImageResource(0);
            imageView.setImageBitmap(bottomBitmap);
        } else {
            imageView.setImageResource(0);
            imageView.setImageBitmap(curlBackBitmap);
        }

        Rect mr = getMarginRect();
        double cw = mr.width();
        double ti = getDPF();
        double tw = cw / ti;
        int times = 0;
        // widen the content rect until its width is a multiple of the pixel factor, at most 10 steps
        while (cw % ti != 0.0) {
            if (times >= 10) {
                break;
            }
            logDebug("cw " + cw + " dpf " + ti + " tw " + tw + " maxCount " + times);
            cw = mr.width();
            if ((times % 2) == 0) {
                --mr.left;
            } else {
                ++mr.right;
            }
            times++;
        }
        setLayoutBounds(contentLayer, mr.left, mr.top, (int) cw, mr.height());

        layoutPanels();
        int colWidth = frameWidth;
        new Handler().postDelayed(new LayoutRunnable(this), 10);
        finishRefresh();
    }

    /**
     * The three probes run lazily. If any of them is still -1, all are re-read. The first failing
     * threshold decides the result and is the only one logged.
     */
    public boolean isLowEndDevice() {
        boolean result = false;
        if (maxCpuSpeed == -1 || coreCount == -1 || osVersion == -1) {
            maxCpuSpeed = getMaxCPUSpeed();
            coreCount = getCpuCoreCount();
            osVersion = getOSVersion();
        }

        if (osVersion < 16) {
            result = true;
            logDebug("isLowSpeed osVerion<16");
        } else if (coreCount < 4) {
            result = true;
            logDebug("isLowSpeed cores<4");
        } else if (maxCpuSpeed < 1200) {
            result = true;
            logDebug("isLowSpeed cpuSpeed<1200");
        }

        return result;
    }

    void finishLoadStep() {
        long span = getScrollSpan(mainWebView);
        contentLayer.invalidate();
        prepareLayout();
        annotationList.clear();
        long delay = computeDelay2(span);
        // A ready chapter, or pageState 16, waits for the span-based delay before positioning.
        // Otherwise the pages are laid out again at once.
        if (isChapterReady(chapterIndex) || pageState == 16) {
            new Handler().postDelayed(new PositionRunnable(this), delay);
        } else {
            relayoutPages();
        }
    }

    public boolean isDebuggerConnected() {
        return Debug.isDebuggerConnected();
    }

    /**
     * -1 marks both values as not yet computed.
     */
    public void resetCaches() {
        cachedHeight = -1;
        cachedPagesBeforeChapter = -1;
    }

    /**
     * Chapter 0 gives 0. Chapters not yet counted contribute 0 through fetchPageInfo.
     */
    public void computeOffsets() {
        // Calculate how many pages exist before the current chapter
        int count = chapterIndex;
        int result = 0;
        for (int i = 0; i < count; i++) {
            result += fetchPageInfo(getRenderConfig(i));
        }
        cachedPagesBeforeChapter = result;
    }

    /**
     * At the last chapter it scrolls with false. previousChapter uses true at the first chapter.
     */
    public void nextChapter() {
        if (chapterIndex != book.chapters.size() - 1) {
            chapterIndex++;
            chapterMode(chapterIndex);
        } else {
            scrollPage(false);
        }
    }

    public void previousChapter() {
        if (chapterIndex != 0) {
            chapterIndex--;
            chapterMode(chapterIndex);
        } else {
            scrollPage(true);
        }
    }

    /**
     * References are dropped without recycling. Web view bitmaps are cleared only where zoom is
     * enabled.
     */
    public void clearBitmaps() {
        bottomBitmap = null;
        curlBackBitmap = null;
        overlayBitmap = null;
        topImageView.setBackgroundResource(0);
        middleImageView.setBackgroundResource(0);
        imageView.setBackgroundResource(0);
        topImageView.setImageBitmap(null);
        middleImageView.setImageBitmap(null);
        imageView.setImageBitmap(null);
        for (int i = 0; i < pageWebViews.size(); i++) {
            PageWebView webview = (PageWebView) pageWebViews.get(i);
            if (webview.zoomEnabled) {
                webview.frontBitmap = null;
                webview.backBitmap = null;
            }
        }
    }

    /**
     * On KitKat pageIndex is filled later by the callback, so it is not set when this method
     * returns.
     */
    public void resolveParallelPages() {
        ArrayList list = pageIterator.flattenLeaves();
        for (int i = 0; i < list.size(); i++) {
            ParallelPage ri = (ParallelPage) list.get(i);
            String id = extractElementId(ri.anchor.href);
            ri.elementId = id;
            if (ri.position.path.indexOf("../") != -1) {
                ri.position.path = ri.position.path.replace("../", "");
            }
            ri.position.fullPath = book.basePath + "/" + ri.position.path;
            if (!isKitKat()) {
                pageIndexForId(id);
                ri.pageIndex = pageIndexForId(id);
            } else {
                String js = String.format(Locale.US, "getPageIndexById3('%s')", id);
                mainWebView.evaluateJavascript(js, new ParallelPageIndexCallback(this, ri));
            }
        }
    }

    /**
     * continuousPlay is passed only when the player is created.
     */
    public void createOverlayPlayer() {
        flipAnimator = null;
        flipAnimator = new OverlayPlayer(getContext());
        flipAnimator.setListener(this);
        flipAnimator.setContinuous(continuousPlay);
    }

    /**
     * When pendingTurn is set, startOffset carries fontSize times 100, e.g. 16 becomes 1600. Width
     * and height come from the content layer, so they are 0 before layout.
     */
    public PageState createPageSettings() {
        PageState config = new PageState();
        config.chapterIndex = bookId;
        config.chapterPath = bookmarkText;
        if (pendingTurn) {
            config.startOffset = fontSize * 100;
        } else {
            config.startOffset = fontSize;
        }
        config.columns = backgroundColorIndex;
        config.flipped = isPortrait();
        config.scale = edgeRatio;
        config.rotation = horizontalGapRatio;
        config.selected = lockedLayout;
        config.endOffset = contentLayer.getWidth();
        config.imageWidth = contentLayer.getHeight();
        return config;
    }

    /**
     * Collects the indexes of chapters whose page count is still 0.
     */
    void collectVisiblePages() {
        if (autoPlaying) {
            return;
        }
        visiblePageIndexes.clear();
        for (int i = 0; i < book.chapters.size(); i++) {
            PageState settings = createPageSettings();
            settings.pageIndex = i;
            if (fetchPageInfo(settings) == 0) {
                visiblePageIndexes.add(Integer.valueOf(i));
            }
        }
    }

    /**
     * Outside auto play, a cached entry with a nonzero count answers directly. Only nonzero counts
     * are added to touchHandlers. Without a navigator the result is 0 and nothing is cached.
     */
    int fetchPageInfo(PageState config) {
        if (!autoPlaying) {
            PageState cached = findMatchingHandler(config);
            if (cached != null && cached.offset != 0) {
                return cached.offset;
            }
        }

        int count = 0;
        if (navigator != null) {
            count = navigator.fetchPageCount(config);
            config.offset = count;
            if (count != 0) {
                touchHandlers.add(config);
            }
        }
        return count;
    }

    int parseIntValue(String value) {
        return (int) Double.parseDouble(value);
    }

    /**
     * Waits up to 500 ms for the script, and an empty answer gives null.
     */
    @Override
    public CaretInfo getCaretAt(int x, int y) {
        String js = String.format(Locale.US, "getCaret(%d,%d)", Integer.valueOf(getPageAtPosition(x)),
                Integer.valueOf(toPageIndex(y)));
        String result = runScriptAndWait(js, 500);
        if (result == null || result.isEmpty()) {
            logDebug("result is invalid, returing null");
            return null;
        }
        CaretInfo ci = parseLinkInfo(result);
        return ci;
    }

    /**
     * Example: 10 chapters at 0.35 gives scaled 3.5, chapter 3 and chapterPercent 0.5. At 1.0 the
     * chapter is clamped to 9 and chapterPercent becomes 1.0. Page and page count are known only
     * for the loaded chapter, otherwise both are -1. Any exception returns null.
     */
    public PagePosition positionForPercent(double percent) {
        PagePosition position;
        try {
            int pageCount = -1;
            position = new PagePosition();
            int size = book.chapters.size();
            double scaled = size * percent;
            int chapter = (int) scaled;
            if (chapter >= size) {
                chapter = size - 1;
            }
            if (chapter < 0) {
                chapter = 0;
            }
            double chapterPercent = scaled - chapter;
            int page;
            if (chapter == chapterIndex) {
                page = (int) (getChapterPageCount() * chapterPercent);
                pageCount = getChapterPageCount();
            } else {
                page = -1;
            }
            String path = book.getChapterPath(chapter);
            position.bookId = bookId;
            position.chapterIndex = chapter;
            position.chapterCount = size;
            position.pageIndex = page;
            position.pageCount = pageCount;
            position.chapterPath = path;
            position.percent = percent;
            position.chapterPercent = chapterPercent;
        } catch (Exception e) {
            position = null;
        }
        return position;
    }

    public Rect getFirstRect(ContentPage s) {
        RegionList anns = getAnnotationsFor(s);
        return anns != null && anns.size() != 0 ? anns.getRegion(0).toRect() : null;
    }

    public void resetToNormal() {
        showCurl(ViewState.NORMAL);
        isDragging = true;
    }

    /**
     * Each margin outside 0..1 is skipped on its own, and the others are still applied.
     */
    public void setRealMargins(double left, double top, double right, double bottom) {
        if (left >= 0.0 && left <= 1.0) {
            realMarginLeft = left;
        }
        if (right >= 0.0 && right <= 1.0) {
            realMarginRight = right;
        }
        if (top >= 0.0 && top <= 1.0) {
            realMarginTop = top;
        }
        if (bottom >= 0.0 && bottom <= 1.0) {
            realMarginBottom = bottom;
        }
    }

    /**
     * The field is always stored, but only zoom-enabled web views receive the script.
     */
    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
        for (int i = 0; i < pageWebViews.size(); i++) {
            PageWebView webview = (PageWebView) pageWebViews.get(i);
            if (webview.zoomEnabled) {
                evaluateScript(webview, String.format(Locale.US, "setForegroundColor('%s')", toHexColor(foregroundColor)));
            }
        }
    }

    public void notifyPosition(int index, String range) {
        resetSearch();
        if (highlightInfo != null) {
            String text = highlightInfo.text;
            if (text != null && !text.isEmpty() && text.length() != 0) {
                selectRange(index, range);
                clearSelectionMode();
                onAfterLayout();
                curlViewBack.postInvalidate();
                curlView2.postInvalidate();
            }
        }
    }

    /**
     * Acts only while the overlay is visible and below OS version 19. A synthetic event at 10,10
     * is sent, and a follow-up runs 200 ms later.
     */
    public void sendTouchToPage(PageWebView view) {
        if (view == null) {
            return;
        }
        if (!overlayVisible) {
            return;
        }
        if (getOSVersion() >= 19) {
            return;
        }
        MotionEvent event = obtainMotionEvent(10, 10, 0);
        if (event != null) {
            view.onTouchEvent(event);
        }
        new Handler().postDelayed(new TouchRunnable(this, view), 200);
    }

    @Override
    public void onItemEnd(ParallelPage ri) {
        if (mediaOverlayListener != null) {
            mediaOverlayListener.onHide(ri);
        }
    }

    /**
     * Same scaling rules as setPageBitmap, but it fills curlBackBitmap and the alternate margins.
     */
    public void setAltPageBitmap(Bitmap bitmap, Rect a, Rect b) {
        setEdgeRatiosFromRects(a, b, true);
        if (bitmap != null && !bitmap.isRecycled()) {
            int size = maxSizeForBackground;
            int w = Math.max(bitmap.getWidth(), bitmap.getWidth());
            if (size <= w) {
                w = size;
            }
            if (curlBackBitmap != null && !curlBackBitmap.isRecycled()) {
                curlBackBitmap.recycle();
            }
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, a.width() * w / a.height(), w, true);
            bitmap.recycle();
            curlBackBitmap = scaled;
        } else {
            clearBitmaps();
        }
    }

    /**
     * Unlike setBookmarkTextAndStyle, this also applies during auto play and never reloads.
     */
    public void setBookmarkStyle(String bookmarkText, int fontSize) {
        this.bookmarkText = bookmarkText;
        this.fontSize = fontSize;
    }

    // returns false when the scroll ends at a boundary of the book
    boolean handleScroll(boolean forward) {
        boolean result = false;
        if (isRtlMode() ? !forward : forward) {
            if (isFirstPageInView() && autoPlaying && canScroll) {
                return result;
            }
            if (isFirstPageInView() && isFirstChapter()) {
                scrollPage(false);
                return result;
            }
        } else {
            if (isLastPageInView() && autoPlaying && canScroll) {
                return result;
            }
            if (isLastPageInView() && isLastChapter()) {
                scrollPage(true);
                return result;
            }
        }
        return true;
    }

    /**
     * RTL without full-screen paging shifts the scale back by pageFactor times the compensation
     * before converting.
     */
    public double toPageOffset(double scale) {
        if (isRtlMode() && !isFullScreenPaging()) {
            scale = scale - (pageFactor * getPageConpensation());
        }
        return getDPF() * scale;
    }

    double parseDoubleValue(String value) {
        return Double.parseDouble(value);
    }

    public Rect getLastRect(ContentPage s) {
        RegionList anns = getAnnotationsFor(s);
        return anns != null && anns.size() != 0 ? anns.getRegion(anns.size() - 1).toRect() : null;
    }

    public void update() {
        performUpdate();
    }

    void goToPage(int idx) {
        gotoPage(idx);
    }

    /**
     * The overlay timer stops before the caret and flags are reset, and a new timer is scheduled
     * afterwards.
     */
    public void beginCaretAt(int caretX, int caretY) {
        stopOverlayTimer();
        isMediaPlaying = false;
        isFootnotePending = false;
        this.caretX = caretX;
        this.caretY = caretY;
        isFirstLayout = false;
        scheduleTimer();
    }

    /**
     * Pre-KitKat the text is read synchronously. KitKat fills view.url later through the callback.
     */
    void requestBodyText(PageWebView view) {
        if (!isKitKat()) {
            view.url = unescapeText(getTextInBody());
        } else {
            view.evaluateJavascript("getTextInBody()", new TextCallback(this, view));
        }
    }

    /**
     * Without a boundaryListener nothing happens. Otherwise the scroll is posted, not run inline.
     */
    public void scrollPage(boolean right) {
        if (boundaryListener != null) {
            if (right) {
                new Handler().post(new ScrollRunnable(this));
            } else {
                new Handler().post(new ScrollRunnable2(this));
            }
        }
    }

    public double scaleToDpf(double scale) {
        return getDPF() * scale;
    }
}
