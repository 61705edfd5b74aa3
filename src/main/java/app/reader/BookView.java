package app.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;

public class BookView extends RelativeLayout implements OverlayController, SelectionListener, PageTurnListener,
        GestureDetector.OnGestureListener {
    Bitmap curlFrontBitmap;
    Bitmap curlBackBitmap;
    Bitmap leftPageBitmap;
    Bitmap rightPageBitmap;
    Bitmap shadowBitmap;
    public CurlView curlView;
    boolean isFirstLayout;
    int lastPage;
    int chapterIndex;
    int chapterMode;
    int pageWidth;
    double scale;
    NavPoint pendingNavPoint;
    double pageProgress;
    double pageProgressInBook;
    double chapterProgress;
    int pageIndex;
    EpubParser book;
    boolean doublePaged;
    PageMovedListener pageMovedListener;
    TextProvider pageFormatter;
    SelectionHandler selectionHandler;
    StateListener stateListener;
    SearchListener searchListener;
    BookmarkListener bookmarkListener;
    PageListener clickListener;
    MediaListener mediaListener;
    ScriptListener scriptListener;
    ViewState loadStateHolder;
    ReadingState bookState;
    boolean animating;
    boolean hasNextPage;
    PageAnimation animationType;
    GestureDetector gestureDetector;
    public int bookId;
    String fontFace;
    ContentPage chapterPage;
    int pagesInChapter;
    int pagesInBook;
    float density;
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
    public Highlighter highlighter;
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
    double scrollFraction;
    int scrollAmount;
    ImageView leftImage;
    boolean destroyPending;
    private ResourceLoader resourceLoader;
    private ZipResolver zipResolver;
    private ContentServer contentServer;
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
    Timer autoFlipTimer;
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
    SelectionOverlay selectionOverlay;
    SelectionView startSelectionView;
    SelectionView endSelectionView;
    View anchorView;
    View backgroundView;
    GestureHandler gestureHandler;
    MediaOverlay mediaOverlay;
    OverlayPlayer overlayPlayer;
    SpeechPlayer speechPlayer;
    public CountDownLatch loadLatch;
    public CountDownLatch jsLatch;
    MessageHandler messageHandler;
    ImageView curlImage;
    ImageView shadowImage;
    Bitmap backgroundBitmap;
    double horizontalGapRatio = 0.15;
    double edgeRatio = 0.1;
    BitmapCache bitmapCache = new BitmapCache();
    boolean canNavigate = false;
    public String bookUrl = "";
    public String bookPath = "";
    boolean webViewsCreated = false;
    boolean firstLoad = true;
    int defaultBackgroundColor = -1;
    int defaultForegroundColor = -16777216;
    int backgroundColor = defaultBackgroundColor;
    int foregroundColor = defaultForegroundColor;
    int fontSize = 0;
    String fontName = "";
    int themeIndex = -1;
    boolean initialized = false;
    public RegionList regionList = new RegionList(this);
    public ArrayList highlightRects = new ArrayList<>();
    int savedChapterIndex = 0;
    int savedPageIndex = 0;
    double savedPagePosition = 0.0;
    double savedPositionInChapter = 0.0;
    PageInfo pageInfo = null;
    boolean pageInfoReady = false;
    CacheManager cacheManager = null;
    PagingInfo pagingInfo = null;
    PageDrawer pageDrawer = null;
    double curlQuality = 1.0;
    public boolean debugMode = false;
    public boolean rightToLeft = false;
    public boolean customBackground = false;
    public int markerColor = -12303292;
    public int selectionTint = 572662306;
    public ArrayList pageIndexes = new ArrayList<>();
    private int lastWidth = -1;
    private int lastHeight = -1;
    public ArrayList bookmarks = new ArrayList<>();
    public ArrayList searchResults = new ArrayList<>();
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
    public ArrayList webViewPool = new ArrayList<>();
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
    String alphabet = "qwertyuiopasdfghjklzxcvbnm./-?:=&";
    int maxSizeForBackground = 512;
    double edgeRight = 0.0;
    double edgeBottom = 0.0;
    double edgeLeft = 0.0;
    double edgeTop = 0.0;
    double realMarginTop = 0.0;
    double realMarginBottom = 0.0;
    double realMarginLeft = 0.0;
    double realMarginRight = 0.0;
    boolean sequenceBasedForMediaOverlay = true;
    ArrayList visiblePageIndexes = new ArrayList<>();
    int refreshCount = 0;
    int relayoutCount = 0;
    Runnable resizeRunnable = new ResizeRunnable(this);
    private Runnable bringRunnable = new BringRunnable(this);
    boolean extraDelay;

    public BookView(Context context) {
        super(context);
        setWillNotDraw(false);
        initialized = false;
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
        customBackground = true;
        this.backgroundColor = backgroundColor;
        initialize();
        initHandlers();
    }

    private Bitmap renderCurlPage(int pageIndex) {
        Bitmap result = null;
        try {
            if (animationType == PageAnimation.Curl) {
                int savedCurrentPageIndex = this.pageIndex;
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

    private void runJavascript(String scriptBody) {
        String wrappedScript = "javascript:" + scriptBody;
        loadMainUrl(wrappedScript);
    }

    private Bitmap createBlankBitmap(int backgroundColor) {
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
    private void handleSourceMessage(String urlEncodedSource) {
        try {
            boolean isImageTag = true;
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
                    if (!touchPending && clickListener != null) {
                        boolean isVideoTag = tagName.toLowerCase().contains("video");
                        boolean isAudioTag = tagName.toLowerCase().contains("audio");
                        if (tagName.toLowerCase().contains("video") || tagName.toLowerCase().contains("audio")
                                || tagName.toLowerCase().contains("iframe")) {
                            if (tagName.toLowerCase().contains("video") && isVideo) {
                                Handler handler = new Handler();
                                handler.post(new VideoRunnable(this, mediaSrc));
                                if (!isAllowedContent("video")) {
                                    pauseMedia();
                                    videoBlocked = true;
                                }
                            }
                            if (tagName.toLowerCase().contains("audio")) {
                                Handler handler = new Handler();
                                handler.post(new AudioRunnable(this, mediaSrc));
                            }
                            if (tagName.toLowerCase().contains("iframe")) {
                                pauseMedia();
                                stopPlayback();
                                Handler handler = new Handler();
                                handler.post(new IframeRunnable(this, imageSrc));
                            }
                        }
                        if (imageSrc != null && !imageSrc.isEmpty() && !imageSrc.contains("caret") && tagName.contains("img")) {
                            Handler handler = new Handler();
                            handler.post(new ImageRunnable(this, imageSrc));
                        } else {
                            isImageTag = false;
                        }
                        linkHandled = false;
                        if (getOSVersion() >= 16 && getOSVersion() < 19 && href != null && !href.isEmpty()
                                && !href.equalsIgnoreCase("undefined")) {
                            linkHandled = true;
                            pauseMedia();
                            handleLinkClick(href);
                        }
                        if (href != null && href.contains("showFootnote")) {
                            String javascript = href.replace("javascript", "");
                            if (!isKitKat()) {
                                evaluateScript(mainWebView, javascript);
                                return;
                            }
                            mainWebView.evaluateJavascript(javascript, new FootnoteCallback(this));
                            return;
                        }
                        Handler handler = new Handler();
                        handler.postDelayed(new DelayedRunnable(this), loadDelay);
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
        bitmapCache.trimAround(position2, windowSize);
        for (int i = position2 - windowSize; i <= position2 + windowSize; i++) {
            preparePageBitmap(i);
        }
        setPageSilently(position2);
        selectionMode = false;
    }

    private void setPageSilently(int position) {
        ignoreTouch = true;
        setPageInternal(position);
        ignoreTouch = false;
    }

    /**
     * 검색 후 후속 처리
     */
    private void postProcessForSearch(String searchTerm) {
        try {
            logDebug("postProcessForSearch for " + searchTerm);
            injectScript(PageScripts.buildPageScript());
            createElementIndexes();
            if (globalPagination) {
                resizeLayoutCss(false);
                logDebug("resizeWebView for Paging  Finished");
            } else {
                finishRotation();
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * URL로 챕터 인덱스 찾기
     */
    private int findChapterIndex(String linkUrl) {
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
        String jsCommand = String.format(Locale.US, "highlightSelection2('%s')", timeString);
        evaluateScript(mainWebView, jsCommand);
    }

    /**
     * URL로 챕터 찾기
     */
    private SpineItem findChapterByHref(String linkUrl) {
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
        return String.format(Locale.US, "%06x", 0xFFFFFF & color);
    }

    /**
     * 유니크 인덱스로 페이지 인덱스 조회
     */
    private int getPageIndexFromUniqueIndex2(int uniqueIndex) {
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
            ReadingState state = new ReadingState();
            state.bookCode = bookId;
            state.chapterIndex = chapterIndex;
            state.pageIndex = pageIndex;
            state.chapterFile = book.getSpineFile(chapterIndex);
            state.numberOfChapters = book.spineItems.size();
            state.numberOfPagesInChapter = pagesInChapter;
            state.pagePositionInBook = (chapterIndex + (double) pageIndex / pagesInChapter) / state.numberOfChapters;
            state.pagePositionInChapter = (double) pageIndex / pagesInChapter;
            bookState = state;
            if (isGlobalPagination()) {
                if (!pageLocked) {
                    state.globalPageIndex = getPageIndexInBook();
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
        String script = String.format(Locale.US, "getElementTextLengthByUniqueIndex(%d)", elementIndex);
        return parseIntValue(readPage(script));
    }

    /**
     * 터치 위치 처리
     */
    private void handleTapPosition(String tapInfo) {
        if (!hasFinishedLoad || clickListener == null) {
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
        pageIndex = index;
        if (pagesInChapter == 0) {
            pagesInChapter = 1;
        }
        if (index >= pagesInChapter) {
            index = pagesInChapter - 1;
        }
        refreshChapterState();
        pageProgress = (double) pageIndex / pagesInChapter;
        if (isSpecialDevice() && animationType == PageAnimation.None && !fastMode) {
            movePage2(mainWebView, index);
            endSelectionView.invalidate();
        } else {
            refreshPage(index);
        }
        lastPage = 4;
        if (!isFirstLayout) {
            updateBookState();
        }
    }

    /**
     * 링크 클릭 처리
     */
    private void handleLinkClick(String urlEncodedHref) {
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
        if (clickListener != null && clickListener.shouldOverrideLink(toWebCoordinate(lastTouchX),
                toWebCoordinate(lastTouchY), href)) {
            return;
        }
        if (href.startsWith("http")) {
            if (clickListener != null) {
                Handler handler = new Handler();
                handler.post(new PageLoadRunnable(this, href));
            }
        } else {
            if (clickListener != null) {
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
                    if (isSameIndex(chapterIndex, this.chapterIndex)) {
                        if (!isKitKat()) {
                            int pageIndex = getPageIndexForAnchor(fragment);
                            gotoPage(pageIndex);
                        } else {
                            String code = String.format(Locale.US, "getPageIndexById3('%s')", escapeScriptString(fragment));
                            mainWebView.evaluateJavascript(code, new IndexCallback(this));
                        }
                    } else {
                        NavPoint anchor = new NavPoint();
                        anchor.chapterIndex = chapterIndex;
                        anchor.anchor = fragment;
                        setPageListener(anchor);
                    }
                } else {
                    SpineItem item = findChapterByHref(href);
                    if (item != null) {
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
        pageIndex = index;
        if (pagesInChapter == 0) {
            pagesInChapter = 1;
        }
        pageProgress = (double) pageIndex / pagesInChapter;
        showPage(index, true);
        if (!isFirstLayout) {
            updateBookState();
        }
    }

    /**
     * 앵커용 페이지 인덱스 반환
     */
    private int getPageIndexForAnchor(String anchorId) {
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
            pageWebView.readyTime = -1L;
        } else {
            PageWebView pageWebView2 = findClosestWebView(chapterIndex);
            pageWebView2.chapterIndex = chapterIndex;
            pageWebView2.loaded = false;
            String pageUrl = getChapter(this.chapterIndex).url;
            pageWebView2.readyTime = -1L;
            pageWebView2.startTime = System.currentTimeMillis();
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
        if (webViewPool.size() != 0 && chapterIndex >= 0 && chapterIndex <= book.spineItems.size() - 1) {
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
                    String pageUrl = getChapter(chapterIndex).url;
                    startPageTime = System.currentTimeMillis();
                    pageWebView2.startTime = startPageTime;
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
        chapterMode = chapterIndex;
        loadMainUrl(getChapter(chapterMode).url);
    }

    /**
     * 로딩 상태로 챕터 로드
     */
    private void loadChapterBusy(int chapterIndex) {
        setPageState(ViewState.BUSY);
        loadSecondaryUrl(getChapter(chapterIndex).url);
    }

    /**
     * 테이블 문자열 생성
     */
    private String buildTableString(int tableType) {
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
        fastMode = true;
        setCurrentPage(page);
        bitmapCache.clear();
        refreshCurlPages(page);
        refreshCurrentView();
    }

    /**
     * 지연 시간 계산
     */
    private long computeDelay(long delay) {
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
    private RegionList getRects(int startIndex, int startOffset, int endIndex, int endOffset, boolean flag) {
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
        PageList result;
        if (!isFirstLayout) {
            result = new PageList();
            for (int i = 0; i < regionList.size(); i++) {
                PageRegion region = regionList.get(i);
                if (region.pageIndex == pageIndex && !region.hidden && region.highlight != null
                        && region.getBounds().contains(point.x, point.y)) {
                    result.add(region.highlight);
                    return result;
                }
            }
            return null;
        }
        CaretInfo caretInfo = getCaretAtPoint(point.x, point.y);
        result = caretInfo != null ? getHighlightsAt(caretInfo.elementIndex, caretInfo.textOffset) : null;
        return result;
    }
}
