/*
 * Holds a table name and its column descriptions, and builds a CREATE TABLE statement from each
 * column's SQL fragments, which it also logs.
 */
package aer.SQL;

import escapers.EscapersLogging;

import java.util.ArrayList;

public class SQLTable {
    private String _name;
    private ArrayList<SQLColumnDescription> _columns=new ArrayList<SQLColumnDescription>();

    public void setName(String name) {
        _name=name;
    }
    public String getName() {
        return _name;
    }

    public ArrayList<SQLColumnDescription> columns() {
        return _columns;
    }
    public String createTableSQL() {
        String sql="CREATE TABLE "+_name+"  (\n";
        for (SQLColumnDescription column:columns()) {
            sql+="\t"+column.sqlForCreation();
            // A comma follows every column except the last. This works because each index and key
            // clause below begins with its own comma.
            if (columns().indexOf(column)!=columns().size()-1)
                sql+=",\n";
        }
        // All index clauses come after the columns, followed by one PRIMARY KEY clause for each
        // column flagged as a key.
        for (SQLColumnDescription column:columns()) {
            if (column.isIndexed()) {
                sql+=",\n";
                sql+=column.sqlForIndexCreation();
            }
        }
        for (SQLColumnDescription column:columns()) {
            if (column.isPrimaryKey()) {
                sql+=",\n";
                sql+=column.sqlForPrimaryKey();
            }
        }
        sql+=");";

        EscapersLogging.log(sql);
        return sql;
    }
    public String createTableSQL(boolean b) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
