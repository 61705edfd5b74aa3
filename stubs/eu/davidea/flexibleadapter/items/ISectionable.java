/*
 * Stand-in for FlexibleAdapter's sectionable item: an item that belongs to the section of a header.
 */
package eu.davidea.flexibleadapter.items;

public interface ISectionable {
    void setHeader(IHeader header);

    IHeader getHeader();
}
