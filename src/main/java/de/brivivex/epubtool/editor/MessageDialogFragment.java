/*
 * Shows a dialog with an icon, a title and an HTML message, plus an OK button that closes it.
 * newInstance stores the three values in the arguments bundle, so they can be read again when the
 * system re-creates the dialog. It can also record a target fragment. buildDialog reads the
 * arguments back, renders the message as HTML with clickable links, and onCreateDialog returns its
 * result.
 */
package de.brivivex.epubtool.editor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.brivivex.epubtool.R;

public class MessageDialogFragment extends DialogFragment {
    public static final String tag = MessageDialogFragment.class.getSimpleName();

    /**
     * Same as the four-argument version, with no target fragment.
     */
    public static MessageDialogFragment newInstance(int icon, String title, String message) {
        return newInstance(icon, title, message, null);
    }

    public static MessageDialogFragment newInstance(int icon, String title, String message, Fragment listener) {
        MessageDialogFragment dialog = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putInt("icon", icon);
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        // With a null listener no target fragment is set.
        if (listener != null)
            dialog.setTargetFragment(listener, 0);
        return dialog;
    }

    @SuppressLint("InflateParams")
    public AlertDialog buildDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // A null parent is passed because the view is handed to the dialog builder, which places
        // it itself; the SuppressLint annotation silences the lint warning this causes.
        View v = inflater.inflate(R.layout.dialog_message, null);

        TextView txtMessage = (TextView) v.findViewById(R.id.message);
        // LinkMovementMethod makes links in the rendered HTML clickable.
        txtMessage.setMovementMethod(LinkMovementMethod.getInstance());
        // Html.fromHtml renders the markup, so a plain-text message should not contain characters
        // that HTML would read as tags.
        txtMessage.setText(Html.fromHtml(getArguments().getString("message")));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog);

        builder
                .setTitle(getArguments().getString("title"))
                .setIcon(getArguments().getInt("icon"))
                .setView(v)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return this.buildDialog(savedInstanceState);
    }
}
