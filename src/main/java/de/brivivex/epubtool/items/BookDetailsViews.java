/*
 * Holds the widgets of a book-details layout, each looked up by id once in the constructor.
 * Callers can then read and fill the title, publisher, series, language, subjects, description,
 * creators, cover and page-count views through plain fields instead of repeating findViewById.
 */
package de.brivivex.epubtool.items;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import de.brivivex.epubtool.R;
import de.brivivex.epubtool.ui.ListViewInScrollView;
import de.brivivex.epubtool.ui.WPEditText;

public class BookDetailsViews {
    public EditText titleField;
    public AutoCompleteTextView publisherField;
    public EditText dateField;
    public AutoCompleteTextView seriesField;
    public EditText seriesNumberField;
    public ImageView coverImage;
    public Spinner languageSpinner;
    public EditText subjectsField;
    public WPEditText descriptionField;
    public ListViewInScrollView creatorsList;
    public TextView authorText;
    public TextView pageCountText;

    /**
     * The view must come from a layout that contains all these ids. A missing id leaves its field
     * null, and a widget of the wrong class makes its cast throw ClassCastException.
     */
    public BookDetailsViews(View view) {
        titleField = (EditText) view.findViewById(R.id.epub_title);
        publisherField = (AutoCompleteTextView) view.findViewById(R.id.epub_publisher);
        dateField = (EditText) view.findViewById(R.id.epub_publication_date);
        seriesField = (AutoCompleteTextView) view.findViewById(R.id.epub_serie);
        seriesNumberField = (EditText) view.findViewById(R.id.epub_serie_number);
        coverImage = (ImageView) view.findViewById(R.id.epub_cover);
        languageSpinner = (Spinner) view.findViewById(R.id.epub_language);
        subjectsField = (EditText) view.findViewById(R.id.epub_subjects);
        descriptionField = (WPEditText) view.findViewById(R.id.epub_description);
        creatorsList = (ListViewInScrollView) view.findViewById(R.id.epub_creators);
        authorText = (TextView) view.findViewById(R.id.author_text);
        pageCountText = (TextView) view.findViewById(R.id.epub_page_count);
    }
}
