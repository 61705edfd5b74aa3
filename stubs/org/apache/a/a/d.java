/*
 * Stand-in for Apache Commons' StringUtils: a case-insensitive search.
 */
package org.apache.a.a;

public class d {
    /**
     * The first index of search in text, ignoring case; -1 when either is null or it is absent.
     */
    public static int a(String text, String search) {
        if (text == null || search == null) {
            return -1;
        }
        for (int i = 0; i + search.length() <= text.length(); i++) {
            if (text.regionMatches(true, i, search, 0, search.length())) {
                return i;
            }
        }
        return -1;
    }
}
