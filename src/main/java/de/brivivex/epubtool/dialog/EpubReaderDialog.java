/*
 * Shows an EPUB file in a dialog built around an EpubWebView, with buttons for previous chapter,
 * next chapter and next page. onCreateView reads the file name and title from the arguments set by
 * newInstance, sizes the web view to the screen, wires the buttons and hands the file to the view.
 * Chapter moves go through the web view's own methods and reset pageIndex. Page moves run script
 * in the page that scrolls horizontally by whole window widths.
 */
package de.brivivex.epubtool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.TextView;

import de.brivivex.epubtool.R;
import de.brivivex.epubtool.ui.EpubWebView;

public class EpubReaderDialog extends DialogFragment {
	private EpubWebView webView;
	public int pageStep = 10;
	private TextView sizeText;
	/**
	 * Pages scrolled within the current chapter; 0 means the chapter start.
	 */
	private int pageIndex;

	private void resizeWebView() {
		Point size = new Point();
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getSize(size);
		ViewGroup.LayoutParams params = webView.getLayoutParams();
		// Leaves a 120-pixel margin on each axis, then fits a 1:1.3 width-to-height box inside;
		// e.g. 1080x1920 gives 960 by 1800, so height becomes 960*1.3=1248.
		int newH = getScreenSize().y - 120;
		int newW = getScreenSize().x - 120;
		// In landscape, e.g. 1920x1080, height 960 is the smaller side and width becomes 960/1.3,
		// truncated to 738.
		if (newH < newW) {
			newW = (int) ((double) newH / 1.3d);
		} else {
			newH = (int) ((double) newW * 1.3d);
		}
		params.height = newH;
		params.width = newW;
		webView.setLayoutParams(params);
	}

	private Point getScreenSize() {
		Point size = new Point();
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getSize(size);
		return size;
	}

	public static EpubReaderDialog newInstance(String fileNameOfEpub,
			String bookTitle) {
		EpubReaderDialog frag = new EpubReaderDialog();
		Bundle args = new Bundle();
		args.putString("FileNameOfEpub", fileNameOfEpub);
		args.putString("BookTitle", bookTitle);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.simple_epub_reader, container);
		final String fileNameOfEpub = getArguments().getString(
				"FileNameOfEpub");
		final String bookTitle = getArguments().getString("BookTitle");
		webView = (EpubWebView) view.findViewById(R.id.webview);
		sizeText = (TextView) view
				.findViewById(R.id.simpleepubreaderTextView);
		TextView titleText = (TextView) view
				.findViewById(R.id.simpleepubreaderTitle);
		titleText.setText(bookTitle);
		// Shows the raw screen size in pixels as reported by the display.
		String sizeVal = String.format("size: %d x %d", getScreenSize().x,
				getScreenSize().y);
		sizeText.setText(sizeVal);
		resizeWebView();

		ImageButton prevChapterButton = (ImageButton) view
				.findViewById(R.id.simpleepubreaderPreviousChapter);
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.previousChapter();
				// Chapter changes reset the page count, so the next page press scrolls to one
				// window width again.
				pageIndex = 0;
			}
		};
		prevChapterButton.setOnClickListener(clickListener);

		ImageButton nextChapterButton = (ImageButton) view
				.findViewById(R.id.simpleepubreaderNextChapter);
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.nextChapter();
				pageIndex = 0;
			}
		};
		nextChapterButton.setOnClickListener(clickListener);

		ImageButton nextPageButton = (ImageButton) view
				.findViewById(R.id.simpleepubreaderNextPage);
		pageIndex = 0;
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Scrolls by whole window widths. It relies on the $ function being available in the
				// loaded page.
				String pages = "$(\"body\").animate({scrollLeft: window.innerWidth * "
						+ ++pageIndex + "});";
				// The pre-increment makes the first press scroll to 1 x innerWidth; the offset is
				// absolute, so each press moves one page further from the chapter start.
				webView.loadUrl("javascript:" + pages);
			}
		};
		nextPageButton.setOnClickListener(clickListener);

		webView.setBook(fileNameOfEpub);
		Dialog dialog = getDialog();
		// Removes the dialog's title bar; the book title is shown in the layout's own text view
		// instead.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationScaleCenter;
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// Pinch zoom works through the built-in controls while their on-screen buttons stay
		// hidden.
		webView.getSettings().setDisplayZoomControls(false);
		// Required for the javascript: URLs used by the next page button.
		webView.getSettings().setJavaScriptEnabled(true);
		// TEXT_AUTOSIZING exists from KitKat onward; older versions use NORMAL.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
			webView.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.NORMAL);
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Declares that this fragment takes part in the options menu.
		setHasOptionsMenu(true);
	}

	/**
	 * These lifecycle overrides only defer to the superclass.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
