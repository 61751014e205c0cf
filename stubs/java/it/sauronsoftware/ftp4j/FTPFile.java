// Stand-in for ftp4j's FTPFile, written for Aer; the FTP work is handed to Apache commons-net.
package it.sauronsoftware.ftp4j;

public class FTPFile {

    public static final int TYPE_FILE = 0;
    public static final int TYPE_DIRECTORY = 1;

    private final String _name;
    private final int _type;

    FTPFile(org.apache.commons.net.ftp.FTPFile file) {
        _name = file.getName();
        _type = file.isDirectory() ? TYPE_DIRECTORY : TYPE_FILE;
    }

    public String getName() {
        return _name;
    }

    public int getType() {
        return _type;
    }
}
