/*
 * Stand-in for FlexibleAdapter's base item: keeps whether the item is hidden; subclasses give the
 * layout and create and bind their view holders.
 */
package eu.davidea.flexibleadapter.items;

/**
 * Keeps only the hidden flag; FlexibleAdapter's base item also keeps enabled, selectable,
 * draggable and swipeable flags.
 */
public abstract class AbstractFlexibleItem implements IFlexible {
    private boolean hidden;

    @Override
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
