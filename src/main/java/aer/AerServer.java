/*
 * Holds one server's settings as string key/value pairs in a single map, with typed accessors that
 * parse ports and flags and supply defaults when a key is absent. The public static strings are
 * the keys, read through get and written through put. Changes are kept only when save,
 * saveTableSettings or the first randomizedCredentialsCode call hands off to the application's
 * server list. It also carries per-table settings, saved queries and recent items, and builds path
 * wranglers and database connections around itself.
 */
package aer;

import aer.SQL.SQLSavedQueries;

import escapers.EscapersStrings;

import java.sql.Connection;
import java.util.HashMap;

import javafx.scene.paint.Color;

public class AerServer { 

    /**
     * These three strings are values stored under FILEPROTOCOL, not keys; getFileProtocol and the
     * isXProtocol checks compare against them.
     */
    public static String FTPS_PROTOCOL = "FTPS_PROTOCOL";
    public static String FTP_PROTOCOL = "FTP_PROTOCOL";
    public static String SFTP_PROTOCOL = "SFTP_PROTOCOL";

    /**
     * Each constant below is the map key it looks up, equal to its own name, except UTF8, whose
     * key is MYSQLUTF8.
     */
    public static String PRETTYNAME = "PRETTYNAME";
    public static String FTPHOST = "FTPHOST";
    public static String FTPUSERNAME = "FTPUSERNAME";
    public static String FTPPASSWORD = "FTPPASSWORD";
    public static String FTPPATH = "FTPPATH";
    public static String DBHOST = "DBHOST";
    public static String DBUSERNAME = "DBUSERNAME";
    public static String DBPASSWORD = "DBPASSWORD";
    public static String DBDB = "DBDB";
    public static String FTPPORT = "FTPPORT";
    public static String URL = "URL";
    public static String CREDENTIALSCODE = "CREDENTIALSCODE";
    public static String ICON = "ICON";
    static String PATHTOERRORLOG = "PATHTOERRORLOG";
    public static String COLOR = "COLOR";
    static String DBPORT = "DBPORT";
    static String FILEPROTOCOL = "FILEPROTOCOL";
    public static String PASSIVEFTP = "PASSIVEFTP";
    public static String SSHTUNNELLINGENABLED = "SSHTUNNELLINGENABLED";
    public static String SSHUSERNAME = "SSHUSERNAME";
    public static String SSHPASSWORD = "SSHPASSWORD";
    public static String SSHPORT = "SSHPORT";
    public static String SSHHOST = "SSHHOST";
    public static String SSHBINDPORT = "SSHBINDPORT";
    public static String UTF8 = "MYSQLUTF8";

    /**
     * Every setting lives here as a string; ports and booleans are parsed again on each read, so a
     * put takes effect on the next accessor call.
     */
    HashMap<String, String> _dict = null;
    /**
     * Per-table settings keyed by table name; a second save for the same name replaces the first.
     */
    HashMap<String, AerTableSettings> _tablesettings = null;
    AerSimpleSavedQueries _simpleSavedQueries = null;
    SQLSavedQueries _savedQueries = null;
    AerServerRecentItems _recentItems = null;
    
    public AerServer()
    {
        _dict = new HashMap<>();
        _tablesettings = new HashMap<>();
        _simpleSavedQueries =  new AerSimpleSavedQueries();
        _savedQueries =  new SQLSavedQueries();
        _recentItems = new AerServerRecentItems();
    }

    /**
     * A new wrangler is built on every call, around this server as it is at that moment;
     * urlForFile relies on it.
     */
    public AerPathWrangler pathWrangler()
    {
        return new AerPathWrangler(this);
    }
    
    /**
     * A stored COLOR is parsed as a web colour string such as "#FAF0E6"; Color.web throws
     * IllegalArgumentException on text it cannot parse. Without the key the default blue is used.
     */
    public Color getColor() {
        if (_dict.containsKey(COLOR))
            return Color.web(_dict.get(COLOR));
        
        return AerUI.macBlue();
    }

    public String get(String k)
    {
        return _dict.get(k);
    }
    
    public void put(String k, String v)
    {
        _dict.put(k, v);
    }

    public String prettyName()
    {
        return get(PRETTYNAME);
    }
    
    public String initialFTPPath()
    {
        return get(FTPPATH);
    }
    
    public String url()
    {
        return get(URL);
    }
    
    public String urlForFile(RemoteFileSystemItem item)
    {
        return pathWrangler().urlForPath(item.fullPath());
    }
    
    public String databaseHost()
    {
        return get(DBHOST);
    }
    
    public String databaseName()
    {
        return get(DBDB);
    }
    
    public String randomizedCredentialsCode()
    {
        // generated once on first use and stored with the server settings
        String g = get(CREDENTIALSCODE);
        if (g == null)
        {
            // Stored with put before the save, so the saved settings include it and every later
            // call finds it in _dict and returns the same 10 characters.
            String r = EscapersStrings.randomString(10);
            put(CREDENTIALSCODE, r);
            Aer.AerApp.servers().save();
            return r;
        }
        return g;
    }
    
    public String databaseUsername()
    {
        return get(DBUSERNAME);
    }
    
    public String databasePassword()
    {
        return get(DBPASSWORD);
    }

    /**
     * Replaces any entry for this table name, then saves through the application's server list.
     */
    void saveTableSettings(String tablename, AerTableSettings settings) {
        _tablesettings.put(tablename, settings);
        save();
    }

    /**
     * Delegates to the application's server list; this object does not write its own settings.
     */
    public void save() {
        Aer.AerApp.servers().save();
    }
    
    AerSimpleSavedQueries simpleSavedQueries()
    {
        return _simpleSavedQueries;
    }

    AerTableSettings getTableSettings(String tablename) {
        return _tablesettings.get(tablename);
    }

    
    void delete()
    {
        Aer.AerApp.servers().delete(this);
    }

    /**
     * Each call builds a fresh DatabaseAccess for the named database and returns the connection it
     * creates.
     */
    Connection createDatabaseConnection(String dbname) 
    {
        DatabaseAccess dba = new DatabaseAccess(this, dbname);
        return dba.createConnection();
    }

    void setDatabaseName(String db) 
    {
        put(DBDB, db);
    }

    /**
     * Built from FTPHOST and DBHOST; a key that is not set appears as the text "null".
     */
    String getDescription() {
        return "SFTP: " + sftpHost() + ", MySQL: " + databaseHost();
    }

    String sshHost() {
        return get(SSHHOST);
    }

    String sshUsername() {
        return get(SSHUSERNAME);
    }
    
    String sshPassword() {
        return get(SSHPASSWORD);
    }
    
    /**
     * Defaults to 22 when SSHPORT is not set; a non-numeric value makes parseInt throw
     * NumberFormatException.
     */
    int sshPort()
    {
        String port = get(SSHPORT);
        if (port == null)
            port = "22";
        return Integer.parseInt(port);
    }
    
    String sftpHost() {
        return get(FTPHOST);
    }
    
    String sftpUsername() {
        return get(FTPUSERNAME);
    }
    
    String sftpPassword() {
        return get(FTPPASSWORD);
    }
    
    /**
     * Same rule as sshPort: 22 when FTPPORT is not set.
     */
    int sftpPort() {
        String port = get(FTPPORT);
        if (port == null)
            port = "22";
        return Integer.parseInt(port);
    }
    
    SQLSavedQueries savedQueries() {
        return _savedQueries;
    }

    String pathToErrorLog() {
        return get(PATHTOERRORLOG);
    }

    void setPathToErrorLog(String arg) {
        put(PATHTOERRORLOG, arg);
    }

    public String databaseHostInRelationToWebServer() {
        
        // database on the same host as the file server is reached locally
        if (databaseHost().equals(sftpHost()))
            return "127.0.0.1";
        
        return databaseHost();
    }

    /**
     * Returned as a string, 3306 when DBPORT is not set; databasePort converts it to an int.
     */
    String getDBPort() {
        
        String port = get(DBPORT);
        if (port == null)
            port = "3306";
        
        return port;
    }
    
    /**
     * 5522 when SSHBINDPORT is not set; bindPort converts it to an int.
     */
    private String getBindPort() {
        String port = get(SSHBINDPORT);
        if (port == null)
            port = "5522";
        
        return port;
    }

    /**
     * With FILEPROTOCOL not set the server counts as SFTP, so isSFTPProtocol is true and
     * isFTPProtocol and isFTPSProtocol are false.
     */
    String getFileProtocol() {
        String prot = get(FILEPROTOCOL);
        if (prot == null)
            prot = SFTP_PROTOCOL;
        
        return prot;
    }

    boolean isFTPProtocol()
    {
        return(getFileProtocol().equals(FTP_PROTOCOL));            
    }

    
    boolean isSFTPProtocol()
    {
        return(getFileProtocol().equals(SFTP_PROTOCOL));            
    }
    
    /**
     * Unlike sftpPort there is no default: a missing FTPPORT passes null to parseInt, which throws
     * NumberFormatException.
     */
    int getFileProtocolPort()
    {
        return Integer.parseInt(get(FTPPORT));            
    }
    
    /**
     * An absent key gives false; otherwise Boolean.parseBoolean gives true only for "true" in any
     * letter case. getTunnelling reads the same key the same way.
     */
    boolean getSSHTunnellingEnabled() {
        String value = get(SSHTUNNELLINGENABLED);
        if (value == null)
            return false;
        
        return Boolean.parseBoolean(value);
    }

    boolean getUTF8() {
        String value = get(UTF8);
        if (value == null)
            return false;
        
        return Boolean.parseBoolean(value);
    }

    boolean getPassive() {
        String value = get(PASSIVEFTP);
        if (value == null)
            return false;
        
        return Boolean.parseBoolean(value);
    }

    

    boolean isFTPSProtocol() {
        return(getFileProtocol().equals(FTPS_PROTOCOL)); 
    }


    boolean getTunnelling() {
        String value = get(SSHTUNNELLINGENABLED);
        if (value == null)
            return false;
        
        return Boolean.parseBoolean(value);            
    }

    /**
     * new Integer(String) parses like Integer.parseInt, and the result is unboxed on return.
     */
    int databasePort() {
        return new Integer(getDBPort());
    }

    int bindPort() {
        return new Integer(getBindPort());
    }
    
    /**
     * True when DBHOST is non-empty; the length call requires DBHOST to be set.
     */
    public boolean databaseAvailable() 
    {
        return databaseHost().length() > 0;
    }

    /**
     * Checked in the order FTP, SFTP, FTP/S; "Files" is returned only when FILEPROTOCOL holds some
     * other string.
     */
    String prettyFileProtocol() {
        if (isFTPProtocol()) {
            return "FTP";
        }
        if (isSFTPProtocol()) {
            return "SFTP";
        }
        if (isFTPSProtocol()) {
            return "FTP/S";
        }
        
        return "Files";
    }

    /**
     * Creates the list if the field is null, so callers always receive an object.
     */
    public AerServerRecentItems recentItems() {
        if (_recentItems == null) {
            _recentItems = new AerServerRecentItems();
        }
        return(_recentItems);
    }
}
