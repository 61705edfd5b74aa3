/*
 * Shows a read-only-style info sheet for one EPUB file and writes its OPF back only when the
 * rating was changed. The book is loaded from the path passed through newInstance, bound to the
 * dialog_book_info layout through data binding, and wrapped in an AlertDialog whose close button
 * decides whether to save. The rating at open time is captured once so the close handler can
 * compare against it.
 */
package de.brivivex.epubtool.dialog;

import android.app.Dialog;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import de.brivivex.epubtool.R;
import de.brivivex.epubtool.databinding.DialogBookInfoBinding;
import de.brivivex.epubtool.metadata.EpubBook;
import de.brivivex.epubtool.preferences.Preferences;

public class BookInfoDialog extends DialogFragment {

    public final static String TAG = BookInfoDialog.class.getSimpleName();
    private static String bookKey = "Book";

    /**
     * The path travels in the arguments Bundle, so it is still there when the fragment is
     * recreated and onCreateDialog runs again.
     */
    public static BookInfoDialog newInstance(String bookPath) {
        BookInfoDialog dialog = new BookInfoDialog();
        Bundle args = new Bundle();
        args.putString(bookKey, bookPath);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A fresh EpubBook is parsed on every onCreateDialog call, so edits made through the bound
        // views live only in this instance until saved.
        final String bookPath = getArguments().getString(bookKey);
        final EpubBook book = new EpubBook(bookPath);
        // Captured before binding so that later changes made through the bound layout show up as a
        // difference on close.
        final float originalValue = book.getMetadata().getRating();

        DialogBookInfoBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.dialog_book_info, null, false);
        binding.setInfo(book);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog)
                .setView(binding.getRoot())
                .create();

        // The close button is a view inside the bound layout, not an AlertDialog button, so
        // dismissing has to be done by hand here.
        binding.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // save the book only if the value was changed in the dialog
                if (originalValue != book.getMetadata().getRating()) {
                    // The backup setting is read at click time, not when the dialog opens.
                    book.saveOpf(Preferences.isBackupEnabled());
                }
                BookInfoDialog.this.dismiss();
            }
        });

        binding.coverBackground.setAlpha(80);
        dialog.getWindow()
                .getAttributes().windowAnimations = R.style.DialogAnimation;

        return dialog;
    }
}
