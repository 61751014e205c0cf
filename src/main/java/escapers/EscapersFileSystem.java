/*
 * Static helpers for paths and files, built on java.io.File and Commons IO: existence checks,
 * directory creation, string reads and writes, path tidying, temp file names and listings. Read
 * and write failures are logged at SEVERE rather than thrown, and readFile returns null on
 * failure. Paths are handled as '/'-separated strings throughout.
 */
package escapers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class EscapersFileSystem {

    public static boolean fileExists(String filePathString){
        File f = new File(filePathString);
        return f.exists();
    }

    /**
     * Builds every prefix of the tidied path, then lists them longest first with the path itself
     * included; for "/a/b/c/" the split gives "", "a", "b", "c", the prefixes are "", "/a", "/a/b"
     * and "/a/b/c", and after the empty one is dropped the result is /a/b/c, /a/b, /a.
     */
    public static ArrayList<String> allParentDirectories(String path) {
        path = tidyPath(path);
        ArrayList<String> paths = new ArrayList<String>();
        String[] bits = path.split("/");
        for (String bit : bits) {
            if (paths.isEmpty()) {
                paths.add(bit);
            } else {
                paths.add(paths.get(paths.size() - 1) + "/" + bit);
            }
        }
        paths.remove("");
        Collections.reverse(paths);
        return paths;
    }

    public static void mkDir(String dir) {
        File f = new File(dir);
        // mkdir creates only the last path element, and its true or false result is dropped.
        f.mkdir();
    }

    public static void writeFile(String path, String v) {
        try {
            FileUtils.writeStringToFile(new File(path), v);
        } catch (IOException ex) {
            Logger.getLogger(EscapersFileSystem.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static String readFile(String path) {
        try {
            return FileUtils.readFileToString(new File(path));
        } catch (IOException ex) {
            Logger.getLogger(EscapersFileSystem.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    public static void writeFile(File f, String v) {
        try {
            FileUtils.writeStringToFile(f, v);
        } catch (IOException ex) {
            Logger.getLogger(EscapersFileSystem.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * One regex pass collapses each '//' pair, so '///' becomes '//'; a single trailing '/' is
     * then removed, e.g. '/x//y/' gives '/x/y'.
     */
    public static String tidyPath(String s) {
        s = s.replaceAll("//", "/");
        if (s.endsWith("/")) {
            s = StringUtils.removeEnd(s, "/");
        }
        return s;
    }

    public static String makeAbsolute(String s) {
        if (s.startsWith("/")) {
            return s;
        }
        return "/" + s;
    }

    public static String prettyTailForPath(String parent) {
        return FilenameUtils.getName(parent);
    }

    /**
     * The random UUID keeps names apart; ext is appended as given, so it must include its dot,
     * e.g. '.txt'.
     */
    public static String tmpFilePath(String ext) {
        return tmpDir() + "/" + EscapersStrings.randomString() + ext;
    }

    public static String tmpDir() {
        return System.getProperty("java.io.tmpdir") ;
    }

    public static void fileOrDirExists(String pathToFlux) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Matches by plain name suffix, so ext 'html' also matches 'page.xhtml'; a missing folder
     * makes listFiles return null and the loop throw.
     */
    public static ArrayList<File> listFilesWithExtension(File folder, String ext) {
        File[] listFiles = folder.listFiles();
        ArrayList<File> files = new ArrayList<>();
        for (File f: listFiles){
            if (f.getName().endsWith(ext)){
                files.add(f);
            }
        }
        return files;
    }

    /**
     * Swaps the last path element, e.g. '/a/b.txt' with 'c.txt' gives '/a/c.txt'; a bare name has
     * no parent, giving 'null/c.txt'.
     */
    public static String changeFileTail(String fullpath, String newtail) {
        File f = new File(fullpath);
        return f.getParent() +"/"+newtail;
    }
      
}
