/*
 * Stand-in for FlexibleAdapter's base header item.
 */
package eu.davidea.flexibleadapter.items;

public abstract class AbstractHeaderItem extends AbstractFlexibleItem implements IHeader {
}
