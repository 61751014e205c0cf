package aer;

import java.io.File;

//So that we can use the same items with our SFTP client
interface AerRemoteFileSystemClient {

    void lsFolderCopy(String source, String destination);
    void uploadFile( File file,String destinationPath, IAerMicroProgressReporter reporter, IAerSFTPGUIDelegate d);

    final static int COULDNOTCONNECT = 10;
    final static int COULDNOTUSEDIRECTORY = 11;
    final static int PASSED = 1;
    int test(String dir);

}
