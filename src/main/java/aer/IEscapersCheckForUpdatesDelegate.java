package aer;

public interface IEscapersCheckForUpdatesDelegate {
    void reportError();
    void reportThatCurrentVersionIsNewer();
    /**
     * Only the older-version outcome carries the notes of the newer version.
     */
    void reportThatCurrentVersionIsOlder(String notes);
    void reportThatCurrentVersionIsSame();
    void reportDone();
    void reportCancelComplete();
    void reportProgress(long bytesRead, long total);
    void reportInstalled();
    
}
