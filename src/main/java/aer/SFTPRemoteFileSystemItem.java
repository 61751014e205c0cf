/*
 * Represents one remote file or directory on an SFTP server, built either from a directory
 * listing, where it holds the LsEntry, or from a path and type supplied by the caller. The name
 * and directory flag come from the entry when there is one, and from _filetail and _isDir
 * otherwise. Every remote operation creates a fresh SFTPClient for the item's server and passes
 * this item to it, so each call opens and closes its own connection.
 */
package aer;

import com.jcraft.jsch.ChannelSftp;

import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class SFTPRemoteFileSystemItem implements RemoteFileSystemItem {
    
    /**
     * Set only by the listing constructor; when present, it supplies the name, the type and the
     * modification time.
     */
    ChannelSftp.LsEntry _entry;
    private String _dir;
    private final AerServer _server;
    private String _filetail;
    private boolean _isDir;
    
    public SFTPRemoteFileSystemItem(String dir,ChannelSftp.LsEntry e,AerServer server)
    {
        _server=server;
        _entry=e;
        _dir=dir;
    }
    


    public SFTPRemoteFileSystemItem(String path, AerServer server,boolean isdir) {
        _server=server;
        _entry=null;
        // getFullPath keeps the trailing slash, so "docs/a.txt" gives the directory "/docs/" once
        // the leading slash is added, and the name "a.txt".
        _dir=FilenameUtils.getFullPath(path);
        if(_dir.startsWith("/")==false) _dir="/" + _dir;
        _filetail=FilenameUtils.getName(path);
        _isDir=isdir;
    }
    
    public SFTPRemoteFileSystemItem(String dir,String file, AerServer server,boolean isdir) {
        _server=server;
        _entry=null;
        _dir=dir;
        _filetail=file;
        _isDir=isdir;
    }
    /**
     * Package-private shortcut for an item that is a plain file.
     */
    SFTPRemoteFileSystemItem(String dir,String file,AerServer server) {
        _server = server;
        _entry = null;
        _dir = dir;
        _filetail = file;
        _isDir = false;
    }

    @Override
    public ArrayList<RemoteFileSystemItem> list() {
        SFTPClient c=new SFTPClient(server());
        return c.list(fullPath());
    }
    
    @Override
    public String getFilename() {
        if(_entry==null)
            return _filetail;
        return _entry.getFilename();
    }
    
    @Override
    public boolean isDir()
    {
        if(_entry==null)
            return _isDir;
        // The type comes from the listed attributes, not from a new query to the server.
        return _entry.getAttrs().isDir();
    }
    
    @Override
    public String read()
    {
        SFTPClient s=new SFTPClient(_server);
        return s.getFile(this);
    }
    
    @Override
    public String fullPath() {
        // Joins with "/" in every case; a directory of "/srv" and a name of "a.txt" give
        // "/srv/a.txt".
        return  _dir+"/"+getFilename();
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
    public boolean write(String text) {
        SFTPClient s=new SFTPClient(_server);
        return s.putFile(this,text);
    }
    
    /**
     * Usable only on items from a listing, because _entry is null for items built from a path.
     */
    String getModTimeString()
    {
        return _entry.getAttrs().getMtimeString();
    
    }

    @Override
    public void mkdir() {
        SFTPClient s=new SFTPClient(_server);
        s.mkdir(this);
    }

    @Override
    public void delete() {
              SFTPClient s=new SFTPClient(_server);
        s.delete(this);
    }

    @Override
    public void rename(String res) {
               SFTPClient s=new SFTPClient(_server);
        s.rename(this,res);
    }

    @Override
    public RemoteFileSystemItem makeCopyOfThis() {
              // The copy takes the name from getFilename(), so an item from a listing keeps its
              // name. The copy never carries the listing entry.
              return RemoteFileSystemItemFactory.create(_dir,getFilename(),_server,isDir());
    }

    @Override
    public void setFileTail(String res) {
        _filetail=res;
    }

    @Override
    public boolean exists() {
        SFTPClient s=new SFTPClient(_server);
        return s.fileExists(this);
    }

    @Override
    public AerServer server()
    {
        return _server;
    }

    @Override
    public void readToFile(String tmppath) {
        SFTPClient s=new SFTPClient(_server);
        // No progress reporter is passed, so the download runs without a monitor.
        s.readToFile(this,tmppath,null);
    }

    @Override
    public void writeFileContents(String tmppath) {
                SFTPClient s=new SFTPClient(_server);
        s.writeFromFile(this,tmppath);
    }

    @Override
    public AerRemoteFileInfo getFileInfo() {
        SFTPClient s=new SFTPClient(_server);
        return s.getFileInfo(this);
    }

    @Override
    public void chmod(AerRemoteChmod chmod) {
        SFTPClient s=new SFTPClient(_server);
        s.chmod(this,chmod);
    }

    @Override
    public void readToFile(String absolutePath, IAerMicroProgressReporter progressReporter) {
        SFTPClient s=new SFTPClient(_server);
        s.readToFile(this,absolutePath,progressReporter);
    }
    
}
