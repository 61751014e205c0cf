/*
 * Holds find and replace text fields and a case-sensitivity toggler. findText and caseSensitive
 * report their values, and find-next clicks are passed to the script editor given to
 * setScriptEditor. That editor must be set before the first click.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

public class AerFindReplaceWindow extends AerController implements Initializable
{
	@FXML
	VBox _casePane;
	private AerToggler _caseToggler;
	@FXML
	TextField _find;
	@FXML
	TextField _replace;
	private ScriptEditor _scriptEditor;

	@Override
	public void initialize(URL url, ResourceBundle rb)
	{
		// The toggler is a separately loaded controller, and its root view goes into the case
		// pane.
		_caseToggler = (AerToggler) Aer.AerApp.loadController(AerToggler.class);
		_casePane.getChildren().add(_caseToggler.rootView());
	}

	public String findText()
	{
		return _find.getText();
	}

	@FXML
	void findNextClick(ActionEvent e)
	{
		_scriptEditor.findNext();
	}

	void setScriptEditor(ScriptEditor scriptEditor)
	{
		_scriptEditor = scriptEditor;
	}

	boolean caseSensitive()
	{
		return _caseToggler.state();
	}
}
