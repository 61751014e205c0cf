/*
 * Common contract for a file or folder on a remote server, covering reading, writing, listing,
 * renaming, deleting, permissions and file info; RemoteFileSystemItemFactory picks the protocol
 * implementation.
 */
package aer;

import java.util.ArrayList;

public interface RemoteFileSystemItem {

    AerServer server();
    
    String fullPath();
    
    String getFilename();

    void readToFile(String localPath);

    void writeFileContents(String localPath);

    void mkdir();

    boolean write(String data);
    
    boolean exists();

    void rename(String filename);

    boolean isDir();

    void delete();

    RemoteFileSystemItem makeCopyOfThis();

    void setFileTail(String filetail);

    String read();

    AerRemoteFileInfo getFileInfo();

    /**
     * Same as readToFile(String) but also passes a reporter for transfer progress.
     */
    void readToFile(String localPath, IAerMicroProgressReporter progressReporter);

    String directory();

    String fileExtension();

    void chmod(AerRemoteChmod chmod);

    public ArrayList<RemoteFileSystemItem> list();
    
}
