/*
 * Wraps one TableInfo; TableListListener receives the list as an array of these.
 */
package m;

/**
 * One table of the table list.
 */
public class TableEntry {
    public TableInfo info;
}
