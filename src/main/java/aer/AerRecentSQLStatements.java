/*
 * Keeps at most 20 distinct statements, newest last; re-adding one moves it to the end.
 */
package aer;

import java.util.ArrayList;

public class AerRecentSQLStatements extends ArrayList<String> {

    public void limitSize () {
        while (this.size() > 20) {
            remove(0);
        }
    }

    public void addStatement (String stmt) {
        remove(stmt);
        add(stmt);
        limitSize();
    }
}
