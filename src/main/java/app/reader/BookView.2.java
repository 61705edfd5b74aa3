package app.reader;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.StrictMode;
import android.view.GestureDetector;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;

// Reader view that lays out the book's web views, turns pages, runs searches and draws highlights.
public class BookView extends RelativeLayout implements OverlayController, SelectionListener, TurnListener, GestureDetector.OnGestureListener {
    Bitmap frontBitmap;
    Bitmap backBitmap;
    Bitmap spareBitmap;
    int loadReason;
    int chapterIndex;
    int savedChapterIndex;
    PageNavigator navigator;
    double pagePosition;
    double savedPagePosition;
    int pageIndex;
    EpubParser book;
    HighlightProvider highlightProvider;
    SearchListener searchListener;
    PageChangeListener pageChangeListener;
    BookmarkListener bookmarkListener;
    ClickListener clickListener;
    ScrollListener scrollListener;
    StateListener stateListener;
    PageInfo pageInfo;
    boolean hideDuringLoad;
    boolean resized;
    PageAnimation animationType;
    GestureDetector gestureDetector;
    ContentPage searchHighlight;
    float zoomFactor;
    boolean searchPaused;
    int chapterHitCount;
    int totalHitCount;
    String searchKeyword;
    int searchChapterIndex;
    boolean pauseRequested;
    boolean stopRequested;
    boolean navigating;
    boolean chapterReady;
    boolean inlineMode;
    int totalPages;
    String licenseKey;
    boolean licenseChecked;
    boolean licenseValid;
    int pendingPageIndex;
    boolean overlayEnabled;
    ImageView frontImage;
    public TouchHandler touchHandler;
    public ContentPage selectedHighlight;
    public RegionList selectedRegions;
    int touchX;
    int touchY;
    Timer delayTimer;
    int screenWidth;
    int screenHeight;
    RelativeLayout overlayLayout;
    RelativeLayout scrollLayout;
    ImageView backImage;
    private ContentServer contentServer;
    private ZipContentSource zipSource;
    private FolderContentSource folderSource;
    private int chapterLoadDelay;
    private int chapterReloadDelay;
    private int pageTurnDelay;
    private int webViewDelay;
    private int layoutDelay;
    private int highlightDelay;
    private int searchDelay;
    int caretDelay;
    int selectionDelay;
    private int longPressDelay;
    private int scrollDelay;
    private int refreshDelay;
    private int hashDelay;
    private int curlHideDelay;
    private double delayFactor;
    RelativeLayout contentLayout;
    private boolean snapshotOnScroll;
    int processedHighlightCount;
    int totalHighlightCount;
    RelativeLayout webLayout;
    RelativeLayout backgroundLayout;
    PageWebView mainWebView;
    PageWebView backWebView;
    PageWebView searchWebView;
    SelectionView caretStartView;
    SelectionView caretEndView;
    View anchorView;
    View backView;
    PageCurlView curlView;
    JsBridge jsBridge;
    JsPageBridge jsPageBridge;
    JsSearchBridge jsSearchBridge;
    public CountDownLatch loadLatch;
    PageEventHandler eventHandler;
    ImageView bookmarkImage;
    double horizontalGapRatio = 0.15;
    double edgeRatio = 0.1;
    BitmapCache bitmapCache = new BitmapCache();
    public String bookUrl = "";
    int defaultColor = -1;
    /**
     * -1 as a color int is opaque white.
     */
    int backgroundColor = defaultColor;
    int fontSize = 0;
    String fontName = "";
    int lineHeight = -1;
    boolean started = false;
    public RegionList annotationList = new RegionList(this);
    public ArrayList highlightRegions = new ArrayList<>();
    int layoutWidth = 0;
    int layoutHeight = 0;
    double pageWidth = 0.0;
    double pageHeight = 0.0;
    TtsEngine ttsEngine = null;
    boolean ttsActive = false;
    OverlayPlayer overlayPlayer = null;
    ParallelPageListener parallelListener = null;
    VideoListener videoListener = null;
    double curlQuality = 1.0;
    public ArrayList searchHighlights = new ArrayList<>();
    public String fontUnit = "px";
    public boolean useCache = true;
    boolean slowRender = false;
    boolean scrollMode = false;
    boolean searchHighlighting = false;
    boolean timerEnabled = true;
    boolean initialLayoutDone = false;
    public ArrayList webViews = new ArrayList<>();
    final Handler uiHandler = new MessageHandler(this);
    public boolean debugMode = false;
    public boolean forceLayout = false;
    boolean showPageShadow = true;
    boolean keyboardShown = false;
    double scrollTarget = 0.0;
    double scrollOffset = 0.0;
    public int webViewCount = 4;
    double cachedOffset = -1.0;
    public boolean webLayoutOnTop = false;
    public boolean reattachWebLayout = false;
    public boolean caretsRequested = false;
    private double savedPosition = 0.0;
    private int savedLoadReason = 0;
    public int savedScroll = 0;
    boolean chapterLoading = false;
    double lastDelta = 0.0;
    boolean delayBoost;

    // Copies the left half of the bitmap.
    private Bitmap leftHalf(Bitmap bitmap) {
        // Null, recycled or zero-width input gives null. With an odd width the middle column is
        // not copied.
        Bitmap half = null;
        if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() != 0) {
            half = Bitmap.createBitmap(bitmap.getWidth() / 2, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            new Canvas(half).drawBitmap(bitmap, 0.0F, 0.0F, paint);
        }
        return half;
    }

    /**
     * Locale.US keeps the integers in ASCII digits for the script.
     */
    private String getTextByIndexes(int startIndex, int startOffset, int endIndex, int endOffset) {
        return evaluateScriptSync(String.format(Locale.US, "getTextByUniqueIndexes(%d,%d,%d,%d)", Integer.valueOf(startIndex),
                Integer.valueOf(startOffset), Integer.valueOf(endIndex), Integer.valueOf(endOffset)));
    }

    /**
     * Uses the first occurrence of each marker. Returns null when end is missing or begins before
     * start's text ends. Example: "a[b]c" with "[" and "]" gives "b".
     */
    private String substringBetween(String text, String start, String end) {
        int startPos = text.indexOf(start);
        int endPos = text.indexOf(end);
        int from = startPos + start.length();
        int length = endPos - from;
        return from <= endPos && from >= 0 ? text.substring(from, endPos) : null;
    }

    // Moves to a position given as a fraction of the whole book.
    private void moveToPosition(double position) {
        double offset = 1.0;
        int size = book.spineItems.size();
        int index;
        // 1.0 or more always opens the last chapter at offset 1.0.
        if (position >= 1.0) {
            index = size - 1;
        } else {
            // The tiny epsilon keeps a position that is an exact chapter boundary from landing in
            // the chapter before through rounding. Example: 4 chapters at 0.6 gives 4 × 0.6000005
            // = 2.400002, so chapter 2 at offset about 0.4. Values at or below zero count as 0.
            double scaled = size * (4.999999987376214e-07 + (position <= 0.0 ? 0.0 : position));
            index = (int) scaled;
            if (index > size) {
                index = size - 1;
            }
            if (index < 0) {
                index = 0;
            }
            offset = scaled - index;
        }
        moveToPosition(offset, index);
    }

    /**
     * pagePosition is set before both branches so the same-chapter redraw and the chapter load
     * both read the new offset. A different chapter is loaded with loadReason 1.
     */
    private void moveToPosition(double offset, int chapter) {
        pagePosition = offset;
        if (chapterIndex == chapter) {
            prepareTurn();
            bitmapCache.reset();
            showPage(pageIndex);
            updateCurlPage();
        } else {
            chapterIndex = chapter;
            loadReason = 1;
            beginChapterLoad();
            loadChapter(chapterIndex);
        }
    }

    /**
     * Empty or missing regions are ignored. Type 0 posts a start event and type 2 an end event.
     * Any other type only records the selection.
     */
    private void postPlaybackEvent(int type, ContentPage highlight, RegionList regions) {
        if (highlight != null && regions != null && regions.size() != 0) {
            PageRegion first = regions.get(0);
            PageRegion last = regions.get(regions.size() - 1);
            this.selectedHighlight = highlight;
            this.selectedRegions = regions;
            switch (type) {
                case 0:
                    new Handler().post(new PlaybackStartRunnable(this, highlight, first, last));
                    break;
                case 2:
                    new Handler().post(new PlaybackEndRunnable(this, highlight, first, last));
                    break;
                default:
                    break;
            }
        }
    }

    private void scrollMainToPage(int page, boolean animate) {
        if (mainWebView != null) {
            scrollToPage(mainWebView, page);
            caretStartView.invalidate();
            caretEndView.invalidate();
        }
    }

    /**
     * Offsets are computed in page units, then multiplied by the view scale to get web view
     * pixels.
     */
    private void scrollToPage(PageWebView webView, int page) {
        if (webView != null) {
            double scale = getScale(webView);
            if (!scrollMode) {
                if (isRightToLeft()) {
                    if (isVerticalScrolling()) {
                        scrollTarget = pageHeight * page;
                    } else {
                        // Right-to-left horizontal pages count from the right edge. With
                        // contentWidth 3000 and pageWidth 1000, page 0 scrolls to 2000.
                        int contentHeight = webView.contentHeight;
                        if (isDoublePaged()) {
                            scrollTarget = webView.contentWidth - pageWidth * (page + 1);
                        } else {
                            scrollTarget = webView.contentWidth - pageWidth * (page + 1);
                        }
                    }
                } else {
                    scrollTarget = pageWidth * page;
                }
            } else {
                scrollTarget = pageHeight * page;
            }
            if (!scrollMode) {
                if (!isRightToLeft()) {
                    webView.scrollTo((int) (scale * scrollTarget), 0);
                } else if (!isVerticalScrolling()) {
                    webView.scrollTo((int) (scale * scrollTarget), 0);
                } else {
                    webView.scrollTo(0, (int) (scale * scrollTarget));
                }
            } else {
                webView.scrollTo(0, (int) (scale * scrollTarget));
            }
            // With the curl animation the view is snapshotted after scrolling, so the curl shows
            // the new page.
            if (animationType == PageAnimation.Curl && snapshotOnScroll) {
                snapshotView((View) webView);
            }
        }
    }

    /**
     * The height is 10 pixels less than the layout. In scroll mode the scroll layout's size is
     * used instead.
     */
    private void resizeLayout(PageWebView webView, boolean fullLayout) {
        evaluateScript(webView, String.format(Locale.US, "setFontUnit('%s')", fontUnit));
        String rightToLeft = "false";
        String falseValue = "false";
        if (isRightToLeft()) {
            rightToLeft = "true";
        }
        String doublePaged = isDoublePaged() ? "true" : "false";
        String full = fullLayout ? "true" : "false";
        int width = contentLayout.getWidth();
        int height = contentLayout.getHeight() - 10;
        if (scrollMode) {
            width = scrollLayout.getWidth();
            height = scrollLayout.getHeight() - 10;
        }
        // A font name containing "book fonts", in any case, is cleared and sent as an empty name.
        if (fontName.toLowerCase().contains("book fonts")) {
            fontName = "";
        }
        double rawSize = fontSize;
        // With an em unit fontSize is held in thousandths, so 1200 is sent as 1.2.
        double size = fontUnit.contains("em") ? rawSize / 1000.0 : rawSize;
        String slow = slowRender ? "true" : "false";
        String fixed = book.fixedLayout ? "true" : falseValue;
        String smooth = isSmoothScroll() ? "true" : "false";
        // Locale.US keeps a dot as the decimal separator in the %f values the script parses.
        String script = wrapScript(String.format(Locale.US, "resizeLayout(%d,%d,'%s',%f,%d,%f,%f,%s,%s,%s,%s,%s,%s)",
                Integer.valueOf(width), Integer.valueOf(height), fontName, Double.valueOf(size), Integer.valueOf(lineHeight),
                Double.valueOf(horizontalGapRatio), Double.valueOf(edgeRatio), doublePaged, full, rightToLeft, slow, fixed, smooth));
        if (getOSVersion() >= 19) {
            evaluateScript(webView, script);
        } else {
            evaluateScript(webView, script);
        }
    }

    private void setViewBounds(View view, int leftMargin, int topMargin, int width, int height) {
        new RelativeLayout.LayoutParams(-2, -2);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        view.setLayoutParams(params);
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        params.width = width;
        params.height = height;
    }

    /**
     * Reflection calls onPause or onResume; any failure is ignored.
     */
    private void setWebViewPaused(WebView view, boolean pause) {
        try {
            Class.forName("android.webkit.WebView").getMethod(pause ? "onPause" : "onResume", null).invoke(view, null);
        } catch (Exception e) {}
    }

    private void releaseImage(ImageView view) {}

    // Checks the format and checksums of a key of the form XXXX-XXXX-XXXX-XXXX.
    private boolean checkLicenseKey() {
        boolean valid = false;
        licenseChecked = true;
        licenseValid = false;
        if (licenseKey != null && licenseKey.length() == 19 && licenseKey.charAt(4) == '-' && licenseKey.charAt(9) == '-'
                && licenseKey.charAt(14) == '-') {
            String part1 = licenseKey.substring(0, 4);
            String part2 = licenseKey.substring(5, 9);
            String part3 = licenseKey.substring(10, 14);
            String part4 = licenseKey.substring(15, 19);
            int value1 = parseHex(part1);
            int value2 = parseHex(part2);
            int value3 = parseHex(part3);
            int value4 = parseHex(part4);
            if (value1 != -1 && value2 != -1 && value3 != -1 && value4 != -1 && value1 % 1277 == 1 && value2 % 2087 == 3
                    && value3 % 2837 == 0 && value4 % 3323 <= 5) {
                licenseValid = true;
                valid = licenseValid;
            }
        }
        return valid;
    }

    /**
     * applyFastDelays runs last and overrides several values. chapterLoadDelay ends at 100,
     * pageTurnDelay at 250 and highlightDelay at 50.
     */
    private void initDelays() {
        chapterLoadDelay = 1000;
        chapterReloadDelay = 1000;
        pageTurnDelay = 500;
        webViewDelay = 500;
        highlightDelay = 1200;
        searchDelay = 1200;
        caretDelay = 100;
        selectionDelay = 200;
        longPressDelay = 2000;
        layoutDelay = 250;
        hashDelay = 1500;
        scrollDelay = 200;
        refreshDelay = 100;
        curlHideDelay = 500;
        delayFactor = 1.0;
        applyFastDelays();
    }

    private void applyFastDelays() {
        chapterLoadDelay = 100;
        pageTurnDelay = 250;
        highlightDelay = 50;
        caretDelay = 100;
        // From API 19 on, webViewDelay is raised to 1000 ms.
        if (getOSVersion() >= 19) {
            webViewDelay = 1000;
        }
    }

    /**
     * The folder source is assigned after the zip source, so it wins when both are set. Failures
     * are only logged.
     */
    private void startContentServer() {
        try {
            ServerListener listener = new ServerListener(this);
            int port = ServerUtils.findFreePort();
            if (zipSource != null) {
                contentServer = new ContentServer(port, uiHandler, bookUrl, zipSource, listener);
            }
            if (folderSource != null) {
                contentServer = new ContentServer(port, uiHandler, bookUrl, folderSource, listener);
            }
            contentServer.start();
        } catch (Exception e) {
            logDebug(e.getMessage());
        }
    }

    private void stopContentServer() {
        if (contentServer != null) {
            contentServer.stop();
            contentServer = null;
        }
    }

    /**
     * 4 is INVISIBLE, so views keep their layout space while hidden.
     */
    private void hideContent() {
        frontImage.setVisibility(4);
        contentLayout.setVisibility(4);
    }

    /**
     * 0 is VISIBLE.
     */
    private void showContent() {
        frontImage.setVisibility(0);
        contentLayout.setVisibility(0);
    }

    /**
     * Hiding takes precedence; the curl view is brought forward only when content stays visible.
     */
    private void beginChapterLoad() {
        chapterLoading = true;
        if (hideDuringLoad) {
            hideContent();
        } else if (animationType == PageAnimation.Curl) {
            showCurlView();
        }
    }

    /**
     * If the main web view is INVISIBLE, this returns early. In that case hideDuringLoad stays set
     * and no page-changed event is sent.
     */
    final void endChapterLoad() {
        chapterLoading = false;
        if (animationType != PageAnimation.Curl) {
            showContent();
        }
        if (hideDuringLoad) {
            showContent();
        } else {
            if (mainWebView.getVisibility() == 4) {
                return;
            }
            onChapterLoaded();
            notifyPageChanged();
        }
        hideDuringLoad = false;
    }

    private void savePosition() {
        savedPagePosition = pagePosition;
        savedChapterIndex = chapterIndex;
    }

    /**
     * Before KitKat results come back synchronously and the chapter-finished event is sent here.
     * From KitKat on, findAll runs asynchronously and FindAllCallback receives the result.
     */
    final void searchCurrentChapter() {
        chapterHitCount = 0;
        if (!isKitKat()) {
            ArrayList list = findMatches(escapeForScript(searchKeyword));
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    SearchResult result = (SearchResult) list.get(i);
                    // Matches on the html or body node are skipped and not counted in either
                    // total.
                    if (searchListener != null && result != null && !result.nodeName.toLowerCase().equals("html")
                            && !result.nodeName.toLowerCase().equals("body")) {
                        totalHitCount++;
                        chapterHitCount++;
                        result.totalHits = totalHitCount;
                        result.chapterHits = chapterHitCount;
                        searchListener.onSearchResult(result);
                    }
                }
            }
            SearchResult finished = makeFinishedResult();
            if (searchListener != null) {
                searchListener.onChapterSearched(finished);
            }
        } else {
            // Backslashes are escaped before quotes; the other order would double the backslashes
            // added in front of quotes.
            String keyword = searchKeyword.replace("\\", "\\\\").replace("'", "\\'");
            String script = String.format(Locale.US, "findAll('%s')", keyword);
            searchWebView.evaluateJavascript(script, new FindAllCallback(this));
        }
    }

    private void resumeSearch() {
        stopRequested = false;
        pauseRequested = false;
        searchNextChapter();
    }

    /**
     * searchNextChapter post-increments searchChapterIndex before searching, so the chapter just
     * searched is searchChapterIndex - 1.
     */
    final SearchResult makeFinishedResult() {
        SearchResult result = new SearchResult();
        result.text = "Search Finished";
        result.chapterIndex = searchChapterIndex - 1;
        result.chapterTitle = book.getChapterTitle(result.chapterIndex);
        result.totalHits = totalHitCount;
        result.chapterHits = chapterHitCount;
        return result;
    }

    /**
     * The listener is called through a posted Runnable, after this method returns.
     * onSearchCompleted runs only outside inline mode.
     */
    private void completeSearch() {
        stopRequested = false;
        pauseRequested = false;
        chapterHitCount = 0;
        SearchResult result = makeFinishedResult();
        if (searchListener != null) {
            new Handler().post(new SearchFinishedRunnable(this, result));
        }
        if (!inlineMode) {
            onSearchCompleted();
        }
    }

    /**
     * A pause keeps searchChapterIndex unchanged, so resumeSearch continues with the chapter that
     * was not yet searched. A stop request or reaching the spine size ends the search.
     */
    private void searchNextChapter() {
        if (searchChapterIndex != book.spineItems.size() && !stopRequested) {
            if (pauseRequested) {
                stopRequested = false;
                pauseRequested = false;
                searchPaused = true;
            } else {
                searchInChapter(searchChapterIndex++);
            }
        } else {
            completeSearch();
        }
    }

    final void beforeCurlShown() {}

    /**
     * Configuration orientation 1 is portrait.
     */
    final boolean isPortrait() {
        return getResources().getConfiguration().orientation == 1;
    }

    /**
     * -1.0 marks that no offset is cached.
     */
    private void resetScrollState() {
        scrollOffset = 0.0;
        cachedOffset = -1.0;
    }

    final void initialize() {
        try {
            setHapticFeedbackEnabled(false);
            touchHandler = new TouchHandler(this, this);
            if (inlineMode) {
                setupInline();
            }
            curlView.setBackgroundColor(backgroundColor);
            resetScrollState();
            // Allow network calls on the UI thread.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitNetwork().build());
            initWebViews();
            initLayout();
            // Startup waits three layout delays, 750 ms with the default 250.
            new Handler().postDelayed(new StartupRunnable(this), layoutDelay * 3);
        } catch (Exception e) {}
    }

    /**
     * Before API 19 the refresh runs at once; later versions defer it by layoutDelay.
     */
    final void relayoutWebViews() {
        if (getOSVersion() < 19) {
            initLayout();
            initWebViews();
            refresh();
        } else {
            initLayout();
            initWebViews();
            new Handler().postDelayed(new LayoutRunnable(this), layoutDelay);
        }
    }

    // Returns a fixed scale for known device codenames, or -1.0 for others.
    private double getDeviceDensityOverride() {
        String modelName = getModelName();
        String deviceName = getDeviceName();
        double crespoScale = modelName.equalsIgnoreCase("crespo") || deviceName.equalsIgnoreCase("crespo") ? 1.5 : -1.0;
        double maguroScale = modelName.equalsIgnoreCase("maguro") || deviceName.equalsIgnoreCase("maguro") ? 2.0 : crespoScale;
        double makoScale = modelName.equalsIgnoreCase("mako") || deviceName.equalsIgnoreCase("mako") ? 2.0 : maguroScale;
        double m250lScale = modelName.equalsIgnoreCase("SHW-M250L") || deviceName.equalsIgnoreCase("SHW-M250L") ? 1.0 : makoScale;
        double e210sScale = modelName.equalsIgnoreCase("SHV-E210S") || deviceName.equalsIgnoreCase("SHV-E210S")
                ? 1.3333333730697632 : m250lScale;
        double e300lScale = modelName.equalsIgnoreCase("SHV-E300L") || deviceName.equalsIgnoreCase("SHV-E300L") ? 2.0 : e210sScale;
        double m380wScale = modelName.equalsIgnoreCase("SHW-M380W") || deviceName.equalsIgnoreCase("SHW-M380W") ? 1.0 : e300lScale;
        double m480wScale = modelName.equalsIgnoreCase("SHW-M480W") || deviceName.equalsIgnoreCase("SHW-M480W") ? 1.0 : m380wScale;
        double grouperScale = modelName.equalsIgnoreCase("grouper") || deviceName.equalsIgnoreCase("grouper")
                ? isPortrait() ? 1.3309859037399292 : 1.3307691812515259 : m480wScale;
        return modelName.equalsIgnoreCase("flo") || deviceName.equalsIgnoreCase("flo") ? 2.0 : grouperScale;
    }

    private void refreshAllWebViews() {
        for (int i = 0; i < webViews.size(); i++) {
            refreshWebView((PageWebView) webViews.get(i));
        }
    }

    // Delay before a loaded chapter is shown, depending on the chapter, load reason and device.
    private long getLoadDelay(long requested) {
        long clamped = 250L;
        long delay = 600L;
        if (!isHeavyChapter(chapterIndex)) {
            if (slowRender) {
                delay = 200L + 100L;
            } else {
                delay = 200L;
            }
            if (hasMediaOverlay()) {
                delay += 200L;
            }
        } else {
            if (requested < 100L) {
                requested = 250L;
            }
            if (requested <= 200L || requested >= 600L) {
                clamped = requested;
            }
            if (clamped < 600L || clamped >= 1000L) {
                delay = clamped;
            }
            if (delay >= 1000L) {
                delay = 1000L;
            }
        }
        // Reasons 8 and 16 each add 800 ms, and a low-speed device adds 1000. delayBoost then adds
        // 200 and the sum is scaled by delayFactor. A light chapter loaded for reason 16 with
        // factor 1.0 waits 200 + 800 = 1000 ms.
        if (loadReason == 8) {
            logDebug("delay for HASH 800");
            delay += 800L;
        }
        if (loadReason == 16) {
            logDebug("delay for Search 1500");
            delay += 800L;
        }
        if (isLowSpeedDevice()) {
            logDebug("delay for LowSpeed 1000");
            delay += 1000L;
        }
        return (int) ((delayBoost ? delay + 200L : delay) * delayFactor);
    }

    // Copies the right half of the bitmap.
    private Bitmap rightHalf(Bitmap bitmap) {
        Bitmap half = null;
        if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() != 0) {
            half = Bitmap.createBitmap(bitmap.getWidth() / 2, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            new Canvas(half).drawBitmap(bitmap, -bitmap.getWidth() / 2, 0.0F, paint);
        }
        return half;
    }

    private void createSelection(int startIndex, int startOffset, int endIndex, int endOffset) {
        String script = String.format(Locale.US, "createSelectionByUniqueIndexes(%d,%d,%d,%d)", Integer.valueOf(startIndex),
                Integer.valueOf(startOffset), Integer.valueOf(endIndex), Integer.valueOf(endOffset));
        evaluateScript(mainWebView, script);
    }

    private void movePage(PageWebView webView, int page) {
        evaluateScript(webView, String.format(Locale.US, "movePage(%d);", Integer.valueOf(page)));
    }

    private void loadUrl(PageWebView webView, String url) {
        if (webView != null) {
            try {
                webView.loadUrl(url);
                webView.refreshDrawableState();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void fillParent(View view) {
        new RelativeLayout.LayoutParams(-2, -2);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        // Rules 9 and 10 align to the parent's left and top; -1 width and height match the parent.
        params.addRule(9, -1);
        params.addRule(10, -1);
        params.width = -1;
        params.height = -1;
        view.setLayoutParams(params);
    }

    private void relayout() {
        updateLayout();
    }

    /**
     * Removing and re-adding moves webLayout to the end of the child list. The curl view is hidden
     * after curlHideDelay.
     */
    final void showWebLayout() {
        if (reattachWebLayout) {
            contentLayout.removeView(webLayout);
            contentLayout.addView(webLayout);
        }
        contentLayout.bringChildToFront(webLayout);
        webLayoutOnTop = true;
        new Handler().postDelayed(new CurlHideRunnable(this), curlHideDelay);
    }

    final void bringWebLayoutToFront() {
        contentLayout.bringChildToFront(webLayout);
        webLayoutOnTop = true;
        if (getWebViewVersion() < 44) {
            contentLayout.invalidate();
        }
    }

    private void showCurlView() {
        if (animationType == PageAnimation.Curl) {
            beforeCurlShown();
            contentLayout.bringChildToFront(curlView);
            webLayoutOnTop = false;
            if (getWebViewVersion() < 44) {
                invalidate();
                contentLayout.invalidate();
            }
        }
    }

    /**
     * Curl pages are 1-based. Left-to-right adds 1, or 2 when double-paged. Right-to-left counts
     * from the end: with 10 pages and pageIndex 0, the single-paged page is 10.
     */
    final void updateCurlPage() {
        if (curlView != null && mainWebView != null && animationType == PageAnimation.Curl) {
            if (!isRightToLeft()) {
                if (isDoublePaged()) {
                    if (curlView != null) {
                        curlView.setPage(pageIndex + 2);
                    }
                } else if (curlView != null) {
                    curlView.setPage(pageIndex + 1);
                }
            } else if (isDoublePaged()) {
                int page = getPageCount() - pageIndex + 1;
                if (curlView != null) {
                    curlView.setPage(page);
                }
            } else {
                int page = getPageCount() - pageIndex;
                if (curlView != null) {
                    curlView.setPage(page);
                }
            }
            onPageShown(pageIndex);
        }
    }

    /**
     * Touch coordinates are converted to content coordinates first. Before KitKat this blocks for
     * up to 500 ms.
     */
    final void requestCarets() {
        caretsRequested = true;
        String script = String.format(Locale.US, "getCarets(%d,%d)", Integer.valueOf(toContentX(touchX)), Integer.valueOf(toContentY(touchY)));
        if (!isKitKat()) {
            handleCarets(runScriptAndWait(script, 500));
        } else {
            mainWebView.evaluateJavascript(script, new CaretsCallback(this));
        }
    }

    private void scrollToFirstPage() {
        goToPage(0);
    }

    /**
     * pagePosition and loadReason are saved and restored around the provider call, so changes made
     * there do not carry over.
     */
    final void loadHighlights() {
        savedPosition = pagePosition;
        savedLoadReason = loadReason;
        savedScroll = mainWebView.getCurrentScroll();
        annotationList = new RegionList(this);
        highlightRegions = new ArrayList<>();
        HighlightList highlights = highlightProvider.getHighlights(chapterIndex);
        // Search highlights are added only for a load with reason 16; any other load clears them.
        if (loadReason == 16) {
            highlights.add(searchHighlight);
            for (ContentPage highlight : (ArrayList<ContentPage>) searchHighlights) {
                highlights.add(highlight);
            }
        } else {
            searchHighlights.clear();
        }
        pagePosition = savedPosition;
        loadReason = savedLoadReason;
        processedHighlightCount = 0;
        totalHighlightCount = highlights.size();
        // Before KitKat rects are fetched synchronously. A null result for any highlight returns
        // before drawHighlights, so nothing is drawn.
        if (!isKitKat()) {
            for (int i = 0; i < highlights.size(); i++) {
                ContentPage highlight = highlights.get(i);
                RegionList regions = getRects(highlight.startIndex, highlight.startOffset, highlight.endIndex, highlight.endOffset, true);
                if (regions == null) {
                    return;
                }
                for (int k = 0; k < regions.size(); k++) {
                    regions.get(k).highlight = highlight;
                }
                annotationList.addAll(regions);
            }
            drawHighlights();
            return;
        }
        // From KitKat on each highlight's rects arrive in RectsCallback; processedHighlightCount
        // and totalHighlightCount track completion.
        for (int i = 0; i < highlights.size(); i++) {
            ContentPage highlight = highlights.get(i);
            String script = String.format(Locale.US, "getRects(%d,%d,%d,%d)", Integer.valueOf(highlight.startIndex),
                    Integer.valueOf(highlight.startOffset), Integer.valueOf(highlight.endIndex), Integer.valueOf(highlight.endOffset));
            logDebug("highlight script called");
            mainWebView.evaluateJavascript(script, new RectsCallback(this, this, highlight));
        }
    }

    /**
     * One-shot task after 750 ms, only while timerEnabled is set.
     */
    private void startDelayTimer() {
        if (timerEnabled) {
            PageTimerTask task = new PageTimerTask(this);
            delayTimer = new Timer();
            delayTimer.schedule(task, 750L);
        }
    }
}
