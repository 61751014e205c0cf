package aer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AerWebBrowserHelper
{


	/**
	 * Finds the known web browsers installed in the Applications folder.
	 * 
	 * @return
	 */
	public static ArrayList<AerInstalledWebBrowser> allInstalledBrowsers()
	{
		// Results keep the order of the calls below, and only bundles that exist are listed.
		ArrayList <AerInstalledWebBrowser> arr = new ArrayList<>();
		
		findBrowser("Firefox", arr);
		findBrowser("Google Chrome", arr);
		findBrowser("Opera", arr);
		findBrowser("Safari", arr);
		
		return arr;
	}


	private static void findBrowser(String browserName, ArrayList <AerInstalledWebBrowser> arr)
	{
		String browserPath = pathForBrowser(browserName);
		
		if (new File(browserPath).exists())
		{
			arr.add(new AerInstalledWebBrowser(browserName, browserPath));
		}
	}


	private static String pathForBrowser(String browserName)
	{
		// For example, "X" maps to "/Applications/X.app".
		return "/Applications/" + browserName + ".app";
	}


	/**
	 * Previews a file in the remote file system.
	 * 
	 * @param fd
	 * @param browser
	 */
	static void previewFileInBrowser(RemoteFileSystemItem fd, AerInstalledWebBrowser browser)
	{
		// The URL comes from the server's own path-to-URL mapping.
		String url = fd.server().pathWrangler().urlForPath(fd.fullPath());
		
		previewFileInBrowser(url, browser);
	}


	/**
	 * Opens any URL in the given browser.
	 * @param url
	 * @param browser
	 */
	static void previewFileInBrowser(String url, AerInstalledWebBrowser browser) 
	{
		try
		{
			// The array form passes the browser path and the URL as single arguments, spaces
			// included, with no shell parsing. The call does not wait for the browser, and launch
			// failures are only logged.
			Runtime.getRuntime().exec(new String []{"open","-a",browser.browserPath(),url});
		}
		catch (IOException ex)
		{
			Logger.getLogger(AerWebBrowserHelper.class.getName()).log(Level.SEVERE, null, ex);
		}
	}


}
