/*
 * Stand-in for FlexibleAdapter's header interface: an item shown above the items of its section.
 */
package eu.davidea.flexibleadapter.items;

public interface IHeader extends IFlexible {
}
