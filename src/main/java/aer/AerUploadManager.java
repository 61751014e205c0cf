/*
 * Uploads a list of local files to a folder on a server on a background thread, reporting progress
 * as it goes. The setters supply the progress sink, files, server, destination and GUI delegate
 * and must all be called before start. Regular files upload one at a time with this object passed
 * as the byte callback, so reportProgress advances a running count against a total computed up
 * front; directories go through the client's folder copy instead. Completion is reported once the
 * loop ends.
 */
package aer;

import escapers.EscapersLogging;

import java.io.File;
import java.util.List;

public class AerUploadManager implements IAerMicroProgressReporter
{

	private IAerProgressReporting _progress;
	private List<File> _uploads;
	private AerServer _server;
	private String _destinationFolder;
	/**
	 * Running byte count, reset in start and raised by each reportProgress call.
	 */
	private int _prog = 0;
	private long _total;
	/**
	 * The file being uploaded, used to label progress messages.
	 */
	private File _currentFile;
	private AerRemoteFileSystemClient _client;
	private IAerSFTPGUIDelegate _mainWindow;
	

	void setProgressReporting(IAerProgressReporting p)
	{
		_progress = p;
	}


	void setFilesToUpload(List<File> files)
	{
		_uploads = files;
	}


	void setServer(AerServer s)
	{
		_server = s;
	}


	void setDestination(String f)
	{
		_destinationFolder = f;
	}


	void setGUIDelegate(IAerSFTPGUIDelegate f)
	{
		_mainWindow = f;
	}


	void start()
	{
		// The whole upload runs off the calling thread; the thread is named so it can be
		// identified while running.
		Thread t = new Thread(() ->
		{
			_client = AerRemoteFileSystemClientFactory.create(_server);

			_total = calculateByteTotal();
			_prog = 0;

			for (File f : _uploads)
			{
				// Entries that are neither a file nor a directory are skipped.
				if (f.isFile())
				{
					_currentFile = f;
					EscapersLogging.log("Uploading " + f.getName() + " : " + f.length() + " of total " + _total);
					_progress.reportProgress(_prog, (int)(_total), "Uploading " + _currentFile.getName(), "Uploading to " + _destinationFolder);
					// Passing this lets the client call reportProgress as bytes are sent.
					_client.uploadFile(f, _destinationFolder, this, _mainWindow);
				}
				else
					if (f.isDirectory())
				{
					EscapersLogging.log("Upload dir? " + f.getAbsolutePath());
					_client.lsFolderCopy(f.getPath(), _destinationFolder);
				}
			}

			// Reached after every entry has been handled, including when the list is empty.
			_progress.reportAsComplete();
			
		});
		
		t.setName("UPLOADFILESTHREAD");
			
		t.start();
	}


	private int calculateByteTotal()
	{
		int total = 0;
		
		for (File f : _uploads)
		{
			total += f.length();
		}

		return total;
	}


	@Override
	public void reportProgress(long bytes)
	{
		// The logged count is the value before this chunk is added.
		EscapersLogging.log("Uploading " + _prog + " of " + _total);
		_prog += bytes;
		_progress.reportProgress(_prog, (int)(_total), "Uploading " + _currentFile.getName(), "Uploading to " + _destinationFolder);
	}


}
