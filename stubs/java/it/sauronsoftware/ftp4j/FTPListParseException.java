// Stand-in for ftp4j's FTPListParseException, written for Aer; the FTP work is handed to Apache commons-net.
package it.sauronsoftware.ftp4j;

public class FTPListParseException extends Exception {

    public FTPListParseException(String message) {
        super(message);
    }
}
