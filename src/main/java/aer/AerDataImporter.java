package aer;

import aer.DataImport.AerDataImporterColumnMapping;
import aer.DataImport.AerExcelImporter;
import aer.DataImport.AerImporter;
import aer.DataImport.AerImporterFactory;
import aer.SQL.SQLColumnDescription;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * Controller for the data import facility.
 * @ToDo Should this be renamed or refactored? The class is called
 * AerDataImporter, but it merely seems to add UI over things like AerImporter
 * and AerDataImporterColumnMapping
 */
public class AerDataImporter extends AerTabContentController implements Initializable {

    private AerPickerControl _dbPicker;
    @FXML
    HBox _dbPickerPane;

    @FXML
    HBox _tablePickerPane;

    @FXML
    HBox _filePickerPane;

    @FXML
    VBox _sheetPickerPane;

    @FXML
    VBox _stack;

    @FXML
    ScrollPane _scroller;

    @FXML
    FontAwesomeIconView _sheetArrow;

    private AerPickerControl _tablePicker;
    private AerPickerControl _sheetPicker;
    private AerFilePicker _filePicker;
    private AerImporter _importer;

    /**
     * Initialises the UI elements of this controller.
     * @param url
     * @param rb
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        UIHelper.bindWidthToWidth(_stack, _scroller);
        _dbPicker = AerPickerControl.createDatabasePicker();
        _dbPickerPane.getChildren().add(_dbPicker.rootView());
        _tablePicker = AerPickerControl.createDatabaseTablePicker();
        _tablePickerPane.getChildren().add(_tablePicker.rootView());
        
        _sheetPicker = (AerPickerControl)Aer.AerApp.loadController(AerPickerControl.class);
        _sheetPickerPane.getChildren().add(_sheetPicker.rootView());
        _sheetPicker.setIcon(FontAwesomeIcon.CALENDAR_ALT);
        
        _filePicker = (AerFilePicker)Aer.AerApp.loadController(AerFilePicker.class);
        _filePickerPane.getChildren().add(_filePicker.rootView());
        // The new value is ignored; fileChosen reads the file back from the picker itself.
        _filePicker.addFileChosenListener((ObservableValue<? extends File> observable,
                File oldValue, File newValue) -> {
                    fileChosen();
                });

        // The sheet picker starts hidden and is only shown once an Excel importer is chosen.
        hideSheetPicker();
    }

    /**
     * Not currently implemented for this class, needed to fit into the abstract
     * class.
     * @ToDo Refactor, as we don't need to implement everything in this class(?)
     * @return always true
     */
    @Override
    boolean save() {
        return true;
    }

    /**
     * The close has been requested. Close the tab 
     * @return a close result enum that specifies this is legal to close
     */
    @Override
    AerCloseRequestResult closeRequested() {
        // Nothing in this tab needs saving, so it closes at once and reports SAVENOTREQUIRED.
        closeTab();
        return AerCloseRequestResult.SAVENOTREQUIRED;
    }

    /**
     * Updates the list of databases from the server database connection.
     */
    private void updateDatabaseList() {
        DatabaseAccess dba = new DatabaseAccess(mainWindow().currentServer());
        ArrayList<String> dbs = dba.listDatabases();
        // Registered before the content and selection are set, so a selection change fired by
        // setting them loads the table list.
        _dbPicker.setSelectionChangedListener((observable, oldValue, newValue) -> {
            updateTableList();
        });
        _dbPicker.setContentStrings(dbs);
        _dbPicker.setSelectedTag(mainWindow().currentServer().databaseName());
    }
    
    /**
     * Return the name of the database we're currently dealing with.
     * @return a String with the name of the database.
     */
    String databaseName() {
        return _dbPicker.selectedTag();
    }
    
    /**
     * Setup the UI for loading the table and database listing.
     */
    public void setup() {
        // Relies on initialize having created the pickers and on mainWindow() having a current
        // server. The table listener comes first, so the table picked with the database is shown.
        _tablePicker.setSelectionChangedListener((observable, oldValue, newValue) -> {
            tablePicked();
        });
        updateDatabaseList();

        _sheetPicker.setSelectionChangedListener((observable, oldValue, newValue) -> {
            sheetPicked();
        });
        
    }

    /**
     * Update the list of tables when the database selection changes.
     */
    private void updateTableList() {
        DatabaseAccess dba = new DatabaseAccess(mainWindow().currentServer(), databaseName());
        ArrayList<String> tables = dba.tableNames();
        _tablePicker.setContentStrings(tables);
        // A database change leaves the first table selected whenever the database has any tables.
        _tablePicker.selectFirst();
    }

    /**
     * Called when an import file is chosen.
     */
    private void fileChosen() {
        File f = _filePicker.file();
        // A cancelled pick leaves no file and no importer.
        _importer = (f == null) ? null : AerImporterFactory.importerForFile(f);
        // A null importer for a chosen file means an unsupported file. _importer stays null after
        // the dialog, and the instanceof test below is false for null, so the sheet picker is
        // hidden.
        if (f != null && _importer == null) {
            AerDialogs.showSimpleInfoDialog("Please choose a supported file format.",
                    "Aer supports the import of Excel (.xls) and Comma delimited (.csv) files.");
        }
        if (_importer instanceof AerExcelImporter) {
            showSheetPicker();
        } else {
            hideSheetPicker();
        }
    }

    /**
     * Null until a supported file has been chosen.
     */
    AerImporter currentImporter() {
        return _importer;
    }

    /**
     * Called when an import table is selected. Retrieves the column list 
     * from the database and creates a new column mapping and adds it to 
     * the stack of UI columns in the UI.
     */
    private void tablePicked() {        
        // Drops the rows of the previously picked table so the mappings only ever describe the
        // current table.
        _stack.getChildren().clear();
        DatabaseAccess dba = new DatabaseAccess(mainWindow().currentServer(),
                _dbPicker.selectedTag());
        ArrayList<SQLColumnDescription> arr = dba.columnDescriptions(_tablePicker.selectedTag());
        for (SQLColumnDescription desc : arr) {
            AerDataImporterColumnMappingControl c = (AerDataImporterColumnMappingControl)Aer.AerApp.loadController(AerDataImporterColumnMappingControl.class);

            // The row needs the importer to reach the chosen file and the current importer when
            // its column label is clicked.
            c.setDataImporter(this);
            
            // Store a reference back to the controller in the user data held in the view.
            // We need this to retrieve the element later.
            c.rootView().setUserData(c);
            
            // Finally set up the column.
            c.setColumnDescription(desc);
            // Rows are added fully transparent and left to animateChildrenIn to reveal.
            c.rootView().setOpacity(0.0);
            _stack.getChildren().add(c.rootView());
        }
        EscapersAnimation.animateChildrenIn(_stack);
    }

    /**
     * Returns the file chosen for the import.
     * @return The file (unparsed at this point)
     */
    File chosenFile() {
        return _filePicker.file();
    }

    /**
     * Hidden by opacity and mouse transparency rather than removed, so the pane keeps its place in
     * the layout.
     */
    private void hideSheetPicker() {
        _sheetPickerPane.setOpacity(0.0);
        _sheetPickerPane.setMouseTransparent(true);
        _sheetArrow.setOpacity(0.0);
    }

    /**
     * Shows the sheet picker pane (if needed for the file type).
     * 
     */
    private void showSheetPicker() {
        // The cast holds only because fileChosen calls this after its instanceof AerExcelImporter
        // check.
        _sheetPicker.setContentStrings(((AerExcelImporter)currentImporter()).sheetNames());
        _sheetPickerPane.setMouseTransparent(false);
        
        EscapersAnimation.bloopIn(_sheetArrow, 100);
        EscapersAnimation.bloopIn(_sheetPickerPane, 200);
    }

    /**
     * Gets a list of column mappings for the data importer. This walks the
     * stack of the column mapping screen and finds the column mapping controls
     * within it. From there, it creates a list of column mappings -- each a
     * "from" and "to" column -- for every control that has been mapped.
     * @return An array of column mappings
     */
    ArrayList<AerDataImporterColumnMapping> getColumnMappings() {
        ArrayList<AerDataImporterColumnMapping> arr = new ArrayList<>();
        // Every child of _stack must carry its control as user data, as tablePicked sets it.
        // Otherwise the cast or the isMapped call throws.
        for (Node n : _stack.getChildren()) {
            AerDataImporterColumnMappingControl c = 
                    (AerDataImporterColumnMappingControl)n.getUserData();
            // Rows left on "-" are skipped, so the list is empty when nothing has been mapped.
            if (c.isMapped()) {
                arr.add(c.getColumnMapping());
            }
        }
        return arr;
    }

    /**
     * Import button click handler.
     * @param e the event (don't care about this)
     */
    @FXML
    void importClick(final ActionEvent e) {
        // Without a supported file there is no importer to run.
        if (currentImporter() == null) {
            AerDialogs.showSimpleInfoDialog("Please choose a supported file format.",
                    "Aer supports the import of Excel (.xls) and Comma delimited (.csv) files.");
            return;
        }
        int sure = AerDialogs.show3ButtonDialog("Are you sure you want to import this data?",
                "If you're not sure, you should make a backup or duplicate of the table first.",
                "Import", "Cancel", null);
        // Only the first button ("Import") continues; Cancel or dismissing the dialog returns.
        if (sure != AerDialogs.BUTTON1) {
            return;
        }
        
        // Configured here on the FX thread before the background task starts.
        currentImporter().setTable(_tablePicker.selectedTag());
        currentImporter().setColumnMappings(getColumnMappings());
        currentImporter().setDatabase(_dbPicker.selectedTag());
        currentImporter().setServer(mainWindow().currentServer());
        
        Runnable task = () -> {

            // Runs on the IMPORTTHREAD worker; the result goes back through Platform.runLater
            // because the dialogs are UI work.
            boolean res = currentImporter().startImport();

            Platform.runLater(() -> {
                if (res) {
                    AerDialogs.showSimpleInfoDialog("Import is complete", "The data has been imported.");
                    Aer.AerApp.reporting().reportActivity(AerReporting.INFORMATIONAL,
                            AerReporting.IMPORTACTIVITY,
                            "Import is complete",
                            "The data has been imported from '" + _filePicker.file().getName() + "'.");
                    AerDialogs.closeProgressDialog();
                } else {
                    AerDialogs.showSimpleInfoDialog("The may have been a problem", "The import of data completed, but there might have been errors.");
                    Aer.AerApp.reporting().reportActivity(AerReporting.ERROR,
                            AerReporting.IMPORTACTIVITY,
                            "Import ran, but may be incomplete",
                            "The data has been imported from '" + _filePicker.file().getName() + "' but there may have been errors.");
                    AerDialogs.closeProgressDialog();
                }
            });
        };
        
        // This setup and the completion handler are both queued with Platform.runLater from the FX
        // thread, so the dialog is created before the completion handler can close it.
        Platform.runLater(() -> {
            AerDialogs.initProgressDialog();
            AerDialogs.updateProgressDialog(
                    "Importing data into table '" + _tablePicker.selectedTag() + "'.",
                    "Importing data into table '" + _tablePicker.selectedTag() +
                            "', in database '" + _dbPicker.selectedTag() + "'.",
                    -100);
        });


        // The import itself runs off the FX thread so the UI stays responsive during a long
        // import.
        AerThreads.runRunnable("IMPORTTHREAD", task);
    }

    /**
     * This is invoked when a sheet is picked. It simply sets the name of 
     * the sheet the importer will import from.
     */
    private void sheetPicked() {
        // Sheet selection only matters for Excel imports; for any other importer it is ignored.
        if (currentImporter() instanceof AerExcelImporter) {
            ((AerExcelImporter)currentImporter()).setSheetName(_sheetPicker.selectedTag());
        }
    }

}
