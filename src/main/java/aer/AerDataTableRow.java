package aer;

import com.sun.javafx.collections.ObservableListWrapper;

import escapers.EscapersLogging;

import java.util.ArrayList;
import java.util.List;

/**
 * This is our row -- we override an observable list so we can attach extra properties to rows.
 */
public class AerDataTableRow extends ObservableListWrapper {

    // Row state can be REGULAR, NEW, MODIFIED, FAILED
    static int REGULAR = 0;
    /**
     * Stored in _rowState; a new row starts as REGULAR.
     */
    static int NEW = 1;
    static int MODIFIED = 2;
    static int FAILED = 3;

    private int _rowState = REGULAR;
    
    /**
     * Clones a row (needed for things like copy and paste)
     * @param r row to be cloned
     * @return a new, cloned row of values.
     */
    public static AerDataTableRow makeCopy(AerDataTableRow r) {
        // A shallow copy: it shares the state, the viewer reference and the same value objects.
        AerDataTableRow newr = new AerDataTableRow();
        newr.setRowState(r.rowState());
        newr.setDatabaseTableViewer(r.databaseTableViewer());
        for (Object o : r) {
            newr.add(o);
        }
        return newr;
    }
    
    public AerDataTableRow(List list) {
        super(list);
    }

    AerDataTableRow() {
        super(new ArrayList<>());
    }
    
    private AerDatabaseTableViewer _databaseTableViewer;
    void setRowState(int s) {
        _rowState = s;
    }
    
    int rowState() {
        return _rowState;
    }
    
    boolean isNewRow() {
        return (_rowState == NEW);
    }

    /**
     * Value i is keyed by the viewer's column i, so the row must have its viewer set and keep the
     * viewer's column order.
     */
    AerDatabaseInsertable getInsertable() {
        printThis();
        AerDatabaseInsertable ins = new AerDatabaseInsertable();
        int i = 0;
        for (Object o : this) {
            ins.setDataForColumn(databaseTableViewer().getColumnName(i), o);
            i++;
        }
        return ins;
    }
    
    /**
     * Dump everything in the row -- for debugging.
     */
    private void printThis() {
        EscapersLogging.log("AerDataTableRow");
        for (Object o : this) {
            EscapersLogging.log(String.valueOf(o));
        }
    }

    AerDatabaseTableViewer databaseTableViewer() {
        if (_databaseTableViewer == null) {
            // Only logs; callers still receive null and fail on first use.
            EscapersLogging.log("AerDataTableRow _databaseTableViewer IS NULL, BAD!!");
        }
        return _databaseTableViewer;
    }

    void setDatabaseTableViewer(AerDatabaseTableViewer t) {
        _databaseTableViewer = t;
    }

    boolean isFailedRow() {
        return (_rowState == FAILED);
    }
}
