/*
 * Shows a single table name as a label, set through setText.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

public class AerBackedUpTableControl extends AerController implements Initializable {
    
    @FXML Label _text;

    public AerBackedUpTableControl()
    {
        
    }
    
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        
    }
    /**
     * Must be called after FXML loading has injected the label.
     */
    public void setText(String s)
    {
        _text.setText(s);
    }
}
