package app.reader;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class BookView extends RelativeLayout  implements OverlayController,SelectionListener,TurnListener,GestureDetector.OnGestureListener {

	Bitmap pageBitmap;
	Bitmap bottomBitmap;
	Bitmap overlayBitmap;
	Bitmap backBitmap;
	public PageFlipper pageFlipper;
	boolean layoutReady;
	int pageState;
	int chapterIndex;
	int viewWidth;
	int viewHeight;
	double scrollFraction;
	NavPoint lastReadingPosition;
	double flipProgress;
	double pageSpan;
	int pageIndex;
	EpubParser book;
	PageListener pageListener;
	PageMovedListener pageMovedListener;
	BookState bookState;
	boolean animating;
	boolean rotating;
	PageAnimation animationType;
	public int bookId;
	String currentPageId;
	ContentPage targetHighlight;
	int pagesInChapter;
	int touchStartX;
	int touchStartY;
	int touchCount;
	boolean touchMoved;
	boolean longPressed;
	boolean flinging;
	boolean autoPlaying;
	boolean hasFinishedLoad;
	boolean layoutLocked;
	int cachedPageCount;
	String bookKey;
	ImageView imageView;
	public ContentPage highlight;
	public RegionList pageSelection;
	int lastTouchX;
	int lastTouchY;
	int nodeX;
	int centerX;
	int centerY;
	RelativeLayout frame;
	ImageView bookmarkImage;
	RelativeLayout overlayContainer;
	RelativeLayout menuLayout;
	RelativeLayout curlContainer;
	double pageRatio;
	int framePadding;
	ImageView coverImage;
	private int animDuration;
	int nodeY;
	RelativeLayout contentLayer;
	private boolean errorFlag;
	int webViewIndex;
	WebChromeClient.CustomViewCallback customViewCallback;
	View customView;
	RelativeLayout captureLayout;
	RelativeLayout pageLayout;
	PageWebView mainWebView;
	PageWebView prevWebView;
	PageWebView nextWebView;
	PageTextHandler textHandler;
	SelectionView dragView;
	SelectionView secondSelectionView;
	View bottomLayout;
	View backView;
	PageCurlView pageCache;
	JsEvaluator javascriptEvaluator;
	JsHolder javascriptHook;
	JsCallHolder javascriptInterface;
	public CountDownLatch loadLatch;
	ImageView bottomImage;
	ImageView rightImage;
	double horizontalGapRatio = 0.15;
	double edgeRatio = 0.1;
	BitmapCache bitmapCache = new BitmapCache();
	boolean canNavigate = false;
	public String bookUrl = "";
	public String bookPath = "";
	/**
	 * -16777216 is opaque black, 0xFF000000.
	 */
	int blackColor = -16777216;
	int backgroundColor = defaultBackgroundColor;
	int foregroundColor = blackColor;
	int fontSize = 0;
	String fontFamily = "";
	int lineSpacing = -1;
	public RegionList annotationList = new RegionList(this);
	public ArrayList bookmarks = new ArrayList();
	int errorCount = 0;
	int pagesInView = 0;
	boolean atEdge = false;
	OverlayPlayer flipAnimator = null;
	public boolean backgroundSet = false;
	public int highlightColor = 0x22222222;
	public ArrayList webViewPool = new ArrayList();
	public String fontUnit = "px";
	public boolean directRead = false;
	public boolean overlayVisible = false;
	public boolean isBusy = false;
	boolean globalOffset = false;
	int positionType = 0;
	boolean useContainerSize = false;
	boolean canScroll = true;
	public ArrayList pageWebViews = new ArrayList();
	boolean navigationPending = false;
	String internalServerIPAddress = "";
	double scrollRatio = 0.0;
	int webViewPageCount = 1;
	boolean layoutDirtyLegacy = false;
	boolean layoutDirty = false;
	double chapterRatio = 0.0;
	public int webViewCount = 4;
	boolean statsSent = false;
	boolean loadFinished = false;
	boolean curlViewEnd = false;
	private boolean touchLocked = true;
	boolean bookLoading = false;
	int pageTurnMode = -1;
	boolean specialDeviceFlag = false;
	double edgeTop = 0.0;
	double edgeBottom = 0.0;
	double edgeLeft = 0.0;
	double edgeRight = 0.0;
	double realMarginTop = 0.0;
	double realMarginBottom = 0.0;
	double realMarginLeft = 0.0;
	double realMarginRight = 0.0;
	boolean searchFinished;

	/**
	 * The result is read from javascriptEvaluator.text once loadLatch opens or the timeout passes,
	 * so the latch has to be counted down when the script answers. A timeout or an interrupt is
	 * ignored, and whatever text holds at that moment is returned.
	 */
	private String runScriptAndWait(String jsCode, int timeout) {
		// Execute JavaScript code in javascriptEvaluator
		javascriptEvaluator.evaluate(toUtf8(jsCode));

		try {

			loadLatch.await(timeout, TimeUnit.MILLISECONDS);
		} catch(Exception ex){

		}

		return javascriptEvaluator.text;
	}

	/**
	 * position becomes the highlight color and requiredHashCode becomes the note text. Nothing is
	 * stored unless pageListener is set and the highlight body is non-empty.
	 */
	private void clearFromWebView(int position, String requiredHashCode) {
		if(pageListener!=null){
			String hashCode = this.highlight.body;
			if(hashCode!=null&&hashCode!=""&&hashCode.length()!=0){
				int srcFirstx = dragView.getFirstHandle().x;
				int srcFirsty = dragView.getFirstHandle().y;
				int srcSecondx = dragView.getSecondHandle().x;
				int srcSecondy = dragView.getSecondHandle().y;
				int sectionIndex = dragView.getFirstHandle().offset;
				int sectionIndex2 = dragView.getSecondHandle().offset;
				ContentPage highlight = this.highlight;
				highlight.color = position;
				// pageIndex is cast before dividing, which avoids integer division. With page 3 of
				// 10 in chapter 2 of 5, the chapter fraction is 0.3 and the book fraction is (2 +
				// 0.3) / 5 = 0.46. A page count of 0 gives Infinity or NaN rather than an
				// exception.
				highlight.pagePositionInChapter = (double) pageIndex/getPageCount();
				highlight.pagePositionInBook = (chapterIndex+(double) pageIndex/getPageCount())/ book.chapters.size();
				if(requiredHashCode!=null&&requiredHashCode.length()!=0){
					highlight.isNote = true;
					highlight.note = requiredHashCode;
				}
				// In global-offset mode the element indices are zeroed, and the handle offsets
				// alone locate the selection.
				if(globalOffset){
					highlight.startIndex = 0;
					highlight.endIndex = 0;
					highlight.startOffset = sectionIndex;
					highlight.endOffset = sectionIndex2;
				}
				applyHighlight(highlight);
			}
		}

	}

	private void setForegroundColor2(PageWebView pageWebView,int color) {
		foregroundColor  = color;
		String javascriptString = String.format(Locale.US, "setForegroundColor('%s')", toHexColor(color));
		evaluateScript(pageWebView, javascriptString);
	}
	private void evaluateScript(PageWebView webView, String javascriptString) {
		runJavascript2Internal(webView, "javascript:" + javascriptString);
	}

	/**
	 * Software layering applies only below WebView version 44.
	 */
	private void setSoftwareLayer(View view) {
		if(getWebViewVersion()<44){
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	/**
	 * The count falls back to 1 if the CPU directory cannot be listed.
	 */
	private int getCpuCoreCount(){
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
	 * flipProgress fraction, 2 is the last page, 8 is the anchor currentPageId, 16 and 32 are
	 * targetHighlight, and 64 is the pending position. Any exception in the body is swallowed.
	 */
	final void relayoutPages() {
		long onDelay = 10;
		try {
			bookLoading = true;
			if(backgroundSet){
				changeBackgroundColor(backgroundColor);
			}
			else{
				updateWebViewVisibility(mainWebView);
			}
			long scrollSpan = getScrollSpan(mainWebView);
			long animDelay = computeDelay(scrollSpan);
			long flipDuration = computeFlipDuration(scrollSpan);
			// While animating, after a search, or during rotation, the fixed animDuration replaces
			// the duration derived from the scroll span.
			if(animating==true||searchFinished||rotating){
				flipDuration = animDuration;
			}
			// Only the curl animation delays PageRefreshRunnable by the whole flip duration; other
			// animations keep the 10 ms default.
			if (animationType==PageAnimation.Curl) {

				onDelay = flipDuration;
			}
			if (atEdge) {
				refreshPageLinks();
			}
			// The mode is copied before the switch because case 8 on KitKat resolves the page
			// asynchronously through LimitCallback. The check further down then skips the
			// end-of-flip step for that mode.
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
					gotoPage(findPageIndexForHighlight(targetHighlight));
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
			if(getWebViewVersion()>=44){
				animDelay=1000;
			}
			// This check runs after the WebView version check, so on the matched model 500 ms wins
			// over 1000 ms.
			if (isSpecialDevice()){
				animDelay=500;
			}

			if(pageTurnMode!=8) {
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

	/**
	 * Nothing is built unless pageMovedListener is set. bookState refers to the same object that
	 * later gets the book-wide page fields, so those fields show through it. With pagesInChapter
	 * at 0 the fractions become NaN or Infinity.
	 */
	private void updateBookState() {
		if (pageMovedListener !=null) {
			BookState msg = new BookState();
			msg.bookId = bookId;
			msg.chapterIndex = chapterIndex;
			msg.pageIndex = pageIndex;
			msg.chapterTitle = book.getChapterTitle(chapterIndex);
			msg.numberOfChapters = book.chapters.size();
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
		if(getModelName().contains("SHV-E250")){
			specialDeviceFlag = false;
			return true;
		}
		specialDeviceFlag = false;
		return false;
	}

	final boolean isLastChapter() {
		return this.chapterIndex == this.book.chapters.size()-1;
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

	/**
	 * Example: 12 pages at 0.5 gives page 6. A progress of 1.0 gives 12, which is clamped to the
	 * last page, 11.
	 */
	private void scrollToProgress() {
		errorFlag = false;
		pageIndex = (int)((double)pagesInChapter * flipProgress);
		if (pageIndex >= pagesInChapter) {
			pageIndex = pagesInChapter - 1;
		}
		specialDeviceFlag = true;
		setCurrentPage(pageIndex);
	}

	/**
	 * The fields are joined with ':' without escaping, so a title that contains ':' adds extra
	 * separators.
	 */
	private String buildInfoQuery() {
		String kdevice = "device=" + getDeviceName();
		String kmodel = "model=" + getModelName();
		String kos = String.format(Locale.US,"os=%d", getOSVersion());
		String kapplication = "application=" + getApplicationName();
		String kkey = "key=" + bookKey;
		String kversion ="skyepub ref="+SdkVersion.get();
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

	/**
	 * The request runs on the calling thread with a 300 ms connect and 500 ms read timeout, so it
	 * cannot run on the Android main thread. Every failure is dropped.
	 */
	final void sendStatsPing() {
		try {

			DefaultHttpClient httpclient = new DefaultHttpClient();
			String d = buildInfoQuery();

			d = HexCodec.getInstance().encodeHex(d);
			String tableString0 =buildTableString(0);
			String tableString1 = buildTableString(1);
			// The URL is the first table string, then "01", then the second table string, then the
			// hex-encoded query.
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


	/**
	 * chapterIndex is reset to -1 before the early return, so an empty path or URL leaves no
	 * chapter selected.
	 */
	final void loadBook() {
		if(!hasFinishedLoad) {
			lockOrientation();
		}
		chapterIndex = -1;
		if (bookPath.isEmpty()||bookUrl.isEmpty()) {
			return;
		}

		// Only one trailing slash is removed.
		if(bookUrl.endsWith("/")){
			bookUrl = bookUrl.substring(0, bookUrl.length() - 1);
		}

		book = new EpubParser(this.getContext(),directRead);
		if(navigationPending) {
			book.detectHost();
		}
		// An explicit server address is applied after host detection, so it takes precedence.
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
		setupViews();
		new DrawTask(this).execute(null,null);
		beginFlip();

		// positionType 0 restores a scroll fraction and 1 restores a saved nav point. Any other
		// value leaves the starting position alone.
		if(positionType == 0) {
			seekToFraction(scrollFraction);
		}
		else if(positionType == 1){
			moveToNavPoint(lastReadingPosition);
		}
	}
	
	private BookState getBookState() {
		return bookState;
	}

	private void goToCurrentPage() {
		setCurrentPage(pageIndex);
	}

	private void goToLastPage() {
		setCurrentPage(getNumberOfPagesInChapter() - 1);
	}

	/**
	 * Example in landscape: a real width of 1000 with left and right margins of 0.05 gives left 50
	 * and right 950.
	 */
	final Rect getMarginRect() {
		Rect r = new Rect();
		if(isPortrait()) {
			r.left = (int) ((double) getRealWidth() * edgeLeft);
			r.right = (int) ((double) getRealWidth() - (double) getWidth() * edgeRight);
			r.top = (int) ((double) getRealHeight() * edgeTop);
			r.bottom = (int) ((double) getRealHeight() - (double) getHeight() * edgeBottom);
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
		if(isBusy==false){
			pageWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		else{
			pageWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	private void prepareWebView(PageWebView webView) {
		sendTouchToPage(webView);
		new Handler().postDelayed(new WebViewRunnable(this,webView), 300);

	}

	/**
	 * Overview mode is always the inverse of wide viewport. A pooled view whose horizontalOffset
	 * equals chapterIndex is skipped.
	 */
	private void setWideViewPort(boolean b) {
		mainWebView.getSettings().setUseWideViewPort(b);
		mainWebView.getSettings().setLoadWithOverviewMode(!b);
		PageWebView pageWebView;
		for(int i=0;i<pageWebViews.size();i++){
			pageWebView = findWebViewByIndex(i);
				try {
					if (chapterIndex!= pageWebView.horizontalOffset) {
						pageWebView.getSettings().setUseWideViewPort(b);
						pageWebView.getSettings().setLoadWithOverviewMode(!b);

					}

				}
				catch(Exception ex){

				}



		}
	}

	private Bitmap captureBitmap(boolean isTurnOnLeft) {
		Bitmap bmrForeground = null;

		try {
			if(isReady2()) {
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
		logDebug("Highlight " + highlight.chapterIndex + ":" + highlight.startIndex + ":" +
				highlight.startOffset + ":" + highlight.endIndex + ":" + highlight.endOffset+ ":" +highlight.body);
	}

	private void updateWebViewVisibility(PageWebView web) {
		if(isBlacklistedDevice()) {
			hideWebView(web);
			backgroundSet = false;
		}
		else{

			backgroundSet = true;
		}
	}

	/**
	 * The regions of the current selection are tagged with the current page and the highlight
	 * before they are appended to annotationList.
	 */
	private void applyHighlight(ContentPage selection) {
		if(pageListener !=null){
			new Handler().post(new HighlightRunnable(this,selection));

			logHighlight(selection);
			RegionList drawList = this.pageSelection;
			for(int i=0;i<drawList.size();i++){
				PageRegion r = drawList.getRegion(i);
				r.pageIndex = this.pageIndex;
				r.highlight = selection;
			}
			annotationList.addAll(drawList);
		}

	}

	/**
	 * On the left-to-right paths, b set to true turns backward. Crossing past the chapter start
	 * sets pageState 2, so the previous chapter opens on its last page. Crossing past the end sets
	 * 0 for the next chapter. Example with turns allowed and b set to true: cache index 2 gives 2
	 * - 3 = -1, which opens the previous chapter.
	 */
	private void turnPage(boolean b) {
		int pageIndex = pageCache.getCurrentIndex();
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
			// Right-to-left mirrors the index against the page count. Example with count 10, cache
			// index 4, turns allowed and b set to false: 4 - 1 = 3, then 10 - 3 - 1 = 6.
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
	/**
	 * Each line holds a frequency in kHz and the time spent at it. Only frequencies with nonzero
	 * time count, and they are converted to MHz: "1500000 230" gives 1500. The result is -1 if the
	 * file cannot be read, and a non-numeric field throws.
	 */
	public static int getMaxCPUSpeed(){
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
		}

		return cpuMax;
	}

	/**
	 * A stored pageIndex above 0 is returned directly. A 0 is treated as unknown and falls through
	 * to the search of annotationList by chapter, indices and offsets. If nothing matches, the
	 * first page index is returned.
	 */
	private int findPageIndexForHighlight(ContentPage highlight) {
		if(highlight.pageIndex>0){
			return highlight.pageIndex;
		}

		int pageIndex = 0;
		if(annotationList!=null) {
			if (annotationList.size() != 0) {
				for (int i = 0; i < annotationList.size(); i++) {
					PageRegion tempRegion = annotationList.getRegion(i);
					if ((tempRegion.highlight.chapterIndex == highlight.chapterIndex) &&
							(tempRegion.highlight.startIndex == highlight.startIndex) &&
							(tempRegion.highlight.endIndex == highlight.endIndex) &&
							(tempRegion.highlight.startOffset == highlight.startOffset) &&
							(tempRegion.highlight.endOffset == highlight.endOffset)) {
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



	private Caret getCaretAtPoint(int x,int y){
		int px  = toPageX(x);
		int py  = toPageY(y);
		String caret = runScriptAndWait(String.format(Locale.US, "getCaret(%d,%d)",px,py), 1000);
		Caret resultCaret= null;
		if(caret!=null&&!caret.isEmpty()){
			resultCaret = parseLinkInfo(caret);
			return resultCaret;
		}
		else{
			return resultCaret;
		}
	}




	private void hideWebView(PageWebView pageWebView) {
		if(pageWebView!=null) {
			// An alpha of 1 leaves the view almost fully transparent.
			pageWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
			updateBackground();
		}
	}
	/**
	 * Width and height come from contentLayer, or from menuLayout when useContainerSize is set,
	 * minus 10 pixels of height. An "em" size is stored in thousandths, so 1200 becomes 1.2.
	 * Locale.US keeps '.' as the decimal separator in the script.
	 */
	private void resizeWebLayout(boolean isColumn) {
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
		// A family name containing "book fonts" is cleared, which sends an empty family.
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
		runJavascript(toUtf8(js));
    }

    /**
     * Ranges are compared as index * 10000 + offset, so startIndex 3 with startOffset 25 becomes
     * 30025. The ordering holds only while offsets stay below 10000. x and y are used as index and
     * offset in the same scheme.
     */
    private PageList getHighlightsAt(int x, int y) {
		if(pageListener ==null){
			return null;
		}
		PageList selections = pageListener.getPage(chapterIndex);
		PageList result = new PageList();
		if(selections.getPageCount()==0) {
			return result;
		}
		for(int i = 0;i<selections.getPageCount();i++) {
			ContentPage selection = selections.getPage(i);
			// The product is computed in int before widening to long.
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
	 * Every pooled view in the first webViewCount whose horizontalOffset differs from the given
	 * view is blanked, and its offsets are set to -1. Zoom is turned off on all of them.
	 */
	private void clearOtherWebViews(PageWebView webView) {

		for (int i = 0; i < webViewCount; i++) {
			PageWebView pageWebView = (PageWebView)pageWebViews.get(i);
			if (pageWebView.horizontalOffset!= webView.horizontalOffset) {
				pageWebView.horizontalOffset = -1;
				pageWebView.verticalOffset = -1;
				pageWebView.loadUrl("about:blank");
				pageWebView.zoomEnabled = false;
			}
			else {
				pageWebView.zoomEnabled = false;
			}
		}
	}

	/**
	 * A highlight across elements is drawn in parts. The first element runs from startOffset to
	 * its end, middle elements are drawn whole, and the last element runs from 0 to endOffset.
	 */
	private void drawHighlight(ContentPage selection) {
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
	 * runJavascript2.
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
		runJavascript2(toUtf8(js));
	}

	private void requestNodeInfo(int x, int y) {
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

	/**
	 * A view can have only one parent, so the WebView is removed from its current parent before it
	 * is added to menuLayout.
	 */
	private void attachWebView(PageWebView webView) {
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

	/**
	 * This asynchronous variant substitutes the page coordinates for the "tx" and "ty" tokens and
	 * delivers the result to NodeInfoCallback.
	 */
	private void requestNodeInfoAsync(final int x, final int y) {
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

}
