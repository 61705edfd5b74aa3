/*
 * Stand-in for the data-binding library's DataBindingComponent: the holder of custom binding
 * adapters, of which this app has none (null is passed).
 */
package android.databinding;

/**
 * An empty marker type passed as the binding component; it declares no adapter getters.
 */
public interface DataBindingComponent {
}
