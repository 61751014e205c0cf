/*
 * Checks a remote JSON document for a newer release, downloads it to a temporary file, and
 * installs it. checkForUpdates fetches the JSON, builds the new-version information and compares
 * it with the running version; download and install rely on that information, so they only work
 * after a successful check, and install also needs a finished download. Every outcome, including
 * progress and failure, is reported through the delegate, which must be set before any of these
 * calls. stop sets a flag that the download loop reads to abandon a transfer part-way.
 */
package aer;

import escapers.EscapersFileSystem;
import escapers.EscapersLogging;

import java.awt.Desktop;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class EscapersCheckForUpdates {
    private final EscapersVersion _thisversion;
    private final String _checkUrl;
    /**
     * Receives every result of the check, download and install steps; there is no fallback when it
     * is unset.
     */
    private IEscapersCheckForUpdatesDelegate _delegate;

    /**
     * Written by makeAttemptOnJSON and read by download and the install methods, which carries the
     * remote location and later the local file between steps.
     */
    private EscapersNewVersionInformation _newVersionInfo;

    EscapersCheckForUpdates(EscapersVersion version, String checkurl) {
        _thisversion = version;
        _checkUrl  = checkurl;
    }

    /**
     * Reads the whole response body into memory in 1 KB chunks, decodes it as UTF-8 and hands it
     * to makeAttemptOnJSON. A non-200 status, a bad URL or any I/O failure becomes reportError.
     */
    public void checkForUpdates() {
        EscapersLogging.log("check for updates!!");
        try {
            URL url = new URL(_checkUrl);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            int responseCode = httpConn.getResponseCode();
            EscapersLogging.log("respose node: !!" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = httpConn.getInputStream();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    
                int bytesRead = -1;
                byte[] buffer = new byte[1024];
                while ((bytesRead= inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
    
                outputStream.close();
                inputStream.close();
    
                String json = new String(outputStream.toByteArray(),StandardCharsets.UTF_8);
                makeAttemptOnJSON(json);

            }
            else {
                getDelegate().reportError();
            }
        }
        catch (MalformedURLException ex) {
            getDelegate().reportError();
        }
        catch (IOException ex) {
            getDelegate().reportError();
        }
    }

    void setDelegate(IEscapersCheckForUpdatesDelegate d) {
        _delegate = d;
    }

    IEscapersCheckForUpdatesDelegate getDelegate(){
        return _delegate;
    }
    /**
     * Checked only inside the download loop; stop has no effect on a check or an install.
     */
    private boolean _cancel = false;
    void stop() {
        _cancel = true;
    }

    /**
     * Invalid JSON is reported as an error before the map is read. The comparison picks one of
     * three delegate calls: NEWER means the running copy is ahead, OLDER passes the release notes
     * from the notes key, and any other result is treated as the same version.
     */
    private void makeAttemptOnJSON(String json) {
        if (!JsonHelper.isValidJSON(json)) {
            getDelegate().reportError();
            return;
        }

        HashMap hm = (HashMap) JsonHelper.getObject(json, HashMap.class);
        _newVersionInfo = new EscapersNewVersionInformation(hm);
        
        if (_thisversion.isNewerThan(_newVersionInfo.version()) == EscapersVersion.EscapersVersionCompare.NEWER){
            getDelegate().reportThatCurrentVersionIsNewer();
        }
        else if (_thisversion.isNewerThan(_newVersionInfo.version()) == EscapersVersion.EscapersVersionCompare.OLDER) {
            getDelegate().reportThatCurrentVersionIsOlder((String) hm.get("notes"));
        }
        else {
            getDelegate().reportThatCurrentVersionIsSame();
        }              
    }

    /**
     * Saves the file from the location in the version information to a temporary path with a .zip
     * suffix on macOS and .exe elsewhere. The length comes from the Content-Length header and is
     * -1 when the server does not send it, which the delegate receives as the total.
     */
    void download() {
        try {
            String location = _newVersionInfo.location();
            URL url = new URL(location);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            int responseCode = httpConn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = httpConn.getInputStream();
    
                long size = httpConn.getContentLengthLong();

                String downloadpath;
                if (OsUtils.isMac()) {
                    downloadpath = EscapersFileSystem.tmpFilePath(".zip");
                }
                else {
                    downloadpath = EscapersFileSystem.tmpFilePath(".exe");
                }
                File downloadfile = new File(downloadpath);
                // The local path is recorded before any bytes arrive, so install reads it from
                // here.
                _newVersionInfo.setLocalLocationOfUpdateFile(downloadfile);
    
                FileOutputStream outputStream = new FileOutputStream(downloadfile);
    
                int bytesRead = -1;
                byte[] buffer = new byte[100024];
                int totalBytesRead = 0;
                while ((bytesRead= inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                    // Cancellation is checked after each chunk has been written, so the partial
                    // file is closed and deleted before reportCancelComplete.
                    if (_cancel) {
                        outputStream.close();
                        inputStream.close();
                        downloadfile.delete();
                        getDelegate().reportCancelComplete();
                        return;
                    }
                    totalBytesRead += bytesRead;
                    // Reports the running total after each read of up to 100024 bytes; for a
                    // 300000-byte file whose reads return full buffers the first report is 100024
                    // of 300000.
                    getDelegate().reportProgress(totalBytesRead, size);
                }
    
                outputStream.close();
                inputStream.close();

                getDelegate().reportDone();
                
            }
            else {
                getDelegate().reportError();
            }
        } catch (MalformedURLException ex) {
            Logger.getLogger(EscapersCheckForUpdates.class.getName()).log(Level.SEVERE, null, ex);
            getDelegate().reportError();
        } catch (IOException ex) {
            Logger.getLogger(EscapersCheckForUpdates.class.getName()).log(Level.SEVERE, null, ex);
            getDelegate().reportError();
        }
    }

    void install() {
        if (OsUtils.isMac()) {
            installOnMac();
        }
        else {
            installOnWindows();
        }

    }

    void installOnMac() {
        try {
            File f = _newVersionInfo.getLocalLocationOfUpdateFile();
            // The unzip destination is the folder containing the app, while fullPathToAerDotApp
            // below is the app bundle itself that gets removed.
            String destination = OsUtils.locationOfAerDotApp();
            // The archive is tested before the installed app is deleted. The paths go to unzip as
            // arguments of their own, so spaces in them are kept.
            if (new ProcessBuilder("/usr/bin/unzip", "-tq", f.getPath()).inheritIO().start().waitFor() != 0) {
                getDelegate().reportError();
                return;
            }
            FileUtils.deleteDirectory(new File(OsUtils.fullPathToAerDotApp()));
            // Built only for the log; the actual call passes the same parts as separate arguments.
            String command = "/usr/bin/unzip " + f.getPath() + " -d " + destination;
            Aer.AerApp.internalLogging().log(command);
            // A non-zero exit from unzip is reported as an error; by this point the old app has
            // already been deleted.
            if (new ProcessBuilder("/usr/bin/unzip", f.getPath(), "-d", destination).inheritIO().start().waitFor() != 0) {
                getDelegate().reportError();
                return;
            }
            getDelegate().reportInstalled();
        } catch (IOException | InterruptedException ex) {
            Aer.AerApp.internalLogging().log(ex.getMessage()); 
            getDelegate().reportError();
        }
    }

    /**
     * Opens the downloaded executable with the desktop's default handler; a failure is only logged
     * and is not reported to the delegate.
     */
    private void installOnWindows() {

        try {
            Desktop.getDesktop().open(_newVersionInfo.getLocalLocationOfUpdateFile());
        } catch (IOException ex) {
            Logger.getLogger(EscapersCheckForUpdates.class.getName()).log(Level.SEVERE, null, ex);
        }
    }


}
