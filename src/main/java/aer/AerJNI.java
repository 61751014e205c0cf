/*
 * Makes sure the native dialog library sits where OsUtils.pathToLib expects it, and reads system
 * folders through the native helper. When the file is missing, makeJNIAvailable tries a fixed
 * local source on Mac and then a second fixed source on every OS. It logs each failed copy and
 * carries on.
 */
package aer;

import escapers.EscapersFileSystem;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

class AerJNI {

	static String getApplicationSupportDirectory()
	{
		return AerDialogs.getMiscMacInfo("APPLICATIONSUPPORTDIRECTORY");
	}
	
    static void makeJNIAvailable()
	{

		String libpath = OsUtils.pathToLib("libgmandialogs.jnilib");
		
		if (EscapersFileSystem.fileExists(libpath) == false)
		{
			try {
				if (OsUtils.isMac())
					FileUtils.copyFile(new File("/Users/devuser/Dropbox/JNIDialogs/libgmandialogs.jnilib"), new File(libpath));
			} catch (IOException ex) {
				Logger.getLogger(AerJNI.class.getName()).log(Level.SEVERE, null, ex);
			}

			try {
				FileUtils.copyFile(new File("/Users/builduser/Dropbox/Projects/JNIDialogs/libgmandialogs.jnilib"), new File(libpath));
			} catch (IOException ex) {
				Logger.getLogger(AerJNI.class.getName()).log(Level.SEVERE, null, ex);
			}
		}

	}

	
	
}
