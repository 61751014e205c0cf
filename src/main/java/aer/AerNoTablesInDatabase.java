/*
 * Backs a notice shown when a database has no tables; its button logs the click and asks the main
 * window to create a new table.
 */
package aer;

import escapers.EscapersLogging;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;

public class AerNoTablesInDatabase extends AerController implements Initializable {

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
    }

    @FXML
    void createNewTableClick(ActionEvent e) {
        EscapersLogging.log("ne table!");
        mainWindow().createNewTable();
    }
}
