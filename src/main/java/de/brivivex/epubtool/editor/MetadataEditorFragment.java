/*
 * Edits the metadata of one EPUB file. onCreate takes the path from the arguments. onViewCreated
 * builds the view holder, sets up adapters, opens the book and only then binds listeners.
 * refreshFields copies the BookMetadata into the form, while text watchers, the language spinner,
 * dialogs and their callbacks write edits back into metaData and set the modified flag that drives
 * the save icon. Saving writes the OPF and reopens the file so the form shows what was stored.
 * When the book reports an error, an error view replaces the content and hasError blocks the menu
 * actions.
 */
package de.brivivex.epubtool.editor;

import android.animation.LayoutTransition;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import de.brivivex.epubtool.R;
import de.brivivex.epubtool.adapter.SeriesSuggestAdapter;
import de.brivivex.epubtool.adapter.CreatorListAdapter;
import de.brivivex.epubtool.adapter.PublisherSuggestAdapter;
import de.brivivex.epubtool.dialog.CreatorEditDialog;
import de.brivivex.epubtool.dialog.DatePickerDialog;
import de.brivivex.epubtool.dialog.EditMetadataDialog;
import de.brivivex.epubtool.dialog.EpubReaderDialog;
import de.brivivex.epubtool.metadata.BookMetadata;
import de.brivivex.epubtool.metadata.DcCreator;
import de.brivivex.epubtool.metadata.EpubBook;
import de.brivivex.epubtool.skyReader.BookViewActivity;
import de.brivivex.epubtool.ui.ListDeleteTouchListener;
import de.brivivex.epubtool.ui.StyleToolbar;
import de.brivivex.epubtool.util.ReaderLauncher;
import de.brivivex.epubtool.items.BookDetailsViews;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MetadataEditorFragment extends Fragment implements
    DatePickerDialog.DateSelectedListener, CreatorEditDialog.CreatorSavedListener, EditMetadataDialog.OnMetadataUpdatedListener {
  public static final String TAG = MetadataEditorFragment.class.getSimpleName();
  /**
   * Set by each edit path and cleared after opening or saving; updateSaveButton turns it into the
   * enabled state of the save item.
   */
  boolean modified = false;
  /**
   * Parses the yyyy-MM-dd strings that refreshFields builds, padding partial dates where needed.
   */
  private SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN);
  /**
   * Replaced in refreshFields by a pattern matching how much of the date the book stores.
   */
  private SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd. MMMM yyyy");
  private boolean loading = false;
  /**
   * Display names in spinner order, so a spinner position indexes straight into this list.
   */
  private ArrayList<String> languageNames = new ArrayList<String>();
  private EpubBook epubBook;
  private String epubPath;
  private BookDetailsViews views;
  private BookMetadata metaData;
  private de.brivivex.epubtool.skyReader.BookStore bookStore;
  private CreatorListAdapter creatorAdapter;
  private de.brivivex.epubtool.db.PublisherDataSource publisherStore;
  private de.brivivex.epubtool.db.SeriesDataSource seriesStore;
  private ArrayAdapter<String> languageAdapter;
  private int editType;
  /**
   * Whether creatorsList is currently attached to creatorContainer; only toggleCreators flips it.
   */
  private boolean creatorsExpanded = false;
  /**
   * Set only when the publisher text is edited, so saving adds the name to the suggestion store
   * only after a real edit.
   */
  private boolean publisherChanged;
  /**
   * Same role as publisherChanged, for the series name and the series store.
   */
  private boolean seriesChanged;
  /**
   * True when the opened EPUB reported an error; it blocks the menu actions, preview, reading and
   * refreshFields.
   */
  private boolean hasError;
  /**
   * The menu items are captured in onPrepareOptionsMenu and stay null until then, which is why the
   * update methods check them.
   */
  private MenuItem saveItem;
  private MenuItem showItem;
  private MenuItem readItem;
  private de.brivivex.epubtool.util.CoverLoader coverLoader;
  /**
   * Maps each display name to the first available locale with that two-letter language, so a
   * spinner choice can be turned back into a code.
   */
  Map<String, Locale> localesByName;
  Toolbar toolbar;
  private StyleToolbar htmlEditor;
  private FloatingActionButton addCreatorButton;
  private LinearLayoutCompat creatorContainer;
  private ImageView expandIcon;
  /**
   * Shows the style toolbar only while the description field has focus. Other views registered
   * here don't match the switch and change nothing.
   */
  View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

      if (v != null) {
        switch (v.getId()) {
          case R.id.epub_description:
            if (hasFocus) {
              toolbar.setVisibility(View.VISIBLE);
            } else {
              toolbar.setVisibility(View.GONE);
            }
            break;
        }
      }
    }

  };

  /**
   * The path goes into the arguments bundle so onCreate and onStart can read it back after the
   * fragment is recreated.
   */
  public static MetadataEditorFragment newInstance(final String epubFile) {
    MetadataEditorFragment m = new MetadataEditorFragment();
    Bundle b = new Bundle();

    b.putString("epubFile", epubFile);
    m.setArguments(b);

    return m;
  }

  /**
   * Updates metaData and the change flags for each watched field. The series name and number are
   * handed on together, so a refresh keeps what was typed; saveFields writes them only when both
   * are non-empty.
   */
  private class FieldWatcher implements TextWatcher {
    /**
     * The watched field; its id picks which metadata value afterTextChanged updates.
     */
    private View view;

    private FieldWatcher(View view) {
      this.view = view;
    }

    @Override
    public void afterTextChanged(Editable s) {
      // Ignores changes that arrive while no book metadata is loaded.
      if (s == null || view == null || metaData == null) {
        return;
      }
      switch (view.getId()) {
        case R.id.epub_title:
          metaData.setTitle(s.toString());
          modified = true;
          break;
        case R.id.epub_publisher:
          metaData.setPublisher(s.toString());
          publisherChanged = true;
          modified = true;
          break;
        case R.id.epub_serie_number:
          // Both fields are read from the views rather than from s, because a change to either one
          // alters the pair.
          metaData.setSeries(views.seriesField.getText().toString(), views.seriesNumberField.getText().toString());
          modified = true;
          break;
        case R.id.epub_serie:
          metaData.setSeries(views.seriesField.getText().toString(), views.seriesNumberField.getText().toString());
          seriesChanged = true;
          modified = true;
          break;

      }
      updateSaveButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
  }

  private void bindListeners() {
    // The toolbar styles the description field and reports its results through the changeListener
    // set below.
    htmlEditor = new StyleToolbar(views.descriptionField, toolbar);

    views.languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions line up with languageNames because the adapter was built on that list.
        String selectedLangName = languageNames.get(position);
        String selectedLangCode = localesByName.get(selectedLangName).getLanguage();
        String metaDataLangCode = "";
        if (metaData != null) {
          metaDataLangCode = metaData.getLanguage();
        }
        // An empty stored language is compared as "de", so a selection of German then counts as no
        // change. The programmatic setSelection in refreshFields also arrives here, and it marks
        // nothing when the codes match.
        if (TextUtils.isEmpty(metaDataLangCode)) {
          metaDataLangCode = "de";
        }
        if (!metaDataLangCode.equals(selectedLangCode) && metaData != null) {
          metaData.setLanguage(selectedLangCode);
          modified = true;
          updateSaveButton();
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    views.subjectsField.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        editField(R.string.edit_subjects);
      }
    });

    views.creatorsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        editField(R.string.edit_creator_role);
      }
    });

    views.dateField.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openDatePicker();
      }
    });


    views.descriptionField.setOnFocusChangeListener(focusListener);
    views.dateField.setOnFocusChangeListener(focusListener);

    views.publisherField.setOnFocusChangeListener(focusListener);

    views.titleField.addTextChangedListener(new FieldWatcher(views.titleField));
    views.publisherField.addTextChangedListener(new FieldWatcher(views.publisherField));
    views.seriesField.addTextChangedListener(new FieldWatcher(views.seriesField));
    views.seriesNumberField.addTextChangedListener(new FieldWatcher(views.seriesNumberField));

    // The author bar acts as the header that expands or collapses the creators list.
    View authorBar = getView().findViewById(R.id.author_bar);
    authorBar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        toggleCreators();
      }
    });


    htmlEditor.changeListener = new StyleToolbar.TextChangeListener() {
      @Override
      public void onTextUpdated(Spannable result) {

        if (metaData != null) {
          String newHtml = Html.toHtml(result);
          metaData.setDescription(newHtml);
          modified = true;
          updateSaveButton();
        }
      }
    };

    addCreatorButton = (FloatingActionButton) getView().findViewById(R.id.add_creator);
    // Hidden at first because the list starts collapsed; toggleCreators shows and hides it
    // together with the list.
    addCreatorButton.setVisibility(LinearLayout.INVISIBLE);

    addCreatorButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        editCreator(new DcCreator(), -1);
      }
    });

    views.coverImage.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // Dropping the cached cover makes the coverLoader call in refreshFields load it again from
        // the file.
        coverLoader.clearCache(epubPath);
        // refreshFields fires the FieldWatchers, so the modified flag is put back after it.
        boolean wasModified = modified;
        refreshFields();
        modified = wasModified;
        updateSaveButton();
        // Returning false leaves the long click unconsumed.
        return false;
      }
    });

    // Positions arrive in descending order, so each removal leaves the lower indexes still to be
    // removed unchanged. For example, deleting 3 then 1 hits the right items, and the adapter and
    // the metadata list lose the same index, which keeps them in step.
    ListDeleteTouchListener listListener = new ListDeleteTouchListener(views.creatorsList, new ListDeleteTouchListener.DeleteCallback() {
      @Override
      public void onDelete(ListView lView, int[] reverseSortedPositions) {
        for (int position : reverseSortedPositions) {
          creatorAdapter.remove(creatorAdapter.getItem(position));
          metaData.getCreator().getCreators().remove(position);
        }
        modified = true;
        updateSaveButton();
        creatorAdapter.notifyDataSetChanged();
      }

      @Override
      public boolean canDelete(int position) {
        return true;
      }
    });
    views.creatorsList.setOnTouchListener(listListener);
    views.creatorsList.setOnScrollListener(listListener.getScrollListener());
    // Passes the list position so that onCreatorSaved can tell an edit from a new creator, which
    // uses -1.
    views.creatorsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DcCreator creator = (DcCreator) creatorAdapter.getItem(position);
        editCreator(creator, position);
      }
    });

  }

  /**
   * Collapses by detaching the list view from creatorContainer and expands by inserting it at
   * child index 1. The LayoutTransition set in onViewCreated animates both, and the add button
   * follows the list's visibility.
   */
  private void toggleCreators() {
    if (creatorsExpanded) {

      creatorContainer.removeViewInLayout(views.creatorsList);
      expandIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_expand_more_black_24dp));
      addCreatorButton.setVisibility(LinearLayout.INVISIBLE);
    } else {

      creatorContainer.addView(views.creatorsList, 1);
      expandIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_expand_less_black_24dp));
      views.creatorsList.requestLayout();
      addCreatorButton.setVisibility(LinearLayout.VISIBLE);
    }
    creatorsExpanded = !creatorsExpanded;
    creatorContainer.requestLayout();
  }

  /**
   * Starts the reader only for a book the library reports as available, passing its bookCode as
   * the BOOKCODE extra.
   */
  private void openBook(app.reader.model.BookInfo bookInfo) {
    if (!hasError && bookInfo.available) {

      Intent intent = new Intent(getActivity(), BookViewActivity.class);
      intent.putExtra("BOOKCODE", bookInfo.bookCode);
      startActivity(intent);
    }

  }

  /**
   * While hasError is set, dims all three items to alpha 130 and disables them. A null readItem
   * means the menu has not been prepared yet.
   */
  private void updateMenuIcons() {
    if (readItem == null) {
      return;
    }
    int opaque = 250;
    int disabled = 130;
    int alpha = opaque;

    if (hasError) {
      alpha = disabled;
    }
    saveItem.getIcon().setAlpha(alpha);
    readItem.getIcon().setAlpha(alpha);
    showItem.getIcon().setAlpha(alpha);
    saveItem.setEnabled(!hasError);
    readItem.setEnabled(!hasError);
    showItem.setEnabled(!hasError);

  }

  /**
   * Rebuilds the series from the two fields. Because it always clears first, an empty name or
   * number removes the series: a name "Saga" with no number saves no series.
   */
  private void saveFields() {
    String series = views.seriesField.getText().toString();
    String seriesNum = views.seriesNumberField.getText().toString();
    metaData.clearSeries();

    if (series.length() > 0 && seriesNum.length() > 0) {
      if (seriesChanged) {
        // The name is offered to future suggestions only when the series field was edited.
        seriesStore.addSeries(series);
      }
      metaData.setSeries(series, seriesNum);
    }

  }

  /**
   * Needs the focused view's window token; with no focused view there is no keyboard to hide, so
   * nothing happens.
   */
  private void hideKeyboard() {
    View view = getView().findFocus();
    if (view != null) {
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(),
          InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  /**
   * Keeps locales whose language code has two letters, and the first locale for each display name,
   * so en_US and en_GB become one "English" entry. The names are then sorted case-insensitively
   * for the spinner.
   */
  private void loadLanguages() {
    languageNames = new ArrayList<String>();
    localesByName = new HashMap<String, Locale>();
    for (Locale locale : Locale.getAvailableLocales()) {
      if (locale.getLanguage().length() == 2) {
        String langName = locale.getDisplayLanguage();
        if (languageNames.indexOf(langName) == -1) {
          languageNames.add(langName);
          localesByName.put(langName, locale);
        }
      }
    }
    Collections.sort(languageNames, String.CASE_INSENSITIVE_ORDER);
  }

  private void refreshAll() {
    updateSaveButton();
    refreshFields();
  }

  /**
   * Full alpha 255 when there are unsaved edits, 130 otherwise; it does nothing before the menu is
   * prepared.
   */
  private void updateSaveButton() {
    if (saveItem != null) {

      saveItem.setEnabled(modified);
      int alpha = modified ? 255 : 130;
      saveItem.getIcon().setAlpha(alpha);
    }
  }

  private void showPreviewDialog() {
    if (!hasError) {
      final FragmentManager fm = getFragmentManager();
      EpubReaderDialog.newInstance(epubPath, metaData.getTitle()).show(fm, "test");
    }
  }

  /**
   * A position of -1 marks a new creator; the dialog hands the index back through onCreatorSaved.
   */
  private void editCreator(DcCreator creator, int position) {
    FragmentManager fm = getFragmentManager();

    CreatorEditDialog.newInstance(creator, position, this).show(fm, "Edit_Metadata_Creators");
  }

  /**
   * Must run before openEpub, because refreshFields fills creatorAdapter and looks names up in
   * languageNames. With threshold 1, the suggestion fields offer candidates after the first typed
   * character.
   */
  private void setupAdapters() {
    loadLanguages();
    languageAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, languageNames);
    languageAdapter.setDropDownViewResource(R.layout.language_spinner);
    views.languageSpinner.setAdapter(languageAdapter);

    publisherStore = new de.brivivex.epubtool.db.PublisherDataSource(getActivity());
    PublisherSuggestAdapter publisherAdapter = new PublisherSuggestAdapter(publisherStore, getActivity());
    views.publisherField.setAdapter(publisherAdapter);
    views.publisherField.setThreshold(1);

    seriesStore = new de.brivivex.epubtool.db.SeriesDataSource(getActivity());
    SeriesSuggestAdapter seriesAdapter = new SeriesSuggestAdapter(seriesStore, getActivity());
    views.seriesField.setAdapter(seriesAdapter);
    views.seriesField.setThreshold(1);

    // Starts empty; refreshFields fills it from the loaded metadata.
    final ArrayList<DcCreator> creatorsList = new ArrayList<DcCreator>();

    creatorAdapter = new CreatorListAdapter(getActivity(), creatorsList);
    views.creatorsList.setAdapter(creatorAdapter);

  }

  /**
   * Forces white text on the snackbar's message view.
   */
  private void showSnackbar(final String message) {
    Snackbar snackbar = Snackbar.make(getView(), message, Snackbar.LENGTH_LONG);
    TextView txt = ((TextView) (snackbar.getView().findViewById(R.id.snackbar_text)));
    txt.setTextColor(Color.WHITE);
    snackbar.show();
  }

  private void showMessage(int res) {
    showSnackbar(getResources().getString(res));

  }

  /**
   * Resets all edit state, then loads the file. On success it fills the fields and clears modified
   * again, because refreshFields runs the text watchers. When the book reports an error, it swaps
   * the content for the error view and sets hasError. Exceptions are only logged.
   */
  private void openEpub(final String filename) {

    hasError = false;
    loading = true;
    modified = false;
    publisherChanged = false;
    seriesChanged = false;
    hideKeyboard();

    getView().clearFocus();
    epubPath = filename;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    // Uses /sdcard/ when no epubDir preference is stored, then hands the value to Preferences.put.
    String path = prefs.getString("epubDir", "/sdcard/");

    de.brivivex.epubtool.preferences.Preferences.put("epubDir", path);
    File epubFile = new File(filename);
    TextView epubName = (TextView) getView().findViewById(R.id.epub_path);
    epubName.setText(filename);

    try {
      this.epubBook = new EpubBook(filename);
      // update all fields to new values

      if (this.epubBook.getErrorMessage() == null) {

        this.metaData = this.epubBook.getMetadata();
        this.refreshFields();
        modified = false;
        updateSaveButton();
      } else {
        ScrollView layout = (ScrollView) getView().findViewById(R.id.edit_epub_content);
        LinearLayout error = (LinearLayout) getView().findViewById(R.id.error_view);
        TextView errorTxt = (TextView) error.findViewById(R.id.error_text);
        TextView fileName = (TextView) error.findViewById(R.id.error_filename);

        fileName.setText(new File(filename).getName());
        errorTxt.setText(this.epubBook.getErrorMessage());
        layout.setVisibility(View.GONE);
        error.setVisibility(View.VISIBLE);
        hasError = true;
      }
    } catch (Exception x) {
      Log.e("Book.java", "Exception", x);
    }
  }

  /**
   * Opens the generic metadata dialog for the field chosen by a string resource id; the result
   * returns through onMetadataUpdated.
   */
  private void editField(int editType) {
    this.editType = editType;
    FragmentManager fm = getFragmentManager();
    EditMetadataDialog.newInstance(this.editType, metaData, this).show(fm, "fragment_edit_author");
  }

  /**
   * metaData is cleared until openEpub loads it in onViewCreated. A path found in saved state
   * replaces the one that onCreate, which runs first, read from the arguments.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
    setRetainInstance(true);
    metaData = null;
    if (savedInstanceState != null) {
      epubPath = savedInstanceState.getString("epubFile", null);
    }
    View view = inflater.inflate(R.layout.edit_metadata, container, false);

    return view;
  }

  /**
   * Passes the stored date string; the user's choice comes back through onDateSelected.
   */
  public void openDatePicker() {
    FragmentTransaction ft = getFragmentManager().beginTransaction();
    DatePickerDialog newFragment = DatePickerDialog.newInstance(metaData.getDate(), this);
    newFragment.show(ft, "DateDialogFragment");
  }

  /**
   * Expects the arguments bundle from newInstance, which holds the path that onViewCreated later
   * opens.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    bookStore = new de.brivivex.epubtool.skyReader.BookStore(getActivity());
    coverLoader = new de.brivivex.epubtool.util.CoverLoader(getActivity());
    Bundle b = getArguments();
    epubPath = b.getString("epubFile", null);
  }

  /**
   * Captures the three items each time the menu is prepared. It then applies the error dimming,
   * and last the modified state to save, so an error-free book shows save enabled only when it has
   * unsaved edits.
   */
  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    this.saveItem = menu.findItem(R.id.menuSaveBook);
    this.showItem = menu.findItem(R.id.menuShowBook);
    this.readItem = menu.findItem(R.id.menuReadBook);
    this.saveItem.setEnabled(modified);
    updateMenuIcons();
    updateSaveButton();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    super.onCreateOptionsMenu(menu, menuInflater);
    menuInflater.inflate(R.menu.details_menu, menu);
  }

  /**
   * The order matters: the view holder must exist before the adapters, the adapters before
   * openEpub fills them, and the listeners come last so the first fill is not counted as an edit.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    toolbar = (Toolbar) getView().findViewById(R.id.toolbar_editor);
    toolbar.setVisibility(View.GONE);

    View ui = getView();
    // center the content on wide screens, fall back to the default margin
    int shelfItemWidth = (int) getResources().getDimension(R.dimen.max_shelf_item_width);
    // For example, a 1440 px screen with 300 px items gives (1440 - 1200) / 2 = 120 px on each
    // side. A 1080 px screen gives a negative value, so the activity margin is used instead.
    int sidePadding = (getResources().getDisplayMetrics().widthPixels - shelfItemWidth * 4) / 2;
    if (sidePadding < 0) {
      sidePadding = (int) getResources().getDimension(R.dimen.activity_margin);
    }
    ((ScrollView) ui.findViewById(R.id.edit_epub_content)).setPadding(sidePadding, 0, sidePadding, 0);
    views = new BookDetailsViews(getView());
    creatorContainer = (LinearLayoutCompat) ui.findViewById(R.id.author_container);
    expandIcon = (ImageView) ui.findViewById(R.id.expand_creators);
    views.creatorsList.setVisibility(View.VISIBLE);
    // The list starts detached, matching creatorsExpanded being false.
    creatorContainer.removeViewInLayout(views.creatorsList);

    LayoutTransition lt = new LayoutTransition();
    lt.setDuration(300);

    // The per-type enable calls exist from Jelly Bean on; older versions keep the transition's
    // default types.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      lt.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
      lt.enableTransitionType(LayoutTransition.APPEARING);
      lt.enableTransitionType(LayoutTransition.CHANGING);
      lt.enableTransitionType(LayoutTransition.DISAPPEARING);
      lt.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
    }
    creatorContainer.setLayoutTransition(lt);
    creatorContainer.startLayoutAnimation();
    setupAdapters();
    openEpub(epubPath);
    bindListeners();
  }

  /**
   * Index -1 means a new creator, which is appended to the metadata list; for any other index
   * nothing is added here and the form is only refreshed.
   */
  @Override
  public void onCreatorSaved(DcCreator creator, int index) {
    if (null != creator && index == -1) {
      metaData.getCreator().getCreators().add(creator);
    }

    refreshAll();
    // refreshAll updates the button before refreshFields, so this second call reflects the
    // modified flag that the text watchers set while the fields were refilled.
    updateSaveButton();
  }

  /**
   * Callback from author edit dialog
   */
  @Override
  public void onMetadataUpdated(BookMetadata updatedMetaData) {
    // Takes the dialog's metadata object as a whole and refills the form from it.
    this.metaData = updatedMetaData;
    modified = true;
    updateSaveButton();
    refreshFields();
  }

  /**
   * With hasError set, every item is consumed without any action.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (hasError) {
      return true;
    }

    switch (item.getItemId()) {
      case R.id.menuShowBook:
        showPreviewDialog();
        return true;
      case R.id.menuReadBook:
        // Adds the file to the reader library first, then opens the book info that the library
        // returns.
        this.openBook(ReaderLauncher.addToLibrary(getActivity(), epubBook.getZipFileName()));
        return true;
      case R.id.menuSaveBook: // save button

        // The save sequence: the publisher goes to the suggestion store only if edited, the series
        // is rebuilt from its fields, the styled description is converted to HTML, the OPF is
        // written with the backup choice, and the file is reopened so the form shows what was
        // stored.
        if (modified) {
          if (publisherChanged) {
            publisherStore.addPublisher(views.publisherField.getText().toString());
          }

          saveFields();
          metaData.setDescription(Html.toHtml(views.descriptionField.getText()));

          SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
          boolean prefBackup = prefs.getBoolean("epubBackup", true);

          // The value from Preferences replaces the one read from the default shared preferences
          // just above.
          prefBackup = de.brivivex.epubtool.preferences.Preferences.getBoolean("epubBackup", true);
          epubBook.saveOpf(prefBackup);
          openEpub(epubPath);
          hideKeyboard();
          ReaderLauncher.addToLibrary(getActivity(), epubBook.getZipFileName());

          getView().clearFocus();
          showMessage(R.string.msg_book_saved);
          publisherChanged = false;
          seriesChanged = false;
          modified = false;
          // Rebuilds the menu so that onPrepareOptionsMenu shows save as disabled now that
          // modified is false.
          getActivity().invalidateOptionsMenu();
          if (views.authorText.getVisibility() == View.INVISIBLE || views.authorText.getVisibility() == View.GONE) {
            toggleCreators();
          }
        }
        return true;
    }

    return false;
  }

  /**
   * Nothing sets modified here; refilling the text fields runs the FieldWatchers, and they set it.
   */
  @Override
  public void onDateSelected(String newDate) {
    metaData.setDate(newDate);
    refreshAll();
  }

  /**
   * Copies each metadata value into the views, and is skipped until a book is open or while it has
   * an error. Setting text on watched fields runs the FieldWatchers, so callers that must keep the
   * modified flag restore it afterwards.
   */
  public void refreshFields() {
    if (epubBook == null || hasError) {
      return;
    }

    DisplayMetrics metrics = getResources().getDisplayMetrics();
    // Integer division: a 1080 px screen with 300 px items gives 3 and keeps the cover, while 540
    // px gives 1 and sets the cover width to 0.
    if ((metrics.widthPixels / getResources().getDimensionPixelSize(R.dimen.max_shelf_item_width)) <= 2) {
      views.coverImage.getLayoutParams().width = 0;
      views.coverImage.requestLayout();
    }

    views.titleField.setText(metaData.getTitle());
    views.authorText.setText(metaData.getCreatorsText());
    views.subjectsField.setText(de.brivivex.epubtool.util.TextJoiner.join(metaData.getSubjects(), ", "));

    creatorAdapter.clear();
    creatorAdapter.addAll(metaData.getCreator().getCreators());

    creatorAdapter.notifyDataSetChanged();
    views.pageCountText.setText(getString(R.string.epubPages, epubBook.getSizeKb()));

    // Partial dates are padded so they can be parsed: "2010" becomes "2010-01-01" and "2010-05"
    // becomes "2010-05-01". Ten characters are parsed as they are, and any other length falls back
    // to 2014-01-01. A failed parse leaves the calendar at the current time.
    String dateString = metaData.getDate();
    views.dateField.setText("");
    if (dateString != null && dateString.length() > 0) {
      Calendar c = Calendar.getInstance();
      String defaultDate = "2014-01-01";
      if (dateString.length() == 10) {
        defaultDate = dateString;
      }
      if (dateString.length() == 7) {
        defaultDate = dateString + "-01";
      } else if (dateString.length() == 4) {
        defaultDate = dateString + "-01-01";
      }
      try {
        c.setTime(isoDateFormat.parse(defaultDate));
      } catch (NullPointerException e) {
      } catch (ParseException x) {
      }
      // The display pattern follows the stored precision: ten characters show day, month and year,
      // seven show month and year, and all others show only the year.
      if (dateString.length() == 10) {
        displayDateFormat = new SimpleDateFormat("dd. MMMM yyyy");
      } else if (dateString.length() == 7) {
        displayDateFormat = new SimpleDateFormat("MMMM yyyy");
      } else {
        displayDateFormat = new SimpleDateFormat("yyyy");
      }
      views.dateField.setText(displayDateFormat.format(c.getTime()));
    }
    String publisher = metaData.getPublisher();
    this.views.publisherField.setText(publisher == null ? "" : publisher);

    coverLoader.load(epubPath, views.coverImage);

    // A missing language counts as "de". A code whose display name is not in languageNames falls
    // back to German and writes "de" into the metadata.
    String lang = metaData.getLanguage() == null ? "de" : metaData.getLanguage();
    Locale localLang = new Locale(lang);
    int languageIndex = languageNames.indexOf(localLang.getDisplayLanguage());
    if (languageIndex == -1) {
      Locale de = new Locale("de");
      languageIndex = languageNames.indexOf(de.getDisplayLanguage());
      metaData.setLanguage("de");
    }
    // This selection fires onItemSelected, which marks nothing when the code matches the stored
    // one.
    this.views.languageSpinner.setSelection(languageIndex, true);

    String series = de.brivivex.epubtool.metadata.MetadataFormatter.formatSeries(metaData.getMeta());
    String[] seriesArr = {"", ""};
    if (series.length() > 0) {
      // The formatted series has the form "name &#8470; number". The part before the separator
      // fills the series field; the number field gets the stored index as it is, since the
      // formatted number is cut to a whole number (2.5 shows as 2).
      seriesArr = series.split(" &#8470; ");
      this.views.seriesField.setText(seriesArr[0]);
      this.views.seriesNumberField.setText(metaData.getMeta().get("calibre:series_index"));
    } else {
      this.views.seriesField.setText("");
      this.views.seriesNumberField.setText("");
    }

    // The HTML round trip only tests whether anything is left after conversion; the field then
    // gets the parsed original, or empty text.
    String description = metaData.getDescription();
    String cleanDesc = "";
    if (description != null && description.length() > 0) {
      cleanDesc = Html.toHtml(Html.fromHtml(metaData.getDescription()));
    }

    views.descriptionField.setText(cleanDesc.equals("") ? "" : Html.fromHtml(metaData.getDescription()));
  }

  /**
   * Reads the path from the arguments again on every start, replacing any path restored in
   * onCreateView.
   */
  @Override
  public void onStart() {
    super.onStart();
    Bundle b = getArguments();
    if (null != b) {
      epubPath = b.getString("epubFile", null);
      updateSaveButton();
    }

  }

  /**
   * Both the path and the metadata are stored, but onCreateView reads back only the path.
   */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putString("epubFile", epubPath);
    savedInstanceState.putSerializable("metaData", this.metaData);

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
