/*
 * Represents one table entry in the server database panel: a name label with a selection
 * highlight, a context menu, and the table operations reached through it. Each operation opens a
 * new DatabaseAccess on the current server, runs its statement and then asks the panel to refresh.
 * Rename, delete, empty and duplicate first confirm or ask for a name, and do nothing if the user
 * cancels. The CSV, XML and spreadsheet exports write on a background thread behind a progress
 * dialog, which is always closed on the JavaFX thread through Platform.runLater. Selection is
 * coordinated with the panel, which clears other entries through unSelectAll before this one
 * selects itself.
 */
package aer;

import aer.ContextMenu.GTContextMenu;
import aer.ContextMenu.GTContextMenuItem;

import escapers.EscapersFileSystem;
import escapers.EscapersLogging;

import java.io.File;
import java.io.StringWriter;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.shape.Rectangle;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class AerDatabaseTableControl extends AerController implements Initializable {
    @FXML
    AnchorPane _main;

    @FXML
    AnchorPane _subpane;

    @FXML
    Label _name;

    @FXML
    Rectangle _rect;

    @FXML
    Rectangle _selectRect;

    /**
     * Owning panel, set through setDBPanel, which must happen before any action runs.
     */
    private AerServerDBPanel _dbPanel;

    /**
     * Tracks the same state as the highlight rectangle's target opacity.
     */
    private boolean _selected;

    public void initialize(URL url, ResourceBundle rb) {
        // Both rectangles follow the subpane's width, and the selection rectangle stays invisible
        // until select runs.
        UIHelper.bindWidthToWidth(_rect, _subpane);
        UIHelper.bindWidthToWidth(_selectRect, _subpane);
        _selectRect.setOpacity(0.0);
    }

    void openMenuClick(){
        open();
    }

    void renameClick(){
        // A null result means the dialog was cancelled, and then nothing is changed.
        String newname = AerDialogs.showTextEntryDialog("Rename table?","Please enter a new table for the table.", "my_new_table_name");
        if (newname != null) {
            // The rename SQL is built from the current label text and the entered name, then run
            // as an update. The refresh lets the panel rebuild its entries with the new name.
            String sql = DatabaseAccess.getRenameTableSQL(_name.getText(), newname);
            DatabaseAccess dba = new DatabaseAccess(mainWindow().currentServer());
            dba.runSQLUpdateStmt(sql);
            _dbPanel.refresh();
        }
    }

    void deleteContentClick(){
        int res = AerDialogs.showOKCancelDialog("Are you sure you want to delete content from table '" + _name.getText() + "'?",
                "All data within the table will be deleted, but the structure will remain.");
        // Only OK empties the table. Any other dialog result leaves it untouched.
        if (res ==AerDialogs.OK) {
            DatabaseAccess dba = new DatabaseAccess(mainWindow().currentServer());
            dba.emptyTable(_name.getText());
            _dbPanel.refresh();
        }
    }

    void deleteClick(){
        int res = AerDialogs.showOKCancelDialog("Are you sure you want to delete table '" + _name.getText() + "'?",
                "The table, and all data within it, will be deleted.");
        // Only OK drops the table. The refresh then removes its entry from the panel.
        if (res ==AerDialogs.OK) {
            DatabaseAccess dba = new DatabaseAccess(mainWindow().currentServer());
            dba.deleteTable(_name.getText());
            _dbPanel.refresh();
        }
    }


    void duplicateClick(){
        DatabaseAccess dba = new DatabaseAccess(mainWindow().currentServer());
        dba.getTableSchemaSQL(_name.getText());

        String table = AerDialogs.showTextEntryDialog("Please enter a name for the new table.", "A new table will be created using the structure, but not the content of '" + _name.getText() + "'","my_new_empty_table");
        if (table != null){
            dba = new DatabaseAccess(mainWindow().currentServer());
            // Copies only the structure, under the entered name.
            dba.duplicateTableStructure(_name.getText(), table);
            _dbPanel.refresh();


        }
    }

    void exportCSVClick(){
        DatabaseAccess dba = new DatabaseAccess(mainWindow().currentServer());
        // The result set is fetched here on the calling thread. Only the writing moves to the
        // worker thread.
        final ResultSet rs = dba.runSQLStmt("SELECT * FROM " + tableName() + ";");

        File f = mainWindow().saveFileChooser("Export CSV", tableName() + ".csv");
        // A null file means the chooser was cancelled, so no progress dialog is shown.
        if (f == null)
            return;

        mainWindow().showProgressDialog();
        mainWindow().updateProgressDialog("Exporting CSV...", "Please wait", 0);

        // The worker writes the CSV and reports progress to the main window. The dialog is closed
        // through Platform.runLater because UI changes must happen on the JavaFX thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                AerCSV.resultSetToCSV(rs, f, mainWindow());
                Platform.runLater(() -> mainWindow().closeProgressDialog());
            }
        });
        // Naming the thread makes the export identifiable among running threads.
        t.setName("CSVEXPORT");
        t.start();
    }

    void exportXMLClick(){
        DatabaseAccess dba = new DatabaseAccess(mainWindow().currentServer());
        final ResultSet rs = dba.runSQLStmt("SELECT * FROM " + tableName() + ";");

        File f = mainWindow().saveFileChooser("Export XML", tableName() + ".xml");
        if (f == null)
            return;

        mainWindow().showProgressDialog();
        mainWindow().updateProgressDialog("Exporting XML...", "Please wait", 0);

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The result set becomes a DOM Document, which is serialised with indentation
                    // into a string and then written to the chosen file in one call.
                    Document d = AerXML.toDocument(rs, mainWindow());
                    TransformerFactory tf = TransformerFactory.newInstance();
                    Transformer transformer = null;
                    try {
                        transformer = tf.newTransformer();
                    } catch (TransformerConfigurationException e) {
                    }
                    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                    StringWriter writer = new StringWriter();
                    try {
                        transformer.transform(new DOMSource(d), new StreamResult(writer));
                    } catch (TransformerException e) {
                    }
                    String output = writer.getBuffer().toString();

                    EscapersFileSystem.writeFile(f, output);
                } catch (ParserConfigurationException | SQLException e) {
                }
                finally {
                    // The finally block closes the progress dialog whether the export finished or
                    // left through a caught exception.
                    Platform.runLater(() -> mainWindow().closeProgressDialog());
                }
            }
        });
        t.setName("XMLEXPORTFULLTABLE");
        t.start();
    }

    void exportExcelClick(){
        final File f = mainWindow().saveFileChooser("Export XLS", tableName() + ".xls");
        if (f == null)
            return;

        // The main window is captured once as the progress reporter handed to the spreadsheet
        // writer.
        final IAerProgressReporting r = mainWindow();

        mainWindow().showProgressDialog();
        mainWindow().updateProgressDialog("Exporting XLS...", "Please wait", 0);


        Thread t = new Thread(new Runnable() {
            // Unlike the CSV and XML exports, the connection and query sit in field initialisers
            // of the anonymous Runnable. They run when it is constructed on the calling thread,
            // after the file chooser, so a cancelled chooser issues no query.
            DatabaseAccess dba = new DatabaseAccess(mainWindow().currentServer());
            ResultSet rs = dba.runSQLStmt("SELECT * FROM " + tableName() + ";");

            @Override
            public void run() {

                AerExcel.resultSetToExcel(rs, f, r);
                Platform.runLater(() -> mainWindow().closeProgressDialog());
            }
        });
        t.setName("XLSEXPORTFULLTABLE");
        t.start();
    }

    void duplicateInFullClick(){
        DatabaseAccess dba = new DatabaseAccess(mainWindow().currentServer());
        String table = AerDialogs.showTextEntryDialog("Please enter a name for the new table.", "A new table will be created using the structure, and be filled with the content of '" + _name.getText() + "'","my_new_table");
        if (table != null){
            dba = new DatabaseAccess(mainWindow().currentServer());
            // Copies both the structure and every row into the entered table name.
            dba.duplicateTable(_name.getText(), table);
            _dbPanel.refresh();
        }

    }

    String tableName(){
        return _name.getText();
    }

    public void unSelect() {
        _selected = false;
        // Fades the highlight out rather than hiding it at once. select fades it back in.
        EscapersAnimation.opacityTo(_selectRect,0.0);
    }

    public boolean isSelected() {return _selected;}


    public void select() {

        _selected = true;
        EscapersAnimation.opacityTo(_selectRect,1.0);
    }

    void alterTable(){
        mainWindow().addTableSchemaEditorTab(tableName());
    }

    void backupClick(){
        EscapersLogging.log("LES backup!!");
    }

    @FXML
    public void requestContextMenu(ContextMenuEvent e){
        EscapersLogging.log("Request context menu");
        _dbPanel.unSelectAll();
        select();

        GTContextMenu menu = new GTContextMenu();
        menu.add(new GTContextMenuItem("Open", this::openMenuClick));
        menu.add(new GTContextMenuItem("-", null));

        menu.add(new GTContextMenuItem("Rename...", this::renameClick));

        GTContextMenuItem dmi = new GTContextMenuItem("Delete", null);
        menu.add(dmi);
        dmi.children().add(new GTContextMenuItem("Delete table and content...", this::deleteClick));
        dmi.children().add(new GTContextMenuItem("Delete content only...", this::deleteContentClick));


        // Entries with a null action only group the child items added beneath them.
        GTContextMenuItem dupmi = new GTContextMenuItem("Duplicate", null);
        dupmi.children().add(new GTContextMenuItem("Duplicate Table Structure...", this::duplicateClick));
        dupmi.children().add(new GTContextMenuItem("Duplicate Table Structure & Data...", this::duplicateInFullClick));
        menu.add(dupmi);

        GTContextMenuItem emi = new GTContextMenuItem("Export", this::backupClick);

        emi.children().add(new GTContextMenuItem("Microsoft Excel...", this::exportExcelClick));
        emi.children().add(new GTContextMenuItem("XML...", this::exportXMLClick));
        emi.children().add(new GTContextMenuItem("CSV...", this::exportCSVClick));
        menu.add(emi);


        menu.add(new GTContextMenuItem("-", null));

        GTContextMenuItem tsmi = new GTContextMenuItem("Table Schema", null);
        tsmi.children().add(new GTContextMenuItem("View SQL",this::viewSQLForTableSchema));
        tsmi.children().add(new GTContextMenuItem("Change Schema...", this::alterTable));
        menu.add(tsmi);

        menu.show(e);
    }

    /**
     * Fetches the table's CREATE statement text through DatabaseAccess and shows it in an
     * information dialog.
     */
    void viewSQLForTableSchema(){
        DatabaseAccess dba = new DatabaseAccess(mainWindow().currentServer());
        String sql = dba.getTableSchemaSQL(_name.getText());
        AerDialogs.showSimpleInfoDialog("Schema for table '" + tableName() + "'.", sql);
    }


    @FXML
    public void clicked(MouseEvent event) {

        // A single primary click selects this entry, and holding Shift keeps the other selections.
        // A double click also delivers a first click with count 1, so the entry is selected before
        // it opens.
        if (event.getButton().equals(MouseButton.PRIMARY)) {
            if (event.getClickCount() == 1) {
                if (!EscapersKeyboard.isShiftPressed(event))
                    _dbPanel.unSelectAll();
                select();
            } else if (event.getClickCount() == 2) {
                open();
            }
        }
    }

    void open(){
        // The tab is added to the window that owns this entry's scene, found through
        // Aer.AerApp.getWindow, rather than through mainWindow().
        Aer.AerApp.getWindow(_main.getScene()).addTableViewerTab(_name.getText());
    }

    void setTable(String t){_name.setText(t);}

    void setDBPanel(AerServerDBPanel s){_dbPanel = s;}



}
