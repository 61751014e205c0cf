/*
 * Embeds a script editor in the _main pane, set up for SQL with line wrapping and no line numbers,
 * and forwards text and file access to it.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.AnchorPane;

public class AerSQLPreview extends AerController implements Initializable {


    @FXML
    AnchorPane _main;
    private ScriptEditor _editor;


    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // getText, setText and setFile all go through this editor, so initialize must have run
        // before they are called.
        _editor = (ScriptEditor) Aer.AerApp.loadController(ScriptEditor.class);
        _editor.setSQLMode(true);
        _editor.setLineWrapping(true);
        _editor.setLineNumbers(false);

        _main.getChildren().add(_editor.rootView());
    }

    String getText() {
        return _editor.allText();
    }

    void setText(String text) {
        _editor.setText(text);
    }

    void setFile(RemoteFileSystemItem file) {
       _editor.setFile(file);
    }
}
