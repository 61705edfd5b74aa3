/*
 * Stand-in for FlexibleAdapter's base item: keeps whether the item is hidden; subclasses give the
 * layout and create and bind their view holders.
 */
package eu.davidea.flexibleadapter.items;

import eu.davidea.flexibleadapter.b.a_2;

public abstract class AbstractFlexibleItem implements a_2 {
    private boolean hidden;

    @Override
    public boolean isHidden() {
        return hidden;
    }

    public void b(boolean hidden) {
        this.hidden = hidden;
    }
}
