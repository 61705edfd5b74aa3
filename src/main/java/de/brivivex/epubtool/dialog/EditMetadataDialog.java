/*
 * Builds an alert dialog that edits one field of a BookMetadata object, chosen by a string
 * resource id that also serves as the dialog title. newInstance packs the edit type and metadata
 * into the arguments, and onCreateDialog reads them back. It then wires the views, fills them
 * through populateFields and attaches suggestion adapters backed by the series or subject data
 * sources. Subjects mode keeps an editable list in values, shown through an ArrayAdapter, while
 * series mode uses the text field plus a number field. OK runs saveChanges, which writes the edits
 * into metadata, records entries for future suggestions, notifies the static listener and closes
 * the dialog.
 */
package de.brivivex.epubtool.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.brivivex.epubtool.R;
import de.brivivex.epubtool.adapter.SeriesSuggestAdapter;
import de.brivivex.epubtool.adapter.SubjectSuggestAdapter;
import de.brivivex.epubtool.db.SeriesDataSource;
import de.brivivex.epubtool.db.SubjectDataSource;
import de.brivivex.epubtool.metadata.BookMetadata;
import de.brivivex.epubtool.metadata.MetadataFormatter;
import de.brivivex.epubtool.ui.ListDeleteTouchListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditMetadataDialog extends DialogFragment {
	private static final String TAG = EditMetadataDialog.class.getSimpleName();
	/**
	 * String resource id of the field being edited; it is compared against R.string constants and
	 * passed to getString as the title.
	 */
	private int editType;
	private AutoCompleteTextView autoCompleteText;
	private EditText seriesNumberEdit;
	private ListView listView;
	private FloatingActionButton addButton;
	private SeriesDataSource seriesDatabase;
	private SubjectDataSource subjectDatabase;
	/**
	 * Working list of entries; in subjects mode it backs adapter, so adds and swipe deletions
	 * change it directly and saveChanges reads it.
	 */
	private List<String> values;
	private ArrayAdapter<String> adapter;
	private BookMetadata metadata;
	/**
	 * GONE unless editing subjects; it gates the list, the add button and adding by Enter.
	 */
	private int visibility;

	public interface OnMetadataUpdatedListener {
		public void onMetadataUpdated(BookMetadata newMetaData);
	}

	/**
	 * Static, so it is shared by every instance; newInstance overwrites it only with a non-null
	 * listener, otherwise the previous one stays.
	 */
	protected static OnMetadataUpdatedListener listener = null;

	// Populate the fields with existing information
	private void populateFields() {
		// Stays null for any other edit type, so nothing is added to values.
		String[] initialContent = null;
		switch (editType) {
		case R.string.edit_series:
			String formattedSeries = MetadataFormatter.formatSeries(metadata
					.getMeta());
			initialContent = new String[] { "", "" };
			if (formattedSeries.length() > 0) {
				// Expects the name and the number joined by " &#8470; ", giving the name first and
				// the number second.
				initialContent = formattedSeries.split(" &#8470; ");
				autoCompleteText.setText(initialContent[0]);
				seriesNumberEdit.setText(initialContent[1]);
			}
			break;
		case R.string.edit_subjects:
			// Copies the current subjects so the list starts with them; e.g. subjects [a, b] give
			// values [a, b].
			initialContent = metadata.getSubjects().toArray(new String[0]);
			break;
		}
		if (initialContent != null) {
			// Runs before adapter exists; the adapter created later wraps this same list and so
			// shows these entries.
			values.addAll(Arrays.asList(initialContent));
		}
	}

	public static EditMetadataDialog newInstance(int editType,
			BookMetadata metadata, OnMetadataUpdatedListener listener) {
		EditMetadataDialog frag = new EditMetadataDialog();
		if (listener instanceof OnMetadataUpdatedListener) {
			EditMetadataDialog.listener = listener;
		}

		Bundle args = new Bundle();
		args.putInt("editType", editType);
		args.putSerializable("metadata", metadata);
		frag.setArguments(args);
		return frag;
	}

	public void saveChanges() {
		String[] subjectsStringArray = values.toArray(new String[0]);
		switch (editType) {
		case R.string.edit_series:
			String series = autoCompleteText.getText().toString();
			String seriesNumber = seriesNumberEdit.getText().toString();
			// Clears first so that an empty name or number removes the series rather than keeping
			// the old one.
			metadata.clearSeries();
			// Both parts are required; e.g. a filled name with a blank number leaves the book with
			// no series.
			if (series.length() > 0 && seriesNumber.length() > 0) {
				seriesDatabase.addSeries(series);
				metadata.setSeries(series, seriesNumber);
			}
			break;
		case R.string.edit_subjects:
			// Replaces the subjects wholesale with the list contents, so deleted rows drop out;
			// each entry is also stored in the subject database for later suggestions.
			metadata.setSubjects(Arrays.asList(subjectsStringArray));
			for (String subject : subjectsStringArray) {
				subjectDatabase.addSubject(subject);
			}
			break;
		}
		if (listener != null) {
			listener.onMetadataUpdated(metadata);
		}
		dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Falls back to the title resource when no edit type was passed; the same id then becomes
		// the dialog title.
		editType = getArguments().getInt("editType",
				R.string.edit_title);
		metadata = (BookMetadata) getArguments()
				.getSerializable("metadata");
		values = new ArrayList<String>();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog);
		builder.setTitle(getString(editType));
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int id) {
						saveChanges();
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int id) {
						dismiss();
					}
				});
		AlertDialog adialog = builder.create();

		LayoutInflater inflater = adialog.getLayoutInflater();
		final View dialogLayout = inflater.inflate(
				R.layout.edit_metadata_dialog, null);

		autoCompleteText = (AutoCompleteTextView) dialogLayout
				.findViewById(R.id.editTextAutoComplete);
		seriesNumberEdit = (EditText) dialogLayout
				.findViewById(R.id.editSeriesNumber);
		listView = (ListView) dialogLayout.findViewById(R.id.edit_List);
		addButton = (FloatingActionButton) dialogLayout
				.findViewById(R.id.button_add_Values);
		// Must follow the view lookups and the creation of values, since it writes into both.
		populateFields();
		if (editType != R.string.edit_series) {
			seriesNumberEdit.setVisibility(View.GONE);
		}
		// Suggestions appear after the first typed character.
		autoCompleteText.setThreshold(1);
		// Built for every mode but attached to the list only in subjects mode.
		ListDeleteTouchListener touchListener = new ListDeleteTouchListener(
				listView, new ListDeleteTouchListener.DeleteCallback() {
					@Override
					public void onDelete(ListView listView,
							int[] reverseSortedPositions) {
						// Positions arrive highest first, so removing one does not shift the
						// indices still to be removed.
						for (int i : reverseSortedPositions) {
							adapter.remove(adapter.getItem(i));
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public boolean canDelete(int position) {
						return true;
					}
				});
		visibility = View.GONE;
		if (editType == R.string.edit_subjects) {
			subjectDatabase = new SubjectDataSource(getActivity());
			SubjectSuggestAdapter subjectSuggestions = new SubjectSuggestAdapter(
					subjectDatabase, getActivity());
			autoCompleteText.setAdapter(subjectSuggestions);
			visibility = View.VISIBLE;
			adapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_list_item_1, values);
			listView.setAdapter(adapter);
			listView.setOnTouchListener(touchListener);
			listView.setOnScrollListener(touchListener.getScrollListener());
		}
		if (editType == R.string.edit_series) {
			seriesDatabase = new SeriesDataSource(getActivity());
			SeriesSuggestAdapter seriesSuggestions = new SeriesSuggestAdapter(
					seriesDatabase, getActivity());
			autoCompleteText.setAdapter(seriesSuggestions);
		}

		listView.setVisibility(visibility);
		addButton.setVisibility(visibility);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace-only input is ignored, but non-blank input is added untrimmed.
				if (!autoCompleteText.getText().toString().trim().equals("")) {
					adapter.add(autoCompleteText.getText().toString());
					autoCompleteText.setText("");
				}
			}
		});

		autoCompleteText.requestFocus();
		// Enter adds the typed value to the list (not for title and
		// publisher); the release of a hardware Enter key is ignored
		autoCompleteText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView tv, int actionId,
							KeyEvent event) {
						boolean handled = true;
						if (editType != R.string.edit_title
								&& editType != R.string.edit_publisher) {
							boolean keyReleased = false;
							// actionId 0 is EditorInfo.IME_NULL, the id a hardware Enter sends;
							// any event other than its key down is treated as the release.
							if ((event != null && actionId == 0)
									&& event.getAction() != KeyEvent.ACTION_DOWN) {
								keyReleased = true;
							}
							if (!keyReleased) {
								// Only subjects mode passes this check, since adapter is assigned
								// only there.
								if (visibility != View.GONE
										&& !autoCompleteText.getText()
												.toString().trim().equals("")) {
									adapter.add(autoCompleteText.getText()
											.toString());
									autoCompleteText.setText("");
								}
							} else {
								// keyReleased is true here, so every path returns true and the
								// editor action is always consumed.
								handled = keyReleased;
							}
						}
						return handled;
					}
				});
		adialog.setView(dialogLayout);
		// Opens the soft keyboard together with the dialog.
		adialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		adialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationScaleCenter;
		return adialog;
	}
}
