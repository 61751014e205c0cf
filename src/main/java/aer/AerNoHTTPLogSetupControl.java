/*
 * Lets the user type a path and, on save, stores it on the current server as the path to its error
 * log.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;

public class AerNoHTTPLogSetupControl extends AerController implements Initializable {

    @FXML TextField _path;

    @FXML
    void clickSaveLog(ActionEvent e) {
        mainWindow().currentServer().setPathToErrorLog(_path.getText());
    }
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
    }
}
