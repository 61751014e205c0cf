/*
 * Represents one file or directory on an FTP server reached over explicit TLS. It uses the same
 * location model and the same operations as the plain FTP item, but sets up its connection
 * differently. Every operation builds a new SSL context and client through getConnectedClient,
 * runs its commands and then disconnects, so nothing is shared between calls. The location is a
 * directory string plus a name, taken from a listing entry when one is present and from the stored
 * tail otherwise. Failures are mostly logged and swallowed, yielding false, null or an empty list,
 * while write also reports the failure to the user.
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
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class FTPSRemoteFileSystemItem implements RemoteFileSystemItem {

    /**
     * Directory part of the location. It starts with a slash when built from a whole path; the
     * other constructors keep the caller's value.
     */
    private String _dir;
    private final AerServer _server;
    /**
     * Fallback name, used only while _ftpfile is null.
     */
    private String _filetail;
    /**
     * Directory flag, set by the caller or from the listing entry's type. It decides which delete
     * command is sent.
     */
    private boolean _isDir;
    /**
     * Present only for items produced by list(). Its name takes precedence over _filetail.
     */
    private FTPFile _ftpfile;

    /**
     * Splits a whole path into directory and name with Commons IO. For "site/index.html", the
     * directory becomes "/site/" and the name "index.html". For "index.html" alone, the empty
     * directory turns into "/".
     */
    public FTPSRemoteFileSystemItem(String path, AerServer server, boolean isdir) {
        _server = server;
        path = EscapersFileSystem.tidyPath(path);
        System.out.println("GET : '" + path + "'");
        _dir = FilenameUtils.getFullPath(path);
        System.out.println("TO : '" + _dir + "'");
        
        // A null directory becomes root, and a relative directory is prefixed with a slash so that
        // remote paths are absolute.
        if (_dir == null) {
            _dir = "/";
        } else if (_dir.startsWith("/") == false) {
            _dir = "/" + _dir;
        }
        _filetail = FilenameUtils.getName(path);
        _isDir = isdir;
    }

    /**
     * Keeps the directory and name unchanged, with no tidying.
     */
    public FTPSRemoteFileSystemItem(String dir, String file, AerServer server, boolean isdir) {
        _server = server;
        _dir = dir;
        _filetail = file;
        _isDir = isdir;
    }

    /**
     * Package-private form that always marks the item as a plain file.
     */
    FTPSRemoteFileSystemItem(String dir, String file, AerServer server) {
        _server = server;
        _dir = dir;
        _filetail = file;
        _isDir = false;
    }

    /**
     * Used when listing a directory. The entry provides the name and, through its type, the
     * directory flag.
     */
    FTPSRemoteFileSystemItem(String dir, FTPFile file, AerServer server) {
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
        // Always joins with one slash. For example, "/site" and "index.html" give
        // "/site/index.html".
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
            // The absolute path makes a change of directory unnecessary before downloading.
            f.download(fullPath(), new File(tmppath));
            // Passing true makes ftp4j send QUIT before the connection closes.
            f.disconnect(true);
        } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException | FTPDataTransferException | FTPAbortedException ex) {
            Logger.getLogger(FTPSRemoteFileSystemItem.class.getName()).log(Level.SEVERE, null, ex);
        }   
    }

    @Override
    public void writeFileContents(String tmppath) {
        try {
            FTPClient f = getConnectedClient();
            // The client is moved into the item's directory before the helper gets it.
            f.changeDirectory(directory());
            AerFTPClientHelper.uploadFileContents(f, tmppath, this);
            f.disconnect(true);
        } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException | FTPDataTransferException | FTPAbortedException ex) {
            Logger.getLogger(FTPSRemoteFileSystemItem.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void mkdir() {
        try {
            FTPClient f = getConnectedClient();
            // The item's own full path is the directory to create.
            f.createDirectory(fullPath());
            f.disconnect(true);
        } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException ex) {
            Logger.getLogger(FTPSRemoteFileSystemItem.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public boolean write(String string) {
        try {
            FTPClient f = getConnectedClient();
            f.changeDirectory(directory());
            // The local copy has to carry the exact remote name, because ftp4j uploads a file
            // under its local name into the current remote directory. A new temporary directory
            // gives it that name without colliding with other local files.
            Path tempdir = Files.createTempDirectory("aer");
            File tempfile = new File(tempdir.toFile(), getFilename());
            FileUtils.write(tempfile,string);
            f.upload(tempfile);
            // Removes the temporary directory and its file after the upload.
            FileUtils.deleteDirectory(tempdir.toFile());
            f.disconnect(true);
            return true;
        } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException | FTPDataTransferException | FTPAbortedException ex) {
            // A write failure is logged, shown to the user and recorded as file activity, and the
            // caller gets false.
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
        // If connecting fails, false is returned straight away. A false result therefore cannot
        // tell a missing entry from an unreachable server.
        FTPClient f;
        try {
            f = getConnectedClient();
        } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException ex) {
            return false;
        }
        try {
            f.changeDirectory(directory());
            // Lists the parent directory and looks for an entry whose name matches exactly, with
            // case-sensitive comparison.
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
                Logger.getLogger(FTPSRemoteFileSystemItem.class.getName()).log(Level.SEVERE, null, ex1);
            }
            return false;
        } catch (FTPDataTransferException | FTPAbortedException | FTPListParseException ex) {
            try {
                f.disconnect(true);
            } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException ex1) {
                Logger.getLogger(FTPSRemoteFileSystemItem.class.getName()).log(Level.SEVERE, null, ex1);
            }
            return false;
        }
    }

    @Override
    public void rename(String res) {
        try {
            FTPClient f = getConnectedClient();
            // Only the remote entry changes. The local name stays the same unless setFileTail is
            // called.
            f.rename(fullPath(), EscapersFileSystem.changeFileTail(fullPath(), res));
            f.disconnect(true);
        } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException ex) {
            Logger.getLogger(FTPSRemoteFileSystemItem.class.getName()).log(Level.SEVERE, null, ex);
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
            // The stored flag, not a server query, decides between the directory and file delete
            // commands.
            if (isDir()) {
                f.deleteDirectory(fullPath());
            } else {
                f.deleteFile(fullPath());
            }
            f.disconnect(true);
        } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException ex) {
            Logger.getLogger(FTPSRemoteFileSystemItem.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public RemoteFileSystemItem makeCopyOfThis() {
        // The factory rebuilds the item from directory, name and flag, so the copy carries no
        // listing entry.
        return RemoteFileSystemItemFactory.create(_dir, getFilename(), _server, isDir());
    }

    @Override
    public void setFileTail(String res) {
        // Ignored by getFilename whenever a listing entry is held.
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
            // The temporary local file receives the download and is removed after its text has
            // been read.
            File tempfile = File.createTempFile("aer", "dat");
            // Downloads by bare name, which depends on the change of directory above.
            f.download(getFilename(), tempfile);           
            f.disconnect(true);
            // Reads the text with the platform's default charset.
            String s = FileUtils.readFileToString(tempfile);
            FileUtils.deleteQuietly(tempfile);
            return s;
        } catch (IOException | IllegalStateException | FTPIllegalReplyException | FTPException | FTPDataTransferException | FTPAbortedException ex) {
            Logger.getLogger(FTPSRemoteFileSystemItem.class.getName()).log(Level.SEVERE, null, ex);
            // Any failure, including a missing file, yields null.
            return null;
        }
    }

    @Override
    public AerRemoteFileInfo getFileInfo() {
        AerRemoteFileInfo info = new AerRemoteFileInfo();
        // Links the info to this item first, so the returned object refers to it even if
        // connecting fails.
        info.setFile(this);
        try {
            FTPClient f = getConnectedClient();
            AerFTPClientHelper.readFileInfo(f, this, info);
            f.disconnect(true);
        } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException ex) {
            Logger.getLogger(FTPSRemoteFileSystemItem.class.getName()).log(Level.SEVERE, null, ex);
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
                    // Hands every byte count that ftp4j reports to the caller's reporter, widened
                    // to long.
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

            // The listener is passed with the download so that progress reaches the reporter. The
            // absolute path is used as in the plain readToFile.
            f.download(fullPath(), new File(tmppath), l);
            f.disconnect(true);
        } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException | FTPDataTransferException | FTPAbortedException ex) {
            Logger.getLogger(FTPSRemoteFileSystemItem.class.getName()).log(Level.SEVERE, null, ex);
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
            // The security activity is recorded before the command goes out, so it is logged even
            // if the server refuses it.
            Aer.AerApp.reporting().reportActivity(AerReporting.INFORMATIONAL,AerReporting.SECURITYACTIVITY,"Set permissions of file "+getFilename(),"Set permissions of file "+fullPath()+" to "+chmod.asOctalString());
            // Sends a SITE command made of CHMOD, the octal mode and the absolute path.
            f.sendSiteCommand("CHMOD " + chmod.asOctalString() + " " + fullPath());
            f.disconnect(true);
        } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException ex) {
            Logger.getLogger(FTPSRemoteFileSystemItem.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public ArrayList<RemoteFileSystemItem> list() {
        ArrayList<RemoteFileSystemItem> arrout = new ArrayList<>();
        try {
            FTPClient f = getConnectedClient();
            // Enters this item as a directory using its full path, which also becomes each child's
            // directory.
            f.changeDirectory(fullPath());
            for (FTPFile file : f.list()) {
                arrout.add(new FTPSRemoteFileSystemItem(fullPath(), file, server()));
            }
            f.disconnect(true);
            return arrout;
        } catch (IOException | IllegalStateException | FTPIllegalReplyException | FTPException | FTPDataTransferException | FTPAbortedException | FTPListParseException ex) {
            Logger.getLogger(FTPSRemoteFileSystemItem.class.getName()).log(Level.SEVERE, null, ex);
            // Returns whatever was collected, which is an empty list if the listing itself failed.
            return arrout;
        }
    }

    /**
     * Creates a new SSL context, socket factory and client on every call. Throws, after logging
     * it, when connecting or logging in fails.
     */
    private FTPClient getConnectedClient() throws IOException, FTPIllegalReplyException, FTPException {
        try {
            System.out.println("Getting a connected FTPS client");

        // A new context is created on every call, and its socket factory is handed to the client
        // below.
        SSLContext sslContext = null;
	try {
		sslContext = SSLContext.getInstance("SSL");
		// null trust managers: the platform's default certificate validation is used
		sslContext.init(null, null, new SecureRandom());
	} catch (NoSuchAlgorithmException e) {
		e.printStackTrace();
	} catch (KeyManagementException e) {
		e.printStackTrace();
	}

	SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

        try {
            System.out.println("FTPSRemoteFileSystemItem : Getting a connected FTPS client");
                FTPClient f = new FTPClient();
                // The factory must be set before connect, because ftp4j uses it when it upgrades
                // the connection to TLS.
                f.setSSLSocketFactory(sslSocketFactory);
                // Explicit TLS: the client connects in plain text on the configured port and asks
                // the server to switch to TLS before login.
                f.setSecurity(FTPClient.SECURITY_FTPES);
                f.setPassive(this.server().getPassive());
                f.connect(server().sftpHost(), server().getFileProtocolPort());
                // Binary type is set after connecting and before login, in the same order as the
                // plain FTP client.
                f.setType(FTPClient.TYPE_BINARY);
                f.login(server().sftpUsername(), server().sftpPassword());
                return f;
            } catch (IOException | IllegalStateException | FTPIllegalReplyException | FTPException ex) {
                Logger.getLogger(FTPRemoteFileSystemItem.class.getName()).log(Level.SEVERE, null, ex);
                throw ex;
            }
        } catch (IllegalStateException ex) {
            Logger.getLogger(FTPSRemoteFileSystemItem.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }

   

}
