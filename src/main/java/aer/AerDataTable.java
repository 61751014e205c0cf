/*
 * Keeps table rows in an observable list, alongside a ResultSet that callers store and read back
 * through the accessors.
 */
package aer;

import com.sun.javafx.collections.ObservableListWrapper;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class AerDataTable extends ObservableListWrapper {

    private ResultSet _resultSet;
    public AerDataTable(List list) {
        super(list);
    }

    AerDataTable() {
        super(new ArrayList<>());
    }

    /**
     * Casts the row element to AerDataTableRow, so a non-row element throws ClassCastException and
     * an out-of-range row index throws before the cell is set.
     */
    void setValue(String newValue, int row, int col) {
        AerDataTableRow r = (AerDataTableRow)this.get(row);
        r.set(col, newValue);
    }

    ResultSet getResultSet() {
        return _resultSet;
    }

    void setResultSet(ResultSet rs) {
        _resultSet = rs;
    }
}
