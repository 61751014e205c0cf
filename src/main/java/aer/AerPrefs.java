/*
 * Stores each preference as a separate file named after its key in a per-user data directory.
 * Values are encrypted on write and decrypted on read. Boolean preferences fall back to built-in
 * defaults when their file does not exist yet.
 */
package aer;

import escapers.EscapersFileSystem;
import escapers.EscapersLogging;

import java.io.File;
import java.util.HashMap;

public class AerPrefs {
    /**
     * Key constants double as the file names under the data directory.
     */
    public static String SERVERS = "SERVERS";
    public static String WINDOWPOS = "WINDOWPOS";
    public static String SHOWQUERYBUILDER = "SHOWQUERYBUILDER";
    public static String REGO = "REGO";
    public static String TRIALSTARTED = "TS";
    public static String CHECKFORUPDATESONSTARTUP = "CHECKFORUPDATESONSTARTUP";
    public static String SHOWCODESTRUCTUREIFSOURCECONTAINSOBJECTS = "SHOWCODESTRUCTUREIFSOURCECONTAINSOBJECTS";


    public String getPref(String k)
    {
        String pathtopref = pathForPref(k);
        if (EscapersFileSystem.fileExists(pathtopref))
        {
            return readFileEncrypted(pathtopref);
        }
        return null;
    }
    /**
     * A stored value counts as true only if it reads "true", ignoring case; any other text is
     * false.
     */
    public boolean getBooleanPref(String k)
    {
        String pathtopref = pathForPref(k);
        if (EscapersFileSystem.fileExists(pathtopref))
        {
            return Boolean.parseBoolean(getPref(k));
        }
        else return getBooleanPrefDefault(k);
    }

    public static String getUserDataDirectory()
    {
        // App-store builds take the directory from the native call; other builds use a ".aer"
        // folder in the user's home.
        if (Aer.AerApp.isAppStore())
        {
            System.out.println("APPDIR: '"+ AerJNI.getApplicationSupportDirectory()+"'");
            return AerJNI.getApplicationSupportDirectory();
        }
        else return System.getProperty("user.home")+File.separator+".aer"+File.separator;
    }


    public void writeFileEncrypted(String path, String data) {
        data = EscapersEncryption.encrypt(data);
        EscapersFileSystem.writeFile(path,data);


    }

    public void setPref(String k, boolean v) {
        // The directory is created on the first write, so a write never targets a folder that does
        // not exist.
        if (!EscapersFileSystem.fileExists(getUserDataDirectory()))
        {
            EscapersFileSystem.mkDir(getUserDataDirectory());
        }
        String pathtopref = pathForPref(k);
        writeFileEncrypted(pathtopref,String.valueOf(v));
    }

    public void setPref(String k, String v) {
        if (!EscapersFileSystem.fileExists(getUserDataDirectory()))
        {
            EscapersFileSystem.mkDir(getUserDataDirectory());
        }
        String pathtopref = pathForPref(k);
        writeFileEncrypted(pathtopref,v);
    }

    /**
     * Logs the full path on each lookup; reads and writes both go through here.
     */
    private  String pathForPref(String k) {
        String path = getUserDataDirectory() +File.separator+ k;
        EscapersLogging.log(path);
        return path;
    }


    private  boolean getBooleanPrefDefault(String k) {
        HashMap<String,Boolean> hm = new HashMap<>();
        hm.put(CHECKFORUPDATESONSTARTUP,true);
        hm.put(SHOWQUERYBUILDER,false);
        hm.put(SHOWCODESTRUCTUREIFSOURCECONTAINSOBJECTS,true);
        return hm.get(k);
    }

    /**
     * Reads the raw file text and passes it through the decryption that matches
     * writeFileEncrypted.
     */
    private  String readFileEncrypted(String pathtopref) {
        String data = EscapersFileSystem.readFile(pathtopref);
        EscapersLogging.log("ABOUT TO DC: "+pathtopref);
        return EscapersEncryption.decrypt(data);
    }

}
