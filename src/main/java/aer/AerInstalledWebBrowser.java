/*
 * Holds a fixed browser name and executable path, and previews a URL by passing itself to
 * AerWebBrowserHelper.
 */
package aer;

public class AerInstalledWebBrowser
{
    private final String _browserName;
    private final String _browserPath;
    AerInstalledWebBrowser(String browserName,String browserPath)
    {
        _browserName=browserName;
        _browserPath=browserPath;
    }

    public String browserName()
    {
        return _browserName;
    }

    public String browserPath()
    {
        return _browserPath;
    }

    void preview(String url)
    {
        AerWebBrowserHelper.previewFileInBrowser(url,this);
    }
}
