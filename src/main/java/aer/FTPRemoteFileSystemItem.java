/*
 * Represents one file or directory on a plain FTP server and carries out remote operations on it
 * through the ftp4j client. Each operation opens its own connection through getConnectedClient,
 * runs its commands and then disconnects, so no connection state is shared between calls or
 * between instances. An item's location is a directory string plus a name, and fullPath joins the
 * two with a slash. The name comes from a directory listing entry when one is held, and from the
 * stored tail otherwise. Failures are mostly logged and swallowed, leaving a default result such
 * as false, null or an empty list, while write also reports the failure to the user.
 */
package aer;

import escapers.EscapersFileSystem;
import escapers.EscapersLogging;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;
import it.sauronsoftware.ftp4j.FTPListParseException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class FTPRemoteFileSystemItem implements RemoteFileSystemItem {

    /**
     * Directory part of the location. The path constructor guarantees a leading slash; the other
     * constructors store whatever they are given.
     */
    private String _dir;
    private final AerServer _server;
    /**
     * Name used only while no listing entry is held. Once _ftpfile is set, getFilename ignores it.
     */
    private String _filetail;
    /**
     * Directory flag, chosen either by the caller or by the listing entry's type. delete relies on
     * this flag instead of asking the server.
     */
    private boolean _isDir;
    /**
     * Set only by the listing constructor. When present, its name overrides _filetail.
     */
    private FTPFile _ftpfile;

    /**
     * Splits a whole path into directory and name. For "docs/readme.txt", Commons IO gives the
     * directory "docs/" and the name "readme.txt", and the directory then becomes "/docs/". For a
     * bare "readme.txt", the directory is "", which becomes "/".
     */
    public FTPRemoteFileSystemItem(String path, AerServer server, boolean isdir) {
        _server = server;
        path = EscapersFileSystem.tidyPath(path);
        System.out.println("GET : '" + path + "'");
        _dir = FilenameUtils.getFullPath(path);
        System.out.println("TO : '" + _dir + "'");
        
        // A null directory from Commons IO falls back to root. A relative directory is anchored at
        // root, so server paths stay absolute.
        if (_dir == null) {
            _dir = "/";
        } else if (_dir.startsWith("/") == false) {
            _dir = "/" + _dir;
        }
        _filetail = FilenameUtils.getName(path);
        _isDir = isdir;
    }

    /**
     * Stores the directory and name exactly as given, with no tidying or leading-slash check.
     */
    public FTPRemoteFileSystemItem(String dir, String file, AerServer server, boolean isdir) {
        _server = server;
        _dir = dir;
        _filetail = file;
        _isDir = isdir;
    }

    /**
     * Package-private shortcut that always marks the item as a plain file.
     */
    FTPRemoteFileSystemItem(String dir, String file, AerServer server) {
        _server = server;
        _dir = dir;
        _filetail = file;
        _isDir = false;
    }

    /**
     * Built from a directory listing. The entry supplies the name, and its type supplies the
     * directory flag, so _filetail stays null.
     */
    FTPRemoteFileSystemItem(String dir, FTPFile file, AerServer server) {
        _server = server;
        _ftpfile = file;
        _dir = dir;
        _filetail = null;
        _isDir = (file.getType() == FTPFile.TYPE_DIRECTORY ? true : false);
    }

    @Override
    public AerServer server() {
        return _server;
    }

    @Override
    public String fullPath() {
        // The slash is added whatever _dir ends with. For example, _dir "/docs" and name "a.txt"
        // give "/docs/a.txt".
        return _dir + "/" + getFilename();
    }

    @Override
    public String getFilename() {
        if (_ftpfile == null) {
            return _filetail;
        } else {
            return _ftpfile.getName();
        }
    }

    @Override
    public void readToFile(String tmppath) {
        try {
            FTPClient f = getConnectedClient();
            // Downloads by absolute path, so no change of directory is needed first.
            f.download(fullPath(), new File(tmppath));
            // Passing true makes ftp4j send QUIT to the server before closing the connection.
            f.disconnect(true);
        } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException | FTPDataTransferException | FTPAbortedException ex) {
            Logger.getLogger(FTPRemoteFileSystemItem.class.getName()).log(Level.SEVERE, null, ex);
        }   
    }

    @Override
    public void writeFileContents(String tmppath) {
        try {
            FTPClient f = getConnectedClient();
            // The helper is given a client that is already positioned in the item's directory.
            f.changeDirectory(directory());
            AerFTPClientHelper.uploadFileContents(f, tmppath, this);
            f.disconnect(true);
        } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException | FTPDataTransferException | FTPAbortedException ex) {
            Logger.getLogger(FTPRemoteFileSystemItem.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void mkdir() {
        try {
            FTPClient f = getConnectedClient();
            // Creates a directory at this item's own full path, so the item itself names the new
            // directory.
            f.createDirectory(fullPath());
            f.disconnect(true);
        } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException ex) {
            Logger.getLogger(FTPRemoteFileSystemItem.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public boolean write(String string) {
        try {
            FTPClient f = getConnectedClient();
            f.changeDirectory(directory());
            // A fresh temporary directory lets the local copy carry exactly the remote file name
            // without clashing with other local files. ftp4j's upload stores a file under its
            // local name in the current remote directory, which is why the change of directory
            // above has to happen first.
            Path tempdir = Files.createTempDirectory("aer");
            File tempfile = new File(tempdir.toFile(), getFilename());
            FileUtils.write(tempfile,string);
            f.upload(tempfile);
            // Deletes the temporary directory together with the file inside it once the upload has
            // finished.
            FileUtils.deleteDirectory(tempdir.toFile());
            f.disconnect(true);
            return true;
        } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException | FTPDataTransferException | FTPAbortedException ex) {
            // Unlike the other operations, a write failure is shown to the user and recorded as
            // file activity through the application's reporting, and the caller gets false.
            EscapersLogging.log("EXCEPTION ON WRITE:");
            EscapersLogging.log(ex.getMessage());
            String f = fullPath();
            Aer.AerApp.reporting().report(AerReporting.ERROR,"There was an error writing the file \"" + f + "\".",ex.getMessage(),true);
            Aer.AerApp.reporting().reportActivity(AerReporting.ERROR,AerReporting.FILEACTIVITY,"There was an error writing the file \"" + f + "\".",ex.getMessage());
            return false;
        }
    }

    @Override
    public boolean exists() {
        // A failed connection returns false, so false means either a missing entry or an
        // unreachable server.
        FTPClient f;
        try {
            f = getConnectedClient();
        } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException ex) {
            return false;
        }
        try {
            f.changeDirectory(directory());
            // Scans the item's parent directory and compares names exactly, so letter case must
            // match.
            for (FTPFile file : f.list()) {
                if (file.getName().equals(getFilename())) {
                    f.disconnect(true);
                    return true;
                }
            }
            f.disconnect(true);
            return false;
        } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException ex) {
            try {
                f.disconnect(true);
            } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException ex1) {
                Logger.getLogger(FTPRemoteFileSystemItem.class.getName()).log(Level.SEVERE, null, ex1);
            }
            return false;
        } catch (FTPDataTransferException | FTPAbortedException | FTPListParseException ex) {
            try {
                f.disconnect(true);
            } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException ex1) {
                Logger.getLogger(FTPRemoteFileSystemItem.class.getName()).log(Level.SEVERE, null, ex1);
            }
            return false;
        }
    }

    @Override
    public void rename(String res) {
        try {
            FTPClient f = getConnectedClient();
            // Only the remote entry is renamed. This object keeps its old name until setFileTail
            // is called.
            f.rename(fullPath(), EscapersFileSystem.changeFileTail(fullPath(), res));
            f.disconnect(true);
        } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException ex) {
            Logger.getLogger(FTPRemoteFileSystemItem.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public boolean isDir() {
        return _isDir;
    }

    @Override
    public void delete() {
        try {
            FTPClient f = getConnectedClient();
            // The stored flag alone picks which FTP delete command is sent for the entry.
            if (isDir()) {
                f.deleteDirectory(fullPath());
            } else {
                f.deleteFile(fullPath());
            }
            f.disconnect(true);
        } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException ex) {
            Logger.getLogger(FTPRemoteFileSystemItem.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public RemoteFileSystemItem makeCopyOfThis() {
        // The copy is rebuilt through the factory from the directory, name and flag, so it holds
        // no listing entry.
        return RemoteFileSystemItemFactory.create(_dir, getFilename(), _server, isDir());
    }

    @Override
    public void setFileTail(String res) {
        // Has no effect on getFilename for items built from a listing entry, because the entry's
        // name takes precedence.
        _filetail = res;
    }

    @Override
    public String read() {
        try {
            FTPClient f = getConnectedClient();
            f.changeDirectory(directory());
            FTPDataTransferListener l = new FTPDataTransferListener() {

                @Override
                public void started() {
                }

                @Override
                public void transferred(int i) {
                }
                
                @Override
                public void completed() {
                }

                @Override
                public void aborted() {
                }

                @Override
                public void failed() {
                }
            };

            System.out.println("DIR : '" + f.currentDirectory() + "' FILE : '" + getFilename() + "'");
            // The download goes into a local temporary file, which is deleted once its text has
            // been read.
            File tempfile = File.createTempFile("aer", "dat");
            // Downloads by bare name, relying on the change into the item's directory made above.
            f.download(getFilename(), tempfile);           
            f.disconnect(true);
            // Decodes the bytes with the platform's default charset.
            String s = FileUtils.readFileToString(tempfile);
            FileUtils.deleteQuietly(tempfile);
            return s;
        } catch (IOException | IllegalStateException | FTPIllegalReplyException | FTPException | FTPDataTransferException | FTPAbortedException ex) {
            Logger.getLogger(FTPRemoteFileSystemItem.class.getName()).log(Level.SEVERE, null, ex);
            // Returns null on any failure, including a missing file.
            return null;
        }
    }

    @Override
    public AerRemoteFileInfo getFileInfo() {
        AerRemoteFileInfo info = new AerRemoteFileInfo();
        // The info is tied to this item before connecting, so the returned object refers to it
        // even when the connection fails.
        info.setFile(this);
        try {
            FTPClient f = getConnectedClient();
            AerFTPClientHelper.readFileInfo(f, this, info);
            f.disconnect(true);
        } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException ex) {
            Logger.getLogger(FTPRemoteFileSystemItem.class.getName()).log(Level.SEVERE, null, ex);
        }
        return info;
    }

    @Override
    public void readToFile(String tmppath, IAerMicroProgressReporter progressReporter) {
        try {
            FTPClient f = getConnectedClient();
            FTPDataTransferListener l = new FTPDataTransferListener() {

                @Override
                public void started() {
                }

                @Override
                public void transferred(int i) {
                    // Passes each byte count that ftp4j reports straight to the caller's reporter,
                    // widening it from int to long.
                    progressReporter.reportProgress(i);
                }
                
                @Override
                public void completed() {
                }

                @Override
                public void aborted() {
                }

                @Override
                public void failed() {
                }
            };

            // Handing the listener to the download is what links progress reporting to the
            // transfer. Like the plain readToFile, it uses the absolute path.
            f.download(fullPath(), new File(tmppath), l);
            f.disconnect(true);
        } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException | FTPDataTransferException | FTPAbortedException ex) {
            Logger.getLogger(FTPRemoteFileSystemItem.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public String directory() {
        return _dir;
    }

    @Override
    public String fileExtension() {
        return FilenameUtils.getExtension(getFilename());
    }

    @Override
    public void chmod(AerRemoteChmod chmod) {
        try {
            FTPClient f = getConnectedClient();
            // The activity is recorded before the command is sent, so it is logged even if the
            // server then rejects the command.
            Aer.AerApp.reporting().reportActivity(AerReporting.INFORMATIONAL,AerReporting.SECURITYACTIVITY,"Set permissions of file "+getFilename(),"Set permissions of file "+fullPath()+" to "+chmod.asOctalString());
            // Sends a SITE command made of CHMOD, the octal mode and the item's absolute path.
            f.sendSiteCommand("CHMOD " + chmod.asOctalString() + " " + fullPath());
            f.disconnect(true);
        } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException ex) {
            Logger.getLogger(FTPRemoteFileSystemItem.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public ArrayList<RemoteFileSystemItem> list() {
        ArrayList<RemoteFileSystemItem> arrout = new ArrayList<>();
        try {
            FTPClient f = getConnectedClient();
            // Treats this item as a directory and enters it by full path. That same full path
            // becomes each child's directory.
            f.changeDirectory(fullPath());
            for (FTPFile file : f.list()) {
                arrout.add(new FTPRemoteFileSystemItem(fullPath(), file, server()));
            }
            f.disconnect(true);
            return arrout;
        } catch (IOException | IllegalStateException | FTPIllegalReplyException | FTPException | FTPDataTransferException | FTPAbortedException | FTPListParseException ex) {
            Logger.getLogger(FTPRemoteFileSystemItem.class.getName()).log(Level.SEVERE, null, ex);
            return arrout;
        }
    }

    /**
     * Opens a new client on every call. Passive mode is set before connect so later data
     * connections use it. Binary type keeps the bytes unconverted, and login comes last. Throws,
     * after logging it, if any step fails.
     */
    private FTPClient getConnectedClient() throws IOException, FTPIllegalReplyException, FTPException {
        try {
            System.out.println("Getting a connected FTP client");
            FTPClient f = new FTPClient();
            // Whether to use passive mode comes from the server configuration for each new client.
            f.setPassive(this.server().getPassive());
            f.connect(server().sftpHost(), server().getFileProtocolPort());
            f.setType(FTPClient.TYPE_BINARY);
            // The credentials come from the server's sftp accessors, the same ones the host comes
            // from.
            f.login(server().sftpUsername(), server().sftpPassword());
            return f;
        } catch (IOException | IllegalStateException | FTPIllegalReplyException | FTPException ex) {
            Logger.getLogger(FTPRemoteFileSystemItem.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }

   

}
