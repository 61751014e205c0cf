/*
 * Maps server file paths to web URLs and resolves relative URLs against a file's path, both for
 * one AerServer. A URL is made by replacing the server's initial FTP path with the server's URL. A
 * relative URL is resolved against the directory of another path into an absolute path with
 * forward slashes.
 */
package aer;

import escapers.EscapersLogging;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class AerPathWrangler {
    
    private final AerServer _server;

    AerPathWrangler(AerServer s) {
        _server = s;
    }
    
    public AerServer server() { return _server; }
    
    public String urlForPath(String path) {
        
        // One pass collapses double slashes: "/var//www/a.html" becomes "/var/www/a.html", but
        // "///" only shrinks to "//".
        path = path.replace("//","/");
        
        EscapersLogging.log("PATH: "+path);
        EscapersLogging.log("REPLACE THIS: "+server().initialFTPPath());
        EscapersLogging.log("WITH THIS:    "+server().url());
        // swap the first occurrence of the server's FTP root for its URL
        String urlout = StringUtils.replace(path, server().initialFTPPath() , server().url(), 1);
        
        return urlout;
    }

    /**
     * For partial "img/a.png" relative to "/www/site/index.html", getPath gives "www/site/", which
     * builds "/www/site//img/a.png". normalize then yields "/www/site/img/a.png"; "../b.css" would
     * give "/www/b.css", and stepping above the root yields null.
     */
    public String resolveRelativeURLToAbsoluteFilePath(String partial_url, String relative_to) {
        String justpath = FilenameUtils.getPath(relative_to);
        String fullpath = justpath+"/"+partial_url;
        fullpath = "/"+fullpath;
        String out = FilenameUtils.normalize(fullpath, true);
        
        EscapersLogging.log("PARTIAL : "+partial_url);
        EscapersLogging.log("RELATIVE TO : "+relative_to);
        EscapersLogging.log("DONE :    "+out);
        return out;
    }
}
