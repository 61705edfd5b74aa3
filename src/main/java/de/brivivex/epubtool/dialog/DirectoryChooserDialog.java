/*
 * Lets the user browse readable folders starting from a given directory and returns the chosen
 * path to the target fragment. listDirectory rebuilds two parallel lists, display names and full
 * paths, indexed by list position. The item click handler uses these to descend or go up and to
 * update the selection. On OK the selected folder goes back through the target fragment's
 * onActivityResult as the "newPath" extra. This class extends the framework DialogFragment, not
 * the support one.
 */
package de.brivivex.epubtool.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.brivivex.epubtool.R;
import de.brivivex.epubtool.adapter.DirectoryAdapter;
import de.brivivex.epubtool.util.NameComparator;
import de.brivivex.epubtool.util.StorageUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class DirectoryChooserDialog extends DialogFragment {

    private ListView directoryList;
    private ArrayAdapter<String> adapter;

    /**
     * Changes on every list click, so OK returns the last folder clicked, or the start folder if
     * none was clicked.
     */
    private File selectedDir;
    private List<String> names = new ArrayList<>();
    /**
     * Parallel to names: entry i of paths is the full path behind row i, which the click handler
     * depends on.
     */
    private List<String> paths;

    private TextView selectedFolderText;

    public static DirectoryChooserDialog newInstance(String startDir) {
        DirectoryChooserDialog dialog = new DirectoryChooserDialog();
        Bundle args = new Bundle();
        args.putString("startDir", startDir);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Replaces the list contents with the readable subfolders of path. A ".." entry comes first
     * when there is one, and the rest follow in NameComparator order. Hidden folders are skipped,
     * and listFiles returning null (for example, an unreadable folder) leaves only the ".." entry.
     */
    private void listDirectory(String path) {

        File folder = new File(path);  // could be secondary storage
        File[] listOfFiles = folder.listFiles(new FilenameFilter() {
            @Override  // filter out non directories
            public boolean accept(File dir, String name) {
                File file = new File(dir, name);
                return (file.isDirectory() && file.canRead());
            }
        });

        // The adapter must already exist, which is why onCreateDialog creates it before the first
        // call.
        adapter.clear();
        names = new ArrayList<>();
        paths = new ArrayList<>();
        // '..' is listed only when path is not the root (which has no parent) and the parent is
        // writable.
        if (!path.equals("/") && new File(folder.getParent()).canWrite()) {
            names.add("..");
            paths.add(folder.getParent());
        }

        if (listOfFiles != null) {
            // Sorting the folders themselves keeps each shown name with its path, '..' first.
            Arrays.sort(listOfFiles, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    return new NameComparator().compare(file1.getName(), file2.getName());
                }
            });
            for (File file : listOfFiles) {
                if (!file.isHidden()) {
                    if (file.canRead()) {
                        names.add(file.getName());
                        paths.add(file.getPath());
                    }
                }
            }
        }

        adapter.addAll(names);
        adapter.notifyDataSetChanged();
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog);

        dialogBuilder.setTitle(R.string.dir_chooser_title);
                dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // check the path if needed and return it to the previous fragment
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (StorageUtils.isOnExtSdCard(selectedDir, getActivity())) {
                        Toast toast = Toast.makeText(getActivity(), "ext SD card is not supported.\nChoose another path!", Toast.LENGTH_SHORT);
                        View view = toast.getView();
                        view.setBackgroundColor(getResources().getColor(R.color.material_color_red_A700));
                        toast.setView(view);
                        toast.show();
                        return;
                    }
                }
                Intent data = new Intent();
                data.putExtra("newPath", selectedDir.getPath());
                // The caller must have set a target fragment and request code; the result code
                // passed is the dir_chooser_result_code resource value.
                getTargetFragment().onActivityResult(getTargetRequestCode(), R.integer.dir_chooser_result_code, data);
                getDialog().dismiss();
            }
        });
        dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DirectoryChooserDialog.this.dismiss();
                    }
                }
        );

        final AlertDialog dialog = dialogBuilder.create();

        LayoutInflater inflater = dialog.getLayoutInflater();
        View customView = inflater.inflate(R.layout.dialog_directory_chooser, null);
        selectedFolderText = (TextView) customView.findViewById(R.id.textviewSelectedFolder);
        directoryList = (ListView) customView.findViewById(R.id.directory_list);

        // The external storage directory is used only when no start directory was put into the
        // arguments.
        String startDir = getArguments().getString("startDir", Environment.getExternalStorageDirectory().getPath());
        selectedFolderText.setText(startDir);
        selectedDir = new File(startDir);
        directoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking a row both selects it and opens it, so ".." moves the selection to the
                // parent as well.
                String path = paths.get(position);
                selectedDir = new File(path);
                selectedFolderText.setText(path);
                listDirectory(path);
            }
        });

        names = new ArrayList<>();
        // The adapter is created with an empty list, then filled by listDirectory.
        adapter = new DirectoryAdapter(getActivity(), names);
        directoryList.setAdapter(adapter);
        listDirectory(startDir);

        dialog.setView(customView);
        dialog.setCancelable(true);
        dialog.getWindow()
                .getAttributes().windowAnimations = R.style.DialogAnimationScaleCenter;

        return dialog;
    }

}
