/*
 * Edits one DcCreator (name, file-as and role) and stores it in the creator database before
 * reporting it back with its list position. onCreateDialog reads the creator and position from the
 * arguments, fills the inputs, builds the role spinner, and wires name autocomplete, which also
 * creates the store used on OK. onStart fetches the positive button, because it exists only once
 * the dialog is shown. From then on the text watcher keeps OK disabled while the name is empty.
 */
package de.brivivex.epubtool.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import de.brivivex.epubtool.R;
import de.brivivex.epubtool.adapter.CreatorSuggestionAdapter;
import de.brivivex.epubtool.db.CreatorDataSource;
import de.brivivex.epubtool.metadata.DcCreator;
import de.brivivex.epubtool.metadata.Role;

import java.util.ArrayList;

public class CreatorEditDialog extends DialogFragment {

    public final static String TAG = CreatorEditDialog.class.getSimpleName();
    private AutoCompleteTextView nameInput;
    private static String creatorKey = "creator";
    private static String positionKey = "position";
    private DcCreator creator;
    private EditText fileAsInput;
    private CreatorDataSource creatorStore;
    private Spinner roleSpinner;
    private ArrayList<String> roleNames;
    private ArrayAdapter<String> roleAdapter;
    /**
     * Static, so it is shared by every instance; the callback of the latest newInstance call that
     * passed one is the one notified.
     */
    private static CreatorSavedListener listener;
    /**
     * -1 marks a new creator; any other value is the caller's list index and is handed back
     * unchanged.
     */
    private int position;
    /**
     * Null until onStart runs, because AlertDialog creates its buttons only when shown.
     */
    private Button okButton;

    /**
     * Interface for passing the saved creator back.
     */
    public interface CreatorSavedListener {
        void onCreatorSaved(DcCreator creator, int position);
    }

    /**
     * A null callback fails the instanceof check and leaves any listener set earlier in place.
     */
    public static CreatorEditDialog newInstance(DcCreator creator, int position, CreatorSavedListener callback) {
        CreatorEditDialog dialog = new CreatorEditDialog();
        if (callback instanceof CreatorSavedListener) {
            listener = callback;
        }
        Bundle args = new Bundle();
        args.putSerializable(creatorKey, creator);
        args.putInt(positionKey, position);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Spinner entries are role labels in Role.values() order, so a label's index in roleNames
     * equals its spinner position; selectRole depends on this, so the list must be built before
     * any call to it.
     */
    private void setupRoles() {
        roleNames = new ArrayList<>();
        for (Role role : Role.values()) {
            roleNames.add(role.getLabel());
        }
        roleAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, roleNames);
        roleAdapter.setDropDownViewResource(R.layout.language_spinner);
        roleSpinner.setAdapter(roleAdapter);
        if (position == -1) {
            selectRole("aut");  // new creator, default to 'author'
        } else {
            selectRole(creator.role);  // existing creator
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog);

        dialogBuilder.setTitle(R.string.edit_authors);
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The spinner holds labels, so the selection is mapped back to a Role and
                        // only its code is stored on the creator.
                        Role role = Role.fromLabel((String) roleSpinner.getSelectedItem());
                        creator.role = role.getCode();
                        creator.name = nameInput.getText().toString();
                        creator.fileAs = fileAsInput.getText().toString();
                        // creatorStore is created in setupNameAutoComplete during onCreateDialog,
                        // so it already exists when OK is clicked.
                        creatorStore.saveCreator(creator);
                        if (listener != null) {
                            listener.onCreatorSaved(creator, position);
                        }
                        CreatorEditDialog.this.dismiss();
                    }
                }
        );
        dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        CreatorEditDialog.this.dismiss();
                    }
                }
        );

        final AlertDialog dialog = dialogBuilder.create();

        LayoutInflater inflater = dialog.getLayoutInflater();
        View customView = inflater.inflate(R.layout.edit_creator, null);

        creator = (DcCreator) getArguments().getSerializable(creatorKey);
        // A missing position key also yields -1 and is then treated as a new creator.
        position = getArguments().getInt(positionKey, -1);

        nameInput = (AutoCompleteTextView) customView.findViewById(R.id.creatorName);
        roleSpinner = (Spinner) customView.findViewById(R.id.creatorRelator);
        fileAsInput = (EditText) customView.findViewById(R.id.creatorFileAs);
        // Text is set before the watchers are attached, so filling the fields does not trigger
        // afterTextChanged while okButton is still null.
        nameInput.setText(creator.name);
        fileAsInput.setText(creator.fileAs);

        nameInput.addTextChangedListener(textWatcher);
        fileAsInput.addTextChangedListener(textWatcher);

        // setupRoles reads position and creator, so it has to run after both are read from the
        // arguments.
        setupRoles();
        setupNameAutoComplete(customView);

        dialog.setView(customView);
        dialog.getWindow()
                .getAttributes().windowAnimations = R.style.DialogAnimationScaleCenter;

        return dialog;
    }



    private void setupNameAutoComplete(View customView) {
        creatorStore = new CreatorDataSource(getActivity());
        CreatorSuggestionAdapter suggestionAdapter = new CreatorSuggestionAdapter(creatorStore, getActivity());
        nameInput.setAdapter(suggestionAdapter);
        // A threshold of 1 asks for suggestions from the first typed character.
        nameInput.setThreshold(1);

        nameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                // take over role and file-as of the chosen suggestion
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);
                cursor.getInt(cursor.getColumnIndexOrThrow("name"));
                // Picking a suggestion copies the stored role and file-as into the form; the name
                // itself is filled by the AutoCompleteTextView.
                String fileAs = cursor.getString(cursor.getColumnIndexOrThrow("fileAs"));
                String role = cursor.getString(cursor.getColumnIndexOrThrow("role"));
                selectRole(role);
                fileAsInput.setText(fileAs);
            }
        });

    }

    /**
     * Converts a role code to its label and selects that label's spinner position; a label not in
     * roleNames gives index -1.
     */
    private void selectRole(String role) {
        Role roleItem = Role.fromCode(role);
        int index = roleNames.indexOf(roleItem.getLabel());
        roleSpinner.setSelection(index);
    }

    /**
     * Only afterTextChanged does work: whichever field changed, the OK button's state follows
     * whether the name is empty.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (TextUtils.isEmpty(nameInput.getText())) {
                okButton.setEnabled(false);
            } else {
                okButton.setEnabled(true);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // enable the OK button only if a name is given
        AlertDialog dialog = (AlertDialog) getDialog();
        // Runs again each time the fragment starts, so the button state is re-derived from the
        // current name rather than kept.
        okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (TextUtils.isEmpty(nameInput.getText())) {
            okButton.setEnabled(false);
        } else {
            okButton.setEnabled(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
