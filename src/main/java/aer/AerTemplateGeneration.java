/*
 * Offers a generated PHP script to the user in a three-button dialog and acts on the choice. Save
 * asks for a file name, writes the script as a remote file in the file browser's current folder,
 * points an open form builder's action at it, opens the file and refreshes the browser. Copy puts
 * the text on the clipboard, and both paths report the activity.
 */
package aer;

import escapers.EscapersClipboard;

public class AerTemplateGeneration
{

	/**
	 * Asks the user whether to save a generated PHP script, or just to copy it to the clipboard.
	 */
	public static void requestUserActionForGeneratedTemplate(String php, MainWindow mw)
	{
		int res = AerDialogs.show3ButtonDialog("PHP Script Generated!", "A PHP script has been generated, would you like to save it, or just copy to the clipboard?", "Save", "Copy to clipboard", "Cancel");

		// Cancel, or any other result, leaves the script unused.
		if (res == AerDialogs.BUTTON1)
		{
			handleSaveGeneratedPHP(php, mw);
		}
		else if (res == AerDialogs.BUTTON2)
		{
			handleCopyToClipboardGeneratedPHP(php);
		}
	}


	/**
	 * Run by requestUserActionForGeneratedTemplate.
	 */
	public static void handleCopyToClipboardGeneratedPHP(String php)
	{
		EscapersClipboard.copy(php);

		Aer.AerApp.reporting().reportActivity(AerReporting.INFORMATIONAL, AerReporting.FILEACTIVITY, "Generated PHP Script", "The script has been copied to the clipboard");
	}


	public static void handleSaveGeneratedPHP(String php, MainWindow mw)
	{
		String pwd = mw.filesBrowser().currentFolder();
		String res = AerDialogs.showTextEntryDialog("Please enter a name for PHP script", "The file will be saved in the current directory of '" + pwd + "'.", "myscript.php");

		// A null name skips the write, the report and the editor updates.
		if (res != null)
		{
			RemoteFileSystemItem item = RemoteFileSystemItemFactory.create(pwd, res, mw.currentServer(), false);
			
			item.write(php);

			Aer.AerApp.reporting().reportActivity(AerReporting.INFORMATIONAL, AerReporting.FILEACTIVITY, "Generated PHP Script", "The script has been saved into directory '" + pwd + "'.");

			// When the active tab is a form builder, its whole-form element gets the saved file
			// name as its action.
			if (mw.currentTab() instanceof AerFormBuilder)
			{
				mw.currentFormBuilder().structureView().wholeFormElement().setAction(item.getFilename());
			}
			
			// The file is opened and the browser refreshed after the write, so the new script is
			// shown and listed.
			mw.openFile(item);
			mw.filesBrowser().refresh();
		}
	}

}
