/*
 * Receives notice when a node item is added, removed or changed.
 */
package app.reader;

public interface ItemListener {
    void onItemAdded(final NodeInfo item);

    void onItemRemoved(final NodeInfo item);

    void onItemChanged(final NodeInfo item);
}
