/*
 * Backs the registration sheet. A valid key is registered, the sheet closes and the main window
 * adjusts to the new status. Cancel closes the sheet, and buy-now calls the app's buyNow.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;

public class AerRego extends AerController implements Initializable {

    @FXML
    TextField _key;
    @FXML
    TextField _name;

    @FXML
    void cancelClick (ActionEvent e) {
        AerStageSheeting.closeSheetifiedWindow();   
    }

    @FXML
    void buyNow (MouseEvent e) {
        Aer.AerApp.buyNow();
    }

    @FXML
    void registerClick (ActionEvent e) {
        String regkey = _key.getText();
        String name = _name.getText();

        // Only an exactly empty name is rejected; the name is not passed on to registration.
        if (name.equals("")) {
            AerDialogs.showSimpleInfoDialog("Please enter your name", "Please enter the name you used to register Aer.");
            return;
        }

        // The key is checked before it is registered. An invalid key shows a dialog and leaves the
        // sheet open for another try.
        if (Aer.AerApp.registration().isKeyValid(regkey)) {
            AerDialogs.showSimpleInfoDialog("Thanks for registering!", "Please let us know if there is anything you need from us!");
            Aer.AerApp.registration().register(regkey);
            AerStageSheeting.closeSheetifiedWindow();   
            mainWindow().adjustForRegoStatus();
        }
        else {
            AerDialogs.showSimpleInfoDialog("That does not look like serial key for Aer", 
                                            "Please make sure your key is entered exactly as it is your registration email.");   
        }
    }
    
    @Override
    public void initialize (URL url, ResourceBundle rb) { 
    }
}
