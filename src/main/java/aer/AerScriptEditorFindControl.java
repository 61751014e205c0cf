/*
 * Runs the quick-find bar of a script editor: its text fields and icon buttons call back into the
 * AerScriptEditor given through setScriptEditor, which does the searching and editing. A toggle
 * control built in initialize decides whether matching is case-sensitive, and an icon shows its
 * state by brightening or dimming. Replace-and-find-next replaces the current selection and then
 * searches onward, while replace-all rewrites the whole text at once. setScriptEditor must be
 * called before any handler runs, because every handler goes through scriptEditor().
 */
package aer;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import escapers.EscapersStrings;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

public class AerScriptEditorFindControl extends AerController implements Initializable {

	@FXML TextField _findText;
	@FXML TextField _replaceText;
	
	@FXML VBox _caseTogglePane;
	@FXML MaterialDesignIconView _caseSensitiveIcon;
	
	@FXML MaterialDesignIconView _find;
	@FXML MaterialDesignIconView _findNext;
	@FXML MaterialDesignIconView _findPrevious;
	@FXML MaterialDesignIconView _replaceAllButton;
	@FXML MaterialDesignIconView _replaceAndFindNext;
	
	private AerDatabaseTableViewer _dbTableViewer;
	private AerToggler _caseToggler;
	
	private AerScriptEditor _scriptEditor;

	/**
	 * Enter in the find field searches forward from the caret, while the find icon restarts from
	 * the top.
	 */
	@FXML void enterOnQuickFind(ActionEvent e){
		scriptEditor().findNext();
	}
	
	@FXML void enterOnReplace(ActionEvent e){
		replaceAndFindNext();
	}
	
	/**
	 * Replaces every occurrence in the whole text, then sets it back in one call. The case toggle
	 * picks the exact or ignore-case replace. With nothing to find, nothing changes.
	 */
	@FXML void replaceAllClick(MouseEvent e){
		String replacethis=getFindText();
		if (replacethis.isEmpty()) return;
		String withthis=getReplaceText();
		String alltext=scriptEditor().allText();
		if (caseSensitive()){
			alltext=EscapersStrings.replaceString(alltext, replacethis, withthis);
		}else{
			alltext=EscapersStrings.replaceStringIgnoreCase(alltext, replacethis, withthis);
		}
		scriptEditor().setText(alltext);
	}
	
	@FXML void closeClicked(MouseEvent e){
		scriptEditor().hideFind();
	}
	
	@FXML void findClick(MouseEvent e){
		scriptEditor().findFromStart();
	}
	
	@FXML void findNextClick(MouseEvent e){
		scriptEditor().findNext();
	}
	
	@FXML void findPreviousClick(MouseEvent e){
		scriptEditor().findPrevious();
	}
	
	private void updateCaseSymbol(){
		// Full opacity means case-sensitive; at 0.2 the icon is dimmed to show that case is
		// ignored.
		if (_caseToggler.state()){
			_caseSensitiveIcon.setOpacity(1.0);
		}else{
			_caseSensitiveIcon.setOpacity(0.2);
		}
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		_caseToggler=(AerToggler)new UIHelper().createControllerOfType(AerToggler.class);
		_caseTogglePane.getChildren().add(_caseToggler.rootView());
		// The listener keeps the icon in step with later toggles, and the call after it sets the
		// icon for the starting state.
		_caseToggler.addChangeListener(new ChangeListener() {
			@Override
			public void changed(ObservableValue observable, Object oldValue, Object newValue) {
				updateCaseSymbol();
			}
		});
		AerUI.applyTooltip(_caseToggler.rootView(), "Check for case sensitive search");
		updateCaseSymbol();
		
		AerUI.applyTooltip(_find, "Find from start");
		AerUI.applyTooltip(_findNext, "Find next");
		AerUI.applyTooltip(_findPrevious, "Find previous");
		AerUI.applyTooltip(_replaceAndFindNext, "Replace, and find next");
		AerUI.applyTooltip(_replaceAllButton, "Replace All");
		
	}

	AerScriptEditor scriptEditor() {
		return _scriptEditor;
	}

	@FXML void replaceAndFindNextClick(MouseEvent e){
		replaceAndFindNext();
	}

	void setScriptEditor(AerScriptEditor s) {
		_scriptEditor=s;
	}

	boolean caseSensitive() {
		return _caseToggler.state();
	}
	
	String getFindText(){
		return _findText.getText();
	}
	
	void focus(){
		// Focus is requested later through runLater, because showFind calls this right after
		// making the bar visible.
		Platform.runLater(new Runnable(){
			@Override
			public void run(){
				_findText.requestFocus();
			}
		});
	}

	private String getReplaceText() {
		return _replaceText.getText();
	}
	
	private void replaceAndFindNext(){
		// Replaces the selection with the replace text and then searches again, so pressing Enter
		// repeatedly steps through the text one replacement at a time.
		scriptEditor().replaceSelection(getReplaceText());
		scriptEditor().findNext();
	}

}
