package de.brivivex.epubtool.metadata;

import java.util.ArrayList;
import java.util.HashMap;

import de.brivivex.epubtool.util.PathUtils;

/**
 * Holds items in document order and indexes them by id and by href. When an id or href repeats,
 * the later item wins the lookup, and both remain in items.
 */
public class Manifest {
    private ArrayList<ManifestItem> items;
    private HashMap<String, ManifestItem> byId;
    private HashMap<String, ManifestItem> byHref;

    public Manifest() {
        items = new ArrayList<>();
        byId = new HashMap<>();
        byHref = new HashMap<>();
    }

    public ManifestItem getById(String id) {
        return byId.get(id);
    }

    /**
     * Returns the manifest item for the given href
     * If item is not in manifest  returns null
     */
    public ManifestItem findByHref(String href,String base) {
        // The href is tried as given first. If that fails, it is retried once: with "base/"
        // removed when href contains base, otherwise resolved against base. For example, base
        // "OEBPS" and "OEBPS/ch1.xhtml" retries "ch1.xhtml".
        ManifestItem result = byHref.get(href);
        // If not found, retry with the base path removed or prepended
        if (result == null) {
            String tryHref=(href.contains(base))
                    ?href.replace(base+"/",""):PathUtils.resolve(base, href);
            result = byHref.get(tryHref);
        }
        return result;
    }

    public void clear() {
        items.clear();
        byId.clear();
        byHref.clear();
    }

    public void add(ManifestItem item) {
        items.add(item);
        byId.put(item.id, item);
        byHref.put(item.href, item);
    }

    public ArrayList<ManifestItem> getItems() {
        return items;
    }
}
