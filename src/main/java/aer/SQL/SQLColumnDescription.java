/*
 * Describes one table column and renders the SQL fragments that SQLTable joins into a CREATE TABLE
 * statement. The index, primary-key and auto-increment flags come only from the setters.
 */
package aer.SQL;

import escapers.EscapersLogging;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Also built by hand through the setters; only the ResultSet constructor sets _isNullable.
 */
public class SQLColumnDescription {
    /**
     * This is a sentinel meaning no length. When _length equals it, sqlForCreation leaves out the
     * parenthesised length.
     */
    public static int NOLENGTH=-999;
    private String _columnname=null;
    private boolean _indexed;
    private boolean _primaryKey;
    private String _typeString;
    private boolean _autoIncrement;
    private int _length=NOLENGTH;
    private String _isNullable;
    /**
     * Reads fields by column label from a metadata row. The labels match those returned by JDBC
     * DatabaseMetaData.getColumns. If an SQLException occurs, it is logged and whatever fields
     * were already read stay set.
     */
    public SQLColumnDescription(ResultSet res) {
        try {
            _columnname = res.getString("COLUMN_NAME");
            _typeString = res.getString("TYPE_NAME");
            _isNullable = res.getString("IS_NULLABLE");
            _length = res.getInt("CHAR_OCTET_LENGTH");
            printDescription();
        } catch (SQLException ex) {
            Logger.getLogger(SQLColumnDescription.class.getName()).log(Level.SEVERE, null, ex);
        }
            
        
    }


    public SQLColumnDescription() {
    }
    public String name() {
        return _columnname;
    }


    public boolean isStringType() {
        return true;
    }


    public boolean isNumberType() {
        return false;
    }


    private void printDescription() {
        EscapersLogging.log("NAME: "+_columnname+" TYPE: "+_typeString);
    }


    public void setName(String text) {
        _columnname = text;
    }


    public void setType(String text) {
        _typeString = text;
    }

    public void setPrimaryKey(boolean state) {
        _primaryKey=state;
    }

    public void setIndexed(boolean state) {
        _indexed=state;
    }

    /**
     * The index takes the column's own name, so a column id gives "INDEX `id` (`id`)".
     */
    String sqlForIndexCreation() {
        return "INDEX `"+getName()+"` (`"+getName()+"`)";
    }

    String sqlForAutoIncrement() {
        return "NOT NULL AUTO_INCREMENT";
    }

    String sqlForPrimaryKey() {
        return "PRIMARY KEY (`"+getName()+"`)";
    }

    /**
     * Example: name id, type INT, length 11 and auto-increment set give "id INT(11) NOT NULL
     * AUTO_INCREMENT".
     */
    String sqlForCreation() {
        String sql=getName()+" "+getType();
        // The length is appended whenever it differs from NOLENGTH, whatever the type.
        if (getLength()!=NOLENGTH) {
            sql+="("+_length+")";
        }
        if (isAutoIncrement())
            sql+=" "+sqlForAutoIncrement();
        return sql;
    }

    public String getName() {
        return _columnname;
    }

    public String getType() {
        return _typeString;
    }

    public boolean isAutoIncrement() {
        return _autoIncrement;
    }

    boolean isIndexed() {
        return _indexed;
    }

    boolean isPrimaryKey() {
        return _primaryKey;
    }

    public void setAutoIncrement(boolean state) {
        _autoIncrement = state;
    }

    public void setLength(int length) {
        _length=length;
    }
    public int getLength() {
        return _length;
    }

    /**
     * True only for exactly "NO"; throws if _isNullable was never set.
     */
    public boolean isNotNULL() {
        return _isNullable.equals("NO");
    }
}
