/*
 * Shows folder names as list rows with an icon. The ".." entry gets an up-arrow icon and every
 * other name gets a folder icon. Rows are recycled, but both views are looked up again on each
 * call.
 */
package de.brivivex.epubtool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.brivivex.epubtool.R;

import java.util.List;

public class DirectoryAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final List<String> folderNames;

    public DirectoryAdapter(Context context, List<String> values)
    {
        super(context, R.layout.recycler_folder_row, values);
        this.context = context;
        this.folderNames = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Inflates a row only when no recycled view is passed in.
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.recycler_folder_row, parent, false);
        }

        TextView folderNameView = (TextView)convertView.findViewById(R.id.folder_name);
        ImageView logoView = (ImageView)convertView.findViewById(R.id.logo);
        String folderName = this.folderNames.get(position);
        folderNameView.setText(folderName);
        // Only an exact ".." match gets the up arrow. Any other name, even one containing "..",
        // shows the folder icon.
        if (folderName.equals("..")) {
            logoView.setImageResource(R.drawable.ic_arrow_upward_black_24dp);
        } else {
            logoView.setImageResource(R.drawable.ic_folder_black_24dp);
        }
        return convertView;
    }

}
