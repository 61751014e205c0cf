/*
 * Drives the program's database features end to end against a local server, with every check read
 * back through the mysql client or plain JDBC. All tests share one main window opened in
 * openServer and a background thread that posts answerDialog to the FX thread every 100 ms. Each
 * test fills the answers queue before the step that shows dialogs; answerDialog takes answers in
 * the order dialogs appear, records every dialog in dialogs, and records unplanned ones in
 * unexpected, which noDialogUnanswered requires to stay empty. Each UI step runs on the FX thread
 * through fx or AerTestApp.onFX and waits for its result. Tests that add tables or switch servers
 * drop the tables and reopen the first server at the end, because later tests depend on that
 * state.
 */
package aer;

import static org.junit.jupiter.api.Assertions.*;

import aer.DataImport.AerDataImporterColumnMapping;
import aer.DataImport.AerExcelImporter;
import aer.DataImport.AerImporter;
import aer.DataImport.AerImporterFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

import org.apache.commons.io.FileUtils;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * Jobs 16-26 against the local MariaDB of scripts/servers.sh, through the main window the way a
 * user reaches them: dialogs are answered and context menus chosen as shown.
 */
class DatabaseJobsTest
{
    /**
     * Name of the database the shared server opens. The mysql() and columns() helpers also use it
     * as the schema for their checks.
     */
    static final String DB = "aerjobs";
    /**
     * The single main window all tests work in, set once by openServer.
     */
    static MainWindow mw;
    static Thread answerer;
    /** Answers for the dialogs shown next, in order: "button", or "text=>button" to type first. */
    static final Queue<String> answers = new ConcurrentLinkedQueue<>();
    /** Header and text of every dialog shown; those nothing was waiting for, apart. */
    static final List<String> dialogs = new CopyOnWriteArrayList<>();
    /**
     * Never cleared, so one entry here also fails the noDialogUnanswered check of every test that
     * runs afterwards.
     */
    static final List<String> unexpected = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void openServer() throws Exception
    {
        // Dropping all three databases first lets the CREATE statements succeed even after an
        // aborted run. The three seeded rows get ids 1, 2 and 3, which later queries such as id <
        // 3 and id = 2 rely on.
        mysql("DROP DATABASE IF EXISTS aerjobs; DROP DATABASE IF EXISTS aerjobs2; DROP DATABASE IF EXISTS aerjobsbk; CREATE DATABASE aerjobs;"
                + " CREATE TABLE aerjobs.people (id INT PRIMARY KEY AUTO_INCREMENT, name VARCHAR(64), age INT);"
                + " INSERT INTO aerjobs.people (name, age) VALUES ('Alice', 34), ('Bob', 27), ('Carol', 41);");
        mw = AerTestApp.mainWindow();
        // The thread starts before the server is opened, so dialogs shown while opening are
        // already answered.
        answerer = new Thread(() -> {
            while (!Thread.interrupted())
            {
                // On interrupt, sleep restores the interrupt flag, and the next
                // Thread.interrupted() check then ends the loop.
                sleep(100);
                // answerDialog reads windows and fires buttons, so it must run on the FX thread.
                // Because runLater also runs inside a dialog's nested event loop, a dialog
                // blocking an fx call still gets answered.
                Platform.runLater(DatabaseJobsTest::answerDialog);
            }
        });
        answerer.setDaemon(true);
        answerer.start();
        // server() also adds the entry to the application's server list; the query builder test
        // later finds it again by this name.
        AerServer server = server("Jobs Local");
        fx(() -> mw.openServer(server));
        // The table tile appears only when the browser has loaded. waitFor polls 200 times at 50
        // ms, so it fails after about 10 seconds.
        AerTestApp.waitFor(() -> tile("people") != null);
    }

    @AfterAll
    static void closeServer() throws Exception
    {
        // Closing runs while the answerer is still alive, so dialogs shown on close are answered.
        fx(() -> mw.closeServer());
        answerer.interrupt();
    }

    /**
     * Dialogs that come after a test's last step (shown later on the FX thread) are answered before
     * the next test begins.
     */
    @AfterEach
    void noDialogUnanswered() throws Exception
    {
        // Waits until every queued answer has been consumed by a dialog, which covers dialogs
        // shown after the test's last step.
        AerTestApp.waitFor(answers::isEmpty);
        assertEquals(List.of(), unexpected);
    }

    @Test
    void databasePanelCreatesSwitchesAndDeletesDatabases() throws Exception
    {
        AerServerDBPanel panel = mw.dbBrowser();
        // "=>OK" splits into an empty text and OK, so the name prompt is submitted empty. The
        // second OK answers the dialog that follows, and the check below shows that no report
        // claims a database with an empty name was created.
        answers.addAll(List.of("=>OK", "OK"));
        fx(() -> panel.newDatabase(false));
        AerTestApp.waitFor(answers::isEmpty);
        assertTrue(AerTestApp.onFX(() -> Aer.AerApp.reporting().reports().stream().noneMatch(r -> r.getTitle().equals("Created database ''."))));
        // The name is typed into the prompt's text field before OK is pressed.
        answers.add("aerjobs2=>OK");
        fx(() -> panel.newDatabase(true));
        assertTrue(mysql("SHOW DATABASES").contains("aerjobs2"));
        assertEquals("aerjobs2", mw.currentServer().databaseName());
        // The newly created database has no tables yet, so the panel should settle on "0
        // Table(s)".
        AerTestApp.waitFor(() -> panel._detail.getText().equals("0 Table(s)") && panel._dialogPane.getChildren().size() == 1);

        // Answers are used strictly in queue order, so this order must match the order in which
        // the delete flow shows its dialogs.
        answers.addAll(List.of("OK", "Delete Database & Tables", "OK"));
        // A single click on the database name opens the panel's menu; menu() then chooses the
        // delete item from it.
        menu(() -> panel.pickDB(click(panel._databaseName, 1)), "Delete database 'aerjobs2'...");
        assertFalse(mysql("SHOW DATABASES").contains("aerjobs2"));

        menu(() -> panel.pickDB(click(panel._databaseName, 1)), "Switch Database", DB);
        assertEquals(DB, mw.currentServer().databaseName());
        AerTestApp.waitFor(() -> tile("people") != null && panel._databaseName.getText().equals(DB));
    }

    @Test
    void databasePanelOfAServerWithoutADatabaseKeepsNoTablesOrDatabasesOfTheServerBefore() throws Exception
    {
        AerServer local = mw.currentServer();
        AerServer s = server("Jobs No Database");
        // An empty database host gives a server with no database to list. The checks then show
        // that neither the previous server's databases nor its table tiles carry over.
        s.put(AerServer.DBHOST, "");
        fx(() -> mw.openServer(s));
        AerServerDBPanel panel = mw.dbBrowser();
        List<String> databases = AerTestApp.onFX(() -> {
            panel.pickDB(click(panel._databaseName, 1));
            // The menu is hidden at once, and its items are read from the menu object afterwards.
            ContextMenu menu = (ContextMenu) Window.getWindows().stream().filter(w -> w instanceof ContextMenu && w.isShowing()).findFirst().get();
            menu.hide();
            return ((Menu) menu.getItems().stream().filter(i -> "Switch Database".equals(i.getText())).findFirst().get()).getItems().stream().map(MenuItem::getText).toList();
        });
        assertEquals(List.of("New database..."), databases);
        assertEquals(0, AerTestApp.onFX(() -> panel._tables.getChildren().size()));
        // The first server is reopened so the following tests find the people tile again.
        fx(() -> mw.openServer(local));
        AerTestApp.waitFor(() -> tile("people") != null);
    }

    @Test
    void tableMenuRenamesDuplicatesEmptiesDeletesAndShowsTheSchema() throws Exception
    {
        // The new table is made outside the program, so the browser needs a refresh before its
        // tile exists.
        mysql("CREATE TABLE aerjobs.pets (id INT PRIMARY KEY AUTO_INCREMENT, name TEXT); INSERT INTO aerjobs.pets (name) VALUES ('Rex'), ('Tom');");
        fx(() -> mw.dbBrowser().refresh());
        // The chain works on the renamed table: pets becomes animals, then animals2 gets structure
        // and data and animals3 gets structure only.
        answers.add("animals=>OK");
        tileMenu("pets", "Rename...");
        answers.add("animals2=>OK");
        tileMenu("animals", "Duplicate", "Duplicate Table Structure & Data...");
        answers.add("animals3=>OK");
        tileMenu("animals", "Duplicate", "Duplicate Table Structure...");
        // animals2 keeps both copied rows in id order, while animals3 has the columns but a count
        // of 0.
        assertEquals(List.of("Rex", "Tom"), mysql("SELECT name FROM aerjobs.animals2 ORDER BY id"));
        assertEquals(List.of("0"), mysql("SELECT COUNT(*) FROM aerjobs.animals3"));

        // "Delete content only" empties animals2 and keeps the table; the delete after it then
        // drops the table itself.
        answers.add("OK");
        tileMenu("animals2", "Delete", "Delete content only...");
        assertEquals(List.of("0"), mysql("SELECT COUNT(*) FROM aerjobs.animals2"));
        answers.add("OK");
        tileMenu("animals2", "Delete", "Delete table and content...");
        answers.add("OK");
        tileMenu("animals3", "Delete", "Delete table and content...");
        assertFalse(mysql("SHOW TABLES FROM aerjobs").contains("animals2"));

        answers.add("OK");
        tileMenu("animals", "Table Schema", "View SQL");
        // answerDialog appends a dialog's text before pressing its button, so the last entry is
        // the View SQL dialog just answered.
        assertTrue(dialogs.get(dialogs.size() - 1).contains("CREATE TABLE `animals`"));
        // The renamed table was never dropped through the menu, so it is removed here.
        mysql("DROP TABLE aerjobs.animals");
    }

    @Test
    void tableViewerShowsRowsRunsTypedSQLEditsACellAndKeepsSavedQueries() throws Exception
    {
        AerDatabaseTableViewer v = openTable("people");
        // The three seeded rows and the three columns id, name and age must be shown before the
        // SQL field is used.
        AerTestApp.waitFor(() -> v._table.getItems().size() == 3 && v._table.getColumns().size() == 3);

        fx(() -> {
            v._sql.setText("SELECT * FROM people WHERE age > 30 ORDER BY id");
            // onEnterInSQLField runs the typed statement. Of ages 34, 27 and 41, only 34 and 41
            // pass age > 30, which leaves 2 rows.
            v.onEnterInSQLField(null);
        });
        AerTestApp.waitFor(() -> v._table.getItems().size() == 2);
        // The visible rows are now ids 1 and 3, so row 1 is id 3. The database check below shows
        // that the edit reaches id 3, not the table's second row.
        fx(() -> v._table.edit(1, (javafx.scene.control.TableColumn) v._table.getColumns().get(1)));
        AerTestApp.waitFor(() -> v._table.lookup(".tablecelleditor") != null);
        fx(() -> {
            TextField editor = (TextField) v._table.lookup(".tablecelleditor");
            editor.setText("Caroline");
            editor.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
        });
        assertEquals(List.of("Alice", "Bob", "Caroline"), mysql("SELECT name FROM aerjobs.people ORDER BY id"));
        // Enter commits the edit and also leaves editing mode.
        assertNull(v._table.getEditingCell());

        // The name prompt is filled with "adults" and answered with Save.
        answers.add("adults=>Save");
        fx(v::saveQuery);
        fx(() -> v._sql.setText(""));
        // The saved query is restored from the saved-queries menu after the field was cleared, so
        // the text can only come from the saved entry.
        menu(() -> v.openSavedQueriesMenu(click(v._sql, 1)), "adults", "Set as current query");
        assertEquals("SELECT * FROM people WHERE age > 30 ORDER BY id", v._sql.getText());
        // The recent statements list offers the statement the viewer ran when the table was
        // opened.
        menu(() -> v.clickRecentStatements(click(v._sql, 1)), "SELECT * FROM people LIMIT 1000");
        assertEquals("SELECT * FROM people LIMIT 1000", v._sql.getText());
        fx(v::closeRequested);
    }

    @Test
    void tableViewerAddsCommitsDuplicatesDeletesAndFindsRows() throws Exception
    {
        mysql("CREATE TABLE aerjobs.scores (id INT PRIMARY KEY AUTO_INCREMENT, player VARCHAR(20), points INT NOT NULL);"
                + " INSERT INTO aerjobs.scores (player, points) VALUES ('Ann', 5), ('ben', 7);");
        fx(() -> mw.dbBrowser().refresh());
        AerDatabaseTableViewer v = openTable("scores");
        AerTestApp.waitFor(() -> v._table.getItems().size() == 2);

        // One quick row plus the 2 typed into the prompt gives 3 new rows, so the table goes from
        // 2 to 5 rows.
        fx(v::quickAddRow);
        answers.add("2=>OK");
        fx(v::quickAddMultipleRows);
        // mysql prints a SQL NULL as NULL, as the crew check further down shows, so the new
        // players here are stored as empty strings.
        assertEquals(List.of("Ann\t5", "ben\t7", "\t0", "\t0", "\t0"), mysql("SELECT player, points FROM aerjobs.scores ORDER BY id"));
        AerTestApp.waitFor(() -> v._table.getItems().size() == 5);

        fx(() -> {
            v._table.getSelectionModel().clearAndSelect(0);
            // The duplicated copy of row 0 is pending until commitNewRows, which hasCommitableRows
            // confirms beforehand.
            v._table.duplicateRowsClick();
            assertTrue(v.hasCommitableRows());
            v.commitNewRows(null);
        });
        // Only the committed duplicate has an id above 5, and it carries the copied values 'Ann'
        // and 5.
        assertEquals(List.of("Ann\t5"), mysql("SELECT player, points FROM aerjobs.scores WHERE id > 5"));

        AerTestApp.waitFor(() -> v._table.getItems().size() == 6);
        answers.add("Delete 3 Row(s)");
        fx(() -> {
            v._table.getSelectionModel().clearSelection();
            // selectRange excludes its end, so rows 2, 3 and 4 are selected, matching the
            // three-row delete button. This leaves rows 0, 1 and the duplicate at row 5.
            v._table.getSelectionModel().selectRange(2, 5);
            v.deleteSelectedRows();
        });
        assertEquals(List.of("Ann", "ben", "Ann"), mysql("SELECT player FROM aerjobs.scores ORDER BY id"));

        fx(() -> {
            v.find();
            ((TextField) v._quickFindPane.lookup("#_findText")).setText("BEN");
        });
        // Quick find starts out case-insensitive here: "BEN" matches "ben".
        assertTrue(v.matchesQuickFind("ben"));
        Node caseToggler = ((javafx.scene.layout.Pane) v._quickFindPane.lookup("#_caseTogglePane")).getChildren().get(0);
        // The first child of the case toggle pane switches the find to case-sensitive. After that
        // "ben" fails and "BENNY", which contains "BEN", still matches.
        fx(() -> caseToggler.fireEvent(click(caseToggler, 1)));
        assertFalse(v.matchesQuickFind("ben"));
        assertTrue(v.matchesQuickFind("BENNY"));
        fx(v::closeRequested);
    }

    @Test
    void tableViewerCellEditorKeepsToTheTableAndTheCellsTextAndColumnsTakeTheirSavedWidths() throws Exception
    {
        mysql("CREATE TABLE aerjobs.marks (id INT PRIMARY KEY AUTO_INCREMENT, subject VARCHAR(20), grade INT);"
                + " INSERT INTO aerjobs.marks (subject, grade) VALUES ('Maths', 5), ('Art', 7);");
        fx(() -> mw.dbBrowser().refresh());
        AerDatabaseTableViewer v = openTable("marks");
        AerTestApp.waitFor(() -> v._table.getItems().size() == 2 && v._table.getColumns().size() == 3);

        // Column 2 is grade. Tab must commit the typed 9, as the database check right after shows.
        TextField grade = editCell(v, 0, 2);
        fx(() -> {
            grade.setText("9");
            grade.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.TAB, false, false, false, false));
        });
        assertEquals(List.of("Maths\t9", "Art\t7"), mysql("SELECT subject, grade FROM aerjobs.marks ORDER BY id"));
        TextField id = editCell(v, 1, 0);
        // In this KeyEvent constructor the first flag is shift, so this is Shift+Tab on the id
        // column. The assertion shows that editing stays on column 0 instead of moving outside the
        // table.
        fx(() -> id.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.TAB, true, false, false, false)));
        assertEquals(0, AerTestApp.onFX(() -> v._table.getEditingCell().getColumn()));

        TextField subject = editCell(v, 1, 1);
        fx(() -> {
            subject.setText("Zed");
            // Escape drops the typed "Zed", so reopening the same cell shows the stored "Art".
            subject.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ESCAPE, false, false, false, false));
        });
        assertEquals("Art", editCell(v, 1, 1).getText());

        javafx.scene.control.TableColumn column = AerTestApp.onFX(() -> (javafx.scene.control.TableColumn) v._table.getColumns().get(1));
        fx(() -> {
            // Editing is ended first so the width change applies to a table that is not editing.
            v._table.edit(-1, null);
            column.setPrefWidth(150);
        });
        // The new width is applied on a later layout pass, so the test waits for the column to
        // report 150.
        AerTestApp.waitFor(() -> column.getWidth() == 150);
        fx(v::closeRequested);
        AerDatabaseTableViewer v2 = openTable("marks");
        AerTestApp.waitFor(() -> v2._table.getColumns().size() == 3);
        // A fresh viewer gets 150 back from setupColumnWidths, which shows the width outlived the
        // closed viewer.
        fx(() -> v2._table.setupColumnWidths("marks"));
        assertEquals(150.0, AerTestApp.onFX(() -> ((javafx.scene.control.TableColumn) v2._table.getColumns().get(1)).getPrefWidth()));
        fx(v2::closeRequested);
        mysql("DROP TABLE aerjobs.marks");
    }

    /**
     * Starts editing the cell of the viewer's table and returns its text field once shown.
     */
    static TextField editCell(AerDatabaseTableViewer v, int row, int col) throws Exception
    {
        // A cell edit starts asynchronously, and lookupAll can also return editors of other cells.
        // The helper therefore waits for the editor of the cell that is editing at exactly this
        // row index and column object.
        fx(() -> v._table.edit(row, (javafx.scene.control.TableColumn) v._table.getColumns().get(col)));
        java.util.concurrent.Callable<TextField> editor = () -> v._table.lookupAll(".tablecelleditor").stream()
                .map(n -> (AerTableCell) n.getParent()).filter(c -> c.isEditing() && c.getIndex() == row && c.getTableColumn() == v._table.getColumns().get(col))
                .map(c -> (TextField) c.getGraphic()).findFirst().orElse(null);
        AerTestApp.waitFor(() -> editor.call() != null);
        return AerTestApp.onFX(editor);
    }

    @Test
    void rowsGoToTheTableTheyAreCommittedToAndEveryConnectionIsClosed() throws Exception
    {
        mysql("CREATE TABLE aerjobs.crew (id INT PRIMARY KEY AUTO_INCREMENT, name VARCHAR(64), age INT);"
                + " CREATE TABLE aerjobs.staff (id INT PRIMARY KEY, name VARCHAR(64), age INT);");
        AerDatabaseTableViewer v = openTable("people");
        AerTestApp.waitFor(() -> v._table.getColumns().size() == 3);
        DatabaseAccess dba = mw.createADatabaseAccess();
        // Updates the staff row whose id is 7 to age 51.
        AerDatabaseUpdateable older = new AerDatabaseUpdateable();
        older.setDataForColumn("age", 51);
        older.setPrimaryColumn("id");
        older.setPrimaryValue(7);
        // Only name is set, so Ivy's age is stored as NULL.
        AerDatabaseInsertable ivy = new AerDatabaseInsertable();
        ivy.setDataForColumn("name", "Ivy");
        closesItsConnections(() -> {
            // The rows are built for the people viewer but committed to crew and staff. The checks
            // below show they land in the named tables.
            assertEquals(DatabaseAccess.SUCCESS, dba.commitRows(rows(v, "", "Dora", "61"), "crew"));
            assertEquals(DatabaseAccess.SUCCESS, dba.commitRows(rows(v, "", "Eli", "9"), "crew"));
            assertEquals(DatabaseAccess.SUCCESS, dba.commitRows(rows(v, "7", "Gus", "50"), "staff"));
            assertEquals(DatabaseAccess.SUCCESS, dba.insertWithRow("crew", null, ivy, null, false));
            assertEquals(DatabaseAccess.SUCCESS, dba.update("staff", older));
            // runSQLUpdateStmt returns the affected row count here, and staff holds exactly one
            // row.
            assertEquals(1, dba.runSQLUpdateStmt("UPDATE staff SET name = 'Guy'"));
            assertTrue(dba.tableExists("staff"));
        });
        assertEquals(List.of("Dora\t61", "Eli\t9", "Ivy\tNULL"), mysql("SELECT name, age FROM aerjobs.crew ORDER BY id"));
        assertEquals(List.of("7\tGuy\t51"), mysql("SELECT * FROM aerjobs.staff"));
        fx(v::closeRequested);
        mysql("DROP TABLE aerjobs.crew, aerjobs.staff");
    }

    @Test
    void anUnreachableDatabaseIsReportedInsteadOfFailingTheCaller() throws Exception
    {
        AerServer s = server("Jobs Unreachable");
        s.put(AerServer.DBPASSWORD, "wrong");
        // With the wrong password each of the three calls below shows one dialog, and each returns
        // a failure value or an empty list instead of throwing.
        DatabaseAccess dba = new DatabaseAccess(s);
        answers.addAll(List.of("OK", "OK", "OK"));
        assertEquals(DatabaseAccess.FAILURE, dba.runSQLUpdateStmt("UPDATE people SET age = age"));
        assertEquals(List.of(), dba.listColumns("people"));
        assertEquals(List.of(), dba.tableNames());
        AerTestApp.waitFor(answers::isEmpty);
        // The last dialog recorded is the connection problem report.
        assertTrue(dialogs.get(dialogs.size() - 1).startsWith("Problem connecting to the database"));
    }

    @Test
    void wizardCreatesATableFromAPresetAndAnAddedColumn() throws Exception
    {
        fx(() -> mw.addTableWizardTab());
        AerCreateTableWizard w = (AerCreateTableWizard) mw.currentTab();
        // Answering Cancel to the close prompt keeps the wizard open, which the same-tab check
        // confirms.
        answers.add("Cancel");
        fx(w::closeRequested);
        assertSame(w, AerTestApp.onFX(mw::currentTab));
        // The preset supplies five columns, ID, Name, Mobile, Email and Comment, at stack children
        // 0 to 4. The VARCHAR column added next is child 5.
        menu(() -> w.clickMagic(click(w._tablename, 1)), "Customer Enquiry");
        menu(() -> w.addColumnClick(click(w._tablename, 1)), "Variable amount of characters (VARCHAR)");
        fx(() -> {
            w._tablename.setText("enquiries");
            ((AerDatabaseTableColumnEditorControl) w._stack.getChildren().get(5).getUserData()).setColumnName("order");
        });
        answers.add("OK");
        fx(() -> w.createTableClick(null));
        AerTestApp.waitFor(answers::isEmpty);
        assertFalse(mysql("SHOW TABLES FROM aerjobs").contains("enquiries"));
        fx(() -> ((AerDatabaseTableColumnEditorControl) w._stack.getChildren().get(5).getUserData()).setColumnName("Notes"));
        // generateSQL shows the statement in a dialog, and this answer copies it to the clipboard.
        answers.add("Copy SQL to Clipboard");
        fx(() -> w.generateSQL(null));
        assertTrue(AerTestApp.onFX(() -> javafx.scene.input.Clipboard.getSystemClipboard().getString()).startsWith("CREATE TABLE enquiries"));
        answers.add("OK");
        fx(() -> w.createTableClick(null));
        assertEquals(List.of("ID", "Name", "Mobile", "Email", "Comment", "Notes"), mysql("SELECT COLUMN_NAME FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = 'aerjobs' AND TABLE_NAME = 'enquiries' ORDER BY ORDINAL_POSITION"));
        // No length was typed for the added column, and the created column is varchar(100).
        assertEquals(List.of("varchar(100)"), mysql("SELECT COLUMN_TYPE FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = 'aerjobs' AND COLUMN_NAME = 'Notes'"));
        // After a successful create the new table's tile exists and is selected.
        AerTestApp.waitFor(() -> tile("enquiries") != null && tile("enquiries").isSelected());
        fx(w::closeRequested);
    }

    @Test
    void schemaEditorAddsChangesAndDropsAColumn() throws Exception
    {
        mysql("CREATE TABLE aerjobs.books (id INT PRIMARY KEY AUTO_INCREMENT, title VARCHAR(100));");
        fx(() -> mw.dbBrowser().refresh());
        // "Change Schema..." opens the schema editor as the current tab.
        tileMenu("books", "Table Schema", "Change Schema...");
        AerTableSchemaEditor e = (AerTableSchemaEditor) mw.currentTab();
        // The add-column flow prompts for the name, which is answered with isbn.
        answers.add("isbn=>OK");
        menu(() -> e.clickAddColumn(click(e._name, 1)), "Simple text (TEXT)");
        assertEquals(List.of("id", "title", "isbn"), columns("books"));

        AerTableSchemaEditorColumnControl isbn = e.allColumns().get(2);
        fx(() -> {
            // Selecting the third column loads its settings into the editor fields. The fields are
            // then changed so the column becomes code varchar(13).
            isbn.selectClick(click(isbn._main, 1));
            assertEquals("TEXT", e._type.getText());
            e._name.setText("code");
            e._type.setText("VARCHAR");
            e._length.setText("13");
            e.saveColumnChangesClick(null);
        });
        assertEquals(List.of("code\tvarchar(13)"), mysql("SELECT COLUMN_NAME, COLUMN_TYPE FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = 'aerjobs' AND TABLE_NAME = 'books' AND ORDINAL_POSITION = 3"));

        // This answers the delete-column confirmation.
        answers.add("Delete Column");
        AerTableSchemaEditorColumnControl code = e.allColumns().get(2);
        // A new reference is taken because the saved change may have rebuilt the column controls.
        fx(() -> code.deleteColumn(click(code._main, 1)));
        assertEquals(List.of("id", "title"), columns("books"));
        assertEquals(2, e.allColumns().size());
        fx(e::closeRequested);
    }

    @Test
    void queryBuilderRunsAQueryOnAnotherTableSavesItAndLoadsItAfterAReload() throws Exception
    {
        mysql("CREATE TABLE aerjobs.cities (id INT PRIMARY KEY AUTO_INCREMENT, city VARCHAR(20), population INT);"
                + " INSERT INTO aerjobs.cities (city, population) VALUES ('Ayr', 46000), ('Oban', 8000), ('Perth', 47000), ('Wick', 7000);");
        fx(() -> mw.dbBrowser().refresh());
        AerDatabaseTableViewer v = openTable("people");
        AerQueryBuilder qb = v.querybuilder();
        fx(v::showQueryBuilder);
        pick(qb._tablesPane, "cities");
        // The first added control becomes stack child 0. A second one adds a logic control at
        // child 1 and a condition at child 2.
        fx(() -> qb.addColumnToQuery(click(qb._tablesPane, 1)));
        AerQueryColumnControl condition = (AerQueryColumnControl) qb._columnsStack.getChildren().get(0).getUserData();
        pick(condition._columnPane, "population");
        pick(condition._comparePane, ">");
        fx(() -> {
            condition._value.setText("7500");
            qb._limitnumber.setText("2");
        });
        pick(qb._orderbycolumnPane, "population");
        fx(() -> qb.addColumnToQuery(click(qb._tablesPane, 1)));
        AerQueryColumnControl wick = (AerQueryColumnControl) qb._columnsStack.getChildren().get(2).getUserData();
        pick(wick._columnPane, "city");
        fx(() -> wick._value.setText("'Wick'"));
        for (javafx.scene.layout.Pane toggler : List.of(qb._orderby, qb._reverse, qb._limit))
            fx(() -> toggler.getChildren().get(0).fireEvent(click(toggler, 1)));
        // The logic control between the two conditions is switched so the preview shows OR.
        fx(() -> ((AerQueryLogicControl) qb._columnsStack.getChildren().get(1).getUserData()).toggleLogic(null));
        // The preview text is read from a web page, and getText can throw JSException before that
        // page is ready; such a read counts as not yet matching.
        AerTestApp.waitFor(() -> {
            try
            {
                return qb._sqlPreview.getText().contains("OR city = 'Wick' ORDER BY population DESC LIMIT 2");
            }
            catch (netscape.javascript.JSException e)
            {
                return false;
            }
        });
        // Populations above 7500 give 46000, 8000 and 47000, and OR city = 'Wick' adds 7000.
        // Descending with LIMIT 2 keeps 47000 and 46000, so the first row's city, column 1, is
        // Perth.
        String query = "SELECT * FROM cities WHERE population > 7500 OR city = 'Wick' ORDER BY population DESC LIMIT 2;";
        fx(() -> qb.runSQL(null));
        assertEquals(query, v._sql.getText());
        AerTestApp.waitFor(() -> v._table.getItems().size() == 2 && ((List) v._table.getItems().get(0)).get(1).equals("Perth"));

        answers.add("big towns=>OK");
        menu(() -> qb.showCogMenu(click(qb._tablesPane, 1)), "Save this query as...");
        fx(v::closeRequested);
        // A newly constructed AerServers is used to reopen the server, so the saved query must
        // come back with the server entry and not from the open window.
        AerServer reloaded = new AerServers().allServers().stream().filter(s -> s.prettyName().equals("Jobs Local")).findFirst().get();
        fx(() -> mw.openServer(reloaded));
        AerDatabaseTableViewer v2 = openTable("people");
        // The reopened viewer's preview must mention people before its cog menu is used.
        AerTestApp.waitFor(() -> v2.querybuilder()._sqlPreview.getText().contains("people"));
        menu(() -> v2.querybuilder().showCogMenu(click(v2._sql, 1)), "big towns", "Load & Run");
        assertEquals(query, v2._sql.getText());
        AerTestApp.waitFor(() -> v2._table.getItems().size() == 2);
        fx(v2::closeRequested);
    }

    @Test
    void exportsExcelCSVAndXMLOfAQuery() throws Exception
    {
        // id < 3 selects the first two seeded rows.
        String query = "SELECT name, age FROM people WHERE id < 3 ORDER BY id";
        DatabaseAccess dba = mw.createADatabaseAccess();
        File xls = new File("target/export.xls");
        File csv = new File("target/export.csv");
        AerExcel.resultSetToExcel(dba.runSQLStmt(query), xls, mw);
        AerCSV.resultSetToCSV(dba.runSQLStmt(query), csv, mw);
        Document xml = AerXML.toDocument(dba.runSQLStmt(query), mw);

        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(xls)))
        {
            HSSFSheet sheet = book.getSheetAt(0);
            assertEquals("name", sheet.getRow(0).getCell(0).getStringCellValue());
            // Row 0 of the sheet holds the column names, so the second data row is sheet row 2.
            assertEquals("Bob", sheet.getRow(2).getCell(0).getStringCellValue());
            assertEquals(27.0, sheet.getRow(2).getCell(1).getNumericCellValue());
        }
        // The CSV file has no header line, only the two data rows.
        assertEquals(List.of("Alice,34", "Bob,27"), FileUtils.readLines(csv, "UTF-8"));
        assertEquals(2, xml.getElementsByTagName("row").getLength());
        // Each row has two field elements, so field 2 is the first field of the second row and
        // field 3 is its age.
        assertEquals("Bob", xml.getElementsByTagName("field").item(2).getTextContent());
        assertEquals("age", ((org.w3c.dom.Element) xml.getElementsByTagName("field").item(3)).getAttribute("name"));

        answers.add("OK");
        // The parent folder does not exist, so saving fails and shows a dialog instead of
        // throwing.
        AerCSV.resultSetToCSV(dba.runSQLStmt(query), new File("target/no-such-folder/export.csv"), mw);
        AerTestApp.waitFor(answers::isEmpty);
        assertTrue(dialogs.get(dialogs.size() - 1).startsWith("Could not save file"));
    }

    @Test
    void importTabMapsTheColumnsOfTheTablePickedAndImportsCSVAndExcel() throws Exception
    {
        mysql("CREATE TABLE aerjobs.contacts (id INT PRIMARY KEY AUTO_INCREMENT, fullname VARCHAR(64), years INT);");
        fx(() -> mw.addImportTab("Import Data"));
        AerDataImporter imp = (AerDataImporter) mw.currentTab();
        answers.add("OK");
        // Importing with no file chosen only shows this message.
        fx(() -> imp.importClick(null));
        assertTrue(dialogs.get(dialogs.size() - 1).startsWith("Please choose a supported file format."));
        Node tablePicker = imp._tablePickerPane.getChildren().get(0);
        String picked = ((javafx.scene.control.Label) tablePicker.lookup("#_text")).getText();
        // Before any choice, the mapping rows follow the columns of whatever table the picker
        // shows.
        assertEquals(columns(picked), mappings(imp).stream().map(AerDataImporterColumnMappingControl::toColumn).toList());

        pick(imp._tablePickerPane, "contacts");
        List<AerDataImporterColumnMappingControl> rows = mappings(imp);
        assertEquals(List.of("id", "fullname", "years"), rows.stream().map(AerDataImporterColumnMappingControl::toColumn).toList());

        File csv = new File("target/import.csv");
        FileUtils.writeStringToFile(csv, "Dan,52\nEve,19\n", "UTF-8");
        File xls = new File("target/import.xls");
        // The spreadsheet comes from "age, name", so column A holds age and column B holds name.
        // Its header row is imported too, which is why the results below include a row with 'name'
        // and 0.
        AerExcel.resultSetToExcel(mw.createADatabaseAccess().runSQLStmt("SELECT age, name FROM people WHERE id = 2"), xls, mw);
        for (String[] file : new String[][] {{csv.getPath(), "1", "2"}, {xls.getPath(), "B", "A"}})
        {
            fx(() -> {
                // Mapping rows 1 and 2 are fullname and years; row 0, id, keeps its default.
                rows.get(1)._fromcol.setText(file[1]);
                rows.get(2)._fromcol.setText(file[2]);
            });
            AerImporter importer = AerImporterFactory.importerForFile(new File(file[0]));
            // An Excel importer needs a sheet name before it can import.
            if (importer instanceof AerExcelImporter)
                ((AerExcelImporter) importer).setSheetName(((AerExcelImporter) importer).sheetNames().get(0));
            importer.setTable("contacts");
            importer.setColumnMappings(imp.getColumnMappings());
            importer.setDatabase(DB);
            importer.setServer(mw.currentServer());
            assertTrue(importer.startImport());
        }
        assertEquals(List.of("Dan\t52", "Eve\t19", "name\t0", "Bob\t27"), mysql("SELECT fullname, years FROM aerjobs.contacts ORDER BY id"));
        fx(imp::closeRequested);
    }

    @Test
    void importersShowAnyCellAsAnExampleAndCloseTheirFilesAndConnections() throws Exception
    {
        mysql("CREATE TABLE aerjobs.visits (id INT PRIMARY KEY AUTO_INCREMENT, who VARCHAR(64), times INT);");
        File csv = new File("target/visits.csv");
        FileUtils.writeStringToFile(csv, "Fay,3\nGil,4\n", "UTF-8");
        File xls = new File("target/visits.xls");
        // A one-row sheet named Visits, with a text cell and a number cell, is written without a
        // header row.
        try (HSSFWorkbook book = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(xls))
        {
            HSSFRow row = book.createSheet("Visits").createRow(0);
            row.createCell(0).setCellValue("Hal");
            row.createCell(1).setCellValue(5);
            book.write(out);
        }
        List<String> examples = new ArrayList<>();
        closesItsConnections(() -> {
            for (String[] file : new String[][] {{csv.getPath(), "1", "2"}, {xls.getPath(), "A", "B"}})
            {
                AerImporter importer = AerImporterFactory.importerForFile(new File(file[0]));
                if (importer instanceof AerExcelImporter)
                {
                    ((AerExcelImporter) importer).setSheetName("Visits");
                    // Column C holds no cell, so its example is the empty string.
                    examples.add(importer.exampleDataForColumn("C"));
                }
                assertTrue(importer.availableColumns().contains(file[2]));
                examples.add(importer.exampleDataForColumn(file[2]));
                importer.setTable("visits");
                importer.setColumnMappings(new ArrayList<>(List.of(new AerDataImporterColumnMapping(file[1], "who"), new AerDataImporterColumnMapping(file[2], "times"))));
                importer.setDatabase(DB);
                importer.setServer(mw.currentServer());
                assertTrue(importer.startImport());
            }
        });
        // The examples are CSV column 2, then spreadsheet column C, then spreadsheet column B.
        assertEquals(List.of("3", "", "5"), examples);
        assertEquals(List.of("Fay\t3", "Gil\t4", "Hal\t5"), mysql("SELECT who, times FROM aerjobs.visits ORDER BY id"));
        // Counts open descriptors pointing at either import file through Linux /proc; 0 means both
        // importers closed their files.
        assertEquals(0, AerTestApp.openFiles(target -> target.endsWith("/target/visits.csv") || target.endsWith("/target/visits.xls")));
        mysql("DROP TABLE aerjobs.visits");
    }

    @Test
    void backsUpADatabaseAndRestoresItAfterItIsDroppedOrDamaged() throws Exception
    {
        mysql("CREATE DATABASE aerjobsbk; CREATE TABLE aerjobsbk.notes (id INT PRIMARY KEY, body TEXT);"
                + " INSERT INTO aerjobsbk.notes VALUES (1, 'first'), (2, '');");
        File pkg = new File("target/notes.aerbackup");
        // The backup package is a directory and is removed first, so a fresh backup is written.
        FileUtils.deleteDirectory(pkg);
        closesItsConnections(() -> AerDatabaseBackup.backup(mw.currentServer(), pkg, "aerjobsbk", mw));
        AerDatabaseBackupPackage backup = new AerDatabaseBackupPackage(pkg);
        assertEquals(List.of("aerjobsbk"), backup.databases());
        assertEquals(List.of("notes"), backup.tablesInDatabase("aerjobsbk"));

        mysql("DROP DATABASE aerjobsbk");
        closesItsConnections(() -> AerDatabaseBackup.restore(mw.currentServer(), pkg, "aerjobsbk", mw));
        assertEquals(List.of("1\tfirst", "2\t"), mysql("SELECT * FROM aerjobsbk.notes ORDER BY id"));
        mysql("DELETE FROM aerjobsbk.notes WHERE id = 1");
        // The restore also puts the deleted row back into a database that still exists.
        AerDatabaseBackup.restore(mw.currentServer(), pkg, "aerjobsbk", mw);
        assertEquals(List.of("1\tfirst", "2\t"), mysql("SELECT * FROM aerjobsbk.notes ORDER BY id"));
        // The empty FX call lets events queued so far run before the test waits for the dialog
        // windows to close.
        fx(() -> {});
        AerTestApp.waitFor(() -> Window.getWindows().stream().noneMatch(w -> w.getScene().getRoot() instanceof DialogPane));
        mysql("DROP DATABASE aerjobsbk");
    }

    @Test
    void queryBecomesAPHPRESTScriptThatRunsAgainstTheDatabase() throws Exception
    {
        AerDatabaseTableViewer v = openTable("people");
        fx(() -> v._sql.setText("SELECT name, age FROM people WHERE id = 2"));
        menu(() -> v.openExportMenu(click(v._sql, 1)), "PHP", "This Query As JSON/REST Script...");
        // The script sheet is found as the showing window whose root contains the SQL pane.
        Node sheet = AerTestApp.onFX(() -> Window.getWindows().stream().filter(w -> w.isShowing() && w.getScene().getRoot().lookup("#_sqlPane") != null).findFirst().get().getScene().getRoot());
        answers.add("Copy to clipboard");
        fx(() -> sheet.lookupAll(".button").stream().map(b -> (Button) b).filter(b -> b.getText().equals("Create Script")).findFirst().get().fire());
        File script = new File("target/rest.php");
        FileUtils.writeStringToFile(script, AerTestApp.onFX(() -> javafx.scene.input.Clipboard.getSystemClipboard().getString()), "UTF-8");
        // The copied script is run with the php command, so php must be on the path.
        Process php = new ProcessBuilder("php", script.getPath()).redirectErrorStream(true).start();
        // The script prints the selected row as JSON, with the age given as a string.
        assertEquals("[{\"name\":\"Bob\",\"age\":\"27\"}]", new String(php.getInputStream().readAllBytes()).trim());
        fx(v::closeRequested);
    }

    @Test
    void tunnelledServerOpensWithItsTablesReachedThroughSSH() throws Exception
    {
        AerServer local = mw.currentServer();
        AerServer s = server("Jobs Tunnelled");
        s.put(AerServer.SSHTUNNELLINGENABLED, "true");
        s.put(AerServer.SSHHOST, "127.0.0.1");
        s.put(AerServer.SSHUSERNAME, "aer");
        s.put(AerServer.SSHPASSWORD, "aerpass");
        fx(() -> mw.openServer(s));
        AerTestApp.waitFor(() -> tile("people") != null);
        // The tunnel binds its own local port, which must differ from the database's 3306.
        int port = Aer.AerApp.sshTunnelManager().createTunnelForServer(s).getBindPort();
        assertTrue(port > 0 && port != 3306);
        fx(() -> mw.openServer(local));
        AerTestApp.waitFor(() -> tile("people") != null);
    }

    @Test
    void tunnelTakesOnlyAKnownHostListensOnlyHereAndIsMadeAgainAfterAFailure() throws Exception
    {
        AerServer s = server("Jobs Tunnel Checks");
        s.put(AerServer.SSHTUNNELLINGENABLED, "true");
        // known_hosts holds the keys of 127.0.0.1 alone
        s.put(AerServer.SSHHOST, "localhost");
        s.put(AerServer.SSHUSERNAME, "aer");
        s.put(AerServer.SSHPASSWORD, "aerpass");
        answers.addAll(List.of("OK", "OK"));
        // test() reports COULDNOTCONNECT, and the two OKs answer the dialogs it shows.
        assertEquals(DatabaseAccess.COULDNOTCONNECT, new DatabaseAccess(s).test());
        AerTestApp.waitFor(answers::isEmpty);
        assertTrue(dialogs.stream().anyMatch(d -> d.startsWith("Problem opening the SSH tunnel\n") && d.contains("localhost")));

        s.put(AerServer.SSHHOST, "127.0.0.1");
        assertEquals(DatabaseAccess.SUCCESS, new DatabaseAccess(s).test());
        int port = Aer.AerApp.sshTunnelManager().createTunnelForServer(s).getBindPort();
        // Every non-loopback IPv4 address of this machine must refuse the tunnel port, so the port
        // answers on loopback only.
        for (NetworkInterface net : Collections.list(NetworkInterface.getNetworkInterfaces()))
            for (InetAddress address : Collections.list(net.getInetAddresses()))
                if (address instanceof Inet4Address && !address.isLoopbackAddress())
                    assertThrows(ConnectException.class, () -> new Socket(address, port).close());
    }

    // ---- helpers ----

    static AerServer server(String name)
    {
        // Database and SFTP settings for the local test server, using the same account for both.
        AerServer s = new AerServer();
        s.put(AerServer.PRETTYNAME, name);
        s.put(AerServer.FTPHOST, "127.0.0.1");
        s.put(AerServer.FTPUSERNAME, "aer");
        s.put(AerServer.FTPPASSWORD, "aerpass");
        s.put(AerServer.FTPPATH, "/home/aer");
        s.put(AerServer.FTPPORT, "22");
        s.put(AerServer.DBHOST, "127.0.0.1");
        s.put(AerServer.DBUSERNAME, "aer");
        s.put(AerServer.DBPASSWORD, "aerpass");
        s.put(AerServer.DBDB, DB);
        // The entry is also added to the application's list, which the reload in the query builder
        // test reads back.
        Aer.AerApp.servers().allServers().add(s);
        return s;
    }

    /**
     * Runs SQL with the mysql client, outside the program; returns the result lines.
     */
    static List<String> mysql(String sql) throws Exception
    {
        // -N omits column headers and -B prints tab-separated rows with no table frame. Errors go
        // into the same output, so a failed statement shows its message.
        Process p = new ProcessBuilder("mysql", "-h127.0.0.1", "-uaer", "-paerpass", "-N", "-B", "-e", sql).redirectErrorStream(true).start();
        List<String> lines = Arrays.asList(new String(p.getInputStream().readAllBytes()).split("\n"));
        assertEquals(0, p.waitFor(), String.join("\n", lines));
        // Empty output splits into one empty string, which becomes an empty list.
        return lines.size() == 1 && lines.get(0).isEmpty() ? List.of() : lines;
    }

    static AerDatabaseTableViewer openTable(String name) throws Exception
    {
        AerTestApp.waitFor(() -> tile(name) != null);
        // A click count of 2 on the tile opens the table viewer as the current tab.
        fx(() -> tile(name).clicked(click(tile(name)._main, 2)));
        return (AerDatabaseTableViewer) mw.currentTab();
    }

    /**
     * Chooses the item of the picker (AerPickerControl) held in the pane.
     */
    static void pick(javafx.scene.layout.Pane pane, String item) throws Exception
    {
        Node picker = pane.getChildren().get(0);
        // The pane's first child is the picker, and clicking it opens the menu of items.
        menu(() -> picker.fireEvent(click(picker, 1)), item);
    }

    /**
     * New rows for the table viewer's columns, holding these values.
     */
    static ArrayList<AerDataTableRow> rows(AerDatabaseTableViewer v, String... values)
    {
        // One row holding the values in column order, tied to the viewer; empty strings stand for
        // values left to the database.
        AerDataTableRow row = new AerDataTableRow(new ArrayList<>(List.of(values)));
        row.setDatabaseTableViewer(v);
        return new ArrayList<>(List.of(row));
    }

    /**
     * Runs work with a driver before the MySQL one that keeps each connection opened on this
     * thread, then checks that work opened some and closed all of them.
     */
    static void closesItsConnections(FXWork work) throws Exception
    {
        // DriverManager uses the registered drivers in order and takes the first connection
        // returned. Re-registering the MySQL driver after keeper puts keeper first, so it sees
        // every connection opened on this thread.
        Driver mysql = DriverManager.getDriver("jdbc:mysql://127.0.0.1:3306/");
        Thread thread = Thread.currentThread();
        List<Connection> opened = new ArrayList<>();
        Driver keeper = new Driver()
        {
            public Connection connect(String url, Properties info) throws SQLException
            {
                Connection c = mysql.connect(url, info);
                // Connections from other threads are not recorded, since the check covers only the
                // work run here.
                if (c != null && Thread.currentThread() == thread)
                    opened.add(c);
                return c;
            }

            public boolean acceptsURL(String url) throws SQLException
            {
                return mysql.acceptsURL(url);
            }

            public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
            {
                return mysql.getPropertyInfo(url, info);
            }

            public int getMajorVersion()
            {
                return mysql.getMajorVersion();
            }

            public int getMinorVersion()
            {
                return mysql.getMinorVersion();
            }

            public boolean jdbcCompliant()
            {
                return mysql.jdbcCompliant();
            }

            public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException
            {
                return mysql.getParentLogger();
            }
        };
        DriverManager.deregisterDriver(mysql);
        DriverManager.registerDriver(keeper);
        DriverManager.registerDriver(mysql);
        try
        {
            work.run();
        }
        finally
        {
            // Only keeper is removed; the MySQL driver stays registered for later tests.
            DriverManager.deregisterDriver(keeper);
        }
        // An empty list would mean the work never went through keeper, so the closed-connection
        // check would prove nothing.
        assertFalse(opened.isEmpty());
        for (Connection c : opened)
            assertTrue(c.isClosed());
    }

    static List<AerDataImporterColumnMappingControl> mappings(AerDataImporter imp)
    {
        // Each child node of the import stack carries its mapping control as user data.
        return imp._stack.getChildren().stream().map(n -> (AerDataImporterColumnMappingControl) n.getUserData()).toList();
    }

    static List<String> columns(String table) throws Exception
    {
        try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/aerjobs", "aer", "aerpass");
                PreparedStatement q = db.prepareStatement("SELECT COLUMN_NAME FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = 'aerjobs' AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION"))
        {
            q.setString(1, table);
            ResultSet rs = q.executeQuery();
            List<String> names = new ArrayList<>();
            while (rs.next())
                names.add(rs.getString(1));
            return names;
        }
    }

    /**
     * Returns null until the browser has a tile with this table name.
     */
    static AerDatabaseTableControl tile(String name)
    {
        for (Node n : mw.dbBrowser()._tables.getChildren())
        {
            AerDatabaseTableControl c = (AerDatabaseTableControl) n.getUserData();
            if (c.tableName().equals(name))
                return c;
        }
        return null;
    }

    /**
     * Chooses the item at path in the table's context menu.
     */
    static void tileMenu(String table, String... path) throws Exception
    {
        AerTestApp.waitFor(() -> tile(table) != null);
        AerDatabaseTableControl c = tile(table);
        // A context-menu request at (5, 5) on the tile's main node stands in for a right click.
        menu(() -> c.requestContextMenu(new ContextMenuEvent(c._main, c._main, ContextMenuEvent.CONTEXT_MENU_REQUESTED, 5, 5, 5, 5, false, null)), path);
    }

    /**
     * Runs open, which shows a context menu, then chooses the item at path in it.
     */
    static void menu(Runnable open, String... path) throws Exception
    {
        // Opening, walking and choosing all happen in one FX call. The last showing ContextMenu in
        // the window list is the one used.
        fx(() -> {
            open.run();
            ContextMenu menu = null;
            for (Window w : Window.getWindows())
                if (w instanceof ContextMenu && w.isShowing())
                    menu = (ContextMenu) w;
            List<MenuItem> items = menu.getItems();
            MenuItem chosen = null;
            for (String header : path)
            {
                // Each name in path must match an item text, or the test fails naming it. A Menu
                // match moves the search into that menu's items.
                chosen = items.stream().filter(i -> header.equals(i.getText())).findFirst().orElseThrow(() -> new AssertionError("no menu item " + header));
                if (chosen instanceof Menu)
                    items = ((Menu) chosen).getItems();
            }
            menu.hide();
            chosen.fire();
        });
    }

    static MouseEvent click(Node n, int count)
    {
        // A primary-button click at (5, 5) with the given count and no modifier keys, flagged as
        // synthesized.
        return new MouseEvent(n, n, MouseEvent.MOUSE_CLICKED, 5, 5, 5, 5, MouseButton.PRIMARY, count, false, false, false, false, true, false, false, true, false, false, null);
    }

    /**
     * Answers the dialog showing, if any, with the next answer.
     */
    static void answerDialog()
    {
        // The window list is copied because pressing a dialog button closes that window and
        // changes the list during the loop.
        for (Window w : new ArrayList<>(Window.getWindows()))
        {
            if (!w.isShowing() || !(w.getScene().getRoot() instanceof DialogPane))
                continue;
            DialogPane pane = (DialogPane) w.getScene().getRoot();
            // Header and content are joined with a newline, so tests can match the header with
            // startsWith.
            String shown = pane.getHeaderText() + "\n" + pane.getContentText();
            dialogs.add(shown);
            // The trial reminder and the update offer come after the start, whatever the test does.
            String answer = shown.contains("left in your trial") ? "OK" : shown.startsWith("An update to Aer") ? "No" : answers.poll();
            if (answer == null)
            {
                unexpected.add(shown);
                // With no answer queued, the last button type is pressed so the dialog does not
                // block the FX thread.
                answer = pane.getButtonTypes().get(pane.getButtonTypes().size() - 1).getText();
            }
            // "text=>button" types the text into the dialog's text field first; a plain answer
            // presses the named button only.
            String[] parts = answer.split("=>");
            if (parts.length == 2)
                ((TextField) pane.lookup(".text-field")).setText(parts[0]);
            String button = parts[parts.length - 1];
            ButtonType type = pane.getButtonTypes().stream().filter(b -> b.getText().equals(button)).findFirst().orElse(null);
            if (type == null)
            {
                // A missing button is recorded, and the last button is pressed instead.
                unexpected.add(shown + " (no button " + button + ")");
                type = pane.getButtonTypes().get(pane.getButtonTypes().size() - 1);
            }
            ((Button) pane.lookupButton(type)).fire();
        }
    }

    interface FXWork
    {
        /**
         * Unlike Runnable, run may throw checked exceptions such as SQLException.
         */
        void run() throws Exception;
    }

    static void fx(FXWork work) throws Exception
    {
        // The caller blocks until the work is done on the FX thread. An exception from the work is
        // rethrown by the future's get.
        AerTestApp.onFX(() -> {
            work.run();
            return null;
        });
    }

    static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            // The interrupt flag is restored so the answerer loop sees it and stops.
            Thread.currentThread().interrupt();
        }
    }
}
