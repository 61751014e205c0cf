// Stand-in for ftp4j's FTPDataTransferListener, written for Aer; the FTP work is handed to Apache
// commons-net.
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {

    void started();

    /**
     * Called with the size of each block as it moves, not a running total.
     */
    void transferred(int length);

    void completed();

    void aborted();

    void failed();
}
