/*
 * Four public text fields and no behavior; each one stays null until it is set.
 */
package m;

/**
 * One option of a table.
 */
public class TableOption {
    public String title;
    public String name;
    public String id;
    public String description;
}
