/*
 * Runs the small find bar in the table viewer's toolbar. Pressing Enter in the text field and
 * clicking find both call the viewer's quickFind, and close calls its hideFind. The viewer reads
 * the search text and case setting back through getFindText and caseSensitive. A toggler built in
 * initialize holds the case setting and dims the case icon when it is off. setDatabaseTableViewer
 * must be called before any handler fires, because every handler goes through the viewer
 * reference.
 */
package aer;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

/**
 *
 * Class that implements the mini, find dialog within the toolbar of the database table viewer
 */
public class AerDatabaseFindControl extends AerController implements Initializable {

    @FXML
    TextField _findText;

    @FXML
    VBox _caseTogglePane;

    @FXML
    MaterialDesignIconView _caseSensitiveIcon;

    private AerDatabaseTableViewer _dbTableViewer;
    private AerToggler _caseToggler;
    
    @FXML
    void enterOnQuickFind(ActionEvent e) {
        getDatabaseTableViewer().quickFind();
    }

    @FXML
    void closeClicked(MouseEvent e) {
        getDatabaseTableViewer().hideFind();
    }

    @FXML
    void findClick(MouseEvent e) {
        getDatabaseTableViewer().quickFind();
    }
 
    /**
     * The icon is at full opacity while the search is case-sensitive and at 0.2 while it is not.
     */
    private void updateCaseSymbol() {
        if (_caseToggler.state()) {
            _caseSensitiveIcon.setOpacity(1.0);
        } else {
            _caseSensitiveIcon.setOpacity(0.2);
        }
    }
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        _caseToggler = (AerToggler) new UIHelper().createControllerOfType(AerToggler.class);

        _caseTogglePane.getChildren().add(_caseToggler.rootView());
        _caseToggler.addChangeListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                updateCaseSymbol();
            }
        });
        
        // Runs once here so that the icon matches the toggler's starting state before any change
        // event fires.
        updateCaseSymbol();        
        AerUI.applyTooltip(_caseToggler.rootView(), "Check for case sensitive search");
    }


    AerDatabaseTableViewer getDatabaseTableViewer() {
        return _dbTableViewer;
    }

    void setDatabaseTableViewer(AerDatabaseTableViewer t) {
        _dbTableViewer = t;
    }

    /**
     * This reads the toggler each time it is called, so a search uses the setting current at that
     * moment.
     */
    boolean caseSensitive() {
        return _caseToggler.state();
    }

    String getFindText() {
        return _findText.getText();
    }

    /**
     * runLater defers the focus request until the events already queued on the FX thread have run.
     */
    void focus() {
        Platform.runLater(new Runnable() { 
            @Override public void run() { _findText.requestFocus(); } });
    }
}
