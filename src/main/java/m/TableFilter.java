/*
 * Four parallel collections that callers read by the same index, one element per option.
 */
package m;

import java.util.Vector;

/**
 * Per option of the current table: its key and filter type, the listed option field and its value.
 */
final class TableFilter {
    String[] keys;
    int[] types;
    Vector options;
    Vector values;
}
