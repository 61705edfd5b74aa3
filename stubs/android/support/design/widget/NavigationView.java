/* Stand-in for the design library's NavigationView: a column with one row per item of the menu
 * resource named by its "menu" attribute; a tapped row goes to the listener, and the checked item
 * is highlighted. */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NavigationView extends LinearLayout {

    /** onNavigationItemSelected(item) when a row is tapped. */
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final MenuBuilder menu;
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        menu = new MenuBuilder(context);
        // Only the attribute named menu is read, and the rows are built once here. attrs must not
        // be null, so the view can only come from inflation, while the library also offers
        // NavigationView(Context).
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("menu".equals(attrs.getAttributeName(i))) {
                new MenuInflater(context).inflate(attrs.getAttributeResourceValue(i, 0), menu);
            }
        }
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (final MenuItemImpl item : menu.getVisibleItems()) {
            TextView row = new TextView(context);
            row.setTag(item);
            row.setText(item.getTitle());
            row.setTextColor(Color.BLACK);
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
            row.setCompoundDrawablePadding(padding);
            row.setPadding(padding, padding, padding, padding);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setEnabled(item.isEnabled());
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null && listener.onNavigationItemSelected(item) && item.isCheckable()) {
                        setCheckedItem(item.getItemId());
                    }
                }
            });
            addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Checks the item with this id and unchecks the others. */
    public void setCheckedItem(int id) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getTag() instanceof MenuItemImpl) {
                MenuItemImpl item = (MenuItemImpl) getChildAt(i).getTag();
                item.setChecked(item.getItemId() == id);
                // The checked state shows as a fixed translucent background, not the library's
                // themed item background.
                getChildAt(i).setBackgroundColor(item.isChecked() ? 0x33000000 : Color.TRANSPARENT);
            }
        }
    }
}
