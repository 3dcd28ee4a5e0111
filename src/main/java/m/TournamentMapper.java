/*
 * Empty pieces are kept: "a::3" gives "a", "", "3", a trailing ':' gives a trailing empty field,
 * and text without ':' comes back as one field.
 */
package m;

import java.util.Vector;

/**
 * Splits a match record at its ':' separators into its fields.
 */
final class TournamentMapper {

    static String[] convert(String match) {
        Vector fields = new Vector();
        int start = 0;
        for (int end; (end = match.indexOf(':', start)) != -1; start = end + 1)
            fields.addElement(match.substring(start, end));
        fields.addElement(match.substring(start));
        String[] result = new String[fields.size()];
        fields.copyInto(result);
        return result;
    }
}
