/*
 * Starts the JavaFX application, builds its single main window and holds the application-wide
 * services, each created on first request by its accessor and reused afterwards. start stores the
 * instance in the static AerApp, loads fonts and the native bridge, then openMainWindow creates
 * the stage, controller and scene, wires key and close handlers, shows the window and finally runs
 * a background update check. Command and Alt key state is tracked from the main scene's key events
 * and read through two getters. As update-check delegate it reacts only when a newer version
 * exists, offering to hand over to the main window's update flow.
 */
package aer;

import aer.ContextMenu.GTContextMenuMonument;
import aer.fonts.AerFontHelper;

import com.sun.prism.GraphicsPipeline;

import escapers.EscapersLogging;
import escapers.EscapersStrings;

import insidefx.undecorator.UndecoratorScene;

import java.io.File;
import java.util.ArrayList;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Background;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

public class Aer extends Application implements IEscapersCheckForUpdatesDelegate
{

    /**
     * Assigned in openMainWindow to the stage of the main window; it is null until then.
     */
    public static Stage PrimaryStage;
    /**
     * Assigned as the first step of start, so it is null before the JavaFX launcher calls start;
     * the static callNamedRunnable methods and other classes reach the services through it.
     */
    public static Aer AerApp;
    /**
     * Only index 0 is ever read, by getWindow and mainWindow, so both throw
     * IndexOutOfBoundsException if called before openMainWindow adds the window.
     */
    ArrayList<MainWindow> _mainWindows;
    private AerServers _servers;
    private AerPrefs _prefs;
    private EscapersWebViewGrabber _webViewGrabber;
    private AerInternalLogging _internallogging;
    private GTContextMenuMonument _monument;
    private AerReporting _reporting;
    private EscapersRegistration _registration = null;
    private AerSQLLogging _sqlLogging = null;
    /**
     * Set true on a COMMAND key press and false on its release by the main scene's handlers; key
     * events in other scenes do not change it.
     */
    private boolean _commandDepressed;
    
    public boolean isCommandKeyDepressed ()
    {
        return _commandDepressed;
    }
    
    public Aer()
    {
        _mainWindows = new ArrayList<MainWindow>();
        System.out.println("GRAPHICS PIPELINE: " + getCurrentGraphicsPipeline());
    }
    /**
     * Returns true only when running as a bundled app and a marker resource file exists in it; the
     * file system is checked again on every call.
     */
    public boolean isAppStore()
    {
        if (OsUtils.runningAsDotApp())
        {
            if (new File(OsUtils.pathToResource("torvald")).exists())
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }
    /**
     * Reads the active Prism pipeline through an internal JavaFX class and returns its class name,
     * used only for the startup log line.
     */
    static String getCurrentGraphicsPipeline ()
    {
        return GraphicsPipeline.getPipeline().getClass().getName();
    }
    
    /**
     * Skips the check for app store installs and when the startup-check preference is off; Aer
     * itself is the delegate, so the result arrives through the report methods below, and
     * checkForUpdates is called directly without starting a thread here.
     */
    public void backgroundCheckForUpdates ()
    {
        if (!Aer.AerApp.isAppStore())
        {
            if (prefs().getBooleanPref(AerPrefs.CHECKFORUPDATESONSTARTUP))
            {
                EscapersCheckForUpdates checkforupdates = new EscapersCheckForUpdates(Aer.AerApp.version(), AerCheckForUpdates.URL);
                checkforupdates.setDelegate(this);
                checkforupdates.checkForUpdates();
            }
        }
    }
    
    private AerServoObjectsLibrary _servoobjectslibrary;
    
    private AerMySQLTunnelManager _tunnelManager;
    
    /**
     * Like the other accessors below, creates its object on the first call and returns that same
     * instance on every later call.
     */
    public AerMySQLTunnelManager sshTunnelManager()
    {
        if (_tunnelManager == null)
        {
            _tunnelManager = new AerMySQLTunnelManager();
        }
        return _tunnelManager;
    }
    
    public EscapersRegistration registration ()
    {
        if (_registration==null)
        {
            _registration = new EscapersRegistration();
        }
        return _registration;
    }
    
    /**
     * Builds a new version object on each call; the update checkers compare it with the published
     * version and the About box shows it.
     */
    public EscapersVersion version ()
    {
        return new EscapersVersion("1.61");
    }
    
    /**
     * The scene argument is not used; the result is always the first registered window.
     */
    MainWindow getWindow (Scene scene)
    {
        //only one main window is supported at the moment
        return _mainWindows.get(0);
    }
    
    public AerServoObjectsLibrary servoObjectsLibrary()
    {
        if (_servoobjectslibrary==null)
        {
            _servoobjectslibrary = new AerServoObjectsLibrary();
        }
        return _servoobjectslibrary;
    }
    
    public AerInternalLogging internalLogging ()
    {
        if (_internallogging==null)
        {
            _internallogging = new AerInternalLogging();
        }
        return _internallogging;
    }
    
    AerSQLLogging sqlLogging ()
    {
        if (_sqlLogging == null)
        {
            _sqlLogging = new AerSQLLogging();
        }
        return _sqlLogging;
    }
    
    AerReporting reporting ()
    {
        if (_reporting == null)
        {
            _reporting = new AerReporting();
        }
        
        return _reporting;
    }
    
    AerPrefs prefs()
    {
        if (_prefs == null)
        {
            _prefs = new AerPrefs();
        }
        return _prefs;
    }
    
    AerServers servers()
    {
        if (_servers==null)
        {
            _servers = new AerServers();
        }
        return _servers;
    }
    
    public GTContextMenuMonument menuMonument ()
    {
        if (_monument == null)
        {
            _monument = new GTContextMenuMonument();
        }        
        return _monument;
    }
    
    /**
     * Order matters: AerApp must be set before anything below uses the services, and the LCD text
     * property and fonts are set up before the window is created in openMainWindow.
     */
    @Override
    public void start(Stage stage) throws Exception
    {
        AerApp = this;
        System.setProperty("prism.lcdtext", "false");
        AerFontHelper.loadFonts();
        
        //Start the JNI
        AerJNI.makeJNIAvailable ();
        
        //If we're running from the app store, the dialogs need app store handling
        if (isAppStore())
        {
            AerDialogs.setAsAppStore();
        }
        
        openMainWindow();
    }

    /**
     * launch creates the Aer instance and calls start on the JavaFX application thread.
     */
    public static void main(String[] args)
    {
        launch(args);
    }
    
    /**
     * Static entry point that runs a runnable registered by name in the menu monument; it needs
     * AerApp, so it only works after start has run.
     */
    public static void callNamedRunnable (String name)
    {
        AerApp.menuMonument().run(name);
    }
    public static void callNamedRunnable(String name, String arg)
    {
        EscapersLogging.log("ARG: " + arg);
        AerApp.menuMonument().run(name, arg);
    }

    /**
     * Starts a trial if required and calls the two path helpers before the stage is built; their
     * return values are not used here.
     */
    private void openMainWindow()
    {
        registration().startTrialIfRequired();
        OsUtils.runPath();
        OsUtils.codeMirrorPath();
        
        
        Stage stage = new Stage();
        PrimaryStage = stage;
        
        // Opens at 900 by 400 at (100, 100) with a 700 by 400 minimum; restoreWindowPos below may
        // move and resize it afterwards.
        stage.setMinHeight(400);
        stage.setMinWidth(700);
        stage.setWidth(900);
        stage.setHeight(400);
        stage.setX(100);
        stage.setY(100);
        
            // The stage's user data keeps a reference to its controller so the close handler can
            // retrieve it from the stage.
            MainWindow mw = (MainWindow)new UIHelper().createControllerOfType(MainWindow.class);
            mw.setStage(stage);
            stage.setUserData(mw);

            _mainWindows.add(mw);
        
        
        Scene sceneObject;
        
        // On Windows the root is wrapped in an undecorated scene with empty backgrounds, matching
        // the TRANSPARENT stage style chosen below for non-Mac systems.
        if (OsUtils.isWindows())
        {
            UndecoratorScene scene = new UndecoratorScene(stage, mw.rootView());
            scene.getUndecorator().setBackground(Background.EMPTY);
            scene.setFadeInTransition();
            mw.rootView().setBackground(Background.EMPTY);
            sceneObject = scene;
        }
        else
        {
            sceneObject = new Scene(mw.rootView());
        }
        
        // Each stylesheet is looked up next to this class; a missing resource makes getResource
        // return null and toExternalForm throw NullPointerException.
        sceneObject.getStylesheets().add(getClass().getResource("aer.css").toExternalForm());
        
        sceneObject.getStylesheets().add(getClass().getResource("scrollbars.css").toExternalForm());
        sceneObject.getStylesheets().add(getClass().getResource("allscrollbars.css").toExternalForm());
        
        sceneObject.getStylesheets().add(getClass().getResource("editorbrowser.css").toExternalForm());
        sceneObject.getStylesheets().add(getClass().getResource("tableviewer.css").toExternalForm());
        sceneObject.getStylesheets().add(getClass().getResource("wizards.css").toExternalForm());

        // The Windows stylesheet is added last, so its rules take precedence over earlier sheets
        // with equal specificity.
        if (OsUtils.isWindows())
        {
            sceneObject.getStylesheets().add(getClass().getResource("windows.css").toExternalForm());
        }
        
        // Logs every key press and raises the Command or Alt flag; only the flags for those two
        // keys are kept.
        sceneObject.setOnKeyPressed(
                        ke ->
                        {
                            EscapersLogging.log("KP: " + ke.getCharacter());
                            EscapersLogging.log("KC: " + ke.getCode());

                            if (ke.getCode().equals(KeyCode.COMMAND))
                            {
                                _commandDepressed = true;
                            }
                            if (ke.getCode().equals(KeyCode.ALT))
                            {
                                _altDepressed = true;
                            }
                        });//end of key pressed event handler
        // Clears the matching flag when Command or Alt is released, pairing with the press handler
        // above.
        sceneObject.setOnKeyReleased(
                new EventHandler<KeyEvent>() {

                    @Override
                    public void handle(KeyEvent ke) {
                        if (ke.getCode().equals(KeyCode.COMMAND))
                        {
                            _commandDepressed = false;
                        }
                        if (ke.getCode().equals(KeyCode.ALT))
                        {
                            _altDepressed = false;
                        }
                    }
                });

        
        mw.restoreWindowPos();
        mw.setupDimmer();
        stage.setTitle("Aer");
       
        // initStyle must be called before the stage is first shown, which is why it precedes show.
        if (OsUtils.isMac())
        {
            stage.initStyle(StageStyle.UNIFIED);
        }
        else
        {
            stage.initStyle(StageStyle.TRANSPARENT);
        }
        stage.setScene(sceneObject);
        stage.show();
        
        // The main window's closing() decides: if it allows closing, all SSH tunnels are closed
        // and the process exits with status 1; otherwise consuming the event keeps the window
        // open.
        stage.setOnCloseRequest(new EventHandler<WindowEvent>() {

            public void handle(WindowEvent e) { // close window
                
                //the stage's user data holds its main window
                MainWindow mainwindow = (MainWindow) stage.getUserData();
                boolean canclose = mainwindow.closing();
                
                if (canclose)
                {
                    AerApp.sshTunnelManager().closeAll();
                    System.exit(1);
                }
                else
                {
                    e.consume();
                }
            }
        });
        
        // Mac-only native window changes run after show, then the root's accent colours follow the
        // system highlight colour.
        if (OsUtils.isMac())
        {
            EscapersLogging.log("ABOUT TO MODIFY THE WINDOW");
            AerDialogs.modifyWindowsForMac();
            EscapersLogging.log("MODIFY THE WINDOW - DONE");
            setupHighlightColor(mw);
        }
                
        // Controller setup and the update check run last, after the window is visible.
        mw.setup();
        
        backgroundCheckForUpdates();
    }
    
    /**
     * Helper used by controls such as the backup views to build child controllers by class.
     */
    AerController loadController (Class c)
    {
       UIHelper helper = new UIHelper();
       return helper.createControllerOfType(c);
    }
    /**
     * Converts the native highlight colour to an rgb string and sets it as both -fx-accent and
     * -fx-focus-color in the root's inline style, replacing any inline style already there.
     */
    private void setupHighlightColor (MainWindow mw)
    {
        Color c = AerNative.getHighlightColor();
        String rgb = EscapersStrings.getRgbString(c);
        mw.getScene().getRoot().setStyle("-fx-accent: " + rgb + "; -fx-focus-color:" + rgb);
    }
    
    void restart ()
    {
        AerDialogs.relaunchThyself();
    }
    
    void buyNow ()
    {
        getHostServices().showDocument("http://www.vendor.example/aer");
    }

    /**
     * Errors from the background startup check are ignored.
     */
    @Override
    public void reportError() {
    }

    @Override
    public void reportThatCurrentVersionIsNewer() {
        EscapersLogging.log("No update required...");
    }

    MainWindow mainWindow ()
    {
        return _mainWindows.get(0);
    }
    /**
     * Runs the dialog on the JavaFX thread since the delegate may be called from elsewhere;
     * choosing the first button, Get Update, starts the main window's update process.
     */
    @Override
    public void reportThatCurrentVersionIsOlder(String notes) {
        Platform.runLater(() -> {
            int res = AerDialogs.show3ButtonDialog("An update to Aer is available", notes + "\n\nWould you like to download it?", "Get Update", "No", null);
            if (res == AerDialogs.BUTTON1)
            {
                mainWindow().checkForUpdates();
            }

        });
    }

    /**
     * The background check never downloads or installs, so the remaining callbacks do nothing
     * here.
     */
    @Override
    public void reportThatCurrentVersionIsSame() {
        
    }

    @Override
    public void reportDone() {
        
    }

    @Override
    public void reportCancelComplete() {
        
    }

    @Override
    public void reportProgress(long bytesRead, long total) {
        
    }

    @Override
    public void reportInstalled() {
      
    }

    public boolean isAltKeyDepressed ()
    {
        return _altDepressed;
    }
    
    /**
     * Tracks the Alt key the same way _commandDepressed tracks Command.
     */
    private boolean _altDepressed;
}
