/*
 * A preferences sheet that builds toggle switches from the stored boolean preferences when loaded
 * and writes their states back when closed.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class AerPrefsSheet extends AerController implements Initializable {

    @FXML
    VBox _checkForUpdatesBox;
    @FXML
    VBox _showCodeStructureBox;

    private AerToggler _checkForUpdates;
    private AerToggler _openCodeStructure;
    @FXML
    Label _checkForUpdatesLabel;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // The update-check toggle exists only outside the app store. There its label is hidden and
        // unmanaged so it takes no layout space, and _checkForUpdates stays null.
        if (!Aer.AerApp.isAppStore())
        {
            _checkForUpdates = AerToggler.make();
            _checkForUpdatesBox.getChildren().add(_checkForUpdates.rootView());
            _checkForUpdates.setState(Aer.AerApp.prefs().getBooleanPref(AerPrefs.CHECKFORUPDATESONSTARTUP));
        }
        else
        {
            _checkForUpdatesLabel.setVisible(false);
            _checkForUpdatesLabel.setManaged(false);
        }

        _openCodeStructure = AerToggler.make();
        _showCodeStructureBox.getChildren().add(_openCodeStructure.rootView());
        _openCodeStructure.setState(Aer.AerApp.prefs().getBooleanPref(AerPrefs.SHOWCODESTRUCTUREIFSOURCECONTAINSOBJECTS));
    }

    @FXML
    void close(ActionEvent e)
    {
        // The same guard as in initialize keeps close from reading the toggle that was never
        // created.
        if (!Aer.AerApp.isAppStore())
        {
            Aer.AerApp.prefs().setPref(AerPrefs.CHECKFORUPDATESONSTARTUP,_checkForUpdates.state());
        }
        Aer.AerApp.prefs().setPref(AerPrefs.SHOWCODESTRUCTUREIFSOURCECONTAINSOBJECTS,_openCodeStructure.state());
        // The sheet closes only after both preferences are written.
        AerStageSheeting.closeSheetifiedWindow();
    }
}
