/*
 * Sorts remote items into HTML, image or PHP by lower-casing their extension and testing it with
 * endsWith against short lists that are rebuilt on every call.
 */
package aer;

import java.util.ArrayList;

public class RemoteFileSystemItemHelper {

    static ArrayList<String> acceptableHTMLFileExtensions() {
        ArrayList<String> extensions = new ArrayList<>();
        extensions.add("htm");
        extensions.add("html");
        extensions.add("xhtml");
        return extensions;
    }
    
    /**
     * Because endsWith is used, "HTML" and "shtml" both match "html", while an empty extension
     * matches nothing.
     */
    public static boolean isHTML(RemoteFileSystemItem item) {
                
        for(String extension : acceptableHTMLFileExtensions()) {
            if (item.fileExtension().toLowerCase().endsWith(extension))
                return true;
        }
        return false;        
    }    

    static ArrayList<String> imageFileExtensions() {
        ArrayList<String> extensions = new ArrayList<>();
        extensions.add("png");
        extensions.add("jpg");
        extensions.add("gif");
        return extensions;
    }
    
    /**
     * "JPG" matches after lower-casing, but "jpeg" does not end with any listed extension, so it
     * gives false.
     */
    static boolean isImage(RemoteFileSystemItem fd) {
        for(String extension : imageFileExtensions() ) {
            if (fd.fileExtension().toLowerCase().endsWith(extension)) {
                return true;
            }
        }
        return false;
    }    
    
    /**
     * "PHP" matches after lower-casing, and so does any extension that ends in php.
     */
    static boolean isPHP(RemoteFileSystemItem fd) {
        if (fd.fileExtension().toLowerCase().endsWith("php")) return true;
        return false;
    }
    
    
}
