// Stand-in for ftp4j's FTPException, written for Aer; the FTP work is handed to Apache commons-net.
package it.sauronsoftware.ftp4j;

public class FTPException extends Exception {

    public FTPException(String message) {
        super(message);
    }
}
