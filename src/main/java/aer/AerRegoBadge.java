/*
 * Badge controller whose click calls the main window's register method; initialize does nothing.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.input.MouseEvent;

public class AerRegoBadge extends AerController implements Initializable {

    @Override
    public void initialize (URL url, ResourceBundle rb) {
    }

    @FXML
    void clicked (MouseEvent e) {     
        mainWindow().register();
    }
}
