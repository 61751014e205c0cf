/*
 * Its only constructor, which takes a ResultSet, throws UnsupportedOperationException.
 */
package aer.SQL;

import java.sql.ResultSet;

public class SQLIndexDescription {

    public SQLIndexDescription(ResultSet res) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
