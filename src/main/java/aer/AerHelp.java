/*
 * Opens the bundled manual.pdf with the system's default application.
 */
package aer;

class AerHelp
{
    static void openHelp()
    {
        String path = OsUtils.pathToResource("manual.pdf");
        OsUtils.openWithDefaultApp(path);
    }
}
