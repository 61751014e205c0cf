/*
 * Fills a FlowPane with a fixed set of clickable Font Awesome icon choices and reports the chosen
 * one to a server editor. JavaFX calls initialize after injecting _stack, which builds one
 * AerServerIconView per icon, starts each invisible and hands the pane to
 * EscapersAnimation.animateChildrenIn. A click on a view passes that view to the editor given
 * through setServerEditor, so that setter has to be called before the user can click an icon.
 */
package aer;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.FlowPane;

public class AerServerIconEditor extends AerController implements Initializable {

    @FXML FlowPane _stack;

    private AerServerIconView _icon;
    private AerServerEditor _serverEditor;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        populateStack();
    }

    private void populateStack() {

        // The order of additions is the order the icons appear in the pane, since each view is
        // appended in turn.
        ArrayList<FontAwesomeIcon> availableicons = new ArrayList<FontAwesomeIcon>();

        availableicons.add(FontAwesomeIcon.AT);
        availableicons.add(FontAwesomeIcon.TRAIN);
        availableicons.add(FontAwesomeIcon.TRUCK);
        availableicons.add(FontAwesomeIcon.TROPHY);
        availableicons.add(FontAwesomeIcon.TV);
        availableicons.add(FontAwesomeIcon.SMILE_ALT);
        availableicons.add(FontAwesomeIcon.ROCKET);
        availableicons.add(FontAwesomeIcon.PAPER_PLANE_ALT);
        availableicons.add(FontAwesomeIcon.PAW);
        availableicons.add(FontAwesomeIcon.TREE);
        availableicons.add(FontAwesomeIcon.TERMINAL);
        availableicons.add(FontAwesomeIcon.SITEMAP);
        availableicons.add(FontAwesomeIcon.USER);
        availableicons.add(FontAwesomeIcon.PLANE);
        availableicons.add(FontAwesomeIcon.STAR);
        availableicons.add(FontAwesomeIcon.MUSIC);
        availableicons.add(FontAwesomeIcon.MAP_ALT);
        availableicons.add(FontAwesomeIcon.MAGIC);
        availableicons.add(FontAwesomeIcon.MORTAR_BOARD);
        availableicons.add(FontAwesomeIcon.MOTORCYCLE);
        availableicons.add(FontAwesomeIcon.LIGHTBULB_ALT);
        availableicons.add(FontAwesomeIcon.LIFE_RING);
        availableicons.add(FontAwesomeIcon.MAGNET);
        availableicons.add(FontAwesomeIcon.SHOPPING_CART);
        availableicons.add(FontAwesomeIcon.LAPTOP);
        availableicons.add(FontAwesomeIcon.PAINT_BRUSH);
        availableicons.add(FontAwesomeIcon.HEART);
        availableicons.add(FontAwesomeIcon.HAND_SPOCK_ALT);
        availableicons.add(FontAwesomeIcon.GIFT);
        availableicons.add(FontAwesomeIcon.GLOBE);
        
        for (FontAwesomeIcon i : availableicons) {

            // Each icon gets its own controller, loaded through Aer.AerApp.loadController and cast
            // to AerServerIconView.
            AerServerIconView iconview = (AerServerIconView) Aer.AerApp.loadController(AerServerIconView.class);
            iconview.setIcon(i);
            // Opacity 0 keeps every view hidden when it is added, leaving the reveal to the
            // animation call after the loop.
            iconview.rootView().setOpacity(0);

            // The lambda captures this iteration's view, so each click reports the icon it was
            // created for.
            iconview.rootView().setOnMouseClicked(event -> {
                iconChosen(iconview);
            });

            _stack.getChildren().add(iconview.rootView());

        }

        EscapersAnimation.animateChildrenIn(_stack);

    }

    private void iconChosen(AerServerIconView i) {
        // The editor receives the whole view rather than the FontAwesomeIcon constant.
        _serverEditor.setIcon(i);
    }

    void setServerEditor(AerServerEditor editor) {
        _serverEditor = editor;
    }

}
