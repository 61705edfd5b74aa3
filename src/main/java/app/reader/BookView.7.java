package app.reader;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * View that shows the pages of a book and handles touch input on them.
 */
public class BookView extends RelativeLayout implements OverlayController, ReaderCallback, MediaOverlayCallback, GestureDetector.OnGestureListener {
    Bitmap pageBitmap;
    Bitmap curlBitmap;
    int pageState;
    int chapterIndex;
    double flipProgress;
    double flipStep;
    int pageIndex;
    EpubParser book;
    boolean hasNextPage;
    PageListener pageListener;
    PageMarker pageMarker;
    BookmarkListener bookmarkListener;
    ViewState loadStateHolder;
    PageInfo bookState;
    boolean animating;
    boolean isAnimating;
    public int bookId;
    int pagesInChapter;
    float density;
    int layoutWidth;
    int layoutHeight;
    boolean layoutDone;
    boolean firstDraw;
    boolean autoPlaying;
    boolean gestureDisabled;
    boolean flipEnabled;
    int orientationBackup;
    boolean orientationLocked;
    boolean isScrollable;
    int pageCount;
    boolean animationRunning;
    ImageView overlayImage;
    boolean isFirstLayout;
    int caretX;
    int caretY;
    boolean isFootnotePending;
    int lastTouchX;
    int lastTouchY;
    boolean isMediaPlaying;
    int touchPageX;
    RelativeLayout headerLayout;
    ImageView headerImage;
    RelativeLayout footerLayout;
    double pageOffset;
    int animationFrame;
    ImageView shadowImage;
    private int fastDelay;
    private int reloadDelayTimeForRotation;
    int touchPageY;
    RelativeLayout contentLayer;
    RelativeLayout captureLayout;
    RelativeLayout overlayLayout;
    PageWebView mainWebView;
    PageWebView nextWebView;
    PageWebView prevWebView;
    GestureHandler gestureHandler;
    SelectionView curlView2;
    SelectionView curlViewBack;
    View anchorView;
    BookWebViewClient pageLoader;
    JsHolder jsHolder;
    ScriptBridge scriptBridge;
    AnimatorSequence animatorSequence;
    ImageView coverImage;
    double marginRatio = 0.15;
    double scrollFraction = 0.1;
    BitmapCache bitmapCache = new BitmapCache();
    boolean canNavigate = false;
    boolean fullScreen = false;
    int backgroundColor = DEFAULT_BACKGROUND_COLOR;
    int fontSize = 0;
    String chapterStyle = "";
    int backgroundColorIndex = -1;
    boolean loaded = false;
    public RegionList annotationList = new RegionList(this);
    public ArrayList bookmarks = new ArrayList<>();
    int errorCount = 0;
    int pageSpan = 0;
    double pageFactor = 0.0;
    boolean atEdge = false;
    FlipAnimator flipAnimator = null;
    double zoomScale = 1.0;
    public boolean backgroundSet = false;
    private int cachedHeight = -1;
    private int cachedPagesBeforeChapter = -1;
    public boolean allowIframe = true;
    public boolean allowVideo = true;
    public boolean allowAudio = true;
    boolean pagingReady = false;
    int scrollWidth = 0;
    boolean percentFontSize = false;
    public double pageProgress2 = 0.0;
    double cachedDpf = 0.0;
    double scrollOffset = 0.0;

    /**
     * Returns -1 for non-hex text and for values beyond int range: "ffffffff" throws and so gives
     * -1, as does the text "-1".
     */
    public int parseHex(String aText) {
        int lValue = -1;
        try {
            lValue = Integer.parseInt(aText, 16);
        } catch (NumberFormatException e) {
            // not a hex number, keep -1
        }
        return lValue;
    }

    /**
     * A preloaded view reports 0 unless one of the animation flags is set.
     */
    long getLoadDuration(PageWebView aWebView) {
        long lDuration = aWebView.loadEndTime - aWebView.loadStartTime;
        return this.isPreloaded(aWebView) && !this.animating && !this.isAnimating ? 0L : lDuration;
    }

    public String getChapterFile(int aIndex) {
        return this.book.getSpineFile(aIndex);
    }

    public void reloadPage() {
        this.logDebug("reload");
        this.animationRunning = true;
        this.clearOtherWebViews(this.mainWebView);
        // Runs only from NORMAL or ROTATING and never while autoPlaying. Switching to BUSY below
        // means a second call before ReloadRunnable fires does nothing, so only one delayed reload
        // is ever queued from that state.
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
            // States 2 and 8 are kept as they are; any other page state becomes 1 for the reload.
            if (this.pageState == 2) {
                this.pageState = 2;
            } else {
                if (this.pageState == 8) {
                    this.pageState = 8;
                } else {
                    this.pageState = 1;
                }
            }
            // Advances the flip by half a step, so a flipStep of 0.2 moves flipProgress on by 0.1.
            this.flipProgress += this.flipStep / 2.0;
            int lDelay;
            // A rotation-triggered reload waits reloadDelayTimeForRotation; any other reload waits
            // fastDelay.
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

    /**
     * While isFootnotePending is set, handleTouchUp skips its bookmark, link, page-edge and
     * selection checks. Only an ACTION_UP event is built and dispatched.
     */
    public void simulateTap(int ax, int ay) {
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

    /**
     * Does nothing without a pageListener. The posted callback runs after this method returns, so
     * the listener sees the regions already removed and the pages reloaded.
     */
    public void highlightLink(ContentPage aPage) {
        if (this.pageListener != null) {
            (new Handler()).post(new ListenerRunnable(this, aPage));
            this.annotationList.removeRegionsOf(aPage);
            this.curlView2.postInvalidate();
            this.curlViewBack.postInvalidate();
            this.reloadPages();
        }
    }

    @Override
    public boolean applyFlag(boolean flag) {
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

    /**
     * Keeps only regions that cover the page and sit on the current pageIndex. Always returns a
     * new list, which may be empty.
     */
    RegionList getAnnotationsFor(ContentPage aPage) {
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
        // Example: chapter 2 of 5, page 3 of 10 gives (2 + 0.3) / 5 = 0.46. With pagesInChapter 0
        // the double division yields Infinity or NaN instead of throwing.
        lInfo1.pagePositionInBook = (this.chapterIndex + (double) aPageIndex / this.pagesInChapter) / lInfo1.numberOfChapters;
        lInfo1.pagePositionInChapter = (double) aPageIndex / this.pagesInChapter;
        return lInfo1;
    }

    /**
     * Saves the current requested orientation, then pins the screen to the side it is on now. For
     * portrait, rotation 1 or 2 maps to 9 (reverse portrait) and anything else to 1. For
     * landscape, rotation 0 or 1 maps to 0 and anything else to 8 (reverse landscape). Below SDK 8
     * there is no getRotation, so only plain portrait or landscape is requested.
     */
    public void lockOrientation() {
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
        if (!this.isFirstLayout && !this.isScrollable && !this.gestureDisabled) {
            PageInfo lInfo = this.getBookState();
            if (!this.isFootnotePending && this.bookmarkListener != null && lInfo != null) {
                // Moves the position a third of one page's share of the book forward before the
                // bookmark lookup. With 10 pages per chapter and 5 chapters that adds 1/50 × 0.333
                // ≈ 0.0067.
                lInfo.pagePositionInBook = 1.0F / (this.pagesInChapter * this.book.spineItems.size()) * 0.333333 + lInfo.pagePositionInBook;
                boolean lMarked = this.bookmarkListener.isMarked(lInfo);
                Rect lRect2 = this.bookmarkListener.getMarkRect(lMarked);
                // Widens the bookmark hit area by 5 px on every side.
                Rect lRect1 = new Rect(lRect2.left - 5, lRect2.top - 5, lRect2.right + 5, lRect2.bottom + 5);
                if (lRect1.contains(this.lastTouchX, this.lastTouchY)) {
                    (new Handler()).post(new HighlightRunnable(this, lInfo, lMarked));
                    return;
                }
            }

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
                // The edge band is half the layer width scaled by density, and the test uses
                // caretX, not the tap coordinates. With width 800 and density 0.5, qq is 200:
                // caretX below 200 goes to the next page, and above 600 to the previous one.
                int qq = (int) ((float) lView.getWidth() * this.density) / 2;
                if (this.caretX < qq) {
                    this.animateNextPage();
                    return;
                }

                if (this.caretX > lView.getWidth() - qq) {
                    this.animatePrevPage();
                    return;
                }
            }
            if (!this.isFootnotePending) {
                // Once a selection is found under the caret the tap is consumed, even when no
                // annotation matches or there is no pageListener.
                PageList lList = this.findSelectionAt(new Point(this.caretX, this.caretY));
                if (lList != null && lList.size() != 0) {
                    ContentPage lPage1 = lList.get(0);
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

            // Node info is requested synchronously before KitKat and asynchronously from KitKat
            // on.
            if (!this.isKitKat()) {
                this.requestNodeInfo(tapX, tapY);
            } else {
                this.requestNodeInfoAsync(tapX, tapY);
            }

        }
    }

    public void showDebugToast(String aDebugMsg) {
        if (EpubUtil.isLoggingEnabled()) {
            Toast.makeText(this.getContext(), aDebugMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The address is read as a sequence of key=value fields in a fixed order: left, right, top,
     * bottom, char, index, offset, totallength, coc. Each value ends where the next key's "&"
     * prefix begins. Addresses that are null, empty, contain "nomatch" or lack "left" give null.
     */
    LinkInfo parseLinkInfo(String aLinkAddress) {
        LinkInfo lInfo = null;
        if (aLinkAddress != null && !aLinkAddress.isEmpty()) {
            if (aLinkAddress.contains("nomatch")) {
                this.logDebug("nomatch found !!!");
            } else {
                if (aLinkAddress.contains("left")) {
                    lInfo = new LinkInfo();
                    lInfo.left = this.parseNumber(this.substringBetween(aLinkAddress, "left=", "&rig"));
                    // Page coordinates are converted to view coordinates before the width, height
                    // and centre are derived from them.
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
                    lInfo.rect = new Rect(lInfo.left, lInfo.centerY - lInfo.height / 2, lInfo.left + lInfo.height, lInfo.centerY + lInfo.height / 2);
                    // A parsed link with index 0 or less, or a negative offset, is discarded as
                    // null.
                    if (lInfo.index <= 0 || lInfo.offset < 0) {
                        return null;
                    }
                }
            }
        }

        return lInfo;
    }

    /**
     * The entries in bookmarks are cast to HitRegion, and the first region on the current page
     * containing the point wins.
     */
    ContentPage findLinkAt(int aX, int aY) {
        int lCount = this.bookmarks.size();
        for (int i = 0; i < lCount; ++i) {
            HitRegion lRegion = (HitRegion) this.bookmarks.get(i);
            if (lRegion.index == this.pageIndex && lRegion.contains2(aX, aY)) {
                return lRegion.owner;
            }
        }

        return null;
    }

    /**
     * The config size comes from contentLayer, so it reflects that layer's current width and
     * height. With percentFontSize the font size is multiplied by 100.
     */
    public RenderConfig createRenderConfig(int i) {
        RenderConfig config = new RenderConfig();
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
        config.rotation = this.marginRatio;
        config.selected = this.canNavigate;
        config.endOffset = this.contentLayer.getWidth();
        config.imageWidth = this.contentLayer.getHeight();
        return config;
    }

    /**
     * Puts back the saved orientation only when orientationLocked is set; otherwise it requests
     * -1, which leaves orientation unspecified. lockOrientation does not set that flag itself.
     */
    public void restoreOrientation() {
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

    /**
     * Must stay in step with createRenderConfig; it differs only by setting offset.
     */
    RenderConfig createRenderConfigAt(int i, int offset) {
        RenderConfig config = new RenderConfig();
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
        config.rotation = this.marginRatio;
        config.offset = offset;
        config.selected = this.canNavigate;
        config.endOffset = this.contentLayer.getWidth();
        config.imageWidth = this.contentLayer.getHeight();
        return config;
    }

    boolean isAllowedContent(String aContent) {
        if (aContent != null && aContent.isEmpty()) {
            return false;
        }

        String aContent2 = aContent.toLowerCase();
        return aContent2.contains("iframe") && !this.allowIframe ? true :
                aContent2.contains("video") && !this.allowVideo ? true :
                aContent2.contains("audio") && !this.allowAudio;
    }

    public String getApplicationName() {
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

    /**
     * Prefers mainWebView, falls back to nextWebView, and returns 0 when neither exists. The value
     * is also stored in cachedDpf for getOldDPF.
     */
    public double getDPF() {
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
     * string.
     */
    public int getEndIndexInPage() {
        String lString = String.format(Locale.US, "getEndIndexInPage()");

        String lResult;
        do {
            lResult = this.runScriptAndWait(lString, 30);
        } while (lResult == null || lResult.isEmpty());

        return lResult == null || lResult.isEmpty() ? -1 : this.parseNumber(lResult);
    }

    public int getFirstPageIndex() {
        return 0;
    }

    public int getMaxScroll() {
        // errorCount / 4 is integer division. For example, 5 pages, pageFactor 600 and errorCount
        // 8 give 4 × 600 + 2 = 2402.
        return (int) ((this.pagesInChapter - 1) * this.pageFactor + this.errorCount / 4);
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

    /**
     * The count is cached after the first call and stays until something sets
     * cachedPagesBeforeChapter back to -1. A change of chapterIndex alone does not refresh it.
     */
    public int getNumberOfPagesBeforeCurrentChapter() {
        int lPages = 0;
        if (this.cachedPagesBeforeChapter == -1) {
            int aIndex = this.chapterIndex;

            for (int i = 0; i < aIndex; ++i) {
                RenderConfig lConfig = this.createRenderConfig(i);
                lPages += this.countPages(lConfig);
            }

            this.cachedPagesBeforeChapter = lPages;
            return this.cachedPagesBeforeChapter;
        } else {
            return this.cachedPagesBeforeChapter;
        }
    }

    /**
     * Returns -1 when there is no book or anything throws, and 0 as soon as one chapter counts 0
     * pages. Neither result is cached; only a full successful total is.
     */
    public int getNumberOfPagesInBook() {
        int lHeight = 0;

        try {
            if (this.cachedHeight != -1) {
                return this.cachedHeight;
            }

            if (this.book == null || this.book.spineItems == null) {
                return -1;
            }

            for (int i = 0; i < this.book.spineItems.size(); ++i) {
                RenderConfig lConfig = this.createRenderConfig(i);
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

    /**
     * Fallback order is the cached value, then the device scale, then the web view width over the
     * window width (1080 / 360 = 3.0). The last resort is densityDpi / 240 (480 gives 2.0), which
     * is left uncached so the next call tries again.
     */
    public double getOldDPF() {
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
        return this.getNumberOfPagesBeforeCurrentChapter() + this.pageIndex;
    }

    public int getPageIndexInChapter() {
        return this.pageIndex;
    }

    public PageInfo getPageInformation() {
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

            // From API 16 getRealMetrics is used. On 11 to 15 the hidden Display getters are
            // reached by reflection, and any reflection failure returns 0.
            if (Build.VERSION.SDK_INT >= 16) {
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
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(lMetrics);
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
        Activity activity = (Activity) this.getContext();
        Method mGetRawH = null;
        Method mGetRawW = null;

        try {
            if (Build.VERSION.SDK_INT >= 16) {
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
                    activity.getWindowManager().getDefaultDisplay().getRealMetrics(lMetrics);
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
        return fullScreen ? getRawHeight() : this.getHeight();
    }

    public int getRealWidth() {
        return fullScreen ? getRawWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The handles can be in either order; handle 0's isFirst decides which one is the start.
     */
    public String getSelectedText() {
        if ((curlView2.handles[0] != null) && (curlView2.handles[1] != null)) {
            SelectionHandle leftHandle = curlView2.handles[0].isFirst ? curlView2.handles[0] : curlView2.handles[1];
            SelectionHandle rightHandle = curlView2.handles[0].isFirst ? curlView2.handles[1] : curlView2.handles[0];
            return getTextByIndexes(leftHandle.nodeIndex, leftHandle.charOffset, rightHandle.nodeIndex, rightHandle.charOffset);
        }

        return null;
    }

    /**
     * Same as getSelectedText, but the end offset is one character further.
     */
    public String getSelectedText2() {
        if (((curlView2.handles[0]) != null) && ((curlView2.handles[1]) != null)) {
            SelectionHandle leftHandle = curlView2.handles[0].isFirst ? curlView2.handles[0] : curlView2.handles[1];
            SelectionHandle rightHandle = curlView2.handles[0].isFirst ? curlView2.handles[1] : curlView2.handles[0];
            return getTextByIndexes(leftHandle.nodeIndex, leftHandle.charOffset, rightHandle.nodeIndex, rightHandle.charOffset + 1);
        }

        return null;
    }

    /**
     * Blocks, re-running the script with a wait of 30 each time, until it returns a non-empty
     * string.
     */
    public int getStartIndexInPage() {
        String lString = String.format(Locale.US, "getStartIndexInPage()");

        String lResult;
        do {
            lResult = this.runScriptAndWait(lString, 30);
        } while (lResult == null || lResult.isEmpty());

        return lResult != null && !lResult.isEmpty() ? this.parseNumber(lResult) : -1;
    }

    public int getSystemNumberOfPages() {
        // Rounds up, so a range of 3000 with pageSpan 600 and errorCount 0 gives 5 pages, while
        // 3001 gives 6.
        int lPages = (int) Math.ceil((double) this.mainWebView.getHorizontalScrollRange() / (double) (this.pageSpan + this.errorCount / 2));
        return lPages;
    }

    public String getTextInBody() {
        String lBody = this.readPage("getTextInBody()");
        if (lBody.length() != 0 && lBody != null && !lBody.isEmpty()) {
            return lBody;
        } else {
            return "";
        }
    }

    public String getTextInPage() {
        String result = this.readPage("getTextInPage()");
        return result.length() == 0 || result == null || result.isEmpty() ? "" : result;
    }

    public String getVersion() {
        return PageScripts.getLayoutScript();
    }

    public int getWebViewVersion() {
        int lVersion = -1;

        try {
            // Reads the two characters after "Chrome/", so "Chrome/96.0" gives 96. Any exception,
            // including a non-numeric slice, gives -1.
            String lUserAgentString = this.mainWebView.getSettings().getUserAgentString();
            int lIndex = lUserAgentString.indexOf("Chrome") + 7;
            lVersion = Integer.parseInt(lUserAgentString.substring(lIndex, lIndex + 2));
        } catch (Exception e) {
            e.printStackTrace();
            lVersion = -1;
        }

        return lVersion;
    }

    public int toAbsoluteY(int aY) {
        return this.contentLayer.getTop() + aY;
    }

    /**
     * Returns null when decoding fails.
     */
    String decodeUrl(String aUrl) {
        String lResult;
        try {
            lResult = URLDecoder.decode(aUrl, "UTF-8");
        } catch (Exception e) {
            lResult = null;
        }

        return lResult;
    }

    /**
     * Always false while no search is active.
     */
    boolean isAtEdge() {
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
        if (this.hasActiveSearch()) {
            this.flipAnimator.start();
        }

    }

    public void scrollByDelta(int aDelta) {
        // Half the delta is used, so 300 scrolls 150 px. Once the magnitude reaches pageFactor,
        // the value is set to pageFactor.
        this.pageProgress2 = 0.5 * (double) aDelta;
        if (Math.abs(this.pageProgress2) >= this.pageFactor) {
            this.pageProgress2 = this.pageFactor;
        }

        this.mainWebView.scrollBy((int) this.pageProgress2, 0);
    }

    /**
     * Sets animationFrame as a side effect before any lookup. In page-turn mode the source page is
     * pageIndex − 2 and the right half is returned; otherwise it is pageIndex − 1.
     */
    public Bitmap getPageBitmap(int pageIndex) {
        Bitmap lBitmap = null;
        if (this.book == null) {
            return null;
        }
        this.animationFrame = pageIndex;
        BitmapEntry lEntry;
        Bitmap lBert;
        if (this.isPageTurnAllowed()) {
            int lPage2 = pageIndex - 2;
            // In RTL the index is mirrored: with 10 pages, page 2 becomes 10 − 1 − 2 = 7.
            if (isRtlMode()) {
                lPage2 = this.getPageCount() - 1 - lPage2;
            }
            // Below 0 the previous chapter's bitmap is used, and past the last page a fresh
            // capture is taken. Otherwise the cache is used, and an uncached page gives null.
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
}
