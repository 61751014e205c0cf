/*
 * Uploads files and folder trees over FTP with the ftp4j client and tests a remote folder. The
 * upload, copy and test entry points each open their own connection through getConnectedClient and
 * close it when done. getConnectedClient takes its settings from an AerServer when one was given,
 * or else from the constructor arguments. Overwrite answers from the GUI delegate are kept in
 * _overwriteAll for the life of the instance.
 */
package aer;

import escapers.EscapersLogging;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;
import it.sauronsoftware.ftp4j.FTPListParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

class AerFTPClient implements AerRemoteFileSystemClient {

    private final AerServer _server;
    /**
     * Once set by an OVERWRITEALL answer it stays set, so later uploads on this instance replace
     * existing files without asking.
     */
    private boolean _overwriteAll;
    private String _username;
    private String _password;
    private String _host;
    private int _port;
    private boolean _passive;
    
    @Override
    public void uploadFile(File file, String dest, IAerMicroProgressReporter progress, IAerSFTPGUIDelegate delegate) {
        FTPClient c = null;
        try {
            c = getConnectedClient();
            
            c.changeDirectory(dest);
            EscapersLogging.log("Directory:" + c.currentDirectory());
            
            // Fails here, before any question, when the local file can't be read.
            new FileInputStream(file).close();
            
            // An existing remote file is replaced without asking when there is no delegate (that
            // path returns early) or _overwriteAll is set; otherwise the delegate decides, and
            // DONOTOVERWRITE skips the upload.
            if (fileExistsInCurrentFolder(c,file.getName()))
            {
                if (!_overwriteAll) {
                    if (delegate == null) {
                        AerFTPClientHelper.uploadFileContents(c, file);
                        return;
                    }
                    IAerSFTPGUIDelegate.ShouldOverWriteFile res = delegate.requestPermissionToOverwrite(file.getName(), dest);
                    if (res == IAerSFTPGUIDelegate.ShouldOverWriteFile.OVERWRITE)
                        AerFTPClientHelper.uploadFileContents(c, file);
                    else if (res == IAerSFTPGUIDelegate.ShouldOverWriteFile.OVERWRITEALL) {
                        _overwriteAll = true;
                        AerFTPClientHelper.uploadFileContents(c, file);
                    }
                    else if (res == IAerSFTPGUIDelegate.ShouldOverWriteFile.DONOTOVERWRITE) {
                    }
                
                }
                else {
                    
                    AerFTPClientHelper.uploadFileContents(c, file);
                }
            }
            else {
                AerFTPClientHelper.uploadFileContents(c, file);
            }
            // Progress is reported once with the whole file length, also when the delegate's
            // answer skipped the upload.
            if (progress != null)
                progress.reportProgress(file.length());
            
        }
        catch(Exception ex) {
            EscapersLogging.log("EXCEPTION ON WRITE:");
            EscapersLogging.log(ex.getMessage());
            
            Aer.AerApp.reporting().report(AerReporting.ERROR, "There was an error writing the file \"" + file.getName() + "\".", ex.getMessage(), true);
            Aer.AerApp.reporting().reportActivity(AerReporting.ERROR, AerReporting.FILEACTIVITY, "There was an error writing the file \"" + file.getName() + "\".", ex.getMessage());
        }
        finally {
            AerFTPClientHelper.disconnect(c);
        }
    }
    
    AerFTPClient(AerServer server) {
        _server = server;
    }

    
    private FTPClient getConnectedClient() {
        // Server settings are re-read on every call, so a changed server takes effect on the next
        // connection and overrides the fields.
        if (server() != null) {
            _username = server().sftpUsername();
            _password = server().sftpPassword();
            _host = server().sftpHost();
            _port = server().getFileProtocolPort();
            _passive = server().getPassive();
        }
        try {        
            System.out.println("Getting a connected FTP client");
            FTPClient f = new FTPClient();
            
            // Passive mode is set before connect; binary type keeps file bytes unaltered. Any
            // failure is logged and null is returned.
            f.setPassive(_passive);
            f.connect(_host,_port);
            f.setType(FTPClient.TYPE_BINARY);
            f.login(_username, _password); 
            
            return f;
        } catch (IOException | IllegalStateException | FTPIllegalReplyException | FTPException ex) {
            Logger.getLogger(FTPRemoteFileSystemItem.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return null;
    }

    /**
     * Copies sourcePath into destPath recursively on one shared client. Example: folder /a/site
     * holding x.txt copied to /www creates /www/site if missing, then uploads x.txt after entering
     * /www/site.
     */
    public void lsFolderCopy(String sourcePath, String destPath, FTPClient c) {
        File localFile = new File(sourcePath);
        
        if(localFile.isFile()) {
            // Nothing is uploaded when destPath can't be entered.
            try {
                c.changeDirectory(destPath);
                AerFTPClientHelper.uploadFileContents(c,localFile,localFile.getName());
            } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException | FTPDataTransferException | FTPAbortedException ex) {
                Logger.getLogger(AerFTPClient.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        else {
            File[] files = localFile.listFiles();

            // Empty or unreadable folders are skipped entirely, so no remote folder is made for
            // them; the dot-name check applies only to folders, and dot-named files are still
            // uploaded.
            if (files != null && files.length > 0) {

                // hidden folders are skipped
                if (localFile.getName().startsWith(".")) {

                    return;
                }


                try {
                    // Each call re-enters its own destPath because recursing into children moves
                    // the shared client's current folder.
                    c.changeDirectory(destPath);
                }
                catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException ex) {
                    Logger.getLogger(AerFTPClient.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }

                if (fileExistsInCurrentFolder(c, localFile.getName())) {
                    EscapersLogging.log("Directory exists IsDir=" + localFile.getName());
                }
                else {
                    EscapersLogging.log("Creating dir " + localFile.getName());
                    // A failed createDirectory is only logged; the children are still attempted
                    // and fail one by one.
                    try {
                        c.createDirectory(localFile.getName());
                    } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException ex) {
                        Logger.getLogger(AerFTPClient.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                for (File file : files) {
                    lsFolderCopy(file.getAbsolutePath(), destPath + "/" + localFile.getName(),c);
                }
            }
        }
    }


    @Override
    public void lsFolderCopy(String path, String destinationFolder) {
        FTPClient f = this.getConnectedClient();
        if (f == null) return;
        lsFolderCopy(path,destinationFolder,f);
        AerFTPClientHelper.disconnect(f);
    }

    private AerServer server() {
        return _server;
    }

    private boolean fileExistsInCurrentFolder(FTPClient c, String currentName) {
        try {
            // True when the listing for that name returns at least one entry; any listing error
            // counts as absent.
            FTPFile[] arr = c.list(currentName);
            
            if (arr.length > 0)
                return true;
        } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException | FTPDataTransferException | FTPAbortedException | FTPListParseException ex) {
            Logger.getLogger(AerFTPClient.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    @Override
    public int test(String remoteFolderPath) {
        FTPClient c = this.getConnectedClient();
        
        // 10: not connected, 1: ok, 11: folder error
        if (c == null) return COULDNOTCONNECT;
        
        // The finally block closes the connection on both the passed and the failed path.
        try {
            c.changeDirectory(remoteFolderPath);
            return PASSED;
        } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException ex) {
            Logger.getLogger(AerFTPClient.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            AerFTPClientHelper.disconnect(c);
        }
        
        return COULDNOTUSEDIRECTORY;
    }
    
    AerFTPClient(String username, String password, String host, String port, boolean passive) {
        _username = username;
        _password = password;
        _host = host;
        // The port arrives as text; a non-numeric value throws NumberFormatException from the
        // constructor. With _server null, getConnectedClient uses these fields as given.
        _port = Integer.parseInt(port);
        _passive = passive;
        _server = null;
    }
    
}
