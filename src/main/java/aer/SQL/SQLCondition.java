package aer.SQL;

/**
 * A SQL condition consists of a column, a compare operator and a value:
 * example:
 * c1 > 3
 */
public class SQLCondition extends SQLQueryComponent {
    private String _value=null;
    private String _column=null;
    private String _compare=null;

    public SQLCondition() {
    }

    public SQLCondition(String column, String compare, String value) {
      _compare=compare;
      _column=column;
      _value=value;
    }

    @Override
    public String getString() {
        // The value is inserted as given, so a text literal must carry its own quotes; unset parts
        // print as "null".
        return _column+" "+_compare+" "+_value;
    }

    public String getColumn() {
        return _column;
    }

    public String getCompare() {
        return _compare;
    }

    public String getValue() {
        return _value;
    }

}
