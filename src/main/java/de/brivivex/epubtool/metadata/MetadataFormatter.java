/*
 * Builds display strings from parsed metadata: the author names of a creator group joined by a
 * separator, and a calibre series label from a metadata map.
 */
package de.brivivex.epubtool.metadata;

import java.util.Map;

public class MetadataFormatter {
    /**
     * Keys of the calibre series number and series name in the meta map given to formatSeries.
     */
    private static String seriesIndexKey="calibre:series_index";
    private static String seriesKey="calibre:series";

    /**
     * Collects names of creators with role aut in list order, skipping empty names; e.g. names Ann
     * and Bob with separator ", " give "Ann, Bob", and no matching creator gives an empty string.
     */
    public static String joinCreators(DcMetaGroup group, String joinCharacter) {
        String result="";
        if(group.getTagName()=="creator") {
            for (DcCreator creator : group.getCreators()) {
                if (creator.role.equals("aut")) {
                    if (creator.name != null && !creator.name.isEmpty()) {
                        result += (result.length() > 0) ? joinCharacter + creator.name : creator.name;
                    }
                }
            }
        }
        return result;
    }

    public static String formatSeries(Map<String, String> meta) {
        // Both keys must be present, otherwise the result is "". For example, series "Dune" with
        // index "2.5" gives "Dune &#8470; 2". An index that cannot be parsed is written as 0.
        String result="";
        if(meta.containsKey(seriesKey)&&meta.containsKey(seriesIndexKey)) {
            double d;
            int nr=0;
            try {
                d=Double.parseDouble(meta.get(seriesIndexKey));
                nr=(int)d;
            } catch (NumberFormatException nfx) {

            }
            result= String.format("%s%s%d",meta.get(seriesKey)," &#8470; ",nr);
        }
        return result;
    }


}
