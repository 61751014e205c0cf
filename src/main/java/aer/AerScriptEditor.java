/*
 * Hosts a script editor in a tab, with a quick-find bar below it and a side pane to its right, and
 * passes editing, find, undo and file actions through to the ScriptEditor in _editor. initialize
 * builds the editor, the find control, the objects library and the structure view, so every other
 * method needs it to have run first. The side pane stacks the library and the structure view, and
 * the slide methods are called in pairs so one panel takes mouse input while the other ignores it.
 * Saving writes the editor text to the remote file, and closing asks to save only when the editor
 * is dirty.
 */
package aer;

import escapers.EscapersLogging;

import extfx.animation.BackInterpolator;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.animation.Interpolator;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

public class AerScriptEditor extends AerTabContentController implements Initializable, AerEditorOwner {
	
	@FXML AnchorPane _scriptEditorPanel;
	@FXML AnchorPane _editorPane;
	@FXML AnchorPane _sidePane;
	
	ScriptEditor _editor;
	private RemoteFileSystemItem _file;

	@FXML VBox _quickFindPane;
	private AerScriptEditorFindControl _quickFind;
	private AerServoObjectsLibraryView _objectsLibrary;
	private AerServoStructureView _structureView;

	/**
	 * Stays true until the first editorChanged call, so the check that may open the code structure
	 * runs only once for this editor.
	 */
	private boolean _firstUpdate=true;
	
	
	public AerServoObjectsLibraryView servoObjectsLibraryView(){
		return _objectsLibrary;
	}
	
	public String getSelectedText(){
		return _editor.getSelectedText();
	}
	
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		_editor=(ScriptEditor) Aer.AerApp.loadController(ScriptEditor.class);
		// This object is given to the editor as tab controller and as owner, so the editor's
		// change notifications come back to editorChanged.
		_editor.setTabController(this);
		_editor.setAerScriptEditor(this);
		_editor.setOwner(this);
		
		_scriptEditorPanel.getChildren().add(_editor.rootView());
		
		_quickFind=(AerScriptEditorFindControl)new UIHelper().createControllerOfType(AerScriptEditorFindControl.class);
		_quickFind.setScriptEditor(this);
		_quickFindPane.getChildren().add(_quickFind.rootView());
		
		// Hiding both at the start resets the editor's bottom and right anchors to 0.
		hideFind();
		hideSidePane();
		
		_objectsLibrary=(AerServoObjectsLibraryView)new UIHelper().createControllerOfType(AerServoObjectsLibraryView.class);
		_objectsLibrary.setEditor(this);
		_objectsLibrary.update();
		_sidePane.getChildren().add(_objectsLibrary.rootView());
		
		_structureView=(AerServoStructureView)new UIHelper().createControllerOfType(AerServoStructureView.class);
		_structureView.setEditor(this);
		_structureView.rootView().setTranslateX(200);
		_sidePane.getChildren().add(_structureView.rootView());
		
		// Passing true gives both moves a duration of 1 rather than 300, so the library starts
		// shown and the structure hidden with no visible slide.
		slideInObjectsLibrary(true);
		slideOutCodeStructure(true);
	}
	
	@Override
	void revertToSaved() {
		// Reverting passes the stored file to the editor's setFile again, so setFile must have set
		// _file first.
		_editor.setFile(_file);
	}
	
	@Override
	boolean save(){
		String text=_editor.allText();
		boolean success=_file.write(text);
		// After a failed write the dirty flag stays set, so a later close still asks to save.
		if (!success) AerDialogs.showSimpleInfoDialog("There was a problem saving.", "Please check the permissions of the folder/file on your server.");
		if (success) _editor.setDirty(false);
		return success;
	}
	

	void setFile(RemoteFileSystemItem file) {
		_file=file;
		_editor.setFile(file);
	}

	@Override
	AerCloseRequestResult closeRequested() {
		if (_editor.isDirty()) {
			int res=AerDialogs.show3ButtonDialog("Would you like to save?", "If you do not save, changes you have made since the last time you save, will be lost.", "Save", "Don't Save", "Cancel");
			// BUTTON1 is Save, and a failed save returns CANCEL so the tab stays open. BUTTON2
			// discards the changes. Any other result, such as Cancel, also leaves the tab open.
			if (res==AerDialogs.BUTTON1) {
				boolean success=save();
				if (success){
					closeTab();
					return AerCloseRequestResult.SAVE;
				}else{
					return AerCloseRequestResult.CANCEL;
				}
			}
			if (res==AerDialogs.BUTTON2){
				closeTab();
				return AerCloseRequestResult.DONTSAVE;
			}
			return AerCloseRequestResult.CANCEL;
		}
		
		closeTab();
		return AerCloseRequestResult.SAVENOTREQUIRED;
	}

	void findNext() {
		_editor.findNext();
	}
	
	void findPrevious(){
		_editor.findPrevious();
	}
	
	void find(){
		if (showingFind()){
			hideFind();
		}else{
			showFind();
		}
	}

	void hideFind() {
		// Returns to the editor panel the 40 pixels that showFind reserves at the bottom for the
		// find bar.
		AnchorPane.setBottomAnchor(_scriptEditorPanel, 0.0);
		_quickFindPane.setVisible(false);
	}

	private void showFind() {
		_quickFindPane.setVisible(true);
		_quickFind.focus();
		AnchorPane.setBottomAnchor(_scriptEditorPanel, 40.0);
	}

	private boolean showingFind() {
		return _quickFindPane.isVisible();
	}

	void findAndReplace() {
	}

	void undo() {
		_editor.undo();
	}

	void redo() {
		_editor.redo();
	}

	void setTabController(AerFormBuilder tabController) {
		_editor.setTabController(tabController);
	}

	void setOwner(AerEditorOwner owner) {
		_editor.setOwner(owner);
	}

	String allText() {
		return _editor.allText();
	}

	void setText(String html) {
		_editor.setText(html);
	}

	String findText(){
		return findPanel().getFindText();
	}

	AerScriptEditorFindControl findPanel() {
		return _quickFind;
	}

	void findFromStart() {
		// The caret moves to the start first, so the following findNext searches from the top of
		// the text and not from the caret.
		_editor.goToStart();
		findNext();
	}
	
	private boolean showingSidePane(){
		return _sidePane.isVisible();
	}
	
	private void showSidePane(){
		_sidePane.setVisible(true);
		// The 400-pixel right anchor makes room for the side pane; hideSidePane sets it back to 0.
		AnchorPane.setRightAnchor(_editorPane, 400.0);
	}
	
	private void hideSidePane(){
		_sidePane.setVisible(false);
		AnchorPane.setRightAnchor(_editorPane, 0.0);
	}

	void insertAtCursor(String def) {
		_editor.insertAtCursor(def);
	}

	@Override
	public void editorChanged(ScriptEditor editor) {
		// The structure view is rebuilt on every change, while the check that may open it runs
		// only on the first change.
		_structureView.update();
		if (_firstUpdate){
			_firstUpdate=false;
			this.openCodeStructureIfRequired();
		}
	}

	void toggleSidePane() {
		if (showingSidePane()){
			hideSidePane();
		}else{
			showSidePane();
		}
	}

	void showPHPCodeStructure() {
		// If the pane is open, the swap animates. If it is closed, the panels swap with a duration
		// of 1 before the pane appears, so nothing visibly slides.
		if (showingSidePane()){
			if (!showingPHPCodeStructure()){
				slideOutObjectsLibrary(false);
				slideInCodeStructure(false);
			}
		}else{
			slideOutObjectsLibrary(true);
			slideInCodeStructure(true);
			showSidePane();
		}
	}
	
	public void showObjectsLibrary(){
		if (showingSidePane()){
			if (showingPHPCodeStructure()){
				slideInObjectsLibrary(false);
				slideOutCodeStructure(false);
			}
		}else{
			// If the pane is closed and the library is already the active panel, the pane is just
			// shown.
			if (showingPHPCodeStructure()){
				slideInObjectsLibrary(true);
				slideOutCodeStructure(true);
			}
			showSidePane();
		}
	}

	private void slideInObjectsLibrary(boolean immediately) {
		EscapersAnimation.animateTranslateX(_objectsLibrary.rootView(), getSidePanelAnimSpeed(immediately), 0, 0, 400, getSlideInterpolator());
		EscapersAnimation.opacityTo(_objectsLibrary.rootView(), 1.0, getSidePanelAnimSpeed(immediately));
		// The panel that takes mouse input is the one that showingPHPCodeStructure and
		// showingObjectsLibrary treat as shown.
		_objectsLibrary.rootView().setMouseTransparent(false);
		_objectsLibrary.focusOnFilter();
	}
	
	private void slideOutObjectsLibrary(boolean immediately){
		EscapersAnimation.animateTranslateX(_objectsLibrary.rootView(), 0, getSidePanelAnimSpeed(immediately), 0, 400, getSlideInterpolator());
		EscapersAnimation.opacityTo(_objectsLibrary.rootView(), 0.0, getSidePanelAnimSpeed(immediately));
		// A mouse-transparent panel lets clicks pass through to the other panel in the shared side
		// pane.
		_objectsLibrary.rootView().setMouseTransparent(true);
	}
	
	private void slideInCodeStructure(boolean immediately){
		EscapersAnimation.animateTranslateX(_structureView.rootView(), getSidePanelAnimSpeed(immediately), 0, 0, 400, getSlideInterpolator());
		EscapersAnimation.opacityTo(_structureView.rootView(), 1.0, getSidePanelAnimSpeed(immediately));
		_structureView.rootView().setMouseTransparent(false);
	}
	
	private void slideOutCodeStructure(boolean immediately){
		EscapersAnimation.animateTranslateX(_structureView.rootView(), 0, getSidePanelAnimSpeed(immediately), 0, 400, getSlideInterpolator());
		EscapersAnimation.opacityTo(_structureView.rootView(), 0.0, getSidePanelAnimSpeed(immediately));
		_structureView.rootView().setMouseTransparent(true);
	}

	private boolean showingObjectsLibrary() {
		return !_objectsLibrary.rootView().isMouseTransparent();
	}

	// The visible panel is the one that accepts mouse input.
	private boolean showingPHPCodeStructure() {
		return !_structureView.rootView().isMouseTransparent();
	}
	
	private double getSidePanelAnimSpeed(boolean immediately){
		// 1 is used for the setup and hidden swaps, and 300 for slides the user can see.
		if (immediately) return 1;
		return 300.0;
	}

	AerServoStructureView servoStructureView() {
		return _structureView;
	}

	void jumpToObject(AerServoStructureItem ssi) {
		EscapersLogging.log("JUMP TO: '"+ssi.getFunctionID()+"'");
		String text=allText();
		// Both offsets come from the template parser working on the current text, and the range
		// between them becomes the selection.
		int index=AerServoObjectTemplateParser.indexOfObject(ssi, text);
		int endindex=AerServoObjectTemplateParser.indexOfEndOfObject(ssi, text);
		EscapersLogging.log("Start index: "+index+"    End index: "+endindex);
		_editor.setSelection(index, endindex);
	}

	private Interpolator getSlideInterpolator() {
		return new BackInterpolator();
	}

	void deleteSelection() {
		// Deletion and replaceSelection both go through insertAtCursor, so they depend on how it
		// treats the current selection.
		_editor.insertAtCursor("");
	}

	void addChangeListener(ChangeListener listener) {
		_editor.addChangeListener(listener);
	}

	void replaceSelection(String text) {
		_editor.insertAtCursor(text);
	}

	void checkSyntax() {
		_editor.checkPHPSyntax();
	}

	void previewURLInDesktopBrowser() {
		// The preview address is built from the main window's current server and the stored file,
		// so setFile must have been called.
		EscapersPlatformSupport.launchURLInDefaultBrowser(mainWindow().currentServer().urlForFile(_file));
	}

	void previewURLIn(AerInstalledWebBrowser browser) {
		browser.preview(mainWindow().currentServer().urlForFile(_file));
	}

	private void openCodeStructureIfRequired() {
		// The code-structure panel opens only when this preference is on and the text holds
		// objects.
		if (Aer.AerApp.prefs().getBooleanPref(AerPrefs.SHOWCODESTRUCTUREIFSOURCECONTAINSOBJECTS)){
			boolean v=AerServoObjectTemplateParser.containsObjects(allText());
			if (v) showPHPCodeStructure();
		}
	}
	
}
