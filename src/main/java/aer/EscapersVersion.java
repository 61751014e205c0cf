/*
 * Parses a dotted version string into integer parts and compares two versions part by part from
 * the left. The first differing part decides the result. When one version is a prefix of the
 * other, the longer one counts as newer, so 1.2.0 is NEWER than 1.2, and 1.2 is OLDER than 1.2.1.
 */
package aer;

import com.mysql.jdbc.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EscapersVersion {
    
    private final String _versionString;
    
    @Override
    public String toString() {
        return(_versionString);
    }

    
    public static  enum EscapersVersionCompare {
        NEWER,
        OLDER,
        SAME
    }
    
    ArrayList<Integer> _version =null;

    public EscapersVersion(String versionstring) {
        _versionString = versionstring;
        List<String> parts = StringUtils.split(versionstring,".",true);
        _version = new ArrayList<>();
        for (String part: parts) {
            // Each part must be a plain integer, or Integer.valueOf throws NumberFormatException
            // and no version is built.
            _version.add(Integer.valueOf(part));
        }
    }
    
    public ArrayList<Integer> parts() {
        return(_version);
    }
    
    
    public EscapersVersionCompare isNewerThan(EscapersVersion v) {
        int i=0;
        for (Integer part: this.parts()) {
            if (v.parts().size() < (i+1)) {
                return(EscapersVersionCompare.NEWER);
            }
            if (part>v.parts().get(i)) {
                return(EscapersVersionCompare.NEWER);
            }
            if (part<v.parts().get(i)) {
                return(EscapersVersionCompare.OLDER);
            }
            i++;
        }
        // Reached only when every part of this version matched; extra parts in v make this one
        // older.
        if (v.parts().size() > this.parts().size())  {
            return(EscapersVersionCompare.OLDER);
        }
        return(EscapersVersionCompare.SAME);
    }
    
}
