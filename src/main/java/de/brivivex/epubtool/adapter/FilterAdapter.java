/*
 * Adapter for a list of filter strings that can narrow itself. The Filter from getFilter computes
 * matches in performFiltering off the UI thread and stores the lowercased query, then
 * publishResults swaps displayedItems and notifies the list. getView reads displayedItems and that
 * stored query, bolds the first case-insensitive match and renders the string as HTML. Positions,
 * ids and getValue all refer to the current filtered list, not the full data.
 */
package de.brivivex.epubtool.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import de.brivivex.epubtool.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Filterable list of the shelf's filter values (show all, without, then the values); the matched
 * part of each value is shown in bold.
 */
public class FilterAdapter extends BaseAdapter implements Filterable {

    /**
     * Both lists start as the same list. allItems is never reassigned, so every filter pass
     * searches the full data while displayedItems holds the current result.
     */
    private List<String> allItems = null;
    /**
     * Replaced on every publishResults, either by allItems itself or by a new list of matches.
     */
    private List<String> displayedItems = null;
    private LayoutInflater inflater;
    /**
     * A single Filter per adapter, so each new filter call cancels the requests still waiting in
     * that same Filter.
     */
    private ValueFilter filter = new ValueFilter();
    /**
     * The last constraint, lowercased. It stays null until the first filter pass, and until then
     * getView highlights nothing.
     */
    private String query;

    public FilterAdapter(Context context, List<String> data) {
        // The caller's list is kept by reference, not copied.
        this.allItems = this.displayedItems = data;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Holds the label view of a row.
     */
    static class ViewHolder {
        TextView label;
    };

    /**
     * The position indexes the filtered list, not the full data.
     */
    public String getValue(int position){
        return this.displayedItems.get(position);
    }

    public int getCount(){
        return this.displayedItems.size();
    }

    public Filter getFilter(){
        return this.filter;
    }

    public Object getItem(int position){
        return getValue(position);
    }

    /**
     * The id is the position in the displayed list, so the same value can get a different id
     * after filtering.
     */
    public long getItemId(int position){
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled, and the holder kept in the tag saves a findViewById on each bind.
        if (convertView == null) {
            // With a null parent, the row gets no layout params from the parent.
            convertView = this.inflater.inflate(R.layout.language_spinner, null);

            holder = new ViewHolder();
            holder.label = (TextView)convertView.findViewById(R.id.customspinnerTextView1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String str = this.displayedItems.get(position);
        // A match at pos is wrapped in bold tags, e.g. "German" with query "man" at pos 3 becomes
        // "Ger<b>man</b>". The substring calls need pos plus the query length to stay within the
        // name.
        if(query != null && !query.isEmpty()){
            // The match is found in the original string, so the bold part keeps the string's own
            // case, e.g. "German" with query "man" stays "man" inside the tags.
            int pos = StringUtils.indexOfIgnoreCase(str, query);
            str = pos >= 0 ? (pos>0 ? str.substring(0, pos) : "") + "<b>" + str.substring(pos,pos+query.length()) + "</b>" + (query.length()+pos<str.length() ? str.substring(pos+ query.length()) : "") : str;
        }

        // The name is parsed as HTML even without a match, so characters such as < or & in it are
        // read as markup.
        final Spanned s;
        // The one-argument fromHtml is deprecated from API 24, so newer devices use the overload
        // with flags 0.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
            s = Html.fromHtml(str, 0); // FROM_HTML_MODE_LEGACY
        } else {
            s = Html.fromHtml(str);
        }
        holder.label.setText(s);

        return convertView;
    }

    private class ValueFilter extends Filter {

        @SuppressWarnings("unchecked")
        @Override
        protected FilterResults performFiltering(CharSequence constraint){
            // The query is lowercased and kept in the field, and getView highlights with it.
            query = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();

            // An empty query shows the unfiltered list itself, not a copy.
            if(query.isEmpty()){
                result.values = allItems ;
                result.count = allItems.size() ;
            }else{
                final List<String> list = allItems;

                final int count = list.size();
                // Sized to count, so the list never needs to grow even if every entry matches.
                final ArrayList<String> matches = new ArrayList<String>(count);

                // The scan starts at index 2, so the first two entries never appear in a filtered
                // result. Matching is a case-insensitive substring test.
                for(int i=2; i < count; i++) {
                    String item = list.get(i);
                    // Each item is lowercased and compared with the query, which is already
                    // lowercase, e.g. "Fantasy" matches "tas".
                    if(item.toLowerCase().contains(query) ) {
                        matches.add(item);
                    }
                }
                result.values = matches;
                result.count = matches.size();
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // publishResults runs on the UI thread, so the swap and the notify happen on the same
            // thread where getView reads the list.
            displayedItems = (ArrayList<String>) results.values; // has the filtered values
            notifyDataSetChanged();  // notifies the data with new filtered values
        }
    }
}
