package aer;

import escapers.EscapersFileSystem;
import escapers.EscapersLogging;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

class AerFluxHelper
{
	static boolean flux6Installed()
	{
		return false;
	}

	static void openInFlux(RemoteFileSystemItem fd)
	{
		// Bookmark fields describing the file on its SFTP server. They are written as JSON to a
		// temporary .fluxbookmark file that only the user can read and that is deleted when Aer
		// quits, as it holds the password.
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("PATH", fd.fullPath());
		hm.put("HOST", fd.server().sftpHost());
		hm.put("SERVERKIND", "SFTP");
		hm.put("USER", fd.server().sftpUsername());
		hm.put("PASSWORD", fd.server().sftpPassword());
		hm.put("PORT", String.valueOf(fd.server().sftpPort()));
		String json = JsonHelper.getJSON(hm);
		try
		{
			File bookmark = Files.createTempFile(null, ".fluxbookmark").toFile();
			bookmark.deleteOnExit();
			String path = bookmark.getPath();
			EscapersLogging.log(path);
			EscapersFileSystem.writeFile(bookmark, json);
			// Hands the file to the platform open command. A launch failure is only logged and is
			// not reported to the caller.
			Runtime.getRuntime().exec("open " + path);
		}
		catch (IOException ex)
		{
			Logger.getLogger(AerFluxHelper.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	private static String pathToFlux()
	{
		return "/Applications/Flux 6.app";
	}

}
