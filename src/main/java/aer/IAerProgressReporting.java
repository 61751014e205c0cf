package aer;

public interface  IAerProgressReporting {
    void reportAsComplete();
    /**
     * Receives how much of the total is done, plus a title and a message to show with it.
     */
    void reportProgress(int done, int total, String title, String message);
}
