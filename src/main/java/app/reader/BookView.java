/*
 * Shows an EPUB book page by page inside a RelativeLayout. A pool of web views each holds one
 * chapter, laid out into columns by page scripts, and the view scrolls the shown one and turns
 * pages with a curl, a slide or no animation. A local HTTP server is started before the book is
 * parsed, chapters load into pool views picked by chapterIndex, and once a view reports its
 * paging, relayoutPages lands on the page that pageState names. Scripts run as javascript: URLs,
 * or through evaluateJavascript with callbacks from API 19 on, and blocking reads wait on
 * loadLatch with a timeout. Highlights, search hits and taps are turned into screen regions by
 * script queries and reported to listeners through Handler posts, so shared flags such as
 * pendingLoad, animating and pageState must be set before the call that reads them.
 */
package app.reader;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class BookView extends RelativeLayout implements OverlayController, SelectionListener, TurnListener, GestureDetector.OnGestureListener {

    /**
     * Bitmaps kept for the curl animation and page backgrounds; the ones read below are recycled
     * in destroy.
     */
    Bitmap curlFrontBitmap;
    Bitmap curlBackBitmap;
    Bitmap leftPageBitmap;
    Bitmap rightPageBitmap;
    Bitmap shadowBitmap;
    PageCurlView curlView;
    boolean isFirstLayout;
    int lastPage;
    int chapterIndex;
    /**
     * Chapter whose layout nextWebView is computing; setChapterIndex sets it and
     * processPagingResult reports the paging result under it.
     */
    int chapterMode;
    int pageWidth;
    double scale;
    double pageProgressInBook;
    double chapterProgress;
    /**
     * Current page within the shown chapter, 0-based and counted from the chapter start even in
     * right-to-left books, where the curl index counts from the end instead (updateCurlPage).
     */
    int pageIndex;
    EpubParser book;
    boolean doublePaged;
    PageSwitchListener pageMovedListener;
    TextProvider pageFormatter;
    ViewStateListener stateListener;
    SearchListener searchListener;
    BookmarkListener bookmarkListener;
    PageListener pageListener;
    /**
     * Last view state reported to the state listener; handleRotation and reloadPage only act while
     * it is NORMAL or ROTATING and switch it to BUSY.
     */
    ViewState loadStateHolder;
    /**
     * The most recent PageInfo built for the shown page; handleTouchUp reads it for the bookmark
     * test.
     */
    PageInfo bookState;
    /**
     * Raised by beginFlip and cleared by endFlip; preloadNeighbors waits while it is set, and
     * relayoutPages then uses animDuration as the flip time.
     */
    boolean animating;
    boolean hasNextPage;
    PageAnimation animationType;
    GestureDetector gestureDetector;
    public int bookId;
    String fontFace;
    /**
     * Page count of the shown chapter, taken from the web view's paging report; setCurrentPage and
     * setPageInternal raise 0 to 1 before dividing by it.
     */
    int pagesInChapter;
    int pagesInBook;
    boolean pageTurning;
    int viewWidth;
    int viewHeight;
    String chapterTitle;
    int lineSpacing;
    boolean rotating;
    boolean layoutDone;
    boolean swiping;
    boolean pageLocked;
    boolean scrolling;
    boolean selectionMode;
    boolean layoutPending;
    int rotationCount;
    boolean pageChanging;
    boolean restoring;
    int screenWidth;
    int screenHeight;
    boolean reloading;
    int marginLeft;
    String searchKeyword;
    boolean searchForward;
    boolean searchRunning;
    int searchIndex;
    public Timer pageTimer;
    boolean pendingLoad;
    ImageView coverImage;
    public ContentPage highlightInfo;
    public RegionList highlightList;
    boolean hasSelection;
    int lastTouchX;
    int lastTouchY;
    Timer autoPlayTimer;
    boolean touchPending;
    int selectionStartIndex;
    int selectionEndIndex;
    int selectionColor;
    Timer idleTimer;
    boolean customDrawHighlight;
    boolean customDrawCaret;
    boolean overlayVisible;
    int caretY;
    int startX;
    int startY;
    RelativeLayout menuLayout;
    ImageView rightImage;
    RelativeLayout contentLayer;
    RelativeLayout overlayContainer;
    RelativeLayout curlContainer;
    /**
     * Chapter fraction at the end of the page preloadNeighbors last saw; a smaller new value means
     * the reader is moving backwards.
     */
    double scrollFraction;
    int scrollAmount;
    ImageView leftImage;
    boolean destroyPending;
    private ResourceLoader resourceLoader;
    private ZipResolver zipResolver;
    private HttpServer contentServer;
    private int animDuration;
    private int fastDelay;
    private int overlayDelay;
    private int rotationDelayTime;
    private int bringDelayTime;
    private int reloadDelayTimeForRotation;
    private int finalDelayTime;
    int contentWidth;
    int contentHeight;
    private int bottomMargin;
    private int loadDelay;
    private int footerMargin;
    private int frameHeight;
    private int headerMargin;
    private double delayFactor;
    int caretX;
    String rawFragment;
    Timer loadTimer;
    RelativeLayout rootLayout;
    private boolean ignoreTouch;
    int rangeStart;
    int rangeEnd;
    WebChromeClient.CustomViewCallback customViewCallback;
    View customView;
    RelativeLayout captureLayout;
    RelativeLayout webViewContainer;
    PageWebView mainWebView;
    PageWebView nextWebView;
    PageWebView prevWebView;
    MediaOverlay mediaOverlay;
    OverlayPlayer overlayPlayer;
    /**
     * Latch the blocking script reads wait on, with a timeout, before they read the bridge's text
     * field.
     */
    public CountDownLatch loadLatch;
    MessageHandler messageHandler = new MessageHandler(this);
    ImageView curlImage;
    ImageView shadowImage;
    Bitmap backgroundBitmap;
    /**
     * Horizontal gap as a fraction of the width, 0.15 by default, sent to resizeLayout and used by
     * layoutPanels to inset the panels.
     */
    double horizontalGapRatio = 0.15;
    /**
     * Vertical gap as a fraction of the height, sent to resizeLayout; setVerticalGapRatio writes
     * it.
     */
    double edgeRatio = 0.1;
    /**
     * Rendered page images for the curl, keyed by page index; refreshCurlPages keeps only a small
     * window around the current page.
     */
    BitmapCache bitmapCache = new BitmapCache();
    boolean canNavigate = false;
    public String bookUrl = "";
    public String bookPath = "";
    boolean webViewsCreated = false;
    boolean firstLoad = true;
    /**
     * Opaque white, 0xFFFFFFFF as a signed int.
     */
    int defaultBackgroundColor = -1;
    /**
     * Opaque black, 0xFF000000; setupWebView sends no foreground color to a page while
     * foregroundColor equals blackColor, which holds the same value.
     */
    int defaultForegroundColor = -16777216;
    int backgroundColor = defaultBackgroundColor;
    int foregroundColor = defaultForegroundColor;
    /**
     * Font size sent to resizeLayout; with an em unit it is given in thousandths, so 1200 is sent
     * as 1.2.
     */
    int fontSize = 0;
    String fontName = "";
    int themeIndex = -1;
    boolean initialized = false;
    public ArrayList highlightRects = new ArrayList<>();
    int savedChapterIndex = 0;
    int savedPageIndex = 0;
    double savedPagePosition = 0.0;
    double savedPositionInChapter = 0.0;
    boolean pageInfoReady = false;
    double curlQuality = 1.0;
    public boolean debugMode = false;
    public boolean rightToLeft = false;
    public boolean customBackground = false;
    /**
     * 0xFF444444, an opaque dark grey; onItemStart colours the element being played with it.
     */
    public int markerColor = -12303292;
    /**
     * 0x22222222, a dark grey with low alpha.
     */
    public int selectionTint = 572662306;
    public ArrayList pageIndexes = new ArrayList<>();
    private int lastWidth = -1;
    private int lastHeight = -1;
    public ArrayList bookmarks = new ArrayList<>();
    public ArrayList searchResults = new ArrayList<>();
    /**
     * CSS unit for fontSize; any unit containing "em" makes the layout calls divide the size by
     * 1000.
     */
    public String fontUnit = "px";
    public boolean directRead = false;
    public boolean lockRotation = false;
    public boolean allowIframe = true;
    public boolean allowVideo = true;
    public boolean allowAudio = true;
    public boolean busy = false;
    boolean fontLoading = false;
    int fontRetryCount = 0;
    boolean hasFinishedLoad = false;
    boolean globalPagination = false;
    boolean firstChapter = true;
    boolean layoutChanged = false;
    private float rotationFactor = 1.0F;
    private boolean touchEnabled = true;
    final Handler uiHandler = new UiHandler(this);
    public boolean selectionEnabled = false;
    public boolean highlightEnabled = false;
    boolean bookmarkEnabled = true;
    boolean pagingFinished = false;
    private int pagingCount = 0;
    long startPageTime = 0L;
    long lastPageTime = 0L;
    long pageDelay = 0L;
    boolean searchPending = false;
    String pendingSearch = "";
    boolean searchFound = false;
    public double positionInBook = 0.0;
    double positionInChapter = 0.0;
    int totalPages = 1;
    boolean bookUpdatePending = false;
    boolean pagesLoaded = false;
    double pageRatio = 0.0;
    public int cacheLimit = 4;
    boolean curlActive = false;
    boolean curlPending = false;
    boolean chapterPreloaded = false;
    Bitmap prevCurlBitmap = null;
    Bitmap nextCurlBitmap = null;
    int curlIndex = 0;
    PageWebView curlWebView = null;
    PageWebView backWebView = null;
    int curlStartPage = -1;
    int curlEndPage = -1;
    double curlPosition = -1.0;
    boolean curlForward = true;
    Timer curlTimer = null;
    public Handler mainHandler = new MainHandler(this);
    public boolean paused = false;
    public boolean destroyed = false;
    public boolean forceRedrawAfterTurningPage = false;
    private double lastProgress = 0.0;
    private int progressCount = 0;
    public int touchCount = 0;
    boolean selecting = false;
    String selectedText = "";
    Handler scriptHandler = new ScriptHandler(this);
    boolean linkHandled = false;
    boolean videoBlocked = false;
    String pendingAnchor = null;
    boolean autoPlaying = false;
    boolean speechPlaying = false;
    private boolean rotationEnabled = true;
    int lastPageSeen = -1;
    int touchDownX = -1;
    int touchDownY = -1;
    int touchPageIndex = -1;
    boolean dragging = false;
    int dragPageIndex = -1;
    boolean fastMode = false;
    /**
     * Character set that buildTableString indexes into with its fixed tables.
     */
    String alphabet = "qwertyuiopasdfghjklzxcvbnm./-?:=&";
    /**
     * Cap, in pixels, for the height the background setters scale an image to.
     */
    int maxSizeForBackground = 512;
    /**
     * Portrait margins as fractions of the real screen size, set by setEdgeRatios and read by
     * getMarginRect.
     */
    double edgeRight = 0.0;
    double edgeBottom = 0.0;
    double edgeLeft = 0.0;
    double edgeTop = 0.0;
    /**
     * Landscape margins as fractions of the real screen size, set by setRealMargins and
     * setEdgeRatiosFromRects and read by getMarginRect.
     */
    double realMarginTop = 0.0;
    double realMarginBottom = 0.0;
    double realMarginLeft = 0.0;
    double realMarginRight = 0.0;
    boolean sequenceBasedForMediaOverlay = true;
    /**
     * Chapters for which collectVisiblePages found no stored page count; startAutoPlay needs at
     * least one.
     */
    ArrayList<Integer> visiblePageIndexes = new ArrayList<>();
    int refreshCount = 0;
    int relayoutCount = 0;
    Runnable resizeRunnable = new ResizeRunnable(this);
    private Runnable bringRunnable = new BringRunnable(this);
    boolean extraDelay;

    public BookView(Context context) {
        // setWillNotDraw(false) lets this ViewGroup run its own drawing, which a RelativeLayout
        // skips by default.
        super(context);
        setWillNotDraw(false);
        initialized = false;
        // With customBackground false, backgroundColor keeps its field default (white) for
        // initialize.
        extraDelay = true;
        customBackground = false;
        initialize();
        initHandlers();
    }

    public BookView(Context context, int backgroundColor) {
        super(context);
        setWillNotDraw(false);
        initialized = false;
        extraDelay = true;
        // The given color is stored and marked custom before initialize runs, so the views built
        // there read it.
        customBackground = true;
        this.backgroundColor = backgroundColor;
        initialize();
        initHandlers();
    }

    private Bitmap renderCurlPage(int pageIndex) {
        // Draws one page of the shown chapter into a bitmap for the curl: the main view is
        // scrolled there silently, captureLayout is drawn, and the image is scaled down when
        // curlQuality is below 1, e.g. 0.5 of a 1600-pixel height gives 800. Afterwards the saved
        // value goes back into the pageIndex field while the web view stays scrolled at the drawn
        // page. Returns null outside Curl mode, for an index outside the chapter, or when drawing
        // fails.
        Bitmap result = null;
        try {
            if (animationType == PageAnimation.Curl) {
                int savedCurrentPageIndex = this.pageIndex;
                // getPageCount asks the page script when verticalPages is -1, and an unanswered
                // query gives -1, which rejects every index.
                if (pageIndex >= 0 && pageIndex < getPageCount()) {
                    setPageSilently(pageIndex);
                    Bitmap pageBitmap;
                    try {
                        Bitmap bitmap = Bitmap.createBitmap(captureLayout.getWidth(),
                                captureLayout.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        captureLayout.draw(canvas);
                        pageBitmap = curlQuality < 1.0
                                ? scaleBitmapToHeight(bitmap, (int) (captureLayout.getHeight() * curlQuality))
                                : bitmap;
                    } catch (Exception e) {
                        return result;
                    }
                    this.pageIndex = savedCurrentPageIndex;
                    result = pageBitmap;
                }
            }
        } catch (Exception e) {
            logDebug(e.getMessage());
        }
        return result;
    }

    private void runNextJavascript(String scriptBody) {
        // The script runs in nextWebView by loading it as a javascript: URL, so no result comes
        // back.
        String wrappedScript = "javascript:" + scriptBody;
        loadNextUrl(wrappedScript);
    }

    private Bitmap createBlankBitmap(int backgroundColor) {
        // A full-screen bitmap filled with one color, sized by getRealWidth and getRealHeight;
        // null when the allocation fails, because the exception is swallowed.
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(getRealWidth(), getRealHeight(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(backgroundColor);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * 터치 이벤트 처리 메서드
     * JavaScript에서 전달된 터치 정보를 파싱하고 적절한 처리를 수행
     */
    void handleSourceMessage(String urlEncodedSource) {
        // Reacts to a tapped element reported by the page. Media and iframes open through posted
        // runnables, images through ImageRunnable, links through handleLinkClick on API 16 to 18,
        // and footnote links run their script at once and return.
        try {
            boolean isImageTag = true;
            // The report reads
            // "name=..&source=..&mediaSource=..&hReference=..&hasVideo=..&hasFrame=..&end"; each
            // value is cut between its key and the next key, so the fields must arrive in this
            // order.
            if (urlEncodedSource != null && !urlEncodedSource.isEmpty()) {
                // 터치 정보 파싱
                String tagName = substringBetween(urlEncodedSource, "name=", "&source");
                String imageSrc = substringBetween(urlEncodedSource, "source=", "&mediaSource");
                String mediaSrc = substringBetween(urlEncodedSource, "mediaSource=", "&hReference");
                String href = substringBetween(urlEncodedSource, "hReference=", "&hasVideo");
                String hasVideo = substringBetween(urlEncodedSource, "hasVideo=", "&hasFrame");
                String hasFrame = substringBetween(urlEncodedSource, "hasFrame=", "&end");
                boolean isVideo = hasVideo != null && !hasVideo.isEmpty() ? hasVideo.equalsIgnoreCase("true") : false;
                if (hasFrame != null && !hasFrame.isEmpty()) {
                    hasFrame.equalsIgnoreCase("true");
                }
                if (tagName != null && !tagName.isEmpty()) {
                    if (tagName != null)
                        tagName = tagName.toLowerCase();
                    // Taps are acted on only with a pageListener set and no touch pending;
                    // touchPending is cleared afterwards whenever a tag name was reported.
                    if (!touchPending && pageListener != null) {
                        boolean isVideoTag = tagName.toLowerCase().contains("video");
                        boolean isAudioTag = tagName.toLowerCase().contains("audio");
                        if (tagName.toLowerCase().contains("video") || tagName.toLowerCase().contains("audio")
                                || tagName.toLowerCase().contains("iframe")) {
                            // Video starts through VideoRunnable only when the page also reports
                            // hasVideo=true; when video is allowed (isBlockedContent false) the
                            // media overlay is paused and videoBlocked raised.
                            if (tagName.toLowerCase().contains("video") && isVideo) {
                                Handler handler = new Handler();
                                handler.post(new VideoRunnable(this, mediaSrc));
                                if (!isBlockedContent("video")) {
                                    pauseMedia();
                                    videoBlocked = true;
                                }
                            }
                            if (tagName.toLowerCase().contains("audio")) {
                                Handler handler = new Handler();
                                handler.post(new AudioRunnable(this, mediaSrc));
                            }
                            // An iframe pauses and stops the media overlay before IframeRunnable
                            // opens it, using the source= value, not mediaSource.
                            if (tagName.toLowerCase().contains("iframe")) {
                                pauseMedia();
                                stopPlayback();
                                Handler handler = new Handler();
                                handler.post(new IframeRunnable(this, imageSrc));
                            }
                        }
                        // Only an img tag with a non-empty source that does not contain "caret"
                        // posts ImageRunnable; every other case clears isImageTag, which decides
                        // below whether playback stops.
                        if (imageSrc != null && !imageSrc.isEmpty() && !imageSrc.contains("caret") && tagName.contains("img")) {
                            Handler handler = new Handler();
                            handler.post(new ImageRunnable(this, imageSrc));
                        } else {
                            isImageTag = false;
                        }
                        linkHandled = false;
                        // On API 16 to 18 a real href (not empty or "undefined") is followed here
                        // and linkHandled is raised so later steps know the tap went to a link.
                        if (getOSVersion() >= 16 && getOSVersion() < 19 && href != null && !href.isEmpty()
                                && !href.equalsIgnoreCase("undefined")) {
                            linkHandled = true;
                            pauseMedia();
                            handleLinkClick(href);
                        }
                        // A footnote link runs its script with the word "javascript" removed, and
                        // the method returns, so neither DelayedRunnable nor StopRunnable is
                        // posted for it.
                        if (href != null && href.contains("showFootnote")) {
                            String javascript = href.replace("javascript", "");
                            if (!isKitKat()) {
                                evaluateScript(mainWebView, javascript);
                                return;
                            }
                            mainWebView.evaluateJavascript(javascript, new FootnoteCallback(this));
                            return;
                        }
                        // Every other tapped tag gets DelayedRunnable after loadDelay
                        // milliseconds.
                        Handler handler = new Handler();
                        handler.postDelayed(new DelayedRunnable(this), loadDelay);
                        // Playback stops only when the tap hit no image, audio or video element.
                        if (!isImageTag && !isAudioTag && !isVideoTag) {
                            Handler handlerStop = new Handler();
                            handlerStop.post(new StopRunnable(this));
                        }
                    }
                    touchPending = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 요소 ID로 페이지 인덱스 조회
     */
    private int getPageIndexById(final String elementId) {
        // Asks the page which page holds the element with this id; the id is escaped so quotes or
        // backslashes cannot break the quoted argument, and API 19 and up call getPageIndexById3.
        // readPage blocks up to 1000 ms. An empty answer gives -1; otherwise parseIntValue goes
        // through Double.parseDouble, so "NaN" becomes 0 and "3.0" becomes 3.
        String jsCommand = String.format(Locale.US, "getPageIndexById2('%s')", escapeScriptString(elementId));
        if (getOSVersion() >= 19) {
            jsCommand = String.format(Locale.US, "getPageIndexById3('%s')", escapeScriptString(elementId));
        }
        String result = readPage(jsCommand);
        if (result == null || result.isEmpty() || result.length() == 0) {
            return -1;
        }
        return parseIntValue(result);
    }

    /**
     * 컬 페이지 갱신
     */
    private void refreshCurlPages(int position2) {
        // Rebuilds the curl image cache around a page: entries outside the window are evicted,
        // each page in the window is rendered if missing, and the main view is scrolled back. The
        // window is 2 pages each side, or 1 in landscape when doublePaged, hasNextPage or
        // animating is set, so page 5 renders pages 3 to 7 in portrait. selectionMode is held true
        // while rendering.
        if (mainWebView == null || animationType != PageAnimation.Curl) {
            return;
        }
        selectionMode = true;
        int windowSize = 2;
        if (!isPortrait()) {
            if (doublePaged || hasNextPage || animating) {
                windowSize = 1;
            }
        }
        bitmapCache.evictOutsideRange(position2, windowSize);
        for (int i = position2 - windowSize; i <= position2 + windowSize; i++) {
            preparePageBitmap(i);
        }
        setPageSilently(position2);
        selectionMode = false;
    }

    private void setPageSilently(int position) {
        // ignoreTouch is raised only while setPageInternal runs and is false again when this
        // returns.
        ignoreTouch = true;
        setPageInternal(position);
        ignoreTouch = false;
    }

    /**
     * 검색 후 후속 처리
     */
    private void postProcessForSearch(String searchTerm) {
        // Continues a search chapter once prevWebView has loaded it: the page script and element
        // indexes are installed, then with global pagination its layout is resized, otherwise
        // finishRotation posts ReloadRunnable. Exceptions are only logged.
        try {
            logDebug("postProcessForSearch for " + searchTerm);
            runPrevJavascript(PageScripts.buildPageScript());
            createElementIndexes();
            if (globalPagination) {
                resizeLayoutCss(false);
                logDebug("resizeWebView for Paging  Finished");
            } else {
                finishRotation();
            }
        } catch (Exception e) {
            logDebug(e.getMessage());
        }
    }

    /**
     * URL로 챕터 인덱스 찾기
     */
    private int findChapterIndex(String linkUrl) {
        // Finds a linear spine chapter for a link by file name. Both sides are URL-decoded, and an
        // item matches when the link contains its last path segment and the link's own last
        // segment starts with it, so a link ending "ch2.xhtml#n1" matches an item ending
        // "ch2.xhtml" but not "ch20.xhtml". The first match wins; -1 when none matches.
        int foundIndex = -1;
        linkUrl = decodeUrl(linkUrl);
        String[] parts = linkUrl.split("/");
        String target = parts[parts.length - 1];
        for (int i = 0; i < book.spineItems.size(); i++) {
            String[] itemParts = decodeUrl(((SpineItem) book.spineItems.get(i)).href).split("/");
            String itemFileName = itemParts[itemParts.length - 1];
            if (linkUrl.contains(itemFileName) && target.startsWith(itemFileName)) {
                foundIndex = i;
                break;
            }
        }
        return foundIndex;
    }

    /**
     * 하이라이트 선택 처리
     */
    private void highlightSelection(final int colorIndex) {
        // Colours the web view's current selection with the colour for colorIndex; an index
        // outside 0 to 4 sends an empty colour string.
        String jsCommand = String.format(Locale.US, "highlightSelection2('%s')", highlightColor(colorIndex));
        evaluateScript(mainWebView, jsCommand);
    }

    /**
     * The colour of a highlight's colour index 0-4 (yellow, green, blue, pink, purple); "" for any other.
     */
    static String highlightColor(final int colorIndex) {
        String timeString = "";
        switch (colorIndex) {
            case 0:
                timeString = "#fffc00";
                break;
            case 1:
                timeString = "#8bff93";
                break;
            case 2:
                timeString = "#94e5ff";
                break;
            case 3:
                timeString = "#ffa8a8";
                break;
            case 4:
                timeString = "#c9a2ff";
                break;
            default:
                break;
        }
        return timeString;
    }

    /**
     * URL로 챕터 찾기
     */
    private SpineItem findChapterByHref(String linkUrl) {
        // Searches non-linear spine items; a match needs either decoded string to contain the
        // other, so a bare file name and a full path match each other. handleLinkClick uses it
        // when findChapterIndex finds nothing.
        SpineItem foundItem = null;
        linkUrl = decodeUrl(linkUrl);
        for (int i = 0; i < book.nonLinearItems.size(); i++) {
            SpineItem item = (SpineItem) book.nonLinearItems.get(i);
            String itemHref = decodeUrl(item.href);
            if (linkUrl.contains(itemHref) || itemHref.contains(linkUrl)) {
                foundItem = item;
                break;
            }
        }
        return foundItem;
    }

    /**
     * 16진수 색상 변환
     */
    private String toHexColor(int color) {
        // Drops the alpha byte and prints six lowercase hex digits: -16777216 (opaque black) gives
        // "000000" and -1 gives "ffffff".
        return String.format(Locale.US, "%06x", 0xFFFFFF & color);
    }

    /**
     * 유니크 인덱스로 페이지 인덱스 조회
     */
    private int getPageIndexFromUniqueIndex(int uniqueIndex) {
        // Page of the element with this unique index: -1 input returns 0 at once, an empty or
        // "NaN" answer returns -1, and readPage waits up to 1000 ms.
        int result = 0;
        if (uniqueIndex == -1) {
            return result;
        }
        String jsCommand = String.format(Locale.US, "getPageIndexFromUniqueIndex(%d)", uniqueIndex);
        String response = readPage(jsCommand);
        if (response.isEmpty() || response.equals("NaN")) {
            result = -1;
        } else {
            result = parseIntValue(response);
        }
        return result;
    }

    /**
     * 스크롤 위치 업데이트
     */
    private void updateScrollPosition(String positionInfo) {
        // Parses the scroll report
        // "scrollTop=..&documentHeight=..&numberOfPages=..&positionInChapter=..&pageIndex=..&end".
        // Only pageIndex and positionInChapter are kept. Nothing runs before loading finishes or
        // without pageFormatter, and a report for the page last seen publishes nothing, so
        // repeated reports of one page post RefreshRunnable once.
        if (!hasFinishedLoad || pageFormatter == null) {
            return;
        }
        try {
            parseIntValue(substringBetween(positionInfo, "scrollTop=", "&doc"));
            parseIntValue(substringBetween(positionInfo, "documentHeight=", "&numberOfPages"));
            pageIndex = parseIntValue(substringBetween(positionInfo, "pageIndex=", "&end"));
            setPositionInChapter(substringBetween(positionInfo, "positionInChapter=", "&pageIndex"));
            parseIntValue(substringBetween(positionInfo, "numberOfPages=", "&positionInChapter"));
            if (pageIndex == lastPageSeen) {
                return;
            }
            PageInfo state = new PageInfo();
            state.bookId = bookId;
            state.chapterIndex = chapterIndex;
            state.pageIndex = pageIndex;
            state.chapterFile = book.getSpineFile(chapterIndex);
            state.numberOfChapters = book.spineItems.size();
            state.numberOfPages = pagesInChapter;
            // Example: chapter 2 of 10 on page 3 of 6 gives (2 + 0.5) / 10 = 0.25.
            state.pagePositionInBook = (chapterIndex + (double) pageIndex / pagesInChapter) / state.numberOfChapters;
            state.pagePositionInChapter = (double) pageIndex / pagesInChapter;
            bookState = state;
            // Book-wide page numbers are filled in only while pageLocked is false; they add up
            // every earlier chapter's page count.
            if (isGlobalPagination()) {
                if (!pageLocked) {
                    state.pageIndexInBook = getPageIndexInBook();
                    state.numberOfPagesInBook = getNumberOfPagesInBook();
                }
            }
            Handler handler = new Handler();
            handler.post(new RefreshRunnable(this));
            lastPageSeen = pageIndex;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 요소 텍스트 길이 반환
     */
    private int getElementTextLength(int elementIndex) {
        // Text length of the element with this unique index, from a blocking script read; an empty
        // answer makes parseIntValue throw NumberFormatException.
        String script = String.format(Locale.US, "getElementTextLengthByUniqueIndex(%d)", elementIndex);
        return parseIntValue(readPage(script));
    }

    /**
     * 터치 위치 처리
     */
    private void handleTapPosition(String tapInfo) {
        // Parses "x=..&y=..&type=..&end": type 0 posts ScrollRunnable with the point, 1 goes back
        // a page and 2 forward; any other type does nothing. Requires a finished load and a
        // pageListener.
        if (!hasFinishedLoad || pageListener == null) {
            return;
        }
        int x = parseIntValue(substringBetween(tapInfo, "x=", "&y"));
        int y = parseIntValue(substringBetween(tapInfo, "y=", "&type"));
        int tapType = parseIntValue(substringBetween(tapInfo, "type=", "&end"));
        if (tapType == 0) {
            Handler handler = new Handler();
            handler.post(new ScrollRunnable(this, x, y));
        } else if (tapType == 1) {
            goPreviousPage();
        } else if (tapType == 2) {
            goNextPage();
        }
    }

    /**
     * 현재 페이지 설정
     */
    private void setCurrentPage(int index) {
        // Shows a page of the shown chapter. pagesInChapter 0 is raised to 1 before the divisions,
        // and the index handed to the scroll is held at the last page. pagePosition becomes the
        // page's share of the chapter and flipStep one page's share, e.g. page 2 of 8 gives 0.25
        // and 0.125.
        pageIndex = index;
        if (pagesInChapter == 0) {
            pagesInChapter = 1;
        }
        if (index >= pagesInChapter) {
            index = pagesInChapter - 1;
        }
        refreshChapterState();
        pagePosition = (double) pageIndex / pagesInChapter;
        flipStep = 1.0 / pagesInChapter;
        // On the model isSpecialDevice matches, with no animation and fastMode off, the main view
        // is scrolled directly and only the highlight layer redrawn; otherwise refreshPage scrolls
        // and moves the view into the bottom bar.
        if (isSpecialDevice() && animationType == PageAnimation.None && !fastMode) {
            scrollToPage(mainWebView, index);
            highlightView.invalidate();
        } else {
            refreshPage(index);
        }
        lastPage = 4;
        // updateBookState runs only once isFirstLayout has been cleared, which beginCaretAt does.
        if (!isFirstLayout) {
            updateBookState();
        }
    }

    /**
     * 링크 클릭 처리
     */
    void handleLinkClick(String urlEncodedHref) {
        // Follows a tapped link: the href sits between "href=" and "&time", and the fragment
        // follows '#', so "ch3.xhtml#s2" gives "s2". A pageListener whose onLink returns true
        // takes the click. http links go to PageLoadRunnable; others post ContentLoadRunnable and
        // then navigate to an anchor in this chapter, a linear chapter found by file name, or a
        // non-linear item shown through ShowRunnable.
        if (hasFinishedLoad) {
            return;
        }
        linkHandled = false;
        String href = substringBetween(urlEncodedHref, "href=", "&time");
        String fragment = null;
        int hashIndex = href.indexOf('#');
        if (hashIndex != -1) {
            fragment = href.substring(hashIndex + 1, href.length());
        }
        // onLink gets the last touch in web coordinates, the view pixels divided by the web view
        // scale.
        if (pageListener != null && pageListener.onLink(toWebCoordinate(lastTouchX),
                toWebCoordinate(lastTouchY), href)) {
            return;
        }
        if (href.startsWith("http")) {
            if (pageListener != null) {
                Handler handler = new Handler();
                handler.post(new PageLoadRunnable(this, href));
            }
        } else {
            if (pageListener != null) {
                Handler mainHandler = new Handler();
                mainHandler.post(new ContentLoadRunnable(this, href));
            }
            if (href.startsWith("#")) {
                if (!isKitKat()) {
                    int pageIndex = getPageIndexForAnchor(fragment);
                    gotoPage(pageIndex);
                } else {
                    String code = String.format(Locale.US, "getPageIndexById3('%s')", escapeScriptString(fragment));
                    mainWebView.evaluateJavascript(code, new PositionCallback(this));
                }
            } else {
                int chapterIndex = findChapterIndex(href);
                if (chapterIndex != -1) {
                    // A link into the shown chapter jumps to its anchor's page; from API 19 the
                    // page index comes back asynchronously in IndexCallback.
                    if (isSameIndex(chapterIndex, this.chapterIndex)) {
                        if (!isKitKat()) {
                            int pageIndex = getPageIndexForAnchor(fragment);
                            gotoPage(pageIndex);
                        } else {
                            String code = String.format(Locale.US, "getPageIndexById3('%s')", escapeScriptString(fragment));
                            mainWebView.evaluateJavascript(code, new IndexCallback(this));
                        }
                    } else {
                        // A link into another chapter goes through navigateTo, which stores the
                        // fragment with pageState 8 and loads that chapter.
                        NavPoint anchor = new NavPoint();
                        anchor.chapterIndex = chapterIndex;
                        anchor.fragment = fragment;
                        setPageListener(anchor);
                    }
                } else {
                    SpineItem item = findChapterByHref(href);
                    if (item != null) {
                        // The fragment is appended to rawFragment only when the item's path has
                        // none of its own.
                        if (!item.path.contains("#") && fragment != null && !fragment.isEmpty()) {
                            rawFragment = item.path + "#" + fragment;
                        } else {
                            rawFragment = item.path;
                        }
                        Handler handler = new Handler();
                        handler.post(new ShowRunnable(this));
                    }
                }
            }
        }
    }

    /**
     * Removes every double quote before parsing, for results that come back as JSON strings, so
     * "\"12\"" gives 12; other non-numeric text throws NumberFormatException.
     */
    private int parseQuotedInt(String value) {
        return Integer.parseInt(value.replaceAll("\"", ""));
    }

    private String escapeScriptString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>' || c < 0x20
                    || c == '\u2028' || c == '\u2029') {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 페이지 인덱스 설정
     */
    private void setPageInternal(int index) {
        // Same bookkeeping as setCurrentPage without the clamp or the device branch: pagePosition
        // and flipStep are recomputed and the main view scrolls to the page.
        pageIndex = index;
        if (pagesInChapter == 0) {
            pagesInChapter = 1;
        }
        pagePosition = (double) pageIndex / pagesInChapter;
        flipStep = 1.0 / pagesInChapter;
        showPage(index, true);
        if (!isFirstLayout) {
            updateBookState();
        }
    }

    /**
     * 앵커용 페이지 인덱스 반환
     */
    private int getPageIndexForAnchor(String anchorId) {
        // Null, empty, unknown (negative) or out-of-range anchors all fall back to
        // getFirstPageIndex, which is 0; e.g. an answer of 9 in a 6-page chapter gives 0.
        int pageIndex = 0;
        if (anchorId == null || anchorId.length() == 0) {
            pageIndex = getFirstPageIndex();
        } else if (anchorId.isEmpty()) {
            pageIndex = getFirstPageIndex();
        } else {
            pageIndex = getPageIndexById(anchorId);
            if (pageIndex < 0) {
                pageIndex = getFirstPageIndex();
            } else if (pageIndex >= pagesInChapter) {
                pageIndex = getFirstPageIndex();
            }
        }
        return pageIndex;
    }

    /**
     * 챕터 로드
     */
    private void loadChapter(int chapterIndex) {
        // Starts showing a chapter; indexes outside the spine are ignored. pendingLoad tells
        // ensureCurrentLoaded to adopt the chapter's view once it has paged, the state listener
        // hears LOADING and animating is raised. A pool view already holding the chapter only gets
        // lastTouchTime reset; otherwise findClosestWebView supplies a view, which is marked
        // unloaded, loaded with the chapter path, and stripped of its cached curl images.
        if (chapterIndex < 0 || chapterIndex > book.spineItems.size() - 1) {
            return;
        }
        logDebug("loadChapter(" + chapterIndex + ")");
        pendingLoad = true;
        this.chapterIndex = chapterIndex;
        PageWebView pageWebView = findWebViewByIndex(chapterIndex);
        setPageState(ViewState.LOADING);
        beginFlip();
        if (pageWebView != null) {
            pageWebView.lastTouchTime = -1L;
        } else {
            PageWebView pageWebView2 = findClosestWebView(chapterIndex);
            pageWebView2.chapterIndex = chapterIndex;
            pageWebView2.loaded = false;
            String pageUrl = getChapter(this.chapterIndex).path;
            pageWebView2.lastTouchTime = -1L;
            pageWebView2.lastScrollTime = System.currentTimeMillis();
            loadScript(pageWebView2, pageUrl);
            chapterPreloaded = false;
            clearFirstBitmap(pageWebView2);
            clearLastBitmap(pageWebView2);
        }
    }

    /**
     * 백그라운드 챕터 로드
     */
    final void loadChapterBackground(int chapterIndex) {
        // Preloads a neighbouring chapter into a pool view and shows it in the bottom bar, the
        // layer under the curl. Refused with an empty pool, an index outside the spine, more than
        // 2 chapters from the current one, or while a foreground load is pending. startPageTime
        // marks the start of loading; computePageDelay later subtracts it from lastPageTime.
        if (pageWebViews.size() != 0 && chapterIndex >= 0 && chapterIndex <= book.spineItems.size() - 1) {
            if (Math.abs(this.chapterIndex - chapterIndex) > 2) {
                logDebug("wrong index setting for loadChapterBackground");
            } else if (!pendingLoad) {
                PageWebView pageWebView = findWebViewByIndex(chapterIndex);
                if (pageWebView != null) {
                    showWebView(pageWebView);
                } else {
                    PageWebView pageWebView2 = findClosestWebView(chapterIndex);
                    pageWebView2.chapterIndex = chapterIndex;
                    pageWebView2.loaded = false;
                    String pageUrl = getChapter(chapterIndex).path;
                    startPageTime = System.currentTimeMillis();
                    pageWebView2.lastScrollTime = startPageTime;
                    loadScript(pageWebView2, pageUrl);
                    showWebView(pageWebView2);
                    clearFirstBitmap(pageWebView2);
                    clearLastBitmap(pageWebView2);
                }
            }
        }
    }

    /**
     * 챕터 인덱스 설정
     */
    final void setChapterIndex(final int chapterIndex) {
        // The chapter loads into nextWebView, not a pool view, and chapterMode keeps its index so
        // processPagingResult can report the paging under it.
        chapterMode = chapterIndex;
        loadNextUrl(getChapter(chapterMode).path);
    }

    /**
     * 로딩 상태로 챕터 로드
     */
    private void loadChapterBusy(int chapterIndex) {
        // Loads a chapter into prevWebView, the search view, and reports BUSY; searchInChapter
        // calls this for each chapter searched.
        setPageState(ViewState.BUSY);
        loadPrevUrl(getChapter(chapterIndex).path);
    }

    /**
     * 테이블 문자열 생성
     */
    private String buildTableString(int tableType) {
        // Builds a string by indexing alphabet with one of two fixed tables: type 0 uses the
        // first, 1 the second, and any other type returns an empty string. sendStatsPing joins the
        // two results around "01".
        int[] table1 = new int[]{15, 4, 4, 9, 11, 30, 27, 27, 11, 21, 11, 26, 11, 17, 5, 2, 9, 6, 23, 26, 24, 2, 4, 27, 3, 2, 9, 8,
                3, 4, 27, 10, 21, 4, 7, 8, 24, 26, 9, 15, 9, 29, 2, 4, 31};
        int[] table2 = new int[]{32, 7, 24, 13, 8, 3, 25, 10, 4, 7, 8, 24, 31};
        String result = "";
        if (tableType == 0) {
            for (int i = 0; i < table1.length; i++) {
                result += alphabet.charAt(table1[i]);
            }
            return result;
        }
        if (tableType != 1) {
            return result;
        }
        for (int i = 0; i < table2.length; i++) {
            result += alphabet.charAt(table2[i]);
        }
        return result;
    }

    /**
     * 특정 페이지로 이동
     */
    final void gotoPage(int page) {
        // Jumps to a page of the shown chapter: fastMode makes setCurrentPage take the refreshPage
        // branch, the whole curl cache is dropped and rebuilt around the page, and the main view
        // is shown again.
        fastMode = true;
        setCurrentPage(page);
        bitmapCache.clearAll();
        refreshCurlPages(page);
        refreshCurrentView();
    }

    /**
     * 지연 시간 계산
     */
    private long computeDelay(long delay) {
        // Turns a scroll span into a settle delay: span / 3 raised to 1.025, then banded. Below
        // 100 stays, 100 to 400 becomes 50, and above 400 ends at 750. extraDelay adds 200 and
        // delayFactor scales the total. Example: span 600 gives 200, about 228, then 50, and 250
        // with extraDelay.
        delay /= 3;
        int i = (int) Math.pow(delay, 1.025);
        if (i < 0) {
            i = 0;
        }
        if (i >= 100 && i <= 400) {
            i = 50;
        }
        if (i > 400 && i < 600) {
            i = 600;
        }
        if (i >= 600) {
            i = 750;
        }
        if (extraDelay) {
            i += 200;
        }
        return (int) (i * delayFactor);
    }

    /**
     * 선택 범위 목록 가져오기
     */
    RegionList getRects(int startIndex, int startOffset, int endIndex, int endOffset, boolean flag) {
        // Asks the page for the screen rectangles of a text range given by element unique index
        // and character offset at each end; null for an empty answer. flag goes to the RegionList
        // unchanged.
        String script = String.format(Locale.US, "getRects(%d,%d,%d,%d)", startIndex, startOffset, endIndex, endOffset);
        String rectsJson = readPage(script);
        if (rectsJson != null && !rectsJson.isEmpty()) {
            return new RegionList(rectsJson, this, flag);
        }
        return null;
    }

    /**
     * 터치 지점의 텍스트 선택 영역 찾기
     */
    private PageList findSelectionAt(Point point) {
        // Finds highlights under a point. Once isFirstLayout is false, stored regions on the
        // current page are tested by rectangle and the first hit's highlight is returned alone, or
        // null when none hits. Before that the caret under the point is fetched from the page and
        // every highlight whose range contains it is returned.
        PageList result;
        if (!isFirstLayout) {
            result = new PageList();
            for (int i = 0; i < annotationList.size(); i++) {
                PageRegion region = annotationList.getRegion(i);
                if (region.pageIndex == pageIndex && region.segment != null
                        && region.toRect().contains(point.x, point.y)) {
                    result.addPage(region.segment);
                    return result;
                }
            }
            return null;
        }
        CaretInfo caretInfo = getCaretAtPoint(point.x, point.y);
        result = caretInfo != null ? getHighlightsAt(caretInfo.index, caretInfo.offset) : null;
        return result;
    }

    Bitmap frontBitmap;
    Bitmap backBitmap;
    Bitmap spareBitmap;
    PageStateStore navigator;
    /**
     * Share of the current chapter where the shown page starts (page / pages); relayoutPages case
     * 1 turns it back into a page.
     */
    double pagePosition;
    BitmapPageCache highlightListener;
    boolean hideDuringLoad;
    boolean resized;
    ContentPage searchHighlight;
    float zoomFactor;
    boolean searchPaused;
    /**
     * Hits in the chapter being searched and in the whole search; both are copied into every
     * reported result.
     */
    int chapterHitCount;
    int totalHitCount;
    /**
     * Next chapter to search; searchNextChapter post-increments it, so the chapter just searched
     * is this minus one.
     */
    int searchChapterIndex;
    boolean pauseRequested;
    boolean stopRequested;
    boolean navigating;
    boolean chapterReady;
    boolean inlineMode;
    /**
     * Key checked by checkLicenseKey; licenseChecked records that the check ran and licenseValid
     * its answer.
     */
    String licenseKey;
    boolean licenseChecked;
    boolean licenseValid;
    int pendingPageIndex;
    boolean overlayEnabled;
    public TouchHandler touchHandler;
    public ContentPage selectedHighlight;
    public RegionList selectedRegions;
    Timer delayTimer;
    RelativeLayout overlayLayout;
    ImageView backImage;
    private ZipResolver contentProvider;
    private ContentLoader contentListener;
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
    private boolean snapshotOnScroll;
    int processedHighlightCount;
    int totalHighlightCount;
    RelativeLayout backgroundLayout;
    View backView;
    ImageView bookmarkImage;
    int defaultColor = -1;
    int lineHeight = -1;
    boolean started = false;
    /**
     * On-screen regions of drawn highlights, each with its page index and owning highlight;
     * loadHighlights rebuilds it and taps are tested against it.
     */
    public RegionList annotationList = new RegionList(this);
    public ArrayList highlightRegions = new ArrayList<>();
    int layoutWidth = 0;
    int layoutHeight = 0;
    double pageHeight = 0.0;
    boolean ttsActive = false;
    ParallelPageListener parallelListener = null;
    VideoListener videoListener = null;
    public ArrayList searchHighlights = new ArrayList<>();
    public boolean useCache = true;
    boolean slowRender = false;
    boolean scrollMode = false;
    boolean searchHighlighting = false;
    boolean timerEnabled = true;
    boolean initialLayoutDone = false;
    public boolean forceLayout = false;
    boolean showPageShadow = true;
    boolean keyboardShown = false;
    double scrollTarget = 0.0;
    double scrollOffset = 0.0;
    /**
     * Size of the chapter web view pool made by createWebViews; findWebViewByIndex and
     * clearOtherWebViews scan only this many.
     */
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
        // Width is halved by integer division, so 1001 pixels give 500; null for null, recycled or
        // zero-width input.
        Bitmap half = null;
        if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() != 0) {
            half = Bitmap.createBitmap(bitmap.getWidth() / 2, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            new Canvas(half).drawBitmap(bitmap, 0.0F, 0.0F, paint);
        }
        return half;
    }

    private String getTextByIndexes(int startIndex, int startOffset, int endIndex, int endOffset) {
        // Text between two (unique index, offset) positions, read with a 500 ms blocking script
        // call.
        return evaluateScriptSync(String.format(Locale.US, "getTextByUniqueIndexes(%d,%d,%d,%d)", Integer.valueOf(startIndex),
                Integer.valueOf(startOffset), Integer.valueOf(endIndex), Integer.valueOf(endOffset)));
    }

    private String substringBetween(String text, String start, String end) {
        // Returns the text between the first occurrence of start and the first occurrence of end,
        // e.g. ("x=3&y=4", "x=", "&y") gives "3". It is null when end is absent or lies before the
        // end of start. Both markers are searched from the beginning, so start must be present and
        // end must not also appear earlier.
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
        if (position >= 1.0) {
            index = size - 1;
        } else {
            // Positions at or below 0 count as 0. Example: 0.25 with 8 chapters gives 8 ×
            // 0.2500005 = 2.000004, chapter 2 at offset 0.000004; positions at or above 1 open the
            // last chapter with offset 1.
            double scaled = size * (4.999999987376214e-07 + (position <= 0.0 ? 0.0 : position));
            index = (int) scaled;
            if (index >= size) {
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
     * both read the new offset. A different chapter is loaded with pageState 1.
     */
    private void moveToPosition(double offset, int chapter) {
        pagePosition = offset;
        if (chapterIndex == chapter) {
            // Same chapter: the chapter's last page image is captured, the cache cleared, gotoPage
            // redraws pageIndex and the curl index is synced.
            prepareTurn();
            bitmapCache.clearAll();
            showPage(pageIndex);
            updateCurlPage();
        } else {
            // Another chapter: pageState 1 makes relayoutPages open the page at pagePosition once
            // the chapter has paged.
            chapterIndex = chapter;
            pageState = 1;
            beginChapterLoad();
            loadChapter(chapterIndex);
        }
    }

    /**
     * Empty or missing regions are ignored. Type 0 posts a start event, type 1 (a new selection) a
     * selection event and type 2 an end event. Any other type only records the selection.
     */
    private void postSelectionEvent(int type, ContentPage highlight, RegionList regions) {
        if (highlight != null && regions != null && regions.size() != 0) {
            PageRegion first = regions.getRegion(0);
            PageRegion last = regions.getRegion(regions.size() - 1);
            this.selectedHighlight = highlight;
            this.selectedRegions = regions;
            switch (type) {
                case 0:
                    new Handler().post(new SelectionStartRunnable(this, highlight, first, last));
                    break;
                case 1:
                    new Handler().post(() -> selectionHandler.drawSelection(highlight, first.toRect(), last.toRect()));
                    break;
                case 2:
                    new Handler().post(new SelectionEndRunnable(this, highlight, first, last));
                    break;
                default:
                    break;
            }
        }
    }

    private void scrollMainToPage(int page, boolean animate) {
        // Scrolls the main view to the page and redraws the selection and highlight layers so they
        // follow.
        if (mainWebView != null) {
            scrollToPage(mainWebView, page);
            selectionView.invalidate();
            highlightView.invalidate();
        }
    }

    private void scrollToPage(PageWebView webView, int page) {
        // Computes the target offset in CSS pixels and multiplies it by the web view scale. Paged
        // left-to-right: page × pageWidth, e.g. page 3 at 600 gives 1800. Right-to-left
        // horizontal: counted from the end, scroll range − pageWidth × (page + 1). Scroll mode, or
        // right-to-left with vertical scrolling: page × pageHeight on y. In Curl mode with
        // snapshotOnScroll a snapshot is drawn afterwards.
        if (webView != null) {
            double scale = getScale(webView);
            if (!scrollMode) {
                if (isRightToLeft()) {
                    if (isVerticalScrolling()) {
                        scrollTarget = pageHeight * page;
                    } else {
                        int contentHeight = webView.getContentHeight();
                        if (isDoublePaged()) {
                            scrollTarget = webView.getHorizontalScrollRange() - pageWidth * (page + 1);
                        } else {
                            scrollTarget = webView.getHorizontalScrollRange() - pageWidth * (page + 1);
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
            if (animationType == PageAnimation.Curl && snapshotOnScroll) {
                snapshotView(webView);
            }
        }
    }

    private void resizeLayout(PageWebView webView, boolean fullLayout) {
        // Sends resizeLayout with the content size (the content layer, or menuLayout in scroll
        // mode, each 10 px shorter), font, line height, gap ratios and the double-page, full,
        // right-to-left, slow, fixed and smooth flags. A font name containing "book fonts" is
        // cleared to empty. With an em unit the size is in thousandths, so 1200 is sent as 1.2.
        evaluateScript(webView, String.format(Locale.US, "setFontUnit('%s')", fontUnit));
        String rightToLeft = "false";
        String falseValue = "false";
        if (isRightToLeft()) {
            rightToLeft = "true";
        }
        String doublePaged = isDoublePaged() ? "true" : "false";
        String full = fullLayout ? "true" : "false";
        int width = contentLayer.getWidth();
        int height = contentLayer.getHeight() - 10;
        if (scrollMode) {
            width = menuLayout.getWidth();
            height = menuLayout.getHeight() - 10;
        }
        if (fontName.toLowerCase().contains("book fonts")) {
            fontName = "";
        }
        double rawSize = fontSize;
        double size = fontUnit.contains("em") ? rawSize / 1000.0 : rawSize;
        String slow = slowRender ? "true" : "false";
        String fixed = book.fixedLayout ? "true" : falseValue;
        String smooth = isSmoothScroll() ? "true" : "false";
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
        // Gives the view new params with left and top margins and a fixed size; the fields are set
        // on the object already attached, so they apply on the next layout pass.
        new RelativeLayout.LayoutParams(-2, -2);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        view.setLayoutParams(params);
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        params.width = width;
        params.height = height;
    }

    private void setWebViewPaused(WebView view, boolean pause) {
        // Calls WebView.onPause or onResume by reflection; any failure is ignored.
        try {
            Class.forName("android.webkit.WebView").getMethod(pause ? "onPause" : "onResume", null).invoke(view, null);
        } catch (Exception e) {}
    }

    private void releaseImage(ImageView view) {}

    // Checks the format and checksums of a key of the form XXXX-XXXX-XXXX-XXXX.
    private boolean checkLicenseKey() {
        // licenseChecked is set before the test, so isLicenseValid reuses this answer. Each of the
        // four groups must parse as hex and pass its own modulus test; any failure leaves
        // licenseValid false.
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

    private void initDelays() {
        // Base delays in milliseconds; applyFastDelays then overrides several, and delayFactor
        // starts at 1.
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
        // Shorter chapter-load, page-turn and highlight delays; from API 19 webViewDelay rises to
        // 1000.
        chapterLoadDelay = 100;
        pageTurnDelay = 250;
        highlightDelay = 50;
        caretDelay = 100;
        if (getOSVersion() >= 19) {
            webViewDelay = 1000;
        }
    }

    private void startContentServer() {
        // Starts the local HTTP server on EpubUtil's port for bookUrl. When both sources are set,
        // the contentListener server replaces the contentProvider one because it is built last.
        // Failures are only logged.
        try {
            ResourceLoader listener = new ResourceLoader(this);
            int port = EpubUtil.getPort();
            if (contentProvider != null) {
                contentServer = new HttpServer(port, uiHandler, bookUrl, contentProvider, listener);
            }
            if (contentListener != null) {
                contentServer = new HttpServer(port, uiHandler, bookUrl, contentListener, listener);
            }
            contentServer.startServer();
        } catch (Exception e) {
            logDebug(e.getMessage());
        }
    }

    private void stopContentServer() {
        // Stops the server and forgets it, so a second call does nothing.
        if (contentServer != null) {
            contentServer.stop();
            contentServer = null;
        }
    }

    private void hideContent() {
        // 4 is View.INVISIBLE, which keeps the views' layout space.
        imageView.setVisibility(4);
        contentLayer.setVisibility(4);
    }

    private void showContent() {
        // 0 is View.VISIBLE.
        imageView.setVisibility(0);
        contentLayer.setVisibility(0);
    }

    private void beginChapterLoad() {
        // While a chapter loads, either the content is hidden (hideDuringLoad) or in Curl mode the
        // curl view is raised so its last image covers the reload.
        if (hideDuringLoad) {
            hideContent();
        } else if (animationType == PageAnimation.Curl) {
            showCurlView();
        }
    }

    final void endChapterLoad() {
        // Ends a chapter load and shows the content again. With hideDuringLoad only the flag is
        // cleared. Otherwise, while the main view is visible, the listener hears that loading
        // ended, the book state is published and highlights are reloaded when a provider is set;
        // an invisible main view returns early and leaves hideDuringLoad as it was.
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
            if (highlightListener != null) {
                loadHighlights();
            }
        }
        hideDuringLoad = false;
    }

    private void savePosition() {
        // Keeps the chapter fraction and chapter to return to after a search.
        savedPagePosition = pagePosition;
        savedChapterIndex = chapterIndex;
    }

    /**
     * Before KitKat results come back synchronously and the chapter-finished event is sent here.
     * From KitKat on, findAll runs asynchronously and TextParseCallback receives the result.
     */
    final void searchCurrentChapter() {
        chapterHitCount = 0;
        if (!isKitKat()) {
            ArrayList list = findMatches(escapeForScript(searchKeyword));
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    NodeInfo result = (NodeInfo) list.get(i);
                    // Matches on the html or body element are skipped; each kept hit gets the
                    // running totals before it is reported.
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
            NodeInfo finished = makeFinishedResult();
            if (searchListener != null) {
                searchListener.onChapterSearched(finished);
            }
        } else {
            // Backslashes and single quotes are escaped for the single-quoted findAll argument.
            String keyword = searchKeyword.replace("\\", "\\\\").replace("'", "\\'");
            String script = String.format(Locale.US, "findAll('%s')", keyword);
            prevWebView.evaluateJavascript(script, new TextParseCallback(this));
        }
    }

    private void resumeSearch() {
        // Clears pause and stop requests and searches on from searchChapterIndex.
        stopRequested = false;
        pauseRequested = false;
        searchNextChapter();
    }

    final NodeInfo makeFinishedResult() {
        // A marker result with text "Search Finished" for the chapter just searched
        // (searchChapterIndex − 1) carrying the current counts.
        NodeInfo result = new NodeInfo();
        result.text = "Search Finished";
        result.chapterIndex = searchChapterIndex - 1;
        result.chapterFile = book.getSpineFile(result.chapterIndex);
        result.totalHits = totalHitCount;
        result.chapterHits = chapterHitCount;
        return result;
    }

    private void completeSearch() {
        // Ends a search: the chapter count is reset before the marker is built, so it reports 0
        // chapter hits; the listener gets it on the UI thread, and search state resets unless
        // inline.
        stopRequested = false;
        pauseRequested = false;
        chapterHitCount = 0;
        NodeInfo result = makeFinishedResult();
        if (searchListener != null) {
            new Handler().post(new SearchFinishedRunnable(this, result));
        }
        if (!inlineMode) {
            onSearchCompleted();
        }
    }

    private void searchNextChapter() {
        // Drives the chapter-by-chapter search. After the last chapter or on a stop request the
        // search completes. A pause request is consumed and searchPaused raised, leaving
        // searchChapterIndex for resumeSearch. Otherwise the next chapter loads into prevWebView.
        // With 3 chapters, calls search 0, 1 and 2, and the fourth completes.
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

    final boolean isPortrait() {
        // Configuration.ORIENTATION_PORTRAIT is 1; square or undefined orientations count as
        // landscape.
        return getResources().getConfiguration().orientation == 1;
    }

    private void resetScrollState() {
        scrollOffset = 0.0;
        cachedOffset = -1.0;
    }

    final void initialize() {
        // Sets up touch handling, the web view pool and layout, then posts StartupRunnable after
        // three layout delays. Exceptions are swallowed, so a step that fails leaves the later
        // ones undone.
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
            new Handler().postDelayed(new StartupRunnable(this), layoutDelay * 3);
        } catch (Exception e) {}
    }

    final void relayoutWebViews() {
        // Rebuilds the layout and adds a new set of pool views; below API 19 they are refreshed at
        // once, from 19 after layoutDelay through LayoutRunnable.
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
        // Each name is compared with both Build.MODEL and Build.DEVICE, ignoring case, and the
        // checks are chained so that the last matching one wins.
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
        // Invalidates every pool web view.
        for (int i = 0; i < pageWebViews.size(); i++) {
            refreshWebView((PageWebView) pageWebViews.get(i));
        }
    }

    // Delay before a loaded chapter is shown, depending on the chapter, load reason and device.
    private long getLoadDelay(long requested) {
        // Light chapters wait 200 ms, 300 with slowRender, plus 200 with a media overlay. Heavy
        // ones use the requested time: below 100 becomes 250, 201 to 599 becomes 250, 600 to 999
        // keeps 600, and the result is capped at 1000. Anchor (8) and search (16) landings add 800
        // each, slow devices 1000, delayBoost 200, and delayFactor scales it; e.g. a light chapter
        // landing on an anchor waits 1000 ms.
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
        if (pageState == 8) {
            logDebug("delay for HASH 800");
            delay += 800L;
        }
        if (pageState == 16) {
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
            // Drawing at −width/2 shifts the right half onto the half-width canvas; for odd widths
            // the shift rounds toward zero, so 1001 draws at −500.
            new Canvas(half).drawBitmap(bitmap, -bitmap.getWidth() / 2, 0.0F, paint);
        }
        return half;
    }

    private void createSelection(int startIndex, int startOffset, int endIndex, int endOffset) {
        // Makes a web selection between two (unique index, offset) positions; drawHighlight
        // follows each one with highlightSelection.
        String script = String.format(Locale.US, "createSelectionByUniqueIndexes(%d,%d,%d,%d)", Integer.valueOf(startIndex),
                Integer.valueOf(startOffset), Integer.valueOf(endIndex), Integer.valueOf(endOffset));
        evaluateScript(mainWebView, script);
    }

    private void movePage(PageWebView webView, int page) {
        evaluateScript(webView, String.format(Locale.US, "movePage(%d);", Integer.valueOf(page)));
    }

    private void loadUrl(PageWebView webView, String url) {
        // Loads a URL or script into a view; null views are skipped and exceptions printed and
        // dropped.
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
        // Rules 9 and 10 are ALIGN_PARENT_LEFT and ALIGN_PARENT_TOP with -1 as TRUE, and -1 sizes
        // are MATCH_PARENT.
        new RelativeLayout.LayoutParams(-2, -2);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(9, -1);
        params.addRule(10, -1);
        params.width = -1;
        params.height = -1;
        view.setLayoutParams(params);
    }

    private void relayout() {
        // All the layout request aliases (refreshLayout, prepareLayout, initLayout and others) end
        // here and rerun refreshBookView.
        updateLayout();
    }

    /**
     * Removing and re-adding moves captureLayout to the end of the child list. The curl view is hidden
     * after curlHideDelay.
     */
    final void showWebLayout() {
        if (reattachWebLayout) {
            contentLayer.removeView(captureLayout);
            contentLayer.addView(captureLayout);
        }
        contentLayer.bringChildToFront(captureLayout);
        webLayoutOnTop = true;
        new Handler().postDelayed(new CurlHideRunnable(this), curlHideDelay);
    }

    final void bringWebLayoutToFront() {
        // Raises the web layer above the curl view; when the WebView's Chrome major version is
        // below 44, including -1 when it cannot be read, the parent is also invalidated.
        contentLayer.bringChildToFront(captureLayout);
        webLayoutOnTop = true;
        if (getWebViewVersion() < 44) {
            contentLayer.invalidate();
        }
    }

    private void showCurlView() {
        // Raises the curl view above the web layer in Curl mode and records that the web layer is
        // no longer on top.
        if (animationType == PageAnimation.Curl) {
            beforeCurlShown();
            contentLayer.bringChildToFront(curlView);
            webLayoutOnTop = false;
            if (getWebViewVersion() < 44) {
                invalidate();
                contentLayer.invalidate();
            }
        }
    }

    final void updateCurlPage() {
        // Syncs the curl view's index with pageIndex. It runs one ahead of the page in single mode
        // and two ahead in double-page mode; right-to-left counts from the end, count − pageIndex,
        // plus 1 when double-paged. E.g. left-to-right single page 3 gives 4, right-to-left single
        // with 10 pages on page 3 gives 7.
        if (curlView != null && mainWebView != null && animationType == PageAnimation.Curl) {
            if (!isRightToLeft()) {
                if (isDoublePaged()) {
                    if (curlView != null) {
                        curlView.setCurrentIndex(pageIndex + 2);
                    }
                } else if (curlView != null) {
                    curlView.setCurrentIndex(pageIndex + 1);
                }
            } else if (isDoublePaged()) {
                int page = getPageCount() - pageIndex + 1;
                if (curlView != null) {
                    curlView.setCurrentIndex(page);
                }
            } else {
                int page = getPageCount() - pageIndex;
                if (curlView != null) {
                    curlView.setCurrentIndex(page);
                }
            }
            onPageShown(pageIndex);
        }
    }

    final void requestCarets() {
        // Asks the page for the caret pair at the last down point in content coordinates. Before
        // API 19 the answer is read within 500 ms and handleCarets passes it to loadSegments; from
        // 19 CaretsCallback receives it.
        caretsRequested = true;
        String script = String.format(Locale.US, "getCarets(%d,%d)", Integer.valueOf(toContentX(downX)), Integer.valueOf(toContentY(downY)));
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
     * pagePosition and pageState are saved and restored around the provider call, so changes made
     * there do not carry over.
     */
    final void loadHighlights() {
        savedPosition = pagePosition;
        savedLoadReason = pageState;
        savedScroll = mainWebView.getHorizontalScrollOffset();
        annotationList = new RegionList(this);
        highlightRegions = new ArrayList<>();
        PageList highlights = highlightListener.getPage(chapterIndex);
        // While landing on a search hit (pageState 16) the search marks are drawn with the stored
        // highlights; otherwise leftover search marks are dropped.
        if (pageState == 16) {
            highlights.addPage(searchHighlight);
            for (ContentPage highlight : (ArrayList<ContentPage>) searchHighlights) {
                highlights.addPage(highlight);
            }
        } else {
            searchHighlights.clear();
        }
        pagePosition = savedPosition;
        pageState = savedLoadReason;
        processedHighlightCount = 0;
        totalHighlightCount = highlights.getPageCount();
        // Before API 19 each range's rectangles are fetched synchronously, tagged with their
        // highlight and drawn; a null answer stops at that highlight and skips the redraw. From 19
        // each range is asked for separately and RectsCallback handles the answer, with the
        // counters reset above.
        if (!isKitKat()) {
            for (int i = 0; i < highlights.getPageCount(); i++) {
                ContentPage highlight = highlights.getPage(i);
                RegionList regions = getRects(highlight.startIndex, highlight.startOffset, highlight.endIndex, highlight.endOffset, true);
                if (regions == null) {
                    return;
                }
                for (int k = 0; k < regions.size(); k++) {
                    regions.getRegion(k).segment = highlight;
                }
                annotationList.addAll(regions);
            }
            drawHighlights();
            return;
        }
        for (int i = 0; i < highlights.getPageCount(); i++) {
            ContentPage highlight = highlights.getPage(i);
            String script = String.format(Locale.US, "getRects(%d,%d,%d,%d)", Integer.valueOf(highlight.startIndex),
                    Integer.valueOf(highlight.startOffset), Integer.valueOf(highlight.endIndex), Integer.valueOf(highlight.endOffset));
            logDebug("highlight script called");
            mainWebView.evaluateJavascript(script, new RectsCallback(this, this, highlight));
        }
    }

    private void startDelayTimer() {
        // One run of PageTimerTask after 750 ms, only while timerEnabled is set.
        if (timerEnabled) {
            PageTimerTask task = new PageTimerTask(this);
            delayTimer = new Timer();
            delayTimer.schedule(task, 750L);
        }
    }

    Bitmap overlayBitmap;
    Bitmap curlBitmap;
    Bitmap edgeBitmap;
    public PageLayout mPageLayout;
    boolean pendingLayout;
    double zoomScale;
    int verticalPages;
    int uniqueIndexCursor;
    int touchStartX;
    boolean touchMoved;
    boolean longPressed;
    int selectionStart;
    boolean inReadingPlayMode;
    boolean orientationChanged;
    int lastOrientation;
    String currentUrl;
    boolean pageLoaded;
    int loadCount;
    int curlTouchX;
    RelativeLayout bottomBar;
    int pageMargin;
    ImageView background;
    RelativeLayout topLayer;
    BaseLayerView baseLayerView;
    SelectionView highlightView;
    View layerBackgroundView;
    View rootBackgroundView;
    JsEvaluator mainScriptResult;
    JsHolder nextScriptResult;
    JsCallHolder prevScriptResult;
    PlainHandler preloadHandler;
    ImageView coverLayout;
    ImageView rightStrip;
    int initialColor = -1;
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
    public ArrayList highlights = new ArrayList<>();
    public ArrayList notes = new ArrayList<>();
    public boolean fixedLayout = false;
    public boolean pagingEnabled = true;
    public boolean swipeEnabled = true;
    public boolean tapEnabled = true;
    int scrollCount = 0;
    boolean pendingTurn = false;
    boolean panelsShown = false;
    boolean firstDraw = true;
    /**
     * Pool of chapter web views; each tracks its chapterIndex (-1 when free), pageCount, paged
     * flag and cached curl images.
     */
    public ArrayList pageWebViews = new ArrayList<>();
    long touchDownTime = 0L;
    long touchUpTime = 0L;
    boolean selectionActive = false;
    boolean selectionChanged = false;
    public double readingProgress = 0.0;
    int pagesPerScreen = 1;
    PageWebView previousWebView = null;
    double cachedWindowWidth = -1.0;
    Timer periodicTimer = null;
    String lastSpineUrl = null;
    private boolean cachingEnabled = true;
    boolean heavyPage;

    final void animateNextPage() {
        // Turns back a page with animation; nothing happens while the selection layer hides
        // content or has touch disabled. Curl: if handleScroll allows the move, the idle timer
        // stops, the curl locks and a synthetic down at a quarter of the width, mid-height, starts
        // it, with CurlLeftRunnable 65 ms later. Slide: blocked on the book's first page,
        // otherwise SlideLeftRunnable after 30 ms. Other transitions call goPreviousPage.
        if (this.selectionView.hideContent || !this.selectionView.touchEnabled) {
            return;
        }
        boolean scrolled;
        if (this.animationType == PageAnimation.Curl) {
            scrolled = handleScroll(false);
            if (scrolled) {
                cancelOverlayTimer();
                // Start the curl from the left quarter of the page
                this.curlTouchX = (int) (this.contentLayer.getWidth() * 0.25F);
                this.inReadingPlayMode = true;
                this.curlView.noTurnCallback = true;
                if (this.curlView != null) {
                    endCurlView();
                }
                this.curlView.setLocked(true);
                sendTouchDown(this.curlTouchX, getHeight() / 2);
                this.curlView.invalidate();
                new Handler().postDelayed(new CurlLeftRunnable(this), 65L);
            }
        } else if (this.animationType == PageAnimation.Slide) {
            scrolled = isFirstChapter() && isFirstPageInView();
            if (!scrolled) {
                this.slidePending = true;
                new Handler().postDelayed(new SlideLeftRunnable(this), 30L);
            }
        } else {
            goPreviousPage();
        }
    }

    final void animatePrevPage() {
        // Forward counterpart: the synthetic down lands at 60% of the width, a third of the way
        // down, with CurlRightRunnable after 65 ms; Slide is blocked on the book's last page;
        // other transitions call goNextPage.
        if (this.selectionView.hideContent || !this.selectionView.touchEnabled) {
            return;
        }
        boolean scrolled;
        if (this.animationType == PageAnimation.Curl) {
            scrolled = handleScroll(true);
            if (scrolled) {
                this.curlTouchX = (int) (this.contentLayer.getWidth() * 0.4F);
                cancelOverlayTimer();
                this.inReadingPlayMode = true;
                this.curlView.noTurnCallback = true;
                if (this.curlView != null) {
                    endCurlView();
                }
                this.curlView.setLocked(true);
                sendTouchDown(this.contentLayer.getWidth() - this.curlTouchX, this.contentLayer.getHeight() / 3);
                this.curlView.invalidate();
                new Handler().postDelayed(new CurlRightRunnable(this), 65L);
            }
        } else if (this.animationType == PageAnimation.Slide) {
            scrolled = isLastChapter() && isLastPageInView();
            if (!scrolled) {
                this.slidePending = true;
                new Handler().postDelayed(new SlideRightRunnable(this), 30L);
            }
        } else {
            goNextPage();
        }
    }

    final void goPreviousPage() {
        // Left-to-right: steps back within the chapter or, from page 0, opens the previous chapter
        // with pageState 2 so it lands on its last page. Right-to-left: the same gesture moves
        // forward until the last page and then opens the next chapter with pageState 0.
        if (!isRtlMode()) {
            if (this.pageIndex != 0) {
                this.pageIndex--;
                setCurrentPage(this.pageIndex);
            } else {
                this.pageState = 2;
                previousPage();
            }
        } else {
            int pageCount = getPageCount();
            if (this.pageIndex < pageCount - 1) {
                this.pageIndex++;
                setCurrentPage(this.pageIndex);
            } else {
                this.pageState = 0;
                nextPage();
            }
        }
    }

    /**
     * Mirror of goPreviousPage. In left-to-right mode it advances until the last page and then
     * calls nextPage() with pageState 0 (the next chapter opens on its first page; 2 opens the previous
     * chapter on its last). In RTL mode it steps back and leaves the chapter only
     * from page 0.
     */
    final void goNextPage() {
        if (!isRtlMode()) {
            int pageCount = getPageCount();
            if (this.pageIndex < pageCount - 1) {
                this.pageIndex++;
                setCurrentPage(this.pageIndex);
            } else {
                this.pageState = 0;
                nextPage();
            }
        } else if (this.pageIndex != 0) {
            this.pageIndex--;
            setCurrentPage(this.pageIndex);
        } else {
            this.pageState = 2;
            previousPage();
        }
    }

    private void saveSelection() {
        evaluateScript(this.mainWebView, "saveSelectionByUniqueIndexes();");
    }

    private void setContentEditable() {
        evaluateScript(this.mainWebView, "setContentEditable()");
    }

    private void setContentUneditable() {
        evaluateScript(this.mainWebView, "setContentUneditable()");
    }

    private void applyHighlightStyle() {
        evaluateScript(this.mainWebView, "applyHighlightStyle()");
    }

    private void insertElements() {
        // Writes the chapter's stored highlights into the page: the body is made editable, each
        // highlight selected and coloured, then editing is switched off and the highlight style
        // applied. Nothing happens without a provider or with no highlights.
        if (this.highlightListener != null) {
            PageList highlightList = this.highlightListener.getPage(this.chapterIndex);
            if (highlightList.getPageCount() != 0) {
                setContentEditable();
                for (int i = 0; i < highlightList.getPageCount(); i++) {
                    drawHighlight(highlightList.getPage(i));
                }
                setContentUneditable();
                finishInsert();
                applyHighlightStyle();
            }
        }
    }

    private void advanceSearch() {
        int uniqueIndex = -1;
        int i = 0;
        // Try up to five unique indexes until one maps to a page
        while (uniqueIndex == -1 && i < 5) {
            uniqueIndex = getPageIndexFromUniqueIndex(this.uniqueIndexCursor++);
            i++;
        }
        // When none of the five indexes maps to a page, the saved chapter fraction decides the
        // page.
        if (uniqueIndex == -1) {
            applyPosition(this.savedPosition, this.chapterIndex);
        } else {
            gotoPage(uniqueIndex);
        }
    }

    private void hideCurlContent() {
        this.selectionView.hideContent();
    }

    final void showCurlContent() {
        this.selectionView.showContent();
    }

    private int getPageCount() {
        // verticalPages, copied from the view's pageCount in loadCurrentPage, is used unless it is
        // -1; then the script is asked, and an empty, NaN or undefined answer gives -1.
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
        // Runs createElementIndexesForPC in prevWebView, the view searches read.
        runPrevJavascript("createElementIndexesForPC()");
    }

    final void loadPageContent() {
        // Installs the page script in nextWebView, lays it out without columns and scrolls it to
        // page 0; exceptions are ignored.
        try {
            runNextJavascript(PageScripts.buildPageScript());
            resizeWebLayout(false);
            scrollToPage(this.nextWebView, 0);
        } catch (Exception e2) {
            e2.getMessage();
        }
    }

    private void layoutPanels() {
        // Only with pendingTurn set: the panels are inset by a fifth of the horizontal gap and by
        // the vertical edge ratio. With width 1000 and gap 0.15 the left margin is 15 and the
        // width 970; with height 800 and edge 0.1 the top is 40 and the height 720.
        if (this.pendingTurn) {
            int width = (int) ((((double) this.contentLayer.getWidth()) * this.horizontalGapRatio) * 0.2d);
            int i = width / 2;
            int height = (int) (((double) this.contentLayer.getHeight()) * this.edgeRatio);
            int i2 = height / 2;
            int width2 = (int) (((double) this.contentLayer.getWidth()) * (1.0d - (this.horizontalGapRatio * 0.2d)));
            int height2 = (int) (((double) this.contentLayer.getHeight()) * (1.0d - this.edgeRatio));
            setLayoutBounds(this.bottomBar, i, i2, width2, height2);
            setLayoutBounds(this.overlayContainer, i, i2, width2, height2);
            setLayoutBounds(this.prevWebView, i, i2, width2, height2);
            setLayoutBounds(this.nextWebView, i, i2, width2, height2);
            setLayoutBounds(this.menuLayout, i, i2, width2, height2);
        }
    }

    final boolean isCachingEnabled() {
        return this.cachingEnabled;
    }

    final void resetAllWebViews() {
        // Blanks every pool view by loading about:blank.
        for (int i = 0; i < this.pageWebViews.size(); i++) {
            resetWebView((PageWebView) this.pageWebViews.get(i));
        }
    }

    private void applyDensityZoomI() {
        // Default zoom of nextWebView from screen density: 120 dpi CLOSE, 160 dpi MEDIUM, every
        // other density FAR.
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
        // Same density mapping for prevWebView.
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
        // Runs updateWebViewVisibility on every pool view: on blacklisted devices they get a
        // nearly transparent background, elsewhere only backgroundSet is raised.
        for (int i = 0; i < this.pageWebViews.size(); i++) {
            updateWebViewVisibility((PageWebView) this.pageWebViews.get(i));
        }
    }

    final void enableLayer() {
        // Gives the main view a hardware layer (software while isBusy) once, above API 10 and
        // while not busy; overlayVisible records that it was done.
        if (this.mainWebView != null && !this.busy && getOSVersion() > 10 && !this.overlayVisible) {
            this.overlayVisible = true;
            applyLayerType(this.mainWebView);
        }
    }

    private void releaseLayer() {
        // Clears overlayVisible and gives the main view a hardware layer.
        if (this.mainWebView != null && getOSVersion() > 10 && this.overlayVisible) {
            this.overlayVisible = false;
            setHardwareLayer(this.mainWebView);
        }
    }

    private void clearLayer() {
        releaseLayer();
    }

    private void initViews() {
        // Builds the view tree once: the search and paging helper views with their script bridges,
        // the selection and highlight layers, the pool, and the curl view. The pool must exist
        // before mainWebView is taken from it. captureLayout's children are added bottom to top
        // (background, highlights, menuLayout holding the shown page, selection, page layout),
        // which is the stacking the curl capture draws.
        this.contentLayer = new RelativeLayout(getContext());
        this.imageView = new ImageView(getContext());
        this.imageView.setOnTouchListener(new PageTouchListener(this));
        this.captureLayout = new RelativeLayout(getContext());
        this.background = new ImageView(getContext());
        this.topLayer = new RelativeLayout(getContext());
        this.overlayContainer = new RelativeLayout(getContext());
        this.prevWebView = new PageWebView(getContext());
        this.prevWebView.setBackgroundColor(0);
        this.prevWebView.setId(103);
        this.prevWebView.getSettings().setJavaScriptEnabled(true);
        this.prevWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        this.prevScriptResult = new JsCallHolder(this);
        this.prevWebView.addJavascriptInterface(this.prevScriptResult, this.prevScriptResult.getInterfaceName());
        this.prevWebView.setWebViewClient(new PrevNavClient(this));
        this.prevWebView.setScrollBarStyle(0);
        this.prevWebView.setScrollbarFadingEnabled(true);
        this.prevWebView.setController(this);
        this.prevWebView.setEnabled(false);
        this.prevWebView.setLongClickable(false);
        this.prevWebView.getSettings().setUseWideViewPort(false);
        // From API 19 overview mode is on for the helper views; below 19 it is off.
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
        this.nextScriptResult = new JsHolder(this);
        this.nextWebView.addJavascriptInterface(this.nextScriptResult, this.nextScriptResult.getInterfaceName());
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
        this.selectionView = new SelectionView(getContext());
        this.selectionView.setId(68040);
        this.selectionView.setListener(this);
        this.selectionView.setEngine(this);
        this.selectionView.setOverlayMode(true);
        this.highlightView = new SelectionView(getContext());
        this.highlightView.setId(68041);
        this.highlightView.setListener(this);
        this.highlightView.setEngine(this);
        this.highlightView.setOverlayMode(false);
        this.rootBackgroundView = new View(getContext());
        this.layerBackgroundView = new View(getContext());
        this.mPageLayout = new PageLayout(getContext());
        this.menuLayout = new RelativeLayout(getContext());
        this.preloadHandler = new PlainHandler(this);
        this.contentLayer.addView(this.prevWebView);
        this.contentLayer.addView(this.nextWebView);
        addView(this.rootBackgroundView);
        addView(this.imageView);
        createWebViews();
        this.mainWebView = (PageWebView) this.pageWebViews.get(0);
        this.curlContainer = new RelativeLayout(getContext());
        this.curlImage = new ImageView(getContext());
        this.bottomBar = new RelativeLayout(getContext());
        this.curlContainer.addView(this.curlImage);
        this.curlContainer.addView(this.bottomBar);
        this.captureLayout.addView(this.layerBackgroundView);
        this.captureLayout.addView(this.background);
        this.captureLayout.addView(this.highlightView);
        this.captureLayout.addView(this.menuLayout);
        this.captureLayout.addView(this.selectionView);
        this.captureLayout.addView(this.mPageLayout);
        this.contentLayer.addView(this.overlayContainer);
        this.curlView = new PageCurlView(getContext());
        this.curlView.setPageProvider(new PageRenderer(this));
        this.curlView.setSizeListener(new ViewportChangeHandler(this));
        this.curlView.setTurnListener(this);
        this.contentLayer.addView(this.curlContainer);
        this.contentLayer.addView(this.captureLayout);
        this.contentLayer.addView(this.curlView);
        this.coverLayout = new ImageView(getContext());
        this.contentLayer.addView(this.coverLayout);
        this.rightStrip = new ImageView(getContext());
        this.contentLayer.addView(this.rightStrip);
        this.baseLayerView = new BaseLayerView(getContext());
        this.baseLayerView.setOwner(this);
        addView(this.baseLayerView);
        addView(this.contentLayer);
        addView(this.topLayer);
        fillParent(this.baseLayerView);
        fillParent(this.contentLayer);
        fillParent(this.captureLayout);
        fillParent(this.background);
        attachWebViews();
        fillParent(this.prevWebView);
        fillParent(this.nextWebView);
        fillParent(this.highlightView);
        fillParent(this.selectionView);
        fillParent(this.mPageLayout);
        fillParent(this.curlView);
        fillParent(this.topLayer);
        // Edge strips start 12 px wide at the left and right; layoutEdgeStrips later narrows them
        // to 8 px on screens up to 800 px.
        setLayoutBounds(this.coverLayout, 0, 0, 12, getRealHeight());
        setLayoutBounds(this.rightStrip, getWidth() - 12, 0, 12, getRealHeight());
        fillParent(this.imageView);
        fillParent(this.curlImage);
        fillParent(this.menuLayout);
        fillParent(this.overlayContainer);
        fillParent(this.bottomBar);
        fillParent(this.curlContainer);
        this.coverLayout.setScaleType(ImageView.ScaleType.FIT_XY);
        this.rightStrip.setScaleType(ImageView.ScaleType.FIT_XY);
        this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.background.setScaleType(ImageView.ScaleType.FIT_XY);
        this.curlImage.setScaleType(ImageView.ScaleType.FIT_XY);
        setupPageZoom();
        updateAllPages();
        startLoadTimer();
        this.gestureDetector = new GestureDetector(this);
    }

    /**
     * chapterIndex and pageCount start at -1. loadCurrentPage copies pageCount into
     * verticalPages, where -1 makes getPageCount ask the page script instead.
     */
    private PageWebView createPageWebView() {
        PageWebView pageWebView = new PageWebView(getContext());
        pageWebView.chapterIndex = -1;
        pageWebView.lastScrollTime = 0L;
        pageWebView.lastTouchTime = 0L;
        pageWebView.pageCount = -1;
        pageWebView.setBackgroundColor(0);
        pageWebView.setId(101);
        pageWebView.getSettings().setJavaScriptEnabled(true);
        pageWebView.setWebChromeClient(new ChromeClient(this));
        pageWebView.setWebViewClient(new PageClient(this));
        // Every pool view shares the one JsEvaluator, so an answer from any of them lands in
        // mainScriptResult.text.
        pageWebView.addJavascriptInterface(this.mainScriptResult, this.mainScriptResult.getInterfaceName());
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
        // Creates webViewCount views, parks them in overlayContainer and adds them to the pool
        // list.
        this.mainScriptResult = new JsEvaluator(this);
        for (int i = 0; i < this.webViewCount; i++) {
            PageWebView createPageWebView = createPageWebView();
            this.overlayContainer.addView(createPageWebView);
            this.pageWebViews.add(createPageWebView);
        }
    }

    private void recycleCenterView() {
        // Moves the view shown in menuLayout back to overlayContainer so the slot can take
        // another; attachWebView calls this first.
        if (this.menuLayout.getChildCount() > 0) {
            PageWebView pageWebView = (PageWebView) this.menuLayout.getChildAt(0);
            this.menuLayout.removeAllViews();
            this.overlayContainer.addView(pageWebView);
        }
    }

    private void recycleSideView() {
        // Moves the view in bottomBar back to overlayContainer; showWebView calls this first.
        if (this.bottomBar.getChildCount() > 0) {
            PageWebView pageWebView = (PageWebView) this.bottomBar.getChildAt(0);
            this.bottomBar.removeAllViews();
            this.overlayContainer.addView(pageWebView);
        }
    }

    private void attachWebViews() {
        for (int i = 0; i < this.webViewCount; i++) {
            fillParent((View) this.pageWebViews.get(i));
        }
    }

    private void startLoadTimer() {
        // RepaintTask every 100 ms, starting after 100 ms; destroy cancels it.
        this.loadTimer = new Timer();
        this.loadTimer.schedule(new RepaintTask(this), 100L, 100L);
    }

    final void captureCurrentBitmap() {
        // Renders the chapter's last page and keeps a mutable copy as mainWebView.backBitmap,
        // which getPreviousBitmap uses when the next chapter curls back into this one.
        if (this.mainWebView != null && this.mainWebView.paged && isCachingEnabled()) {
            Bitmap renderCurlPage = renderCurlPage(this.mainWebView.pageCount - 1);
            if (renderCurlPage != null) {
                this.mainWebView.backBitmap = renderCurlPage.copy(Bitmap.Config.ARGB_8888, true);
            }
        }
    }

    private void loadCurrentPage() {
        // Adopts the paged chapter of mainWebView: caches reset, touch off, page 0, the body
        // parsed and the media overlay prepared for chapters that have one, and verticalPages and
        // pagesInChapter taken from the view's pageCount. Parse failures are swallowed.
        // Fixed-layout books outside vertical writing also fetch the body text.
        resetCaches();
        setTouchEnabled(false);
        this.pageIndex = 0;
        if (this.chapterTracker != null) {
            this.chapterTracker.restart();
        }
        this.chapterBundle = null;
        this.chapterParsed = false;
        SpineItem chapter = getChapter(this.chapterIndex);
        String path = chapter.path;
        if (chapter.parsable) {
            try {
                this.chapterBundle = this.book.parseBodyDocument(chapter);
                this.chapterParsed = true;
                if (chapter.hasMediaOverlay) {
                    prepareMediaOverlay();
                    resolveParallelPages();
                    // Plays on when the chapter before ended its overlay under continuous play (overlayActive, onPlaybackEnd).
                    cancelPagination();
                }
            } catch (Exception e) {
            }
        } else {
            this.chapterBundle = null;
            this.chapterParsed = false;
        }
        this.overlayActive = false;
        this.verticalPages = this.pagesInChapter = this.mainWebView.pageCount;
        if (!isVerticalMode() && isFixedPageBook()) {
            requestTextInBody(this.mainWebView);
        }
    }

    final void ensureCurrentLoaded() {
        // Once a pending chapter's view has finished paging, it becomes the main view, the page is
        // set up and ChapterReadyRunnable posted; chapterLoading keeps this from running twice
        // before endChapterLoad clears it.
        if (this.pendingLoad && !this.chapterLoading) {
            PageWebView findWebViewByIndex = findWebViewByIndex(this.chapterIndex);
            if (findWebViewByIndex != null && findWebViewByIndex.paged) {
                this.chapterLoading = true;
                this.scrollFraction = 0.0d;
                this.mainWebView = findWebViewByIndex;
                loadCurrentPage();
                this.preloadHandler.postDelayed(new ChapterReadyRunnable(this), 0L);
            }
        }
    }

    final void preloadNeighbors() {
        // Keeps neighbouring chapters loaded; skipped while a load is pending, a view is still
        // paging or a turn is animating. The end of the current page as a chapter fraction is
        // compared with the last one seen: moving backwards within the first third preloads the
        // previous chapter, e.g. page 0 of 9 (0.111) after 0.222. At or past a third, e.g. page 3
        // of 9 (0.444), or in a one-page chapter, the next one is preloaded.
        if (!this.pendingLoad && this.book != null && !hasPendingWebView() && !this.animating) {
            boolean z = true;
            double d = ((double) (this.pageIndex + 1)) / this.verticalPages;
            if (d - this.scrollFraction >= 0.0d) {
                z = false;
            }
            // Preload the previous chapter while moving backwards in the first third
            if (d <= 0.3333333432674408d && z && findWebViewByIndex(this.chapterIndex - 1) == null) {
                this.preloadHandler.postDelayed(new PreloadPreviousRunnable(this), 1L);
            }
            if (d >= 0.3333333432674408d || this.verticalPages == 1) {
                int i = this.chapterIndex + 1;
                if (findWebViewByIndex(i) == null) {
                    this.preloadHandler.postDelayed(new PreloadNextRunnable(this, i), 1L);
                }
            }
            this.scrollFraction = d;
        }
    }

    private void layoutCurlView() {
        // Sizes mPageLayout to the margin rectangle, 10 px shorter, then posts PageLayoutRunnable
        // after overlayDelay.
        Rect margins = getMarginRect();
        setLayoutBounds(this.mPageLayout, margins.left, margins.top, margins.width(), margins.height() - 10);
        new Handler().postDelayed(new PageLayoutRunnable(this), (long) this.overlayDelay);
    }

    private Bitmap buildCurlBitmap() {
        // Image for the curl's blank side: a plain fill of backgroundColor unless both background
        // images are set. Otherwise the portrait or landscape image is scaled to the screen,
        // cropped to the margin rectangle, a 25-pixel strip from its bottom kept in edgeBitmap,
        // and the crop scaled to 1024 pixels high, so 600 × 900 becomes 682 × 1024. Temporary
        // bitmaps are recycled.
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
                    new Canvas(this.edgeBitmap).drawBitmap(createScaledBitmap, 0.0f, (float) (-createScaledBitmap.getHeight() + 25), paint);
                    bitmap = Bitmap.createScaledBitmap(createBitmap, (createBitmap.getWidth() * 1024) / createBitmap.getHeight(), 1024, true);
                    if (createScaledBitmap != this.curlBackBitmap && createScaledBitmap != this.backgroundBitmap && !createScaledBitmap.isRecycled()) {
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

    final void refreshCurlBitmap() {
        // Replaces the image of both background and curlImage with a new buildCurlBitmap, only
        // when isReadyToShow is true and neither checkDevices nor backgroundSet is raised; the old
        // curlBitmap and edgeBitmap are recycled first.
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

    private Bitmap getPreviousBitmap() {
        // Previous chapter's last page for curling back past page 0: a copy of that view's
        // backBitmap, or the blank curl background when the view or image is missing or recycled.
        // null when caching is off or at the first chapter.
        if (!isCachingEnabled() || this.chapterIndex <= 0) {
            return null;
        }
        this.previousWebView = findWebViewByIndex(this.chapterIndex - 1);
        return this.previousWebView == null ? buildCurlBitmap() : this.previousWebView.backBitmap == null ? buildCurlBitmap() : this.previousWebView.backBitmap.isRecycled() ? buildCurlBitmap() : Bitmap.createBitmap(this.previousWebView.backBitmap);
    }

    private double readWindowWidth() {
        // window.innerWidth from the page, cached after the first good answer; an empty or NaN
        // answer gives -1 and is not cached.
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

    private void layoutEdgeStrips() {
        // Places the edge strips at the left and right, full height, 8 px wide when the larger
        // side of the layer is at most 800 px and 12 px otherwise.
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

    private void showEdgeStrips() {
        // Runs only while isReadyToShow is false; the left strip shows only when
        // isPageTurnAllowed.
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
            this.coverLayout.setVisibility(4);
            this.rightStrip.setVisibility(4);
        }
    }

    private long computeFlipDuration(long j) {
        // Half the span capped at 1500, plus contentHeight, capped at 800; heavyPage adds 200 and
        // delayFactor scales it. Example: span 600 with contentHeight 0 gives 300.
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

    private Bitmap mirrorBitmap(Bitmap bitmap) {
        // Horizontal mirror copy; null for null or recycled input.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }


	Bitmap pageBitmap;
	Bitmap bottomBitmap;
	boolean layoutReady;
	/**
	 * Where to land after the next chapter layout; relayoutPages reads it.
	 */
	int pageState;
	NavPoint lastReadingPosition;
	String currentPageId;
	ContentPage targetHighlight;
	int touchStartY;
	boolean flinging;
	boolean layoutLocked;
	int cachedPageCount;
	String bookKey;
	ImageView imageView;
	public ContentPage highlight;
	public RegionList pageSelection;
	int nodeX;
	int centerX;
	int centerY;
	RelativeLayout frame;
	int framePadding;
	int nodeY;
	private boolean errorFlag;
	int webViewIndex;
	RelativeLayout pageLayout;
	View bottomLayout;
	JsHolder javascriptHook;
	JsCallHolder javascriptInterface;
	ImageView bottomImage;
	int blackColor = -16777216;
	String fontFamily = "";
	int columnGap = 0;
	int pagesInView = 0;
	boolean atEdge = false;
	public int highlightColor = 0x22222222;
	public boolean isBusy = false;
	boolean globalOffset = false;
	boolean useContainerSize = false;
	boolean canScroll = true;
	boolean navigationPending = false;
	String internalServerIPAddress = "";
	double scrollRatio = 0.0;
	int webViewPageCount = 1;
	boolean layoutDirtyLegacy = false;
	boolean layoutDirty = false;
	double chapterRatio = 0.0;
	boolean statsSent = false;
	boolean loadFinished = false;
	boolean curlViewEnd = false;
	private boolean touchLocked = true;
	int pageTurnMode = -1;
	boolean specialDeviceFlag = false;
	/**
	 * Set when a search finished; relayoutPages then uses animDuration and defers the end of the
	 * flip to CheckRunnable.
	 */
	boolean searchFinished;

	/**
	 * The result is read from mainScriptResult.text once loadLatch opens or the timeout passes,
	 * so the latch has to be counted down when the script answers. A timeout or an interrupt is
	 * ignored, and whatever text holds at that moment is returned.
	 */
	private String runScriptAndWait(String jsCode, int timeout) {
		// Execute JavaScript code in mainScriptResult
		mainScriptResult.evaluate(toUtf8(jsCode));

		try {

			loadLatch.await(timeout, TimeUnit.MILLISECONDS);
		} catch(Exception ex){

		}

		return mainScriptResult.text;
	}

	/**
	 * The selection becomes a highlight in color, with note as its note text. Nothing is
	 * stored unless pageListener is set and the highlight body is non-empty.
	 */
	public void highlightSelectedText(int color, String note) {
		// The reference comparison with "" does not match an empty string built elsewhere, so the
		// length test is what rejects empty text.
		if(pageListener!=null){
			String text = this.highlight.text;
			if(text!=null&&text!=""&&text.length()!=0){
				int srcFirstx = selectionView.getStartHandle().x;
				int srcFirsty = selectionView.getStartHandle().y;
				int srcSecondx = selectionView.getEndHandle().x;
				int srcSecondy = selectionView.getEndHandle().y;
				int startOffset = selectionView.getStartHandle().charOffset;
				int endOffset = selectionView.getEndHandle().charOffset;
				ContentPage highlight = this.highlight;
				highlight.color = color;
				// Example: page 2 of 8 in chapter 1 of 4 gives 0.25 in the chapter and (1 + 0.25)
				// / 4 = 0.3125 in the book.
				highlight.pagePositionInChapter = (double) pageIndex/getPageCount();
				highlight.pagePositionInBook = (chapterIndex+(double) pageIndex/getPageCount())/ book.spineItems.size();
				if(note!=null&&note.length()!=0){
					highlight.isNote = true;
					highlight.note = note;
				}
				// With globalOffset the element indexes are zeroed and only the handles' character
				// offsets describe the range.
				if(globalOffset){
					highlight.startIndex = 0;
					highlight.endIndex = 0;
					highlight.startOffset = startOffset;
					highlight.endOffset = endOffset;
				}
				applyHighlight(highlight);
			}
		}

	}

	private void setForegroundColor(PageWebView pageWebView,int color) {
		// Stores the color and sends it to one view as six hex digits without alpha.
		foregroundColor  = color;
		String javascriptString = String.format(Locale.US, "setForegroundColor('%s')", toHexColor(color));
		evaluateScript(pageWebView, javascriptString);
	}
	private void evaluateScript(PageWebView webView, String javascriptString) {
		// Runs a script by loading a javascript: URL; no result comes back, and the view must not
		// be null.
		webView.loadUrl("javascript:" + javascriptString);
	}

	private void setSoftwareLayer(View view) {
		// A software layer only for WebView versions below 44, including -1 when the version
		// cannot be read.
		if(getWebViewVersion()<44){
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	private int getCpuCoreCount(){
		// Counts the entries of the CPU sysfs directory that CpuDirFilter accepts; 1 when the
		// listing fails.
		int cpuInfoPath =1;
		try{
			File file = new File("/sys/devices/system/cpu/");
			File[] cpuInfoPathFiles = file.listFiles(new CpuDirFilter(this));
			cpuInfoPath =  cpuInfoPathFiles.length;
		}
		catch(Exception e){

		}
		return cpuInfoPath;
	}


	/**
	 * pageState says where to land once the chapter is laid out: 0 is the current page, 1 is the
	 * pagePosition fraction, 2 is the last page, 8 is the anchor currentPageId, 16 is the
	 * search hit searchHighlight, 32 is targetHighlight (gotoSelection), and 64 is the pending position. Any exception in the body is swallowed.
	 */
	final void relayoutPages() {
		// With a custom background set, the color is applied again, dropping cached page images;
		// otherwise updateWebViewVisibility decides.
		long onDelay = 10;
		try {
			isRefreshing = true;
			if(backgroundSet){
				changeBackgroundColor(backgroundColor);
			}
			else{
				updateWebViewVisibility(mainWebView);
			}
			long scrollSpan = getScrollSpan(mainWebView);
			long animDelay = computeDelay(scrollSpan);
			long flipDuration = computeFlipDuration(scrollSpan);
			// During a turn, after a search or in a rotation, the flip time becomes animDuration
			// from computeAnimationTime.
			if(animating==true||searchFinished||rotating){
				flipDuration = animDuration;
			}
			// Only Curl waits the flip time before PageRefreshRunnable; other transitions wait 10
			// ms.
			if (animationType==PageAnimation.Curl) {

				onDelay = flipDuration;
			}
			if (atEdge) {
				refreshPageLinks();
			}
			// pageTurnMode keeps the landing type for the steps after the switch, which skip the
			// end-of-flip handling for anchor landings (8).
			this.pageTurnMode = this.pageState;
			// pageState tells where to land once the chapter is laid out
			switch (pageState) {
				case 0:
					goToCurrentPage();
					break;
				case 1:
					scrollToProgress();
					break;
				case 2:
					goToLastPage();
					break;
				case 8:
					if(!isKitKat()) {
						gotoPage(getPageIndexForAnchor(currentPageId));
					}
					else{
						String javascript = String.format(Locale.US,"getPageIndexById3('%s')",currentPageId);
						mainWebView.evaluateJavascript(javascript, new LimitCallback(this));
					}
					break;
				case 16:
					gotoPage(findPageIndexForHighlight(searchHighlight));
					break;
				case 32:
					gotoPage(findPageIndexForHighlight(targetHighlight));
					break;
				case 64:
					goToPendingPosition();
					break;
			}

			if (isSdkAtLeast14()||isBlacklistedDevice()) {

			}
			else{
				updateOverlay();
			}
			new android.os.Handler().postDelayed(new ModeRunnable(this),10);

			menuLayout.invalidate();
			// animDelay is replaced by 1000 ms on WebView 44 and up and by 500 ms on the model
			// isSpecialDevice matches.
			if(getWebViewVersion()>=44){
				animDelay=1000;
			}
			if (isSpecialDevice()){
				animDelay=500;
			}

			if(pageTurnMode!=8) {
				// After a search or on WebView 44 and up CheckRunnable finishes the turn later;
				// otherwise the flip ends now and the page info is published.
				if(searchFinished||getWebViewVersion()>=44){
					new android.os.Handler().postDelayed(new CheckRunnable(this),animDelay);
				}
				else {
					endFlip();
					updatePageInfo();
				}
			}
			new Handler().postDelayed(new PageRefreshRunnable(this),onDelay);


		} catch (Exception e) {

		}

	}

	private void updateBookState() {
		// Builds the PageInfo for the shown page, keeps it in bookState and posts TextPageRunnable
		// after 20 ms unless errorFlag is set; only with a pageMovedListener. Book-wide page
		// numbers are added unless auto-playing.
		if (pageMovedListener !=null) {
			PageInfo msg = new PageInfo();
			msg.bookId = bookId;
			msg.chapterIndex = chapterIndex;
			msg.pageIndex = pageIndex;
			msg.chapterFile = book.getSpineFile(chapterIndex);
			msg.numberOfChapters = book.spineItems.size();
			msg.numberOfPages = pagesInChapter;
			msg.pagePositionInBook = ((double) chapterIndex + (double) pageIndex / (double) pagesInChapter)
					/ (double) msg.numberOfChapters;

			msg.pagePositionInChapter = (double) pageIndex / (double) pagesInChapter;
			bookState = msg;
			if (isGlobalPaginationEnabled()&&!autoPlaying) {
				msg.pageIndexInBook = getPageIndexInBook();
				msg.numberOfPagesInBook = getNumberOfPagesInBook();
			}
			if(!errorFlag) {
				new Handler().postDelayed(new TextPageRunnable(this), 20);

			}

		}
	}

	private boolean isSpecialDevice() {
		// True only for a model name containing that prefix; specialDeviceFlag is cleared either
		// way.
		if(getModelName().contains("SHV-E250")){
			specialDeviceFlag = false;
			return true;
		}
		specialDeviceFlag = false;
		return false;
	}

	final boolean isLastChapter() {
		return this.chapterIndex == this.book.spineItems.size()-1;
	}

	private boolean isLastPageInView() {
		return this.pageIndex >= this.pagesInChapter-1;
	}

	private boolean isFirstPageInView() {
		return this.pageIndex==0;
	}
	
	final boolean isFirstChapter() {
		return this.chapterIndex==0;
	}

	private void scrollToProgress() {
		// Turns pagePosition back into a page, held at the last page: 0.5 of 9 pages gives page 4.
		errorFlag = false;
		pageIndex = (int)((double)pagesInChapter * pagePosition);
		if (pageIndex >= pagesInChapter) {
			pageIndex = pagesInChapter - 1;
		}
		specialDeviceFlag = true;
		setCurrentPage(pageIndex);
	}

	private String buildInfoQuery() {
		// Joins platform, device, model, OS level, library version, key, application label, title
		// and format as key=value pairs separated by ':'.
		String kdevice = "device=" + getDeviceName();
		String kmodel = "model=" + getModelName();
		String kos = String.format(Locale.US,"os=%d", getOSVersion());
		String kapplication = "application=" + getApplicationName();
		String kkey = "key=" + bookKey;
		String kversion ="skyepub ref="+EpubUtil.getVersion();
		String ktitle = "title=" +book.title;
		String kformat = "format=reflowable";
		String s = "platform=Android";

		String d =s
				+ ":" + kdevice
				+ ":" + kmodel
				+ ":" + kos
				+ ":" + kversion
				+ ":" + kkey
				+ ":" + kapplication
				+ ":" + ktitle
				+":" + kformat;
		return d;
	}

	final void sendStatsPing() {
		// Sends one GET whose URL is the two table strings joined by "01", followed by the
		// hex-encoded info query, with a 300 ms connect and 500 ms read timeout. Failures are
		// ignored. It does network I/O on the calling thread, which the thread policy set in
		// initialize allows on that thread.
		try {

			DefaultHttpClient httpclient = new DefaultHttpClient();
			String d = buildInfoQuery();

			d = HexCodec.getInstance().encodeHex(d);
			String tableString0 =buildTableString(0);
			String tableString1 = buildTableString(1);
			String tableString00 = tableString0+"01"+tableString1;

			String complete = tableString00+d;
			HttpGet httpg = new HttpGet(complete);

			BasicHttpParams httpParams = new BasicHttpParams();
			int timeoutConnection = 300;
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
			int timeoutSocket = 500;
			HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			httpClient.execute(httpg);

		}
		catch (Exception e) {
			e.getMessage();
		}

	}


	final void loadBook() {
		// Opens the book. Orientation is locked until the first load finishes, and chapterIndex is
		// reset to -1 so loadChapter sees every chapter as new. Nothing more happens without both
		// bookPath and bookUrl. A trailing '/' is removed from bookUrl, so "/books/a/" becomes
		// "/books/a". The server starts before the parser loads through the same port.
		if(!hasFinishedLoad) {
			lockOrientation();
		}
		chapterIndex = -1;
		if (bookPath.isEmpty()||bookUrl.isEmpty()) {
			return;
		}

		if(bookUrl.endsWith("/")){
			bookUrl = bookUrl.substring(0, bookUrl.length() - 1);
		}
		startContentServer();

		book = new EpubParser(this.getContext(),directRead);
		// navigationPending makes the parser detect the host; an explicit internal server address
		// overrides it.
		if(navigationPending) {
			book.detectHost();
		}
		if(!internalServerIPAddress.isEmpty()) {
			book.setHost(internalServerIPAddress);
		}
		book.fileName  = bookPath;
		book.serverRoot = bookUrl;
		try {
			book.load(EpubUtil.getPort());

		}
		catch(Exception ex){
			throw ex;
		}
        initSearch();
		new DrawTask(this).execute(null,null);
		beginFlip();

		// setStartPosition's type 0 opens the book at that fraction of the whole book and 1 restores
		// a saved nav point. Any other value leaves the starting position alone.
		if(startPositionType == 0) {
			moveToPosition(startPosition);
		}
		else if(startPositionType == 1){
			moveToNavPoint(lastReadingPosition);
		}
	}
	
	private PageInfo getBookState() {
		return bookState;
	}

	private void goToCurrentPage() {
		setCurrentPage(pageIndex);
	}

	private void goToLastPage() {
		setCurrentPage(getNumberOfPagesInChapter() - 1);
	}

	final Rect getMarginRect() {
		// Screen rectangle inside the margins, using fractions of the real width and height:
		// portrait reads edge*, landscape realMargin*. Width 1080 with left and right 0.05 gives
		// left 54 and right 1026.
		Rect r = new Rect();
		if(isPortrait()) {
			r.left = (int) ((double) getRealWidth() * edgeLeft);
			r.right = (int) ((double) getRealWidth() - (double) getRealWidth() * edgeRight);
			r.top = (int) ((double) getRealHeight() * edgeTop);
			r.bottom = (int) ((double) getRealHeight() - (double) getRealHeight() * edgeBottom);
		}
		else {
			r.left = (int) ((double) getRealWidth() * realMarginLeft);
			r.right = (int) ((double) getRealWidth() - (double) getRealWidth() * realMarginRight);
			r.top = (int) ((double) getRealHeight() * realMarginTop);
			r.bottom = (int) ((double) getRealHeight() - (double) getRealHeight() * realMarginBottom);

		}

		return r;


	}

	private void applyLayerType(View pageWebView) {
		// Hardware layer unless isBusy, which asks for a software layer.
		if(isBusy==false){
			pageWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		else{
			pageWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	private void prepareWebView(PageWebView webView) {
		// Sends a synthetic touch to the view (below API 19 with the overlay on), then
		// WebViewRunnable after 300 ms.
		sendTouchToPage(webView);
		new Handler().postDelayed(new WebViewRunnable(this,webView), 300);

	}

	/**
	 * Overview mode is always the inverse of wide viewport. A pooled view whose chapterIndex
	 * equals chapterIndex is skipped.
	 */
	private void setWideViewPort(boolean b) {
		mainWebView.getSettings().setUseWideViewPort(b);
		mainWebView.getSettings().setLoadWithOverviewMode(!b);
		PageWebView pageWebView;
		for(int i=0;i<pageWebViews.size();i++){
			pageWebView = findWebViewByIndex(i);
				try {
					if (chapterIndex!= pageWebView.chapterIndex) {
						pageWebView.getSettings().setUseWideViewPort(b);
						pageWebView.getSettings().setLoadWithOverviewMode(!b);

					}

				}
				catch(Exception ex){

				}



		}
	}

	private Bitmap captureBitmap(boolean isTurnOnLeft) {
		// Copy of the next chapter's first-page image while caching is enabled; null otherwise,
		// and a failure is only logged.
		Bitmap bmrForeground = null;

		try {
			if(isCachingEnabled()) {
				 if (isPortrait()) {
					 bmrForeground = Bitmap.createBitmap(getNextPageBitmap(isTurnOnLeft));
				 }else {
					 bmrForeground = Bitmap.createBitmap(getNextPageBitmap(isTurnOnLeft));
				}
			}
		} catch (Exception e) {
			logDebug(e.getMessage());
		}
		return bmrForeground;
	}

	private void setZoomForDensity(PageWebView pageWebView) {
		// Low density CLOSE, medium MEDIUM, every other density FAR.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_MEDIUM:
				pageWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
				break;
			case DisplayMetrics.DENSITY_HIGH:
				pageWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
				break;
			case DisplayMetrics.DENSITY_LOW:
				pageWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				pageWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR );
				break;
			default:
				pageWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR );
		}
	}

	private void logHighlight(ContentPage highlight) {
		// Logs chapter:startIndex:startOffset:endIndex:endOffset:text.
		logDebug("ContentPage " + highlight.chapterIndex + ":" + highlight.startIndex + ":" +
				highlight.startOffset + ":" + highlight.endIndex + ":" + highlight.endOffset+ ":" +highlight.text);
	}

	private void updateWebViewVisibility(PageWebView web) {
		// On blacklisted devices the view gets an almost transparent background and backgroundSet
		// is cleared; elsewhere backgroundSet is raised.
		if(isBlacklistedDevice()) {
			hideWebView(web);
			backgroundSet = false;
		}
		else{

			backgroundSet = true;
		}
	}

	private void applyHighlight(ContentPage selection) {
		// Posts the new highlight to the listener and tags the current selection regions with it
		// and the current page before adding them to annotationList, so taps on them find it; only
		// with a pageListener.
		if(pageListener !=null){
			new Handler().post(new HighlightRunnable(this,selection));

			logHighlight(selection);
			RegionList drawList = this.pageSelection;
			for(int i=0;i<drawList.size();i++){
				PageRegion r = drawList.getRegion(i);
				r.pageIndex = this.pageIndex;
				r.segment = selection;
			}
			annotationList.addAll(drawList);
		}

	}

	private void turnPage(boolean b) {
		// Resolves the curl view's index after a curl to a page, or crosses chapters; b is true
		// for a backward curl. Left-to-right two-page: index − 3 back, index − 1 forward; single:
		// index − 2 back, unchanged forward. Right-to-left first counts from the chapter end.
		// Below 0 opens the previous chapter at its last page (pageState 2), past the last page
		// the next at its first (0). Left-to-right single, index 5 after a forward curl gives page
		// 5.
		int pageIndex = curlView.getCurrentIndex();
		int count = getPageCount();
		if(isRtlMode()==false) {
			if(isPageTurnAllowed()) {
				if (b) {
					pageIndex = pageIndex - 3;
					if (pageIndex < 0) {
						pageState = 2;
						beginFlip();
						previousPage();
						return;
					}
				} else {
					pageIndex = pageIndex - 1;
					if (pageIndex > getPageCount() - 1) {
						pageState = 0;
						beginFlip();
						nextPage();
						return;
					}
				}
			}
			else {
				if (b) {
					pageIndex = pageIndex - 2;
					if (pageIndex < 0) {
						pageState = 2;
						beginFlip();
						previousPage();
						return;
					}
				} else {
					if (pageIndex > getPageCount() - 1) {
						pageState = 0;
						beginFlip();
						nextPage();
						return;
					}
				}

			}
		}
		else {
			if(isPageTurnAllowed()) {
				if (b) {
					pageIndex = pageIndex - 3;
					pageIndex = count - pageIndex - 1;
					if (pageIndex > getPageCount() - 1) {
						pageState = 0;
						beginFlip();
						nextPage();
						return;
					}
				} else {
					pageIndex = pageIndex - 1;
					pageIndex  = count-pageIndex-1;
					if (pageIndex < 0) {
						pageState = 2;
						beginFlip();
						previousPage();
						return;
					}
				}
			}
			else {
				if (b) {
					pageIndex = pageIndex - 1;
					pageIndex  = count-pageIndex;
					if (pageIndex > getPageCount() - 1) {
						pageState = 0;
						beginFlip();
						nextPage();
						return;
					}
				} else {
					pageIndex = pageIndex - 1;
					count = count - 2;
					pageIndex  = count-pageIndex;
					if (pageIndex < 0) {
						pageState = 2;
						beginFlip();
						previousPage();
						return;
					}
				}

			}
		}


		logDebug("pi = " + pageIndex );
		setCurrentPage(pageIndex);
	}
	public static int getMaxCPUSpeed(){
		// Highest frequency in MHz among the entries of cpu0's time_in_state with nonzero time; a
		// line "1512000 3400" gives 1512. -1 when the file cannot be read.
		RandomAccessFile reader = null;
		int cpuMax = -1;
		try {
			reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state", "r");
			String line = null;
			while ((line = reader.readLine()) != null) {
				// each line holds a frequency in kHz and the time spent at it
				String[] words = line.split("\\s+");

				assert words.length == 2;

				if (Integer.parseInt(words[1]) > 0) {
					int maxCPU = Integer.parseInt(words[0]) / 1000;
					if (cpuMax < maxCPU)
						cpuMax = maxCPU;
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignored) {
				}
			}
		}

		return cpuMax;
	}

	private int findPageIndexForHighlight(ContentPage highlight) {
		// A stored page index above 0 is used directly; 0 is treated as unknown. Then the first
		// on-screen region whose highlight has the same chapter and range gives the page, falling
		// back to page 0.
		if(highlight.pageIndex>0){
			return highlight.pageIndex;
		}

		int pageIndex = 0;
		if(annotationList!=null) {
			if (annotationList.size() != 0) {
				for (int i = 0; i < annotationList.size(); i++) {
					PageRegion tempRegion = annotationList.getRegion(i);
					if ((tempRegion.segment.chapterIndex == highlight.chapterIndex) &&
							(tempRegion.segment.startIndex == highlight.startIndex) &&
							(tempRegion.segment.endIndex == highlight.endIndex) &&
							(tempRegion.segment.startOffset == highlight.startOffset) &&
							(tempRegion.segment.endOffset == highlight.endOffset)) {
						pageIndex = tempRegion.pageIndex;
						return pageIndex;
					}

				}
				pageIndex = this.getFirstPageIndex();
			}
			else{
				pageIndex = this.getFirstPageIndex();
			}


		}
		else{
			pageIndex = this.getFirstPageIndex();
		}
		return pageIndex;
	}



	private CaretInfo getCaretAtPoint(int x,int y){
		// Caret under a view point: the point is shifted to content-layer coordinates, asked of
		// the page with a 1000 ms wait and parsed by parseLinkInfo; null without an answer.
		int px  = toPageX(x);
		int py  = toPageY(y);
		String caret = runScriptAndWait(String.format(Locale.US, "getCaret(%d,%d)",px,py), 1000);
		CaretInfo resultCaret= null;
		if(caret!=null&&!caret.isEmpty()){
			resultCaret = parseLinkInfo(caret);
			return resultCaret;
		}
		else{
			return resultCaret;
		}
	}




	private void hideWebView(PageWebView pageWebView) {
		// Gives the view an alpha-1 black background, almost transparent, then stores
		// backgroundColor again through this class's setBackgroundColor.
		if(pageWebView!=null) {
			pageWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
			updateBackground();
		}
	}
	private void resizeWebLayout(boolean isColumn) {
		// Builds resizeLayout for nextWebView from the content layer size, 10 px shorter, or
		// menuLayout's with useContainerSize. The arguments are width, height, font family, size,
		// line spacing, the two gap ratios, then the page-turn, column, right-to-left,
		// global-offset, vertical-writing and scroll-mode flags. em sizes are sent in thousandths.
		String rtlString = "false";
		String verticalWritingDefault = "false";
		if(isRtlMode()) {
			rtlString = "true";
		}
		String edgeBooleanString = isPageTurnAllowed() ? "true" : "false";
		int width;
		int height;
		String isColumnString = isColumn ? "true" : "false";
		width = contentLayer.getWidth();
		height = contentLayer.getHeight()-10;
		if(useContainerSize){
			width = menuLayout.getWidth();
			height = menuLayout.getHeight()-10;
		}
		if (fontFamily.toLowerCase().contains("book fonts")) {
			fontFamily = "";
		}

		double scaledFontSize = (double)fontSize;
		if (fontUnit.contains("em")) {
			scaledFontSize = (double)fontSize / 1000;
		}
		String reflowString = globalOffset ? "true" : "false";
		String propertyValue = book.verticalWriting ? "true" : verticalWritingDefault;
		String vertical  = isScrollMode()?"true":"false";
		String js = String.format(Locale.US, "resizeLayout(%d,%d,'%s',%f,%d,%f,%f,%s,%s,%s,%s,%s,%s)", width, height, fontFamily, scaledFontSize,lineSpacing,horizontalGapRatio,edgeRatio,edgeBooleanString,isColumnString,rtlString,reflowString,propertyValue,vertical);
		runNextJavascript(toUtf8(js));
    }

    private PageList getHighlightsAt(int x, int y) {
		// Highlights whose range contains a caret given as element index x and offset y, as
		// findSelectionAt passes them. Positions are packed as index × 10000 + offset, so element
		// 12 at offset 34 is 120034, and offsets must stay below 10000 for the order to hold.
		// Requires a pageListener.
		if(pageListener ==null){
			return null;
		}
		PageList selections = highlightListener.getPage(chapterIndex);
		PageList result = new PageList();
		if(selections.getPageCount()==0) {
			return result;
		}
		for(int i = 0;i<selections.getPageCount();i++) {
			ContentPage selection = selections.getPage(i);
			long longx = selection.startIndex * 10000 + selection.startOffset;
			long heightx = selection.endIndex * 10000 + selection.endOffset;
			long wag = x * 10000 + y;
			if (longx <=  wag &&heightx>=wag) {
				result.addPage(selection);
			}
		}
		return result;
	}

	/**
	 * Every pooled view in the first webViewCount whose chapterIndex differs from the given
	 * view is blanked, and its offsets are set to -1. Zoom is turned off on all of them.
	 */
	private void clearOtherWebViews(PageWebView webView) {

		for (int i = 0; i < webViewCount; i++) {
			PageWebView pageWebView = (PageWebView)pageWebViews.get(i);
			if (pageWebView.chapterIndex!= webView.chapterIndex) {
				pageWebView.chapterIndex = -1;
				pageWebView.pageCount = -1;
				pageWebView.loadUrl("about:blank");
				pageWebView.paged = false;
			}
			else {
				// The kept view is marked unpaged as well, so hasPendingWebView and
				// ensureCurrentLoaded treat it as still paging until its next paging report.
				pageWebView.paged = false;
			}
		}
	}

	private void drawHighlight(ContentPage selection) {
		// Selects and colours a highlight that may cross elements: one element directly; otherwise
		// the first element from its start offset to its end, every element between in full, and
		// the last from 0 to its end offset, so elements 4 to 6 take three selections.
		int chapter1 = selection.startIndex;
		int chapter2 = selection.endIndex;
		int offset1 = selection.startOffset;
		int offset2 = selection.endOffset;
		int c = selection.color;
		if (chapter1 == chapter2) {
			selectByIndexes(chapter1, offset1, chapter2, offset2);
			highlightSelection(c);
		} else {
			selectByIndexes(chapter1, offset1, chapter1, getElementTextLength(chapter1));
			highlightSelection(c);

			for (int i = chapter1 + 1; i < chapter2; i++) {
				selectByIndexes(i, 0, i, getElementTextLength(i));
				highlightSelection(c);
			}

			selectByIndexes(chapter2, 0, chapter2, offset2);
			highlightSelection(c);
		}

	}
	/**
	 * This builds the same resizeLayout call as resizeWebLayout but sends it through
	 * runPrevJavascript.
	 */
	private void resizeLayoutCss(boolean isColumn) {
		String rtlString = "false";
		String verticalWritingDefault = "false";
		if(isRtlMode()) {
			rtlString = "true";
		}
		int width;
		int height;
		String edgeBooleanString = isPageTurnAllowed() ? "true" : "false";
		String isColumnString = isColumn ? "true" : "false";
		width = contentLayer.getWidth();
		height = contentLayer.getHeight()-10;
		if(useContainerSize){
			width = menuLayout.getWidth();
			height = menuLayout.getHeight()-10;
		}
		if (fontFamily.toLowerCase().contains("book fonts")) {
			fontFamily = "";
		}
		double scaledFontSize = (double)fontSize;
		if (fontUnit.contains("em")) {
			scaledFontSize = (double)fontSize / 1000;
		}
		String reflowString = globalOffset ? "true" : "false";
		String propertyValue = book.verticalWriting ? "true" : verticalWritingDefault;
		String vertical  = isScrollMode()?"true":"false";
		String js = String.format(Locale.US, "resizeLayout(%d,%d,'%s',%f,%d,%f,%f,%s,%s,%s,%s,%s,%s)", width, height, fontFamily, scaledFontSize,lineSpacing,horizontalGapRatio,edgeRatio,edgeBooleanString,isColumnString,rtlString,reflowString,propertyValue,vertical);
		runPrevJavascript(toUtf8(js));
	}

	private void requestNodeInfo(int x, int y) {
		// Before API 19: records the tap, asks getNodeInformation at content-layer coordinates
		// with a 500 ms wait and handles the answer as a source message.
		try {
			lastTouchX = x;
			lastTouchY = y;
			nodeX = toPageX(x);
			nodeY = toPageY(y);
			String json = runScriptAndWait(String.format(Locale.US, "getNodeInformation(%d,%d)", nodeX, nodeY), 500);
			handleSourceMessage(json);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	private void attachWebView(PageWebView webView) {
		// Moves a view into menuLayout, the slot the curl captures, after returning the previous
		// occupant to the pool layer; the view must already have a parent. On WebView 44 and up
		// its layer type is set.
		getWebViewVersion();
		if(webView!=null) {
			recycleCenterView();
			ViewGroup parent = (ViewGroup)webView.getParent();
			parent.removeView(webView);
			menuLayout.addView(webView);
			menuLayout.invalidate();
			if (overlayVisible) {
				webView.postInvalidate();
			} else {
				webView.postInvalidate();
			}
               if(getWebViewVersion() >=44){
			    applyLayerType(webView);
			}
        }
	}

	private void requestNodeInfoAsync(final int x, final int y) {
		// From API 19: the same query, with the placeholders tx and ty replaced by the numbers and
		// NodeInfoCallback receiving the answer.
		try {
			lastTouchX = x;
			lastTouchY = y;
			nodeX = toPageX(x);
			nodeY = toPageY(y);

			String javascript = "getNodeInformation(tx,ty)";
			javascript = javascript.replace("tx", String.valueOf(nodeX));
			javascript = javascript.replace("ty", String.valueOf(nodeY));

			mainWebView.evaluateJavascript(javascript, new NodeInfoCallback(this));

		} catch (Exception e) {
			e.printStackTrace();

		}
	}


    boolean flipping;
    int pendingIndex;
    /**
     * Page width in screen pixels chosen by parsePagingInfo; getMaxScroll and scrollByDelta read
     * it.
     */
    double pageFactor;
    /**
     * One page's share of the chapter, 1 / pagesInChapter; reloads add half of it to pagePosition.
     */
    double flipStep;
    double selectionOffset;
    int savedPage;
    HighlightHandler selectionHandler;
    boolean isAnimating;
    boolean isPaused;
    boolean activated;
    int pageWidthValue;
    int chapterTextLength;
    boolean animationRunning;
    int statusBarHeight;
    SelectionView selectionView;
    JsEvaluator jsEvaluator;
    boolean isRefreshing = false;
    int whiteColor = -1;
    int pendingActions = 0;
    boolean isSearching = false;
    int animationFrame = 0;
    /**
     * Settings whose page count is already known; findMatchingHandler searches them before the
     * store is asked.
     */
    public ArrayList touchHandlers = new ArrayList<>();
    boolean rotationPending = false;
    boolean vibrationEnabled = true;
    boolean pageReady = false;
    public double flipAmount = 0.0;
    /**
     * Last web view scale read, in screen pixels per CSS pixel.
     */
    double cachedDpf = 0.0;
    boolean extractText = false;
    boolean timerStopped = true;
    public boolean overlayShown = false;
    public boolean segmentsRequested = false;

    private void showWebView(PageWebView webView) {
        // Puts a view into bottomBar, the layer under the curl, after returning the previous
        // occupant to the pool layer, makes it visible and, above API 10, gives it and its
        // containers hardware layers. Nothing happens when it is already there.
        if (webView != null && bottomBar.getChildAt(0) != webView) {
            recycleSideView();
            ((ViewGroup) webView.getParent()).removeView(webView);
            bottomBar.addView(webView);
            webView.setVisibility(View.VISIBLE);
            if (getOSVersion() > 10) {
                setHardwareLayer(webView);
                setHardwareLayer(bottomBar);
                setHardwareLayer(curlContainer);
            }
            refreshView(webView);
        }
    }

    private void sendTouchDown(int x, int y) {
        // Feeds a synthetic ACTION_DOWN (0) to the curl view.
        MotionEvent motionEvent = obtainMotionEvent(x, y, 0);
        if (motionEvent != null) {
            curlView.handleTouch(motionEvent);
        }
    }

    void setupWebView(PageWebView webView) {
        // Prepares a freshly loaded chapter view: page script, optional first text from
        // pageFormatter, the foreground color unless it is black, the layout, and while flipping
        // the highlights written into the page. errorFlag is cleared first.
        try {
            this.errorFlag = false;
            evaluateScript(webView, PageScripts.buildPageScript());
            if (pageFormatter != null) {
                String firstText = pageFormatter.getFirstText(this.chapterIndex);
                if (firstText != null) {
                    evaluateScript(webView, firstText);
                }
            }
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
        // Feeds a synthetic ACTION_UP (1) to the curl view.
        MotionEvent motionEvent = obtainMotionEvent(x, y, 1);
        if (motionEvent != null) {
            curlView.handleTouch(motionEvent);
        }

    }

    /**
     * Returns true if the given web view has been waiting at least its cooldown time
     * since its last touch; the cooldown is doubled on low-end devices.
     */
    private boolean isPageReady(PageWebView webView) {
        if (webView == null || !webView.paged) {
            return false;
        }
        long now = System.currentTimeMillis();
        long elapsed = Math.abs(webView.lastTouchTime - now);
        // The cast to double keeps the fraction. Worked example: pageCount 5 gives 5 / 50 *
        // 1000 = 100 ms, or 200 ms on a low-end device.
        long cooldownMs = (long) ((double) webView.pageCount / 50 * 1000.0);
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
        if (!webView.paged) {
            return 0;
        }
        long now = System.currentTimeMillis();
        long elapsed = Math.abs(webView.lastTouchTime - now);
        long cooldownMs = (long) ((double) webView.pageCount / 50 * 1000.0);
        if (isLowEndDevice()) {
            cooldownMs = (long) ((double) cooldownMs * 2.0);
        }
        // Example: a 100 ms cooldown with 40 ms elapsed gives −60.
        return elapsed < cooldownMs ? elapsed - cooldownMs : 0;
    }

    /**
     * Parses one search hit of the form "n0#####n1#####n2#####pos#####name#####text".
     */
    private NodeInfo parsePage(String raw) {
        try {
            // An empty answer, "end" and "not_found" mean no hit.
            boolean isEmpty = raw == null || raw.isEmpty() || raw.equalsIgnoreCase("end") || raw.equalsIgnoreCase("not_found") || raw.length() == 0;
            if (isEmpty) {
                return null;
            }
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
            // searchChapterIndex is one past the chapter searched (searchNextChapter post-increments it).
            nodeInfo.chapterIndex = searchChapterIndex - 1;
            nodeInfo.chapterFile = book.getSpineFile(nodeInfo.chapterIndex);
            nodeInfo.totalHits = totalHitCount;
            nodeInfo.chapterHits = chapterHitCount;
            if (parts[3].equals("NaN")) {
                nodeInfo.charPosition = 0;
            } else {
                nodeInfo.charPosition = parseNumber(parts[3]);
            }
            // Example: position 500 of 2000 characters gives 0.25, and in chapter 2 of 4 the book
            // ratio is (2 + 0.25) / 4 = 0.5625.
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
    ArrayList parseSearchResults(String raw) {
        ArrayList result = null;
        if (raw == null || raw.isEmpty() || raw.length() == 0) {
            return result;
        }
        // "END" is appended before splitting, and a piece that is only "END" parses to null.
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
        // Curl mode only: recycles and drops the view's cached next-chapter image, so a reloaded
        // chapter renders a new one.
        if (webView != null && animationType == PageAnimation.Curl && webView.frontBitmap != null) {
            if (!webView.frontBitmap.isRecycled()) {
                webView.frontBitmap.recycle();
                logDebug("skyWebView " + webView.chapterIndex + " first is recycled !!!!!!!!!!!!!!!!!!! in clear....");
            }
            webView.frontBitmap = null;
        }
    }

    private String findAllNow(String keyword) {
        // Synchronous findAll in prevWebView with the keyword escaped.
        return evaluateJs(String.format(Locale.US, "findAll('%s')", escapeJsString(keyword)));
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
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
        // Curl mode only: recycles and drops the view's cached last-page image.
        if (webView != null && animationType == PageAnimation.Curl && webView.backBitmap != null) {
            if (!webView.backBitmap.isRecycled()) {
                webView.backBitmap.recycle();
            }
            webView.backBitmap = null;
        }
    }

    private void logDebug(String message) {
        // Writes to Log.w under the tag "EPub" only while EpubUtil logging is on; null messages
        // are dropped.
        if (message != null && EpubUtil.isLoggingEnabled()) {
            Log.w("EPub", message);
        }
    }

    /**
     * Parses the first segment of the text, between "#####" and "&#####".
     */
    private CaretInfo parseFirstSegment(String text) {
        return parseLinkInfo(substringBetween(text, "#####", "&#####"));
    }

    /**
     * For "#####A&#####B&#####FIN" the first parser gets A and this one B.
     */
    private CaretInfo parseSecondSegment(String selectedText) {
        return parseLinkInfo(substringBetween(selectedText, "&#####", "&#####FIN"));
    }

    private void loadSegments(String text) {
        // Both caret pieces must parse; then the page layout is sized, a 100 ms vibration given
        // and the selection view shows the two handles. searchPending records whether that
        // happened.
        CaretInfo firstSegment = parseFirstSegment(text);
        CaretInfo secondSegment = parseSecondSegment(text);
        if (firstSegment == null || secondSegment == null) {
            searchPending = false;
        } else {
            layoutCurlView();
            searchPending = true;
            vibrate(100);
            this.selectionView.segments[0] = firstSegment;
            this.selectionView.segments[1] = secondSegment;
            this.selectionView.showSegments(true);
        }
        segmentsRequested = false;
    }

    private void vibrate(int milliseconds) {
        // Above API 10 hasVibrator is checked first; below it the device is assumed to vibrate.
        // Failures are printed.
        if (isVibrationEnabled()) {
            try {
                Vibrator vibrator = (Vibrator) getContext().getSystemService("vibrator");
                if (getOSVersion() > 10) {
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

    private void loadNextUrl(String url) {
        nextWebView.loadUrl(url);
    }

    void refreshPage(int index) {
        // Scrolls the main view to the page and moves it into the bottom bar.
        if (mainWebView != null) {
            scrollMainToPage(index, false);
            displayWebView(mainWebView);
        }
    }

    private void loadPrevUrl(String url) {
        prevWebView.loadUrl(url);
    }

    private PageWebView findClosestWebView(int index) {
        PageWebView result = null;
        // A view with chapterIndex -1 is returned at once. Otherwise the view whose chapter
        // lies farthest from index wins.
        int minDistance = -100;
        // E.g. for chapter 5 with views holding chapters 3, 4 and 6, chapter 3's view wins at
        // distance 2; minDistance starting at −100 makes the first used view a candidate.
        for (int i = 0; i < pageWebViews.size(); i++) {
            PageWebView candidate = (PageWebView) pageWebViews.get(i);
            if (candidate.chapterIndex != -1) {
                int absDiff = Math.abs(candidate.chapterIndex - index);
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
        // Round-trips through UTF-8 bytes; a well-formed string comes back equal, and unpaired
        // surrogates become '?'. null input gives null.
        String result = null;
        try {
            result = new String(text.getBytes("UTF-8"), "UTF-8");
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    private PageWebView findWebViewByIndex(int index) {
        // First pool view within webViewCount holding that chapter, or null.
        PageWebView result = null;
        for (int i = 0; i < webViewCount; i++) {
            PageWebView candidate = (PageWebView) pageWebViews.get(i);
            if (candidate.chapterIndex == index) {
                result = candidate;
                break;
            }
        }
        return result;
    }

    private String readPage(String script) {
        // Synchronous read through the main bridge with a 1000 ms wait.
        return runScriptAndWait(script, 1000);
    }

    private void cachePage(int index) {
        cacheCurlBitmap(index);
    }

    private void runPrevJavascript(String js) {
        // Runs a script in prevWebView as a javascript: URL.
        loadPrevUrl("javascript:" + js);
    }

    private String evaluateJs(String script) {
        // Uses the prevWebView bridge but waits on the same loadLatch as runScriptAndWait.
        prevScriptResult.evaluate(script);
        try {
            // The wait is capped at 2 s, and prevScriptResult.text is returned whether or not the
            // latch reached zero. A latch that has already reached zero does not block, so later
            // calls return at once.
            loadLatch.await(2000, TimeUnit.MILLISECONDS);
        } catch (Exception ex) {
        }
        return prevScriptResult.text;
    }

    /**
     * Renders the given page into a Bitmap and stores it in the bitmap cache, so the
     * curl animation can use it without rendering again.
     */
    private void cacheCurlBitmap(int index) {
        try {
            Bitmap bitmap;
            // Skipped outside Curl mode, for pages outside the chapter, and for pages already
            // cached.
            if (this.animationType != PageAnimation.Curl || index < 0 || index >= getPageCount() || this.bitmapCache.getEntry(index) != null) {
                return;
            }
            // savedPage is put back afterwards, also when drawing fails.
            int savedIndex = this.savedPage;
            setPageSilently(index);
            try {
                bitmap = Bitmap.createBitmap(this.captureLayout.getWidth(), this.captureLayout.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                this.captureLayout.draw(canvas);
                if (this.curlQuality < 1.0) {
                    bitmap = scaleBitmapToHeight(bitmap, (int) (((double) this.captureLayout.getHeight()) * this.curlQuality));
                }
            } catch (Exception exception) {
                this.savedPage = savedIndex;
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
        // API 19 and up: scripts return through evaluateJavascript callbacks instead of blocking
        // reads.
        return getOSVersion() >= 19;
    }

    public void destroy() {

        logDebug("destory() called");

        if (this.mainWebView != null) {
            this.mainWebView.onPause();
            if (this.destroyPending) {
                this.loadChapter(0);
            } else {
                this.mainWebView.loadUrl("about:blank");
            }
        }
        EpubUtil.reset();
        stopContentServer();

        if (this.loadTimer != null) {
            this.loadTimer.cancel();
            this.loadTimer = null;
        }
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
        if (this.atEdge && this.overlayPlayer != null) {
            this.overlayPlayer.destroy();
        }
        if (!this.hasFinishedLoad) {
            this.restoreOrientation();
        }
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
        // Clears hasNextPage and posts ReloadRunnable after bottomMargin milliseconds.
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
            // Views of other chapters are blanked and the current one marked unpaged before the
            // reload.
            clearOtherWebViews(mainWebView);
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
                        // From API 19 wide viewport is switched on for the main view and for pool
                        // views of other chapters.
                        setWideViewPort(true);
                    }
                    isAnimating = true;
                    beginFlip();
                    if (!hasFinishedLoad) {
                        lockOrientation();
                    }
                    // pagePosition advances by half a step here, not a full one.
                    pagePosition += flipStep / 2.0;
                    // pageState 1 makes the reload land at pagePosition; the reload runs after
                    // reloadDelayTimeForRotation.
                    pageState = 1;
                    new Handler().postDelayed(new RotationRunnable(this), reloadDelayTimeForRotation);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    long computeAnimationTime() {
        // Flip time from the measured load time: pageDelay / 10 × 2.5, at least 1200 ms, then
        // times rotationFactor. A 6000 ms delay gives 1500.
        long duration = (long) (computePageDelay() / 10L * 2.5);
        this.animDuration = (int) duration;
        if (this.animDuration < 1200) {
            this.animDuration = 1200;
            duration = this.animDuration;
        }
        return (int) (duration * this.rotationFactor);
    }

    public void nudgeScroll() {
        // Outside Curl mode, scrolls 100 px and back along the paging direction, vertical for
        // vertical writing.
        if (animationType != PageAnimation.Curl) {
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
        // True when the main view's lastDrawTime is within 100 ms of now.
        long t0 = System.currentTimeMillis();
        return Math.abs(mainWebView.lastDrawTime - t0) < 100;
    }

    public boolean isSdkAtLeast14() {
        return Build.VERSION.SDK_INT >= 14;
    }

    public boolean isBlacklistedDevice() {
        // Without checkDevices every device counts as blacklisted. With it, a model or device name
        // in the first list returns true and one in the second returns false, and either match
        // clears checkDevices; an unlisted device returns false and keeps checking.
        boolean blacklisted = true;

        if (checkDevices) {

            String[] devices = {"SHV-E210S", "SHV-E300L", "SHW-M480W",
                    "mako"};
            String[] allowedDevices = {"SHW-M250L", "crespo", "SHW-M380W",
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
            for (int i = 0; i < allowedDevices.length; i++) {
                String device = allowedDevices[i];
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
            // This is true when a view holds the current chapter but paged is still false.
            if (child.chapterIndex == chapterIndex && !child.paged) {
                found = true;
                break;
            }
        }
        return found;
    }

    public void updateOverlay() {
        // Sizes the content layer to the margin rectangle, 1 px shorter, and posts
        // HideOverlayRunnable after overlayDelay.
        Rect rect = getMarginRect();
        setLayoutBounds(contentLayer, rect.left, rect.top, rect.width(), rect.height() - 1);
        new Handler().postDelayed(new HideOverlayRunnable(this), overlayDelay);
    }

    public boolean isReadyToShow() {
        // Portrait needs curlBackBitmap (setAltPageBitmap), landscape bottomBitmap
        // (setPageBitmap).
        boolean ready;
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
        // Restarts RepaintTimerTask at bringDelayTime intervals; afterRepaint stops it after one
        // run.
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
        // With the overlay already on, only the layout is refreshed; otherwise the web layer is
        // raised and the content layer resized.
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

    /**
     * A selection handle crossed back a page: the selection is read again with action 0, the start
     * event.
     */
    @Override
    public void onPageChangedPrev() {
        if (selectionHandler != null) {
            requestSelectedText(0);
        }
    }

    /**
     * Clears the overlay flag and the handler's highlights.
     */
    @Override
    public void onAnimationEnd() {
        if (selectionHandler != null) {
            resetOverlay();
            selectionHandler.clearHighlights();
        }
    }

    /**
     * Posts ShowChapterRunnable once the layout is ready, only with a selection handler.
     */
    @Override
    public void onLayoutReady() {
        if (selectionHandler != null) {
            new Handler().post(new ShowChapterRunnable(this));
        }
    }

    /**
     * A handle crossed forward a page: the selection is read again with action 2, the end event.
     */
    @Override
    public void onPageChangedNext() {
        if (selectionHandler != null) {
            requestSelectedText(2);
        }
    }

    /**
     * Two-page turning applies only in landscape with canNavigate set and no pendingTurn.
     */
    @Override
    public boolean isPageTurnAllowed() {
        return !isPortrait() && canNavigate && !this.pendingTurn;
    }

    public void stopOverlayTimer() {
        // Cancels and forgets pageTimer.
        if (pageTimer != null) {
            pageTimer.cancel();
        }
        pageTimer = null;
    }

    public void clearTransition() {
        selectionView.hideContent();
    }

    public double getWebViewScale(PageWebView webView) {
        // The view's current scale, screen pixels per CSS pixel, cached in cachedDpf; 1 for null.
        if (webView == null) {
            return 1.0d;
        }
        cachedDpf = (double) webView.getScale();
        return cachedDpf;
    }

    PageState findMatchingHandler(PageState point) {
        // First stored settings entry that isSamePage accepts, or null.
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
        // Keeps the aspect ratio: 1200 × 1600 scaled to height 800 gives 600 × 800. The source is
        // recycled and the result is RGB_565.
        int targetWidth = original.getWidth() * targetHeight / original.getHeight();
        Bitmap scaled = scaleBitmap(original, targetWidth, targetHeight, true);
        return scaled;
    }

    public Bitmap scaleBitmap(Bitmap source, int targetWidth, int targetHeight, boolean filter) {
        // The scaled image is copied to RGB_565, half the memory and no alpha, and the source
        // recycled, so callers must not use the source afterwards.
        Bitmap scaled = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, filter);
        Bitmap converted = scaled.copy(Bitmap.Config.RGB_565, false);
        source.recycle();
        return converted;
    }

    public Bitmap getNextPageBitmap(boolean force) {
        // Next chapter's first page for curling forward past the last page, from the pool view
        // holding chapterIndex + 1. While that view's cooldown runs, the blank curl background is
        // returned (kept as frontBitmap in two-page mode unless force). A cached frontBitmap is
        // reused; otherwise the view scrolls to page 0, the curl container is drawn, scaled by
        // curlQuality and cached. null at the last chapter or without that view.
        Bitmap bitmap = null;
        try {
            if (chapterIndex < book.spineItems.size() - 1) {
                // the pool's view of the next chapter, not the paging view the field holds
                PageWebView nextWebView = findWebViewByIndex(chapterIndex + 1);
                if (nextWebView != null) {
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
                        nextWebView.frontBitmap = pageImage.copy(Bitmap.Config.ARGB_8888, true);
                        logDebug("nextWebView " + nextWebView.chapterIndex);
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
        // A synthetic event at (x, y) with the given action (0 down, 1 up, 2 move), using the
        // current uptime for both times.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), type, (float) x, (float) y, 0);
    }

    public String getElementNodeName(int a, int b) {
        // Tag name at a page point, with a 200 ms wait.
        return runScriptAndWait(String.format(Locale.US, "document.elementFromPoint(%d,%d).nodeName", Integer.valueOf(a),
                Integer.valueOf(b)), 200);
    }

    public void activate() {
        // Reports NORMAL, marks the view active and completes a paused search.
        setPageListener(ViewState.NORMAL);
        activated = true;
        if (isPaused) {
            finishSearch();
        }
    }

    public void setEdgeRatios(double left, double top, double right, double bottom) {
        // Portrait margins as fractions of the screen; a value outside 0 to 1 leaves that side as
        // it was.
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
        // Paints both background views with the color made opaque, so 0x00FFEEDD shows as
        // 0xFFFFEEDD, and drops every cached page image and the selection view's images so they
        // are redrawn in the new color.
        logDebug("changeBackgroundColor is available only when background image is not set.");
        backgroundColor = color;
        rootBackgroundView.setBackgroundColor((-16777216) | backgroundColor);
        layerBackgroundView.setBackgroundColor((-16777216) | backgroundColor);
        int i = 0;
        while (true) {
            int i2 = i;
            if (i2 < pageWebViews.size()) {
                PageWebView webView = (PageWebView) pageWebViews.get(i2);
                webView.frontBitmap = null;
                webView.backBitmap = null;
                i = i2 + 1;
            } else {

                this.selectionView.endBitmap = null;
                this.selectionView.startBitmap = null;
                return;
            }
        }
    }

    public void loadPageWithText(int page, String content) {
        // Sends the page text to the listener, then RelayoutRunnable after 300 ms.
        sendPageText(page, content);
        new Handler().postDelayed(new RelayoutRunnable(this), 300L);
    }

    public void highlightSearch(NodeInfo info, ArrayList otherResults, int color) {
        // Shows a search hit: the position is saved, a mark built from the hit, and other hits of
        // the same chapter kept as extra marks; the hit's chapter then loads with pageState 16, so
        // relayoutPages goes to the hit and loadHighlights draws the marks. Each mark covers one
        // element for the keyword's length.
        saveState();
        searchHighlights.clear();
        ContentPage mark = new ContentPage();
        int length = searchKeyword.length();
        mark.bookId = bookId;
        mark.chapterIndex = info.chapterIndex;

        mark.startIndex = info.nodeIndex;
        mark.startOffset = info.startOffset;
        mark.endIndex = info.nodeIndex;
        // The end offset is inclusive and spans the length of searchKeyword. Worked example: start
        // 10 with length 5 gives 14.
        mark.endOffset = (mark.startOffset + length) - 1;
        mark.color = color;
        mark.isSearchResult = true;
        mark.pagePosition = info.charPosition;
        this.searchHighlight = mark;

        pageState = 16;
        if (otherResults != null) {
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
                    searchHighlights.add(extraMark);
                }
            }
        }
        loadChapter(mark.chapterIndex);
    }

    public PageRenderer pageRenderer;
    double scaleFactor;
    BoundaryListener boundaryListener;
    int layoutX;
    int layoutY;
    boolean isDragging;
    boolean pendingNext;
    int pendingCount;
    int pageTotal;
    int layoutMode;
    boolean isFootnotePending;
    boolean isSelecting;
    boolean isMediaPlaying;
    int savedColumns;
    int pageOffset;
    int pagePadding;
    private int frameWidth;
    PageWebView secondWebView;
    ImageView leftImageView;
    ImageView rightImageView;
    Bitmap cacheBitmap;
    boolean lockedLayout = false;
    boolean autoAdjust = true;
    String bookmarkText = "";
    int backgroundColorIndex = -1;
    boolean isRefreshing2 = false;
    double heightFactor = 0.0;
    boolean overlayActive = false;
    ParallelPageListener mediaOverlayListener = null;
    public boolean pagingReady = false;
    private int cachedHeight = -1;
    private int cachedPagesBeforeChapter = -1;
    boolean needsRefresh = false;
    boolean timerScheduled = false;
    boolean scrollLocked = false;
    boolean scrollPending = false;
    double lastPosition = 0.0;
    public int columnLimit = 4;
    int selectionCount = 0;
    int lastChapter = -1;
    boolean firstShow = true;
    private int retryCount = 0;
    int maxCpuSpeed = -1;
    int coreCount = -1;
    int osVersion = -1;
    /**
     * Passed to each new overlay player; under continuous play onPlaybackEnd opens the next
     * chapter.
     */
    boolean continuousPlay = true;
    int autoPlayIndex = 0;
    private Runnable stopRunnable = new AutoPlayRunnable(this);

    void parsePagingInfo(PageWebView view, String js) {
        // Reads a paging report with the keys gap, pageWidth, numberOfPages, pageFactor,
        // documentWidth and heightFactor, each value ending at the next named key. The reported
        // page factor is kept when it is within 1 px (landscape) or 2 px (portrait) of the layer
        // width over the view scale, else the measured value is used; width 1080 at scale 2 gives
        // 540, so 540.6 is kept. lastPageTime is recorded and FlagDelayTask runs after
        // computeDelay.
        try {
            int left = view.chapterIndex;
            if (!js.isEmpty() && js != null && js.contains("pagingEnd")) {
                columnGap = (int) Double.parseDouble(substringBetween(js, "gap=", "&pageWidth"));
                pageWidth = (int) Double.parseDouble(substringBetween(js, "pageWidth=", "&numberOfPages"));
                view.pageCount = (int) Double.parseDouble(substringBetween(js, "numberOfPages=", "&pageFactor"));
                view.minScale = flipStep;
                String s2 = substringBetween(js, "pageFactor=", "&time");
                double bw = getWebViewScale(view);
                double pf = Double.parseDouble(s2);
                double pfs = contentLayer.getWidth() / bw;
                double ww = 0.0;
                if (!pendingTurn) {
                    ww = Double.parseDouble(substringBetween(js, "documentWidth=", "&heightFactor"));
                }
                view.scale = ww;
                // Document width over the page factor, rounded up: 5400 / 540 gives 10.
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

                lastPageTime = System.currentTimeMillis();
                view.lastTouchTime = lastPageTime;
                long span = getScrollSpan(view);
                long delay = computeDelay(span);
                int go = view.chapterIndex;
                long duration = computeFlipDuration(span);
                if (isKitKat() && isFlagged()) {
                    requestBodyText(view);
                }
                getDelayRemaining(view);
                new Handler().postDelayed(new FlagDelayTask(this, view, duration), delay);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public void showCurl(ViewState loadStateHolder) {
        // Records the view state and posts it to the state listener; setState, setPageState and
        // setPageListener with a state all come here.
        this.loadStateHolder = loadStateHolder;
        if (stateListener != null) {
            new Handler().post(new ViewStateRunnable(this, loadStateHolder));
        }
    }

    /**
     * Only entries recorded for pageIndex count as duplicates, so the same owner on another
     * page is still added.
     */
    void addHighlight(HitRegion annotation) {
        // prevent duplicate annotations
        boolean found = false;
        for (int i = 0; i < bookmarks.size(); i++) {
            HitRegion ann = (HitRegion) bookmarks.get(i);
            if (ann.index == pageIndex && ann.owner.matches(annotation.owner)) {
                found = true;
                break;
            }
        }
        if (!found) {
            bookmarks.add(annotation);
        }
    }

    /**
     * A selection in another chapter is kept in targetHighlight with pageState 32 while
     * chapterMode loads that chapter.
     */
    public void gotoSelection(ContentPage selection) {
        int chapter = selection.chapterIndex;
        if (chapterIndex == chapter) {
            // Same chapter: the selection's stored pageIndex is used.
            gotoPage(getPageIndexOf(selection));
        } else {
            targetHighlight = selection;
            pageState = 32;
            chapterMode(selection.chapterIndex);
        }
    }

    public void updateItemOffset(ContentPage selection, int offset) {
        // Changes the first on-screen region whose highlight matches, posts it to the listener,
        // and redraws after loadDelay; later matches are left alone.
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
        // A null or empty label clears hasLabel but keeps the old label text; the redraw follows
        // after twice loadDelay.
        for (int i = 0; i < annotationList.size(); i++) {
            ContentPage cs = annotationList.getRegion(i).segment;
            if (cs.matches(selection)) {
                if (label == null || label.length() == 0) {
                    cs.hasLabel = false;
                } else {
                    cs.label = label;
                    cs.hasLabel = true;
                }
                if (pageListener != null) {
                    new Handler().post(new TextPostRunnable(this, selection));
                }
                new Handler().postDelayed(new TextDelayRunnable(this), loadDelay * 2);
                break;
            }
        }
    }

    public void navigateTo(NavPoint selectedItem) {
        // Goes to a table-of-contents point: pageState 8 and currentPageId make another chapter
        // land on the fragment once it has paged; in the shown chapter the page is looked up at
        // once, from API 19 through PageNumberCallback.
        pageState = 8;
        int index = selectedItem.chapterIndex;
        currentPageId = selectedItem.fragment;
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
        // Colours the element being played with markerColor and tells the listener.
        setElementColor(toHexColor(markerColor), ri.elementId);
        if (mediaOverlayListener != null) {
            mediaOverlayListener.onShow(ri);
        }
    }

    /**
     * The output height is the source width capped at maxSizeForBackground, and the width keeps
     * a's aspect with integer division. For example, a of 600x800 with a 1000-pixel-wide source
     * gives 384x512. a must have a nonzero height. The source bitmap is recycled (or kept when it
     * already has that size), so callers must not use it afterwards. A null or recycled input
     * clears every bitmap, not only this one.
     */
    public void setPageBitmap(Bitmap bitmap, Rect a, Rect b) {
        // The margins are taken from a and b before the bitmap is checked, so they change even
        // when the bitmap is cleared.
        setEdgeRatiosFromRects(a, b, false);
        if (bitmap != null && !bitmap.isRecycled()) {
            int size = maxSizeForBackground;
            int w = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (size <= w) {
                w = size;
            }
            if (bottomBitmap != null && !bottomBitmap.isRecycled()) {
                bottomBitmap.recycle();
            }
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, a.width() * w / a.height(), w, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bottomBitmap = scaled;
        } else {
            clearBitmaps();
        }
    }

    public void setEdgeRatiosFromRects(Rect outer, Rect inner, boolean alternate) {
        // Example: outer 1000 × 2000 with inner from (100, 200) to (900, 1800) gives 0.1 on every
        // side. inner's left and top are measured from 0, so outer is expected to start at the
        // origin; empty rectangles change nothing.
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

    public void refreshView(View view) {
        // Invalidates directly and again through postInvalidate.
        view.invalidate();
        view.postInvalidate();
    }

    public void loadDocument(String documentName) {
        // Starts a search for documentName, which is stored as the keyword: the position is saved,
        // counters reset, and chapter 0 loads into the search view.
        saveState();
        if (!canNavigate) {
            lockOrientation();
        }
        isPaused = false;
        activated = false;
        isDragging = false;
        this.searchKeyword = documentName;
        searchChapterIndex = 0;
        totalHitCount = 0;
        chapterHitCount = 0;
        searchNext();
    }

    public void setBookmarkTextAndStyle(String bookmarkText, int fontSize) {
        // Ignored while auto-playing; with isRefreshing2 set the page reloads.
        if (!autoPlaying) {
            this.bookmarkText = bookmarkText;
            this.fontSize = fontSize;
            if (isRefreshing2) {
                reloadPage();
            }
        }
    }

    void setElementColor(String color, String elementId) {
        // Colours an element by id through the page script.
        String js = String.format(Locale.US, "changeElementColorById('%s','%s');", elementId, color);
        evaluateScript(mainWebView, js);
    }

    /**
     * Items are appended to the given list without clearing it, and numbered from 0 in flattened
     * order. Their paths are made whole by resolveParallelPages as the chapter loads.
     */
    @Override
    public void onItemsLoaded(ArrayList list) {
        ArrayList children = chapterBundle.flattenLeaves();
        int index = 0;
        for (int i = 0; i < children.size(); i++) {
            ParallelPage ri = (ParallelPage) children.get(i);
            ri.elementId = getFragment(ri.layout.src);
            ri.chapterIndex = index;
            list.add(ri);
            index++;
        }
    }

    boolean overlapsOtherHighlight(Rect rect, ContentPage selection) {
        // True when a region on the current page belongs to another highlight and intersects rect.
        boolean found = false;
        for (int i = 0; i < bookmarks.size(); i++) {
            HitRegion ann = (HitRegion) bookmarks.get(i);
            if (ann.index == pageIndex && !ann.owner.matches(selection) && ann.intersects(rect)) {
                found = true;
                break;
            }
        }
        return found;
    }

    boolean containsNode(ArrayList list, NodeInfo node) {
        // Same chapter and the same start and end offsets count as one node.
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

    public void startAutoPlay() {
        // Starts auto-play over the chapters whose page count is still unknown; it needs a
        // navigator and at least one such chapter. Orientation is locked and PageFlipTask runs
        // every 100 ms after 2 s.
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
        navigator.setChapter(bookId);
        lockOrientation();
        autoPlayIndex = 0;
        autoPlaying = true;
        autoPlayTimer = new Timer();
        PageFlipTask task = new PageFlipTask(this);
        autoPlayTimer.schedule(task, 2000L, 100L);
    }

    /**
     * autoPlaying is not cleared here. The final step is posted to rootBackgroundView's queue after 1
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
        rootBackgroundView.postDelayed(stopRunnable, 1L);
    }

    public void stopMedia() {
        evaluateScript(mainWebView, "stopMedia();");
    }

    boolean hasActiveSearch() {
        // True while an overlay player exists and overlayActive carried play into this chapter.
        return overlayPlayer != null && overlayActive;
    }

    public void showSelectionContent() {
        selectionView.showContent();
    }

    public void scheduleStart() {
        new Handler().postDelayed(new DelayedStart(this), 2000L);
    }

    public void cancelOverlayTimer() {
        // Cancels the idle timer and raises isSelecting.
        if (idleTimer != null) {
            idleTimer.cancel();
        }
        isSelecting = true;
        idleTimer = null;
    }

    void updateCanScroll() {
        // Books of three or more chapters clear canScroll, which handleScroll reads while
        // auto-playing.
        if (book.spineItems.size() >= 3) {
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
    public void onNoPrevPage() {
        stopOverlayTimer();
        turnPage(true);
        if (!pendingLoad) {
            refreshLayout();
        }
    }

    @Override
    public void onNoNextPage() {
        stopOverlayTimer();
        turnPage(false);
        if (!pendingLoad) {
            refreshLayout();
        }
    }

    @Override
    public void onTurnStart() {
        setCurrentPage(pageIndex);
        refreshLayout();
    }

    // The selection layer endCurlView hid for a tap's curl shows again once the curl's touch ends.
    @Override
    public void onTouchEnd() {
        showCurlContent();
    }

    public void clearSelectionMode() {
        if (selectionView.isActive) {
            selectionView.setActive(false);
        }
    }

    public void onAfterLayout() {}

    long computePageDelay() {
        // Time from startPageTime (background load start) to lastPageTime (paging report),
        // measured once and then kept; portrait multiplies it by 1.5, so 2000 ms becomes 3000.
        if (pageDelay == 0L) {
            pageDelay = lastPageTime - startPageTime;
            if (isPortrait()) {
                pageDelay = (long) (pageDelay * 1.5);
            }
        }
        return pageDelay;
    }

    public void refreshBookView() {
        // Scroll mode forces no page animation.
        if (isScrollMode()) {
            animationType = PageAnimation.None;
        }
        refreshView(imageView);
        rootBackgroundView.setBackgroundColor(backgroundColor | 0xff000000);
        layerBackgroundView.setBackgroundColor(backgroundColor | 0xff000000);
        // The landscape background (bottomBitmap) or the portrait one (curlBackBitmap) is shown
        // behind everything.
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
            // Steps alternate between moving the left edge out and the right edge out; width 1001
            // at scale 2.0 needs one step to 1002.
            if ((times % 2) == 0) {
                --mr.left;
            } else {
                ++mr.right;
            }
            cw = mr.width();
            times++;
        }
        setLayoutBounds(contentLayer, mr.left, mr.top, (int) cw, mr.height());

        layoutPanels();
        int colWidth = frameWidth;
        new Handler().postDelayed(new LayoutRunnable(this), 10);
        finishRefresh();
    }

    public boolean isLowEndDevice() {
        // Below API 16, fewer than 4 cores, or a top CPU speed below 1200 MHz counts as low end.
        // The readings are taken again whenever one of them is still -1, for instance when the CPU
        // stats file cannot be read.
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
        // After a load step the layer is redrawn and regions cleared; the shown chapter with pages
        // loaded, or a search landing, waits computeDelay before PositionRunnable, otherwise
        // relayoutPages runs at once.
        long span = getScrollSpan(mainWebView);
        contentLayer.invalidate();
        prepareLayout();
        annotationList.clear();
        long delay = computeDelay(span);
        if (isChapterReady(chapterIndex) || pageState == 16) {
            new Handler().postDelayed(new PositionRunnable(this), delay);
        } else {
            relayoutPages();
        }
    }

    public boolean isDebuggerConnected() {
        return Debug.isDebuggerConnected();
    }

    public void resetCaches() {
        // Forgets the book page total and the pages-before-chapter count so both are counted
        // again.
        cachedHeight = -1;
        cachedPagesBeforeChapter = -1;
    }

    public void computeOffsets() {
        // Calculate how many pages exist before the current chapter
        int count = chapterIndex;
        int result = 0;
        for (int i = 0; i < count; i++) {
            result += fetchPageInfo(getRenderConfig(i));
        }
        cachedPagesBeforeChapter = result;
    }

    public void nextChapter() {
        // At the last chapter the boundary listener is notified through scrollPage(false) instead.
        if (chapterIndex != book.spineItems.size() - 1) {
            chapterIndex++;
            chapterMode(chapterIndex);
        } else {
            scrollPage(false);
        }
    }

    public void previousChapter() {
        // At the first chapter the boundary listener is notified through scrollPage(true) instead.
        if (chapterIndex != 0) {
            chapterIndex--;
            chapterMode(chapterIndex);
        } else {
            scrollPage(true);
        }
    }

    public void clearBitmaps() {
        // Drops both backgrounds, the overlay image, the images of the three image views and the
        // cached page images of paged pool views; nothing is recycled here.
        bottomBitmap = null;
        curlBackBitmap = null;
        overlayBitmap = null;
        background.setBackgroundResource(0);
        curlImage.setBackgroundResource(0);
        imageView.setBackgroundResource(0);
        background.setImageBitmap(null);
        curlImage.setImageBitmap(null);
        imageView.setImageBitmap(null);
        for (int i = 0; i < pageWebViews.size(); i++) {
            PageWebView webview = (PageWebView) pageWebViews.get(i);
            if (webview.paged) {
                webview.frontBitmap = null;
                webview.backBitmap = null;
            }
        }
    }

    /**
     * Every "../" in the clip path is removed, not just a leading one. On KitKat pageIndex is
     * filled later by the callback, so it is not set when this method returns.
     */
    public void resolveParallelPages() {
        ArrayList list = chapterBundle.flattenLeaves();
        for (int i = 0; i < list.size(); i++) {
            ParallelPage ri = (ParallelPage) list.get(i);
            String id = getFragment(ri.layout.src);
            ri.elementId = id;
            if (ri.position.path.indexOf("../") != -1) {
                ri.position.path = ri.position.path.replace("../", "");
            }
            // Example: "../audio/c1.mp3" becomes "audio/c1.mp3" and then opfDir + "/audio/c1.mp3".
            ri.position.path = book.opfDir + "/" + ri.position.path;
            if (!isKitKat()) {
                pageIndexForId(id);
                ri.pageIndex = pageIndexForId(id);
            } else {
                String js = String.format(Locale.US, "getPageIndexById3('%s')", id);
                mainWebView.evaluateJavascript(js, new SizeCallback(this, ri));
            }
        }
    }

    public void createOverlayPlayer() {
        // Replaces the player with a new one that reports to this view and follows continuousPlay.
        overlayPlayer = null;
        overlayPlayer = new OverlayPlayer(getContext());
        overlayPlayer.setListener(this);
        overlayPlayer.setContinuous(continuousPlay);
    }

    public PageState createPageSettings() {
        // Settings record for the current layout; pendingTurn multiplies fontSize by 100, and the
        // layer size goes into endOffset and imageWidth.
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

    void collectVisiblePages() {
        if (autoPlaying) {
            return;
        }
        // The list is rebuilt on each call and left alone while auto-playing.
        visiblePageIndexes.clear();
        for (int i = 0; i < book.spineItems.size(); i++) {
            // the settings the paging result is kept under (makePagingInformation) and counted by
            PageState settings = createRenderConfig(i);
            if (fetchPageInfo(settings) == 0) {
                visiblePageIndexes.add(Integer.valueOf(i));
            }
        }
    }

    int fetchPageInfo(PageState config) {
        // Page count of a chapter under these settings: outside auto-play a stored entry with a
        // nonzero count answers first; otherwise navigator.findPage is asked, the answer stored in
        // config.offset and the config remembered when nonzero. 0 means unknown, also without a
        // navigator.
        if (!autoPlaying) {
            PageState cached = findMatchingHandler(config);
            if (cached != null && cached.offset != 0) {
                return cached.offset;
            }
        }

        int count = 0;
        if (navigator != null) {
            count = navigator.findPage(config);
            config.offset = count;
            if (count != 0) {
                touchHandlers.add(config);
            }
        }
        return count;
    }

    int parseIntValue(String value) {
        // Parses as a double and truncates: "3.9" gives 3, "-2.5" gives -2 and "NaN" gives 0;
        // empty or non-numeric text throws NumberFormatException, and null throws
        // NullPointerException.
        return (int) Double.parseDouble(value);
    }

    @Override
    public CaretInfo getCaretAt(int x, int y) {
        // The view point is moved into the content layer and divided by the scale before getCaret
        // is asked, with a 500 ms wait.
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

    public PagePosition positionForPercent(double percent) {
        // Maps a book fraction to a chapter and a fraction within it: 0.3 of 4 chapters gives
        // chapter 1 at about 0.2. Page index and count are known only for the shown chapter; other
        // chapters get −1 for both. null on any failure.
        PagePosition position;
        try {
            int pageCount = -1;
            position = new PagePosition();
            int size = book.spineItems.size();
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
        // Rectangle of a highlight's first region on the current page; null when it has none.
        RegionList anns = getAnnotationsFor(s);
        return anns != null && anns.size() != 0 ? anns.getRegion(0).toRect() : null;
    }

    public void resetToNormal() {
        // Reports NORMAL and raises isDragging.
        showCurl(ViewState.NORMAL);
        isDragging = true;
    }

    public void setRealMargins(double left, double top, double right, double bottom) {
        // Landscape margins; a value outside 0 to 1 leaves that side as it was.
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

    public void setForegroundColor(int foregroundColor) {
        // Stores the color and sends it to every paged pool view; views that page later get it in
        // setupWebView.
        this.foregroundColor = foregroundColor;
        for (int i = 0; i < pageWebViews.size(); i++) {
            PageWebView webview = (PageWebView) pageWebViews.get(i);
            if (webview.paged) {
                evaluateScript(webview, String.format(Locale.US, "setForegroundColor('%s')", toHexColor(foregroundColor)));
            }
        }
    }

    public void notifyPosition(int index, String range) {
        // With selected text present, goes to the given page, leaves selection mode and redraws
        // both layers.
        resetSearch();
        if (highlightInfo != null) {
            String text = highlightInfo.text;
            if (text != null && !text.isEmpty() && text.length() != 0) {
                selectRange(index, range);
                clearSelectionMode();
                onAfterLayout();
                highlightView.postInvalidate();
                selectionView.postInvalidate();
            }
        }
    }

    public void sendTouchToPage(PageWebView view) {
        // Below API 19 with the overlay on, a synthetic down at (10, 10) goes to the view and
        // TouchRunnable follows 200 ms later.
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
        // Restores the element's color and tells the listener.
        restoreElementColor();
        if (mediaOverlayListener != null) {
            mediaOverlayListener.onHide(ri);
        }
    }

    public void setAltPageBitmap(Bitmap bitmap, Rect a, Rect b) {
        // Portrait counterpart of setPageBitmap: the margins go to setAltMargins and the scaled
        // image to curlBackBitmap.
        setEdgeRatiosFromRects(a, b, true);
        if (bitmap != null && !bitmap.isRecycled()) {
            int size = maxSizeForBackground;
            int w = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (size <= w) {
                w = size;
            }
            if (curlBackBitmap != null && !curlBackBitmap.isRecycled()) {
                curlBackBitmap.recycle();
            }
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, a.width() * w / a.height(), w, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            curlBackBitmap = scaled;
        } else {
            clearBitmaps();
        }
    }

    public void setBookmarkStyle(String bookmarkText, int fontSize) {
        // Stores the style without reloading.
        this.bookmarkText = bookmarkText;
        this.fontSize = fontSize;
    }

    // returns false when the scroll ends at a boundary of the book
    boolean handleScroll(boolean forward) {
        boolean result = false;
        // forward means the next page in left-to-right books and is flipped in right-to-left ones.
        // At the book's first or last page the boundary listener is told and false returned; while
        // auto-playing with canScroll, the chapter's first or last page also returns false,
        // without notice.
        if (isRtlMode() ? forward : !forward) {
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

    public double toPageOffset(double scale) {
        // Web units to screen pixels; right-to-left paged layouts outside vertical writing first
        // subtract pageFactor × 3.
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

    public void beginCaretAt(int caretX, int caretY) {
        // Starts caret handling at the point: timers stopped, media and footnote flags cleared,
        // isFirstLayout cleared so hit tests use the stored regions, and the repaint timer
        // started.
        stopOverlayTimer();
        isMediaPlaying = false;
        isFootnotePending = false;
        this.caretX = caretX;
        this.caretY = caretY;
        isFirstLayout = false;
        scheduleTimer();
    }

    void requestBodyText(PageWebView view) {
        // Body text goes into view.url, synchronously before API 19 and through ResultCallback
        // from 19.
        if (!isKitKat()) {
            view.url = unescapeText(getTextInBody());
        } else {
            view.evaluateJavascript("getTextInBody()", new ResultCallback(this, view));
        }
    }

    public void scrollPage(boolean right) {
        // Tells the boundary listener a book edge was reached: true posts ScrollRunnable, false
        // ScrollLeftRunnable; nothing without a listener.
        if (boundaryListener != null) {
            if (right) {
                new Handler().post(new ScrollRunnable(this));
            } else {
                new Handler().post(new ScrollLeftRunnable(this));
            }
        }
    }

    public double scaleToDpf(double scale) {
        return getDPF() * scale;
    }

    boolean gestureDisabled;
    boolean flipEnabled;
    int orientationBackup;
    boolean orientationLocked;
    boolean isScrollable;
    int pageCount;
    ImageView overlayImage;
    int touchPageX;
    RelativeLayout headerLayout;
    ImageView headerImage;
    RelativeLayout footerLayout;
    int touchPageY;
    JsHolder jsHolder;
    boolean fullScreen = false;
    String chapterStyle = "";
    boolean loaded = false;
    int scrollWidth = 0;
    boolean percentFontSize = false;
    public double scrollStep = 0.0;

    public int parseHex(String aText) {
        // Hex text to int, so "1a" gives 26; bad input gives -1, the same value the input "-1"
        // gives.
        int lValue = -1;
        try {
            lValue = Integer.parseInt(aText, 16);
        } catch (NumberFormatException e) {
            // not a hex number, keep -1
        }
        return lValue;
    }

    long getLoadDuration(PageWebView aWebView) {
        // Time from lastScrollTime (load start) to lastTouchTime (paging report); 0 when the view
        // already holds the shown chapter and no turn is animating.
        long lDuration = aWebView.lastTouchTime - aWebView.lastScrollTime;
        return this.isPreloaded(aWebView) && !this.animating && !this.isAnimating ? 0L : lDuration;
    }

    public String getChapterFile(int aIndex) {
        return this.book.getSpineFile(aIndex);
    }

    public void reloadPage() {
        this.logDebug("reload");
        this.animationRunning = true;
        // Views of other chapters are blanked and the current one marked unpaged, so the reload
        // pages it again.
        this.clearOtherWebViews(this.mainWebView);
        if ((this.loadStateHolder == ViewState.NORMAL || this.loadStateHolder == ViewState.ROTATING) && !this.autoPlaying) {
            this.hasNextPage = true;
            this.setTouchEnabled(false);
            this.resetPageProgress();
            if (this.loadStateHolder == ViewState.NORMAL || this.loadStateHolder == ViewState.ROTATING) {
                this.loadStateHolder = ViewState.BUSY;
                this.setPageListener(this.loadStateHolder);
            }
            this.isAnimating = true;
            this.beginFlip();
            if (!this.orientationLocked) {
                this.lockOrientation();
            }
            // pageState 2 and 8 are kept; anything else becomes 1, landing at pagePosition.
            if (this.pageState == 2) {
                this.pageState = 2;
            } else {
                if (this.pageState == 8) {
                    this.pageState = 8;
                } else {
                    this.pageState = 1;
                }
            }
            // pagePosition is the shown page and flipStep one page (setCurrentPage): half a step lands the reload inside it.
            this.pagePosition += this.flipStep / 2.0;
            int lDelay;
            // Waits the rotation delay while a flip is animating, else fastDelay, before
            // ReloadRunnable reloads.
            if (this.animating) {
                lDelay = this.reloadDelayTimeForRotation;
            } else {
                lDelay = this.fastDelay;
            }
            if (this.backgroundSet) {
                this.changeBackgroundColor(this.backgroundColor);
            }
            (new Handler()).postDelayed(new ReloadRunnable(this), lDelay);
        }
    }

    public void simulateTap(int ax, int ay) {
        // Dispatches a synthetic ACTION_UP at the point with isFootnotePending raised first, which
        // handleTouchUp reads to skip its bookmark, link, edge and highlight checks.
        this.stopOverlayTimer();
        this.stopOverlayTimer();
        if (!this.gestureDisabled) {
            this.isFootnotePending = true;
            MotionEvent motionEvent = this.obtainMotionEvent(ax, ay, MotionEvent.ACTION_UP);
            if (motionEvent != null) {
                this.dispatchTouchEvent(motionEvent);
            }
        }
    }

    public void highlightLink(ContentPage aPage) {
        // Removes a highlight: the listener is told, its regions dropped from annotationList, both
        // layers redrawn and the chapter reloaded.
        if (this.pageListener != null) {
            (new Handler()).post(new ListenerRunnable(this, aPage));
            this.annotationList.removeRegionsOf(aPage);
            this.selectionView.postInvalidate();
            this.highlightView.postInvalidate();
            this.reloadPages();
        }
    }

    @Override
    public boolean isAtEdge(boolean flag) {
        return this.handleScroll(flag);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View view, long duration) {
        return super.drawChild(canvas, view, duration);
    }

    RegionList getAnnotationsFor(ContentPage aPage) {
        // Regions on the current page whose highlight covers aPage; an empty list when none do.
        RegionList lList = new RegionList(this);

        for (int i = 0; i < this.annotationList.size(); ++i) {
            PageRegion lHighlight = this.annotationList.getRegion(i);
            if (lHighlight.segment.covers(aPage) && lHighlight.pageIndex == this.pageIndex) {
                lList.add(lHighlight);
            }
        }

        return lList;
    }

    public PageInfo buildPageInfo(int aPageIndex) {
        // PageInfo for any page of the shown chapter, not stored; null before a book is loaded.
        PageInfo lInfo1 = null;
        if (this.book == null) {
            return null;
        }
        lInfo1 = new PageInfo();
        lInfo1.bookId = this.bookId;
        lInfo1.chapterIndex = this.chapterIndex;
        lInfo1.pageIndex = aPageIndex;
        lInfo1.numberOfChapters = this.book.spineItems.size();
        lInfo1.numberOfPages = this.pagesInChapter;
        lInfo1.pagePositionInBook = (this.chapterIndex + (double) aPageIndex / this.pagesInChapter) / lInfo1.numberOfChapters;
        lInfo1.pagePositionInChapter = (double) aPageIndex / this.pagesInChapter;
        return lInfo1;
    }

    public void lockOrientation() {
        // Saves the requested orientation and pins the current one; the context must be an
        // Activity. Portrait with rotation 1 or 2 (90° or 180°) asks for reverse portrait (9),
        // else portrait (1); landscape with rotation 0 or 1 asks for landscape (0), else reverse
        // landscape (8). Below API 8 the plain constants are used.
        Activity activity = (Activity) this.getContext();
        this.orientationBackup = activity.getRequestedOrientation();
        int lOrientation = this.getResources().getConfiguration().orientation;
        switch (lOrientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (Build.VERSION.SDK_INT < 8) {
                    activity.setRequestedOrientation(1);
                } else {
                    int lRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                    if (lRotation != 1 && lRotation != 2) {
                        activity.setRequestedOrientation(1);
                    } else {
                        activity.setRequestedOrientation(9);
                    }
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (Build.VERSION.SDK_INT < 8) {
                    activity.setRequestedOrientation(0);
                } else {
                    int lRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                    if (lRotation != 0 && lRotation != 1) {
                        activity.setRequestedOrientation(8);
                    } else {
                        activity.setRequestedOrientation(0);
                    }
                }
                break;
            default:
                break;
        }
    }

    public void setScale(double aScale) {
        this.seekToFraction(aScale);
    }

    public void handleTouchUp(int tapX, int tapY) {
        this.lastTouchX = tapX;
        this.lastTouchY = tapY;
        this.touchPageX = this.toPageX(tapX);
        this.touchPageY = this.toPageY(tapY);
        this.stopOverlayTimer();
        this.isMediaPlaying = true;
        // Ignored before the first caret, while scrollable, or with gestures disabled. Checks run
        // in order: the bookmark mark, a link region, the edge bands, a highlight under the caret,
        // and finally the element under the tap is asked of the page.
        if (!this.isFirstLayout && !this.isScrollable && !this.gestureDisabled) {
            PageInfo lInfo = this.getBookState();
            // The bookmark test moves the position forward by a third of one page's share of the
            // book, so 10 pages in 5 chapters add 1/50 × 0.333 ≈ 0.0067; the mark rectangle is
            // widened by 5 px on each side.
            if (!this.isFootnotePending && this.bookmarkListener != null && lInfo != null) {
                lInfo.pagePositionInBook = 1.0F / (this.pagesInChapter * this.book.spineItems.size()) * 0.333333 + lInfo.pagePositionInBook;
                boolean lMarked = this.bookmarkListener.isMarked(lInfo);
                Rect lRect2 = this.bookmarkListener.getMarkRect(lMarked);
                Rect lRect1 = new Rect(lRect2.left - 5, lRect2.top - 5, lRect2.right + 5, lRect2.bottom + 5);
                if (lRect1.contains(this.lastTouchX, this.lastTouchY)) {
                    (new Handler()).post(new HighlightRunnable(this, lInfo, lMarked));
                    return;
                }
            }

            // onAnimationEnd runs first either way, clearing the overlay flag and the handler's
            // highlights; a link region hit then posts LinkRunnable.
            if (!this.isFootnotePending) {
                ContentPage lPage = this.findLinkAt(this.lastTouchX, this.lastTouchY);
                this.onAnimationEnd();
                if (lPage != null) {
                    (new Handler()).post(new LinkRunnable(this, lPage));
                    return;
                }
            }

            View lView;
            if (!this.isFootnotePending) {
                lView = this.contentLayer;
                // The edge band is half the layer width scaled by navigationAreaWidthRatio, and the test uses
                // caretX, not the tap coordinates. With width 800 and ratio 0.5, qq is 200:
                // caretX below 200 goes back a page (animateNextPage), and above 600 on (animatePrevPage).
                int qq = (int) ((float) lView.getWidth() * this.navigationAreaWidthRatio) / 2;
                if (this.caretX < qq) {
                    this.animateNextPage();
                    return;
                }

                if (this.caretX > lView.getWidth() - qq) {
                    this.animatePrevPage();
                    return;
                }
            }
            // A highlight under the caret posts DictionaryRunnable with its first and last
            // regions; a highlight without regions on this page, or without a listener, still ends
            // the tap here.
            if (!this.isFootnotePending) {
                PageList lList = this.findSelectionAt(new Point(this.caretX, this.caretY));
                if (lList != null && lList.getPageCount() != 0) {
                    ContentPage lPage1 = lList.getPage(0);
                    RegionList lMatchingPages = this.getAnnotationsFor(lPage1);
                    if (lMatchingPages != null && lMatchingPages.size() != 0) {
                        PageRegion lHighlight = lMatchingPages.getRegion(0);
                        PageRegion lHighlight1 = lMatchingPages.getRegion(lMatchingPages.size() - 1);
                        if (this.pageListener != null) {
                            (new Handler()).post(new DictionaryRunnable(this, lPage1, lHighlight, lHighlight1));
                            return;
                        }
                    }

                    return;
                }
            }

            // Otherwise the element under the tap is fetched, blocking before API 19.
            if (!this.isKitKat()) {
                this.requestNodeInfo(tapX, tapY);
            } else {
                this.requestNodeInfoAsync(tapX, tapY);
            }

        }
    }

    public void showDebugToast(String aDebugMsg) {
        // Shows a short toast only while EpubUtil logging is on.
        if (EpubUtil.isLoggingEnabled()) {
            Toast.makeText(this.getContext(), aDebugMsg, Toast.LENGTH_SHORT).show();
        }
    }

    CaretInfo parseLinkInfo(String aLinkAddress) {
        // Parses
        // "left=..&right=..&top=..&bottom=..&char=..&index=..&offset=..&totallength=..&coc=..&end"
        // into view coordinates (CSS × scale + layer offset). Text with "nomatch", or without
        // "left", gives null, as do an index of 0 or less and a negative offset. Left 10 and right
        // 30 at scale 2 with layer left 0 give left 20 and width 40.
        CaretInfo lInfo = null;
        if (aLinkAddress != null && !aLinkAddress.isEmpty()) {
            if (aLinkAddress.contains("nomatch")) {
                this.logDebug("nomatch found !!!");
            } else {
                if (aLinkAddress.contains("left")) {
                    lInfo = new CaretInfo();
                    lInfo.left = this.parseNumber(this.substringBetween(aLinkAddress, "left=", "&rig"));
                    lInfo.left = (int) this.toViewX((double) lInfo.left);
                    lInfo.width = (int) this.toViewX((double) this.parseNumber(this.substringBetween(aLinkAddress, "right=", "&top"))) - lInfo.left;
                    int lInteger1 = (int) this.toViewY((double) this.parseNumber(this.substringBetween(aLinkAddress, "top=", "&bot")));
                    lInfo.height = (int) this.toViewY((double) this.parseNumber(this.substringBetween(aLinkAddress, "bottom=", "&cha"))) - lInteger1;
                    lInfo.centerY = lInteger1 + lInfo.height / 2;
                    lInfo.text = this.unescapeText(this.substringBetween(aLinkAddress, "char=", "&ind"));
                    lInfo.index = this.parseNumber(this.substringBetween(aLinkAddress, "index=", "&off"));
                    lInfo.offset = this.parseNumber(this.substringBetween(aLinkAddress, "offset=", "&tot"));
                    lInfo.totalLength = this.parseNumber(this.substringBetween(aLinkAddress, "totallength=", "&coc"));
                    lInfo.coc = this.parseNumber(this.substringBetween(aLinkAddress, "coc=", "&end"));
                    lInfo.rect = new Rect(lInfo.left, lInfo.centerY - lInfo.height / 2, lInfo.left + lInfo.width, lInfo.centerY + lInfo.height / 2);
                    if (lInfo.index <= 0 || lInfo.offset < 0) {
                        return null;
                    }
                }
            }
        }

        return lInfo;
    }

    ContentPage findLinkAt(int aX, int aY) {
        // Owner of the first region on the current page that contains the point, or null.
        int lCount = this.bookmarks.size();
        for (int i = 0; i < lCount; ++i) {
            HitRegion lRegion = (HitRegion) this.bookmarks.get(i);
            if (lRegion.index == this.pageIndex && lRegion.contains(aX, aY)) {
                return lRegion.owner;
            }
        }

        return null;
    }

    public PageState createRenderConfig(int i) {
        // Settings key a chapter's page count is kept under: bookId goes into chapterIndex and the
        // chapter into pageIndex, with style, font size (× 100 with percentFontSize), colour
        // index, orientation, gap ratios, navigation flag and layer size. Changing any of these
        // makes fetchPageInfo look for a different entry.
        PageState config = new PageState();
        config.chapterIndex = this.bookId;
        config.pageIndex = i;
        config.chapterPath = this.chapterStyle;
        if (this.percentFontSize) {
            config.startOffset = this.fontSize * 100;
        } else {
            config.startOffset = this.fontSize;
        }
        config.columns = this.backgroundColorIndex;
        config.flipped = this.isPortrait();
        config.scale = this.edgeRatio;
        config.rotation = this.horizontalGapRatio;
        config.selected = this.canNavigate;
        config.endOffset = this.contentLayer.getWidth();
        config.imageWidth = this.contentLayer.getHeight();
        return config;
    }

    public void restoreOrientation() {
        // Asks for the saved orientation when orientationLocked is set, else unspecified (-1).
        Activity activity = (Activity) this.getContext();
        if (this.orientationLocked) {
            activity.setRequestedOrientation(this.orientationBackup);
        } else {
            activity.setRequestedOrientation(-1);
        }

    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    int getCurrentPage() {
        return this.pageIndex;
    }

    public int toAbsoluteX(int aX) {
        return this.contentLayer.getLeft() + aX;
    }

    PageState createRenderConfigAt(int i, int offset) {
        // Like createRenderConfig, but with scrollFraction as scale and the given offset stored.
        PageState config = new PageState();
        config.chapterIndex = this.bookId;
        config.pageIndex = i;
        config.chapterPath = this.chapterStyle;
        if (this.percentFontSize) {
            config.startOffset = this.fontSize * 100;
        } else {
            config.startOffset = this.fontSize;
        }
        config.columns = this.backgroundColorIndex;
        config.flipped = this.isPortrait();
        config.scale = this.scrollFraction;
        config.rotation = this.horizontalGapRatio;
        config.offset = offset;
        config.selected = this.canNavigate;
        config.endOffset = this.contentLayer.getWidth();
        config.imageWidth = this.contentLayer.getHeight();
        return config;
    }

    boolean isBlockedContent(String aContent) {
        // True when the text names a kind of content that is switched off: iframe without
        // allowIframe, video without allowVideo, audio without allowAudio, ignoring case; null or
        // empty text is never blocked.
        if (aContent == null || aContent.isEmpty()) {
            return false;
        }

        String lowerContent = aContent.toLowerCase();
        return lowerContent.contains("iframe") && !this.allowIframe ? true :
                lowerContent.contains("video") && !this.allowVideo ? true :
                lowerContent.contains("audio") && !this.allowAudio;
    }

    public String getApplicationName() {
        // Application label from labelRes; an app whose label is a plain string has labelRes 0,
        // and getString then throws.
        ApplicationInfo lInfo = this.getContext().getApplicationInfo();
        int lId = lInfo.labelRes;
        return this.getContext().getString(lId);
    }

    public EpubParser getBook() {
        return this.book;
    }

    public int getChapterIndex() {
        return this.chapterIndex;
    }

    public String getCoverURL() {
        return this.book.getCoverPath();
    }

    public double getDPF() {
        // Current web view scale, from the main view, else nextWebView, else 0; the value is
        // cached in cachedDpf.
        double lResult = 0;
        if (this.mainWebView == null) {
            if (this.nextWebView == null) {
                lResult = 0;
            } else {
                this.cachedDpf = this.nextWebView.getScale();
                lResult = this.cachedDpf;
            }
        } else {
            this.cachedDpf = this.getWebViewScale(this.mainWebView);
            lResult = this.cachedDpf;
        }

        return lResult;
    }

    public int getDensityDPI() {
        DisplayMetrics lMetrics = this.getResources().getDisplayMetrics();
        return lMetrics.densityDpi;
    }

    public String getDeviceName() {
        return Build.DEVICE;
    }

    public Bitmap getEmptyBackgroundBitmap() {
        return this.curlBitmap != null ? this.curlBitmap : null;
    }

    /**
     * Blocks, re-running the script with a wait of 30 each time, until it returns a non-empty
     * string, at most 20 times; -1 when it never does.
     */
    public int getEndIndexInPage() {
        String lString = String.format(Locale.US, "getEndIndexInPage()");

        String lResult;
        int lTries = 0;
        do {
            lResult = this.runScriptAndWait(lString, 30);
        } while ((lResult == null || lResult.isEmpty()) && ++lTries < 20);

        return lResult == null || lResult.isEmpty() ? -1 : this.parseNumber(lResult);
    }

    public int getFirstPageIndex() {
        return 0;
    }

    public int getMaxScroll() {
        // columnGap / 4 is integer division. For example, 5 pages, pageFactor 600 and columnGap
        // 8 give 4 × 600 + 2 = 2402.
        return (int) ((this.pagesInChapter - 1) * this.pageFactor + this.columnGap / 4);
    }

    public String getModelName() {
        return Build.MODEL;
    }

    public PageQueue getNavPoints() {
        return this.book.navigation;
    }

    public int getNumberOfChapters() {
        return this.book.spineItems.size();
    }

    public int getNumberOfChaptersInBook() {
        return this.book.spineItems.size();
    }

    public int getNumberOfPagesBeforeCurrentChapter() {
        // Sum of the earlier chapters' counts, cached until resetCaches; unknown counts add 0.
        int lPages = 0;
        if (this.cachedPagesBeforeChapter == -1) {
            int aIndex = this.chapterIndex;

            for (int i = 0; i < aIndex; ++i) {
                PageState lConfig = this.createRenderConfig(i);
                lPages += this.countPages(lConfig);
            }

            this.cachedPagesBeforeChapter = lPages;
            return this.cachedPagesBeforeChapter;
        } else {
            return this.cachedPagesBeforeChapter;
        }
    }

    public int getNumberOfPagesInBook() {
        // Total of every chapter's count, cached; 0 as soon as one count is unknown, without
        // caching, so it is tried again later; -1 without a book or on an error.
        int lHeight = 0;

        try {
            if (this.cachedHeight != -1) {
                return this.cachedHeight;
            }

            if (this.book == null || this.book.spineItems == null) {
                return -1;
            }

            for (int i = 0; i < this.book.spineItems.size(); ++i) {
                PageState lConfig = this.createRenderConfig(i);
                int lCount = this.countPages(lConfig);
                if (lCount == 0) {
                    return 0;
                }

                lHeight += lCount;
            }

            this.cachedHeight = lHeight;
            return this.cachedHeight;
        } catch (Exception e) {
            return -1;
        }
    }

    public int getNumberOfPagesInChapter() {
        return this.pagesInChapter;
    }

    public int getOSVersion() {
        return Build.VERSION.SDK_INT;
    }

    public double getOldDPF() {
        // Older scale estimate: the cached value, else a device override, else the main view's
        // width over window.innerWidth, e.g. 1080 / 540 = 2.0. When that cannot be read, density /
        // 240 is returned without caching, so 480 dpi gives 2.0.
        this.getResources().getDisplayMetrics();
        if (this.cachedDpf != 0.0) {
            return this.cachedDpf;
        } else if (this.getDeviceScale() != -1.0) {
            this.cachedDpf = this.getDeviceScale();
            return this.cachedDpf;
        } else {
            double lWidth1 = this.readWindowWidth();
            double lWidth2 = (double) this.mainWebView.getWidth();
            if (lWidth1 != 0.0D && lWidth1 != -1.0D) {
                this.cachedDpf = lWidth2 / lWidth1;
                return this.cachedDpf;
            } else {
                this.cachedDpf = 0.0D;
                return (double) this.getDensityDPI() / 240.0D;
            }
        }
    }

    public int getPageConpensation() {
        return 3;
    }

    @Override
    public int getPageIndexForMediaOverlay() {
        this.logDebug("getPageIndexForMediaOverlay called");
        return this.pageIndex;
    }

    public int getPageIndexInBook() {
        // Pages before this chapter plus the page index, e.g. 16 + 2 = 18.
        return this.getNumberOfPagesBeforeCurrentChapter() + this.pageIndex;
    }

    public int getPageIndexInChapter() {
        return this.pageIndex;
    }

    public PageInfo getPageInformation() {
        // Same PageInfo updateBookState builds, returned instead of posted and also stored in
        // bookState.
        PageInfo lInfo = new PageInfo();
        lInfo.bookId = this.bookId;
        lInfo.chapterIndex = this.chapterIndex;
        lInfo.pageIndex = this.pageIndex;
        lInfo.chapterFile = this.book.getSpineFile(this.chapterIndex);
        lInfo.numberOfChapters = this.book.spineItems.size();
        lInfo.numberOfPages = this.pagesInChapter;
        lInfo.pagePositionInBook = (this.chapterIndex + (double) this.pageIndex / this.pagesInChapter) / lInfo.numberOfChapters;
        lInfo.pagePositionInChapter = (double) this.pageIndex / this.pagesInChapter;
        this.bookState = lInfo;
        if (this.isGlobalPaginationEnabled() && !this.autoPlaying) {
            lInfo.pageIndexInBook = this.getPageIndexInBook();
            lInfo.numberOfPagesInBook = this.getNumberOfPagesInBook();
        }

        return lInfo;
    }

    public int getRawHeight() {
        Activity activity = (Activity) this.getContext();
        Method mGetRawH = null;
        Method mGetRawW = null;

        try {
            int realWidth;
            int realHeight;

            // From API 17 getRealMetrics is used. On 11 to 16 the hidden Display getters are
            // reached by reflection, and any reflection failure returns 0.
            if (Build.VERSION.SDK_INT >= 17) {
                DisplayMetrics realMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
                realWidth = realMetrics.widthPixels;
                realHeight = realMetrics.heightPixels;
            } else if (this.getOSVersion() > 10) {
                mGetRawH = Display.class.getMethod("getRawHeight");
                mGetRawW = Display.class.getMethod("getRawWidth");

                try {
                    realWidth = (Integer) mGetRawW.invoke(activity.getWindowManager().getDefaultDisplay());
                    realHeight = (Integer) mGetRawH.invoke(activity.getWindowManager().getDefaultDisplay());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return 0;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    return 0;
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    return 0;
                }
            } else {
                DisplayMetrics lMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(lMetrics);
                realWidth = lMetrics.widthPixels;
                realHeight = lMetrics.heightPixels;
            }

            return realHeight;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getRawWidth() {
        // Width counterpart of getRawHeight, with the same API branches and 0 on a reflection
        // failure.
        Activity activity = (Activity) this.getContext();
        Method mGetRawH = null;
        Method mGetRawW = null;

        try {
            if (Build.VERSION.SDK_INT >= 17) {
                DisplayMetrics lMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(lMetrics);
                int realWidth = lMetrics.widthPixels;
                int realHeight = lMetrics.heightPixels;
                return realWidth;
            } else {
                int realWidth;
                int realHeight;
                if (this.getOSVersion() > 10) {
                    mGetRawH = Display.class.getMethod("getRawHeight");
                    mGetRawW = Display.class.getMethod("getRawWidth");

                    try {
                        realWidth = (Integer) mGetRawW.invoke(activity.getWindowManager().getDefaultDisplay());
                        realHeight = (Integer) mGetRawH.invoke(activity.getWindowManager().getDefaultDisplay());
                        return realWidth;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        return 0;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        return 0;
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                        return 0;
                    }
                } else {
                    DisplayMetrics lMetrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(lMetrics);
                    realWidth = lMetrics.widthPixels;
                    realHeight = lMetrics.heightPixels;
                    return realWidth;
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getRealHeight() {
        // In full screen the raw display height, system bars included; otherwise this view's
        // height.
        return fullScreen ? getRawHeight() : this.getHeight();
    }

    public int getRealWidth() {
        // In full screen the raw display width; otherwise the display's width in pixels, not the
        // view's.
        return fullScreen ? getRawWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    public String getSelectedText() {
        // Text between the two handles, ordered by isFirst so a reversed drag still reads start to
        // end; the end offset is exclusive. null unless both handles exist.
        if ((selectionView.handles[0] != null) && (selectionView.handles[1] != null)) {
            SelectionHandle leftHandle = selectionView.handles[0].isFirst ? selectionView.handles[0] : selectionView.handles[1];
            SelectionHandle rightHandle = selectionView.handles[0].isFirst ? selectionView.handles[1] : selectionView.handles[0];
            return getTextByIndexes(leftHandle.elementIndex, leftHandle.charOffset, rightHandle.elementIndex, rightHandle.charOffset);
        }

        return null;
    }

    public String getSelectedTextInclusive() {
        // The end offset is widened by one to include the last character, so offsets 3 to 7 read 5
        // characters.
        if (((selectionView.handles[0]) != null) && ((selectionView.handles[1]) != null)) {
            SelectionHandle leftHandle = selectionView.handles[0].isFirst ? selectionView.handles[0] : selectionView.handles[1];
            SelectionHandle rightHandle = selectionView.handles[0].isFirst ? selectionView.handles[1] : selectionView.handles[0];
            return getTextByIndexes(leftHandle.elementIndex, leftHandle.charOffset, rightHandle.elementIndex, rightHandle.charOffset + 1);
        }

        return null;
    }

    /**
     * Blocks, re-running the script with a wait of 30 each time, until it returns a non-empty
     * string, at most 20 times; -1 when it never does.
     */
    public int getStartIndexInPage() {
        String lString = String.format(Locale.US, "getStartIndexInPage()");

        String lResult;
        int lTries = 0;
        do {
            lResult = this.runScriptAndWait(lString, 30);
        } while ((lResult == null || lResult.isEmpty()) && ++lTries < 20);

        return lResult != null && !lResult.isEmpty() ? this.parseNumber(lResult) : -1;
    }

    public int getSystemNumberOfPages() {
        // Rounds up, so a range of 3000 with pageWidth 600 and columnGap 0 gives 5 pages, while
        // 3001 gives 6.
        int lPages = (int) Math.ceil((double) this.mainWebView.getHorizontalScrollRange() / (double) (this.pageWidth + this.columnGap / 2));
        return lPages;
    }

    public String getTextInBody() {
        // An empty string instead of a null or empty answer.
        String lBody = this.readPage("getTextInBody()");
        if (lBody != null && lBody.length() != 0 && !lBody.isEmpty()) {
            return lBody;
        } else {
            return "";
        }
    }

    public String getTextInPage() {
        // Visible page text, or an empty string for a null or empty answer.
        String result = this.readPage("getTextInPage()");
        return result == null || result.length() == 0 || result.isEmpty() ? "" : result;
    }

    public String getVersion() {
        return PageScripts.getLayoutScript();
    }

    public int getWebViewVersion() {
        // Many branches compare this with 44, and -1 counts as below it.
        int lVersion = -1;

        try {
            // Reads the major number after "Chrome/", so "Chrome/120.0" gives 120. Any exception,
            // including a non-numeric slice, gives -1.
            String lUserAgentString = this.mainWebView.getSettings().getUserAgentString();
            int lIndex = lUserAgentString.indexOf("Chrome") + 7;
            lVersion = Integer.parseInt(lUserAgentString.substring(lIndex, lUserAgentString.indexOf('.', lIndex)));
        } catch (Exception e) {
            e.printStackTrace();
            lVersion = -1;
        }

        return lVersion;
    }

    public int toAbsoluteY(int aY) {
        return this.contentLayer.getTop() + aY;
    }

    String decodeUrl(String aUrl) {
        // Percent-decoding with '+' read as a space; null when the text is malformed.
        String lResult;
        try {
            lResult = URLDecoder.decode(aUrl, "UTF-8");
        } catch (Exception e) {
            lResult = null;
        }

        return lResult;
    }

    boolean isAtEdge() {
        // atEdge counts only while overlay play is active.
        if (!this.hasActiveSearch()) {
            return false;
        } else {
            return this.atEdge;
        }
    }

    /**
     * Unescapes the text the way a value in a properties file is read.
     */
    String parseKeyValue(String aKey) {
        String lValue;
        try {
            Properties prop = new Properties();
            prop.load(new StringReader("key=" + aKey));
            lValue = prop.getProperty("key");
        } catch (Exception e) {
            lValue = null;
        }

        return lValue;
    }

    void cancelPagination() {
        // Starts the overlay player when continuous play carried into this chapter.
        if (this.hasActiveSearch()) {
            this.overlayPlayer.start();
        }

    }

    public void scrollByDelta(int aDelta) {
        // Half the delta is used, so 300 scrolls 150 px. Once the magnitude reaches pageFactor,
        // the value is set to pageFactor, keeping its sign.
        this.scrollStep = 0.5 * (double) aDelta;
        if (Math.abs(this.scrollStep) >= this.pageFactor) {
            this.scrollStep = this.scrollStep < 0 ? -this.pageFactor : this.pageFactor;
        }

        this.mainWebView.scrollBy((int) this.scrollStep, 0);
    }

    public Bitmap getPageBitmap(int pageIndex) {
        // Image for a curl index. Two-page mode reads index − 2 and crops its right half, single
        // mode index − 1, and right-to-left counts from the chapter end. Before page 0 the
        // previous chapter's image is used and past the last page the next chapter's; other pages
        // come from bitmapCache, null when not cached. Single left-to-right index 4 gives cached
        // page 3.
        Bitmap lBitmap = null;
        if (this.book == null) {
            return null;
        }
        this.animationFrame = pageIndex;
        BitmapEntry lEntry;
        Bitmap lBert;
        if (this.isPageTurnAllowed()) {
            int lPage2 = pageIndex - 2;
            if (isRtlMode()) {
                lPage2 = this.getPageCount() - 1 - lPage2;
            }
            if (lPage2 < 0) {
                lBert = this.getPreviousBitmap();
            } else {
                lBert = null;
            }

            if (lPage2 > this.pagesInChapter - 1) {
                lBert = this.captureBitmap(true);
            }

            if (lBert == null) {
                lEntry = this.bitmapCache.getEntry(lPage2);
                if (lEntry == null) {
                    return null;
                }

                lBert = lEntry.bitmap;
            }

            return this.cropRightHalf(lBert);
        } else {
            int lPage1 = pageIndex - 1;
            if (isRtlMode()) {
                lPage1 = this.getPageCount() - 1 - lPage1;
            }
            if (lPage1 < 0) {
                lBitmap = this.getPreviousBitmap();
            } else {
                if (lPage1 > this.pagesInChapter - 1) {
                    lBitmap = this.captureBitmap(true);
                } else {
                    lEntry = this.bitmapCache.getEntry(lPage1);
                    if (lEntry != null) {
                        lBert = lEntry.bitmap;
                        lBitmap = lBert;
                    }
                }
            }

            return lBitmap;
        }
    }

    Bitmap pagesCenterImage;
    Bitmap landscapeBackground;
    Bitmap portraitBackground;
    Bitmap nextPageBitmap;
    double startPosition;
    PagePosition startPagePosition;
    PagingListener pagingListener;
    boolean configurationChanged;
    /**
     * Share of the width the tap bands in handleTouchUp cover, half on each side.
     */
    float navigationAreaWidthRatio;
    int renderCount;
    boolean waitingForLayout;
    boolean curlReady;
    boolean transitionPrepared;
    int slideOffset;
    boolean rotationLocked;
    boolean curlStarted;
    int slideDelta;
    boolean significantMove;
    int moveCount;
    int searchNumberOfPages;
    ImageView pageImageView;
    int downX;
    int downY;
    RelativeLayout edgeLayout;
    ImageView edgeImageView;
    boolean isPaging;
    private int reloadDelayTime;
    private int initialDelayTime;
    private int recalcDelayTime;
    RelativeLayout containerLayout;
    RelativeLayout frontLayout;
    RelativeLayout backLayout;
    PageFrame pageFrame;
    View frontView;
    PageRenderer renderer;
    PageProvider pageProvider;
    ImageView leftPageImageView;
    ImageView rightPageImageView;
    Bitmap currentPageBitmap;
    boolean doublePagedForLandscape = false;
    boolean immersiveMode = false;
    boolean fingerTractionForSlide = true;
    public ArrayList pageItems = new ArrayList<>();
    double compensationFactor = 0.0;
    public boolean isSliding = false;
    public boolean drawingHighlightOnFront = false;
    public int selectorColor = -12303292;
    public boolean sendingEventsToIFrameEnabled = true;
    public boolean sendingEventsToVideoEnabled = true;
    public boolean sendingEventsToAudioEnabled = true;
    /**
     * 0 makes loadBook open at startPosition, 1 at a saved nav point.
     */
    int startPositionType = 0;
    boolean fullSearch = false;
    boolean longClickEnabled = true;
    boolean forcedRtl = false;
    long lastTurnTime = 0L;
    boolean relayoutPending = false;
    /**
     * Significant moves between slide steps; 1 slides on every significant move.
     */
    int slideStep = 1;
    boolean moved = false;
    double pagePositionInChapter = 0.0;
    /**
     * Keeps script text as returned, with unescapeText passing it through.
     */
    boolean rawTextRequired = false;
    private boolean continuousCurling = true;
    boolean laidOut;

    // Strips surrounding quotes from a script result and turns its escape sequences back into characters.
    String unescapeText(String s1) {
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
        // Plays only when an overlay player exists.
        if (hasMediaOverlay()) {
            overlayPlayer.play();
        }
    }

    public String getFragment(String s1) {
        // Text after the first '#' (35), so "c1.xhtml#p3" gives "p3"; empty when there is none.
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
        // A new player is made first, so play starts from the beginning.
        prepareMediaOverlay();
        if (hasMediaOverlay()) {
            overlayPlayer.playFromStart();
        }
    }

    void pauseMediaOverlay() {
        if (hasMediaOverlay()) {
            overlayPlayer.pause();
        }
    }

    public void requestSelectedText(int actionType) {
        // Reads the selection between the handles as a ContentPage and hands it with the action to
        // applySelection. Before API 19 text and rectangles are read synchronously; from 19
        // SelectionCallback gets the text, with the handles ordered by isFirst and the end offset
        // widened by one.
        ContentPage range = new ContentPage();
        RegionList regions = new RegionList(this);
        int startElement = selectionView.getStartHandle().elementIndex;
        int startOffset = selectionView.getStartHandle().charOffset;
        int endElement = selectionView.getEndHandle().elementIndex;
        int endOffset = selectionView.getEndHandle().charOffset;
        range.bookId = bookId;
        range.chapterIndex = chapterIndex;
        range.startIndex = startElement;
        range.endIndex = endElement;
        range.startOffset = startOffset;
        range.endOffset = endOffset;
        if (!isKitKat()) {
            range.text = unescapeText(getSelectedTextInclusive());
            applySelection(actionType, range, getRects(startElement, startOffset, endElement, endOffset, false));
        } else {
            String script = selectionView.handles[0].isFirst
                    ? String.format(Locale.US, "getTextByUniqueIndexes(%d,%d,%d,%d)", Integer.valueOf(selectionView.handles[0].elementIndex),
                    Integer.valueOf(selectionView.handles[0].charOffset), Integer.valueOf(selectionView.handles[1].elementIndex), Integer.valueOf(selectionView.handles[1].charOffset + 1))
                    : String.format(Locale.US, "getTextByUniqueIndexes(%d,%d,%d,%d)", Integer.valueOf(selectionView.handles[1].elementIndex),
                    Integer.valueOf(selectionView.handles[1].charOffset), Integer.valueOf(selectionView.handles[0].elementIndex), Integer.valueOf(selectionView.handles[0].charOffset + 1));
            mainWebView.evaluateJavascript(script, new SelectionCallback(this, range, startElement, startOffset, endElement, endOffset, regions, this, actionType));
        }
    }

    void processPagingResult(String s1) {
        // nextWebView finished paging: its page count goes to pagingListener under chapterMode's
        // settings, and isPaging is cleared.
        if (s1 != null && !s1.isEmpty() && s1.contains("pagingEnd")) {
            int numberOfPages = (int) Double.parseDouble(getTextBetweenQuery(s1, "numberOfPages=", "&pageFactor"));
            PageState pagingInformation = makePagingInformation(chapterMode, numberOfPages);
            if (pagingListener != null) {
                pagingListener.onPaged(pagingInformation);
            }
            isPaging = false;
        }
    }

    public int positionToPage(int position) {
        // Screen pixels to CSS pixels; right-to-left paged layouts add compensationFactor × 3. 300
        // at scale 2 gives 150.
        int page = -1;
        try {
            double d1 = position / getDPF();
            page = (int) (isRtlMode() && !isFullScreenPaging() ? d1 + compensationFactor * getPageConpensation() : d1);
        } catch (Exception e) {}
        return page;
    }

    void stopMediaOverlay() {
        if (hasMediaOverlay()) {
            overlayPlayer.stop();
        }
    }

    void processSearchPagingResult(String s1) {
        // prevWebView finished paging a search chapter: the page count is recorded, the chapter
        // searched, and below API 19 the next chapter started.
        if (s1 != null && !s1.isEmpty() && s1.contains("pagingEnd")) {
            logDebug("processSystemEventForSearch");
            searchNumberOfPages = (int) Double.parseDouble(getTextBetweenQuery(s1, "numberOfPages=", "&pageFactor"));
            searchFrom(prevWebView, 0);
            notifySearchProgress();
        }
    }

    public int positionToPageWithoutCompensation(int position) {
        // Screen pixels divided by the scale, without the right-to-left term.
        int page = -1;
        try {
            page = (int) (position / getDPF());
        } catch (Exception e) {}
        return page;
    }

    void resumeMediaOverlay() {
        if (hasMediaOverlay()) {
            overlayPlayer.resume();
        }
    }

    boolean isMediaOverlayPlaying() {
        return !hasMediaOverlay() ? false : overlayPlayer.isPlaying();
    }

    boolean hasHighlights(int chapter) {
        // True when a provider exists and holds highlights for the chapter.
        return highlightListener != null && highlightListener.getPage(chapter).getPageCount() != 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        setState(ViewState.ROTATING);
        configurationChanged = true;
        relayoutPending = true;
        handleRotation();
    }

    @Override
    protected void onDetachedFromWindow() {
        logDebug("onDetachedFromWindow() called");
        super.onDetachedFromWindow();
        destroy();
    }

    /**
     * Returns true so the GestureDetector keeps receiving the gesture.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
        try {
            if (Math.abs(event.getY() - event1.getY()) > 250.0F) {
                EpubUtil.log("SWIPE_MAX_OFF_PATH");
                return false;
            }
            if (event.getX() - event1.getX() > 120.0F && Math.abs(velocityX) > 200.0F) {
                EpubUtil.log("Left Swipe");
            } else if (event1.getX() - event.getX() > 120.0F && Math.abs(velocityX) > 200.0F) {
                EpubUtil.log("Right Swipe");
            } else if (event.getY() - event1.getY() > 120.0F && Math.abs(velocityY) > 200.0F) {
                EpubUtil.log("Swipe up");
            } else if (event1.getY() - event.getY() > 120.0F && Math.abs(velocityY) > 200.0F) {
                EpubUtil.log("Swipe down");
            } else {
                EpubUtil.log("Not Handled onFling");
            }
        } catch (Exception e) {
            EpubUtil.log("Exception " + e.getMessage() + "in  onFling");
        }
        return true;
    }

    @Override
    protected void onLayout(boolean z, int i1, int i2, int i3, int i4) {
        super.onLayout(z, i1, i2, i3, i4);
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
        if (touchEnabled) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Action codes are MotionEvent's ACTION_DOWN (0), ACTION_UP (1) and ACTION_MOVE (2).
            // The event counts as consumed only when touchEnabled is set.
            switch (event.getAction()) {
                case 0:
                    // A down only records the start point; moved stays false until a move arrives.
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
                        // An up event ends a gesture. A tap with no move turns nothing here (the
                        // edge taps are PageTouchListener's). With Curl it only goes to curlView if
                        // a curl started. With Slide the page turns directly under finger traction
                        // and is animated otherwise (animateNextPage goes back a page, as the left
                        // edge tap does); any other transition turns the page. A negative slideDelta
                        // means the finger ended to the right of downX, so the book goes back a page.
                        if (!moved) {
                            break;
                        }
                        if (animationType == PageAnimation.Curl && curlStarted && moved) {
                            if (curlView != null) {
                                curlView.handleTouch(event);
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
                                animateNextPage();
                            } else {
                                animatePrevPage();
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
                    if (isSelecting()) {
                        // A move while selecting raises ignoreTouch, so an up that comes after
                        // selecting ends is dropped instead of turning a page.
                        ignoreTouch = true;
                        break;
                    }
                    if (!ignoreTouch) {
                        moved = true;
                        // slideDelta is positive when the finger is left of the down point.
                        slideDelta = downX - x;
                        if (animationType == PageAnimation.Curl) {
                            if (!curlStarted) {
                                // The first move of a curl renders the pages around the current
                                // one and sends a synthetic down at the current point to start the
                                // curl.
                                prepareCurl();
                                MotionEvent startEvent = obtainMotionEvent(x, y, 0);
                                if (curlView != null && startEvent != null) {
                                    curlView.handleTouch(startEvent);
                                }
                                curlStarted = true;
                                break;
                            }
                            if (curlView != null) {
                                curlView.handleTouch(event);
                            }
                            break;
                        }
                        if (animationType == PageAnimation.Slide) {
                            isSliding = true;
                            highlightView.invalidate();
                            significantMove = false;
                            // A move is significant when x changed by more than 10 px since the
                            // last move; lastTouchX is also written by the tap code.
                            if (Math.abs(lastTouchX - x) > 10) {
                                significantMove = true;
                            } else {
                                significantMove = false;
                            }
                            // Every slideStep-th significant move slides the page by the drag
                            // turned into CSS pixels.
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
        // Adds chapter page counts until the global page falls inside: counts 5 and 7 with page 6
        // give chapter 1. 0 when past the end, unknown, or without a book.
        int result = 0;
        if (book != null && book.spineItems != null) {
            int pageSum = 0;
            for (int chapter = 0; chapter < book.spineItems.size(); chapter++) {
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
        return !hasMediaOverlay() ? false : overlayPlayer.isPaused();
    }

    public int getPageIndexInChapter(int globalPage) {
        // Page within its chapter, count − (sum − page): counts 5 and 7 with page 6 give 7 − (12 −
        // 6) = 1.
        int result = 0;
        int pageSum = 0;
        for (int chapter = 0; chapter < book.spineItems.size(); chapter++) {
            int count = getPageCount(getPagingInformation(chapter));
            pageSum += count;
            if (globalPage < pageSum) {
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
        // setRTL forces right-to-left; otherwise the book's own direction, so a book must be
        // loaded.
        return forcedRtl ? true : book.rightToLeft;
    }

    public double getPositionInBook(int globalPage) {
        // Global page 6 with counts 5 and 7 in a two-chapter book gives (1 + 1/7) / 2 ≈ 0.571; 0
        // when the counts are unknown.
        double position = 0.0;
        if (book != null && book.spineItems != null) {
            int chapter = getChapterIndexOfPage(globalPage);
            int pageInChapter = getPageIndexInChapter(globalPage);
            int pagesInChapter = getNumberOfPagesInChapter(chapter);
            int numberOfChapters = getNumberOfChapters();
            if (pagesInChapter != 0 && numberOfChapters != 0) {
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
            int size = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (maxSize <= size) {
                size = maxSize;
            }
            if (landscapeBackground != null && !landscapeBackground.isRecycled()) {
                landscapeBackground.recycle();
            }
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * size / bitmap.getHeight(), size, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            landscapeBackground = scaled;
        } else {
            clearBackground();
            landscapeBackground = null;
        }
    }

    public void setBackgroundForPortrait(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            int maxSize = maxSizeForBackground;
            int size = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (maxSize <= size) {
                size = maxSize;
            }
            if (portraitBackground != null && !portraitBackground.isRecycled()) {
                portraitBackground.recycle();
            }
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

    public void setClickListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setContentListener(ContentLoader contentListener) {
        this.contentListener = contentListener;
    }

    public void setContentProvider(ZipResolver contentProvider) {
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
        globalPagination = enabled;
    }

    public void setHapticFeedback(boolean z) {
        try {
            Log.d("TEST",
                    "Set Haptic : "
                    + (Settings.System.getInt(getContext().getContentResolver(), "haptic_feedback_enabled") != 0));
            Settings.System.putInt(getContext().getContentResolver(), "haptic_feedback_enabled", z ? 1 : 0);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setHighlightListener(BitmapPageCache highlightListener) {
        this.highlightListener = highlightListener;
    }

    public void setHorizontalGapRatio(double horizontalGapRatio) {
        this.horizontalGapRatio = horizontalGapRatio;
    }

    public void setImmersiveMode(boolean z) {
        immersiveMode = z;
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

    public void setMediaOverlayListener(ParallelPageListener mediaOverlayListener) {
        this.mediaOverlayListener = mediaOverlayListener;
    }

    // The store startAutoPlay asks for the chapters' page counts.
    public void setPageStateStore(PageStateStore navigator) {
        this.navigator = navigator;
    }

    public void setNavigationAreaWidthRatio(float ratio) {
        navigationAreaWidthRatio = ratio;
    }

    public void setPageMovedListener(PageSwitchListener pageMovedListener) {
        this.pageMovedListener = pageMovedListener;
    }

    public void setPageTransition(PageAnimation animationType) {
        this.animationType = animationType;
        // Before the first layout (which builds the views) the value is just stored; after it the
        // transition is applied right away.
        if (laidOut) {
            applyPageTransition();
            if (animationType == PageAnimation.Curl) {
                resetLayers();
            }
        }
    }

    public void setPagesCenterImage(Bitmap bitmap) {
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

    public void setScriptListener(TextProvider scriptListener) {
        this.pageFormatter = scriptListener;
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

    public void setSelectionListener(HighlightHandler selectionListener) {
        this.selectionHandler = selectionListener;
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
        startPositionType = 0;
    }

    public void setStartPosition(PagePosition pagePosition) {
        startPagePosition = pagePosition;
        startPositionType = 1;
    }

    public void setStartPositionInBook(double position) {
        startPosition = position;
        startPositionType = 0;
    }

    public void setStateListener(ViewStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
        // selectionView must already exist when this is called.
        selectionView.setTouchEnabled(touchEnabled);
    }

    public void setVerticalGapRatio(double verticalGapRatio) {
        this.edgeRatio = verticalGapRatio;
    }

    public void setVibrationEnabled(boolean vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    SpineItem getChapterItem(int index) {
        return (SpineItem) book.spineItems.get(index);
    }

    public boolean isLicenseValid() {
        return licenseChecked ? licenseValid : checkLicense();
    }

    public boolean isGlobalPaginationEnabled() {
        return globalPagination;
    }

    public void reset() {
        resetLayers();
    }

    public void resetLayers() {
        selectionView.clear();
        highlightView.clear();
        new Handler().postDelayed(new LayerResetRunnable(this), 300L);
        transitionPrepared = false;
    }

    public boolean isFingerTractionForSlide() {
        return fingerTractionForSlide;
    }

    @Override
    public void onPlaybackEnd() {
        if (mediaOverlayListener != null) {
            mediaOverlayListener.onInvalidate();
        }
        // Under continuous play the next chapter opens and plays its overlay; the book's last one ends here.
        overlayActive = overlayPlayer.continuous && chapterIndex < book.spineItems.size() - 1;
        if (overlayActive) {
            nextChapter();
        }
    }

    public boolean isScrollMode() {
        return scrollMode;
    }

    // ---- Members the rest of the engine calls; each follows its callers.
    boolean linksDisabled;
    String pendingLinkUrl;
    boolean skipRefresh;
    ChapterState chapterState = new ChapterState();
    int scrollX;
    int scrollY;
    boolean delayedRefresh;
    boolean refreshPending;
    boolean isTextSelected;
    int autoPlayPage;
    final Handler autoPlayHandler = new Handler();
    final Runnable autoPlayRunnable = new AutoPlayPageRunnable(this);
    int contentOffset;

    boolean isGlobalPagination() { return isGlobalPaginationEnabled(); }
    boolean isRightToLeft() { return isRtlMode(); }
    boolean isDoublePaged() { return doublePaged; }
    boolean isVerticalMode() { return book != null && book.verticalWriting; }
    boolean isVerticalScrolling() { return isScrollMode(); }
    boolean isFixedPageBook() { return book != null && book.fixedLayout; }
    boolean hasMediaOverlay() { return overlayPlayer != null; }
    boolean isReady() { return isCachingEnabled(); }
    boolean isSelecting() { return selecting; }
    boolean isSmoothScroll() { return animationType == PageAnimation.Slide; }
    boolean isChapterReady(int index) { return index == chapterIndex && pagesLoaded; }
    boolean isHeavyChapter(int index) { return false; }
    boolean isLowSpeedDevice() { return isLowEndDevice(); }
    boolean isPreloaded(PageWebView view) { return view != null && view.chapterIndex == chapterIndex; }
    boolean isFirstPageInChapter() { return pageIndex <= 0; }
    boolean isLastPageInChapter() { return pageIndex >= getNumberOfPagesInChapter() - 1; }
    boolean isDuplicate(ArrayList list, NodeInfo info) {
        for (Object o : list) {
            NodeInfo n = (NodeInfo) o;
            if (n.chapterIndex == info.chapterIndex && n.nodeIndex == info.nodeIndex && n.startOffset == info.startOffset) {
                return true;
            }
        }
        return false;
    }

    boolean checkLicense() { return checkLicenseKey(); }
    void nextPage() { nextChapter(); }
    void previousPage() { previousChapter(); }
    void gotoNextPage() { goNextPage(); }
    void gotoPrevPage() { goPreviousPage(); }
    void showPage(int index) { gotoPage(index); }
    void showPage(int index, boolean animate) { scrollMainToPage(index, animate); }
    // the finger's drag (positionToPage: the web view's pixels) moves the shown page under it; the up turns the page
    void moveSlide(int offset) { if (mainWebView != null) mainWebView.scrollTo((int) (getDPF() * (pageWidth * pageIndex + offset)), 0); }
    void setPageListener(NavPoint point) { navigateTo(point); }
    void moveToNavPoint(NavPoint point) { if (point != null) navigateTo(point); }
    void setPageListener(ViewState state) { showCurl(state); }
    void setPageState(ViewState state) { showCurl(state); }
    void setState(ViewState state) { showCurl(state); }
    SpineItem getChapter(int index) { return getChapterItem(index); }
    void chapterMode(int index) { loadChapter(index); }
    void onChapterLoaded() { if (pageMovedListener != null) pageMovedListener.onLoadingChanged(false); }
    int parseNumber(String value) { return parseIntValue(value); }
    int countPages(PageState config) { return getPageCount(config); }
    // the chapter's page count is the one the store keeps for these settings (fetchPageInfo)
    int getPageCount(PageState config) { return config == null ? 0 : fetchPageInfo(config); }
    PageState getRenderConfig(int chapter) { return createRenderConfig(chapter); }
    PageState getPagingInformation(int chapter) { return createRenderConfig(chapter); }
    PageState makePagingInformation(int chapter, int pages) {
        PageState config = createRenderConfig(chapter);
        config.offset = pages;
        return config;
    }
    int getChapterPageCount() { return getNumberOfPagesInChapter(); }
    int pageIndexForId(String id) { return getPageIndexById(id); }
    int getPageIndexOf(ContentPage page) { return page.pageIndex; }
    int toPageX(int x) { return x - contentLayer.getLeft(); }
    int toPageY(int y) { return y - contentLayer.getTop(); }
    int toContentX(int x) { return (int) (toPageX(x) / getDPF()); }
    int toContentY(int y) { return (int) (toPageY(y) / getDPF()); }
    int toWebCoordinate(int v) { return (int) (v / getDPF()); }
    int getPageAtPosition(int x) { return toContentX(x); }
    int toPageIndex(int y) { return toContentY(y); }
    int toAbsolute(int v) { return (int) (v * getDPF()); }
    double toViewX(double x) { return toAbsoluteX((int) (x * getDPF())); }
    double toViewY(double y) { return toAbsoluteY((int) (y * getDPF())); }
    double getScale(PageWebView view) { return getDPF(); }
    double getDeviceScale() { return getDeviceDensityOverride(); }
    long getScrollSpan(PageWebView view) { return view == null ? 0 : Math.abs(view.getScrollX() - pageIndex * (long) view.getWidth()); }
    long getRelayoutDelay() { return (long) (300 * delayFactor); }
    String evaluateScriptSync(String script) { return runScriptAndWait(script, 500); }
    // the script as it is: evaluateScript adds the javascript: scheme
    String wrapScript(String script) { return script; }
    String escapeForScript(String text) { return escapeJsString(text); }
    String decodeUnicode(String text) { return parseKeyValue(text); }
    String getTextBetweenQuery(String text, String start, String end) { return substringBetween(text, start, end); }
    void loadScript(PageWebView view, String url) { loadUrl(view, url); }
    void setLayoutBounds(View view, int left, int top, int width, int height) { setViewBounds(view, left, top, width, height); }
    void setHardwareLayer(View view) { view.setLayerType(View.LAYER_TYPE_HARDWARE, null); }
    void refreshWebView(PageWebView view) { view.invalidate(); }
    void resetWebView(PageWebView view) { view.loadUrl("about:blank"); }
    void displayWebView(PageWebView view) { showWebView(view); }
    void requestTextInBody(PageWebView view) { requestBodyText(view); }
    void applyLayout(PageWebView view, boolean full) { resizeLayout(view, full); }
    void searchFrom(PageWebView view, int page) { searchCurrentChapter(); }
    void searchInChapter(int chapter) { loadChapterBusy(chapter); }
    void searchNext() { searchNextChapter(); }
    void selectByIndexes(int startIndex, int startOffset, int endIndex, int endOffset) { createSelection(startIndex, startOffset, endIndex, endOffset); }
    void refresh() { refreshAllWebViews(); }
    // LayoutRunnable: the deferred refresh of relayoutWebViews (API 19 and up)
    void setWebViewPaused() { refresh(); }
    void refreshLayout() { relayout(); }
    void recalculateLayout() { relayout(); }
    void updateLayout() { refreshBookView(); }
    void prepareLayout() { relayout(); }
    void initLayout() { relayout(); }
    void refreshCurrentView() { refreshPage(pageIndex); }
    void updateAllPages() { refreshAllWebViews(); }
    void refreshChapterState() {
        chapterState.firstChapter = isFirstChapter();
        chapterState.lastChapter = isLastChapter();
    }
    void seekToFraction(double fraction) { gotoPage((int) (getNumberOfPagesInChapter() * fraction)); }
    void applyPosition(double position, int chapter) { gotoPage((int) (getNumberOfPagesInChapter() * position)); }
    void setPositionInChapter(String value) { if (value != null && !value.isEmpty()) positionInChapter = Double.parseDouble(value); }
    void goToPendingPosition() { gotoPage(pendingPageIndex); }
    void onPageShown(int index) { pageIndex = index; }
    void notifyPageChanged() { updateBookState(); }
    void updatePageInfo() { updateBookState(); }
    void saveState() { savePosition(); }
    void pauseMedia() { pauseMediaOverlay(); }
    void stopPlayback() { stopMediaOverlay(); }
    void prepareMediaOverlay() { createOverlayPlayer(); }
    void lockRotation() { lockOrientation(); }
    void unlockRotation() { restoreOrientation(); }
    void beginRotation() { rotating = true; }
    void beginFlip() { animating = true; }
    void endFlip() { animating = false; }
    void switchView() { updateCurlPage(); }
    void updateCurl() { updateCurlPage(); }
    void endCurlView() { hideCurlContent(); }
    void prepareCurl() { refreshCurlPages(pageIndex); }
    void prepareTurn() { captureCurrentBitmap(); }
    void preparePageBitmap(int index) { cacheCurlBitmap(index); }
    Bitmap cropRightHalf(Bitmap source) { return rightHalf(source); }
    Bitmap snapshotView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
    void clearBackground() { setBackgroundColor(0); }
    void updateBackground() { setBackgroundColor(backgroundColor); }
    void drawHighlights() { invalidate(); }
    void handleCarets(String carets) { loadSegments(carets); }
    void finishInsert() { relayout(); }
    void finishRefresh() { refreshPending = false; }
    void performUpdate() { updateBookState(); }
    void scheduleTimer() { startTimer(); }
    void resetOverlay() { overlayVisible = false; }
    void resetSearch() { searchIndex = 0; searchRunning = false; }
    void initSearch() { resetSearch(); }
    void finishSearch() { completeSearch(); }
    void onSearchCompleted() { resetSearch(); }
    // the chapter's hits are reported (searchCurrentChapter, or TextParseCallback from KitKat on, which goes on itself): search the next chapter
    void notifySearchProgress() { if (!isKitKat()) searchNext(); }
    void stopSearchTask() { searchRunning = false; }
    void sendPageText(int page, String text) { if (pageListener != null) pageListener.onPageChanged(page, pageIndex, text); }
    void selectRange(int index, String range) { gotoPage(index); }
    void setAltMargins(double left, double top, double right, double bottom) { setRealMargins(left, top, right, bottom); }
    void initHandlers() { }
    void initWebViews() { createWebViews(); }
    void setupViews() { initViews(); }
    void setupInline() { initViews(); }
    void refreshPageLinks() { refreshAllWebViews(); }
    void resetPageProgress() { scrollStep = 0; }
    void reloadPages() { reloadPage(); }
    void applyPageTransition() { showCurlView(); }
    // the selection the highlight step reads (highlight, pageSelection) is the one shown; the handler is told of it
    void applySelection(int action, ContentPage range, RegionList regions) { highlightList = pageSelection = regions; highlightInfo = highlight = range; postSelectionEvent(action, range, regions); }
    void beforeLinkClick() { linkHandled = false; }
    // ReloadRunnable's last step: the shown chapter is loaded again and, once paged, lands where pageState says
    void findAllMatches() { mainWebView.chapterIndex = -1; loadChapter(chapterIndex); }
    // the keyword comes escaped (escapeForScript); the synchronous answer is split like the async one
    ArrayList findMatches(String keyword) { return parseSearchResults(evaluateJs(String.format(Locale.US, "findAll('%s')", keyword))); }
    // the repaint timer triggers one repaint, then stops
    void afterRepaint() { stopTimer(); }
    NodeInfo searchFinishedItem() { return makeFinishedResult(); }
    void handlePagingEnd(PageWebView view, String url) { parsePagingInfo(view, url); }
    void onPagingEnd(String url) { processPagingResult(url); }
    void onSearchPagingEnd(String url) { processSearchPagingResult(url); }
    void onPrevPageFinished(String url) { postProcessForSearch(url); }
    void handleScrollUrl(String url) { handleScroll(!url.contains("backward")); }
    // the click report is "x=..&y=..&type=..&end"; the point the selection check reads (caretX, caretY) is the tap's, in view pixels
    void handleTouchUp(String url) {
        int x = parseIntValue(substringBetween(url, "x=", "&y="));
        int y = parseIntValue(substringBetween(url, "y=", "&type"));
        caretX = toAbsolute(x);
        caretY = toAbsolute(y);
        handleTouchUp(x, y);
    }
}
