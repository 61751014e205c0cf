/*
 * Keeps the application's SQL statements in an observable list that views can watch; items join it
 * as they are constructed.
 */
package aer;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class AerSQLLogging {

    public enum SQLQueryKind {

        SELECT, DROP, UPDATE, ALTER
    }

    ObservableList<AerSQLLogItem> _logItems = FXCollections.observableList(new ArrayList<>());

    void add(AerSQLLogItem item) {
        _logItems.add(item);
    }

    public ObservableList<AerSQLLogItem> list() {
        return _logItems;
    }

    public void logStatement(SQLQueryKind kind, String sql) {
        // The object is discarded because its constructor has already added it to the
        // application's log.
        new AerSQLLogItem(kind, sql);
    }
}
