/*
 * Groups creator-style entries that share one dc tag name and renders them as consecutive XML
 * lines, each through DcCreator.toXml with that tag.
 */
package de.brivivex.epubtool.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DcMetaGroup implements Serializable {
    private List<DcCreator> creators;
    private String tagName;

    public DcMetaGroup(String tagName, List<DcCreator> creatorList) {
        // The given list is copied, but getCreators returns this internal copy, so edits made
        // through it reach toXml.
        creators = new ArrayList<>();
        this.tagName = tagName;
        creators.addAll(creatorList);
    }

    public List<DcCreator> getCreators() {
        return creators;
    }

    public String getTagName() {
        return tagName;
    }

    public String toXml() {
        StringBuffer sb = new StringBuffer();
        for (DcCreator creator : creators) {
            sb.append(creator.toXml(tagName));
        }
        return sb.toString();
    }
}
