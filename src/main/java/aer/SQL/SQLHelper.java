/*
 * Static checks for user-entered table names, column names and column lengths, plus the list of
 * types that accept a length.
 */
package aer.SQL;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

public class SQLHelper {
    /**
     * A new list is built on each call. Entries are uppercase, and the contains check against them
     * is case-sensitive.
     */
    public static ArrayList<String> columnTypesWhichSupportLength() {
        ArrayList<String> types=new ArrayList<String>();
        String elements[]={"CHAR", "VARCHAR", "BINARY", "VARBINARY"};
        Collections.addAll(types, elements);
        return types;
    }


    public static boolean isValidTableName(String tableName) {
        // This check is needed because StringUtils.containsOnly returns true for an empty string.
        if (tableName.length()<1)
            return false;
        // Lowercasing first lets any letter case pass. For example, "my_Table1" is accepted and
        // "my-table" is rejected.
        return  StringUtils.containsOnly(tableName.toLowerCase(),"abcdefghijklomnopqurstvwxyz01234567890_");
    }

    public static boolean isValidColumnName(String columnName) {
        if (columnName.length()<1)
            return false;
        return StringUtils.containsOnly(columnName.toLowerCase(),"abcdefghijklomnopqurstvwxyz01234567890_");
    }

    /**
     * Returns true for anything Integer.parseInt accepts, including signed values. Null, empty,
     * non-numeric or out-of-int-range text returns false.
     */
    public static boolean isValidColumnLength(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static boolean columnTypeSupportsLength(String type) {
        return columnTypesWhichSupportLength().contains(type);
    }

}
