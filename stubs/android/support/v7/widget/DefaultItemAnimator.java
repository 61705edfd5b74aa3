/*
 * Stand-in for the support library's DefaultItemAnimator. This RecyclerView does not animate; the
 * animator only decides whether a changed item is bound again into its old view holder.
 */
package android.support.v7.widget;

public class DefaultItemAnimator {
    /**
     * True lets a changed item reuse its holder; by default it gets a fresh one.
     */
    public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
        // Always false here, whereas the support library's animator reuses the holder when the
        // change carries payloads or change animations are off.
        return false;
    }
}
