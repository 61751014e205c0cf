package aer;

/**
 * Pairs a browser's display name with its executable path.
 */
public class AerInstalledWebBrowser
{
    private final String _brow;
    private final String _browpath;
    AerInstalledWebBrowser(String brow,String browpath)
    {
        _brow=brow;
        _browpath=browpath;
    }

    public String browserName()
    {
        return _brow;
    }

    public String browserPath()
    {
        return _browpath;
    }

    void preview(String url)
    {
        // Opens url in this browser.
        AerWebBrowserHelper.previewFileInBrowser(url,this);
    }
}
