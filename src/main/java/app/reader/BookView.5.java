package app.reader;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BookView extends RelativeLayout implements CurlAnimationListener, SelectionViewListener, PageTurnPolicy, GestureDetector.OnGestureListener {
    Bitmap pageBitmap;
    Bitmap bottomBitmap;
    Bitmap curlBackBitmap;
    Bitmap curlBitmap;
    Bitmap overlayBitmap;
    public PageLayout curlView;
    boolean flipping;
    int pageState;
    int chapterIndex;
    int pendingIndex;
    int chapterMode;
    double pageFactor;
    PageSwitchListener pageMovedListener;
    double flipProgress;
    double flipStep;
    double selectionOffset;
    int savedPage;
    EpubParser book;
    boolean hasNextPage;
    ChapterListener pageReadyListener;
    HighlightHandler chapterLoader;
    TextProvider pageFormatter;
    ViewState loadStateHolder;
    boolean isAnimating;
    PageAnimation animationType;
    public int bookId;
    ContentPage chapterPage;
    int pagesInChapter;
    int fontSize;
    float density;
    boolean isPaused;
    int columnCount;
    int chapterIndex2;
    String documentName;
    int pageNumber;
    boolean activated;
    boolean autoPlaying;
    boolean hasFinishedLoad;
    int pageWidthValue;
    boolean pageLocked;
    int chapterTextLength;
    public Timer autoFlipTimer;
    boolean animationRunning;
    ImageView coverImage;
    boolean searchPending;
    Timer pageTimer;
    RelativeLayout curlContainer;
    RelativeLayout bottomBar;
    int statusBarHeight;
    ImageView rightImage;
    private ResourceLoader2 contentListener;
    private ZipResolver contentProvider;
    private int reloadDelayTimeForRotation;
    private int bottomMargin;
    private int animDuration;
    private int overlayDelay;
    private int bringDelayTime;
    RelativeLayout contentLayer;
    private boolean errorFlag;
    int errorCount;
    RelativeLayout captureLayout;
    PageWebView mainWebView;
    PageWebView loaderWebView;
    PageWebView prevWebView;
    GestureHandler gestureHandler;
    SelectionView curlView2;
    SelectionView curlViewBack;
    View anchorView;
    View backgroundView;
    PageCurlView pageCache;
    MessageHandler messageReceiver;
    JsEvaluator jsEvaluator;
    JsCallHolder bookmarkStyle;
    public CountDownLatch loadLatch;
    public CountDownLatch jsLatch;
    NavPoint navigationState;
    ImageView imageView;
    ImageView bottomImage;
    Bitmap backgroundBitmap;
    double edgeRatio = 0.1;
    BitmapCache bitmapCache = new BitmapCache();
    boolean canNavigate = false;
    public String bookPath = "";
    public String bookUrl = "";
    boolean isRefreshing = false;
    int whiteColor = -1;
    int blackColor = -16777216;
    int backgroundColor = whiteColor;
    int foregroundColor = blackColor;
    int pendingActions = 0;
    boolean isSearching = false;
    public ArrayList bookmarks = new ArrayList<>();
    int animationFrame = 0;
    double pageProgress = 0.0;
    boolean atEdge = false;
    OverlayPlayer flipAnimator = null;
    double curlQuality = 1.0;
    public boolean backgroundSet = false;
    public boolean checkDevices = false;
    public ArrayList touchHandlers = new ArrayList<>();
    public ArrayList highlightMarks = new ArrayList<>();
    public boolean overlayVisible = false;
    public boolean allowIframe = true;
    public boolean busy = false;
    int lastPage = 0;
    boolean pendingTurn = false;
    boolean rotationPending = false;
    public ArrayList pageWebViews = new ArrayList<>();
    private float rotationFactor = 1.0F;
    boolean vibrationEnabled = true;
    boolean pageReady = false;
    public double flipAmount = 0.0;
    double cachedDpf = 0.0;
    public int webViewCount = 4;
    boolean extractText = false;
    PageWebView nextWebView = null;
    boolean timerStopped = true;
    Timer periodicTimer = null;
    public boolean overlayShown = false;
    public boolean segmentsRequested = false;
    boolean destroyPending = false;
    double edgeTop = 0.0;
    double edgeBottom = 0.0;
    double edgeLeft = 0.0;
    double edgeRight = 0.0;

    private void showWebView(PageWebView webView) {
        // The move happens only when the view is not already the first child of bottomBar.
        if (webView != null && bottomBar.getChildAt(0) != webView) {
            recycleSideView();
            ((ViewGroup) webView.getParent()).removeView(webView);
            bottomBar.addView(webView);
            webView.setVisibility(View.VISIBLE);
            // Hardware layer types exist only from API 11 on.
            if (getOSVersion() > 10) {
                setHardwareLayer(webView);
                setHardwareLayer(bottomBar);
                setHardwareLayer(curlContainer);
            }
            refreshView(webView);
        }
    }

    private void sendTouchDown(int x, int y) {
        MotionEvent motionEvent = obtainMotionEvent(x, y, 0);
        if (motionEvent != null) {
            pageCache.handleTouch(motionEvent);
        }
    }

    private void setupWebView(PageWebView webView) {
        try {
            this.errorFlag = false;
            evaluateScript(webView, PageScripts.buildPageScript());
            if (pageFormatter != null) {
                String firstText = pageFormatter.getFirstText(this.chapterIndex);
                if (firstText != null) {
                    evaluateScript(webView, firstText);
                }
            }
            // Black is the default text colour, so the colour script runs only for another colour.
            if (foregroundColor != blackColor) {
                setForegroundColor(webView, foregroundColor);
            }
            applyLayout(webView, false);
            if (flipping) {
                insertElements();
            }
        } catch (Exception error) {
            logDebug(error.getMessage());
        }

    }

    final void sendTouchUp(int x, int y) {
        MotionEvent motionEvent = obtainMotionEvent(x, y, 1);
        if (motionEvent != null) {
            pageCache.handleTouch(motionEvent);
        }

    }

    /**
     * Returns true if the given web view has been waiting at least its cooldown time
     * since its last touch; the cooldown is doubled on low-end devices.
     */
    private boolean isPageReady(PageWebView webView) {
        if (webView == null || !webView.zoomEnabled) {
            return false;
        }
        long now = System.currentTimeMillis();
        // Math.abs makes the elapsed time non-negative whichever timestamp is later.
        long elapsed = Math.abs(webView.lastTouchTime - now);
        // The cast to double keeps the fraction. Worked example: verticalOffset 5 gives 5 / 50 *
        // 1000 = 100 ms, or 200 ms on a low-end device.
        long cooldownMs = (long) ((double) webView.verticalOffset / 50 * 1000.0);
        if (isLowEndDevice()) {
            cooldownMs = (long) ((double) cooldownMs * 2.0);
        }
        return elapsed >= cooldownMs;
    }

    /**
     * Returns the (negative) time still missing until the web view's cooldown has passed,
     * or 0 when it has passed or the web view is not waiting.
     */
    private long getDelayRemaining(PageWebView webView) {
        if (!webView.zoomEnabled) {
            return 0;
        }
        long now = System.currentTimeMillis();
        long elapsed = Math.abs(webView.lastTouchTime - now);
        long cooldownMs = (long) ((double) webView.verticalOffset / 50 * 1000.0);
        if (isLowEndDevice()) {
            cooldownMs = (long) ((double) cooldownMs * 2.0);
        }
        // Worked example: with a 100 ms cooldown and 30 ms elapsed, this returns -70. Callers must
        // treat any value below zero as still waiting.
        return elapsed < cooldownMs ? elapsed - cooldownMs : 0;
    }

    /**
     * Parses one search hit of the form "n0#####n1#####n2#####pos#####name#####text".
     */
    private NodeInfo parsePage(String raw) {
        try {
            // The literals "end" and "not_found" (any case) mark the absence of a hit rather than
            // a hit.
            boolean isEmpty = raw == null || raw.isEmpty() || raw.equalsIgnoreCase("end") || raw.equalsIgnoreCase("not_found") || raw.length() == 0;
            if (isEmpty) {
                return null;
            }
            // Fields are nodeIndex, startOffset, endOffset, charPosition, nodeName and text, in
            // that order. Fewer than six fields yields null. Any text after a further "#####" is
            // dropped, because only parts[5] is kept.
            String[] parts = raw.split("#####");
            if (parts.length < 6) {
                return null;
            }
            NodeInfo nodeInfo = new NodeInfo();
            nodeInfo.text = unescapeText(parts[5]);
            nodeInfo.nodeName = parts[4];
            nodeInfo.nodeIndex = parseNumber(parts[0]);
            nodeInfo.startOffset = parseNumber(parts[1]);
            nodeInfo.endOffset = parseNumber(parts[2]);
            // pageNumber is one-based here, while chapterIndex is zero-based.
            nodeInfo.chapterIndex = pageNumber - 1;
            nodeInfo.chapterFile = book.getSpineFile(nodeInfo.chapterIndex);
            nodeInfo.secondaryIndex = chapterIndex2;
            nodeInfo.columnCount = columnCount;
            if (parts[3].equals("NaN")) {
                nodeInfo.charPosition = 0;
            } else {
                nodeInfo.charPosition = parseNumber(parts[3]);
            }
            // Worked example: charPosition 250 in a chapter of 1000 characters gives chapterRatio
            // 0.25. With chapterIndex 2 of 10 spine items, bookRatio is (2 + 0.25) / 10 = 0.225. A
            // zero chapterTextLength gives 0.0 instead of dividing by zero.
            nodeInfo.chapterRatio = chapterTextLength != 0 ? ((double) nodeInfo.charPosition) / chapterTextLength : 0.0;
            nodeInfo.bookRatio = (((double) nodeInfo.chapterIndex) + nodeInfo.chapterRatio) / ((double) book.spineItems.size());
            nodeInfo.chapterTextLength = chapterTextLength;
            nodeInfo.chapterCount = book.spineItems.size();
            return nodeInfo;
        } catch (Exception e) {
            return null;
        }
    }

    private boolean isSameIndex(int index1, int index2) {
        return index1 == index2;
    }

    /**
     * Splits the raw search output at "=====" into hits, skipping hits that are already
     * in the result list.
     */
    private ArrayList parseSearchResults(String raw) {
        ArrayList result = null;
        if (raw == null || raw.isEmpty() || raw.length() == 0) {
            return result;
        }
        // Appending "END" keeps a trailing "=====" from being dropped by split(), which discards
        // trailing empty strings. The last piece then reads "END", which parsePage rejects. A
        // non-empty input always splits into at least one entry, so the result is null only for
        // null or empty input.
        String[] entries = (String.valueOf(raw) + "END").split("=====");
        if (entries.length != 0) {
            result = new ArrayList();
            for (int i = 0; i < entries.length; i++) {
                NodeInfo page = parsePage(entries[i]);
                if (page != null && !isDuplicate(result, page)) {
                    result.add(page);
                }
            }
        }
        return result;
    }

    private void clearFirstBitmap(PageWebView webView) {
        if (webView != null && animationType == PageAnimation.Curl && webView.frontBitmap != null) {
            // This runs in curl mode only, and the field is reset to null even when the bitmap was
            // already recycled.
            if (!webView.frontBitmap.isRecycled()) {
                webView.frontBitmap.recycle();
                logDebug("skyWebView " + webView.horizontalOffset + " first is recycled !!!!!!!!!!!!!!!!!!! in clear....");
            }
            webView.frontBitmap = null;
        }
    }

    private String findAll2(String keyword) {
        return evaluateJs(String.format(Locale.US, "findAll('%s')", escapeJsString(keyword)));
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // The keyword ends up inside a single-quoted JavaScript literal in findAll('%s').
            // Quotes and backslashes are escaped so they cannot close or break that literal.
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private void clearLastBitmap(PageWebView webView) {
        if (webView != null && animationType == PageAnimation.Curl && webView.backBitmap != null) {
            if (!webView.backBitmap.isRecycled()) {
                webView.backBitmap.recycle();
            }
            webView.backBitmap = null;
        }
    }

    private void logDebug(String message) {
        if (message != null && EpubUtil.isLoggingEnabled()) {
            Log.w("EPub", message);
        }
    }

    /**
     * Parses the first segment of the text, between "#####" and "&#####".
     */
    private TextSegment parseFirstSegment(String text) {
        return parseLinkInfo(substringBetween(text, "#####", "&#####"));
    }

    private TextSegment parseSecondSegment(String selectedText) {
        return parseLinkInfo(substringBetween(selectedText, "&#####", "&#####FIN"));
    }

    private void loadSegments(String text) {
        // The expected layout is "#####first&#####second&#####FIN". If either part fails to parse,
        // nothing is shown.
        TextSegment firstSegment = parseFirstSegment(text);
        TextSegment secondSegment = parseSecondSegment(text);
        if (firstSegment == null || secondSegment == null) {
            searchPending = false;
        } else {
            layoutCurlView();
            searchPending = true;
            vibrate(100);
            this.curlView2.segments[0] = firstSegment;
            this.curlView2.segments[1] = secondSegment;
            this.curlView2.showSegments(true);
        }
        // The request flag is cleared whether or not segments were found.
        segmentsRequested = false;
    }

    private void vibrate(int milliseconds) {
        if (isVibrationEnabled()) {
            try {
                Vibrator vibrator = (Vibrator) getContext().getSystemService("vibrator");
                if (getOSVersion() > 10) {
                    // hasVibrator() exists only from API 11 on, so older versions vibrate without
                    // the check.
                    if (vibrator.hasVibrator()) {
                        vibrator.vibrate(milliseconds);
                    }
                } else
                    vibrator.vibrate(milliseconds);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadMainUrl(String url) {
        loaderWebView.loadUrl(url);
    }

    private void refreshPage(int index) {
        if (mainWebView != null) {
            setCurrentPage(index, false);
            displayWebView(mainWebView);
        }
    }

    private void loadSecondaryUrl(String url) {
        prevWebView.loadUrl(url);
    }

    private PageWebView findClosestWebView(int index) {
        PageWebView result = null;
        // A view with horizontalOffset -1 is returned at once. Otherwise the view whose offset
        // lies farthest from index wins.
        int minDistance = -100;
        for (int i = 0; i < pageWebViews.size(); i++) {
            PageWebView candidate = (PageWebView) pageWebViews.get(i);
            if (candidate.horizontalOffset != -1) {
                int absDiff = Math.abs(candidate.horizontalOffset - index);
                if (absDiff > minDistance) {
                    minDistance = absDiff;
                    result = candidate;
                }
            } else {
                result = candidate;
                break;
            }
        }
        return result;
    }

    private String toUtf8(String text) {
        String result = null;
        try {
            // A null text throws inside the try, so this returns null.
            result = new String(text.getBytes("UTF-8"), "UTF-8");
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    private PageWebView findWebViewByIndex(int index) {
        PageWebView result = null;
        // This requires pageWebViews to hold at least webViewCount entries. Null means no view
        // holds that index.
        for (int i = 0; i < webViewCount; i++) {
            PageWebView candidate = (PageWebView) pageWebViews.get(i);
            if (candidate.horizontalOffset == index) {
                result = candidate;
                break;
            }
        }
        return result;
    }

    private String readPage(String script) {
        return runScriptAndWait(script, 1000);
    }

    private void cachePage(int index) {
        cacheCurlBitmap(index);
    }

    private void runJavascript2(String js) {
        loadSecondaryUrl("javascript:" + js);
    }

    private String evaluateJs(String script) {
        bookmarkStyle.evaluate(script);
        try {
            // The wait is capped at 2 s, and bookmarkStyle.text is returned whether or not the
            // latch reached zero. A latch that has already reached zero does not block, so later
            // calls return at once.
            jsLatch.await(2000, TimeUnit.MILLISECONDS);
        } catch (Exception ex) {
        }
        return bookmarkStyle.text;
    }

    /**
     * Renders the given page into a Bitmap and stores it in the bitmap cache, so the
     * curl animation can use it without rendering again.
     */
    private void cacheCurlBitmap(int index) {
        try {
            Bitmap bitmap;
            // Caching happens only in curl mode, for an in-range page that is not cached yet.
            // Repeated calls for the same index are therefore no-ops.
            if (this.animationType != PageAnimation.Curl || index < 0 || index >= getPageCount() || this.bitmapCache.getEntry(index) != null) {
                return;
            }
            int savedIndex = this.savedPage;
            // setPageSilently positions the capture layout on the requested page. savedPage is put
            // back after the bitmap is stored.
            setPageSilently(index);
            try {
                bitmap = Bitmap.createBitmap(this.captureLayout.getWidth(), this.captureLayout.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                this.captureLayout.draw(canvas);
                if (this.curlQuality < 1.0) {
                    // Worked example: a capture height of 1600 with curlQuality 0.5 is stored at
                    // height 800. Because of scaleBitmap, the stored bitmap is then RGB_565.
                    bitmap = scaleBitmapToHeight(bitmap, (int) (((double) this.captureLayout.getHeight()) * this.curlQuality));
                }
            } catch (Exception exception) {
                return;
            }
            BitmapEntry entry = new BitmapEntry(index, bitmap);
            this.bitmapCache.addEntry(entry);
            this.savedPage = savedIndex;
        } catch (Exception ex) {
            this.logDebug(ex.getMessage());
        }
    }

    public void markBusy() {
        this.busy = true;
    }

    public boolean isKitKat() {
        return getOSVersion() >= 19;
    }

    public void destroy() {

        logDebug("destory() called");

        // The main view is paused before the page web views are blanked and destroyed.
        if (this.mainWebView != null) {
            this.mainWebView.onPause();
            if (this.destroyPending) {
                this.loadChapter2(0);
            } else {
                this.mainWebView.loadUrl("about:blank");
            }
        }
        EpubUtil.reset();

        if (this.autoFlipTimer != null) {
            this.autoFlipTimer.cancel();
            this.autoFlipTimer = null;
        }
        // Each view is loaded with about:blank before destroy(), and the list is emptied so no
        // destroyed view is reused.
        if (this.pageWebViews != null) {
            for (int i = 0; i < this.pageWebViews.size(); i++) {
                PageWebView child = (PageWebView) this.pageWebViews.get(i);
                child.onPause();
                child.loadUrl("about:blank");
                setWebViewPaused((WebView) child, true);
                child.removeAllViews();
                child.destroy();
            }
            this.pageWebViews.clear();
        }
        if (this.captureLayout != null) {
            this.captureLayout.removeAllViews();
        }
        if (this.curlContainer != null) {
            this.curlContainer.removeAllViews();
        }
        if (this.contentLayer != null) {
            this.contentLayer.removeAllViews();
        }
        if (this.contentProvider != null) {
            this.contentProvider = null;
        }
        if (this.contentListener != null) {
            this.contentListener = null;
        }
        if (this.atEdge && this.flipAnimator != null) {
            this.flipAnimator.destroy();
        }
        if (!this.hasFinishedLoad) {
            this.restoreOrientation();
        }
        // Bitmaps are recycled only after the layouts are cleared, and each one is checked so a
        // recycled bitmap is not recycled twice.
        if (this.bitmapCache != null) {
            this.bitmapCache.clearAll();
        }
        if (this.backgroundBitmap != null && !this.backgroundBitmap.isRecycled()) {
            this.backgroundBitmap.recycle();
        }
        if (this.pageBitmap != null && !this.pageBitmap.isRecycled()) {
            this.pageBitmap.recycle();
        }
        if (this.bottomBitmap != null && !this.bottomBitmap.isRecycled()) {
            this.bottomBitmap.recycle();
        }
        if (this.curlBackBitmap != null && !this.curlBackBitmap.isRecycled()) {
            this.curlBackBitmap.recycle();
        }
        if (this.curlBitmap != null && !this.curlBitmap.isRecycled()) {
            this.curlBitmap.recycle();
        }
        if (this.overlayBitmap != null && !this.overlayBitmap.isRecycled()) {
            this.overlayBitmap.recycle();
        }
        this.stopAutoPlay();
        this.stopSearchTask();
    }

    void finishRotation() {
        hasNextPage = false;
        new Handler().postDelayed(new ReloadRunnable(this), bottomMargin);
    }

    public boolean isAutoPlaying() {
        return this.autoPlaying;
    }

    public boolean isVibrationEnabled() {
        return this.vibrationEnabled;
    }

    /**
     * Starts rotation handling unless the view is busy or auto playing; the page is
     * reloaded after a delay.
     */
    public void handleRotation() {
        try {
            logDebug("processRotation");
            animationRunning = true;
            clearOtherWebViews(mainWebView);
            // Rotation is ignored while auto playing or in any state other than NORMAL or
            // ROTATING. The page reload is posted after reloadDelayTimeForRotation ms.
            if (loadStateHolder == ViewState.NORMAL || loadStateHolder == ViewState.ROTATING) {
                if (!autoPlaying) {
                    hasNextPage = true;
                    setTouchEnabled(false);
                    beginRotation();
                    if (loadStateHolder == ViewState.NORMAL || loadStateHolder == ViewState.ROTATING) {
                        loadStateHolder = ViewState.BUSY;
                        setPageListener(loadStateHolder);
                    }
                    if (backgroundSet) {
                        changeBackgroundColor(backgroundColor);
                    }
                    if (getOSVersion() >= 19) {
                        setWideViewPort(true);
                    }
                    isAnimating = true;
                    beginFlip();
                    if (!hasFinishedLoad) {
                        lockOrientation();
                    }
                    // flipProgress advances by half a step here, not a full one.
                    flipProgress += flipStep / 2.0;
                    pageState = 1;
                    new Handler().postDelayed(new RotationRunnable(this), reloadDelayTimeForRotation);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    long computeAnimationTime() {
        // The division is integer division before the 2.5 factor. Worked example: a delay of 8005
        // gives 800 * 2.5 = 2000 ms. Anything under 1200 is raised to 1200. animDuration keeps the
        // value before rotationFactor is applied.
        long duration = (long) (computePageDelay() / 10L * 2.5);
        this.animDuration = (int) duration;
        if (this.animDuration < 1200) {
            this.animDuration = 1200;
            duration = this.animDuration;
        }
        return (int) (duration * this.rotationFactor);
    }

    public void nudgeScroll() {
        if (animationType != PageAnimation.Curl) {
            // Scrolling out and straight back leaves the offset unchanged while making the web
            // view redraw.
            if (isFullScreenPaging()) {
                mainWebView.scrollBy(0, 100);
                mainWebView.scrollBy(0, -100);
            } else {
                mainWebView.scrollBy(100, 0);
                mainWebView.scrollBy(-100, 0);
            }
        }
    }

    boolean isRecentlyTouched() {
        long t0 = System.currentTimeMillis();
        // lastDrawTime within the last 100 ms, in either direction, counts as recent.
        return Math.abs(mainWebView.lastDrawTime - t0) < 100;
    }

    public boolean isSdkAtLeast14() {
        return Build.VERSION.SDK_INT >= 14;
    }

    public boolean isBlacklistedDevice() {
        boolean blacklisted = true;

        if (checkDevices) {

            String[] devices = {"SHV-E210S", "SHV-E300L", "SHW-M480W",
                    "mako"};
            String[] devices2 = {"SHW-M250L", "crespo", "SHW-M380W",
                    "grouper", "flo"};

            String model = getModelName();
            String product = getDeviceName();
            for (int i = 0; i < devices.length; i++) {
                String device = devices[i];
                if (device.equalsIgnoreCase(model)
                        || device.equalsIgnoreCase(product)) {
                    checkDevices = false;
                    return true;
                }
            }
            for (int i = 0; i < devices2.length; i++) {
                String device = devices2[i];
                if (device.equalsIgnoreCase(model)
                        || device.equalsIgnoreCase(product)) {
                    checkDevices = false;
                    return false;
                }
            }

            if (checkDevices) {
                return false;
            }
        } else {
            return blacklisted;
        }
        return blacklisted;
    }

    boolean isFlagged() {
        return extractText;
    }

    boolean hasPendingWebView() {
        boolean found = false;
        for (int i = 0; i < pageWebViews.size(); i++) {
            PageWebView child = (PageWebView) pageWebViews.get(i);
            // This is true when a view holds the current chapter but zoomEnabled is still false.
            if (child.horizontalOffset == chapterIndex && !child.zoomEnabled) {
                found = true;
                break;
            }
        }
        return found;
    }

    public void updateOverlay() {
        Rect rect = getMarginRect();
        setLayoutBounds(contentLayer, rect.left, rect.top, rect.width(), rect.height() - 1);
        new Handler().postDelayed(new HideOverlayRunnable(this), overlayDelay);
    }

    public boolean isReadyToShow() {
        boolean ready;
        // Portrait mode depends on curlBackBitmap, and landscape mode on bottomBitmap.
        if (isPortrait()) {
            if (curlBackBitmap == null) {
                ready = false;

            } else {
                ready = true;

            }
        } else {
            if (bottomBitmap == null) {
                ready = false;

            } else {
                ready = true;

            }
        }

        return ready;
    }

    public void startTimer() {
        // Cancelling first ensures only one repaint timer runs. A cancelled Timer cannot be
        // reused, so a new one is created each time. Its task runs on the Timer thread, not the UI
        // thread.
        stopTimer();
        int periodMs = bringDelayTime;
        timerStopped = false;
        periodicTimer = new Timer();
        RepaintTimerTask task = new RepaintTimerTask(this);
        periodicTimer.schedule(task, periodMs, periodMs);
    }

    public void stopTimer() {
        if (periodicTimer != null) {
            periodicTimer.cancel();
        }
        timerStopped = true;
        periodicTimer = null;
    }

    public void showOverlay() {
        if (overlayVisible) {
            refreshLayout();
        } else {
            contentLayer.bringChildToFront(captureLayout);
            overlayShown = true;
            if (getOSVersion() < 19) {
                contentLayer.invalidate();
            }
            updateOverlay();
        }
    }

    @Override
    public void onPageChangedPrev() {
        if (chapterLoader != null) {
            requestSelectedText(0);
        }
    }

    @Override
    public void onAnimationEnd() {
        if (chapterLoader != null) {
            resetOverlay();
            chapterLoader.clearHighlights();
        }
    }

    @Override
    public void onLayoutReady() {
        if (chapterLoader != null) {
            new Handler().post(new ShowChapterRunnable(this));
        }
    }

    @Override
    public void onPageChangedNext() {
        if (chapterLoader != null) {
            requestSelectedText(2);
        }
    }

    @Override
    public boolean isPageTurnAllowed() {
        // Page turns are allowed only in landscape, with navigation enabled and no turn pending.
        return !isPortrait() && canNavigate && !this.pendingTurn;
    }

    public void stopOverlayTimer() {
        if (pageTimer != null) {
            pageTimer.cancel();
        }
        pageTimer = null;
    }

    public void clearTransition() {
        curlView2.hideContent();
    }

    public double getWebViewScale(PageWebView webView) {
        if (webView == null) {
            return 1.0d;
        }
        cachedDpf = (double) webView.getScale();
        return cachedDpf;
    }

    PageState findMatchingHandler(PageState point) {
        PageState result = null;
        for (int i = 0; i < touchHandlers.size(); i++) {
            PageState candidate = (PageState) touchHandlers.get(i);
            if (candidate.isSamePage(point)) {
                result = candidate;
                break;
            }
        }
        return result;
    }

    Bitmap scaleBitmapToHeight(Bitmap original, int targetHeight) {
        // Multiplying before dividing keeps integer precision. Worked example: 1200x1600 scaled to
        // height 800 gives width 1200 * 800 / 1600 = 600.
        int targetWidth = original.getWidth() * targetHeight / original.getHeight();
        Bitmap scaled = scaleBitmap(original, targetWidth, targetHeight, true);
        return scaled;
    }

    public Bitmap scaleBitmap(Bitmap source, int targetWidth, int targetHeight, boolean filter) {
        // The source is recycled here, so callers must not touch it afterwards. The result is an
        // RGB_565 copy, which uses 2 bytes per pixel instead of 4 and has no alpha.
        Bitmap scaled = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, filter);
        Bitmap converted = scaled.copy(Bitmap.Config.RGB_565, false);
        source.recycle();
        return converted;
    }

    public Bitmap getNextPageBitmap(boolean force) {
        Bitmap bitmap = null;
        try {
            // The last spine item has no next page, so null is returned for it.
            if (chapterIndex < book.spineItems.size() - 1) {
                nextWebView = findWebViewByIndex(chapterIndex + 1);
                if (nextWebView != null) {
                    // force skips the cooldown wait only when page turns are allowed. Otherwise a
                    // placeholder from buildCurlBitmap is returned until the view is ready.
                    if (isPageTurnAllowed()) {
                        if (!isPageReady(nextWebView) && !force) {
                            nextWebView.frontBitmap = buildCurlBitmap();
                            return nextWebView.frontBitmap;
                        }
                    } else if (!isPageReady(nextWebView)) {
                        return buildCurlBitmap();
                    }
                    if (nextWebView.frontBitmap != null && !nextWebView.frontBitmap.isRecycled()) {
                        bitmap = nextWebView.frontBitmap;
                    } else if (isReadyToShow()) {
                        scrollToPage(nextWebView, 0);
                        refreshView(nextWebView);
                        bottomBar.invalidate();
                        curlContainer.invalidate();
                        Bitmap pageImage = Bitmap.createBitmap(captureLayout.getWidth(), captureLayout.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(pageImage);
                        curlContainer.draw(canvas);
                        if (curlQuality < 1.0) {
                            pageImage = scaleBitmapToHeight(pageImage, (int) (((double) captureLayout.getHeight()) * curlQuality));
                        }
                        // The cached frontBitmap is a separate mutable ARGB_8888 copy. Recycling
                        // the returned bitmap therefore leaves the cache intact.
                        nextWebView.frontBitmap = pageImage.copy(Bitmap.Config.ARGB_8888, true);
                        logDebug("nextWebView " + nextWebView.horizontalOffset);
                        bitmap = pageImage;
                    } else {
                        bitmap = buildCurlBitmap();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    public MotionEvent obtainMotionEvent(int x, int y, int type) {
        // Type 0 is MotionEvent.ACTION_DOWN and 1 is ACTION_UP.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), type, (float) x, (float) y, 0);
    }

    public String getElementNodeName(int a, int b) {
        // The 200 ms limit is shorter than readPage's 1000 ms.
        return runScriptAndWait(String.format(Locale.US, "document.elementFromPoint(%d,%d).nodeName", Integer.valueOf(a),
                Integer.valueOf(b)), 200);
    }

    public void activate() {
        setPageListener(ViewState.NORMAL);
        activated = true;
        if (isPaused) {
            finishSearch();
        }
    }

    public void setEdgeRatios(double left, double top, double right, double bottom) {
        // Values outside 0..1 leave the previous ratio unchanged. NaN fails both comparisons and
        // is ignored too.
        if (left >= 0.0d && left <= 1.0d) {
            edgeLeft = left;
        }
        if (right >= 0.0d && right <= 1.0d) {
            edgeRight = right;
        }
        if (top >= 0.0d && top <= 1.0d) {
            edgeTop = top;
        }
        if (bottom >= 0.0d && bottom <= 1.0d) {
            edgeBottom = bottom;
        }
    }

    public void changeBackgroundColor(int color) {
        logDebug("changeBackgroundColor is available only when background image is not set.");
        backgroundColor = color;
        // ORing with 0xFF000000 forces full opacity. For example, 0x00FF0000 becomes 0xFFFF0000.
        backgroundView.setBackgroundColor((-16777216) | backgroundColor);
        anchorView.setBackgroundColor((-16777216) | backgroundColor);
        int i = 0;
        while (true) {
            int i2 = i;
            if (i2 < pageWebViews.size()) {
                PageWebView webView = (PageWebView) pageWebViews.get(i2);
                // Cached curl bitmaps were drawn with the old colour. They are dropped so the next
                // curl renders them again.
                webView.frontBitmap = null;
                webView.backBitmap = null;
                i = i2 + 1;
            } else {

                this.curlView2.endBitmap = null;
                this.curlView2.startBitmap = null;
                return;
            }
        }
    }

    public void loadPageWithText(int page, String content) {
        sendPageText(page, content);
        new Handler().postDelayed(new RelayoutRunnable(this), 300L);
    }

    public void highlightSearch(NodeInfo info, ArrayList otherResults, int color) {
        saveState();
        highlightMarks.clear();
        ContentPage mark = new ContentPage();
        int length = documentName.length();
        mark.bookId = bookId;
        mark.chapterIndex = info.chapterIndex;

        mark.startIndex = info.nodeIndex;
        mark.startOffset = info.startOffset;
        mark.endIndex = info.nodeIndex;
        // The end offset is inclusive and spans the length of documentName. Worked example: start
        // 10 with length 5 gives 14.
        mark.endOffset = (mark.startOffset + length) - 1;
        mark.color = color;
        mark.isSearchResult = true;
        mark.pagePosition = info.charPosition;
        this.chapterPage = mark;

        pageState = 16;
        if (otherResults != null) {
            // Only hits in the same chapter as the selected hit get extra marks, since one chapter
            // is loaded.
            for (NodeInfo item : (ArrayList<NodeInfo>) otherResults) {
                if (item.chapterIndex == mark.chapterIndex) {
                    ContentPage extraMark = new ContentPage();
                    extraMark.bookId = bookId;
                    extraMark.chapterIndex = item.chapterIndex;

                    extraMark.startIndex = item.nodeIndex;
                    extraMark.startOffset = item.startOffset;
                    extraMark.endIndex = item.nodeIndex;
                    extraMark.endOffset = (extraMark.startOffset + length) - 1;
                    extraMark.color = color;
                    extraMark.isSearchResult = true;
                    highlightMarks.add(extraMark);
                }
            }
        }
        loadChapter2(mark.chapterIndex);
    }
}
