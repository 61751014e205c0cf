// Stand-in for ftp4j's FTPAbortedException, written for Aer; the FTP work is handed to Apache commons-net.
package it.sauronsoftware.ftp4j;

public class FTPAbortedException extends Exception {

    public FTPAbortedException(String message) {
        super(message);
    }
}
