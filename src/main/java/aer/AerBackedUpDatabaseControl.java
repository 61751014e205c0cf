/*
 * Shows one database from a backup package with its table names and a toggle that marks it for
 * restore. initialize creates the toggle and resizes on width changes; callers must pass the
 * backup package and restore window before setDatabase, because setDatabase lists the tables from
 * the package and toggling calls back into the restore window. Each table becomes an
 * AerBackedUpTableControl in a flow pane, and the root height then follows the content.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;

public class AerBackedUpDatabaseControl extends AerController implements Initializable {

    @FXML Rectangle _rect;
    @FXML VBox _restoreTogglerPane;
    @FXML VBox _vbox;
    @FXML Label _dbName;
    @FXML FlowPane _tables;
    @FXML AnchorPane _main;
    
    @FXML AnchorPane _root;
    
    /**
     * Its state is the restore selection read through isSelected.
     */
    private AerToggler _restoreToggler;
    private AerDatabaseBackupPackage _backupPackage;
    private AerRestoreBackup _restoreWin;
    
    public AerBackedUpDatabaseControl()
    {
        
    }
    
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        _restoreToggler = (AerToggler)Aer.AerApp.loadController(AerToggler.class);
        _restoreTogglerPane.getChildren().add(_restoreToggler.rootView());
        
        _dbName.setText("");        
        
        // Every toggle change asks the restore window to update for the new selections;
        // _restoreWin must already be set by setRestoreWindow or this throws NullPointerException.
        _restoreToggler.addChangeListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) ->
        {
            _restoreWin.updateForSelections();
        });
        
         // When the width changes, the flow pane can wrap table names onto more or fewer lines, so
         // the height is recomputed.
         _main.widthProperty().addListener(new ChangeListener() {
             @Override
             public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                 AerBackedUpDatabaseControl.this.fixSize();
             }
         }); 
    }

    /**
     * Needs setBackupPackage to have been called first, since refreshTables reads the package.
     */
    public void setDatabase(String n)
    {
        _dbName.setText(n);
        
        refreshTables();
    }

    void fixSize ()
    {
        //size the root to the content height plus a margin
        _root.setPrefHeight(_vbox.getHeight()+30);
        _root.setMaxHeight(_vbox.getHeight()+30);
        _root.setMinHeight(_vbox.getHeight()+30);
        
            // The background rectangle is sized to match the main pane exactly.
            _rect.setHeight(_main.getHeight());
            _rect.setWidth(_main.getWidth());
    }
    private void refreshTables ()
    {
        // Clears the old entries first so calling setDatabase again does not duplicate the table
        // labels.
        _tables.getChildren().clear();
        
        for (String tablename : _backupPackage.tablesInDatabase(_dbName.getText()))
        {
            AerBackedUpTableControl t = (AerBackedUpTableControl)Aer.AerApp.loadController(AerBackedUpTableControl.class);
            t.setText(tablename);
            _tables.getChildren().add(t.rootView());
        }
        
        // Deferred to a later pulse so the box height used by fixSize can reflect the newly added
        // table labels.
        Platform.runLater(new Runnable() {
    public void run() {
           AerBackedUpDatabaseControl.this.fixSize();
    }
            });
    }

    void setBackupPackage(AerDatabaseBackupPackage bp)
    {
        _backupPackage = bp;
    }

    String databaseName()
    {
        return _dbName.getText();
    }

    boolean isSelected()
    {
        return _restoreToggler.state();
    }

    void setRestoreWindow(AerRestoreBackup w)
    {
        _restoreWin = w;
    }

}
