/*
 * Package-private holder of an untyped item list that starts empty.
 */
package app.reader;

import java.util.ArrayList;

class ItemList {
    ArrayList items = new ArrayList();

    public ItemList() {
    }
}
