/*
 * Adds and removes bold, italic, underline and red, green or blue text color spans on a
 * WPEditText's selection through six toggle buttons, and keeps those buttons' checked state in
 * line with the spans at the cursor. The constructor looks up the buttons under the given root,
 * tints the color buttons and routes every click into applyStyle with a short style key. Both the
 * text watcher and applyStyle hand the editor's whole Spannable to the optional changeListener. A
 * selection listener unchecks every button, then checks those whose span covers the selection
 * start.
 */
package de.brivivex.epubtool.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import de.brivivex.epubtool.R;

public class StyleToolbar {
	/**
	 * Receives the editor's full styled text, not just the changed range, after each edit or each
	 * style toggle.
	 */
	public interface TextChangeListener {
		public void onTextUpdated(Spannable content);
	}
	private WPEditText editor;
	private ToggleImageButton boldButton;
	private ToggleImageButton italicButton;
	private ToggleImageButton underlineButton;
	
	private ToggleImageButton redButton;
	private ToggleImageButton greenButton;
	private ToggleImageButton blueButton;
	
	/**
	 * Left null, nothing is notified; it is read at each call, so it may be set or replaced at any
	 * time.
	 */
	public TextChangeListener changeListener = null;
	
	/**
	 * These values serve both as button tints and as applied span colors, and the selection
	 * listener matches span colors against them by exact int equality, so editing one changes what
	 * is applied and what is recognized together.
	 */
	int redColor = Color.RED;
	int greenColor = 0xFF008000;
	int blueColor = Color.BLUE;
	
	/**
	 * The root must hold ToggleImageButtons under all six ids, since each is cast and used right
	 * away.
	 */
	public StyleToolbar(final WPEditText editor, View root) {
		this.editor = editor;
		this.boldButton = (ToggleImageButton) root.findViewById(R.id.bold);
		this.italicButton = (ToggleImageButton) root.findViewById(R.id.em);
		this.underlineButton = (ToggleImageButton) root.findViewById(R.id.underline);
		this.redButton = (ToggleImageButton) root.findViewById(R.id.text_color_red);
		this.greenButton = (ToggleImageButton) root.findViewById(R.id.text_color_green);
		this.blueButton = (ToggleImageButton) root.findViewById(R.id.text_color_blue);
		
		this.redButton.setColorFilter(redColor);
		this.blueButton.setColorFilter(blueColor);
		this.greenButton.setColorFilter(greenColor);
		
		this.editor.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
					
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (changeListener != null) {
					changeListener.onTextUpdated(StyleToolbar.this.editor.getText());
				}
			}
		});
		
		boldButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each key must match a branch in applyStyle; the color keys also need the "text"
				// prefix to reach the color branch.
				applyStyle(boldButton, "b");
			}
		});
		
		italicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyStyle(italicButton, "i");
				
			}
		});
		
		underlineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyStyle(underlineButton, "u");
				
			}
		});
		
		redButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyStyle(redButton, "textRed");
				
			}
		});
		
		greenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyStyle(greenButton, "textGreen");
				
			}
		});
		
		blueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyStyle(blueButton, "textBlue");
				
			}
		});
		
		// Reflect the styles at the cursor position in the toggle buttons
		this.editor.setOnSelectionChangedListener(new WPEditText.OnSelectionChangedListener() {
			private boolean active = true;
			private int lastSelectionStart;
			
			@Override
			public void onSelectionChanged() {
				if(active) {
					Spannable spans = editor.getText();
					lastSelectionStart = editor.getSelectionStart();
					// An empty range at the selection start, with Object.class, gathers spans of
					// every kind at that point, so only the start of a range selection is
					// reflected.
					Object[] spanObjects = spans.getSpans(editor.getSelectionStart(), editor.getSelectionStart(), Object.class);
					
					// Clearing first keeps buttons from staying checked after the cursor leaves a
					// styled run.
					boldButton.setChecked(false);
					italicButton.setChecked(false);
					underlineButton.setChecked(false);
					redButton.setChecked(false);
					greenButton.setChecked(false);
					blueButton.setChecked(false);
					for (Object span : spanObjects) {
						if (span instanceof android.text.style.StyleSpan) {
							StyleSpan styleSpan = ((StyleSpan) span);
							if (styleSpan.getStyle() == android.graphics.Typeface.BOLD) {
								boldButton.setChecked(true);
							}
							if (styleSpan.getStyle() == Typeface.ITALIC) {
								italicButton.setChecked(true);
							}
						}
						if(span instanceof UnderlineSpan) {
							underlineButton.setChecked(true);
						}
						if(span instanceof ForegroundColorSpan) {
							int foregroundColor = ((ForegroundColorSpan) span).getForegroundColor();
							// One color span checks at most one button, but several overlapping
							// color spans can check several.
							if (foregroundColor == redColor) redButton.setChecked(true);
							else if (foregroundColor == greenColor) greenButton.setChecked(true);
							else if (foregroundColor == blueColor) blueButton.setChecked(true);
						}
					}
				}
			}
		});
	}
	
	private void applyStyle(ToggleImageButton button, String style) {
		// Only read when isStyle is true, and then it is overwritten by the "b" or "i" branch.
		int typefaceStyle = Typeface.BOLD;
	
		Spannable spans = editor.getText();
		
		final boolean isStyle;
		
		if (style.equals("b")) {
			typefaceStyle = Typeface.BOLD;
			isStyle = true;
		} else if (style.equals("i")) {
			typefaceStyle = Typeface.ITALIC;
			isStyle = true;
		} else {
			isStyle = false;
		}
		
		int start = editor.getSelectionStart();
		int end = editor.getSelectionEnd();
		
		// A selection made backwards has start after end; swapping lets the range checks and
		// setSpan use an ordered range.
		if(start > end) { int t = start; start = end; end = t; }
		
		// With only a cursor and no selection, nothing changes and no listener is called.
		if(end > start) {
			if (isStyle) {
				StyleSpan[] styleSpans = spans.getSpans(start, end, StyleSpan.class);
				boolean styleApplied = false;
				for (int i = 0; i < styleSpans.length; i++) {
					// Any matching span that overlaps is removed whole, so with bold on 0–10 and
					// 3–5 selected, all of 0–10 loses bold and the button ends unchecked.
					if (styleSpans[i].getStyle() == typefaceStyle) {
						spans.removeSpan(styleSpans[i]);
						styleApplied = true;
					}
				}
				// Exclusive-exclusive flags keep text typed at either edge outside the new span.
				if(!styleApplied) spans.setSpan(new StyleSpan(typefaceStyle), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				button.setChecked(!styleApplied);
			} else if(style.equals("u")) {
				UnderlineSpan[] underlineSpans = spans.getSpans(start, end, UnderlineSpan.class);
				boolean styleApplied = false;
				for(UnderlineSpan underlineSpan: underlineSpans) {
					spans.removeSpan(underlineSpan);
					styleApplied = true;
				}
				if(!styleApplied) spans.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				button.setChecked(!styleApplied);
			} else if(style.startsWith("text")) {
				boolean foreColorFound = false;
				int colorToApply = 0;
				
				
				if(style.equals("textRed")) {
					colorToApply = redColor;
				} else if (style.equals("textGreen")) {
					colorToApply = greenColor;
				} else if(style.equals("textBlue")) {
					colorToApply = blueColor;
				}
				
				// Every overlapping color span is removed, whatever its color, before the chosen
				// one may be applied.
				ForegroundColorSpan[] colorSpans = spans.getSpans(start, end, ForegroundColorSpan.class);
				for(int i=0; i<colorSpans.length; i++) {
					int color = colorSpans[i].getForegroundColor();
					spans.removeSpan(colorSpans[i]);
					// Overwritten each pass, so it reflects only the last span returned: if that
					// one had the chosen color, the selection ends uncolored, otherwise the chosen
					// color is set.
					foreColorFound = color == colorToApply;
				}
				if(!foreColorFound) {
					if(style.equals("textRed")) {
						spans.setSpan(new ForegroundColorSpan(redColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					if(style.equals("textGreen")) {
						spans.setSpan(new ForegroundColorSpan(greenColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					if(style.equals("textBlue")) {
						spans.setSpan(new ForegroundColorSpan(blueColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				button.setChecked(!foreColorFound);
			}

			// Span edits change no characters, so the text watcher does not fire for them and the
			// listener is told here instead.
			if(changeListener != null)
				changeListener.onTextUpdated(editor.getText());

		}
	}
}
