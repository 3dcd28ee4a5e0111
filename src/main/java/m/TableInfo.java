/*
 * A plain holder with public fields; nothing here ties the lengths of options and values together.
 */
package m;

/**
 * A table's key, its filter type (which option field is listed), its options and their values.
 */
public class TableInfo {
    public String key;
    public int filterType;
    public TableOption[] options;
    public String[] values;
}
