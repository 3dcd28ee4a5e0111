/*
 * Callback with a single method that is handed the whole table list as one array.
 */
package m;

/**
 * Receives the list of tables.
 */
public interface TableListListener extends Callback {
    void onTableListLoaded(TableEntry[] list);
}
