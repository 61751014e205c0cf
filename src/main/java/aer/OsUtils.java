/*
 * Finds the running application's folders from where its code was loaded and builds paths to
 * libraries, resources and the bundled editor page. runPath is the base of every path: it decodes
 * the code-source location and climbs two folders. codeMirrorPath first copies frameworks, library
 * objects, form templates, the editor folder and images from fixed local folders into the app,
 * each only when the source exists and the target does not. It then returns the packaged editor
 * page as a file URI, or a fixed fallback URL. Copy failures are logged rather than thrown.
 */
package aer;

import escapers.EscapersLogging;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public final class OsUtils
{
    /**
     * Cached os.name value; stays null until getOsName first reads the system property.
     */
    private static String OS = null;
    public static String getOsName()
    {
        if(OS == null) { OS = System.getProperty("os.name"); }
        return OS;
    }
    /**
     * Any OS name starting with Windows, such as "Windows 10", counts.
     */
    public static boolean isWindows()
    {
        return getOsName().startsWith("Windows");
    }

    /**
     * Logs the OS name on every call before testing it.
     */
    public static boolean isMac()
    {
        EscapersLogging.log(getOsName());
        return !getOsName().startsWith("Windows");
    }

    /**
     * Expects runPath to contain Aer.app and cuts just after its last occurrence: for
     * "/Applications/Aer.app/Contents", lastIndexOf gives 14 and 14 + 7 = 21, so the result is
     * "/Applications/Aer.app".
     */
    public static String fullPathToAerDotApp() {
        String runpath = runPath();
        int lastIndexOf = runpath.lastIndexOf("Aer.app");
        return runpath.substring(0,lastIndexOf + "Aer.app".length());
    }
    
    /**
     * Same cut as fullPathToAerDotApp but stops before the name, so the same example gives
     * "/Applications/". If Aer.app is absent, lastIndexOf is -1 and substring throws
     * StringIndexOutOfBoundsException.
     */
    public static String locationOfAerDotApp() {
        String runpath = runPath();
        int lastIndexOf = runpath.lastIndexOf("Aer.app");
        return runpath.substring(0,lastIndexOf);
    }
    
    /**
     * True when the run path contains either Aer.app or Program Files; each test calls runPath
     * again, and each of those calls logs.
     */
    public static boolean runningAsDotApp() {
        if (runPath().contains("Aer.app")) return true;
        if (runPath().contains("Program Files")) return true;
        return false;
    }
    
    /**
     * Takes the code source's URL path, the jar or classes folder, URL-decodes it so %20 becomes a
     * space, and returns its grandparent folder, so "/a/b/c/app.jar" gives "/a/b". On
     * UnsupportedEncodingException it logs and returns null.
     */
    static  String runPath() {	
    	try {
	    	String path = OsUtils.class.getProtectionDomain().getCodeSource().getLocation().getPath(); 
	        String decodedPath = URLDecoder.decode(path, "UTF-8"); 
	    	Aer.AerApp.internalLogging().log("RUNPATH : " + path);
	    	Aer.AerApp.internalLogging().log("RUNPATH : " + decodedPath);
	        File f = new File(decodedPath);    	
	        String contents = f.getParentFile().getParentFile().getPath();
	        Aer.AerApp.internalLogging().log("RUNPATH : " + contents);
	        return contents;
    	} catch (UnsupportedEncodingException ex) {
            Logger.getLogger(OsUtils.class.getName()).log(Level.SEVERE, null, ex);
        }	
    	return null;
    }
    
    static boolean fileExists(String path) {
        File f = new File(path);
        return f.exists();
    }
    
    /**
     * Every call repeats all the copy steps before resolving the page; once their targets exist,
     * each of those steps copies nothing.
     */
    static String codeMirrorPath() {                
        
        putFrameworksIntoApp();
        putServoObjectsIntoApp();
        putFormTemplatesIntoApp();
        putCodeMirrorIntoApp();
        putImagesIntoApp();        
        updatePListFile();

        String debugversion = "file:///Users/devuser/Dropbox/Projects/Aer/codemirror/editor.html";
        String packagedversion = packagedCodeMirrorPath();
        
    	Aer.AerApp.internalLogging().log("DEBUGVERSION : " + debugversion);
    	Aer.AerApp.internalLogging().log("PACKAGEDVERSION : " +packagedversion );
    	
        // The packaged file is checked as a plain path first and only then turned into a file: URI
        // for the web view.
        if (fileExists(packagedversion)) {
        	Aer.AerApp.internalLogging().log("USING PACKAGED");
            File f = new File(packagedversion);
            return f.toURI().toString();
        }
    	Aer.AerApp.internalLogging().log("USING DEBUG");        
        return debugversion;
    }

    private static boolean localURLExists(String path) {
        File f = new File(path);
        return f.exists();
    }

    private static String resourcesPath() {
        return runPath() + File.separator + "Resources";
    }
    
    /**
     * Inside Aer.app the library folder sits under Java, otherwise directly under the run path;
     * "/x/Aer.app/Contents" gives "/x/Aer.app/Contents/Java/lib".
     */
    static String libPath() {
        if (runPath().contains("Aer.app"))
            return runPath() + File.separator + "Java" + File.separator + "lib";
        else 
            return runPath() + File.separator + "lib";
    }
    
    /**
     * Joins the library name onto libPath and logs the result before returning it.
     */
    static String pathToLib(String lib) {
        String path = libPath() + File.separator + lib;        

        Aer.AerApp.internalLogging().log("LIBPATH TO LOAD: " + path);
        return path;        
    }

    /**
     * Runs codeMirrorPath, including all its copying, then swaps editor.html for sqleditor.html,
     * so the SQL page is expected in the same folder; String.replace changes every occurrence.
     */
    static String codeMirrorPathForSQL() {
        return codeMirrorPath().replace("editor.html", "sqleditor.html");
    }
    
    private static String packagedCodeMirrorPath() {
        return packageCodeMirrorDir() + File.separator + "editor.html";
    }

    private static String packageCodeMirrorDir() {
        return resourcesPath() + File.separator + "codemirror";
    }

    /**
     * Copies the whole editor folder, keeping file dates, only when the source exists and the
     * packaged folder does not, so an existing packaged folder is never refreshed.
     */
    private static void putCodeMirrorIntoApp() {
        
        File debugversion = new File("/Users/devuser/Dropbox/Projects/Aer/codemirror");
        File packageversion = new File(packageCodeMirrorDir());
        
        if(debugversion.exists() && (packageversion.exists() == false)) {
            try {
                FileUtils.copyDirectory(
                 
                    (debugversion),
                    (packageversion),
                    true
                );                
            } catch (IOException ex) {
                Logger.getLogger(OsUtils.class.getName()).log(Level.SEVERE, null, ex);
            }
        }        
    }

    /**
     * Copies one file into Resources under its own name, so "/d/manual.pdf" becomes
     * Resources/manual.pdf, with the same exists/not-exists guard and logged failures.
     */
    public static void copyDistItemIntoApp(String path) {

        File debugversion = new File(path);
        File packageversion = new File(resourcesPath() + "/" + debugversion.getName());
    
        Aer.AerApp.internalLogging().log("Copy " + debugversion.getAbsolutePath());    
        Aer.AerApp.internalLogging().log("To " + packageversion.getAbsolutePath());
        
        if(debugversion.exists() && (packageversion.exists() == false)) {
            try {
                FileUtils.copyFile(
                 
                    (debugversion),
                    (packageversion),
                    true
                );                
            } catch (IOException ex) {
                Logger.getLogger(OsUtils.class.getName()).log(Level.SEVERE, null, ex);
            }
        }        
        
    }
    
    /**
     * Each item goes through copyDistItemIntoApp, so a missing source file is skipped and the
     * other files are still copied.
     */
    private static void putImagesIntoApp() {
        copyDistItemIntoApp("/Users/devuser/Desktop/AerDist/monologo.png");
        copyDistItemIntoApp("/Users/devuser/Desktop/AerDist/title_logo.png");
        copyDistItemIntoApp("/Users/devuser/Desktop/AerDist/manual.pdf");
        
    }
    
    private static String plistPath() {
        return runPath() + File.separator + "Info.plist";
    }

    private static void updatePListFile() {
    }
    
    /**
     * Appends the file name as given to runPath/Resources.
     */
    static String pathToResource(String file) {
        return resourcesPath() + "/" + file;
    }
    
    /**
     * Starts the open command and returns without waiting for it; a null path becomes the text
     * "null", and launch failures are only logged.
     */
    static void openWithDefaultApp(String path) {
        try {
            // Pass the path as a single argument so paths with spaces stay intact
            Runtime.getRuntime().exec(new String[] {"open", String.valueOf(path)});
        } catch (IOException ex) {
            Logger.getLogger(OsUtils.class.getName()).log(Level.SEVERE, null, ex);
        }
    }    
    
    /**
     * Frameworks are copied to runPath/Frameworks rather than into Resources, with the same
     * copy-once guard.
     */
    private static void putFrameworksIntoApp() {
        
        File debugversion = new File("/Users/devuser/Dropbox/Projects/JNIDialogs/Frameworks");
        File packageversion = new File(packageFrameworksDir());
        
        if(debugversion.exists() && (packageversion.exists() == false)) {
            try {
                FileUtils.copyDirectory(
                 
                    (debugversion),
                    (packageversion),
                    true
                );                
            } catch (IOException ex) {
                Logger.getLogger(OsUtils.class.getName()).log(Level.SEVERE, null, ex);
            }
        }        
        
    }

    private static String packageFrameworksDir() {
        return runPath() + "/Frameworks";
    }
    
    /**
     * Both this folder and the form templates folder live under Resources and are the copy targets
     * of putServoObjectsIntoApp and putFormTemplatesIntoApp.
     */
    public static String servoLibraryObjectsDir() {
        return resourcesPath() + "/ServoLibraryObjects";
    }        

    public static String aerFormTemplatesDir() {
        return resourcesPath() + "/AerFormTemplates";
    }
    
    private static void putServoObjectsIntoApp() {        
        
        File debugversion = new File("/Users/devuser/Dropbox/ServoLibraryObjects");
        File packageversion = new File(servoLibraryObjectsDir());
        
        if(debugversion.exists() && (packageversion.exists() == false)) {
            try {
                FileUtils.copyDirectory(
                 
                    (debugversion),
                    (packageversion),
                    true
                );                
            } catch (IOException ex) {
                Logger.getLogger(OsUtils.class.getName()).log(Level.SEVERE, null, ex);
            }
        }        
        
    }
    
    private static void putFormTemplatesIntoApp() {        
        
        File debugversion = new File("/Users/devuser/Dropbox/Projects/AerFormTemplates");
        File packageversion = new File(OsUtils.aerFormTemplatesDir());
        
        if(debugversion.exists() && (packageversion.exists() == false)) {
            try {
                FileUtils.copyDirectory(
                 
                    (debugversion),
                    (packageversion),
                    true
                );                
            } catch (IOException ex) {
                Logger.getLogger(OsUtils.class.getName()).log(Level.SEVERE, null, ex);
            }
        }        
        
    }
    
}
