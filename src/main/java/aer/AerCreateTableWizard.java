/*
 * Drives a create-table tab: the user picks a database, names the table and fills _stack with
 * column editor controls, either one at a time from the column menu or from a preset template.
 * generateTable validates the input and turns the editors into an SQLTable, which is then shown as
 * SQL to copy or save, or created through DatabaseAccess. Each editor's root view stores its
 * controller as user data, and _stack's child order is the column order. initialize builds the
 * database picker before setup fills it, and _tableCreated decides whether closing the tab asks
 * for confirmation.
 */
package aer;

import aer.ContextMenu.GTContextMenu;
import aer.ContextMenu.GTContextMenuItem;
import aer.SQL.SQLColumnDescription;
import aer.SQL.SQLHelper;
import aer.SQL.SQLTable;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import escapers.EscapersClipboard;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.apache.commons.io.FileUtils;

public class AerCreateTableWizard extends AerTabContentController implements Initializable, IAerSQLColumnChosenReceiver
{
    @FXML HBox _dbPickerPane;
    @FXML Label _label1;
    @FXML Label _label2;
    @FXML Label _label3;
    
    /**
     * Set to true only after createTable succeeds; while false, closeRequested asks before
     * closing.
     */
    private boolean _tableCreated = false;

    @FXML ScrollPane _scroller;
    @FXML VBox _stack;
    @FXML VBox _chooseDBBox;
    @FXML VBox _chooseTableBox;
    @FXML TextField _tablename;
    @FXML AnchorPane _main;
    /**
     * Created in initialize and filled in setup; its selected tag is used as the database name.
     */
    private AerPickerControl _dbPicker;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) 
    {
        UIHelper.bindWidthToWidth(_stack, _scroller);
        
        // The scroller height follows the anchor pane minus 300, so a 800-high pane gives a
        // 500-high scroller.
        _scroller.prefHeightProperty().bind(_main.heightProperty().subtract(300));

        _dbPicker = (AerPickerControl) Aer.AerApp.loadController(AerPickerControl.class);
        
        _dbPickerPane.getChildren().add(_dbPicker.rootView());
        _dbPicker.setIcon(FontAwesomeIcon.CUBES);
        
    }

    @Override
    boolean save() 
    {
        return true;
    }

    @FXML
    void generateSQL(ActionEvent e)
    {
        // Builds the table only to show its SQL and does not create it; generateTable returns null
        // after failed checks or a primary-key prompt, and then nothing is shown.
        DatabaseAccess dba = new DatabaseAccess(mainWindow().currentServer(), databaseName());
        SQLTable t = generateTable(dba);
        if (t != null)
        {
            String s = t.createTableSQL();
            int res = AerDialogs.show3ButtonDialog("SQL Created", "The SQL required to create table '"+_tablename.getText()+"' is: \n\n"+s,
                                                   "Copy SQL to Clipboard", "Save to disk", "Cancel");
            // BUTTON1 copies the SQL and BUTTON2 offers a file; any other result, such as Cancel,
            // does nothing.
            if (res == AerDialogs.BUTTON1)
                EscapersClipboard.copy(s);
            else if (res == AerDialogs.BUTTON2)
            {
                File f = mainWindow().saveFileChooser("Save SQL", "createtable.sql");
                // When no file comes back from the chooser, nothing is written.
                if (f != null)
                {
                    try 
                    {
                        // Commons IO writes the string with the platform default encoding,
                        // replacing any existing file content.
                        FileUtils.write(f, s);
                    } 
                    catch (IOException ex) 
                    {
                        // A write failure is only logged; the user sees no dialog.
                        Logger.getLogger(AerCreateTableWizard.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
    }
    
    @FXML
    void addColumnClick(MouseEvent e)
    {
        // The wizard passes itself to the menu builder, and as the column-chosen receiver it gets
        // the picked type in columnChosen.
        GTContextMenu menu = AerSQLGUIHelper.buildColumnMenu(this);
        menu.show(e);
    }
    
    private void addTextColumn(String name)
    {
        AerDatabaseTableColumnEditorControl c = (AerDatabaseTableColumnEditorControl) Aer.AerApp.loadController(AerDatabaseTableColumnEditorControl.class);
        // allEditors and generateTable read the controller back from this user data, so every
        // column view must carry it.
        c.rootView().setUserData(c);
        c.setCreateTableWizard(this);
        c.setColumnName(name);
        c.setColumnType("TEXT");
        // Starts invisible; the preset builders reveal their columns afterwards with
        // animateColumnsIn.
        c.rootView().setOpacity(0);
        _stack.getChildren().add(c.rootView());
    }
    
    private void addAutoIncrementColumn(String name)
    {
        AerDatabaseTableColumnEditorControl c = createAutoIncrementColumn(name);
        c.setPrimaryKey(true);
        _stack.getChildren().add(c.rootView());
    }

    private void addPrimaryKey(String name)
    {
        AerDatabaseTableColumnEditorControl c = createAutoIncrementColumn(name);
        c.setPrimaryKey(true);
        _stack.getChildren().add(c.rootView());
    }

    private void createWebsiteHits() 
    {
        // Clearing first means picking a preset discards any columns already added; the call order
        // below becomes the column order.
        _stack.getChildren().clear();
        addAutoIncrementColumn("ID");
        addDateTimeColumn("Logged");
        addTextColumn("UserAgent");
        addTextColumn("PageRequested");
        addTextColumn("Referrer");
        animateColumnsIn();
    }

    private void createCustomerEnquiry() 
    {
        _stack.getChildren().clear();
        addAutoIncrementColumn("ID");
        addTextColumn("Name");
        addTextColumn("Mobile");
        addTextColumn("Email");
        addTextColumn("Comment");
        animateColumnsIn();
    }

    private void createAddressBook() 
    {
        _stack.getChildren().clear();
        addAutoIncrementColumn("ID");
        addTextColumn("Name");
        addTextColumn("Address1");
        addTextColumn("Address2");
        addTextColumn("City");
        addTextColumn("Country");
        addTextColumn("PostCode");
        addTextColumn("Mobile");
        addTextColumn("Landline");
        addTextColumn("Email");
        addTextColumn("Fax");
        addTextColumn("Twitter");
        addTextColumn("Skype");
        addTextColumn("FaceTime");
        animateColumnsIn();
    }
    
    private void createSalesRecords() 
    {
        _stack.getChildren().clear();
        addAutoIncrementColumn("ID");
        addTextColumn("FirstName");
        addTextColumn("LastName");
        addTextColumn("Product");
        animateColumnsIn();
    }
    
    
    
    @FXML
    void clickMagic(MouseEvent e)
    {
        GTContextMenu menu = new GTContextMenu();
        menu.add(new GTContextMenuItem("Address Book", () -> createAddressBook()));
        menu.add(new GTContextMenuItem("Website Hits Log", () -> createWebsiteHits()));
        menu.add(new GTContextMenuItem("Customer Enquiry", () -> createCustomerEnquiry()));
        menu.add(new GTContextMenuItem("Sales Records", () -> createSalesRecords()));
        menu.show(e);

    }
    
    String databaseName()
    {
        // The database name is whatever tag the picker has selected.
        return _dbPicker.selectedTag();
    }
    
    @FXML
    void createTableClick(ActionEvent e)
    {
        DatabaseAccess dba = new DatabaseAccess(mainWindow().currentServer(), databaseName());
        // The name clash is checked before any other validation, so the user sees it first.
        if (dba.tableExists(tableName()))
        {
            AerDialogs.showSimpleInfoDialog("A table called '"+tableName()+"' already exists.", "Please choose another name.");
            return;
        }
        SQLTable t = generateTable(dba);
        // A null table means generateTable already showed its dialogs or added a primary key, so
        // creation stops here.
        if (t == null)
            return;
        boolean res = dba.createTable(t);
        // A false result from createTable shows nothing here and leaves _tableCreated false.
        if (res)
        {
            _tableCreated = true;
            AerDialogs.showSimpleInfoDialog("Table created", "The table '"+tableName()+"' was created in database '"+dba.databaseName()+"'.");
            Aer.AerApp.reporting().reportActivity(AerReporting.INFORMATIONAL, AerReporting.DATABASETABLEACTIVITY, "Table created", "The table '"+tableName()+"' was created in database '"+dba.databaseName()+"'.");
            mainWindow().dbBrowser().refreshIfShowingDBAndSelectTable(dba.databaseName(), tableName());
        }
    }
    
    public void setup()
    {
        // Needs mainWindow, so the root view must already be in a scene; the current server's
        // database is preselected.
        DatabaseAccess dba = new DatabaseAccess(mainWindow().currentServer());
        ArrayList<String> dbs = dba.listDatabases();

        _dbPicker.setContentStrings(dbs);
        _dbPicker.setSelectedTag(mainWindow().currentServer().databaseName());
    }

    @Override
    AerCloseRequestResult closeRequested()
    {
        // save() always returns true here, so confirming returns SAVE. Cancel (BUTTON2) returns
        // CANCEL and leaves the tab open.
        if (!_tableCreated)
        {
            int res = AerDialogs.showOKCancelDialog("You have not created this table yet", "Are you sure you want to close this tab?");
            if (res == AerDialogs.BUTTON1)
            {
                boolean success = save();
                if (success)
                {
                    closeTab();
                    return AerCloseRequestResult.SAVE;
                }
                closeTab();
                return AerCloseRequestResult.SAVENOTREQUIRED;
            }
            return AerCloseRequestResult.CANCEL;
        }
        else
        {
            closeTab();
            return AerCloseRequestResult.SAVENOTREQUIRED;
        }
    }
    
    void delete(AerDatabaseTableColumnEditorControl t)
    {
        // The view zooms out and is removed one second later on the UI thread; until then it still
        // counts as a column in allEditors and generateTable.
        EscapersAnimation.zoomOut(t.rootView(), () -> { UIHelper.runInSecondsInUI(1, new Runnable() 
                                                            {
                                                                @Override
                                                                public void run() 
                                                                {
                                                                    _stack.getChildren().remove(t.rootView());
                                                                }
                                                            });
                                                      });
    }
    
    public String tableName()
    {
        return _tablename.getText();
    }
    
    private boolean checkForCreatability(DatabaseAccess dba)
    {
        // Checks run in order (columns present, valid name, each column), and the first failure
        // shows its own dialog.
        if (_stack.getChildren().size() == 0)
        {
            AerDialogs.showSimpleInfoDialog("The table should have at least one column", 
                                            "Please add at least one column to the table using the '+' button, or choose a pre-built table from the wand menu.");
            return false;
        }
        
        if (!SQLHelper.isValidTableName(tableName()))
        {
            AerDialogs.showSimpleInfoDialog("Please give the table a name", 
                                            "Please give the table a simple name, such as 'myaddresses' or 'website_hits'. It should not contain spaces or special characters.");
            return false;
        }
        
        boolean acolumnneedswork = false;
        // The loop does not stop at the first failing column, so every editor's own check runs.
        for (AerDatabaseTableColumnEditorControl c : allEditors())
        {
            boolean res = c.checkForCreatability();
            if (!res)
            {
                acolumnneedswork = true;
            }
        }
        if (acolumnneedswork)
        {
            AerDialogs.showSimpleInfoDialog("Some columns need changes", 
                                            "Please review your columns, some need changes before the table can be created.");
            return false;
        }
        return true;
    }
    
    private ArrayList<AerDatabaseTableColumnEditorControl> allEditors()
    {
        ArrayList<AerDatabaseTableColumnEditorControl> arr = new ArrayList<AerDatabaseTableColumnEditorControl>();
        for (Node n : _stack.getChildren())
            arr.add((AerDatabaseTableColumnEditorControl)n.getUserData());
        return arr;
    }
    
    /**
     * Compares by identity, so only the editor passed in keeps its primary key.
     */
    void turnOffAllPrimaryKeysExcept(AerDatabaseTableColumnEditorControl t)
    {
        for (AerDatabaseTableColumnEditorControl editor : allEditors())
            if (editor != t)
                editor.turnOffPrimaryKey();
    }
    
    private boolean hasPrimaryKey()
    {
        for (AerDatabaseTableColumnEditorControl c : allEditors())
        {
            boolean res = c.isPrimaryKey();
            if (res)
                return true;
        }
        return false;
    }
    
    private void animateColumnsIn()
    {
        EscapersAnimation.animateChildrenIn(_stack);
    }
    
    /**
     * Inserts at index 0 so the new ID becomes the first column, and animates it itself because
     * animateColumnsIn is not called here.
     */
    private void addPrimaryKey()
    {
        AerDatabaseTableColumnEditorControl c = createAutoIncrementColumn("ID");
        c.setPrimaryKey(true);
        _stack.getChildren().add(0, c.rootView());
        EscapersAnimation.bloopIn(c.rootView(), 100);
    }
    
    /**
     * Builds a MEDIUMINT auto-increment editor without adding it to _stack; the caller chooses
     * where it goes.
     */
    private AerDatabaseTableColumnEditorControl createAutoIncrementColumn(String name)
    {
        AerDatabaseTableColumnEditorControl c = (AerDatabaseTableColumnEditorControl) Aer.AerApp.loadController(AerDatabaseTableColumnEditorControl.class);
        c.rootView().setUserData(c);
        c.setCreateTableWizard(this);
        c.setColumnName(name);
        c.setAutoIncrement(true);
        c.setColumnType("MEDIUMINT");
        c.rootView().setOpacity(0);
        return c;
    }
    
    private void addDateTimeColumn(String name)
    {
        AerDatabaseTableColumnEditorControl c = (AerDatabaseTableColumnEditorControl) Aer.AerApp.loadController(AerDatabaseTableColumnEditorControl.class);
        c.rootView().setUserData(c);
        c.setCreateTableWizard(this);
        c.setColumnName(name);
        c.setColumnType("DATETIME");
        c.rootView().setOpacity(0);
        _stack.getChildren().add(c.rootView());
    }
    
    private SQLTable generateTable(DatabaseAccess dba)
    {
        // The database access object is passed in, but validation here looks only at the wizard's
        // own fields.
        if (!checkForCreatability(dba))
            return null;
        
        if (!hasPrimaryKey())
        {
            int res = AerDialogs.show3ButtonDialog("This table has no Primary Key", 
                                                   "It's good practise for a table to have a Primary Key, would you like Aer to add one?", 
                                                   "Add Primary Key", "No", "Cancel");
            // Adding the key returns null, so the caller stops and the user must press Generate or
            // Create again to use the new column.
            if (res == AerDialogs.BUTTON1)
            {
                addPrimaryKey();
                return null;
            }
            else if (res == AerDialogs.BUTTON2)
            {
                // continue to create
            }
            else if (res == AerDialogs.BUTTON3)
            {
                // Cancel stops; "No" and any other result fall through and build the table without
                // a primary key.
                return null;
            }
        }

        SQLTable t = new SQLTable();
        t.setName(_tablename.getText());
        // Columns are added in _stack order, so the SQL lists them as they appear on screen.
        for (Node n : _stack.getChildren())
        {
            AerDatabaseTableColumnEditorControl editor = (AerDatabaseTableColumnEditorControl)n.getUserData();
            SQLColumnDescription d = editor.getSQLColumn();
            t.columns().add(d);
        }
        return t;
    }

    @Override
    public void columnChosen(String type) 
    {
        // Unlike the other adders, this editor gets only a type, with no name and no zero opacity,
        // so it is visible at once.
        AerDatabaseTableColumnEditorControl c = (AerDatabaseTableColumnEditorControl) Aer.AerApp.loadController(AerDatabaseTableColumnEditorControl.class);
        c.rootView().setUserData(c);
        c.setCreateTableWizard(this);
        c.setColumnType(type);
        _stack.getChildren().add(c.rootView());
    }
	
}
