/*
 * Controller for a panel that lists activity reports. When FXML initialises it, it shows a clipped
 * strip of hexagons and a backing rectangle that follows the pane's size, then registers a
 * listener that rebuilds the report stack from the application's report list whenever that list
 * changes. setSlideOut recolours the hexagon created in initialize, so it must be called
 * afterwards.
 */
package aer;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.ListChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;

public class AerServerActivityPanel extends AerController implements Initializable {

    
    @FXML
    VBox _hex1;
    @FXML
    Rectangle _rect;
    @FXML
    AnchorPane _main;

    
    @FXML
    ScrollPane _scroller;
    
    @FXML
    VBox _stack;

    @FXML
    FontAwesomeIconView _clearButton;

    private SlideOutActivityPanel _slideOut;

    private AerHexagonLine _hex;
    

    @FXML
    void clearActivityClick(MouseEvent e) {
        Aer.AerApp.reporting().clearActivityReports();
    }
    
    public void initialize(URL url, ResourceBundle rb)
    {
        // Offset and then clipped to 300 by 30 so only a strip of the hexagon line shows.
        _hex = (AerHexagonLine) Aer.AerApp.loadController(AerHexagonLine.class);
        _hex.setOffsets(-10, 10);
        _hex.refresh();
        _hex1.setClip(new Rectangle(300, 30));
        _hex1.getChildren().add(_hex.rootView());
        
        // Kept 10 wider than the main pane and the same height, following resizes through the
        // bindings.
        _rect.widthProperty().bind(_main.widthProperty().add(10));
        _rect.heightProperty().bind(_main.heightProperty());
        
        AerUI.applyTooltip(_clearButton, "Clear Activity List");
        setup();
    }

    /**
     * Every item is rebuilt from scratch on any change, whatever the change was; an empty report
     * list leaves the stack empty.
     */
    private void updateReports() {
        _stack.getChildren().clear();
        for (AerReport r : Aer.AerApp.reporting().reports()) {
            AerActivityItemControl a = (AerActivityItemControl) Aer.AerApp.loadController(AerActivityItemControl.class);
            a.setReport(r);
            _stack.getChildren().add(a.rootView());
        }
    }

    /**
     * Reads _hex, which exists only after initialize has run.
     */
    void setSlideOut(SlideOutActivityPanel s) {
        _slideOut = s;
        _hex.setFill(_slideOut.getColor());
    }

    private void setup() {
        Aer.AerApp.reporting().reports().addListener(new ListChangeListener() {
            @Override
            public void onChanged(ListChangeListener.Change c) 
            {
                updateReports();
            }
        });
    }

}
