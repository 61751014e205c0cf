// Stand-in for ftp4j's FTPDataTransferException, written for Aer; the FTP work is handed to Apache commons-net.
package it.sauronsoftware.ftp4j;

public class FTPDataTransferException extends Exception {

    public FTPDataTransferException(String message) {
        super(message);
    }
}
