/*
 * Builds the application's menu bar: attachMenu creates the top-level menus, fills each one
 * through a setup or build method, and returns a MenuBar that asks to use the platform's system
 * menu bar. Each action handler hands its work to the MainWindow given at construction, or to the
 * app-wide Aer.AerApp object, looking up the current tab, editor or server only when the item
 * fires. Enabling follows one pattern: an item whose use depends on app state carries a validator
 * in its user data, and a menu's onShowing handler runs validateMenu, which sets the disabled flag
 * of each such item just before the menu opens. The two recent-item submenus are instead cleared
 * and rebuilt from current state each time they show. Some items and the uppercase menu titles
 * exist only on Windows, and a Debug menu is added only when a marker file is present.
 */
package aer;

import aer.MenuValidators.AerMasterMenuItemValidator;
import aer.MenuValidators.AerOnlyWithBrowserOrEditorMenuValidator;
import aer.MenuValidators.AerOnlyWithCommitableRows;
import aer.MenuValidators.AerOnlyWithDatabaseAvailableInServer;
import aer.MenuValidators.AerOnlyWithDatabaseTableViewerMenuValidator;
import aer.MenuValidators.AerOnlyWithFileOrFolderSelected;
import aer.MenuValidators.AerOnlyWithLogShowingMenuValidator;
import aer.MenuValidators.AerOnlyWithMoreThanOneTabOpen;
import aer.MenuValidators.AerOnlyWithRefreshable;
import aer.MenuValidators.AerOnlyWithRepeatableSearching;
import aer.MenuValidators.AerOnlyWithScriptEditorOpen;
import aer.MenuValidators.AerOnlyWithSearchableContentOpen;
import aer.MenuValidators.AerOnlyWithServerOpen;
import aer.MenuValidators.AerOnlyWithTabOpen;
import aer.MenuValidators.AerOnlyWithUnsavedEditorOpen;

import com.sun.glass.ui.Screen;

import escapers.EscapersLogging;

import java.io.File;
import java.util.ArrayList;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.AnchorPane;
import javafx.scene.web.WebView;

/**
 * Keeps no menu state beyond the window reference; the menus and items live in the MenuBar that
 * attachMenu returns, and all later behaviour comes from the handlers and validators attached to
 * them.
 */
public class AerMenus {
    /**
     * Shared by every handler and validator built here; it is set once in the constructor and
     * never replaced, so all items act on the same window.
     */
    private final MainWindow _mainWindow;
    
    /**
     * Package-private, so only code in package aer can create this; nothing is built until
     * attachMenu is called.
     */
    AerMenus(MainWindow mw) {
        _mainWindow = mw;
    }
    
    /**
     * Each call creates new Menu and MenuItem objects, so two calls give two independent bars. The
     * setup calls fill their menus in a different order from the one shown on the bar, which is
     * harmless because each call touches only its own menu; the left-to-right order comes from the
     * addAll below.
     */
    public MenuBar attachMenu() {
        Menu filemenu = newMenu("File");
        Menu editmenu = newMenu("Edit");
        Menu viewmenu = newMenu("View");
        Menu gomenu = newMenu("Go");
        Menu insertmenu = newMenu("Insert");
        Menu windowmenu = newMenu("Window");
        Menu helpmenu = newMenu("Help");
        
        Menu debugmenu = null;
        // The Debug menu exists only when a marker file is present at one of two fixed paths, one
        // Unix-style and one Windows-style; only existence is checked, and the file's contents are
        // never read.
        if (new File("/Users/devuser/Desktop/escapersdebug").exists() || 
                new File("C:\\Users\\devuser\\Desktop\\escapersdebug").exists())  {
            debugmenu = newMenu("Debug");
            setupDebugMenu(debugmenu);
        }
        
        setupFileMenu(filemenu);
        setupEditMenu(editmenu);
        setupInsertMenu(insertmenu);
        setupViewMenu(viewmenu);
        setupHelpMenu(helpmenu);
        setupGoMenu(gomenu);
        setupWindowMenu(windowmenu);
        
        MenuBar menuBar = new MenuBar();
        
        // When present, Debug is placed after Help at the far right; otherwise the bar holds the
        // seven standard menus.
        if (debugmenu != null) {
            menuBar.getMenus().addAll(filemenu, editmenu, viewmenu, gomenu, insertmenu, windowmenu, helpmenu, debugmenu);
        } else {
            menuBar.getMenus().addAll(filemenu, editmenu, viewmenu, gomenu, insertmenu, windowmenu, helpmenu);
        }
        
        // Only has effect if the bar's parent is an AnchorPane, where it pins the bar 22 pixels
        // below the top edge.
        AnchorPane.setTopAnchor(menuBar, 22.0);
        
        // On platforms that support it, such as macOS, JavaFX shows these menus in the screen's
        // system menu bar rather than inside the window; elsewhere the bar stays in the scene.
        menuBar.setUseSystemMenuBar(true);
        
        return menuBar;
    }
    
    /**
     * Debug items carry no validators and no accelerators, so they are always enabled; several
     * reach straight into whatever currentFormBuilder or currentScriptEditor returns at click
     * time.
     */
    private void setupDebugMenu(Menu menu) {
        MenuItem mi = new MenuItem("Show internal logging...");
        mi.setOnAction(e -> {
            _mainWindow.showInternalLogging();
        });
        menu.getItems().add(mi);
        
        mi = new MenuItem("restart...");
        mi.setOnAction(e -> {
            Aer.AerApp.restart();
        });
        menu.getItems().add(mi);
        
        mi = new MenuItem("Inject CSS...");
        mi.setOnAction(e -> {
            _mainWindow.currentFormBuilder().webView().injectCSS();
        });
        menu.getItems().add(mi);
        
        mi = new MenuItem("test activity reporting...");
        mi.setOnAction(e -> {
            // Sends one fixed ERROR-level file-activity report through the app's reporting object,
            // to exercise that path by hand.
            Aer.AerApp.reporting().reportActivity(AerReporting.ERROR, AerReporting.FILEACTIVITY, "Les gman", "for it is the gman");
        });
        menu.getItems().add(mi);
        
        mi = new MenuItem("show  ABOUT dialog...");
        mi.setOnAction(e -> {
            _mainWindow.showAboutDialog();
        });
        menu.getItems().add(mi);
        
        mi = new MenuItem("sow progress dialog...");
        mi.setOnAction(e -> {
           _mainWindow.showProgressDialog();
        });
        menu.getItems().add(mi);
        
        mi = new MenuItem("stage size...");
        mi.setOnAction(e -> {
            _mainWindow.reportSize();
        });
        menu.getItems().add(mi);
        
        // Ends the JVM at once with status 0, bypassing the window's own close call that the
        // Windows Exit item uses.
        mi = new MenuItem("exit...");
        mi.setOnAction(e -> {
            System.exit(0);
        });
        menu.getItems().add(mi);
        
        mi = new MenuItem("app menu...");
        mi.setOnAction(e -> {
            AerDialogs.modifyMenuBar();
        });
        menu.getItems().add(mi);
        
        mi = new MenuItem("sql log...");
        mi.setOnAction(e -> {
            // Pushes a fixed SELECT-kind statement through the app's SQL logger so the log display
            // can be checked.
            Aer.AerApp.sqlLogging().logStatement(AerSQLLogging.SQLQueryKind.SELECT, "asd asdf sd fgs dfg sdf gsd fgsdif gsidjfgi sjdfigj sdifjg isdjf gisjdf igjsdfigj sidfjgisdjfg isdjfgij sdfigjsd ifgjisdf jg");
        });
        menu.getItems().add(mi);

        mi = new MenuItem("sort out servo view...");
        mi.setOnAction(e -> {
            _mainWindow.currentScriptEditor().servoObjectsLibraryView().sortOutSizes();
        });
        menu.getItems().add(mi);
        
        mi = new MenuItem("refresh structure view...");
        mi.setOnAction(e -> {
            _mainWindow.currentScriptEditor().servoStructureView().refresh();
        });
        menu.getItems().add(mi);

        mi = new MenuItem("RETINA!!!...");
        mi.setOnAction(e -> {
            for (Screen screen : Screen.getScreens()) {
                
            }
        });
        menu.getItems().add(mi);   
        
        mi = new MenuItem("show items in SCENE");
        mi.setOnAction(e -> {
            _mainWindow.printAllChildren();
        });
        menu.getItems().add(mi);
    }
    /**
     * Fills the File menu; its top-level items are validated when it opens, while the New, Recent,
     * Backup and Export submenus each validate or rebuild themselves when they open.
     */
    private void setupFileMenu(Menu menu) {
        // validateMenu only looks at this menu's direct items, so nested submenus need their own
        // onShowing handlers, which they set in their build methods.
        menu.setOnShowing(e -> {
            validateMenu((Menu)e.getSource());
        });
        MenuItem mi = null;
        
        
        // Recent Server appears above Recent Files; both are rebuilt from live state on every
        // showing.
        menu.getItems().add(buildNewSubmenu());
        menu.getItems().add(buildRecentServerSubmenu());
        menu.getItems().add(buildRecentFilesSubmenu());
        
        
        mi = new MenuItem("Open from Path...");
        // SHORTCUT maps to Command on macOS and to Ctrl elsewhere, so this is Cmd+O or Ctrl+O; the
        // item is disabled while no server is open.
        mi.setUserData(new AerOnlyWithServerOpen(mi, _mainWindow));
        mi.setAccelerator(new KeyCodeCombination(KeyCode.O, KeyCombination.SHORTCUT_DOWN));
        mi.setOnAction(e -> {
            _mainWindow.openFromPath();
        });
        menu.getItems().add(mi);
        
        // No validator, so setting up a server stays possible with no server open.
        mi = new MenuItem("Setup a Server...");
        mi.setOnAction(e -> {
           _mainWindow.setupAServer(); 
        });
        menu.getItems().add(mi);
        
        menu.getItems().add(new SeparatorMenuItem());
        
        // Opens an import tab titled "Import Data"; enabled only when the open server offers a
        // database.
        mi = new MenuItem("Import Data Into Table...");
        mi.setUserData(new AerOnlyWithDatabaseAvailableInServer(mi, _mainWindow));
        mi.setOnAction(e -> {
           _mainWindow.addImportTab("Import Data");
        });
        menu.getItems().add(mi);
        
        menu.getItems().add(new SeparatorMenuItem());
        
        // Rename and Get Info act on the files browser's selection, not on the current tab, and
        // are disabled when nothing is selected there.
        mi = new MenuItem("Rename");
        mi.setUserData(new AerOnlyWithFileOrFolderSelected(mi, _mainWindow));
        mi.setOnAction(e -> {
            _mainWindow.filesBrowser().renameSelected();
        });
        menu.getItems().add(mi);
        
        mi = new MenuItem("Get Info");
        mi.setAccelerator(new KeyCodeCombination(KeyCode.I, KeyCombination.SHORTCUT_DOWN));
        mi.setUserData(new AerOnlyWithFileOrFolderSelected(mi, _mainWindow));
        mi.setOnAction(e -> {
            _mainWindow.filesBrowser().getInfoSelected();
        });
        menu.getItems().add(mi);
        
        menu.getItems().add(new SeparatorMenuItem());
        
        menu.getItems().add(buildBackupSubmenu());
        
        menu.getItems().add(new SeparatorMenuItem());
        
        menu.getItems().add(buildExportSubmenu());
        
        menu.getItems().add(new SeparatorMenuItem());
                
        // Save needs some tab open; what is saved is decided by _mainWindow.save().
        mi = new MenuItem("Save");
        mi.setUserData(new AerOnlyWithTabOpen(mi, _mainWindow));
        mi.setAccelerator(new KeyCodeCombination(KeyCode.S, KeyCombination.SHORTCUT_DOWN));
        mi.setOnAction(e -> {
           _mainWindow.save();
        });
        menu.getItems().add(mi);
        
        menu.getItems().add(new SeparatorMenuItem());
        
        // Enabled only while an editor with unsaved changes is open.
        mi = new MenuItem("Revert to Saved...");
        mi.setUserData(new AerOnlyWithUnsavedEditorOpen(mi, _mainWindow));
        mi.setOnAction(e -> {
          _mainWindow.revertToSaved();
        });
        menu.getItems().add(mi);
        
        menu.getItems().add(new SeparatorMenuItem());
        
        // Here the validator is attached after the handler; the order does not matter because
        // validation only runs when the menu opens.
        mi = new MenuItem("Close Tab");
        mi.setAccelerator(new KeyCodeCombination(KeyCode.W, KeyCombination.SHORTCUT_DOWN));
        mi.setOnAction(e -> {
            _mainWindow.closeCurrentTab(); 
        });
        mi.setUserData(new AerOnlyWithTabOpen(mi, _mainWindow));
        menu.getItems().add(mi);
                
        mi = new MenuItem("Close this Server");
        mi.setUserData(new AerOnlyWithServerOpen(mi, _mainWindow));
        mi.setOnAction(e -> {
          _mainWindow.closeServer();
        });
        menu.getItems().add(mi);
        
        // Only Windows gets an Exit item in the File menu, closing through _mainWindow.close()
        // after a separator.
        if (OsUtils.isWindows()) {
            menu.getItems().add(new SeparatorMenuItem());
            mi = new MenuItem("Exit");
            mi.setUserData(new AerOnlyWithServerOpen(mi, _mainWindow));
            mi.setOnAction(e -> {
                _mainWindow.close();
            });
            menu.getItems().add(mi);
        }
   }
    
    /**
     * Builds the New submenu: form, folder and file creation need an open server, while Database
     * and Database Table need a database available on that server.
     */
    private MenuItem buildNewSubmenu() {
        Menu menu = new Menu("New");
        menu.setOnShowing(e -> {
            validateMenu((Menu)e.getSource());
        }); 
        MenuItem mi = null;
        
        mi = new MenuItem("HTML Form from Template...");
        mi.setUserData(new AerOnlyWithServerOpen(mi, _mainWindow));
        mi.setOnAction(e -> {
            _mainWindow.newForm();
        });
        menu.getItems().add(mi);
        
        menu.getItems().add(new SeparatorMenuItem());
        
        mi = new MenuItem("Folder...");
        mi.setUserData(new AerOnlyWithServerOpen(mi, _mainWindow));
        mi.setOnAction(e -> {
            _mainWindow.newFolder();
        });
        menu.getItems().add(mi);
        
        mi = new MenuItem("File...");
        mi.setUserData(new AerOnlyWithServerOpen(mi, _mainWindow));
        mi.setOnAction(e -> {
            _mainWindow.newFile();
        });
        menu.getItems().add(mi);
        
        menu.getItems().add(new SeparatorMenuItem());
        
        mi = new MenuItem("Database...");
        mi.setOnAction(e -> {
            _mainWindow.createDatabase();
        });
        mi.setUserData(new AerOnlyWithDatabaseAvailableInServer(mi, _mainWindow));
        menu.getItems().add(mi);
        
        mi = new MenuItem("Database Table...");
        mi.setUserData(new AerOnlyWithDatabaseAvailableInServer(mi, _mainWindow));
        mi.setOnAction(e -> {
           // Opens the table wizard in a tab titled "Create new table".
           _mainWindow.addTableWizardTab("Create new table");
        });
        menu.getItems().add(mi);
        
        return menu;
    }
    /**
     * Fills the menu once now so it has items before its first showing, then rebuilds it on each
     * showing so it follows server switches and newly recorded files.
     */
    private MenuItem buildRecentFilesSubmenu() {
        Menu menu = new Menu("Open Recent");
        menu.setOnShowing(e -> {
            // Rebuilding must come before validateMenu so validation sees the fresh items; the
            // rebuilt items carry no validators, so their enabled state is whatever
            // refreshRecentFilesMenu set.
            refreshRecentFilesMenu(menu);
            validateMenu((Menu)e.getSource());
        }); 
        refreshRecentFilesMenu(menu);
        return menu;
    }
    /**
     * Same pattern as the recent-files submenu, but the list comes from all known servers rather
     * than the current server.
     */
    private MenuItem buildRecentServerSubmenu() {
        Menu menu = new Menu("Open Recent Server");
        menu.setOnShowing(e -> {
            refreshRecentServerMenu(menu);
            validateMenu((Menu)e.getSource());
        }); 
        refreshRecentServerMenu(menu);
        return menu;
    }
    /**
     * Builds the Export submenu; each format calls the matching export on currentDatabaseViewerTab
     * at click time, and the table-viewer validator disables all three when no table viewer is
     * current.
     */
    private MenuItem buildExportSubmenu() {
        Menu menu = new Menu("Export");
        menu.setOnShowing(e -> {
            validateMenu((Menu)e.getSource());
        }); 
        MenuItem mi = null; 
        
        mi = new MenuItem("Microsoft Excel...");
        mi.setOnAction(e -> {
           _mainWindow.currentDatabaseViewerTab().exportAsXLS();
        });
        mi.setUserData(new AerOnlyWithDatabaseTableViewerMenuValidator(mi, _mainWindow));
        menu.getItems().add(mi);
        
        mi = new MenuItem("Comma Separated File (CSV)...");
        mi.setOnAction(e -> {
           _mainWindow.currentDatabaseViewerTab().exportAsCSV();
        });
        mi.setUserData(new AerOnlyWithDatabaseTableViewerMenuValidator(mi, _mainWindow));
        menu.getItems().add(mi);
        
        mi = new MenuItem("XML...");
        mi.setOnAction(e -> {
           _mainWindow.currentDatabaseViewerTab().exportAsXML();
        });
        mi.setUserData(new AerOnlyWithDatabaseTableViewerMenuValidator(mi, _mainWindow));
        menu.getItems().add(mi);
        
        return menu;
    }
    /**
     * Builds Preview In: one item for the external browser, then one item per installed browser,
     * all enabled only when a browser or editor tab allows previewing.
     */
    private MenuItem buildPreviewInBrowserSubmenu() {
        Menu menu = new Menu("Preview In");
        menu.setOnShowing(e -> {
            validateMenu((Menu)e.getSource());
        }); 
        MenuItem mi = null;
        
        mi = new MenuItem("External Browser");
        mi.setUserData(new AerOnlyWithBrowserOrEditorMenuValidator(mi, _mainWindow));
        mi.setOnAction(e -> {
            _mainWindow.openCurrentURLInBrowser();
        });
        menu.getItems().add(mi);
        
        menu.getItems().add(new SeparatorMenuItem());
        
        // Starts at 1, so the first installed browser gets Shortcut+Alt+1, the second
        // Shortcut+Alt+2, and DIGIT0 is never used.
        int browsercounter = 1;
        // The installed-browser list is read once, when the menu bar is built; each lambda
        // captures its own browser a, so each item previews in its own browser.
        for (AerInstalledWebBrowser a : AerWebBrowserHelper.allInstalledBrowsers()) {
            mi = new MenuItem(a.browserName());
            
            mi.setAccelerator(new KeyCodeCombination(keyCodeForNumber(browsercounter), KeyCombination.SHORTCUT_DOWN, KeyCombination.ALT_DOWN));
            
            mi.setOnAction(e -> {
                _mainWindow.previewCurrentURLIn(a);
            });
            mi.setUserData(new AerOnlyWithBrowserOrEditorMenuValidator(mi, _mainWindow));
            menu.getItems().add(mi);
            browsercounter++;
        }
        return menu;
    }
    
    /**
     * Maps a number to its digit key by list index, for example 3 gives DIGIT3; only 0 to 9 are
     * valid, since ArrayList.get throws IndexOutOfBoundsException for any other index. The list is
     * rebuilt on every call.
     */
    KeyCode keyCodeForNumber(int num) {
        ArrayList<KeyCode> keys = new ArrayList<>();
        keys.add(KeyCode.DIGIT0);
        keys.add(KeyCode.DIGIT1);
        keys.add(KeyCode.DIGIT2);
        keys.add(KeyCode.DIGIT3);
        keys.add(KeyCode.DIGIT4);
        keys.add(KeyCode.DIGIT5);
        keys.add(KeyCode.DIGIT6);
        keys.add(KeyCode.DIGIT7);
        keys.add(KeyCode.DIGIT8);
        keys.add(KeyCode.DIGIT9);
        return keys.get(num);
    }
    /**
     * Builds Backup & Restore; all three items need a database available on the open server and
     * delegate the actual work to the window.
     */
    private MenuItem buildBackupSubmenu() {
        Menu menu = new Menu("Backup & Restore");
        menu.setOnShowing(e -> {
            validateMenu((Menu)e.getSource());
        }); 
        MenuItem mi = null;
        
        mi = new MenuItem("Backup Current Database...");
        mi.setOnAction(e -> {
            _mainWindow.backupCurrentDatabase();
        });
        mi.setUserData(new AerOnlyWithDatabaseAvailableInServer(mi, _mainWindow));
        menu.getItems().add(mi);
        
        mi = new MenuItem("Backup All Databases on Server...");
        mi.setUserData(new AerOnlyWithDatabaseAvailableInServer(mi, _mainWindow));
        mi.setOnAction(e -> {
            _mainWindow.backupAllDatabases();
        });
        menu.getItems().add(mi);
        
        mi = new MenuItem("Restore Database Backup...");
        mi.setUserData(new AerOnlyWithDatabaseAvailableInServer(mi, _mainWindow));
        mi.setOnAction(e -> {
            _mainWindow.restoreDatabaseBackup();
        });
        menu.getItems().add(mi);
   
        return menu;
    }
    /**
     * Builds the Go menu; every item needs an open server, and most use Shortcut+Shift with a
     * letter.
     */
    private void setupGoMenu(Menu menu) {
        menu.setOnShowing(e -> {
            validateMenu((Menu)e.getSource());
        }); 
        MenuItem mi = null; 
        
        mi = new MenuItem("Enclosing Folder");
        mi.setAccelerator(new KeyCodeCombination(KeyCode.UP, KeyCombination.SHORTCUT_DOWN, KeyCombination.SHIFT_DOWN));
        mi.setUserData(new AerOnlyWithServerOpen(mi, _mainWindow));
        mi.setOnAction(e -> {
          _mainWindow.goToEnclosingFolder();
        });
        menu.getItems().add(mi);
        
        mi = new MenuItem("Home");
        mi.setAccelerator(new KeyCodeCombination(KeyCode.H, KeyCombination.SHORTCUT_DOWN, KeyCombination.SHIFT_DOWN));
        mi.setUserData(new AerOnlyWithServerOpen(mi, _mainWindow));
        mi.setOnAction(e -> {
          _mainWindow.goToHome();  
        });
        menu.getItems().add(mi);
        
        menu.getItems().add(new SeparatorMenuItem());
        
        mi = new MenuItem("Files");
        mi.setAccelerator(new KeyCodeCombination(KeyCode.F, KeyCombination.SHORTCUT_DOWN, KeyCombination.SHIFT_DOWN));
        mi.setUserData(new AerOnlyWithServerOpen(mi, _mainWindow));
        mi.setOnAction(e -> {
          _mainWindow.switchToFiles();  
        });
        menu.getItems().add(mi);
        
        mi = new MenuItem("Database");
        mi.setAccelerator(new KeyCodeCombination(KeyCode.D, KeyCombination.SHORTCUT_DOWN, KeyCombination.SHIFT_DOWN));
        mi.setUserData(new AerOnlyWithServerOpen(mi, _mainWindow));
        mi.setOnAction(e -> {
          _mainWindow.switchToDatabase();  
        });
        menu.getItems().add(mi);
        
        mi = new MenuItem("Activity");
        mi.setAccelerator(new KeyCodeCombination(KeyCode.A, KeyCombination.SHORTCUT_DOWN, KeyCombination.SHIFT_DOWN));
        mi.setUserData(new AerOnlyWithServerOpen(mi, _mainWindow));
        mi.setOnAction(e -> {
          _mainWindow.switchToActivity();  
        });
        menu.getItems().add(mi);
        
        menu.getItems().add(new SeparatorMenuItem());
        
        mi = new MenuItem("Go to Folder...");
        // Uses Shortcut plus Control; on Windows SHORTCUT is itself Control, so there the
        // combination reduces to Ctrl+G.
        mi.setAccelerator(new KeyCodeCombination(KeyCode.G, KeyCombination.SHORTCUT_DOWN, KeyCombination.CONTROL_DOWN));
        mi.setUserData(new AerOnlyWithServerOpen(mi, _mainWindow));
        mi.setOnAction(e -> {
           _mainWindow.goToFolder();
        });
        menu.getItems().add(mi);
    }
    /**
     * Builds the Insert menu; the row-adding items need a table viewer as the current tab, and
     * committing needs rows waiting to be committed.
     */
    private void setupInsertMenu(Menu menu) {
        menu.setOnShowing(e -> {
            validateMenu((Menu)e.getSource());
        }); 
        MenuItem mi = new MenuItem("Quick Add New Row");
        mi.setUserData(new AerOnlyWithDatabaseTableViewerMenuValidator(mi, _mainWindow));
        mi.setAccelerator(new KeyCodeCombination(KeyCode.R, KeyCombination.SHORTCUT_DOWN, KeyCombination.SHIFT_DOWN));
        mi.setOnAction(e -> {
           _mainWindow.currentDatabaseViewerTab().quickAddRow();
        });
        menu.getItems().add(mi);
        
        mi = new MenuItem("Quick Add Multiple Rows");
        mi.setUserData(new AerOnlyWithDatabaseTableViewerMenuValidator(mi, _mainWindow));
        mi.setAccelerator(new KeyCodeCombination(KeyCode.M, KeyCombination.SHORTCUT_DOWN, KeyCombination.SHIFT_DOWN));
        mi.setOnAction(e -> {
           _mainWindow.currentDatabaseViewerTab().quickAddMultipleRows();               
        });
        menu.getItems().add(mi);
        
        menu.getItems().add(new SeparatorMenuItem());
        menu.getItems().add(new SeparatorMenuItem());
        
        mi = new MenuItem("Commit New Rows");
        mi.setUserData(new AerOnlyWithCommitableRows(mi, _mainWindow));
        mi.setAccelerator(new KeyCodeCombination(KeyCode.ENTER, KeyCombination.SHORTCUT_DOWN, KeyCombination.SHIFT_DOWN));
        mi.setOnAction(e -> {
           // The action event is handed on to commitNewRows, unlike the other row actions, which
           // take no arguments.
           _mainWindow.currentDatabaseViewerTab().commitNewRows(e);              
        });
        menu.getItems().add(mi);
        
    }
    /**
     * Builds the Edit menu; Cut, Copy, Paste, Select All, Undo and Redo carry no validators, so
     * they are always enabled and let the window decide what the current focus supports.
     */
    private void setupEditMenu(Menu menu) {
        menu.setOnShowing(e -> {
            validateMenu((Menu)e.getSource());
        }); 
        MenuItem mi = null; 
        
        mi = new MenuItem("Cut");
        mi.setAccelerator(new KeyCodeCombination(KeyCode.X, KeyCombination.SHORTCUT_DOWN));
        mi.setOnAction(e -> {
            // Consuming the event stops it from travelling further along the event chain once this
            // handler has run.
            e.consume();
            // A held command key is taken to mean the item fired from its accelerator, so the
            // handler logs and returns without cutting.
            if (Aer.AerApp.isCommandKeyDepressed()) {
                EscapersLogging.log("Called via shortcut, ignore...");
                return;
            }
            _mainWindow.cut();
        });
        menu.getItems().add(mi);
        
        mi = new MenuItem("Copy");
        mi.setAccelerator(new KeyCodeCombination(KeyCode.C, KeyCombination.SHORTCUT_DOWN));
        mi.setOnAction(e -> {
            e.consume();
            // Copy differs from Cut and Paste: with the command key held it still runs when a
            // WebView has focus, so the shortcut copies from web content through
            // _mainWindow.copy().
            if (Aer.AerApp.isCommandKeyDepressed() && !(_mainWindow.getFocusedNode() instanceof WebView)) {
                EscapersLogging.log("Called via shortcut, ignore...");
                return;
            }
            _mainWindow.copy();
        });
        menu.getItems().add(mi);
        
        mi = new MenuItem("Paste");
        mi.setAccelerator(new KeyCodeCombination(KeyCode.V, KeyCombination.SHORTCUT_DOWN));
        mi.setOnAction(e -> {
            e.consume();
            if (Aer.AerApp.isCommandKeyDepressed()) {
                EscapersLogging.log("Called via shortcut, ignore...");
                return; // we want it to call on menu but not on shortcut  
            }
            _mainWindow.paste();
        });
        menu.getItems().add(mi);
        
        menu.getItems().add(new SeparatorMenuItem());
        
        mi = new MenuItem("Delete");
        mi.setUserData(new AerOnlyWithDatabaseTableViewerMenuValidator(mi, _mainWindow));
        // Shortcut+Backspace deletes the selected rows of the current table viewer; the validator
        // disables it for other tabs.
        mi.setAccelerator(new KeyCodeCombination(KeyCode.BACK_SPACE, KeyCombination.SHORTCUT_DOWN));
        mi.setOnAction(e -> {
            _mainWindow.currentDatabaseViewerTab().deleteSelectedRows();
        });
        menu.getItems().add(mi);
        
        mi = new MenuItem("Select All");
        mi.setAccelerator(new KeyCodeCombination(KeyCode.A, KeyCombination.SHORTCUT_DOWN));
        mi.setOnAction(e -> {
            _mainWindow.selectAll();
        });
        menu.getItems().add(mi);
        
        menu.getItems().add(new SeparatorMenuItem());
        
        // Undo and Redo skip accelerator calls the same way Cut and Paste do, but they do not
        // consume the event first.
        mi = new MenuItem("Undo");
        mi.setAccelerator(new KeyCodeCombination(KeyCode.Z, KeyCombination.SHORTCUT_DOWN));
        mi.setOnAction(e -> {
            if (Aer.AerApp.isCommandKeyDepressed()) {
                EscapersLogging.log("Called via shortcut, ignore...");
                return; // we want it to call on menu but not on shortcut  
            }
            
            _mainWindow.undo();
        });
        menu.getItems().add(mi);
        
        mi = new MenuItem("Redo");
        // Same key as Undo with Shift added, so Shortcut+Shift+Z redoes.
        mi.setAccelerator(new KeyCodeCombination(KeyCode.Z, KeyCombination.SHORTCUT_DOWN, KeyCombination.SHIFT_DOWN));
        mi.setOnAction(e -> {
            if (Aer.AerApp.isCommandKeyDepressed()) {
                EscapersLogging.log("Called via shortcut, ignore...");
                return; // we want it to call on menu but not on shortcut
            }
            
            _mainWindow.redo();
        });
        menu.getItems().add(mi);
        
        menu.getItems().add(new SeparatorMenuItem());
        
        menu.getItems().add(buildFindSubmenu());
        
        
            
        
        menu.getItems().add(new SeparatorMenuItem());
        
        // Clears the current log viewer tab through clearSQL; enabled only while a log is showing.
        mi = new MenuItem("Clear");
        mi.setUserData(new AerOnlyWithLogShowingMenuValidator(mi, _mainWindow));
        mi.setAccelerator(new KeyCodeCombination(KeyCode.K, KeyCombination.SHORTCUT_DOWN));
        mi.setOnAction(e -> {
            _mainWindow.currentLogViewerTab().clearSQL();
        });
        menu.getItems().add(mi);
    }
    /**
     * Builds the Find submenu; Find works on several tab types, while Find Next and Find Previous
     * need a search that can be repeated.
     */
    private MenuItem buildFindSubmenu() {
        Menu menu = new Menu("Find");
        menu.setOnShowing(e -> {
            validateMenu((Menu)e.getSource());
        }); 
        MenuItem mi = null;
        
        mi = new MenuItem("Find...");
        mi.setUserData(new AerOnlyWithSearchableContentOpen(mi, _mainWindow));
        mi.setAccelerator(new KeyCodeCombination(KeyCode.F, KeyCombination.SHORTCUT_DOWN));
        mi.setOnAction(e -> {
         
            // Dispatches on the current tab's runtime type: script editor, table viewer, then form
            // builder; any other tab type makes Find do nothing.
            if (_mainWindow.currentTab() instanceof AerScriptEditor) {
                _mainWindow.currentScriptEditor().find();
            } else if (_mainWindow.currentTab() instanceof AerDatabaseTableViewer) {
                _mainWindow.currentDatabaseViewerTab().find();
            } else if (_mainWindow.currentTab() instanceof AerFormBuilder) {
                _mainWindow.currentFormBuilder().find();
            }
        });
        menu.getItems().add(mi);
        
        mi = new MenuItem("Find Next");
        // Find Next and Find Previous always call currentScriptEditor, whatever the tab type, and
        // depend on AerOnlyWithRepeatableSearching for when they are enabled.
        mi.setUserData(new AerOnlyWithRepeatableSearching(mi, _mainWindow));
        mi.setAccelerator(new KeyCodeCombination(KeyCode.G, KeyCombination.SHORTCUT_DOWN));
        mi.setOnAction(e -> {
            _mainWindow.currentScriptEditor().findNext();
        });
        menu.getItems().add(mi);
        
        mi = new MenuItem("Find Previous");
        mi.setUserData(new AerOnlyWithRepeatableSearching(mi, _mainWindow));
        // Shortcut+G searches forward and Shortcut+Shift+G backward.
        mi.setAccelerator(new KeyCodeCombination(KeyCode.G, KeyCombination.SHORTCUT_DOWN, KeyCombination.SHIFT_DOWN));
        mi.setOnAction(e -> {
            _mainWindow.currentScriptEditor().findPrevious();
        });
        menu.getItems().add(mi);
        
        return menu; 
    }
    /**
     * Builds the View menu: browser preview, the query builder, PHP editor tools, server panels,
     * refresh, code folding and full screen.
     */
    private void setupViewMenu(Menu menu) {
        menu.setOnShowing(e -> {
            validateMenu((Menu)e.getSource());
        }); 
        MenuItem mi = null;
        
        // The preview submenu is built once here, so browsers installed later appear only when a
        // new menu bar is built.
        menu.getItems().add(buildPreviewInBrowserSubmenu());
        
        
        menu.getItems().add(new SeparatorMenuItem());   
        
        mi = new MenuItem("Query Builder");
        // Shortcut+B toggles the query builder on the current table viewer; the validator disables
        // it for other tabs.
        mi.setAccelerator(new KeyCodeCombination(KeyCode.B, KeyCombination.SHORTCUT_DOWN));
        mi.setUserData(new AerOnlyWithDatabaseTableViewerMenuValidator(mi, _mainWindow));
        mi.setOnAction(e -> {
          _mainWindow.toggleQueryBuilderOnCurrentDatabaseViewerTab();
        });
        
        menu.getItems().add(mi);
        
        menu.getItems().add(new SeparatorMenuItem());
        
        mi = new MenuItem("PHP Syntax Check");
        // Shortcut+Shift+P runs the PHP syntax check, while Shortcut+Alt+P below toggles the
        // server panel, so the two differ only by modifier.
        mi.setAccelerator(new KeyCodeCombination(KeyCode.P, KeyCombination.SHORTCUT_DOWN, KeyCombination.SHIFT_DOWN));
        mi.setUserData(new AerOnlyWithScriptEditorOpen(mi, _mainWindow));
        mi.setOnAction(e -> {
          _mainWindow.currentScriptEditor().checkSyntax();
        });
        menu.getItems().add(mi);
        
        menu.getItems().add(new SeparatorMenuItem());
        
        mi = new MenuItem("PHP Snippets Library");
        mi.setAccelerator(new KeyCodeCombination(KeyCode.L, KeyCombination.SHORTCUT_DOWN));
        mi.setUserData(new AerOnlyWithScriptEditorOpen(mi, _mainWindow));
        mi.setOnAction(e -> {
          _mainWindow.currentScriptEditor().showObjectsLibrary();
        });
        menu.getItems().add(mi);
        
        mi = new MenuItem("PHP Code Structure");
        mi.setAccelerator(new KeyCodeCombination(KeyCode.J, KeyCombination.SHORTCUT_DOWN));
        mi.setUserData(new AerOnlyWithScriptEditorOpen(mi, _mainWindow));
        mi.setOnAction(e -> {
          _mainWindow.currentScriptEditor().showPHPCodeStructure();
        });
        menu.getItems().add(mi);
        
        mi = new MenuItem("Toggle Editor Panel");
        mi.setAccelerator(new KeyCodeCombination(KeyCode.E, KeyCombination.SHORTCUT_DOWN));
        mi.setUserData(new AerOnlyWithScriptEditorOpen(mi, _mainWindow));
        mi.setOnAction(e -> {
          _mainWindow.currentScriptEditor().toggleSidePane();
        });
        
        menu.getItems().add(mi);
        menu.getItems().add(new SeparatorMenuItem());
        mi = new MenuItem("Server Panel");
        // Needs an open server; the panel is shown or hidden by the window's toggleServerPanel.
        mi.setAccelerator(new KeyCodeCombination(KeyCode.P, KeyCombination.SHORTCUT_DOWN, KeyCombination.ALT_DOWN));
        mi.setUserData(new AerOnlyWithServerOpen(mi, _mainWindow));
        mi.setOnAction(e -> {
            _mainWindow.toggleServerPanel();
        });
        menu.getItems().add(mi);
        
        mi = new MenuItem("Logs");
        mi.setAccelerator(new KeyCodeCombination(KeyCode.L, KeyCombination.SHORTCUT_DOWN, KeyCombination.SHIFT_DOWN));
        mi.setUserData(new AerOnlyWithServerOpen(mi, _mainWindow));
        mi.setOnAction(e -> {
            _mainWindow.showServerLogs();
        });
        menu.getItems().add(mi);
        
        menu.getItems().add(new SeparatorMenuItem());
        
        // AerOnlyWithRefreshable decides when Refresh is enabled; the handler itself covers only
        // two tab kinds.
        mi = new MenuItem("Refresh");
        mi.setAccelerator(new KeyCodeCombination(KeyCode.R, KeyCombination.SHORTCUT_DOWN));
        mi.setUserData(new AerOnlyWithRefreshable(mi, _mainWindow));
        mi.setOnAction(e -> {
            // Table viewers are checked before form builders; for any other current tab the item
            // does nothing.
            if (_mainWindow.currentTabIsDatabaseTableViewer()) {
                _mainWindow.currentDatabaseViewerTab().refresh();
            } else if (_mainWindow.currentTabIsFormBuilder()) {
                _mainWindow.currentFormBuilder().refresh();
            }
        });
        menu.getItems().add(mi);
        
        menu.getItems().add(new SeparatorMenuItem());
        
        mi = new MenuItem("Collapse All Code Snippets");
        // Collapse and uncollapse act on the structure view of the current script editor and need
        // a script editor open.
        mi.setAccelerator(new KeyCodeCombination(KeyCode.Y, KeyCombination.SHORTCUT_DOWN, KeyCombination.SHIFT_DOWN));
        mi.setUserData(new AerOnlyWithScriptEditorOpen(mi, _mainWindow));
        mi.setOnAction(e -> {
            _mainWindow.currentScriptEditor().servoStructureView().collapseAll();
        });
        menu.getItems().add(mi);
        
        mi = new MenuItem("Uncollapse All Code Snippets");
        mi.setAccelerator(new KeyCodeCombination(KeyCode.T, KeyCombination.SHORTCUT_DOWN, KeyCombination.SHIFT_DOWN));
        mi.setUserData(new AerOnlyWithScriptEditorOpen(mi, _mainWindow));
        mi.setOnAction(e -> {
            _mainWindow.currentScriptEditor().servoStructureView().unCollapseAll();
        });
        menu.getItems().add(mi);
        
        
        menu.getItems().add(new SeparatorMenuItem());
        
        mi = new MenuItem("Toggle Full Screen");
        // No validator, so Shortcut+Alt+F always calls enterFullScreen on the window.
        mi.setAccelerator(new KeyCodeCombination(KeyCode.F, KeyCombination.SHORTCUT_DOWN, KeyCombination.ALT_DOWN));
        
        mi.setOnAction(e -> {
           _mainWindow.enterFullScreen();
        });
        menu.getItems().add(mi);
    }

    /**
     * Walks only the direct items of the given menu and sets each validated item's disabled flag
     * from a fresh shouldDisable() call, so state changes between openings are picked up. Submenu
     * entries carry no user data here and are never disabled by it. Any non-null user data must be
     * an AerMasterMenuItemValidator, or the cast throws ClassCastException. Each call also writes
     * a log line.
     */
    private void validateMenu(Menu menu) {
        EscapersLogging.log("VALIDATE MENU!");
        for (MenuItem mi : menu.getItems()) {
            if (mi.getUserData() != null) {
                // only validate items with attached validators
                AerMasterMenuItemValidator validator = (AerMasterMenuItemValidator)mi.getUserData();
                mi.setDisable(validator.shouldDisable());
            }
        }
    }
    
    /**
     * Builds the Window menu; Minimize is always enabled, while tab switching needs more than one
     * tab open.
     */
    private void setupWindowMenu(Menu menu) {
        menu.setOnShowing(e -> {
            validateMenu((Menu)e.getSource());
        }); 
        MenuItem mi = null;
        
        mi = new MenuItem("Minimize");
        mi.setAccelerator(new KeyCodeCombination(KeyCode.M, KeyCombination.SHORTCUT_DOWN));
        mi.setOnAction(e -> {
           _mainWindow.minimize();
        });
        menu.getItems().add(mi);
        
        
        mi = new MenuItem("Select Next Tab");
        // Shortcut+Alt with the right or left arrow moves to the next or previous tab.
        mi.setAccelerator(new KeyCodeCombination(KeyCode.RIGHT, KeyCombination.SHORTCUT_DOWN, KeyCombination.ALT_DOWN));
        mi.setOnAction(e -> {
            _mainWindow.nextTab();
        });
        mi.setUserData(new AerOnlyWithMoreThanOneTabOpen(mi, _mainWindow));
        menu.getItems().add(mi);
        
        
        mi = new MenuItem("Select Previous Tab");
        mi.setAccelerator(new KeyCodeCombination(KeyCode.LEFT, KeyCombination.SHORTCUT_DOWN, KeyCombination.ALT_DOWN));
        mi.setOnAction(e -> {
           _mainWindow.previousTab();
        });
        mi.setUserData(new AerOnlyWithMoreThanOneTabOpen(mi, _mainWindow));
        menu.getItems().add(mi);
    }
    /**
     * Clears and refills the menu from the current server: a disabled "No Server Open" entry when
     * no server is open, a disabled "No Recent Files" entry when its list is empty, otherwise one
     * item per recent entry, a separator and Clear. For example, two recent entries give four
     * items: two files, the separator and Clear.
     */
    private void refreshRecentFilesMenu(Menu menu) {
        MenuItem mi = null;
        // Clearing first keeps repeated showings from piling up duplicate entries.
        menu.getItems().clear();
        
        // The server check must come first, because the next step reads recentItems from
        // currentServer.
        if (!_mainWindow.serverIsOpen()) {
            mi = new MenuItem("No Server Open");
            mi.setDisable(true);
            menu.getItems().add(mi);
            return;
        }
        
        if (_mainWindow.currentServer().recentItems().size() == 0) {
            mi = new MenuItem("No Recent Files");
            mi.setDisable(true);
            menu.getItems().add(mi);
            return;
        }
        
        // Each lambda captures its own recentitem, so each entry opens its own path.
        for (final AerServerRecentItem recentitem : _mainWindow.currentServer().recentItems()) {
           mi = new MenuItem(recentitem.prettyName());
           mi.setOnAction(e -> {
               _mainWindow.openFileFromPath(recentitem.getPath());
           });
           menu.getItems().add(mi);
        }
        
        menu.getItems().add(new SeparatorMenuItem());
        
        mi = new MenuItem("Clear");
        // Empties the server's recent list and persists it with save(); the open menu is not
        // rebuilt here, and the change appears on the next showing.
        mi.setOnAction(e -> {
            _mainWindow.currentServer().recentItems().clear();
            _mainWindow.currentServer().save();
        });
        menu.getItems().add(mi);
    }
    /**
     * Lists every known server from Aer.AerApp.servers(), one item each; choosing one passes that
     * server to userOpenedServer. With no servers a single "No Servers" entry is added and the
     * loop adds nothing.
     */
    private void refreshRecentServerMenu(Menu menu) {
        MenuItem mi = null;  
        menu.getItems().clear();
        
        if (Aer.AerApp.servers().allServers().size() == 0) {
            mi = new MenuItem("No Servers");
            menu.getItems().add(mi);
        }
        
        // Each lambda captures its own server, so each item opens the server it names.
        for (final AerServer server : Aer.AerApp.servers().allServers()) {
            mi = new MenuItem(server.prettyName());
            mi.setOnAction(e -> {
                _mainWindow.userOpenedServer(server);
            });
            menu.getItems().add(mi);
        }
    }
    
    /**
     * Builds the Help menu; only Show Introduction Tab is validated, needing an open server.
     */
    private void setupHelpMenu(Menu menu) {
        menu.setOnShowing(e -> {
            validateMenu((Menu)e.getSource());
        });  
        MenuItem mi = new MenuItem("Help");
        
        mi.setOnAction(e -> {
           _mainWindow.help(); 
        });
        
        menu.getItems().add(mi);
        
        menu.getItems().add(new SeparatorMenuItem());

        mi = new MenuItem("Show Introduction Tab");
        
        mi.setUserData(new AerOnlyWithServerOpen(mi, _mainWindow));
        mi.setOnAction(e -> {
            _mainWindow.showNoTabsPane(); 
         });
        menu.getItems().add(mi);
        
        // Windows also gets Check for Updates and About in the Help menu, each after a separator.
        if (OsUtils.isWindows()) {
            menu.getItems().add(new SeparatorMenuItem());
            
            mi = new MenuItem("Check for Updates...");
            
            mi.setOnAction(e -> {
               _mainWindow.checkForUpdates(); 
            });
            
            menu.getItems().add(mi);
            
            menu.getItems().add(new SeparatorMenuItem());
            
            mi = new MenuItem("About Aer");
           
            mi.setOnAction(e -> {
               _mainWindow.showAboutDialog(); 
            });
           
            menu.getItems().add(mi);
        }
    }
    /**
     * Only the top-level titles pass through here, so on Windows "File" becomes "FILE" while
     * submenu and item labels keep their case; elsewhere the title is used unchanged.
     */
    private Menu newMenu(String n) {
        if (OsUtils.isWindows()) {
            // caps on everything for windows
            n = n.toUpperCase();
        }
        return new Menu(n);
    }
}
