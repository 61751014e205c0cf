/*
 * Controller for one tab header label whose text is set through setText; its own initializer and
 * click handler do nothing, so clicks rely on handlers added from outside.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;

public class AerCustomTabHeader extends AerController implements Initializable
{
    @FXML Label _text;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) 
    {
        
    }    

    @FXML
    void click(MouseEvent e)
    {
    }

    void setText(String text)
    {
        _text.setText(text);
    }
}
