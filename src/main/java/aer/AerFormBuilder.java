/*
 * A tab for editing a remote HTML file. It switches between a code view (script editor) and a
 * structure view, with a web browser preview alongside. initialize loads the structure view,
 * browser and tab headers. setFile must follow: it creates the editor, registers this tab as the
 * editor's owner, and loads the file into both the editor and the browser. Structure-view edits
 * come back through methods that take the editor's whole text, rewrite it with AerHTMLParsing, and
 * set it again. Mouse transparency of the two panels records which view is in front.
 */
package aer;

import escapers.EscapersLogging;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.shape.Rectangle;

public class AerFormBuilder extends AerTabContentController implements Initializable, AerEditorOwner
{
	@FXML
	AnchorPane _leftGradPane;
	@FXML
	AnchorPane _structureViewParentPanel;
	@FXML
	AnchorPane _scriptEditorParentPanel;
	@FXML
	AnchorPane _scriptEditorPanel;
	@FXML
	AnchorPane _formComponentsPanel; // The panel to hold the component palette;
	@FXML // panel to hold the structure view
			AnchorPane _structureViewPanel;
	@FXML
	AnchorPane _webViewPane;
	@FXML
	AnchorPane _tabPanel; // The panel to hold the the contents of the toolbar along the top of the editor.
	@FXML
	AnchorPane _full;
	@FXML
	Rectangle _leftGrad;
	@FXML
	AnchorPane _fadepane;
	@FXML
	Rectangle _fade;
	private RemoteFileSystemItem _fd;
	private AerScriptEditor _editor;
	private RemoteFileSystemItem _file;
	private AerFormComponentsBrowser _components;
	private AerFormStructureView _structureView;
	private AerWebBrowser _webBrowser;
	private AerCustomTabHeaders _tabs;
	private AerCustomTabHeader _tabHeader;
	private AerCustomTabHeader _structureHeader;
	private AerCustomTabHeader _htmlHeader;


	/**
	 * The initialize function is called each time an instance
	 * of this controller is loaded.
	 */
	@Override
	public void initialize(URL url, ResourceBundle rb)
	{
		UIHelper.bindHeightToHeight(_leftGrad, _leftGradPane);

		_structureView = (AerFormStructureView) Aer.AerApp.loadController(AerFormStructureView.class);

		_structureViewPanel.getChildren().add(_structureView.rootView());

		// The code panel starts mouse-transparent and the HTML header starts faded to 0.3, so the
		// structure view is in front at first. isEditorShowing returns false until showCode runs.
		_scriptEditorParentPanel.setMouseTransparent(true);

		_webBrowser = (AerWebBrowser) Aer.AerApp.loadController(AerWebBrowser.class);
		_webViewPane.getChildren().add(_webBrowser.rootView());
		UIHelper.bindSizeToPane(_webBrowser.rootView(), _webViewPane);

		_tabs = (AerCustomTabHeaders) Aer.AerApp.loadController(AerCustomTabHeaders.class);
		_tabPanel.getChildren().add(_tabs.rootView());
		AnchorPane.setTopAnchor(_tabs.rootView(), 4.0);

		EventHandler<MouseEvent> clickstructure = event -> showStructure();
		EventHandler<MouseEvent> clickcode = event -> showCode();

		_structureHeader = (AerCustomTabHeader) Aer.AerApp.loadController(AerCustomTabHeader.class);
		_htmlHeader = (AerCustomTabHeader) Aer.AerApp.loadController(AerCustomTabHeader.class);
		// Clicking a header runs showStructure or showCode, which swap the panels and the header
		// opacities.
		_tabs.add(_structureHeader, "STRUCTURE VIEW", clickstructure); // header for web page file show structure


		_tabs.add(_htmlHeader, "HTML CODE", clickcode); // header for web page file show code

		EscapersAnimation.opacityTo(_htmlHeader.rootView(), 0.3);

		UIHelper.bindWidthToWidth(_fade, _fadepane);
	}


	/**
	 * Returns null until setFile has been called.
	 */
	RemoteFileSystemItem currentFile()
	{
		return _file;
	}


	AerFormStructureView structureView()
	{
		return _structureView;
	}


	/**
	 * Must run after initialize, because it uses the structure view, the panels and the browser
	 * that initialize creates.
	 */
	void setFile(RemoteFileSystemItem fd)
	{
		// This will allow the structure view to make calls on the builder.
		_structureView.setFormBuilder(this);
		_file = fd;
		// Create the script editor and plug it in to the code panel.
		_editor = (AerScriptEditor) new UIHelper().createControllerOfType(AerScriptEditor.class);
		_editor.setTabController(this);
		_scriptEditorPanel.getChildren().add(_editor.rootView());
		UIHelper.bindSizeToPane(_editor.rootView(), _scriptEditorPanel);
		// Ask the script editor to inform the FormBuilder.
		_editor.setOwner(this);
		loadUp();
	}

	@Override
	boolean save()
	{
		// The dirty flag is cleared only when the write succeeds. The preview reload and structure
		// refresh run either way, so a failed save still refreshes both from the server and the
		// editor.
		String text = allHTML();
		boolean success = _file.write(text);

		if (!success)
		{
			AerDialogs.showSimpleInfoDialog("There was a problem saving.", "Please check the permissions of the folder/file on your server.");
		}
		if (success)
		{
			isDirty().set(false);
		}
		_webBrowser.getEngine().reload();
		structureView().refreshStructure();
		return success;
	}


	public String allHTML()
	{
		return _editor.allText();
	}


	@Override
	public void editorChanged(ScriptEditor scriptEditor)
	{
		EscapersLogging.log("Editor changed");
		structureView().refreshStructure();
	}

	@Override
	AerCloseRequestResult closeRequested()
	{
		// Closes the tab only after a successful save or Don't Save. A failed save returns
		// CANCEL and leaves the tab open.
		if (_editor._editor.isDirty())
		{
			// BUTTON1 is Save and BUTTON2 is Don't Save. Any other result, such as Cancel, returns
			// CANCEL and leaves the tab open.
			int res = AerDialogs.show3ButtonDialog("Would you like to save?", "If you do not save, changes you have made since the last time you save, will be lost.", "Save", "Don't Save", "Cancel");
			if (res == AerDialogs.BUTTON1)
			{
				boolean success = save();
				if (success)
				{
					closeTab();
					return AerCloseRequestResult.SAVE;
				}
				else
				{
					return AerCloseRequestResult.CANCEL;
				}

			}
			else
			{
				if (res == AerDialogs.BUTTON2)
				{
					closeTab();
					return AerCloseRequestResult.DONTSAVE;
				}
				else
				{
					return AerCloseRequestResult.CANCEL;
				}
			}
		}

		// If the editor is not dirty, the tab closes without a dialog.
		closeTab();
		return AerCloseRequestResult.SAVENOTREQUIRED;
	}

	/**
	 * Refreshes first so the structure matches the current text. Resetting translateY undoes the
	 * dropOut from the previous switch. Swapping mouse transparency stops the hidden panel from
	 * taking clicks and keeps isEditorShowing accurate.
	 */
	private void showStructure()
	{
		structureView().refreshStructure();
		_structureViewParentPanel.setTranslateY(0.0);
		EscapersAnimation.opacityTo(_structureViewParentPanel, 1.0);
		_structureViewParentPanel.setMouseTransparent(false);
		EscapersAnimation.opacityTo(_scriptEditorParentPanel, 0.0);
		_scriptEditorParentPanel.setMouseTransparent(true);
		EscapersAnimation.dropOut(_scriptEditorParentPanel, 0.0);

		EscapersAnimation.opacityTo(_htmlHeader.rootView(), 0.3);
		EscapersAnimation.opacityTo(_structureHeader.rootView(), 1.0);
	}

	/**
	 * Mirrors showStructure with the two panels and headers swapped. No refresh is needed because
	 * the editor already holds the text.
	 */
	private void showCode()
	{
		_scriptEditorParentPanel.setTranslateY(0.0);
		EscapersAnimation.opacityTo(_scriptEditorParentPanel, 1.0);
		_scriptEditorParentPanel.setMouseTransparent(false);
		EscapersAnimation.opacityTo(_structureViewParentPanel, 0.0);
		_structureViewParentPanel.setMouseTransparent(true);
		EscapersAnimation.dropOut(_structureViewParentPanel, 0.0);

		EscapersAnimation.opacityTo(_htmlHeader.rootView(), 1.0);
		EscapersAnimation.opacityTo(_structureHeader.rootView(), 0.3);
	}

	void previewURLInDesktopBrowser()
	{
		EscapersPlatformSupport.launchURLInDefaultBrowser(_webBrowser.currentURL());
	}

	AerScriptEditor editor()
	{
		return _editor;
	}

	/**
	 * Every editing method follows one pattern: read the full editor text, transform it in
	 * AerHTMLParsing, and replace the whole text. Changes therefore appear as ordinary editor
	 * edits.
	 */
	void removeFromEditor(AerFormElementAttribute attribute)
	{
		String html = editor().allText();
		html = AerHTMLParsing.removeAttributeFromHTML(attribute, html);
		editor().setText(html);
	}

	void changeInEditor(AerFormElementAttribute attribute)
	{
		String html = editor().allText();
		html = AerHTMLParsing.modifyAttributeInHTML(attribute, html);
		editor().setText(html);
	}

	/**
	 * Returns null for every action.
	 */
	String getFormAttribute(String action)
	{
		return null;
	}

	void previewURLIn(AerInstalledWebBrowser browser)
	{
		browser.preview(_webBrowser.currentURL());
	}

	AerWebBrowser webView()
	{
		return _webBrowser;
	}

	void changeAttributeNameInEditor(AerFormElementAttribute attribute, String newname)
	{
		String html = editor().allText();
		html = AerHTMLParsing.renameAttributeInHTML(attribute, newname, html);
		editor().setText(html);
	}

	/**
	 * The three form-attribute methods act on the form named by the structure view's
	 * currentFormName. Their target therefore follows whatever that view currently reports.
	 */
	void setFormAttribute(String attr, String val)
	{
		String html = editor().allText();
		html = AerHTMLParsing.modifyFormAttributeInHTML(html, structureView().currentFormName(), attr, val);
		editor().setText(html);
	}

	void removeFormAttribute(String attr)
	{
		String html = editor().allText();
		html = AerHTMLParsing.removeFormAttributeFromHTML(html, structureView().currentFormName(), attr);
		editor().setText(html);
	}

	void renameFormAttribute(String oldname, String newname)
	{
		String html = editor().allText();
		html = AerHTMLParsing.renameFormAttributeInHTML(html, structureView().currentFormName(), oldname, newname);
		editor().setText(html);
	}

	/**
	 * Reloads the file into the editor and the browser without creating a new editor, then
	 * rebuilds the structure.
	 */
	@Override
	void revertToSaved()
	{
		loadUp();
		structureView().refreshStructure();
	}

	/**
	 * Both the browser's home page and its loaded page are set to the current server's URL for
	 * this file. This needs mainWindow to have a current server.
	 */
	private void loadUp()
	{
		_editor.setFile(_file);
		_webBrowser.setHomePage(mainWindow().currentServer().urlForFile(_file));
		_webBrowser.load(mainWindow().currentServer().urlForFile(_file));
	}

	void insertStringAfter(AerFormElement element, String str)
	{
		String html = editor().allText();
		html = AerHTMLParsing.insertStringAfterElementInHTML(element, str, html);
		editor().setText(html);
	}

	void insertStringBefore(AerFormElement element, String str)
	{
		String html = editor().allText();
		html = AerHTMLParsing.insertStringBeforeElementInHTML(element, str, html);
		editor().setText(html);
	}

	/**
	 * This overload names the element by the string neeson plus an attribute name and value,
	 * instead of taking an attribute object.
	 */
	void changeInEditor(String neeson, String attr, String val)
	{
		String html = editor().allText();
		html = AerHTMLParsing.modifyAttributeInHTML(neeson, attr, val, html);
		editor().setText(html);
	}

	/**
	 * True after showCode, false at first and after showStructure.
	 */
	public boolean isEditorShowing()
	{
		return !_scriptEditorParentPanel.isMouseTransparent();
	}

	void find()
	{
		editor().find();
	}

	/**
	 * Returns the same editor as editor().
	 */
	AerScriptEditor scriptEditor()
	{
		return _editor;
	}

	void refresh()
	{
		_structureView.refresh();
	}
}
