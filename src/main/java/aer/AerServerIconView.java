/*
 * Controller for a single icon glyph; setIcon shows a Font Awesome icon by passing the constant's
 * string form to the injected FontAwesomeIconView as its glyph name.
 */
package aer;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;

public class AerServerIconView extends AerController implements Initializable {

    @FXML FontAwesomeIconView _icon;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

    }

    void setIcon(FontAwesomeIcon i) {
        _icon.setGlyphName(i.toString());
    }
    
}
