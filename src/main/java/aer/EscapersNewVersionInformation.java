/*
 * Describes an available update, built from a map holding "version" and "location" strings, and
 * later records where the update file was saved locally. The local file stays null until
 * setLocalLocationOfUpdateFile is called.
 */
package aer;

import java.io.File;
import java.util.HashMap;

public class EscapersNewVersionInformation {
    
    private EscapersVersion _version;
    private final String _location;
    private File _localLocation;

    public EscapersNewVersionInformation( HashMap info ) {
        _version = new EscapersVersion((String)info.get("version"));
        _location = (String)info.get("location");
    }
    
    EscapersVersion version() {
        return(_version);
    }

    String location() {
        return(_location);
    }
    
    void setLocalLocationOfUpdateFile(File file) {
        _localLocation = file;
    }
    
    public File getLocalLocationOfUpdateFile() {
        return(_localLocation);
    }
    
}
