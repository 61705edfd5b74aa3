/*
 * RelativeLayout subclass that adds only a context constructor.
 */
package app.reader;

import android.content.Context;
import android.widget.RelativeLayout;

public class PageLayout extends RelativeLayout {
    public PageLayout(Context context) {
        super(context);
    }
}
