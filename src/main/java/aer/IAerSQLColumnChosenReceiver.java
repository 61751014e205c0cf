package aer;

/**
 * Package-private callback that receives the chosen SQL column's name.
 */
interface IAerSQLColumnChosenReceiver {
    public void columnChosen(String columnname);
}
