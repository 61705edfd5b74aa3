/*
 * Stand-in for the data-binding library's ViewDataBinding: finds the views of an inflated layout by
 * their binding tags and ids, keeps the binding on its root view, and runs the subclass's bindings
 * (executeBindings()) once the root is attached to a window, when bindings are pending.
 */
package android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import app.ids.AppIds;

public abstract class ViewDataBinding {
    private final View root;
    private final Runnable rebind = new Runnable() {
        @Override
        public void run() {
            if (hasPendingBindings()) {
                executeBindings();
            }
        }
    };

    /**
     * bindingComponent and localFieldCount are ignored; the library keeps the component and sets
     * up listeners for that many observable fields.
     */
    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    /**
     * Slot numbers run from 0 to count - 1: the root tagged "layout/<name>_0" and the views tagged
     * "binding_<n>" take the number in their tag, the other views take the slot their id has in
     * viewsWithIds.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int count, IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[count];
        collect(root, bindings, viewsWithIds);
        return bindings;
    }

    private static void collect(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        Object tag = view.getTag();
        int slot;
        if (tag instanceof String && (((String) tag).startsWith("layout/") || ((String) tag).startsWith("binding_"))) {
            slot = Integer.parseInt(((String) tag).substring(((String) tag).lastIndexOf('_') + 1));
        } else {
            slot = viewsWithIds.get(view.getId(), -1);
        }
        if (slot >= 0 && bindings[slot] == null) {
            bindings[slot] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), bindings, viewsWithIds);
            }
        }
    }

    /**
     * Keeps this binding on its root view.
     */
    protected void setRootTag(View root) {
        root.setTag(AppIds.DataBinding.dataBinding, this);
    }

    /**
     * Tells property callbacks that a field changed; none can be registered in this stand-in.
     */
    public void notifyPropertyChanged(int fieldId) {
    }

    /**
     * Schedules the bindings to run once the root is attached.
     */
    protected void requestRebind() {
        // Each call posts another run, without the library's check that a rebind is already
        // pending; the runnable still skips when nothing is pending.
        root.post(rebind);
    }

    public View getRoot() {
        return root;
    }

    /**
     * Writes the pending values into the views.
     */
    protected abstract void executeBindings();

    public abstract boolean hasPendingBindings();

    /**
     * Layouts included in a bound layout; this app's binding has none.
     */
    public static class IncludedLayouts {
    }
}
