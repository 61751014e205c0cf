/*
 * Describes one recently opened entry as a kind plus a path, built only through makeFileItem,
 * which sets the FILEPATH kind and a normalized path; isSameAs compares two entries and prettyName
 * formats one for display.
 */
package aer;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class AerServerRecentItem {
    
    public  String _path;
    public  String _kind;
    
    public static String FILEPATH = "FILEPATH";
    
    public static AerServerRecentItem makeFileItem(String path) {
        
        // FilenameUtils.normalize collapses "." and ".." segments and returns null when ".."
        // climbs above the root.
        path = FilenameUtils.normalize(path);
        
        AerServerRecentItem p = new AerServerRecentItem();
        p.setKind(FILEPATH);
        p.setPath(path);
        return p;
        
    }
    
    private void setPath(String path) {
        _path = path;
    }
    
    public String getKind() {
        return _kind;
    }
    
    public String getPath() {
        return _path;
    }
    
    private void setKind(String kind) {
        _kind = kind;
    }
    
    boolean isSameAs(AerServerRecentItem r) {
        
        String path1 = r.getPath();
        String path2 = this.getPath();
        
        // Removing every "/" makes "/a/b/" and "a/b" count as the same path; backslashes are left
        // as they are.
        path1 = StringUtils.replace(path1, "/", "");
        path2 = StringUtils.replace(path2, "/", "");
        
        return ((this.getKind().equals(r.getKind())) && (path1.equals(path2)));
    }
    
    // File name followed by its folder path
    String prettyName() {
        
    // For "docs/a.txt" this gives "a.txt (docs/)".
    return FilenameUtils.getName(_path) + " (" + FilenameUtils.getFullPath(_path) +")";
        
    }

    
}
