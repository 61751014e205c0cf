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
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * A 'helper' class that enables connecting to an FTP server using SSL.
 */
class AerFTPSClient implements AerRemoteFileSystemClient {

	/**
	 * When set, every connection reloads username, password, host, port and passive mode from this
	 * config, overwriting the values the string constructor stored.
	 */
	private final AerServer _server; //The server config object.

	private boolean _overwriteAll;

	private String _username;	//The username.
	private String _password;	//The password.
	private String _host;		//The host.
	private int _port;			//The port.
	private boolean _passive;

	AerFTPSClient(AerServer server) {
		_server = server;
	}

	/**
	 * Initialize an FTPS connection for the specified credentials.
	 *
	 * @param username the FTP username.
	 * @param password the FTP password.
	 * @param host the FTP hostname
	 * @param port the port.
	 * @param passive whether to use passive FTP.
	 */
	AerFTPSClient(String username, String password, String host, String port, boolean passive) {
		_username = username;
		_password = password;
		_host = host;
		// The port must be a plain decimal string, e.g. "21" gives 21; anything else makes
		// Integer.parseInt throw NumberFormatException from the constructor.
		_port = Integer.parseInt(port);
		_passive = passive;
		_server = null;
	}

	/**
	 * Creates and connects / authenticates.
	 *
	 * @return a connected client, or null if connecting or logging in failed.
	 */
	private FTPClient getConnectedClient() {

		// Settings are re-read on each connect, so changes to the server config take effect
		// without creating a new client.
		if ((server()) != null) {
			_username = server().sftpUsername();
			_password = server().sftpPassword();
			_host = server().sftpHost();
			_port = server().getFileProtocolPort();
			_passive = server().getPassive();
		}

        SSLContext sslContext = null;
        try {
          sslContext = SSLContext.getInstance("SSL");
          // Default trust managers: the server certificate chain is validated.
          sslContext.init(null, null, new java.security.SecureRandom());

        } catch (NoSuchAlgorithmException e) {
          e.printStackTrace();
        } catch (KeyManagementException e) {
          e.printStackTrace();
        }

        SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();



		try {

			System.out.println("AerFTPSClient : Getting a connected FTPS client");

			FTPClient f = new FTPClient();

			// The socket factory and security mode are set before connect because ftp4j uses them
			// when the control connection is opened and rejects a security change while connected.
			f.setSSLSocketFactory(sslSocketFactory);
			// FTPES starts in plain FTP and switches to TLS explicitly before login, so the
			// credentials go over the encrypted channel.
			f.setSecurity(FTPClient.SECURITY_FTPES);
			f.setPassive(_passive);
			f.connect(_host, _port);
			f.setType(FTPClient.TYPE_BINARY);
			f.login(_username, _password);


			System.out.println("AerFTPSClient : logged in");

			// A listing right after login. A failure here is only logged, and the logged-in client
			// is still returned.
			try {
				f.list();
				System.out.println(f.list());
			} catch (FTPDataTransferException ex) {
				Logger.getLogger(AerFTPSClient.class.getName()).log(Level.SEVERE, null, ex);
			} catch (FTPAbortedException ex) {
				Logger.getLogger(AerFTPSClient.class.getName()).log(Level.SEVERE, null, ex);
			} catch (FTPListParseException ex) {
				Logger.getLogger(AerFTPSClient.class.getName()).log(Level.SEVERE, null, ex);
			}

			return f;
		} catch (IOException | IllegalStateException | FTPIllegalReplyException | FTPException ex) {
			Logger.getLogger(FTPRemoteFileSystemItem.class.getName()).log(Level.SEVERE, null, ex);
			// Any connect or login failure yields null rather than an exception, so callers must
			// check for null, as test() does.
			return null;
        }
	}

	/**
	 * 'ls -R' equivalent; copies the list of files & folders, creating folders as necessary,
	 * and upload all files found there recursively.
	 * <p>
	 * This method will be called using 'merge' equivalent options.
	 *
	 * @param sourceFoldersPath starting folder. (eg /Users/me/Desktop/site)
	 * @param destinationFolder the remote destination (eg, '/public_html' or '/public_html/blah')
	 */
	public void lsFolderCopy(String sourceFoldersPath, String destinationFolder, FTPClient c) {

		// Files are uploaded into destinationFolder. A folder is created as a child of it and its
		// contents recurse one level deeper, e.g. /Users/me/site holding index.html with
		// destination /public_html ends as /public_html/site/index.html.
		File localFile = new File(sourceFoldersPath);
		if (localFile.isFile()) {

			try {
				// Nothing is uploaded when destinationFolder can't be entered.
				c.changeDirectory(destinationFolder);
				AerFTPClientHelper.uploadFileContents(c, localFile, localFile.getName());
			} catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException | FTPDataTransferException | FTPAbortedException ex) {
				Logger.getLogger(AerFTPSClient.class.getName()).log(Level.SEVERE, null, ex);
			}

		} else {

			//We are a folder, so get all files and folders recursively.
			File[] files = localFile.listFiles(); //All files and folders here.
			// Empty or unreadable folders, where listFiles gives null, are skipped and never
			// created remotely.
			if ((files != null) && (files.length > 0)) {
				// Only folders are tested for a leading dot. A hidden folder is skipped with
				// everything under it, but hidden files inside visible folders are still uploaded.
				if (!localFile.getName().startsWith(".")) { //No hidden folders.

					try {
						c.changeDirectory(destinationFolder);
					} catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException ex) {
						Logger.getLogger(AerFTPSClient.class.getName()).log(Level.SEVERE, null, ex);
						return;
					}

					// An existing remote directory is reused, so repeated runs merge into it.
					if (fileExistsInCurrentFolder(c, localFile.getName())) {
						EscapersLogging.log("Directory exists IsDir=" + localFile.getName());
					} else {
						EscapersLogging.log("Creating dir " + localFile.getName());
						try {
							c.createDirectory(localFile.getName());
						} catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException ex) {
							Logger.getLogger(AerFTPSClient.class.getName()).log(Level.SEVERE, null, ex);
						}
					}

					//Iterate all.
					for (File file : files) {
						lsFolderCopy(file.getAbsolutePath(), destinationFolder + "/" + localFile.getName(), c);
					}
				}
			}
		}
	}

	@Override
	public void lsFolderCopy(String path, String destinationFolder) {
		// One connection is shared by the whole recursive copy, and closed after it.
		FTPClient f = getConnectedClient();
		if (f == null) return;
		lsFolderCopy(path, destinationFolder, f);
		AerFTPClientHelper.disconnect(f);
	}

	@Override
	public void uploadFile(File f, String folder, IAerMicroProgressReporter prog, IAerSFTPGUIDelegate delegate) {
		FTPClient client = null;
		try {

			client = getConnectedClient();

			//Change to correct dir first.
			client.changeDirectory(folder);


			EscapersLogging.log("Directory:" + client.currentDirectory());

			// Fails here, before any question, when the local file can't be read.
			new FileInputStream(f).close();

			//Do we already have a file with this name?
			if (fileExistsInCurrentFolder(client, f.getName()) && !_overwriteAll) {

				//Yup, prompt for replace.
				if (delegate == null) {
					AerFTPClientHelper.uploadFileContents(client, f);
					return;
				}
				IAerSFTPGUIDelegate.ShouldOverWriteFile res = delegate.requestPermissionToOverwrite(f.getName(), folder);
				if (res == IAerSFTPGUIDelegate.ShouldOverWriteFile.OVERWRITE) {
					AerFTPClientHelper.uploadFileContents(client, f);
				} else if (res == IAerSFTPGUIDelegate.ShouldOverWriteFile.OVERWRITEALL) {
					// This choice persists on this instance, so later uploads through it no longer
					// prompt.
					_overwriteAll = true;
					AerFTPClientHelper.uploadFileContents(client, f);
				} else if (res == IAerSFTPGUIDelegate.ShouldOverWriteFile.DONOTOVERWRITE) {
					//Skip file.
				}
			} else {
				AerFTPClientHelper.uploadFileContents(client, f);
			}
			if (prog != null)
				prog.reportProgress(f.length());

		} catch (Exception ex) {
			EscapersLogging.log("EXCEPTION ON WRITE:");
			EscapersLogging.log(ex.getMessage());

			Aer.AerApp.reporting().report(AerReporting.ERROR, "There was an error writing the file \"" + f.getName() + "\".", ex.getMessage(), true);
			Aer.AerApp.reporting().reportActivity(AerReporting.ERROR, AerReporting.FILEACTIVITY, "There was an error writing the file \"" + f.getName() + "\".", ex.getMessage());
		} finally {
			AerFTPClientHelper.disconnect(client);
		}
	}

	private AerServer server() {
		return _server;
	}

	/**
	 * This is true when listing the name returns at least one entry. Any error counts as "not
	 * present".
	 */
	private boolean fileExistsInCurrentFolder(FTPClient client, String name) {

		try {
			FTPFile[] list = client.list(name);

			return (list.length > 0);

		} catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException | FTPDataTransferException | FTPAbortedException | FTPListParseException ex) {
			Logger.getLogger(AerFTPSClient.class.getName()).log(Level.SEVERE, null, ex);
		}
		return false;
	}

	/**
	 * Test our connection; can we connect, and can we CD to the folder specified?
	 *
	 * @param path the path to go to.
	 *
	 * @return 1 on success; 10 if the connection failed, and 11 if connected OK, but could not change to folder
	 */
	@Override
	public int test(String path) {
		FTPClient c = getConnectedClient();
		if (c == null) {
			return COULDNOTCONNECT;
		}

		try {
			c.changeDirectory(path);
			return PASSED;
		} catch (IllegalStateException | IOException | FTPIllegalReplyException | FTPException ex) {
			Logger.getLogger(AerFTPSClient.class.getName()).log(Level.SEVERE, null, ex);
		} finally {
			AerFTPClientHelper.disconnect(c);
		}
		return COULDNOTUSEDIRECTORY;
	}


}
