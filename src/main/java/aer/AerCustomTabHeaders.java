/*
 * Controller for a row of tab headers: add wires up a header and appends its root view to the
 * _tabs box, logging instead when the box or its child list is missing.
 */
package aer;

import escapers.EscapersLogging;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;

public class AerCustomTabHeaders extends AerController implements Initializable
{
    @FXML HBox _tabs;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) 
    {
        
    }    

    void add(AerCustomTabHeader header, String text, EventHandler<MouseEvent> click) 
    {
        // The handler and text are applied before the null checks, so the header is set up even
        // when it can't be placed; addEventHandler stacks handlers on repeated calls.
        header.rootView().addEventHandler(MouseEvent.MOUSE_CLICKED, click);
        header.setText(text);
        if (_tabs != null)
        {
            if (_tabs.getChildren() != null)
                _tabs.getChildren().add(header.rootView());
            else
                EscapersLogging.log("Tabs childen are null");
        }
        else
            EscapersLogging.log("Tabs are null");
    }
}
