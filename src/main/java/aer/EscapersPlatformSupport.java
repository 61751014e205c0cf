/*
 * Opens a URL in the system's default browser by passing it to OsUtils.openWithDefaultApp.
 */
package aer;

public class EscapersPlatformSupport
{
    static void launchURLInDefaultBrowser (String url)
    {
        OsUtils.openWithDefaultApp(url);
    }
}
