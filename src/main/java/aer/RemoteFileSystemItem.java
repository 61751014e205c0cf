package aer;

import java.util.ArrayList;

/**
 * Protocol-independent view of a remote file or folder; RemoteFileSystemItemFactory picks the
 * implementation from the server's protocol.
 */
public interface RemoteFileSystemItem {

    AerServer server();
    
    String fullPath();
    
    String getFilename();

    void readToFile(String read);

    void writeFileContents(String remotereferenceFileContentsSvnBASE);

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

    void readToFile(String cacheLocal, IAerMicroProgressReporter prgessReporter);

    String directory();

    String fileExtension();

    void chmod(AerRemoteChmod get);

    public ArrayList<RemoteFileSystemItem> list();
    
}
