// Stand-in for ftp4j's FTPClient, written for Aer; the FTP work is handed to Apache commons-net.
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.ftp.parser.ParserInitializationException;

public class FTPClient {

    /** Explicit TLS: AUTH TLS on connect, then PBSZ 0 / PROT P after login for the data channels. */
    public static final int SECURITY_FTPES = 2;
    public static final int TYPE_BINARY = FTP.BINARY_FILE_TYPE;

    private SSLSocketFactory _sslSocketFactory;
    private int _security;
    private boolean _passive = true;
    /**
     * Every transfer defaults to ASCII in this stub, whereas ftp4j defaults to TYPE_AUTO, which
     * picks textual or binary mode from the file's extension.
     */
    private int _type = FTP.ASCII_FILE_TYPE;
    /**
     * Stays null until connect, so calling any other method first fails with a
     * NullPointerException in this stub, whereas ftp4j throws an IllegalStateException when the
     * client is not connected.
     */
    private org.apache.commons.net.ftp.FTPClient _client;

    public void setSSLSocketFactory(SSLSocketFactory factory) {
        _sslSocketFactory = factory;
    }

    public void setSecurity(int security) {
        _security = security;
    }

    public void setPassive(boolean passive) {
        _passive = passive;
    }

    /** Applied to each transfer, as the server only takes TYPE after login. */
    public void setType(int type) {
        _type = type;
    }

    /**
     * Returns nothing in this stub, whereas ftp4j's connect returns the lines of the server's
     * welcome message.
     */
    public void connect(String host, int port) throws IOException, FTPIllegalReplyException, FTPException {
        _client = _security == SECURITY_FTPES ? new FTPSClient(false, sslContext()) : new org.apache.commons.net.ftp.FTPClient();
        _client.setControlEncoding("UTF-8");
        _client.connect(host, port);
        if (_passive) {
            _client.enterLocalPassiveMode();
        }
        check(FTPReply.isPositiveCompletion(_client.getReplyCode()));
    }

    public void login(String username, String password) throws IOException, FTPIllegalReplyException, FTPException {
        check(_client.login(username, password));
        if (_client instanceof FTPSClient) {
            ((FTPSClient) _client).execPBSZ(0);
            ((FTPSClient) _client).execPROT("P");
        }
    }

    public void changeDirectory(String path) throws IOException, FTPIllegalReplyException, FTPException {
        check(_client.changeWorkingDirectory(path));
    }

    public String currentDirectory() throws IOException, FTPIllegalReplyException, FTPException {
        String dir = _client.printWorkingDirectory();
        check(dir != null);
        return dir;
    }

    public void createDirectory(String name) throws IOException, FTPIllegalReplyException, FTPException {
        check(_client.makeDirectory(name));
    }

    public void deleteDirectory(String path) throws IOException, FTPIllegalReplyException, FTPException {
        check(_client.removeDirectory(path));
    }

    public void deleteFile(String path) throws IOException, FTPIllegalReplyException, FTPException {
        check(_client.deleteFile(path));
    }

    public void rename(String oldName, String newName) throws IOException, FTPIllegalReplyException, FTPException {
        check(_client.rename(oldName, newName));
    }

    public void disconnect(boolean sendQuit) throws IOException, FTPIllegalReplyException, FTPException {
        try {
            if (sendQuit) {
                check(_client.logout());
            }
        } finally {
            _client.disconnect();
        }
    }

    public it.sauronsoftware.ftp4j.FTPReply sendCustomCommand(String command) throws IOException, FTPIllegalReplyException {
        int code = _client.sendCommand(command);
        return new it.sauronsoftware.ftp4j.FTPReply(code, _client.getReplyStrings());
    }

    public it.sauronsoftware.ftp4j.FTPReply sendSiteCommand(String command) throws IOException, FTPIllegalReplyException {
        return sendCustomCommand("SITE " + command);
    }

    public FTPFile[] list() throws IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException, FTPListParseException {
        return list(null);
    }

    /** LIST of fileSpec, or of the current directory when it is null. */
    public FTPFile[] list(String fileSpec) throws IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException, FTPListParseException {
        org.apache.commons.net.ftp.FTPFile[] files;
        try {
            files = _client.listFiles(fileSpec);
        } catch (ParserInitializationException ex) {
            throw new FTPListParseException(ex.getMessage());
        }
        check(FTPReply.isPositiveCompletion(_client.getReplyCode()));
        return Arrays.stream(files).map(FTPFile::new).toArray(FTPFile[]::new);
    }

    public void download(String remoteFileName, File localFile) throws IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException {
        download(remoteFileName, localFile, null);
    }

    public void download(String remoteFileName, File localFile, FTPDataTransferListener listener) throws IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException {
        check(_client.setFileType(_type));
        try (OutputStream out = new FileOutputStream(localFile)) {
            transfer(_client.retrieveFileStream(remoteFileName), out, listener);
        }
    }

    /** Stores the file under its own name in the current directory. */
    public void upload(File file) throws IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException {
        check(_client.setFileType(_type));
        try (InputStream in = new FileInputStream(file)) {
            transfer(in, _client.storeFileStream(file.getName()), null);
        }
    }

    /**
     * Copies one data connection (a null end means the server refused it), closes it and reads the
     * server's closing reply.
     */
    private void transfer(InputStream in, OutputStream out, FTPDataTransferListener listener) throws IOException, FTPException, FTPDataTransferException, FTPAbortedException {
        check(in != null && out != null);
        if (listener != null) {
            listener.started();
        }
        try (InputStream from = in; OutputStream to = out) {
            byte[] buffer = new byte[65536];
            for (int n = from.read(buffer); n != -1; n = from.read(buffer)) {
                to.write(buffer, 0, n);
                if (listener != null) {
                    listener.transferred(n);
                }
            }
        } catch (IOException ex) {
            if (listener != null) {
                listener.failed();
            }
            throw new FTPDataTransferException(ex.getMessage());
        }
        boolean done = _client.completePendingCommand();
        if (!done && _client.getReplyCode() == FTPReply.TRANSFER_ABORTED) {
            if (listener != null) {
                listener.aborted();
            }
            throw new FTPAbortedException(_client.getReplyString().trim());
        }
        if (!done && listener != null) {
            listener.failed();
        }
        check(done);
        if (listener != null) {
            listener.completed();
        }
    }

    private void check(boolean ok) throws FTPException {
        if (!ok) {
            throw new FTPException(_client.getReplyString().trim());
        }
    }

    /**
     * commons-net takes its TLS sockets from an SSLContext, so the factory the caller set is
     * wrapped in one; the other parts (among them the sockets of active-mode data connections)
     * come from a plain TLS context with the default trust.
     */
    private SSLContext sslContext() throws IOException {
        final SSLContext base;
        try {
            base = SSLContext.getInstance("TLS");
            base.init(null, null, null);
        } catch (NoSuchAlgorithmException | KeyManagementException ex) {
            throw new IOException(ex);
        }
        SSLContextSpi spi = new SSLContextSpi() {
            @Override
            protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom random) throws KeyManagementException {
            }

            @Override
            protected SSLSocketFactory engineGetSocketFactory() {
                return _sslSocketFactory;
            }

            @Override
            protected SSLServerSocketFactory engineGetServerSocketFactory() {
                return base.getServerSocketFactory();
            }

            @Override
            protected SSLEngine engineCreateSSLEngine() {
                return base.createSSLEngine();
            }

            @Override
            protected SSLEngine engineCreateSSLEngine(String host, int port) {
                return base.createSSLEngine(host, port);
            }

            @Override
            protected SSLSessionContext engineGetServerSessionContext() {
                return base.getServerSessionContext();
            }

            @Override
            protected SSLSessionContext engineGetClientSessionContext() {
                return base.getClientSessionContext();
            }
        };
        return new SSLContext(spi, base.getProvider(), base.getProtocol()) { };
    }
}
