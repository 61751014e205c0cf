// Stand-in for ftp4j's FTPIllegalReplyException, written for Aer; the FTP work is handed to Apache commons-net.
package it.sauronsoftware.ftp4j;

public class FTPIllegalReplyException extends Exception {

    public FTPIllegalReplyException(String message) {
        super(message);
    }
}
