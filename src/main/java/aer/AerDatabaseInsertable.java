/*
 * Maps column names to the values for one row insert.
 */
package aer;

import java.util.ArrayList;
import java.util.HashMap;

public class AerDatabaseInsertable {
    private HashMap<String, Object> _data = new HashMap<>();
    
    public void setDataForColumn(String k, Object v) {
        // A null value is stored as an empty string, so get returns null only for a column that
        // was never set.
        if (v == null) {
            v = "";
        }
        _data.put(k, v);
    }
    
    HashMap<String, Object> dataMap() {
        return _data;
    }

    Object get(String k) {
        return _data.get(k);
    }

    /**
     * The list is a copy, in HashMap iteration order, which is not fixed.
     */
    ArrayList<String> keys() {
        ArrayList<String> keys = new ArrayList<>();
        _data.keySet().stream().forEach((k) -> {
            keys.add(k);
        });
        return keys;
    }

    /**
     * Names that are not present are skipped without error.
     */
    void remove(ArrayList<String> cols) {
        for (String col : cols) {
            _data.remove(col);
        }
    }
}
