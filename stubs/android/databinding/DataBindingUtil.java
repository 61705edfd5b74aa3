/*
 * Stand-in for the data-binding library's DataBindingUtil: inflates a layout and creates the
 * binding generated for it. The binding is found by the data-binding naming rule,
 * <package of the layout's R>.databinding.<layout name in CamelCase>Binding, whose static
 * bind(View, DataBindingComponent) is called with the layout's root.
 */
package android.databinding;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent && parent != null) {
            root = parent.getChildAt(parent.getChildCount() - 1);
        }
        Resources resources = inflater.getContext().getResources();
        StringBuilder name = new StringBuilder(resources.getResourcePackageName(layoutId)).append(".databinding.");
        for (String word : resources.getResourceEntryName(layoutId).split("_")) {
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        name.append("Binding");
        try {
            // The component passed to bind is always null here; the library's inflate passes its
            // default component, set with setDefaultComponent.
            return (T) Class.forName(name.toString()).getMethod("bind", View.class, DataBindingComponent.class).invoke(null, root, null);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("No binding " + name + " for the layout", ex);
        }
    }
}
