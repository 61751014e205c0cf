/*
 * Runs the welcome screen. On load it puts a recent-servers list into the _recent pane, sets the
 * background, loads the rego badge controller and adds a dimmed "SERVERS" heading. Four seconds
 * later, on the UI thread, it refreshes the server list and animates the badge in. The server
 * editor is shown in the _editor overlay, which takes mouse input only while an editor is showing
 * there.
 */
package aer;

import escapers.EscapersLogging;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;


public class AerWelcome extends AerController implements Initializable {
    @FXML AnchorPane _editor;
    @FXML AnchorPane _recent;
    @FXML AnchorPane _root;
    @FXML VBox _main;
    @FXML HBox _headingPane;

    private RecentServersControl _recentServers;
    private AerRegoBadge _regoBadge;


    /**
     * The event is never read, which is why setupAServer can pass null.
     */
    @FXML public void getStarted(ActionEvent e)
    {
        openServerEditor();
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        _recentServers =
            (RecentServersControl) new UIHelper().createControllerOfType(RecentServersControl.class);

        _recent.getChildren().add(_recentServers.rootView());

        _main.setBackground(AerUI.backgroundColor());

        // load up the rego badge
        _regoBadge = (AerRegoBadge) Aer.AerApp.loadController(AerRegoBadge.class);

        LetterSpacedText l = new LetterSpacedText("SERVERS", 1.0);
        l.setFill(Color.WHITE);
        l.setFont(Font.font(12));
        l.setOpacity(0.30);

        _headingPane.getChildren().add(l);

        this.refreshInABit();
    }

    /**
     * Assumes openServerEditor has already run, because it removes that editor's view through
     * _serverEditor.
     */
    void closeServerEditor()
    {
        _editor.getChildren().remove(_serverEditor.rootView());
        _editor.setMouseTransparent(true);
    }

    private AerServerEditor _serverEditor;

    /**
     * A new editor is opened first, so the server is loaded into that fresh instance.
     */
    void editServer(AerServer s)
    {
        openServerEditor();
        _serverEditor.editServer(s);
    }

    private void openServerEditor()
    {
        // Clearing the overlay first means that opening the editor again replaces the earlier view
        // instead of stacking a second one on top.
        _editor.getChildren().clear();

        _serverEditor = (AerServerEditor) new UIHelper().createControllerOfType(AerServerEditor.class);
        _serverEditor.updateBlur(_main);

        _editor.getChildren().add(_serverEditor.rootView());
        _editor.setMouseTransparent(false);

        // Hands the editor a reference back to this welcome screen.
        _serverEditor.setParent(this);
    }

    void refresh()
    {
        EscapersLogging.log("REFRESH SERVERS!");

        _recentServers.refresh();
    }

    private void refreshInABit()
    {
        // The badge is not added to the scene until this delayed task runs.
        UIHelper.runInSecondsInUI(4, () -> {
                EscapersLogging.log("REFRESH SERVERS IN A BIT!");
                this.refresh();
                loadUpHexagons();
                loadUpRegoBadge();
            });
    }

    private void loadUpHexagons()
    {
    }

    private void loadUpRegoBadge()
    {
        // The badge is added rotated 45 degrees and fully transparent, anchored 25 from the bottom
        // and 80 beyond the left edge, before bloopIn animates it.
        _regoBadge.rootView().setRotate(45.0);
        _regoBadge.rootView().setOpacity(0);
        rootView().getChildren().add(_regoBadge.rootView());

        AnchorPane.setBottomAnchor(_regoBadge.rootView(), 25.0);
        AnchorPane.setLeftAnchor(_regoBadge.rootView(), -80.0);
        EscapersAnimation.bloopIn(_regoBadge.rootView(), 100);
    }

    void hideRegoBadge()
    {
        // Only hides the view; the badge stays in the scene graph.
        _regoBadge.rootView().setVisible(false);
    }

    void setupAServer() {
        getStarted(null);
    }
}
