/*
 * Slide-out host for a files panel. Nothing is built when the FXML loads; setup creates the panel,
 * makes it transparent, adds it to _mainPane and links it back. refresh then starts it, so setup
 * must come first. Creating a new form is passed to the main window.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

public class SlideOutFilesPanel extends AerSlideOutController implements Initializable {

    private AerServerFilesPanel _files;
    @FXML
    AnchorPane _mainPane;
    @FXML
    AnchorPane _dialogPane;
    private AerNewFormWithTemplate _newWithTemplate;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    @FXML
    void click(MouseEvent e) {
    }

    void newWithTemplate() {
        mainWindow().newForm();
    }

    void setup() {
        _files = (AerServerFilesPanel) new UIHelper().createControllerOfType(AerServerFilesPanel.class);
        UIHelper.makeTransparent(_files.rootView());
        _mainPane.getChildren().add(_files.rootView());
        _files.setSlideOut(this);
    }

    void refresh() {
        _files.start();
    }

    AerServerFilesPanel filesPanel() {
        return _files;
    }

    /**
     * The dialog pane stays in the scene but becomes invisible. Because it is also
     * mouse-transparent, clicks pass through to the panes beneath it.
     */
    void closeDialogPane() {
        _dialogPane.setOpacity(0);
        _dialogPane.setMouseTransparent(true);
    }
}
