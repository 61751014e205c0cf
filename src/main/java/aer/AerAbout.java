/*
 * Controls the About box: initialize fills the label with the current version, and close hides the
 * window on Windows or closes the sheet-style window elsewhere.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

public class AerAbout extends AerController implements Initializable {

    @FXML
    Label _versionLabel;

    public AerAbout() {
    }

    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        _versionLabel.setText("You are using version " + Aer.AerApp.version().toString());
    }    
    
    @FXML
    void close (ActionEvent e)
    {
        // On Windows the dialog is its own window and is hidden directly; elsewhere it is shown as
        // a sheet and closed through AerStageSheeting.
        if (OsUtils.isWindows())
        {
            rootView().getScene().getWindow().hide();
        }
        else
        {
            AerStageSheeting.closeSheetifiedWindow();
        }
        
    }
}
