/* Stand-in for the support library's MenuPopupHelper: shows a MenuBuilder's visible items in a
 * framework PopupMenu at an anchor view and passes the chosen one back to the MenuBuilder. */
package android.support.v7.view.menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

public class MenuPopupHelper {
    private final Context context;
    private final MenuBuilder menu;
    private boolean forceShowIcon;
    private View anchor;

    public MenuPopupHelper(Context context, MenuBuilder menu) {
        this.context = context;
        this.menu = menu;
    }

    public void setForceShowIcon(boolean forceShowIcon) {
        this.forceShowIcon = forceShowIcon;
    }

    public void setAnchorView(View anchor) {
        this.anchor = anchor;
    }

    public void show() {
        PopupMenu popup = new PopupMenu(context, anchor);
        popup.setForceShowIcon(forceShowIcon);
        for (MenuItemImpl item : menu.getVisibleItems()) {
            // Only title, icon and enabled state reach the popup, so checkable and checked marks,
            // which the support library's popup shows, are dropped.
            popup.getMenu().add(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle())
                    .setIcon(item.getIcon())
                    .setEnabled(item.isEnabled());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem shown) {
                return menu.performIdentifierAction(shown.getItemId(), 0);
            }
        });
        popup.show();
    }
}
