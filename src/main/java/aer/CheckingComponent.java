package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

// Checking Component
// Simple class for displaying a checking text that can be shown and hidden.
public class CheckingComponent extends AerController implements Initializable {
    @FXML Label _text;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    /**
     * Shows or hides the whole root view; the text set by setText is kept while hidden.
     */
    void show()
    {
        this.rootView().setVisible(true);
    }

    void hide()
    {
        this.rootView().setVisible(false);
    }


    void setText(String checking)
    {
        _text.setText(checking);
    }
}
