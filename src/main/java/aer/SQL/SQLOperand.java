/*
 * A query component holding one bare token, which getString and getOperand both return unchanged.
 */
package aer.SQL;

public class SQLOperand extends SQLQueryComponent {
    private String _op=null;
    public SQLOperand() {
    }
    public SQLOperand(String op) {
        _op=op;
    }
    @Override
    public String getString() {
        return _op;
    }
    public String getOperand() {
        return _op;
    }
}
