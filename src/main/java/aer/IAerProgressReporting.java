package aer;

public interface  IAerProgressReporting {
    void reportAsComplete();
    /**
     * Receives the previous and current percentages together, plus a status message and an
     * activity label.
     */
    void reportProgress(int lastpercentagedone, int currentpercenttage, String message, String doingwhat);
}
