/*
 * Stand-in for the data-binding library's InverseBindingListener: told when a bound view's value
 * was changed in the view.
 */
package android.a;

public interface f {
    void a();
}
