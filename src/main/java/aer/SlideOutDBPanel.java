/*
 * Slide-out host for a database panel. Nothing is built when the FXML loads; setup creates the
 * panel, makes its view transparent, adds it to _main and links it back. refresh and dbBrowser
 * then delegate to it, so both need setup first or _tables is still null.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.AnchorPane;

public class SlideOutDBPanel extends AerSlideOutController implements Initializable {

    private AerServerDBPanel _tables;
    @FXML
    AnchorPane _main;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    void setup() {
        _tables = (AerServerDBPanel) new UIHelper().createControllerOfType(AerServerDBPanel.class);
        UIHelper.makeTransparent(_tables.rootView());
        _main.getChildren().add(_tables.rootView());
        _tables.setSlideOut(this);
    }

    void refresh() {
        _tables.refresh();
    }

    AerServerDBPanel dbBrowser() {
        return _tables;
    }
}
