/*
 * Sheet that shows a block of text, such as syntax-check output, in a text area; setText fills it,
 * and the OK button closes the sheet.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextArea;
import javafx.scene.layout.AnchorPane;

public class AerPHPSyntaxCheckWindow extends AerController implements Initializable {

    @FXML AnchorPane _editorPane;
    @FXML TextArea _text;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
    
    @FXML
    void okClick(ActionEvent e) {
        AerStageSheeting.closeSheetifiedWindow();
    }

    void setText(String s) {
        _text.setText(s);
    }
}
