/*
 * Stand-in for FlexibleAdapter's header interface: an item shown above the items of its section.
 */
package eu.davidea.flexibleadapter.items;

import eu.davidea.flexibleadapter.b.a_2;

public interface IHeader extends a_2 {
}
