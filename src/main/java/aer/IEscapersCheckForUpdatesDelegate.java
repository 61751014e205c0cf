package aer;

public interface IEscapersCheckForUpdatesDelegate {
    void reportError();
    void reportThatCurrentVersionIsNewer();
    /**
     * Only the older-version outcome carries a path, to a temporary file.
     */
    void reportThatCurrentVersionIsOlder(String tempfilepath);
    void reportThatCurrentVersionIsSame();
    void reportDone();
    void reportCancelComplete();
    void reportProgess(long percent, long rate);
    void reportInstalled();
    
}
