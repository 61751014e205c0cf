/*
 * Carries out SFTP work for the application over JSch: connecting with a user name and password,
 * listing, reading, writing, uploading, downloading, creating, deleting, renaming and changing
 * permissions of remote items, and copying a local folder tree. Nearly every public operation
 * opens its own session and channel through getChannel, changes into the item's directory, runs
 * one command and then ends the session through disconnect in a finally block. Most failures are
 * reported through the application's reporting object rather than thrown, so callers see false,
 * null, a partial list or no effect. Credentials, host and port come either from strings or from
 * an AerServer. Outside the constructors, the shown code changes only _overwriteAll.
 */
package aer;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;

import escapers.EscapersLogging;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SFTPClient implements AerRemoteFileSystemClient {

    private final String _user;
    private final String _password;
    private final String _host;
    /**
     * Default SSH port, which getPort uses when _port is 0.
     */
    int SFTPPORT=22;

    private final AerServer _server;
    /**
     * Set once the delegate answers OVERWRITEALL; after that, uploadFile replaces existing remote
     * files without asking for as long as this client object is used.
     */
    private boolean _overwriteAll=false;
    /**
     * A value of 0 means no port was chosen, so getPort falls back to SFTPPORT.
     */
    private int _port=0;
    
    @Override
    public void lsFolderCopy(String sourcePath, String destPath) {
        
        // Opens a dedicated session for the whole tree; getChannel has already reported a failed
        // connection, so the copy is simply skipped.
        ChannelSftp sftpChannel = (ChannelSftp) getChannel();
        if (sftpChannel == null) return;
        lsFolderCopy(sourcePath, destPath, sftpChannel);
        disconnect(sftpChannel);
    }
    
    /**
     * Recursive worker that shares one channel across the whole tree. A file is put into destPath;
     * a directory is created under destPath if absent, and each child is copied into
     * destPath/name. Example: copying /home/u/site into /var/www puts /home/u/site/index.html at
     * /var/www/site/index.html.
     */
    public void lsFolderCopy(String sourcePath, String destPath,ChannelSftp sftpChannel) {
        
        File localFile = new File(sourcePath);
        // if it's a file, transfer it
        if (localFile.isFile()) {
          try {
              sftpChannel.cd(destPath);
          } catch (SftpException ex) {
              // The file is not put anywhere else when destPath can't be entered.
              Logger.getLogger(SFTPClient.class.getName()).log(Level.SEVERE, null, ex);
              return;
          }
          try {
              // An existing remote file of the same name is replaced.
              sftpChannel.put(new FileInputStream(localFile), localFile.getName(), ChannelSftp.OVERWRITE);
          } catch (SftpException | FileNotFoundException ex) {
              Logger.getLogger(SFTPClient.class.getName()).log(Level.SEVERE, null, ex);
          }
        } else {
            EscapersLogging.log("inside else " + localFile.getName());
          // listFiles gives null when the path is not a directory or can't be read; such paths and
          // empty directories are skipped, so empty folders are never created remotely.
          File[] files = localFile.listFiles();
          if (files != null && files.length > 0) {
                // Directories whose name begins with a dot are skipped together with everything
                // inside them.
                if (!localFile.getName().startsWith(".")) {
                    try {
                            // The mkdir below uses a relative name, so the channel must already be
                            // in destPath.
                            sftpChannel.cd(destPath);
                    } catch (SftpException ex) {
                          Logger.getLogger(SFTPClient.class.getName()).log(Level.SEVERE, null, ex);
                          return;
                    }
                    SftpATTRS attrs = null;
                    // check if the directory is already existing
                    try {
                        // A failed stat counts as absent. Any existing entry, even a plain file,
                        // counts as present, and mkdir is then skipped.
                        attrs = sftpChannel.stat(destPath+"/"+localFile.getName());
                    } catch (Exception e) {
                        EscapersLogging.log(destPath+"/"+localFile.getName() + " not found");
                    }
                    if (attrs != null) {
                        EscapersLogging.log("Directory exists IsDir=" + attrs.isDir());
                    } else {
                        EscapersLogging.log("Creating dir " + localFile.getName());
                        try {
                            // A failed mkdir is only logged; the children are still tried, and
                            // each one stops at its own failing cd.
                            sftpChannel.mkdir(localFile.getName());
                        } catch (SftpException ex) {
                            Logger.getLogger(SFTPClient.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    // copy the folder's contents into the remote directory
                    for (int i = 0; i < files.length; i++) {
                        lsFolderCopy(files[i].getAbsolutePath(), destPath+"/"+localFile.getName(), sftpChannel);
                    }
            }
          }
            
        }
    }

        
      
    // reads the whole stream as a single token
    static String convertStreamToString(java.io.InputStream is) {
        // The pattern \A matches only the start of input, so the first token is the whole stream.
        // The bytes are decoded with the platform default charset, and an empty stream yields ""
        // instead of throwing.
        java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
    
    /**
     * port must be a decimal integer string, or Integer.parseInt throws NumberFormatException.
     * Passing "0" selects port 22.
     */
    public SFTPClient(String user,String password,String host,String port)
    {
        _user=user;
        _password=password;
        _host=host;
        _server=null;
        _port=Integer.parseInt(port);
        
    }
    /**
     * Takes the FTP user, password and host from the server settings; if getFileProtocolPort gives
     * 0, getPort uses 22.
     */
    public SFTPClient(AerServer server)
    {
        _server=server;
        _user=server.get(AerServer.FTPUSERNAME);
        _password=server.get(AerServer.FTPPASSWORD);
        _host=server.get(AerServer.FTPHOST);
        _port=server.getFileProtocolPort();
        
    }
    
    
    
    /**
     * Writes data as the whole content of the remote file, encoded with the platform default
     * charset. Any failure, including a connection that could not be opened, is reported to the
     * user and to the activity log and yields false.
     */
    public boolean putFile(SFTPRemoteFileSystemItem item,String data) {

        
        Session session = null;
        Channel channel = null;
        ChannelSftp channelSftp = null;
        try {
            channel = getChannel();
            channelSftp = (ChannelSftp) channel;
            channelSftp.cd(item.directory());
            EscapersLogging.log("Directory:" + channelSftp.pwd());
            InputStream is = new ByteArrayInputStream(data.getBytes());
            // put without a mode uses JSch's overwrite mode, so an existing file is replaced.
            channelSftp.put(is, item.getFilename());
        } catch (Exception ex) {
            EscapersLogging.log("EXCEPTION ON WRITE:");
            EscapersLogging.log(ex.getMessage());
            String f = item.fullPath();

            Aer.AerApp.reporting().report(AerReporting.ERROR,"There was an error writing the file \"" + f + "\".", ex.getMessage(), true);
            Aer.AerApp.reporting().reportActivity(AerReporting.ERROR,AerReporting.FILEACTIVITY,"There was an error writing the file \"" + f + "\".",ex.getMessage());

            return false;
        } finally {
            disconnect(channel);
        }
        return true;
    }

    
    /**
     * Existence is judged by whether get on the name succeeds. No connection, or an SftpException,
     * maps to false; other exceptions reach the caller.
     */
    public boolean fileExists(SFTPRemoteFileSystemItem item)
    {
        Channel channel = null;
        try {
            channel = getChannel();
            if (channel == null) return false;

            ChannelSftp channelSftp = (ChannelSftp) channel;
            channelSftp.cd(item.directory());
            // get only opens the remote file for reading. Success is what marks the file as
            // present; the stream is never read.
            InputStream is = channelSftp.get(item.getFilename());
        } catch(SftpException ex)
        {
            return false;
        } finally {
            disconnect(channel);
        }
        return true;
    }
    
   
    /**
     * Returns the whole remote file as text, or null after reporting any failure to the user.
     */
    public String getFile(SFTPRemoteFileSystemItem item) {

        Session session = null;
        Channel channel = null;
        ChannelSftp channelSftp = null;
        try {
            channel = getChannel();

            channelSftp = (ChannelSftp) channel;
            channelSftp.cd(item.directory());
            InputStream is = channelSftp.get(item.getFilename());
            // The stream is read to its end here, before finally ends the session that carries it.
            return convertStreamToString(is);
        } catch (Exception ex) {
            EscapersLogging.log("EXCEPTION ON READ:");
            EscapersLogging.log(ex.getClass().toString());
            EscapersLogging.log(ex.getMessage());
            
            Aer.AerApp.reporting().report(AerReporting.ERROR,"There was an error reading the file '" + item.fullPath() + "'.", ex.getMessage(), true);
        } finally {
            disconnect(channel);
        }
        return null;
    }

    /**
     * Lists dir without its "." and ".." entries. On any failure the error is reported, and the
     * items gathered so far are returned, possibly none.
     */
    public ArrayList<RemoteFileSystemItem> list(String dir) {
        ArrayList<RemoteFileSystemItem> items=new ArrayList<>();
        Session session = null;
        Channel channel = null;
        ChannelSftp channelSftp = null;
        try {

            channel=getChannel();

            channelSftp = (ChannelSftp) channel;
            channelSftp.cd(dir);

            java.util.Vector filelist = channelSftp.ls(dir);

            for (int i = 0; i < filelist.size(); i++) {

                ChannelSftp.LsEntry e = (ChannelSftp.LsEntry) filelist.get(i);

                if (!e.getFilename().equals(".") && !e.getFilename().equals("..")) {
                    // Each item keeps its LsEntry, so its name, type and modification time come
                    // from this listing rather than from a later server query.
                    items.add(new SFTPRemoteFileSystemItem(dir,e,_server));
                }
            }
            return items;
        } catch (Exception ex) {
            Aer.AerApp.reporting().reportSFTPListException(ex);
        } finally {
            disconnect(channel);
        }

        return items;
    }

    /**
     * Every call opens a new session and channel; the caller ends the session with
     * disconnect(channel). Returns null after reporting a JSchException.
     */
    public Channel getChannel() {
        try {
            Session session = null;
            Channel channel = null;
            
            JSch jsch = new JSch();
            // The user's ~/.ssh/known_hosts is loaded only when it exists as a regular file.
            File knownHosts = new File(System.getProperty("user.home"), ".ssh" + File.separator + "known_hosts");
            if (knownHosts.isFile()) {
                jsch.setKnownHosts(knownHosts.getAbsolutePath());
            }
            session = jsch.getSession(_user, _host, getPort());
            session.setPassword(_password);
            session.connect();
            channel = session.openChannel("sftp");
            channel.connect();
            return channel;
        } catch (JSchException ex){
            Aer.AerApp.reporting().reportSFTPConnectException(ex);
        }
        return null;
    }

    /**
     * Ends the session that getChannel opened for the channel, if any.
     */
    private static void disconnect(Channel channel) {
        if (channel == null) return;
        try {
            // Disconnecting the session also closes its channels, so closing the channel
            // separately is not needed.
            channel.getSession().disconnect();
        } catch (JSchException ex) {
            Logger.getLogger(SFTPClient.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public int test(String dir) {
        Channel c = getChannel();
        ChannelSftp channelSftp = (ChannelSftp) c;
        if (c == null) {
            return COULDNOTCONNECT;
        }
        try {

            channelSftp.cd(dir);
            return PASSED;
        } catch (SftpException ex) {
            Logger.getLogger(SFTPClient.class.getName()).log(Level.SEVERE, null, ex);
            return COULDNOTUSEDIRECTORY;
        } finally {
            disconnect(c);
        }

    }

    void mkdir(SFTPRemoteFileSystemItem r) {
        Channel c = getChannel();
        if (c == null) return;
        ChannelSftp channelSftp = (ChannelSftp) c;

            EscapersLogging.log("MKDIR: "+r.fullPath());
        try {
            // Uses the full path, so no cd is needed first; a failure is reported to the user.
            channelSftp.mkdir(r.fullPath());
        } catch (SftpException ex) {
            Aer.AerApp.reporting().report(AerReporting.ERROR,"There was an error creating the directory.", ex.getMessage(), true);
        } finally {
            disconnect(c);
        }

    }

    void delete(SFTPRemoteFileSystemItem r) {
        Channel c = getChannel();
        if (c == null) return;
        ChannelSftp channelSftp = (ChannelSftp) c;

        try {
            // Directories are removed with rmdir and files with rm, chosen by the item's type.
            if (r.isDir())
                channelSftp.rmdir(r.fullPath());
            else
                channelSftp.rm(r.fullPath());
        } catch (SftpException ex) {
         
            if(r.isDir())
            {
                Aer.AerApp.reporting().report(AerReporting.ERROR,"There was an error deleting the directory '" + r.getFilename() + "'.", ex.getMessage(), true);
            } else
            Aer.AerApp.reporting().report(AerReporting.ERROR,"There was an error deleting the file '" + r.getFilename() + "'.", ex.getMessage(), true);
        } finally {
            disconnect(c);
        }
    }

    /**
     * Remote paths use "/" whatever the local platform is.
     */
    static String separator()
    {
        return "/";
    }

    void rename(SFTPRemoteFileSystemItem r, String newname) {
        Channel c = getChannel();
        if (c == null) return;
        ChannelSftp channelSftp = (ChannelSftp) c;

        try {
            // The item stays in its directory and only its last path part changes. For example, an
            // item listed in /srv as a.txt and renamed to b.txt becomes /srv/b.txt.
            channelSftp.rename(r.fullPath(),r.directory()+SFTPClient.separator()+newname);
        } catch (SftpException ex) {
            
            if(r.isDir())
            {
                Aer.AerApp.reporting().report(AerReporting.ERROR,"There was an error renaming the directory '" + r.getFilename() + "'.", ex.getMessage(), true);
            } else
            Aer.AerApp.reporting().report(AerReporting.ERROR,"There was an error renaming the file '" + r.getFilename() + "'.", ex.getMessage(), true);
        } finally {
            disconnect(c);
        }
    }

    /**
     * An existing file at tmppath is replaced (the save dialog has asked).
     */
    void readToFile(SFTPRemoteFileSystemItem item,String tmppath,IAerMicroProgressReporter prog) {
        
        Session session = null;
        Channel channel = null;
        ChannelSftp channelSftp = null;
        try {
            channel = getChannel();

            channelSftp = (ChannelSftp) channel;
            channelSftp.cd(item.directory());
            // Passes each transferred byte count to prog. The monitor is attached only when prog
            // is non-null, because count calls prog without checking it.
            SftpProgressMonitor mon=new SftpProgressMonitor(){
                @Override
                public void init(int op, String name1, String name2, long max) {
                    
                }

                @Override
                public boolean count(long count) {
                    prog.reportProgress(count);
                    return true;
                }

                @Override
                public void end() {
                }
            };
            InputStream is;
            if(prog!=null)
            is = channelSftp.get(item.getFilename(),mon);
            else
            is = channelSftp.get(item.getFilename());
            // Files.copy reads the stream to its end before finally closes the session.
            Files.copy(is, new File(tmppath).toPath(), StandardCopyOption.REPLACE_EXISTING);
            
        } catch (Exception ex) {
            EscapersLogging.log("EXCEPTION ON READ:");
            EscapersLogging.log(ex.getMessage());
            
            Aer.AerApp.reporting().report(AerReporting.ERROR,"There was an error downloading the file '" + item.fullPath() + "'.", ex.getMessage(), true);
        } finally {
            disconnect(channel);
        }
        
    }

    /**
     * Uploads a local file's bytes under the item's name in its directory, replacing any existing
     * file; failures are reported to the user and to the activity log.
     */
    void writeFromFile(SFTPRemoteFileSystemItem item, String tmppath) {
        
        Session session = null;
        Channel channel = null;
        ChannelSftp channelSftp = null;
        try {
            channel = getChannel();
            channelSftp = (ChannelSftp) channel;
            channelSftp.cd(item.directory());
            EscapersLogging.log("Directory:" + channelSftp.pwd());
            InputStream is = new FileInputStream(new File(tmppath));
            channelSftp.put(is, item.getFilename());
            
        } catch (Exception ex) {
            EscapersLogging.log("EXCEPTION ON WRITE:");
            EscapersLogging.log(ex.getMessage());
            String f = item.fullPath();

            Aer.AerApp.reporting().report(AerReporting.ERROR,"There was an error writing the file \"" + f + "\".", ex.getMessage(), true);
            Aer.AerApp.reporting().reportActivity(AerReporting.ERROR,AerReporting.FILEACTIVITY,"There was an error writing the file \"" + f + "\".", ex.getMessage());
        } finally {
            disconnect(channel);
        }
        
    }

    @Override
    public void uploadFile(File f, String folder, IAerMicroProgressReporter prog, IAerSFTPGUIDelegate delegate) {
        
        Session session = null;
        Channel channel = null;
        ChannelSftp channelSftp = null;
        try {
            channel = getChannel();
            channelSftp = (ChannelSftp) channel;
            channelSftp.cd(folder);
            EscapersLogging.log("Directory:" + channelSftp.pwd());
            FileInputStream is = new FileInputStream(f);
            
            
            SftpProgressMonitor mon=new SftpProgressMonitor(){
                @Override
                public void init(int op, String name1, String name2, long max) {
                    
                }

                @Override
                public boolean count(long count) {
                    if(prog!=null) 
                        prog.reportProgress(count);
                    return true;
                }

                @Override
                public void end() {
                }
            };
            
            // Checked after the cd, so the name is looked up relative to folder; any lstat error
            // counts as absent.
            if(fileExistsInCurrentFolder(channelSftp,f.getName()))
            {
                if(_overwriteAll==false)
                {
                    if(delegate==null) {
                        channelSftp.put(is, f.getName(), mon, ChannelSftp.OVERWRITE);
                        // The return still runs the finally block, so the session is closed.
                        return;
                    }
                    IAerSFTPGUIDelegate.ShouldOverWriteFile res=delegate.requestPermissionToOverwrite(f.getName(),folder);
                    if(res==IAerSFTPGUIDelegate.ShouldOverWriteFile.OVERWRITE)
                    {
                        channelSftp.put(is, f.getName(), mon, ChannelSftp.OVERWRITE);
                    }
                    else if(res==IAerSFTPGUIDelegate.ShouldOverWriteFile.OVERWRITEALL)
                    {
                        _overwriteAll=true;
                        channelSftp.put(is, f.getName(), mon, ChannelSftp.OVERWRITE);
            
                    } else if(res==IAerSFTPGUIDelegate.ShouldOverWriteFile.DONOTOVERWRITE)
                    {

                    }
                } else
                {
                    channelSftp.put(is, f.getName(), mon, ChannelSftp.OVERWRITE);
            
                }
            }
            else {
                
                channelSftp.put(is, f.getName(), mon, ChannelSftp.OVERWRITE);
            
            }
            
        } catch (Exception ex) {
            EscapersLogging.log("EXCEPTION ON WRITE:");
            EscapersLogging.log(ex.getMessage());

            Aer.AerApp.reporting().report(AerReporting.ERROR,"There was an error writing the file \"" + f.getName() + "\".", ex.getMessage(), true);
            Aer.AerApp.reporting().reportActivity(AerReporting.ERROR,AerReporting.FILEACTIVITY,"There was an error writing the file \"" + f.getName() + "\".", ex.getMessage());
        } finally {
            disconnect(channel);
        }
        
        
    }

    private boolean fileExistsInCurrentFolder(ChannelSftp channelSftp, String name) {
        
        try {
            // lstat does not follow symbolic links, so a link counts as existing even when its
            // target is missing.
            SftpATTRS lstat = channelSftp.lstat(name);
            if(lstat!=null){
                return true;
            }
            return false;
        } catch (SftpException ex) {
            return false;
        }
    }

    /**
     * Returns an info holding the item even when no connection is made or lstat fails; the
     * attributes and permission string are set only when both succeed.
     */
    AerRemoteFileInfo getFileInfo(RemoteFileSystemItem fd) {
        AerRemoteFileInfo info = null;
        Channel channel = null;
        try {
            
            info=new AerRemoteFileInfo();
            info.setFile(fd);
            
            channel = getChannel();
            if (channel == null) return info;
            
            ChannelSftp channelSftp = (ChannelSftp) channel;
            channelSftp.cd(fd.directory());
            // lstat reports a link's own attributes, not those of its target.
            SftpATTRS lstat = channelSftp.lstat(fd.getFilename());
            info.setLstat(lstat);
            info.setPermissionsString(lstat.getPermissionsString());
            
        } catch (SftpException ex) {
            Logger.getLogger(SFTPClient.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            disconnect(channel);
        }
        return info;
    }

    void chmod(RemoteFileSystemItem fd, AerRemoteChmod chmod) {
        Channel channel = null;
        try {
            channel = getChannel();
            if (channel == null) return;
            ChannelSftp channelSftp = (ChannelSftp) channel;
            channelSftp.cd(fd.directory());
            
            // The change is logged as security activity before it is attempted, so the log records
            // the request even if chmod then fails.
            Aer.AerApp.reporting().reportActivity(AerReporting.INFORMATIONAL,AerReporting.SECURITYACTIVITY,"Set permissions of file "+fd.getFilename(),"Set permissions of file "+fd.fullPath()+" to "+chmod.asOctalString());
            
            // chmod is given the full path, so the cd above does not decide which file is changed.
            channelSftp.chmod(chmod.asJSchInt(),fd.fullPath());
        } catch (SftpException ex) {
            Aer.AerApp.reporting().reportPermissionsException(ex);
        } finally {
            disconnect(channel);
        }
    }

    /**
     * Example: a _port of 0 gives 22, and a _port of 2222 gives 2222.
     */
    private int getPort() {
        if(_port==0)
            return SFTPPORT;
        else
            return _port;        
    }
}
