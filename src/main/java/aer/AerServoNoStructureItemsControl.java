/*
 * Handles this view's button action by asking the main window's current script editor to show its
 * objects library.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;

public class AerServoNoStructureItemsControl extends AerController implements Initializable {

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
    }

    @FXML
    void showObjectsLibrary(ActionEvent e) {

        mainWindow().currentScriptEditor().showObjectsLibrary();

    }

}
