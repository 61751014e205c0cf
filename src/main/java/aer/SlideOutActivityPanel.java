/*
 * Slide-out panel that, on FXML initialisation, creates an activity panel controller, places its
 * root view in _mainPane and links it back to this slide-out. The column pane is painted with a
 * fixed grey that getColor also returns, so both always show the same colour.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

public class SlideOutActivityPanel extends AerSlideOutController implements Initializable {
    @FXML
    AnchorPane _mainPane;
    private AerServerActivityPanel _activity;
    @FXML
    Pane _colPane;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        _activity = (AerServerActivityPanel) new UIHelper().createControllerOfType(AerServerActivityPanel.class);
        _mainPane.getChildren().add(_activity.rootView());
        _activity.setSlideOut(this);
        _colPane.setStyle("-fx-background-color: " + fillColor());
    }

    Color getColor() {
        return Color.web(fillColor());
    }

    /**
     * The single source for the colour, used both as a CSS value and through Color.web.
     */
    private String fillColor() {
        return "#666666";
    }
}
