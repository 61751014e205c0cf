/*
 * Shared ftp4j helpers: reading a file's permissions, size and modification time from a STAT
 * listing, closing connections, and uploading local files under a chosen remote name. Every upload
 * copies the source into a new temporary folder under the target name and uploads that copy into
 * the client's current remote folder. The folder is then deleted, and errors are logged and
 * rethrown.
 */
package aer;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

class AerFTPClientHelper {
    /**
     * Fills the info from the server's listing of the file's folder (STAT), whose lines read
     * "-rw-r--r-- 1 user group size month day time-or-year name".
     */
    static void readFileInfo(FTPClient f, RemoteFileSystemItem fd, AerRemoteFileInfo info) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
        for (String line : f.sendCustomCommand("STAT " + fd.directory()).getMessages()) {
            // The limit of 9 keeps a name containing spaces whole in parts[8]; a line "-rw-r--r--
            // 1 u g 2048 M D T my file.txt" gives size 2048, time "M D T" and name "my file.txt".
            String[] parts = line.trim().split("\\s+", 9);
            // Lines with fewer fields or another name are ignored, and if several lines match the
            // last one wins. A non-numeric size field throws an unchecked NumberFormatException.
            if (parts.length == 9 && parts[8].equals(fd.getFilename())) {
                info.setPermissionsString(parts[0]);
                info.setSizeAndModTime(Long.parseLong(parts[4]), parts[5] + " " + parts[6] + " " + parts[7]);
            }
        }
    }

    /**
     * Logs out and closes the client's connection; a null client (no connection) is left alone.
     */
    static void disconnect(FTPClient f) {
        if (f == null) return;
        try {
            // Passing true sends QUIT before closing; failures are only logged.
            f.disconnect(true);
        } catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException ex) {
            Logger.getLogger(AerFTPClientHelper.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    static void uploadFileContents(FTPClient f, String tmppath, FTPRemoteFileSystemItem fd) throws IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException {
        try {
            // ftp4j's upload(File) names the remote file after the local one, so the temporary
            // copy carries the remote item's filename into the current remote folder.
            Path tempdir = Files.createTempDirectory("aer");
            File tempfile = new File(tempdir.toFile(), fd.getFilename());
            
            FileUtils.copyFile(new File(tmppath), tempfile);
            
            f.upload(tempfile);
            
            // Runs only after a successful upload. Errors are logged and thrown on to the caller.
            FileUtils.deleteDirectory(tempdir.toFile());
        } catch (IOException | IllegalStateException | FTPIllegalReplyException | FTPException | FTPDataTransferException | FTPAbortedException ex) {
            Logger.getLogger(AerFTPClientHelper.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }
    
    /**
     * Same steps as the FTPRemoteFileSystemItem overload, for FTPS items.
     */
    static void uploadFileContents(FTPClient f, String tmppath, FTPSRemoteFileSystemItem fd) throws IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException {
        try {
            Path tempdir = Files.createTempDirectory("aer");
            File tempfile = new File(tempdir.toFile(), fd.getFilename());
            
            FileUtils.copyFile(new File(tmppath), tempfile);
            
            f.upload(tempfile);
            
            FileUtils.deleteDirectory(tempdir.toFile());
        } catch (IOException | IllegalStateException | FTPIllegalReplyException | FTPException | FTPDataTransferException | FTPAbortedException ex) {
            Logger.getLogger(AerFTPClientHelper.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }

    /**
     * Uploads under the local file's own name, still through a temporary copy.
     */
    static void uploadFileContents(FTPClient f, File file) throws IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException {
        try {
            Path tempdir = Files.createTempDirectory("aer");
            File tempfile = new File(tempdir.toFile(), file.getName());
            
            FileUtils.copyFile(file, tempfile);
            
            f.upload(tempfile);
            
            FileUtils.deleteDirectory(tempdir.toFile());
        } catch (IOException | IllegalStateException | FTPIllegalReplyException | FTPException | FTPDataTransferException | FTPAbortedException ex) {
            Logger.getLogger(AerFTPClientHelper.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }

    /**
     * Here name alone sets the remote filename, independent of the local file's name.
     */
    static void uploadFileContents(FTPClient f, File localFile, String name) throws IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException {
        try {
            Path tempdir = Files.createTempDirectory("aer");
            File tempfile = new File(tempdir.toFile(), name);
            
            FileUtils.copyFile(localFile, tempfile);
            
            f.upload(tempfile);
            
            FileUtils.deleteDirectory(tempdir.toFile());
        } catch (IOException | IllegalStateException | FTPIllegalReplyException | FTPException | FTPDataTransferException | FTPAbortedException ex) {
            Logger.getLogger(AerFTPClientHelper.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }
    
}
