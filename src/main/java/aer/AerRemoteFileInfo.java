/*
 * Holds what a remote listing reports about one item. Size and modification time come from SFTP
 * attributes or an FTP listing. A Unix-style permission string is read by character position to
 * answer per-role checks.
 */
package aer;

import com.jcraft.jsch.SftpATTRS;

import escapers.EscapersLogging;

import java.util.ArrayList;
import java.util.Collections;

public class AerRemoteFileInfo {

    private long _size;
    private String _modTime;
    private String _permissionString;
    private RemoteFileSystemItem _file;

    boolean getPermission(Permission permission) {
        int index =  indexForPermission(permission);
        // Any character other than '-' counts as granted. The string must be set beforehand and
        // must cover all ten positions.
        return _permissionString.charAt(index) != '-';
    }

    private int indexForPermission(Permission permission) {
        // The leading null shifts each permission one place, so OWNERREAD is index 1, skipping the
        // type character at index 0 of a string such as -rw-r--r--. OTHERSEXEC lands on index 9.
        Permission[] permsarr = {null,
            Permission.OWNERREAD,Permission.OWNERWRITE,Permission.OWNEREXEC,
            Permission.GROUPREAD,Permission.GROUPWRITE,Permission.GROUPEXEC,
            Permission.OTHERSREAD,Permission.OTHERSWRITE,Permission.OTHERSEXEC};
        ArrayList<Permission> perms = new ArrayList<>();
        Collections.addAll(perms,permsarr);

        return perms.indexOf(permission);
    }
    
    long getSize() {
        return _size;
    }

    void setLstat(SftpATTRS lstat) {
       setSizeAndModTime(lstat.getSize(), lstat.getMtimeString());
    }

    /**
     * What an FTP listing gives of the file.
     */
    void setSizeAndModTime(long size, String modTime) {
       _size = size;
       _modTime = modTime;
    }

    String getModTime() {
        return _modTime;
    }
    
    enum Permission {OWNERREAD,OWNERWRITE,OWNEREXEC,
    GROUPREAD,GROUPWRITE,GROUPEXEC,
    OTHERSREAD,OTHERSWRITE,OTHERSEXEC};

    void setPermissionsString(String permissionString) {
        EscapersLogging.log(permissionString);
       _permissionString = permissionString;
    }

    void setFile(RemoteFileSystemItem file) {
       _file = file;
    }
}
