/*
 * A single static slot, null until assigned, shared by all code that reads the current filter.
 */
package m;

/**
 * The filter of the current table.
 */
final class TableState {
    static TableFilter filter;
}
