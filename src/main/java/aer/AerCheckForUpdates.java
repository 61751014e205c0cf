/*
 * Runs a user-started update check with a progress view and walks through each delegate outcome.
 * initialize starts the check on a background thread; each callback switches to the JavaFX thread
 * to show dialogs, update progress or close the sheet. When an update exists and the user accepts,
 * the download runs on another thread, progress arrives through reportProgress, and reportDone
 * offers installing, after which reportInstalled restarts the application.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;

import org.apache.commons.io.FileUtils;

public class AerCheckForUpdates extends AerController implements Initializable, IEscapersCheckForUpdatesDelegate {

    /**
     * Static and replaced per platform in initialize; Aer.backgroundCheckForUpdates also reads it,
     * so it sees the platform value only after this controller has been initialized.
     */
    public static String URL = "http://updates.vendor.example/update.json";
    
    @FXML ProgressIndicator _prog;
    @FXML ProgressBar _progressBar;
    @FXML Label _progress;
    @FXML Label _heading;
    
    private EscapersCheckForUpdates _updating;
    
    public AerCheckForUpdates ()
    {
        
    }
    
    /**
     * The check starts as soon as FXML loading calls initialize, with no user action needed.
     */
    public void initialize(URL url, ResourceBundle rb) {
        
        if (OsUtils.isMac())
        {
            URL = "http://updates.vendor.example/update.json";
        }
        else if (OsUtils.isWindows())
        {
            URL = "http://updates.vendor.example/winupdate.json";
        }
        check();
    }
    
    /**
     * Stops the checker, then closes the sheet.
     */
    @FXML void cancelClicked (ActionEvent e)
    {
        _updating.stop();
        AerStageSheeting.closeSheetifiedWindow();
    }

    /**
     * The checker runs on its own named thread, so every delegate callback may arrive off the
     * JavaFX thread; this is why each one wraps its UI work in Platform.runLater.
     */
    private void check()
    {
        _updating = getChecker();
        _updating.setDelegate(this);
        
        Thread t = new Thread(() -> {
            _updating.checkForUpdates ();
        });
        
        t.setName("CHECKFORUPDATESTHREAD");
        t.start();
        

    }

    @Override
    public void reportError() {

        Platform.runLater(() -> {
            AerDialogs.showSimpleInfoDialog("There was a problem checking for updates.", "Please check your internet connection.");
            AerStageSheeting.closeSheetifiedWindow();
            rootView().getScene().getWindow().hide();
        });
        
    }

    @Override
    public void reportThatCurrentVersionIsNewer ()
    {
        Platform.runLater(() -> {
            AerDialogs.showSimpleInfoDialog("The version of Aer you are using is up to date", "You have the latest version.");
            AerStageSheeting.closeSheetifiedWindow();
            rootView().getScene().getWindow().hide();
        });
    }

    @Override
    public void reportThatCurrentVersionIsOlder (String notes)
    {    
        Platform.runLater(() -> {

                int res = AerDialogs.show3ButtonDialog("An update is available", notes + "\n\nWould you like to get the latest version?", "Get Latest Version", "Cancel", null);
                
                // Only the first button starts the download; cancelling just closes the sheet.
                if (res == AerDialogs.BUTTON1)
                {
                    Thread t = new Thread(() -> {
                        _updating.download();
                        //the results of this will be updated via the delegates
                    });
                    t.setName("DOWNLOADUPDATETHREAD");
                    t.start();
                }
                else
                {
                    AerStageSheeting.closeSheetifiedWindow();
                }
        });
    }

    @Override
    public void reportThatCurrentVersionIsSame() {
        Platform.runLater(() -> {
            AerDialogs.showSimpleInfoDialog("You are using the latest version of Aer", "You have the latest version.");
            AerStageSheeting.closeSheetifiedWindow();
        });
    }

    private EscapersCheckForUpdates getChecker ()
    {
        return new EscapersCheckForUpdates(Aer.AerApp.version(), URL);
    }
    /**
     * The progress sheet is closed before the install prompt; install runs only if the first
     * button is chosen.
     */
    @Override
    public void reportDone() {
        Platform.runLater(() -> {
            AerStageSheeting.closeSheetifiedWindow();

                int res = AerDialogs.show3ButtonDialog("The latest version of Aer is ready to install.", "Would you like to install now?", "Install", "Cancel", null);
                if (res == AerDialogs.BUTTON1)
                {
                    _updating.install();
                }
        });
        
    }

    @Override
    public void reportCancelComplete() {
        Platform.runLater(() -> {
            AerDialogs.showSimpleInfoDialog("Updating cancelled.", "Your installation of Aer has not been modified.");
            AerStageSheeting.closeSheetifiedWindow();
        });
    }

    /**
     * Progress is the fraction bytesRead/total computed as (1.0/total)*bytesRead, so 512 bytes of
     * 2048 gives 0.25.
     */
    @Override
    public void reportProgress(long bytesRead, long total) {
        
        Platform.runLater(() -> {
            _progress.setText("Downloaded " + FileUtils.byteCountToDisplaySize(bytesRead));
            _heading.setText("Downloading...");
            _progressBar.setProgress((1.0/total)*bytesRead);
        });
    }

    /**
     * After the confirmation is dismissed the sheet closes and the application relaunches itself.
     */
    @Override
    public void reportInstalled() {
        
        Platform.runLater(() -> {

            AerDialogs.showSimpleInfoDialog("Latest update installed.", "Press OK to restart Aer.");
            AerStageSheeting.closeSheetifiedWindow();
            Aer.AerApp.restart();
        });
    }
}
