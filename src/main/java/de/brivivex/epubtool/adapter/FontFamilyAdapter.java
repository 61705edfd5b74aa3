/*
 * Spinner adapter over four fixed font family labels, each drawn in bold in the typeface it names.
 * Both the closed view and the drop-down rows take the text view built by ArrayAdapter and change
 * only its typeface, which createTypeface picks by keyword.
 */
package de.brivivex.epubtool.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class FontFamilyAdapter extends ArrayAdapter<String> {

    private static final List<String> fontNames = Arrays.asList(
            "Book Fonts", "Sans Serif", "Serif", "Monospace"
    );
    public FontFamilyAdapter(Context context, int resource, List<String> fontNames)
    {
        // Always passes the static list, so the list given to the constructor has no effect.
        super(context, resource, FontFamilyAdapter.fontNames);
    }

    private Typeface createTypeface(String fontName, int style) {
        Typeface tf = null;
        // Checks run in order and the first match wins. "Sans Serif" contains "serif" but matches
        // "sans" first and gets SANS_SERIF, while "Book Fonts" gets DEFAULT. A name with none of
        // the keywords returns null.
        if (fontName.toLowerCase().contains("book")) {
            tf = Typeface.create(Typeface.DEFAULT, style);
        } else if (fontName.toLowerCase().contains("default")) {
            tf = Typeface.create(Typeface.DEFAULT, style);
        } else if (fontName.toLowerCase().contains("mono")) {
            tf = Typeface.create(Typeface.MONOSPACE, style);
        } else if (fontName.toLowerCase().contains("sans")) {
            tf = Typeface.create(Typeface.SANS_SERIF, style);
        } else if (fontName.toLowerCase().contains("serif")) {
            tf = Typeface.create(Typeface.SERIF, style);
        }
        return tf;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
        Typeface tf = createTypeface(getItem(position), Typeface.BOLD);
        tv.setTypeface(tf);
        return tv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) super.getView(position, convertView, parent);
        Typeface tf = createTypeface(getItem(position), Typeface.BOLD);
        tv.setTypeface(tf);
        return tv;
    }
}
