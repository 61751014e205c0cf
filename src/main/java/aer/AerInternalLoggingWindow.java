/*
 * Shows the application's internal log, copied into the text area once at initialization, so later
 * messages appear only when the window is loaded again.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextArea;

public class AerInternalLoggingWindow extends AerController implements Initializable
{
    @FXML TextArea _log;
    @Override
    public void initialize(URL url,ResourceBundle rb)
    {
        _log.setText(Aer.AerApp.internalLogging().fullLog());
    }
}
