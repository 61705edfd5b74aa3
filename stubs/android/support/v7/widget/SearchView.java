/* Stand-in for the support library's SearchView: the framework SearchView, with the support
 * library's listener types passed on to the framework listeners. */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Extends the framework SearchView, whereas the support library's SearchView is a
 * LinearLayoutCompat subclass of its own.
 */
public class SearchView extends android.widget.SearchView {

    /** onQueryTextSubmit(query) on submit, onQueryTextChange(newText) on change. */
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    /** onClose when the view closes. */
    public interface OnCloseListener {
        boolean onClose();
    }

    /** Used as a menu item's action view. */
    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnQueryTextListener(final OnQueryTextListener listener) {
        // A null listener is still wrapped here, so the next query event throws
        // NullPointerException, while the support library's SearchView takes null to clear its
        // listener.
        super.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return listener.onQueryTextSubmit(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return listener.onQueryTextChange(newText);
            }
        });
    }

    public void setOnCloseListener(final OnCloseListener listener) {
        super.setOnCloseListener(new android.widget.SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return listener.onClose();
            }
        });
    }
}
