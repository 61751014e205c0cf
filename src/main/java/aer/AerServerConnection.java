/*
 * A plain map from the public string keys to connection values; set overwrites any earlier value
 * and get returns null for a key never set.
 */
package aer;

import java.util.HashMap;

public class AerServerConnection {
    
    HashMap<String, String> _info = new HashMap<>();

    public static String FILESHOST = "FILESHOST";
    public static String FILESPATH = "FILESPATH";
    public static String DBHOST = "DBHOST";
    public static String DBDATABASE = "DBDATABASE";
    public static String DBUSERNAME = "DBUSERNAME";
    public static String DBPASSWORD = "DBPASSWORD";
    
    public String get(String p) {
        return _info.get(p);
    }

    public void set(String p, String v) {
        _info.put(p, v);
    }
    
}
