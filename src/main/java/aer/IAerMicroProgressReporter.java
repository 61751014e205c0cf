/*
 * Callback contract that receives progress values as longs during downloads.
 */
package aer;

public interface IAerMicroProgressReporter {
    public void reportProgress(long progress);
}
