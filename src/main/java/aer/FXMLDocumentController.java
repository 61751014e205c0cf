/*
 * Controller for an FXML view that, once its fields are injected, starts animations on two labels
 * and their shadows. Both labels and both shadows receive the same kind of calls, which differ
 * only in the third argument: 2000 for the main text and 3000 for the sub text.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.effect.Shadow;
import javafx.scene.layout.AnchorPane;

public class FXMLDocumentController implements Initializable {
    
    @FXML
    private AnchorPane _pane;
    
    @FXML
    private AnchorPane _backpane;
    
    @FXML
    private Shadow _mainTextShadow;
    
    @FXML
    private Shadow _subTextShadow;
    
    @FXML
    private Label _mainText;
    
    @FXML
    private Label _subText;
    
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        EscapersAnimation.animateShadow(_mainTextShadow, 255.0, 0.0, 2000.0, 500.0);
        EscapersAnimation.animateShadow(_subTextShadow, 255.0, 0.0, 3000.0, 500.0);
        EscapersAnimation.animateOpacity(_mainText, 0.0, 1.0, 2000, 500);
        EscapersAnimation.animateOpacity(_subText, 0.0, 1.0, 3000.0, 500.0);
    }    
}
