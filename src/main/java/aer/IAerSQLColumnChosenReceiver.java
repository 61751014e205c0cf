package aer;

/**
 * Package-private callback that receives the chosen SQL column type.
 */
interface IAerSQLColumnChosenReceiver {
    public void columnChosen(String columnType);
}
