/*
 * Lets the user pick a backup folder, lists its databases as selectable rows, and restores the
 * selected ones on a background thread. refresh builds one AerBackedUpDatabaseControl per database
 * and stores it as the row node's user data, which fixSize and allSelectedDatabases read back. The
 * restore thread reports progress and activity through Platform.runLater, then refreshes the
 * database browser and closes the progress dialog.
 */
package aer;

import escapers.EscapersLogging;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;
import javafx.stage.DirectoryChooser;

/**
 * Restore a backup package to the database
 */
public class AerRestoreBackup extends AerTabContentController implements Initializable{
    
    @FXML
    Label _path;
    
    @FXML
    VBox _stack;
    
    private AerDatabaseBackupPackage _backupPackage = null;
    
    @FXML
    Button _restoreButton;
    
    @FXML
    ScrollPane _scroller;
    
     @FXML
    Rectangle _bottomFade;
    @FXML
    Rectangle _topFade;

    @FXML
    AnchorPane _main;

    public void initialize(URL url, ResourceBundle rb) {
       UIHelper.bindWidthToWidth(_stack, _scroller);

        // The fade strips are kept 10 pixels narrower than the stack, the same margin fixSize
        // leaves for each row.
        _topFade.widthProperty().bind(_stack.widthProperty().subtract(10));
        _bottomFade.widthProperty().bind(_stack.widthProperty().subtract(10));

       _main.widthProperty().addListener(new ChangeListener() {
       @Override
       public void changed(ObservableValue observable, Object oldValue, Object newValue) {
           // Deferred so the resize reads the scroller's width after the current change has been
           // processed.
           Platform.runLater(() -> fixSize());
       }
     });
     
    }
    
    private void fixSize() {
        EscapersLogging.log("_scroller.getWidth() +" + _scroller.getWidth());

        for (Node n : _stack.getChildren()) {
          // Each row is an AnchorPane carrying its control as user data, as set in refresh. Pref,
          // max and min widths are all pinned so the row can neither grow nor shrink; for example,
          // a 610-pixel scroller gives 600-pixel rows.
          AerBackedUpDatabaseControl c = (AerBackedUpDatabaseControl)n.getUserData();
          ((AnchorPane)n).setPrefWidth(_scroller.getWidth() - 10);
          ((AnchorPane)n).setMaxWidth(_scroller.getWidth() - 10);
          ((AnchorPane)n).setMinWidth(_scroller.getWidth() - 10);
          
          c.fixSize();
          
          //Sizes are applied again on the next pulse
          Platform.runLater(() -> {
              ((AnchorPane)n).setPrefWidth(_scroller.getWidth() - 10);
          ((AnchorPane)n).setMaxWidth(_scroller.getWidth() - 10);
          ((AnchorPane)n).setMinWidth(_scroller.getWidth() - 10);
          c.fixSize();
          });
        }
    }
    
    public void requestBackupPath() {
        // Backup writes a folder named *.aerbackup, so that folder is what is chosen.
        DirectoryChooser chooser = new DirectoryChooser();
        chooser.setTitle("Open Aer Database Backup (*.aerbackup)");
        File file = chooser.showDialog(mainWindow().getStage());
        // On cancel only the label changes; any package chosen earlier stays loaded with its rows.
        if (file != null) {
            this._backupPackage = new AerDatabaseBackupPackage(file);
            _path.setText(_backupPackage.file().getAbsolutePath());
            
            refresh();
        } else {
            _path.setText("No backup package selected.");
        }
    }
    
    @FXML
    void clickRestore(ActionEvent e) {
        
        runRestore();
    }
    
    @FXML
    void chooseBackupPackage(ActionEvent e) {
        
        requestBackupPath();

    }
    
    /**
     * Reads each row's control back from its user data, so the result follows row order.
     */
    ArrayList<String> allSelectedDatabases() {
        ArrayList<String> dbs = new ArrayList<>();
        for (Node n : _stack.getChildren()) {
            AerBackedUpDatabaseControl c = (AerBackedUpDatabaseControl)n.getUserData();
            if (c.isSelected()) {
                dbs.add(c.databaseName());
            }
        }
        return dbs;
    }
    
    public void runRestore() {
       ArrayList<String> dbs = allSelectedDatabases();
       // With no package chosen the stack is empty, so this check also stops a restore before any
       // package exists.
       if (dbs.isEmpty()) {
           AerDialogs.showSimpleInfoDialog("Please select a database", "Please select at least one database to restore.");
           return;
       }
       
       this.mainWindow().showProgressDialog();
       this.mainWindow().updateProgressDialog("Restoring databases...","Please wait.", 0);

                // Restores run one after another off the JavaFX thread. dbs was built on the
                // JavaFX thread before this thread starts and is only read here.
                Thread t = new Thread(() -> {

                    int i = 0;
                    for (String dbname : dbs) {
                        AerDatabaseBackup.restore(mainWindow().currentServer(), _backupPackage.file(),dbname,mainWindow());

                        // i changes on each pass, so a final copy is captured for the runLater
                        // lambda. With three databases, the updates carry 0, 1 and 2 against a
                        // total of 3.
                        final int count = i;
                        Platform.runLater(() -> {
                            mainWindow().updateProgressDialog("Restoring databases...",
                                    "Restoring database '" + dbname + "'.", count, dbs.size());
                            Aer.AerApp.reporting().reportActivity(AerReporting.INFORMATIONAL,
                                    AerReporting.DATABASEACTIVITY, "Restored database '" + dbname + "'",
                                    "Restored database and tables.");
                        });

                        i++;
                    }

                    // Queued after every per-database update, so the browser refresh and dialog
                    // close run once the loop has called restore for every database.
                    Platform.runLater(() -> {
                        mainWindow().dbBrowser().refresh();
                        mainWindow().closeProgressDialog();
                    });
                });

       t.setName("RESTOREDBS");
       t.start();
    }

    @Override
    boolean save() {
        return false;
    }

    void setup() {
        
    }
    
    private void refresh() {
        _stack.getChildren().clear();
        for(String db : _backupPackage.databases()) {
            AerBackedUpDatabaseControl c = (AerBackedUpDatabaseControl) Aer.AerApp.loadController(AerBackedUpDatabaseControl.class);
            c.setBackupPackage(_backupPackage);
            c.setDatabase(db);
            c.setRestoreWindow(this);
            c.rootView().setUserData(c);
            _stack.getChildren().add(c.rootView());
        }
        // Deferred so the new rows are in the scene before their widths are pinned.
        Platform.runLater(() -> { fixSize();});
    }

    void updateForSelections() {
      // For example, two ticked rows give "Restore 2 database(s)".
      _restoreButton.setText("Restore " + allSelectedDatabases().size() + " database(s)");
    }

    @Override
    AerCloseRequestResult closeRequested() {
        closeTab();

        // Closes at once; this tab has nothing to save.
        return AerCloseRequestResult.SAVENOTREQUIRED;
    }
}
