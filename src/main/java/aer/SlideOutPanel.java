/*
 * Controls a slide-out panel that shows the current server's name, file host and database host,
 * and animates it together with the main window's files, database and activity panels. open fills
 * the labels and slides all four views in from x = _retractpos with staggered durations. Two
 * seconds later it calls sink on the three sub-panels. close raises those panels and slides
 * everything back out with shorter durations. click picks the direction from the root view's left
 * anchor, while toggle uses the _open flag.
 */
package aer;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import extfx.animation.BackInterpolator;
import extfx.animation.CircularInterpolator;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.animation.Interpolator;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;

public class SlideOutPanel extends AerController implements Initializable {

    @FXML Rectangle _rect;
    @FXML Label _server;
    @FXML Label _sftp;
    @FXML Label _mysql;
    @FXML Label _mysqlLabel;
    @FXML Label _ftpLabel;
    @FXML AnchorPane _main;
    private boolean _open;
    @FXML VBox _textvbox;
    @FXML FontAwesomeIconView _icon;

    public void initialize(URL url, ResourceBundle rb)
    {
        // With width +100 and a shift of -100, the rectangle's right edge lines up with _main and
        // it reaches 100 px past the left edge; the height likewise reaches 100 px further down.
        _rect.widthProperty().bind(_main.widthProperty().add(100));
        _rect.heightProperty().bind(_main.heightProperty().add(100));
        _rect.setTranslateX(-100);
        _open = false;
    }

    SlideOutFilesPanel filesPanel()
    {
        return mainWindow().filesPanel();
    }

    @FXML void click(MouseEvent e)
    {
        // A left anchor above -30 counts as open; a retracted view at -500 falls below and opens.
        if (AnchorPane.getLeftAnchor(rootView()) > -30) {
            close();
        } else {
            open();
        }
    }

    public void getReady() {

    }

    private SlideOutDBPanel dbPanel()
    {
        return mainWindow().dbPanel();
    }

    private SlideOutActivityPanel activityPanel()
    {
        return mainWindow().activityPanel();
    }

    Interpolator getOpenEase()
    {
        return new BackInterpolator();
    }

    Interpolator getCloseEase()
    {
        return new CircularInterpolator();
    }

    /**
     * Off-screen x for retracted views; the root view uses one pixel further, -501.
     */
    double _retractpos = -500;
    
    void close()
    {
        _open = false;
        filesPanel().raise();
        dbPanel().raise();
        activityPanel().raise();
        // Durations shrink from 900 ms for the root to 400 ms for the activity panel, so the
        // activity panel is out first.
        EscapersAnimation.animateX(this.rootView(), 0, _retractpos - 1, 0, 900,getCloseEase());
        EscapersAnimation.animateX(this.filesPanel().rootView(), 0, _retractpos, 0, 700, getCloseEase());
        EscapersAnimation.animateX(this.dbPanel().rootView(), 0, _retractpos, 0, 550, getCloseEase());
        EscapersAnimation.animateX(this.activityPanel().rootView(), 0, _retractpos, 0, 400, getCloseEase());
    }

    public void open()
    {
        if (OsUtils.isWindows()) {
            _textvbox.setVisible(false);
        }

        _ftpLabel.setText(mainWindow().currentServer().prettyFileProtocol() + ": ");
        _server.setText(mainWindow().currentServer().prettyName());
        _sftp.setText(mainWindow().currentServer().sftpHost());
        // With SSH tunnelling the database row is relabelled and shows the SSH host instead of the
        // database host.
        if (!mainWindow().currentServer().getSSHTunnellingEnabled()) {
            _mysql.setText(mainWindow().currentServer().databaseHost());
        } else {
            _mysqlLabel.setText("MySQL/SSH: ");
            _mysql.setText(mainWindow().currentServer().sshHost());
        }
        _icon.setGlyphName(mainWindow().currentServer().get(AerServer.ICON));
        _icon.setFill(mainWindow().currentServer().getColor());
        _open = true;
        // Durations grow from 700 ms for the root to 1300 ms for the activity panel, so the panels
        // arrive one after another.
        EscapersAnimation.animateX(this.rootView(), _retractpos - 1, 0, 0, 700, getOpenEase());
        EscapersAnimation.animateX(this.filesPanel().rootView(), _retractpos, 0, 0, 900, getOpenEase());
        EscapersAnimation.animateX(this.dbPanel().rootView(), _retractpos, 0, 0, 1100, getOpenEase());
        EscapersAnimation.animateX(this.activityPanel().rootView(), _retractpos, 0, 0, 1300, getOpenEase());
        // Waits two seconds, longer than the slowest 1300 ms slide, before sinking the sub-panels.
        UIHelper.runInSecondsInUI(2, () -> {

            this.filesPanel().sink();
            this.dbPanel().sink();
            this.activityPanel().sink();

        });

        // Runs after the database fields were filled and blanks them when the server has no
        // database.
        if (!mainWindow().currentServer().databaseAvailable()) {
            _mysqlLabel.setText("");
            _mysql.setText("");
        }
    }

    /**
     * Plays the same slide-out animations as close, but leaves _open unchanged and does not raise
     * the sub-panels.
     */
    void hideAllNoAnim()
    {
        EscapersAnimation.animateX(this.rootView(), 0, _retractpos - 1, 0, 900,getCloseEase());
        EscapersAnimation.animateX(this.filesPanel().rootView(), 0, _retractpos, 0, 700, getCloseEase());
        EscapersAnimation.animateX(this.dbPanel().rootView(), 0, _retractpos, 0, 550, getCloseEase());
        EscapersAnimation.animateX(this.activityPanel().rootView(), 0, _retractpos, 0, 400, getCloseEase());
    }

    void toggle()
    {
        if (this.isOpen()) {
            close();
        } else {
            open();
        }
    }

    private boolean isOpen()        {
        return _open;
    }
}
