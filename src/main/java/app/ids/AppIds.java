/*
 * Holds a nested class with one fixed integer identifier named for data binding.
 */
package app.ids;

public final class AppIds {
    public static final class DataBinding {
        public static final int dataBinding = 2131689477;
    }
}
