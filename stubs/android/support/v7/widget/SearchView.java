/* Stand-in for the support library's SearchView: the framework SearchView, with the support
 * library's listener types passed on to the framework listeners. OnCloseListener is the
 * framework's own. */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SearchView extends android.widget.SearchView {

    /** Query text listener: a(query) on submit, b(newText) on change. */
    public interface c {
        boolean a(String query);

        boolean b(String newText);
    }

    /** The same pair under its plain name. */
    public interface OnQueryTextListener extends c {
    }

    /** Close listener: a() when the view closes. */
    public interface b {
        boolean a();
    }

    /** Used as a menu item's action view. */
    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnQueryTextListener(final c listener) {
        super.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return listener.a(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return listener.b(newText);
            }
        });
    }

    public void setOnCloseListener(final b listener) {
        super.setOnCloseListener(new OnCloseListener() {
            @Override
            public boolean onClose() {
                return listener.a();
            }
        });
    }
}
