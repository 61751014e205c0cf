/*
 * Chooses the remote item implementation from the server's protocol: FTP is tested first, then
 * FTPS, and any other server, including one that matches neither, gets SFTP.
 */
package aer;

public class RemoteFileSystemItemFactory {
    
    static RemoteFileSystemItem create(String path, AerServer server, boolean isdir) {
        if(server.isFTPProtocol()) {
            return new FTPRemoteFileSystemItem(path, server, isdir);            
        }
        else if(server.isFTPSProtocol()) {
            return new FTPSRemoteFileSystemItem(path, server, isdir);            
        }
        else {
            return new SFTPRemoteFileSystemItem(path, server, isdir);                        
        }
    }

    /**
     * Same protocol choice, but the location is given as a folder plus a file tail instead of one
     * full path.
     */
    static RemoteFileSystemItem create(String dir, String filetail, AerServer server, boolean isdir) {
        if(server.isFTPProtocol()) {
            return new FTPRemoteFileSystemItem(dir, filetail, server, isdir);            
        }
        else if(server.isFTPSProtocol()) {
            return new FTPSRemoteFileSystemItem(dir, filetail, server, isdir);            
        }
        else {
            return new SFTPRemoteFileSystemItem(dir, filetail, server, isdir);                        
        }
    }

    
}
