/*
 * A controller whose initialize does nothing; any behaviour comes from AerController.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public class AerNoteControl extends AerController implements Initializable {
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
    }
}
