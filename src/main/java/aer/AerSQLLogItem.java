/*
 * Holds one logged SQL statement, its kind and whether it succeeded.
 */
package aer;

/**
 * Represents an item of SQL
 */
public class AerSQLLogItem {
    private boolean _succeeded;
    private final String _sql;
    private final AerSQLLogging.SQLQueryKind _kind;
    
    AerSQLLogItem(AerSQLLogging.SQLQueryKind kind, String sql) {
        _kind = kind;
        _sql = sql;
        // Constructing an item logs it, because the constructor appends it to the application's
        // SQL log.
        Aer.AerApp.sqlLogging().add(this);
    }

    void setSucceeded(boolean succeeded) {
     _succeeded = succeeded;
    }
    
    String getSQL() {
        return _sql;
    }
}
