/*
 * Holds objects in a list; clear empties the list without resetting the read and write indexes.
 */
package de.brivivex.epubtool.metadata;

import java.util.ArrayList;

public class ObjectBuffer {

    private int readIndex = 0;
    private int writeIndex = 1;
    private ArrayList<Object> items = new ArrayList<Object>();

    public void clear() {
        items.clear();
    }

}
