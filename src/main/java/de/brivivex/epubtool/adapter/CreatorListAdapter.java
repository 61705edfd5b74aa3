/*
 * Shows DcCreator entries as list rows with name, role label and file-as text, in alternating
 * background colours. getView inflates a row only when it has no recycled view, and keeps the
 * three TextViews in a holder stored as the view's tag.
 */
package de.brivivex.epubtool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.brivivex.epubtool.R;
import de.brivivex.epubtool.metadata.DcCreator;
import de.brivivex.epubtool.metadata.Role;

import java.util.List;

public class CreatorListAdapter extends ArrayAdapter<DcCreator> {

    private final Context context;
    private final List<DcCreator> creators;

    public CreatorListAdapter(Context context, List<DcCreator> creators)
    {
        super(context, R.layout.creator_listitem, creators);
        this.context = context;
        this.creators = creators;
    }

    @Override
    public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
        CreatorViewHolder holder;
        // A new row is inflated and its views are looked up once, then cached in the tag for
        // reuse.
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.creator_listitem, parent, false);

            holder = new CreatorViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.creatorlistitemName);
            holder.roleView = (TextView) convertView.findViewById(R.id.creatorlistitemRole);
            holder.fileAsView = (TextView) convertView.findViewById(R.id.creatorlistitemFileAs);
            convertView.setTag(holder);
        }
        else
        {
            holder = (CreatorViewHolder)convertView.getTag();
        }
        DcCreator creator = creators.get(position);
        holder.nameView.setText(creator.name);
        // The role code is mapped to a Role. A Role without a label shows as an empty string.
        Role role = Role.fromCode(creator.role);
        holder.roleView.setText((role.getLabel() == null) ? "" : role.getLabel());
        holder.fileAsView.setText(creator.fileAs);

		// Set on every bind because a recycled view still has the previous row's background.
		// Positions 0, 2 and 4 get the normal colour, and 1, 3 and 5 get the alternate.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.creators_list_backgroundcolor);
		} else {
			convertView.setBackgroundResource(R.drawable.creators_list_background_alternate);
		}

        return convertView;
    }

    private class CreatorViewHolder
    {
        public TextView nameView;
        public TextView roleView;
        public TextView fileAsView;
    }
}
