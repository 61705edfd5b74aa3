package app.reader;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;

public class BookView extends RelativeLayout implements OverlayController, SelectionListener, CurlListener, GestureDetector.OnGestureListener {
    Bitmap overlayBitmap;
    Bitmap backgroundBitmap;
    Bitmap curlBackBitmap;
    Bitmap curlBitmap;
    Bitmap edgeBitmap;
    public PageLayout mPageLayout;
    boolean pendingLayout;
    int turnDirection;
    int currentChapterIndex;
    double zoomScale;
    ReaderState readerState;
    double savedPosition;
    double pagePosition;
    int currentPageIndex;
    Book book;
    HighlightManager highlightManager;
    boolean animating;
    PageAnimation currentAnimationType;
    GestureDetector gestureDetector;
    Highlight activeHighlight;
    int verticalPages;
    int uniqueIndexCursor;
    int scrollOffset;
    int touchStartX;
    boolean touchMoved;
    boolean longPressed;
    boolean curlActive;
    boolean selectionMode;
    int selectionStart;
    boolean layoutDone;
    boolean inReadingPlayMode;
    int screenWidth;
    int screenHeight;
    boolean orientationChanged;
    int lastOrientation;
    String currentUrl;
    boolean pageLoaded;
    boolean firstLoad;
    int loadCount;
    public Timer autoFlipTimer;
    boolean contentLoaded;
    ImageView backgroundOverlay;
    int curlTouchX;
    RelativeLayout curlContainer;
    ImageView curlImage;
    RelativeLayout bottomBar;
    RelativeLayout menuLayout;
    RelativeLayout overlayContainer;
    double scrollFraction;
    int pageMargin;
    ImageView background;
    private int contentHeight;
    private int overlayDelay;
    private double delayFactor;
    RelativeLayout contentLayer;
    RelativeLayout foregroundLayer;
    RelativeLayout topLayer;
    PageWebView currentWebView;
    PageWebView nextWebView;
    PageWebView prevWebView;
    BaseLayerView mView1;
    SelectionView mView2;
    SelectionView mView3;
    View layerBackgroundView;
    View rootBackgroundView;
    PageCurlView mPageCurlView;
    JsEvaluator counterParser;
    JsHolder spinePageParser;
    JsCallHolder bookmarkPageParser;
    public CountDownLatch loadLatch;
    MessageHandler2 markingStatusPageParser;
    ImageView coverLayout;
    ImageView rightStrip;
    double sideMarginRatio = 0.15;
    double verticalMarginRatio = 0.1;
    int initialColor = -1;
    int backgroundColor = initialColor;
    int activeIndex = 0;
    public ArrayList pendingItems = new ArrayList<>();
    NodeGroup chapterBundle = null;
    boolean chapterParsed = false;
    ChapterTracker chapterTracker = null;
    public boolean slidePending = false;
    public boolean backgroundSet = false;
    public boolean checkDevices = false;
    public int borderColor = -12303292;
    public int maskColor = 572662306;
    public ArrayList bookmarks = new ArrayList<>();
    public ArrayList highlights = new ArrayList<>();
    public ArrayList notes = new ArrayList<>();
    public String fontUnit = "px";
    public boolean fixedLayout = false;
    public boolean overlayVisible = false;
    public boolean pagingEnabled = true;
    public boolean swipeEnabled = true;
    public boolean tapEnabled = true;
    public boolean busy = false;
    boolean scrolling = false;
    int scrollCount = 0;
    boolean pendingTurn = false;
    boolean panelsShown = false;
    boolean firstDraw = true;
    public ArrayList pageWebViews = new ArrayList<>();
    long touchDownTime = 0L;
    long touchUpTime = 0L;
    long pageDelay = 0L;
    boolean selectionActive = false;
    String selectedText = "";
    boolean selectionChanged = false;
    public double readingProgress = 0.0;
    double lastProgress = 0.0;
    int pagesPerScreen = 1;
    double flipProgress = 0.0;
    public int webViewCount = 4;
    boolean chapterLoading = false;
    PageWebView previousWebView = null;
    double cachedWindowWidth = -1.0;
    Timer periodicTimer = null;
    String lastSpineUrl = null;
    private boolean cachingEnabled = true;
    int selectionStartIndex = -1;
    int selectionEndIndex = -1;
    boolean heavyPage;

    /**
     * Returns early while the selection overlay hides content or ignores touch. In curl mode the
     * turn is driven by a synthetic touch-down followed by a delayed runnable. Slide mode stops
     * only at the first page of the first chapter. Other modes call goPreviousPage directly.
     */
    final void animateNextPage() {
        if (this.mView2.hideContent || !this.mView2.touchEnabled) {
            return;
        }
        boolean scrolled;
        if (this.currentAnimationType == PageAnimation.Curl) {
            scrolled = handleScroll(false);
            if (scrolled) {
                cancelOverlayTimer();
                // Start the curl from the left quarter of the page
                this.curlTouchX = (int) (this.contentLayer.getWidth() * 0.25F);
                this.inReadingPlayMode = true;
                this.mPageCurlView.noTurnCallback = true;
                if (this.mPageCurlView != null) {
                    endCurlView();
                }
                this.mPageCurlView.setLocked(true);
                // The touch-down is sent and the view invalidated before CurlLeftRunnable is
                // posted 65 ms later, so the runnable runs after this drag has started.
                sendTouchDown(this.curlTouchX, getHeight() / 2);
                this.mPageCurlView.invalidate();
                new Handler().postDelayed(new CurlLeftRunnable(this), 65L);
            }
        } else if (this.currentAnimationType == PageAnimation.Slide) {
            // slidePending is set before the 30 ms delayed slide, so it is already true while the
            // runnable is queued.
            scrolled = isFirstChapter() && isFirstPageInView();
            if (!scrolled) {
                this.slidePending = true;
                new Handler().postDelayed(new SlideLeftRunnable(this), 30L);
            }
        } else {
            goPreviousPage();
        }
    }

    /**
     * Counterpart of animateNextPage. Slide mode stops only at the last page of the last chapter,
     * and the fallback calls goNextPage.
     */
    final void animatePrevPage() {
        if (this.mView2.hideContent || !this.mView2.touchEnabled) {
            return;
        }
        boolean scrolled;
        if (this.currentAnimationType == PageAnimation.Curl) {
            scrolled = handleScroll(true);
            if (scrolled) {
                // The touch point is 0.4 of the width in from the right edge, at a third of the
                // height. A 1000 px wide layer gives x = 600.
                this.curlTouchX = (int) (this.contentLayer.getWidth() * 0.4F);
                cancelOverlayTimer();
                this.inReadingPlayMode = true;
                this.mPageCurlView.noTurnCallback = true;
                if (this.mPageCurlView != null) {
                    endCurlView();
                }
                this.mPageCurlView.setLocked(true);
                sendTouchDown(this.contentLayer.getWidth() - this.curlTouchX, this.contentLayer.getHeight() / 3);
                this.mPageCurlView.invalidate();
                new Handler().postDelayed(new CurlRightRunnable(this), 65L);
            }
        } else if (this.currentAnimationType == PageAnimation.Slide) {
            scrolled = isLastChapter() && isLastPageInView();
            if (!scrolled) {
                this.slidePending = true;
                new Handler().postDelayed(new SlideRightRunnable(this), 30L);
            }
        } else {
            goNextPage();
        }
    }

    /**
     * Direction-aware. In left-to-right mode it steps back within the chapter and moves to the
     * previous chapter only from page 0. In RTL mode the roles swap and it steps forward instead.
     * If getPageCount() reports -1, the RTL bound check fails and the chapter changes immediately.
     */
    final void goPreviousPage() {
        if (!isRtlMode()) {
            if (this.currentPageIndex != 0) {
                this.currentPageIndex--;
                setCurrentPage(this.currentPageIndex);
            } else {
                this.turnDirection = 2;
                previousPage();
            }
        } else {
            int pageCount = getPageCount();
            if (this.currentPageIndex < pageCount - 1) {
                this.currentPageIndex++;
                setCurrentPage(this.currentPageIndex);
            } else {
                this.turnDirection = 0;
                nextPage();
            }
        }
    }

    /**
     * Mirror of goPreviousPage. In left-to-right mode it advances until the last page and then
     * calls nextPage() with turnDirection 0. In RTL mode it steps back and leaves the chapter only
     * from page 0.
     */
    final void goNextPage() {
        if (!isRtlMode()) {
            int pageCount = getPageCount();
            if (this.currentPageIndex < pageCount - 1) {
                this.currentPageIndex++;
                setCurrentPage(this.currentPageIndex);
            } else {
                this.turnDirection = 0;
                nextPage();
            }
        } else if (this.currentPageIndex != 0) {
            this.currentPageIndex--;
            setCurrentPage(this.currentPageIndex);
        } else {
            this.turnDirection = 2;
            previousPage();
        }
    }

    private void saveSelection() {
        evaluateScript(this.currentWebView, "saveSelectionByUniqueIndexes();");
    }

    private void setContentEditable2() {
        evaluateScript(this.currentWebView, "setContentEditable()");
    }

    private void setContentUneditable2() {
        evaluateScript(this.currentWebView, "setContentUneditable()");
    }

    private void applyHighlightStyle2() {
        evaluateScript(this.currentWebView, "applyHighlightStyle()");
    }

    /**
     * Runs nothing, including the style pass, when there is no manager or the chapter has no
     * highlights. Highlights are drawn only while the content is editable. The style is applied
     * after editing is switched off and finishInsert has run.
     */
    private void insertElements() {
        if (this.highlightManager != null) {
            HighlightList highlightList = this.highlightManager.getHighlights(this.currentChapterIndex);
            if (highlightList.size() != 0) {
                setContentEditable2();
                for (int i = 0; i < highlightList.size(); i++) {
                    drawHighlight(highlightList.get(i));
                }
                setContentUneditable2();
                finishInsert();
                applyHighlightStyle2();
            }
        }
    }

    /**
     * The cursor advances on every attempt, including failed ones. Starting at 10, if 10 and 11
     * map to no page and 12 does, it goes to that page and the cursor ends at 13. After five
     * misses it falls back to savedPosition in the current chapter.
     */
    private void advanceSearch() {
        int uniqueIndex = -1;
        int i = 0;
        // Try up to five unique indexes until one maps to a page
        while (uniqueIndex == -1 && i < 5) {
            uniqueIndex = getPageIndexFromUniqueIndex2(this.uniqueIndexCursor++);
            i++;
        }
        if (uniqueIndex == -1) {
            applyPosition(this.savedPosition, this.currentChapterIndex);
        } else {
            gotoPage(uniqueIndex);
        }
    }

    private void hideCurlContent() {
        this.mView2.hideContent();
    }

    final void showCurlContent() {
        this.mView2.showContent();
    }

    /**
     * verticalPages takes precedence whenever it is not -1. Otherwise the count is read from the
     * page script. It stays -1 when the script returns null, an empty string, "NaN" or
     * "undefined".
     */
    private int getPageCount() {
        int i = -1;
        if (this.verticalPages != -1) {
            i = this.verticalPages;
        } else {
            String readPage = readPage("getTotalPageCount()");
            if (!(readPage == null || readPage.isEmpty() || readPage.equals("NaN") || readPage.equals("undefined"))) {
                i = parseNumber(readPage);
            }
        }
        return i;
    }

    private void createElementIndexes() {
        runJavascript2("createElementIndexesForPC()");
    }

    /**
     * Any exception is swallowed. The page script must be injected before the resize and before
     * scrolling nextWebView to page 0.
     */
    final void loadPageContent() {
        try {
            runJavascript(ScriptLibrary.getPageScript());
            resizeWebLayout(false);
            scrollToPage(this.nextWebView, 0);
        } catch (Exception e2) {
            e2.getMessage();
        }
    }

    /**
     * Only applies while pendingTurn is set. With content 1000 x 2000 and the default ratios, the
     * horizontal margin is 1000 * 0.15 * 0.2 = 30, giving left 15 and width 970. The vertical
     * margin is 200, giving top 100 and height 1800. The same margin is left on both sides.
     */
    private void layoutPanels() {
        if (this.pendingTurn) {
            int width = (int) ((((double) this.contentLayer.getWidth()) * this.sideMarginRatio) * 0.2d);
            int i = width / 2;
            int height = (int) (((double) this.contentLayer.getHeight()) * this.verticalMarginRatio);
            int i2 = height / 2;
            int width2 = (int) (((double) this.contentLayer.getWidth()) * (1.0d - (this.sideMarginRatio * 0.2d)));
            int height2 = (int) (((double) this.contentLayer.getHeight()) * (1.0d - this.verticalMarginRatio));
            setLayoutBounds(this.bottomBar, i, i2, width2, height2);
            setLayoutBounds(this.overlayContainer, i, i2, width2, height2);
            setLayoutBounds(this.prevWebView, i, i2, width2, height2);
            setLayoutBounds(this.nextWebView, i, i2, width2, height2);
            setLayoutBounds(this.menuLayout, i, i2, width2, height2);
        }
    }

    final boolean isReady2() {
        return this.cachingEnabled;
    }

    final void resetAllWebViews() {
        for (int i = 0; i < this.pageWebViews.size(); i++) {
            resetWebView((PageWebView) this.pageWebViews.get(i));
        }
    }

    /**
     * Only 120 dpi (CLOSE) and 160 dpi (MEDIUM) get their own zoom; every other density, listed or
     * not, gets FAR. Applies to nextWebView; applyDensityZoomJ does the same for prevWebView.
     */
    private void applyDensityZoomI() {
        switch (getResources().getDisplayMetrics().densityDpi) {
            case 120:
                this.nextWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
                return;
            case 160:
                this.nextWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                return;
            case 240:
                this.nextWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
                return;
            case 320:
                this.nextWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
                return;
            default:
                this.nextWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
                return;
        }
    }

    private void applyDensityZoomJ() {
        switch (getResources().getDisplayMetrics().densityDpi) {
            case 120:
                this.prevWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
                return;
            case 160:
                this.prevWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                return;
            case 240:
                this.prevWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
                return;
            case 320:
                this.prevWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
                return;
            default:
                this.prevWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
                return;
        }
    }

    private void setupPageZoom() {
        for (int i = 0; i < this.pageWebViews.size(); i++) {
            updateWebViewVisibility((PageWebView) this.pageWebViews.get(i));
        }
    }

    /**
     * overlayVisible makes repeated calls no-ops until releaseLayer clears it. busy blocks
     * enabling the layer but not releasing it.
     */
    final void enableLayer() {
        if (this.currentWebView != null && !this.busy && getOSVersion() > 10 && !this.overlayVisible) {
            this.overlayVisible = true;
            applyLayerType((View) this.currentWebView);
        }
    }

    private void releaseLayer() {
        if (this.currentWebView != null && getOSVersion() > 10 && this.overlayVisible) {
            this.overlayVisible = false;
            setHardwareLayer((View) this.currentWebView);
        }
    }

    private void clearLayer() {
        releaseLayer();
    }

    /**
     * Construction order matters. createWebViews adds its views to overlayContainer and needs it
     * to exist already. Within each parent, views added later draw on top. In contentLayer the
     * order is prev/next web views, overlayContainer, curl container, foreground layer, curl view,
     * then the two edge strips.
     */
    private void initViews() {
        this.contentLayer = new RelativeLayout(getContext());
        this.backgroundOverlay = new ImageView(getContext());
        this.backgroundOverlay.setOnTouchListener(new PageTouchListener(this));
        this.foregroundLayer = new RelativeLayout(getContext());
        this.background = new ImageView(getContext());
        this.topLayer = new RelativeLayout(getContext());
        this.overlayContainer = new RelativeLayout(getContext());
        this.prevWebView = new PageWebView(getContext());
        this.prevWebView.setBackgroundColor(0);
        this.prevWebView.setId(103);
        this.prevWebView.getSettings().setJavaScriptEnabled(true);
        this.prevWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        this.bookmarkPageParser = new JsCallHolder(this);
        this.prevWebView.addJavascriptInterface(this.bookmarkPageParser, this.bookmarkPageParser.getInterfaceName());
        this.prevWebView.setWebViewClient(new NavClientSecond(this));
        this.prevWebView.setScrollBarStyle(0);
        this.prevWebView.setScrollbarFadingEnabled(true);
        this.prevWebView.setController(this);
        this.prevWebView.setEnabled(false);
        this.prevWebView.setLongClickable(false);
        this.prevWebView.getSettings().setUseWideViewPort(false);
        if (getOSVersion() >= 19) {
            this.prevWebView.getSettings().setLoadWithOverviewMode(true);
        } else {
            this.prevWebView.getSettings().setLoadWithOverviewMode(false);
        }
        applyDensityZoomJ();
        this.nextWebView = new PageWebView(getContext());
        this.nextWebView.setBackgroundColor(0);
        this.nextWebView.setId(102);
        this.nextWebView.getSettings().setJavaScriptEnabled(true);
        this.nextWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        this.spinePageParser = new JsHolder(this);
        this.nextWebView.addJavascriptInterface(this.spinePageParser, this.spinePageParser.getInterfaceName());
        this.nextWebView.setWebViewClient(new NavClient(this));
        this.nextWebView.setScrollBarStyle(0);
        this.nextWebView.setScrollbarFadingEnabled(true);
        this.nextWebView.setController(this);
        this.nextWebView.setEnabled(false);
        this.nextWebView.setLongClickable(false);
        this.nextWebView.getSettings().setUseWideViewPort(false);
        if (getOSVersion() >= 19) {
            this.nextWebView.getSettings().setLoadWithOverviewMode(true);
        } else {
            this.nextWebView.getSettings().setLoadWithOverviewMode(false);
        }
        applyDensityZoomI();
        this.mView2 = new SelectionView(getContext());
        this.mView2.setId(68040);
        this.mView2.setListener((SelectionListener) this);
        this.mView2.setEngine(this);
        this.mView2.setOverlayMode(true);
        this.mView3 = new SelectionView(getContext());
        this.mView3.setId(68041);
        this.mView3.setListener((SelectionListener) this);
        this.mView3.setEngine(this);
        this.mView3.setOverlayMode(false);
        this.rootBackgroundView = new View(getContext());
        this.layerBackgroundView = new View(getContext());
        this.mPageLayout = new PageLayout(getContext());
        this.menuLayout = new RelativeLayout(getContext());
        this.markingStatusPageParser = new MessageHandler2(this);
        this.contentLayer.addView(this.prevWebView);
        this.contentLayer.addView(this.nextWebView);
        addView(this.rootBackgroundView);
        addView(this.backgroundOverlay);
        createWebViews();
        // Requires webViewCount >= 1; with an empty pool get(0) throws.
        this.currentWebView = (PageWebView) this.pageWebViews.get(0);
        this.curlContainer = new RelativeLayout(getContext());
        this.curlImage = new ImageView(getContext());
        this.bottomBar = new RelativeLayout(getContext());
        this.curlContainer.addView(this.curlImage);
        this.curlContainer.addView(this.bottomBar);
        this.foregroundLayer.addView(this.layerBackgroundView);
        this.foregroundLayer.addView(this.background);
        this.foregroundLayer.addView(this.mView3);
        this.foregroundLayer.addView(this.menuLayout);
        this.foregroundLayer.addView(this.mView2);
        this.foregroundLayer.addView(this.mPageLayout);
        this.contentLayer.addView(this.overlayContainer);
        this.mPageCurlView = new PageCurlView(getContext());
        this.mPageCurlView.setPageProvider(new PageRenderer(this));
        this.mPageCurlView.setSizeListener(new ViewportChangeHandler(this));
        this.mPageCurlView.setTurnListener(this);
        this.contentLayer.addView(this.curlContainer);
        this.contentLayer.addView(this.foregroundLayer);
        this.contentLayer.addView(this.mPageCurlView);
        this.coverLayout = new ImageView(getContext());
        this.contentLayer.addView(this.coverLayout);
        this.rightStrip = new ImageView(getContext());
        this.contentLayer.addView(this.rightStrip);
        this.mView1 = new BaseLayerView(getContext());
        this.mView1.setOwner(this);
        addView(this.mView1);
        addView(this.contentLayer);
        addView(this.topLayer);
        fillParent(this.mView1);
        fillParent(this.contentLayer);
        fillParent(this.foregroundLayer);
        fillParent(this.background);
        attachWebViews();
        fillParent((View) this.prevWebView);
        fillParent((View) this.nextWebView);
        fillParent(this.mView3);
        fillParent(this.mView2);
        fillParent(this.mPageLayout);
        fillParent(this.mPageCurlView);
        fillParent(this.topLayer);
        // The two edge strips get a fixed 12 px width here. layoutEdgeStrips later recomputes both
        // from the content layer size.
        setLayoutBounds(this.coverLayout, 0, 0, 12, getRealHeight());
        setLayoutBounds(this.rightStrip, getWidth() - 12, 0, 12, getRealHeight());
        fillParent(this.backgroundOverlay);
        fillParent(this.curlImage);
        fillParent(this.menuLayout);
        fillParent(this.overlayContainer);
        fillParent(this.bottomBar);
        fillParent(this.curlContainer);
        this.coverLayout.setScaleType(ImageView.ScaleType.FIT_XY);
        this.rightStrip.setScaleType(ImageView.ScaleType.FIT_XY);
        this.backgroundOverlay.setScaleType(ImageView.ScaleType.FIT_XY);
        this.background.setScaleType(ImageView.ScaleType.FIT_XY);
        this.curlImage.setScaleType(ImageView.ScaleType.FIT_XY);
        setupPageZoom();
        updateAllPages();
        startTimer2();
        this.gestureDetector = new GestureDetector(this);
    }

    /**
     * horizontalOffset and verticalOffset start at -1. loadCurrentPage copies verticalOffset into
     * verticalPages, where -1 makes getPageCount ask the page script instead.
     */
    private PageWebView createPageWebView() {
        PageWebView pageWebView = new PageWebView(getContext());
        pageWebView.horizontalOffset = -1;
        pageWebView.lastScrollTime = 0L;
        pageWebView.lastTouchTime = 0L;
        pageWebView.verticalOffset = -1;
        pageWebView.setBackgroundColor(0);
        pageWebView.setId(101);
        pageWebView.getSettings().setJavaScriptEnabled(true);
        pageWebView.setWebChromeClient(new ChromeClient(this));
        pageWebView.setWebViewClient(new PageClient(this));
        pageWebView.addJavascriptInterface(this.counterParser, this.counterParser.getInterfaceName());
        pageWebView.setScrollBarStyle(0);
        pageWebView.setScrollbarFadingEnabled(true);
        pageWebView.setController(this);
        pageWebView.setFocusable(false);
        pageWebView.setLongClickable(false);
        pageWebView.setFocusableInTouchMode(false);
        pageWebView.setVerticalScrollBarEnabled(false);
        pageWebView.setHorizontalScrollBarEnabled(false);
        pageWebView.getSettings().setUseWideViewPort(false);
        pageWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        pageWebView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        pageWebView.getSettings().setDomStorageEnabled(true);
        pageWebView.getSettings().setAllowFileAccess(true);
        pageWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        if (getOSVersion() >= 19) {
            pageWebView.getSettings().setLoadWithOverviewMode(true);
        } else {
            pageWebView.getSettings().setLoadWithOverviewMode(false);
        }
        pageWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        pageWebView.setOnLongClickListener(new WebViewLongClickListener(this));
        return pageWebView;
    }

    private void createWebViews() {
        // Must be created before the loop: every pooled view registers this single shared
        // JsEvaluator as its JavaScript interface.
        this.counterParser = new JsEvaluator(this);
        for (int i = 0; i < this.webViewCount; i++) {
            PageWebView createPageWebView = createPageWebView();
            this.overlayContainer.addView(createPageWebView);
            this.pageWebViews.add(createPageWebView);
        }
    }

    /**
     * Moves the first child of menuLayout back into the shared pool in overlayContainer. The child
     * is assumed to be a PageWebView, and any other children are dropped. The view is detached
     * first because Android refuses to add a view that still has a parent.
     */
    private void recycleCenterView() {
        if (this.menuLayout.getChildCount() > 0) {
            PageWebView pageWebView = (PageWebView) this.menuLayout.getChildAt(0);
            this.menuLayout.removeAllViews();
            this.overlayContainer.addView(pageWebView);
        }
    }

    /**
     * Same as recycleCenterView, but returns the view held in bottomBar.
     */
    private void recycleSideView() {
        if (this.bottomBar.getChildCount() > 0) {
            PageWebView pageWebView = (PageWebView) this.bottomBar.getChildAt(0);
            this.bottomBar.removeAllViews();
            this.overlayContainer.addView(pageWebView);
        }
    }

    private void attachWebViews() {
        for (int i = 0; i < this.webViewCount; i++) {
            fillParent((View) (PageWebView) this.pageWebViews.get(i));
        }
    }

    /**
     * java.util.Timer runs RepaintTask on its own background thread every 100 ms, starting after
     * 100 ms, not on the UI thread.
     */
    private void startTimer2() {
        this.autoFlipTimer = new Timer();
        this.autoFlipTimer.schedule(new RepaintTask(this), 100L, 100L);
    }

    /**
     * Stores a mutable ARGB_8888 copy as backBitmap, which getPreviousBitmap later uses as this
     * chapter's image.
     */
    final void captureCurrentBitmap() {
        if (this.currentWebView != null && this.currentWebView.zoomEnabled && isReady2()) {
            Bitmap renderCurlPage = renderCurlPage(this.currentWebView.verticalOffset - 1);
            if (renderCurlPage != null) {
                this.currentWebView.backBitmap = renderCurlPage.copy(Bitmap.Config.ARGB_8888, true);
            }
        }
    }

    /**
     * Every load restarts at page 0 with touch disabled. A parse failure is swallowed and leaves
     * chapterBundle null and chapterParsed false, the same state as a non-parsable chapter.
     */
    private void loadCurrentPage() {
        resetCaches();
        setTouchEnabled(false);
        this.currentPageIndex = 0;
        if (this.chapterTracker != null) {
            this.chapterTracker.restart();
        }
        this.chapterBundle = null;
        this.chapterParsed = false;
        SpineItem chapter = getChapter(this.currentChapterIndex);
        String path = chapter.path;
        if (chapter.parsable) {
            try {
                this.chapterBundle = this.book.parseBodyDocument(chapter);
                this.chapterParsed = true;
            } catch (Exception e) {
            }
        } else {
            this.chapterBundle = null;
            this.chapterParsed = false;
        }
        this.verticalPages = this.currentWebView.verticalOffset;
        if (!isVerticalMode() && isFixedPageBook()) {
            requestTextInBody(this.currentWebView);
        }
    }

    /**
     * chapterLoading is set before loading so later calls return early until it is cleared.
     * Posting with a 0 ms delay runs ChapterReadyRunnable after the current message finishes, not
     * inline.
     */
    final void ensureCurrentLoaded() {
        if (this.contentLoaded && !this.chapterLoading) {
            PageWebView findWebViewByIndex = findWebViewByIndex(this.currentChapterIndex);
            if (findWebViewByIndex != null && findWebViewByIndex.zoomEnabled) {
                this.chapterLoading = true;
                this.scrollFraction = 0.0d;
                this.currentWebView = findWebViewByIndex;
                loadCurrentPage();
                this.markingStatusPageParser.postDelayed(new ChapterReadyRunnable(this), 0L);
            }
        }
    }

    /**
     * Does nothing while content is loaded, without a book, while a web view is pending, or during
     * an animation. A neighbour chapter is requested only when findWebViewByIndex has no view for
     * it, so repeated calls do not queue duplicate loads for a chapter already held.
     */
    final void preloadNeighbors() {
        if (!this.contentLoaded && this.book != null && !hasPendingWebView() && !this.animating) {
            boolean z = true;
            // d is the reading fraction through the chapter: pages 0..verticalPages-1 map to
            // 1/verticalPages..1. With 9 pages, index 1 gives 2/9 ≈ 0.222 and index 8 gives 1.0.
            // The division is done in double, so a verticalPages of 0 yields Infinity rather than
            // throwing.
            double d = ((double) (this.currentPageIndex + 1)) / this.verticalPages;
            // z ends up true only when d dropped below the fraction stored on the previous call,
            // i.e. the reader is moving backwards.
            if (d - this.scrollFraction >= 0.0d) {
                z = false;
            }
            // Preload the previous chapter while moving backwards in the first third
            if (d <= 0.3333333432674408d && z && findWebViewByIndex(this.currentChapterIndex - 1) == null) {
                this.markingStatusPageParser.postDelayed(new PreloadPreviousRunnable(this), 1L);
            }
            // The threshold is the float 1/3 widened to double, which is slightly above the double
            // 1/3. So an exact third (index 2 of 9 pages) still counts as the first third and does
            // not trigger the next-chapter preload. A single-page chapter always preloads the next
            // one.
            if (d >= 0.3333333432674408d || this.verticalPages == 1) {
                int i = this.currentChapterIndex + 1;
                if (findWebViewByIndex(i) == null) {
                    this.markingStatusPageParser.postDelayed(new PreloadNextRunnable(this, i), 1L);
                }
            }
            // Stored after both checks, so the next call compares against this position.
            this.scrollFraction = d;
        }
    }

    /**
     * The layout is 10 px shorter than the margin rectangle. PageLayoutRunnable runs overlayDelay
     * ms later.
     */
    private void layoutCurlView() {
        Rect margins = getMarginRect();
        setLayoutBounds(this.mPageLayout, margins.left, margins.top, margins.width(), margins.height() - 10);
        new Handler().postDelayed(new PageLayoutRunnable(this), (long) this.overlayDelay);
    }

    /**
     * Returns a blank bitmap in the page colour unless both backgroundBitmap and curlBackBitmap
     * are present and unrecycled. Portrait uses curlBackBitmap, landscape uses backgroundBitmap.
     * The chosen image is scaled to the real screen size and cropped to the margin rectangle. As a
     * side effect it replaces edgeBitmap with a 25 px high strip. Any exception is printed and
     * whatever was assigned so far is returned, usually null.
     */
    private Bitmap buildCurlBitmap() {
        Bitmap bitmap = null;
        try {
            if (this.backgroundBitmap == null || this.backgroundBitmap.isRecycled()) {
                bitmap = createBlankBitmap(this.backgroundColor);
            } else if (this.curlBackBitmap == null || this.curlBackBitmap.isRecycled()) {
                bitmap = createBlankBitmap(this.backgroundColor);
            } else {
                Bitmap createScaledBitmap = isPortrait() ? Bitmap.createScaledBitmap(this.curlBackBitmap, getRealWidth(), getRealHeight(), true) : Bitmap.createScaledBitmap(this.backgroundBitmap, getRealWidth(), getRealHeight(), true);
                if (createScaledBitmap == null) {
                    bitmap = createBlankBitmap(this.backgroundColor);
                } else {
                    Rect marginRect = getMarginRect();
                    Bitmap createBitmap = Bitmap.createBitmap(marginRect.width(), marginRect.height(), Bitmap.Config.ARGB_8888);
                    Paint paint = new Paint();
                    new Canvas(createBitmap).drawBitmap(createScaledBitmap, (float) (-marginRect.left), (float) (-marginRect.top), paint);
                    this.edgeBitmap = Bitmap.createBitmap(marginRect.width(), 25, Bitmap.Config.ARGB_8888);
                    new Canvas(this.edgeBitmap).drawBitmap(createScaledBitmap, 0.0f, (float) (-createScaledBitmap.getHeight() - 25), paint);
                    // Rescales the crop to a height of 1024 while keeping its aspect ratio. A 900
                    // x 1600 crop becomes 576 x 1024 (900 * 1024 / 1600). The intermediate bitmaps
                    // are recycled below, so only this result leaves the method.
                    bitmap = Bitmap.createScaledBitmap(createBitmap, (createBitmap.getWidth() * 1024) / createBitmap.getHeight(), 1024, true);
                    if (!createScaledBitmap.isRecycled()) {
                        createScaledBitmap.recycle();
                    }
                    if (!(createBitmap == null || createBitmap.isRecycled())) {
                        createBitmap.recycle();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Skipped while not ready or when checkDevices or backgroundSet is set. edgeBitmap is recycled
     * first because buildCurlBitmap assigns a new one on its crop path.
     */
    final void refreshCurlBitmap() {
        try {
            if (isReadyToShow() && !this.checkDevices && !this.backgroundSet) {
                if (this.curlBitmap != null) {
                    this.curlBitmap.recycle();
                }
                if (this.edgeBitmap != null) {
                    this.edgeBitmap.recycle();
                }
                Bitmap buildCurlBitmap = buildCurlBitmap();
                refreshView(this.background);
                this.background.setBackgroundResource(0);
                // background, curlImage and curlBitmap all share this one bitmap instance, so
                // recycling curlBitmap later affects what both views show.
                this.background.setImageBitmap(buildCurlBitmap);
                this.background.invalidate();
                refreshView(this.curlImage);
                this.curlImage.setBackgroundResource(0);
                this.curlImage.setImageBitmap(buildCurlBitmap);
                this.curlImage.invalidate();
                if (this.curlBitmap != null) {
                    this.curlBitmap.recycle();
                }
                this.curlBitmap = buildCurlBitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null on the first chapter or when not ready. Otherwise it uses the previous
     * chapter's captured backBitmap when that is usable, else a freshly built curl bitmap. It also
     * records the previous chapter's view in previousWebView.
     */
    private Bitmap getPreviousBitmap() {
        if (!isReady2() || this.currentChapterIndex <= 0) {
            return null;
        }
        this.previousWebView = findWebViewByIndex(this.currentChapterIndex - 1);
        return this.previousWebView == null ? buildCurlBitmap() : this.previousWebView.backBitmap == null ? buildCurlBitmap() : this.previousWebView.backBitmap.isRecycled() ? buildCurlBitmap() : Bitmap.createBitmap(this.previousWebView.backBitmap);
    }

    /**
     * The first successful window.innerWidth is cached, with -1 meaning not cached yet. A null,
     * empty or "NaN" result is not cached, so the next call asks the page again.
     */
    private double readWindowWidth() {
        if (this.cachedWindowWidth != -1.0d) {
            return this.cachedWindowWidth;
        }
        String readPage = readPage("window.innerWidth");
        if (readPage == null || readPage.isEmpty() || readPage.equals("NaN")) {
            return -1.0d;
        }
        this.cachedWindowWidth = Double.parseDouble(readPage);
        return this.cachedWindowWidth;
    }

    /**
     * Uses the longer side, so the result does not depend on orientation. 1080 x 1920 gives 1920,
     * so the strips are 12 px wide. 480 x 800 gives 800, so they are 8 px.
     */
    private void layoutEdgeStrips() {
        new LayoutParams(-2, -2);
        int height = this.contentLayer.getHeight();
        int width = this.contentLayer.getWidth();
        if (height > width) {
            width = height;
        }
        // Thinner strips on smaller screens
        int i = width <= 800 ? 8 : 12;
        LayoutParams layoutParams = new LayoutParams(-2, -2);
        this.coverLayout.setLayoutParams(layoutParams);
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.width = i;
        layoutParams.height = getRealHeight();
        LayoutParams layoutParams2 = new LayoutParams(-2, -2);
        this.rightStrip.setLayoutParams(layoutParams2);
        layoutParams2.leftMargin = this.contentLayer.getWidth() - i;
        layoutParams2.topMargin = 0;
        layoutParams2.width = i;
        layoutParams2.height = getRealHeight();
    }

    /**
     * Only acts while isReadyToShow() is false. The left strip appears only when page turns are
     * allowed, the right one always. bringToFront lifts them above the curl view.
     */
    private void showEdgeStrips() {
        if (!isReadyToShow()) {
            layoutEdgeStrips();
            if (isPageTurnAllowed()) {
                this.coverLayout.setVisibility(0);
                this.coverLayout.bringToFront();
            }
            this.rightStrip.setVisibility(0);
            this.rightStrip.bringToFront();
        }
    }

    private void hideEdgeStrips() {
        if (!isReadyToShow()) {
            // Visibility 4 is INVISIBLE, so the strips keep their layout space.
            this.coverLayout.setVisibility(4);
            this.rightStrip.setVisibility(4);
        }
    }

    /**
     * Half of j is capped at 1500 and contentHeight is added. That sum is capped at 800, and
     * heavyPage adds 200 after the cap, so the result before scaling is at most 1000. Example: j =
     * 1000, contentHeight = 300 gives 500 + 300 = 800. With heavyPage that becomes 1000, and with
     * delayFactor 1.5 the result is 1500.
     */
    private long computeFlipDuration(long j) {
        int half = (int) (j / 2L);
        int i = (half < 1500 ? half : 1500) + this.contentHeight;
        if (i >= 800) {
            i = 800;
        }
        if (this.heavyPage) {
            i += 200;
        }
        return (long) ((int) (((double) i) * this.delayFactor));
    }

    /**
     * Flips horizontally with a (-1, 1) scale and no filtering. Returns null for a null or
     * recycled input.
     */
    private Bitmap mirrorBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }
}
