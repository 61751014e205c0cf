/*
 * Collects one column's name, type, length and flags through setters and turns them into a single
 * column-definition fragment with buildDescription. The length text is used only when SQLHelper
 * lists the type as taking a length, and the NOT NULL and AUTO_INCREMENT KEY words appear only
 * when their flags are set.
 */
package aer.SQL;

public class SQLAlterTableColumnInfo {
    private String _name;
    private String _type;
    private String _length;
    private boolean _notNull;
    private boolean _autoIncrement;

    public SQLAlterTableColumnInfo() {
    }

    public void setName(String text) {
        _name=text;
    }
    public void setType(String text) {
        _type=text;
    }
    
    public void setLength(String text) {
        _length=text;
    }
    public void setNotNull(boolean state) {
        _notNull=state;
    }
    
    public String getName() {
        return _name;
    }
    public String getType() {
        return _type;
    }
    public String getLength() {
        return _length;
    }
    public boolean getNotNull() {
        return _notNull;
    }
    public boolean getAutoIncrement() {
        return _autoIncrement;
    }

    public String buildDescription() { 
        // The four parts are always joined with single spaces, even when a part is empty. For
        // example, a nullable VARCHAR column called name with length 20 gives "`name` VARCHAR(20)
        // ", which ends in two spaces.
        return "`"+getName()+"`"+" "+getTypeDescription()+" "+getNotNullDescription()+" "+getAutoIncrementDescription();
    }

    private String getTypeDescription() {
        // The match is an exact, case-sensitive one against SQLHelper's list. So a TEXT column
        // drops its length even when one was set, and so does a lowercase "varchar".
        if (SQLHelper.columnTypeSupportsLength(getType())) {
            return getType()+"("+getLength()+")";
        }
        return getType();
    }
    private String getAutoIncrementDescription() {
        if (getAutoIncrement()) {
            return "AUTO_INCREMENT KEY";
        }
        return "";
    }

    private String getNotNullDescription() {
        if (getNotNull()) {
            return "NOT NULL";
        }
        return "";
    }

    public void setAutoIncrement(boolean state) {
        _autoIncrement=state;
    }
}
