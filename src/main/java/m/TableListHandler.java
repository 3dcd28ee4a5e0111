/*
 * Receives a loaded table list and rebuilds the shared TableState.filter from the entry whose key
 * matches the app's current table key. It then shows the table view, creating it if it does not
 * exist. A cancelled request is only logged.
 */
package m;

import java.util.Vector;

final class TableListHandler implements TableListListener {

    @Override
    public final void onTableListLoaded(TableEntry[] list) {
        String currentTableKey =  AppContext.getInstance().getCurrentTableKey();
        // With no current key or no list, the old filter stays as it is, but the view is still
        // shown.
        if ((currentTableKey != null) && (list != null)) {
            for (int i = 0; i < list.length; i++) {
                TableEntry entry = list[i];
                if (currentTableKey.equals(entry.info.key)) {
                    // A new filter replaces the old one for each matching entry, so if several
                    // entries share the key, the last one wins.
                    TableState.filter = new TableFilter();
                    int length = entry.info.options.length;
                    TableState.filter.keys = new String[length];
                    TableState.filter.types = new int[length];
                    TableState.filter.options = new Vector();
                    TableState.filter.values = new Vector();
                    for (int j = 0; j < length; j++) {
                        // Every option row gets the same table key and the entry's single filter
                        // type.
                        TableState.filter.keys[j] = currentTableKey;
                        TableState.filter.types[j] = entry.info.filterType;
                        // The filter type chooses which option field becomes the label. For any
                        // other type no label is added, so options can end up shorter than keys
                        // and values.
                        switch (entry.info.filterType) {
                            case 3:
                                TableState.filter.options.addElement(entry.info.options[j].title);
                                break;
                            case 1:
                                TableState.filter.options.addElement(entry.info.options[j].name);
                                break;
                            case 2:
                                TableState.filter.options.addElement(entry.info.options[j].id);
                                break;
                            case 4:
                                TableState.filter.options.addElement(entry.info.options[j].description);
                                break;
                            default:
                                break;
                        }
                        // values is indexed by option position, so entry.info.values needs at
                        // least as many elements as entry.info.options.
                        TableState.filter.values.addElement(entry.info.values[j]);
                    }
                }
            }
        }
        TableData table = (TableData) AppContext.findView(8);
        if (table == null)
            table = (TableData) AppContext.createView(8);
        // The view is shown under the shared SyncLock, the same lock the avatar code holds around
        // its caches.
        synchronized (SyncLock.lock()) {
            AppContext.showView(table, true, AppContext.root, true);
        }
    }

    @Override
    public final void onCancelled(Class classType, boolean timeout) {
        Log2.get().error("table list filter parameter request - reject");
    }

    @Override
    public final void onAttached(Class classType) {
    }
}
