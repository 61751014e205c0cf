/*
 * Turns nine per-role flags into a Unix mode: each role's read, write and execute flags sum to one
 * digit (4, 2, 1), and the owner, group and others digits form an octal string.
 */
package aer;

import java.util.HashMap;

public class AerRemoteChmod {
    
    /**
     * Every one of the nine permissions must be set first, because an unset key yields null and
     * unboxing it in concoct throws.
     */
    HashMap<AerRemoteFileInfo.Permission,Boolean> _perms = new HashMap<>();

    public void setPermission(AerRemoteFileInfo.Permission x,boolean allowed) {
       _perms.put(x, allowed);
    }
    
    int asJSchInt() {
        // For example, "644" parses in base 8 to 420.
        return Integer.parseInt(asOctalString(),8);
    }

    private int concoct(Boolean read,Boolean write,Boolean exec) {
        int out = 0;
        if (read) {
            out += 4;
        }
        if (write) {
            out += 2;
        }
        if (exec) {
            out += 1;
        }

        return out;
    }

    String asOctalString() {
        int owner = concoct(_perms.get(AerRemoteFileInfo.Permission.OWNERREAD),_perms.get(AerRemoteFileInfo.Permission.OWNERWRITE),_perms.get(AerRemoteFileInfo.Permission.OWNEREXEC));
        int group = concoct(_perms.get(AerRemoteFileInfo.Permission.GROUPREAD),_perms.get(AerRemoteFileInfo.Permission.GROUPWRITE),_perms.get(AerRemoteFileInfo.Permission.GROUPEXEC));
        int others = concoct(_perms.get(AerRemoteFileInfo.Permission.OTHERSREAD),_perms.get(AerRemoteFileInfo.Permission.OTHERSWRITE),_perms.get(AerRemoteFileInfo.Permission.OTHERSEXEC));
        return String.format("%d%d%d",owner,group,others);
    }
}
