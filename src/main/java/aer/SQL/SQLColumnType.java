/*
 * Provides fixed catalogues of column types, each pairing a SQL type keyword with a readable
 * description, grouped as number, string and miscellaneous types. The constructor is private, so
 * these three factories are the only source of instances. Each call builds a fresh list, so a
 * caller can change the list it gets without affecting later calls.
 */
package aer.SQL;

import java.util.ArrayList;

public class SQLColumnType {
    private final String _desc;
    private final String _type;
    public static ArrayList<SQLColumnType> allNumberColumnTypes() {
        ArrayList<SQLColumnType> arr=new ArrayList<SQLColumnType>();
        arr.add(new SQLColumnType("BIGINT", "Whole large number"));
        arr.add(new SQLColumnType("DOUBLE", "Real number"));
        arr.add(new SQLColumnType("MEDIUMINT", "Whole number"));
        arr.add(new SQLColumnType("FLOAT", "Floating point number"));
        arr.add(new SQLColumnType("DECIMAL", "Decimal number"));
        return arr;
    }

    public static ArrayList<SQLColumnType> allStringColumnTypes() {
        ArrayList<SQLColumnType> arr=new ArrayList<SQLColumnType>();
        arr.add(new SQLColumnType("CHAR", "Character"));
        arr.add(new SQLColumnType("VARCHAR", "Variable amount of characters"));
        arr.add(new SQLColumnType("TEXT", "Simple text"));
        return arr;
    }

    public static ArrayList<SQLColumnType> miscColumnTypes() {
        ArrayList<SQLColumnType> arr=new ArrayList<SQLColumnType>();
        arr.add(new SQLColumnType("BLOB", "Binary data"));
        arr.add(new SQLColumnType("BINARY", "Binary data"));
        arr.add(new SQLColumnType("VARBINARY", "Binary data"));
        arr.add(new SQLColumnType("DATE", "Date with format YYYY-MM-DD"));
        arr.add(new SQLColumnType("DATETIME", "Date & Time with format YYYY-MM-DD HH:MM:SS"));
        arr.add(new SQLColumnType("TIMESTAMP", "DATETIME field, with current date & time"));
        return arr;
    }

    /**
     * Returns the bare keyword, for example VARCHAR, without the description.
     */
    public String type() {
        return _type;
    }

    /**
     * Puts the description first, for example "Character (CHAR)".
     */
    public String prettyName() {
        return _desc+ " ("+_type+")";
    }
    private SQLColumnType(String type, String desc) {
        _type=type;
        _desc=desc;
    }

}
