/*
 * A Form titled "Table" that adds no items or commands of its own.
 */
package m;

import javax.microedition.lcdui.Form;

/**
 * View 8: the table screen, opened once the table filter is built.
 */
final class TableData extends Form {

    TableData() {
        super("Table");
    }
}
