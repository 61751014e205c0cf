/*
 * Controller for the database side panel. refresh first checks that the current server has a
 * database host, then loads table names on a background thread and builds table tiles on the FX
 * thread, sets the database name label and re-fetches the list of databases for the context menu.
 * Menu actions (switch, create, delete, backup, restore, new table) go through the main window or
 * DatabaseAccess, and switching or deleting ends in a refresh. setSlideOut must be called before
 * refresh or populateTables, which show and hide progress on it.
 */
package aer;

import aer.ContextMenu.GTContextMenu;
import aer.ContextMenu.GTContextMenuItem;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

public class AerServerDBPanel extends AerController implements Initializable {

    @FXML
    AnchorPane _fullOverlayPane;

    @FXML
    AnchorPane _main;

    @FXML
    FlowPane _tables;
    
    @FXML
    ScrollPane _scroller;
    
    @FXML
    VBox _stack;
    
    @FXML
    VBox _dialogPane;
    
    @FXML
    VBox _hex1;

    @FXML
    Button _dbbutton;

    @FXML
    Label _databaseName;

    @FXML
    Label _detail;

    @FXML
    FontAwesomeIconView _dbMenu;
    
    @FXML
    Rectangle _rect;

    /**
     * Hosts the progress indicator; set by setSlideOut.
     */
    private AerSlideOutController _slideOut;
    /**
     * Database names for the Switch Database submenu; null until refresh or updateDatabaseMenu has
     * run.
     */
    private ArrayList<String> _dbsAvailable;
    /**
     * Name of a table to select when tiles are next built; compared with each tile's name in
     * populateTables.
     */
    private String _selectTable = null; 
    
    /**
     * Fades the menu icon in on hover; exitDB fades it out, and initialize starts it hidden.
     */
    @FXML
    public void enterDB(MouseEvent e) {
        EscapersAnimation.opacityTo(_dbMenu, 1.0);
    }

    @FXML
    public void exitDB(MouseEvent e) {
        EscapersAnimation.opacityTo(_dbMenu, 0.0);
    }

    /**
     * The menu is rebuilt on each click from _dbsAvailable, so refresh must have filled that list
     * first.
     */
    @FXML
    public void pickDB(MouseEvent e) {
        
        GTContextMenu menu = new GTContextMenu();
        GTContextMenuItem dbmenu = new GTContextMenuItem("Switch Database", null);
        
        for (String db : _dbsAvailable)
            dbmenu.children().add(new GTContextMenuItem(db, () -> chooseDB(db)));
        
        // A separator is added only when there are database entries to set apart from "New
        // database...".
        if (!_dbsAvailable.isEmpty())
            dbmenu.children().add(new GTContextMenuItem("-", null));
            
        dbmenu.children().add(new GTContextMenuItem("New database...", ()-> newDatabase()));
        
        menu.add(new GTContextMenuItem("Backup this database...", () -> backup()));
        menu.add(new GTContextMenuItem("Restore a backup into this database...", () -> restore()));
        menu.add(new GTContextMenuItem("-", null));
        // The label takes the database name at the moment the menu is built.
        menu.add(new GTContextMenuItem("Delete database '" + currentDatabase() + "'...", ()->deleteDatabase()));
        menu.add(new GTContextMenuItem("-", null));
        menu.add(dbmenu);
        menu.add(new GTContextMenuItem("-", null));
        menu.add(new GTContextMenuItem("New table...", ()-> newTable()));
        
        menu.show(e);
    }

    @FXML
    public void refreshTables(MouseEvent event) 
    {
        populateTables();
    }
    
    @FXML
    public void showDatabases(ActionEvent event) 
    {
    }
    
    public void newTable() 
    {
        mainWindow().addTableWizardTab();
    }

    public void newDatabase() 
    {
        newDatabase(false);
    }
    
    public void newDatabase(boolean switch_to_new_db) 
    {
        String res = AerDialogs.showTextEntryDialog("Please enter name for the database",
                                "The name should be descriptive, and not have any spaces or special characters.", "");
        
        // Only a null result skips creation; an empty string still reaches createDatabase.
        if (res != null)
        {
            DatabaseAccess dba = mainWindow().createADatabaseAccess();
            int created = dba.createDatabase(res);
            // The database list is re-fetched before the failure check, so it is updated whether
            // or not creation succeeded.
            updateDatabaseMenu();
            if (created == DatabaseAccess.FAILURE)
                return;
            
            Aer.AerApp.reporting().reportActivity(AerReporting.INFORMATIONAL, AerReporting.DATABASEACTIVITY, "Created database '" + res + "'.", "Database created on MySQL server at " + mainWindow().currentServer().databaseHost());
            
            // The no-argument newDatabase passes false, so only callers passing true switch to the
            // new database.
            if (switch_to_new_db)
                chooseDB(res);
        }
    }

    @FXML
    void clickNew(MouseEvent e) {
        GTContextMenu menu = new GTContextMenu();
        
        // Both entries are disabled when the current server has no database host.
        menu.add(GTContextMenuItem.createWithDisabledState("New Table...", this::newTable, !mainWindow().currentServer().databaseAvailable()));
        menu.add(GTContextMenuItem.createWithDisabledState("New Database...", this::newDatabase, !mainWindow().currentServer().databaseAvailable()));

        menu.show(e);
    }
    
    public void populateTables() 
    {
        _tables.getChildren().clear();

        // Hidden again in the FX-thread callback below, after the tiles are added.
        _slideOut.showProgress();

        // The query runs off the FX thread; all node changes are posted back with
        // Platform.runLater.
        Thread t = new Thread(() -> 
        {
                DatabaseAccess dbAccess = new DatabaseAccess(mainWindow().currentServer());
                ArrayList<String> tablenames = dbAccess.tableNames();

                Platform.runLater(() -> 
                {
                    int delay = 0;
                    int i = 0;
                    for (; i<tablenames.size(); i++)
                    {
                          // Each tile starts its fade-in 50 later than the one before: indexes 0
                          // to 60 get delays 50, 100, ... 3050; from index 61 on the delay is
                          // reset to 0 every time, so the remaining tiles appear together.
                          delay += 50;
                          if (i > 60)
                            delay = 0;
                                            
                        AerDatabaseTableControl cont = (AerDatabaseTableControl)new UIHelper().createControllerOfType(AerDatabaseTableControl.class);
                        cont.setTable(tablenames.get(i));
                        cont.rootView().setOpacity(0);
                        // The controller is stored as user data so unSelectAll can recover it from
                        // each node.
                        cont.rootView().setUserData(cont);
                        _tables.getChildren().add(cont.rootView());
                        cont.setDBPanel(this);
                        
                        if (cont.tableName().equals(_selectTable))
                            cont.select();
                        
                        EscapersAnimation.bloopIn(cont.rootView(), delay, 0.0, 1000.0);
                    }

                    _slideOut.hideProgress();
                    showNoTablesIfRequired(tablenames);
                    // After the loop i equals the number of tables, including 0 for an empty
                    // database.
                    _detail.setText(i + " Table(s)");
                });
                
        });
        t.setName("DBTABLEs");
        t.start();
    }

    /**
     * With no database host, this shows placeholder labels, empties the table and database lists
     * and skips every query. Progress is still hidden here, since populateTables will not hide it.
     */
    public void refresh() 
    {
        
        if (!mainWindow().currentServer().databaseAvailable()) {
            _slideOut.hideProgress();
            _tables.getChildren().clear();
            _dbsAvailable = new ArrayList<>();
            _databaseName.setText("Not available");
            _detail.setText("Database not set up.");
            return;
        }

        // populateTables returns before its tables load, so the label and menu updates below run
        // while the query is still in progress.
        populateTables();
        updateDatabaseLabel();
        updateDatabaseMenu();
    }
    
    public void initialize(URL url, ResourceBundle rb) 
    {
        UIHelper.bindWidthToWidth(_stack, _scroller);
        _dbMenu.setOpacity(0.0);
        UIHelper.makeTransparent(_scroller);
        UIHelper.makeTransparent(_stack);
        UIHelper.makeScrollFadeable(_scroller);

        AerHexagonLine h = (AerHexagonLine) Aer.AerApp.loadController(AerHexagonLine.class);
        h.setOffsets(-10, 10);
        h.setFill(Color.web("#FAF0E6"));
        h.refresh();
        _hex1.setClip(new Rectangle(300, 30));
        _hex1.getChildren().add(h.rootView());
        _rect.widthProperty().bind(_main.widthProperty().add(10));
        _rect.heightProperty().bind(_main.heightProperty());
        
    }
    
    void setSlideOut(AerSlideOutController sl) 
    {
        _slideOut = sl;
    }

    private void updateDatabaseLabel() 
    {
        _databaseName.setText(mainWindow().currentServer().databaseName());
        mainWindow().createADatabaseAccess();
    }

    /**
     * Every child of _tables is added in populateTables with its controller as user data, which
     * this cast relies on.
     */
    void unSelectAll() {
        for (Node n : _tables.getChildren()) {
            AerDatabaseTableControl c = (AerDatabaseTableControl)n.getUserData();
            c.unSelect();
        }
    }

    void updateDatabaseMenu() 
    {
        DatabaseAccess dba = new DatabaseAccess(mainWindow().currentServer(), null);
        _dbsAvailable = dba.listDatabases();
    }

    /**
     * The name is stored and saved before refresh, so refresh loads the tables of the chosen
     * database.
     */
    private void chooseDB(String db) 
    {
        mainWindow().currentServer().setDatabaseName(db);
        mainWindow().currentServer().save();
        refresh();
    }
    
    /**
     * Takes the first name in list order; does nothing when no databases are listed.
     */
    private void selectFirstDatabase() 
    {
        if (_dbsAvailable.size() > 0)
            chooseDB(_dbsAvailable.get(0));
    }

    
    private void backup() {
        mainWindow().backupCurrentDatabase();
    }

    private void restore() {
        mainWindow().restoreDatabaseBackup();
    }

    /**
     * Any earlier placeholder is cleared first. With no tables the overlay takes mouse input and
     * zooms in with the placeholder; otherwise it becomes mouse-transparent and zooms out.
     */
    private void showNoTablesIfRequired(ArrayList<String> tablenames) {
        
        _dialogPane.getChildren().clear();
        if (tablenames.size() == 0)
        {
            _fullOverlayPane.setMouseTransparent(false);
            _dialogPane.setMouseTransparent(false);
            AerNoTablesInDatabase notabs =  (AerNoTablesInDatabase)new UIHelper().createControllerOfType(AerNoTablesInDatabase.class);
            notabs.rootView().setMouseTransparent(false);
            _dialogPane.getChildren().add(notabs.rootView());
            EscapersAnimation.zoomIn(_fullOverlayPane, null);
        }
        else
        {
            _fullOverlayPane.setMouseTransparent(true);
            EscapersAnimation.zoomOut(_fullOverlayPane, null);
        }
    }

    private String currentDatabase() {
        return mainWindow().currentServer().databaseName();
    }

    /**
     * Two confirmations: an OK/Cancel dialog, then a second dialog quoting the number of tables
     * read from the database about to be dropped.
     */
    private void deleteDatabase() {
        
        int res = AerDialogs.showOKCancelDialog("Are you sure you want to delete database '" + currentDatabase() + "'?",
                                "This action cannot be undone.");

        if (res == AerDialogs.OK)
        {
            DatabaseAccess dba = new DatabaseAccess(mainWindow().currentServer(), currentDatabase());

            ArrayList<String> tables = dba.tableNames();
            
            res = AerDialogs.show3ButtonDialog("Are you certain you want to delete database '" + currentDatabase() + "'?", 
                    "This will delete the database, and all " + tables.size() + " table(s) within.", 
                    "Delete Database & Tables", 
                    "Cancel", null);

            if (res == AerDialogs.BUTTON1)
            {
                dba = new DatabaseAccess(mainWindow().currentServer());

                // Captured before selectFirstDatabase switches the server to another database, so
                // the messages name the dropped one.
                String dbdeleted = currentDatabase();
                int dropDatabase = dba.dropDatabase(dbdeleted);
                // The list is re-fetched and the first remaining database chosen whether or not
                // the drop succeeded.
                updateDatabaseMenu();
                selectFirstDatabase();

                if (dropDatabase != DatabaseAccess.FAILURE) {
                    Aer.AerApp.reporting().report(AerReporting.ERROR, "Database deleted.", "The database '" + dbdeleted + "' was successfully deleted.", true);
                    Aer.AerApp.reporting().reportActivity(AerReporting.INFORMATIONAL, AerReporting.DATABASEACTIVITY, "Database deleted.", "The database '" + dbdeleted + "' was successfully deleted.");
                }
            }
        }
    }

    /**
     * Does nothing unless this panel is showing databaseName.
     */
    void refreshIfShowingDBAndSelectTable(String databaseName, String table) 
    {
        if (currentDatabase().equals(databaseName))
        {
            refresh();
            // Assigned after refresh has started; the tiles read it only when the FX-thread loop
            // runs after the background query. It is not cleared afterwards, so later rebuilds
            // select that table again whenever it is present.
            _selectTable = table;
        }
    }

}
