/*
 * Controller for the main application window: it builds the slide-out side panels and the tab pane
 * of editors and viewers, opens and closes a server, and sends menu commands such as copy, save,
 * backup and upload to the tab or focused control that should handle them. makeTab links a header,
 * a Tab and a content controller through user data, and addTab refuses every tab except the intro
 * when registration does not permit use; currentTab and allTabs read that user data back. The open
 * server lives in _server, which openServer sets and closeServer clears only after every tab has
 * agreed to close. Backups and uploads run on other threads and call back through reportProgress,
 * reportAsComplete and requestPermissionToOverwrite, which use runAndWait to get onto the JavaFX
 * thread. initialize runs when the FXML loads, and setStage must run before any code that reads
 * the stage, scene or window position.
 */
package aer;

import aer.ContextMenu.GTContextMenu;
import aer.ContextMenu.GTContextMenuItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import escapers.EscapersClipboard;
import escapers.EscapersLogging;

import insidefx.undecorator.UndecoratorScene;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.Interpolator;
import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.ArcTo;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeType;
import javafx.scene.web.WebView;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

import org.controlsfx.control.PopOver;

/**
 * This is the main Aer window, from which most actions happen.
 * Implements IAerProgressReporting so that it may act as the 
 * delegate for the {@link aer.AerDatabaseBackup}.
 */
public class MainWindow extends AerController implements Initializable, IAerProgressReporting, IAerSFTPGUIDelegate {
    String _dimmedcss = this.getClass().getResource("dimmed.css").toExternalForm();
    
    @FXML
    AnchorPane _noTabsPane;
   
    @FXML
    AnchorPane _mainPane;
    
    @FXML
    AnchorPane _detail;

    //the aerpanel that pops out of the left.
    @FXML
    AnchorPane _slideOut;

    //pane to hold main window contents.
    @FXML
    AnchorPane _main;

    //welcome screen shows when there are no servers set up.
    @FXML
    AnchorPane _welcome;

    //holds the files panel that slides out of the left.
    @FXML
    AnchorPane _filesSlideOut;

    //holds the database panel that slides out of the left.
    @FXML
    AnchorPane _dbSlideOut;

    //holds the activity panel that slides out of the left.
    @FXML
    AnchorPane _activitySlideOut;

    //where the tabs meet the outer edge of the window.
    @FXML
    AnchorPane _toolbarline;

    //used for ail the aerpanels to pop out of.
    @FXML
    AnchorPane _fullcontent;

    @FXML
    AnchorPane _curveCorner;


    //a tabpane holding all the editor tabs.
    @FXML
    TabPane _tabs;

    @FXML
    SplitPane _splitPane;

    //all the main top menus.
    private AerMenus _menus;

    //the current server.
    private AerServer _server;

    //this pops over the main window when a second server is added,
    //or the app is launched for the first time.
    private AerWelcome _welcomecontrol;

    //the files panel inside the source panel.
    SlideOutFilesPanel _filesPanel;

    //the dbpanel inside the source panel.
    private SlideOutDBPanel _dbPanel;
    private SlideOutActivityPanel _activityPanel;

    /**
     * Set by setStage. getStage, getScene, getWindow, the window-position code and the resize
     * listeners all read it, so none of them work before setStage has run.
     */
    private Stage _stage;

    /**
     * True only while saveFileChooser is blocked in showSaveDialog, so other code can ask through
     * showingFileDialog whether a native file dialog is up.
     */
    private boolean _showingFileDialog;

    /**
     * Controller for the panel inside _slideOut. Its open or closed state is mirrored by
     * _showingSourcePane, which showServerPanel, closeServerPanel and toggleServerPanel keep in
     * step with it.
     */
    private SlideOutPanel _mainSlidePanel;
    
    @FXML
    AnchorPane _sideRect;
    
    @FXML
    FontAwesomeIconView _slideOutButton;
    
    @FXML
    FontAwesomeIconView _tabsList;

    //true when the source panel is open (sliding out of the left). 
    private boolean _showingSourcePane = false;

    /**
     * Carries the overwrite answer from the dialog shown on the JavaFX thread back to the upload
     * thread that waits in requestPermissionToOverwrite.
     */
    private ShouldOverWriteFile _permissionRequestResult;

    /**
     * Receiver for the COLORCHANGED menu action wired in setup. While it is null, colour changes
     * are dropped.
     */
    private IAerColorReceiverDelegate _colorReceiverDelegate = null;

    /**
     * Set for the duration of closeServer so that addIntro, reached through closeTab when the last
     * tab goes, does not open a fresh intro tab while the server is shutting down.
     */
    private boolean _closeInProgress;

    private Date _lastTimeToggled;

    private Date timenow;

    /**
     * Initializes the controller class. 
     * @param url
     * @param rb 
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The four panel controllers are built before anything else because every later step in
        // this method adds, sizes or positions their root views.
        _mainSlidePanel = (SlideOutPanel)new UIHelper().createControllerOfType(SlideOutPanel.class);  
        _filesPanel = (SlideOutFilesPanel) new UIHelper().createControllerOfType(SlideOutFilesPanel.class);
        _dbPanel = (SlideOutDBPanel) new UIHelper().createControllerOfType(SlideOutDBPanel.class);
        _activityPanel = (SlideOutActivityPanel) new UIHelper().createControllerOfType(SlideOutActivityPanel.class);

        // Each of the three source panels is prepared before its root view is placed in its holder
        // pane below.
        _filesPanel.setupSlideOut();
        _dbPanel.setupSlideOut();
        _activityPanel.setupSlideOut();
        
 
        // The main slide panel's view goes into _slideOut, and each source panel goes into its own
        // holder. The z-order code later compares those holders among _fullcontent's children.
        _slideOut.getChildren().add(_mainSlidePanel.rootView());
        
        _filesSlideOut.getChildren().add(_filesPanel.rootView());
        _dbSlideOut.getChildren().add(_dbPanel.rootView());
        _activitySlideOut.getChildren().add(_activityPanel.rootView());
        
        _mainSlidePanel.getReady();
        

        // Each panel is told its holder pane here. bringSlideOutToFront, findLastSlideOut and
        // ZOrderComparator all look the panels up by their parent node, so this has to happen
        // before any stacking call.
        _dbPanel.setParent(_dbSlideOut);
        _filesPanel.setParent(_filesSlideOut);
        _activityPanel.setParent(_activitySlideOut);
        
        //HACK 
        Aer.AerApp._mainWindows.add(this);
        
        // The side rectangle starts hidden. On a Mac only showOrHideSourcePane makes it visible,
        // when the source pane opens.
        _sideRect.setVisible(false);
        
        AnchorPane.setTopAnchor(_slideOut, 0.0);
        
        // The OS-specific offsets add to top anchors that FXML is expected to have set. The
        // arithmetic unboxes a Double from getTopAnchor, so _main, the three holders and _tabs
        // each need a top anchor. _slideOut's is set to 0.0 just above. Example: on Windows a
        // holder anchored at 20 moves to 50, and elsewhere to 80.
        if (OsUtils.isWindows()){
            //MOVE MAIN DOWN A BIT
            AnchorPane.setTopAnchor (_main, AnchorPane.getTopAnchor(_main) + 50);
            AnchorPane.setTopAnchor (_slideOut, AnchorPane.getTopAnchor(_slideOut) + 0);
            
            //MOVE THE SOURCE PANELS DOWN A BIT
            AnchorPane.setTopAnchor (_filesSlideOut, AnchorPane.getTopAnchor(_filesSlideOut) + 30);
            AnchorPane.setTopAnchor (_dbSlideOut, AnchorPane.getTopAnchor(_dbSlideOut) + 30);
            AnchorPane.setTopAnchor (_activitySlideOut, AnchorPane.getTopAnchor(_activitySlideOut) + 30);
            AnchorPane.setTopAnchor (_tabs, AnchorPane.getTopAnchor(_tabs) + 4);
        }else{
            AnchorPane.setTopAnchor (_slideOut, AnchorPane.getTopAnchor(_slideOut) - 2);
            AnchorPane.setTopAnchor (_filesSlideOut, AnchorPane.getTopAnchor(_filesSlideOut) + 60);
            AnchorPane.setTopAnchor (_dbSlideOut, AnchorPane.getTopAnchor(_dbSlideOut) + 60);
            AnchorPane.setTopAnchor (_activitySlideOut, AnchorPane.getTopAnchor(_activitySlideOut) +60);
            AnchorPane.setLeftAnchor (_tabs, 0.0);
        }

        // The welcome controller is created here but its view is only attached further down, after
        // the slide panel has been hidden.
        _welcomecontrol = (AerWelcome) new UIHelper().createControllerOfType(AerWelcome.class);

        //this keeps everything nice and transparent until we need to show it.
        _mainSlidePanel.hideAllNoAnim();

        // The tab list and sidebar buttons start invisible and unclickable. showTabControls brings
        // them back once a server opens.
        hideTabControls(false);

        _welcome.getChildren().add(_welcomecontrol.rootView());
 

        // setup on the files and database panels runs after they are in their holders. The
        // activity panel gets only setupSlideOut.
        _filesPanel.setup();
        _dbPanel.setup();
        
        // Widths are fixed before the vertical positions are animated, so every panel has its
        // final 300-pixel width from the start.
        sizeUpSlideOuts();
        
        // The argument is not read by moveSlideOutsToPosition, and every slide-out is animated to
        // the height for its current stacking index.
        moveSlideOutsToPosition(null);
        
        // The intro-tab pane stays fully transparent and lets clicks through. When there are no
        // tabs, showNoTabsPane opens an intro tab instead of using this pane.
        _noTabsPane.setOpacity(0);
        _noTabsPane.setMouseTransparent(true);
        
        // _slideOut is made click-through so that, while it is empty of visible content, it
        // doesn't block clicks on the window beneath it.
        _slideOut.setMouseTransparent(true);
        
        setupCurveCornerClip ();
        
        setupTabsShadow();
    }
    
    /**
     * This is the tab pane holding all the tabs. Used if you want to add some class to the list of observers
     * so you are notified of tab changes.
     * @return 
     */
    public TabPane tabs(){
        return _tabs;
    }
    
    /**
     * Shows the intro tab when no other tabs are open.
     */
    public void showNoTabsPane (){
        mainWindow().addIntro();
    }
    
    /**
     * The width of the slide-out source panels.
     * @return 
     */
    public double sourcePanelWidth(){
        // The single width shared by sizeUpSlideOuts and by the left anchor that
        // showOrHideSourcePane gives _main when the pane is open.
        return 300.0;
    }
    
    /**
     * The controls are made mouse-transparent before they fade, so they can't be clicked while
     * invisible or partway through an animated fade. With anim false the opacity changes at once,
     * which initialize uses so nothing shows on first layout.
     */
    public void hideTabControls (boolean anim){
        _tabsList.setMouseTransparent(true);
        _slideOutButton.setMouseTransparent(true);
        if (anim){
            EscapersAnimation.opacityTo(_tabsList,0.0);
            EscapersAnimation.opacityTo(_slideOutButton,0.0);
        }else{
            _tabsList.setOpacity(0.0);
            _slideOutButton.setOpacity(0.0);
        }
    }
    
    /**
     * Bring list of tabs and sidebar button into view.
     */
    public void showTabControls (){
        _tabsList.setMouseTransparent(false);
        _slideOutButton.setMouseTransparent(false);
        EscapersAnimation.opacityTo(_tabsList,1.0);
        EscapersAnimation.opacityTo(_slideOutButton,1.0);
    }
    
    /**
     * Maps a slide-out's stacking index to its top offset: 0 gives 110, 1 gives 140, 2 gives 170,
     * and any other index stays at 0. On a Mac or on Windows 30 is subtracted, so index 1 there
     * sits at 110. Only one of the two OS checks can be true, so the total shift is never more
     * than 30.
     */
    double slideOutPositionForIndex (int index){
        double pos = 0.0;
        if (index == 0){
            pos = 110.0;
        }
        if (index == 1){
            pos = 140.0;
        }
        if (index == 2){
            pos = 170.0;
        }
        if (OsUtils.isMac()){
            pos -= 30.0;
        }
        if (OsUtils.isWindows()){
            pos -= 30.0;
        }
        return pos;
    }
    
    /**
     * Reads the JSON map written by saveWindowPos. It needs all four keys W, H, X and Y, because
     * each value is unboxed straight into a stage setter. With no saved preference the window
     * opens at 1100 by 800 with its corner at 100,100.
     */
    public void restoreWindowPos(){
        String j  = Aer.AerApp.prefs().getPref(AerPrefs.WINDOWPOS);
        if (j!=null){
            Gson gson = new Gson();
            Type t = new TypeToken<HashMap<String, Double>>(){}.getType();

            HashMap<String,Double> hm= gson.fromJson(j, t);
            getStage().setWidth(hm.get("W"));
            getStage().setHeight(hm.get("H"));
            getStage().setX(hm.get("X"));
            getStage().setY(hm.get("Y"));
        }else{
            getStage().setWidth(1100.0);
            getStage().setHeight(800.0);
            getStage().setX(100.0);
            getStage().setY(100.0);
        }

        // The minimum size is applied after the restore, so it also holds for any later resize,
        // whether the size came from the saved preference or the default.
        getStage().setMinHeight(750.0);
          getStage().setMinWidth(950.0);
    }
    
    /**
     * Stores the stage bounds as JSON under WINDOWPOS. closing calls this before asking the tabs,
     * so the position is saved even when a tab cancels the close.
     */
    void saveWindowPos(){
        Aer.AerApp.prefs().setPref(AerPrefs.WINDOWPOS, JsonHelper.getJSON(windowPos()));
    }

    @FXML
    void showSideBar (MouseEvent e){
        toggleServerPanel();
    }

    @FXML
    void showTabsList (MouseEvent e){
        // Builds a context menu of the open tabs in tab-pane order. With no tabs it shows a single
        // "No tabs" item whose action is null.
        ObservableList<Tab> list = _tabs.getTabs();
        GTContextMenu menu = new GTContextMenu();
        if (list.size() == 0){
            menu.add(new GTContextMenuItem("No tabs",null));
        }
        for (Tab t : list){
            Node header = t.getGraphic();
            // The title comes from the AerTabHeader that makeTab stores as user data on the
            // header's root view, which is also the tab's graphic. A tab built any other way would
            // not have this user data.
            AerTabHeader h = (AerTabHeader)header.getUserData();
            menu.add(new GTContextMenuItem(h.title(), ()->selectTab(t)));
        }

        menu.show(e);
    }

    private void selectTab(Tab t) {
        _tabs.getSelectionModel().select(t);
    }
    
    void setupTabsMenu(){
        _tabs.setOnContextMenuRequested(event -> {
            EscapersLogging.log("request contenxt");
        });
        
    }

    /**
     * moves the slide-out panel to the front.
     * @param a 
     */
    void bringSlideOutToFront(AerController a){
        //find last slide-out in list
        Node l = findLastSlideOut();
        // l is the frontmost slide-out holder, because allSlideOuts sorts by child index and later
        // children of a JavaFX pane are drawn on top.
        if (l.equals(a.getParent())){
            //already in front
            return;
        }
        _fullcontent.getChildren().remove(a.getParent());
        // The index of l is read after a's holder has been removed, so it is already shifted down
        // if a sat before l. Inserting at i+1 places a's holder directly above the previous front
        // panel, and above no other siblings of _fullcontent.
        int i = _fullcontent.getChildren().indexOf(l);
        _fullcontent.getChildren().add(i+1,a.getParent());
        
        // After the restack, every slide-out slides to the height for its new index, so the front
        // panel ends at the lowest offset that slideOutPositionForIndex gives for three panels.
        moveSlideOutsToPosition (a.getParent());
    }


    @FXML
    void mousePressed (MouseEvent e){
        // Logs the press target, its mouse-transparency property and, for an AnchorPane, its
        // width, which helps find which pane is catching a click.
        EscapersLogging.log("******************************************");
        EscapersLogging.log("MOUSEPRESSED ON: " + e.getTarget());
        if (e.getTarget() instanceof Node){
            EscapersLogging.log("MOUSE TRANSPARENT " + ((Node)e.getTarget()).mouseTransparentProperty());
            if (e.getTarget() instanceof AnchorPane){
                EscapersLogging.log("WIDTH " + ((AnchorPane)e.getTarget()).widthProperty());
            }
        }
        if (e.getTarget() instanceof Node){

        }
    }
    
    /**
     * Returns the holder of whichever slide-out has the highest child index in _fullcontent, which
     * is the one drawn in front. A holder missing from _fullcontent has index -1 and can never
     * win.
     */
    private Node findLastSlideOut() {
        int last = -1;
        AerController cout  = null;
        for (AerController c: allSlideOuts()){
            int ind = _fullcontent.getChildren().indexOf(c.getParent());
            if (ind > last){
                last = ind;
                cout = c;
            }
        }
        return cout.getParent();
    }


    /**
     * Pass the server through to the welcome screen, 
     * it can decide what to do with it.
     * @param s the server to pass around.
     */
    void editServer (AerServer s) {
        _welcomecontrol.editServer(s);
    }

    private void sizeUpSlideOuts() {
        // The same width is given to every source panel, to _slideOut and to the main slide
        // panel's root. Setting pref, min and max to the same value keeps the layout from
        // stretching or shrinking them.
        double w = sourcePanelWidth();
        for (AerSlideOutController c : allSlideOuts()){
            c.setWidth (w);
        }
        
        _slideOut.setPrefWidth(w);
        _slideOut.setMaxWidth(w);
        _slideOut.setMinWidth(w);
        
        _mainSlidePanel.rootView().setPrefWidth(w);
        _mainSlidePanel.rootView().setMaxWidth(w);
        _mainSlidePanel.rootView().setMinWidth(w);
    }
    
    private void addTab(Tab t) {
        // Tab content is kept out of focus traversal, so keyboard focus moves inside the editor
        // rather than onto its container.
        t.getContent().setFocusTraversable(false);
        // The intro tab is always added and selected. Any other tab is added only while
        // registration permits use, and otherwise the user sees a dialog and the tab is discarded.
        if (t.getUserData() instanceof AerIntroTab){
            //intro is an exception to the trial restriction.
            _tabs.getTabs().add(t);
            SingleSelectionModel<Tab> selectionModel = _tabs.getSelectionModel();
            // selectLast works because the new tab was just appended, so the tab that was opened
            // becomes the visible one.
            selectionModel.selectLast();
        }else{
            if (!Aer.AerApp.registration().permittedToUse()){
                //show dialog saying your trial is expired.
                AerDialogs.showSimpleInfoDialog("Your trial is expired","Please purchase Aer to continue using it.");
                return;
            }
            _tabs.getTabs().add(t);
            SingleSelectionModel<Tab> selectionModel = _tabs.getSelectionModel();
            selectionModel.selectLast();
        }
    }

    /**
     * Display a new window of the logging done internally.
     */
    void showInternalLogging() {
        // Each call opens a separate logging window. Nothing here keeps a reference, so repeated
        // calls stack up windows.
        Stage stage = new Stage();

        stage.setMinHeight(300.0);
        stage.setMinWidth(600.0);
        stage.setWidth(500.0);
        stage.setHeight(400.0);
        stage.setX(100.0);
        stage.setY(100.0);

        AerInternalLoggingWindow loggingWindow = (AerInternalLoggingWindow)new UIHelper().createControllerOfType(AerInternalLoggingWindow.class);

        Scene scene = new Scene(loggingWindow.rootView());
        stage.setTitle("Aer Internal Logging");
        stage.initStyle(StageStyle.UNIFIED);
        stage.setScene(scene);
        stage.show();
    }

    /**
     * Sets the stage for the controller.
     */
    void setStage(Stage stage) {
        // The resize listeners are attached to this stage as soon as it is known, so the clip
        // updates begin with the first resize.
        _stage = stage;
        sortOutSizeListeners();
    }

    /**
     *
     * @return the stage
     */
    Stage getStage() {
        return _stage;
    }

    /**
     * Shows a save dialog.
     * @param s the title to display in the save bar for the prompt.
     * @param filename the initial file name, or null for none.
     * @return the file chosen. If null, then no file was chosen.
     */
    File saveFileChooser(String s, String filename) {

        FileChooser fileChooser = new FileChooser();

        fileChooser.setTitle(s);

        if (filename != null) {
            fileChooser.setInitialFileName(filename);
        }

        // showSaveDialog blocks until the dialog closes, so the flag is true for exactly as long
        // as the dialog is open. The returned file is null when the user cancels.
        setShowingFileDialog(true);
        File f = fileChooser.showSaveDialog(getStage());
        setShowingFileDialog(false);

        return f;
    }
    /**
     * Shows a save dialog.
     * @param s the title to display in the save bar for the prompt.
     * @return the file chosen. If null, then no file was chosen.
     */
    File saveFileChooser (String s){
        return saveFileChooser(s,null);
    }

    /**
     * Records whether a file dialog is currently showing.
     * @param b true while a file dialog is showing.
     */
    void setShowingFileDialog(boolean b) {
        _showingFileDialog = b;
    }
    
    /**
     * Is a file dialog currently showing?
     * @return true if the dialog is showing.
     */
    boolean showingFileDialog (){
        return _showingFileDialog;
    }

    /**
     * Returns the scene of the stage.
     * @return the scene.
     */
    Scene getScene() {
        return getStage().getScene();
    }

    void setupDimmer(){
    }

    /**
     * @return the AerTabContentController of the selected tab, or null if none is selected.
     */
    public AerTabContentController currentTab() {
        // The controller is read from the user data of the selected tab's content root, which
        // every add...Tab method sets to the controller. The result is null when no tab is
        // selected.
        if (_tabs.getSelectionModel().getSelectedItem() == null){
            return null;
        }
        return (AerTabContentController) _tabs.getSelectionModel().getSelectedItem().getContent().getUserData();
    }

    /**
     * @return the DatabaseTableViewer of the currently selected tab.
     */
    public AerDatabaseTableViewer currentDatabaseViewerTab() {
        // The cast is unchecked, so another tab type throws ClassCastException. Callers test
        // first, as toggleQueryBuilderOnCurrentDatabaseViewerTab does with
        // currentTabIsDatabaseTableViewer.
        return (AerDatabaseTableViewer)currentTab();
    }

    void showDialog(){
        AerDialogs.showOKCancelDialog("Big fat Quux!","Too fat?");
    }

    //TODO: verification! is it a file or path? Bool isDirectory could solve.
    public void openFileFromPath(String f) {
        // The path is turned into a remote item on the current server, with false passed as the
        // factory's third argument, and then goes through the same routing as any other opened
        // file.
        RemoteFileSystemItem fd = RemoteFileSystemItemFactory.create(f,currentServer(),false);
        openFile(fd);
    }

        /**
     * Opens the file into the editor.
     */
    void openFile(RemoteFileSystemItem fd) {
        // The path is added to the server's recent items and the server is saved before the viewer
        // is chosen, so even a file the user then declines to open is recorded.
        currentServer().recentItems().addPath(fd.fullPath());
        currentServer().save();
        
        // The tests run in order and the first match wins. Script-editable files open in a code
        // tab, HTML in the form builder, and images in the default browser by their server URL.
        // Anything else gets a dialog where the first button opens it in the code editor anyway.
        if (AerFileHelper.isEditableByScriptEditor(fd)) {
            addScriptEditorTab(fd);
        } else if (RemoteFileSystemItemHelper.isHTML(fd)){
            addFormBuilderTab(fd);
        }else if (RemoteFileSystemItemHelper.isImage(fd)) {
            EscapersPlatformSupport.launchURLInDefaultBrowser(currentServer().urlForFile(fd));
        }else {
            // Only BUTTON1 ("Open in Code Editor") does anything. Cancel and any other result
            // leave the file unopened.
            int res = AerDialogs.show3ButtonDialog("Aer might not be able to open this file.","You can try to open it into the Code Editor if you like.","Open in Code Editor","Cancel",null);
            if (res == AerDialogs.BUTTON1){
                openFileInCodeEditor(fd);
            }    
        }
    }
    
    private void addFormBuilderTab(RemoteFileSystemItem fd){
        // Form builder tabs get a dark background on both the tab and its root. The file is set
        // before the root goes into the tab and the tab is added.
        AerFormBuilder formBuilder = (AerFormBuilder) new UIHelper().createControllerOfType(AerFormBuilder.class);
         Tab t = makeTab(fd.getFilename(),formBuilder);
        t.setStyle("-fx-background-color: #484848;");
        formBuilder.rootView().setStyle("-fx-background-color: #484848;");
        formBuilder.setFile(fd);
        formBuilder.rootView().setUserData(formBuilder);
        t.setContent(formBuilder.rootView());
        addTab(t);
    }

    /**
     * Saves the file open in the current editor.
     */
    void save() {
        // Expects a selected tab, since currentTab returns null when none is selected.
        currentTab().save();
    }

    /**
     * Adds a tab viewing the given database table.
     *
     * @param text the table name.
     */
    void addTableViewerTab(String text) {
        // The table name is both the tab title and the table loaded into the viewer, and it is set
        // before addTab runs.
        AerDatabaseTableViewer dbv = (AerDatabaseTableViewer) new UIHelper().createControllerOfType(AerDatabaseTableViewer.class);
        Tab t = makeTab(text, dbv);
        t.setStyle("-fx-background-color: #494949;");
        dbv.rootView().setUserData(dbv);
        dbv.rootView().setStyle("-fx-background-color: #494949;");
        dbv.setTable(text);
        t.setContent(dbv.rootView());
        addTab(t);
    }

    /**
     * Gets the main file manager tree view.
     *
     * @return the AerServerFilesPanel instance.
     */
    public AerServerFilesPanel filesBrowser() {

        // Reaches the file tree through the files slide-out controller. goToFolder, uploadFiles
        // and reportAsComplete all use this route.
        return filesPanel().filesPanel();
    }

    void addTableWizardTab() {
        addTableWizardTab("New Table");
    }

    /**
     * Shows a sheet with the new form options.
     */
    void newForm() {
        // The new-form sheet is loaded and set up before it is shown as a sheet attached to this
        // window.
        AerNewFormWithTemplate newFormSheet = (AerNewFormWithTemplate) Aer.AerApp.loadController(AerNewFormWithTemplate.class);
        newFormSheet.setup();
        AerStageSheeting.showAsSheet(newFormSheet,this);
    }

    /**
     * Bring the files panel onto the screen, if it isn't already.
     */
    private void selectFilesTab() {
        // Raises the files panel above the other slide-outs, so newFolder and newFile act where
        // the user can see the result.
        mainWindow().bringSlideOutToFront(_filesPanel);
    }

    void newFolder() {
        selectFilesTab();
        _filesPanel.filesPanel().newFolder(null);
    }

    //TODO: reverse the logic here, so we do this into the focussedNode().
    void copy(){
        // The focus owner decides the action. Text fields and AerTableView copy directly, a
        // WebView with no user data is a preview whose selected text is copied, and a WebView
        // holding a ScriptEditor forwards to it. Other focused nodes do nothing.
        Node n = getFocusedNode();
        if(n != null){
            EscapersLogging.log(n.getClass().toString());
            if (n instanceof TextField){
                EscapersClipboard.copy((TextField)n);
            }else if (n instanceof AerTableView){
                ((AerTableView)n).copy();
            }else if (n instanceof WebView){
                //check for userdata - if nil, is a preview. If = know (ie ScriptEditor) do it
                if (n.getUserData() == null){
                    String s = AerFXWebViewHelper.selectedText((WebView)n);
                    EscapersLogging.log("COPUED FROM WEBVIEW: " + s);
                    EscapersClipboard.copy(s);
                }else if (n.getUserData() instanceof ScriptEditor){
                    ((ScriptEditor)n.getUserData()).copyClick();
                }

            }
        }
    }

     //TODO: reverse the logic here, so we do this into the focussedNode().
   void cut(){
        // Cut handles only text fields and script-editor web views. Tables and preview web views
        // are left alone.
        Node n = getFocusedNode();
        // instanceof is false for null, so no focus means nothing happens.
        if(n instanceof TextField){
            EscapersClipboard.cut((TextField)n);
        }else if (n instanceof WebView && n.getUserData() instanceof ScriptEditor){
            ((ScriptEditor)n.getUserData()).cutClick();
        }
    }

    //TODO: reverse the logic here, so we do this into the focussedNode().
   void paste(){
        // Text fields paste directly. A preview WebView with no user data gets a simulated user
        // paste on the scene, and a ScriptEditor WebView forwards to the editor.
        Node n = getFocusedNode();
        if(n != null){
            if (n instanceof TextField){
                EscapersClipboard.paste((TextField)n);
            }else if (n instanceof WebView){
                //check for userdata - if nil, is a preview. If = know (ie ScriptEditor) do it
                if (((WebView) n).getUserData() == null){
                    EscapersLogging.log("Simulate paste into web view...");
                    EscapersClipboard.simulateUserPaste(getScene());
                }else if (n.getUserData() instanceof ScriptEditor){
                    ((ScriptEditor)n.getUserData()).pasteClick();
                }
            }
        }
    }


    /**
     * Makes an instance of DatabaseAccess for this servers database.
     *
     * @see {@link DatabaseAccess}.
     * @return the instance.
     */
    DatabaseAccess createADatabaseAccess() {
        // Each call builds a new DatabaseAccess bound to whatever server is current at that
        // moment.
        return new DatabaseAccess(currentServer());
    }

    /**
     * Returns a new tab with the graphic set up for the text provided.
     * @param text
     * @param tabcontroller
     * @return 
     */
    private Tab makeTab(String text,AerTabContentController tabcontroller) {
        // The Tab's own text stays empty because the title is drawn by the AerTabHeader graphic.
        // The header, the tab and the controller are cross-linked so that each can be reached from
        // the others.
        Tab t = new Tab("");
        AerTabHeader header= (AerTabHeader)  new UIHelper().createControllerOfType(AerTabHeader.class);
        header.setText(text);
        setTabHeaderIcon(header,tabcontroller);
        header.setTabContentController(tabcontroller);
        // showTabsList reads this user data to get the tab's title.
        header.rootView().setUserData(header);

        // allTabs and closeAllTabs read the controller from the Tab's user data, while currentTab
        // reads it from the content root. Callers must set both.
        t.setUserData(tabcontroller);
        t.setGraphic(header.rootView());
        tabcontroller.setTab(t);

        return t;
    }

    /**
     * Fires the current tab contents into a browser.
     */
    void openCurrentURLInBrowser() {
        // Only form builder and script editor tabs can be previewed. Other tab types, or no tab at
        // all, do nothing.
        if (currentTab() instanceof AerFormBuilder) {
            ((AerFormBuilder) currentTab()).previewURLInDesktopBrowser();
        } else if (currentTab() instanceof AerScriptEditor){
            ((AerScriptEditor) currentTab()).previewURLInDesktopBrowser();
        } 
    }



    void reportSize() {
        // Logs the stage size and the current tab's root size. It needs a selected tab.
        EscapersLogging.log("STAGE : " + getStage().getWidth() + " x " + getStage().getHeight());
        EscapersLogging.log("CURRENT TAB : " + currentTab().rootView().getWidth() + " x " + currentTab().rootView().getHeight());
    }

    /**
     * Is the current tab a form builder?
     * @return true if the current tab is a form builder.
     */
    public boolean currentTabIsFormBuilder() {
        // Returns false when no tab is selected and otherwise checks the controller's type. The
        // two other currentTabIs methods below follow the same pattern.
        if (currentTab() == null){
            return false;
        }
        if (currentTab() instanceof AerFormBuilder){
            return true;
        }
        return false;
    }

    /**
     * Is the current tab a log viewer?
     * @return true if the current tab is a log viewer.
     */
    public boolean currentTabIsLogViewer() {
        if (currentTab() == null){
            return false;
        }
        if (currentTab() instanceof AerLogViewer){
            return true;
        }
        return false;
    }
    
        /**
     * Is the current tab a database table viewer?
     * @return true if the current tab is a database table viewer.
     */
    public boolean currentTabIsDatabaseTableViewer() {
        if (currentTab() == null){
            return false;
        }
        if (currentTab() instanceof AerDatabaseTableViewer){
            return true;
        }
        return false;
    }
    
                 //TODO: REVERSE THE LOGIC, DISPATCH TO THE FOCUSSEDNODE.
   void selectAll() {
        Node n = getFocusedNode();
        if(n != null){
            if (n instanceof TextField){
                UIHelper.selectAll((TextField)n);
            }else if (n instanceof AerTableView){
                ((AerTableView)n).selectAll();
            }else if (n instanceof WebView && n.getUserData() instanceof ScriptEditor){
                ((ScriptEditor)n.getUserData()).selectAllClick();
            }
        }
    }

    void addImportTab(String s) {
        AerDataImporter importer = (AerDataImporter) new UIHelper().createControllerOfType(AerDataImporter.class);
        Tab t = makeTab(s, importer);
        t.setStyle("-fx-background-color: #FFFFFF;");
        importer.rootView().setUserData(importer);
        importer.rootView().setStyle("-fx-background-color: #FFFFFF;");
        t.setContent(importer.rootView());
        addTab(t);
        importer.setup();
    }

    boolean closeServer() {
        _closeInProgress = true;
        // The tabs are asked to close first. Only when all of them agree is the welcome screen
        // brought back, the server panel closed, the tab controls faded and the server cleared. On
        // a cancel the server stays open and false is returned.
        if (closeAllTabs() == true){
            showWelcome();
            closeServerPanel();
            hideTabControls(true);
            _closeInProgress = false;
            // _server is cleared last, so the steps above can still read the current server while
            // they run.
            _server = null;
            return true;
        }
        _closeInProgress = false;
        return false;
    }

    /**
     * Close up all the tabs in the application. If any 
     * of the prompts come up empty, then this will stop
     * still in a nice state and return false.
     * @return true if all tabs closed ok.
     */
    private boolean closeAllTabs() {
        // Loops over a copy of the tab list, so tabs removed during closeRequested don't disturb
        // the loop. The first CANCEL stops it, and tabs already closed stay closed.
        for (Tab t : new ArrayList<>(_tabs.getTabs())){
            AerTabContentController controller = ((AerTabContentController) t.getUserData());
            AerTabContentController.AerCloseRequestResult res = controller.closeRequested();
            if (res == AerTabContentController.AerCloseRequestResult.CANCEL){
                return false;
            }
        }
        return true;
    }

    private void showWelcome() {
        // Clears the blur that fadeOutWelcome applied, makes the welcome view clickable again and
        // fades it from 0 to full opacity over 500 ms.
        _welcomecontrol.rootView().setEffect(null);
        _welcome.setMouseTransparent(false);
        _welcomecontrol.rootView().setMouseTransparent(false);
        EscapersAnimation.animateOpacity(_welcomecontrol.rootView(),0.0,1.0,0.0,500.0);
    }

    void redo() {
        // Only an AerScriptEditor tab passes this test, so currentScriptEditor returns that tab
        // itself. An editor embedded in a form builder is not reached here.
        if (currentTab() instanceof AerScriptEditor) {
            currentScriptEditor().redo();
        }
    }

    void undo() {
        if (currentTab() instanceof AerScriptEditor) {
            currentScriptEditor().undo();
        }
    }

    private HashMap windowPos() {
        // The keys X, Y, W and H must match the ones restoreWindowPos reads back.
        HashMap<String,Double> h = new HashMap<>();
        h.put("X",getStage().getX());
        h.put("Y",getStage().getY());
        h.put("W",getStage().getWidth());
        h.put("H",getStage().getHeight());
        return h;
    }

    /**
     * Called when the main window (Aer) is told to be closed. Gives 
     * us a chance to save any window positions, then close up.
     * @return true when we are arrived at a consensus decision on the 
     * question "Should I close?"
     */
    boolean closing() {
        // The window position is saved before the tabs are asked. A true result means every tab
        // accepted the close.
        saveWindowPos();
        return closeAllTabs();
    }

    private void setTabHeaderIcon(AerTabHeader header,AerTabContentController tabcontroller) {
        // Chooses the header icon by controller type, and a few types also get a grey tone. A type
        // that matches no branch keeps the header's default icon.
        if (tabcontroller instanceof AerScriptEditor){
            header.setIcon(FontAwesomeIcon.CODE);
        }else if (tabcontroller instanceof AerDatabaseTableViewer){
            header.setIcon(FontAwesomeIcon.CUBE);
        }else if (tabcontroller instanceof AerFormBuilder){
            header.setIcon(FontAwesomeIcon.PAPER_PLANE_ALT);
        }else if (tabcontroller instanceof AerCreateTableWizard){
            header.setIcon(FontAwesomeIcon.ROCKET);
            header.setTone("#696969");
        }else if (tabcontroller instanceof AerTableSchemaEditor){
            header.setIcon(FontAwesomeIcon.CUBE);
            header.setTone("#696969");
        }else if (tabcontroller instanceof AerDataImporter){
            header.setIcon(FontAwesomeIcon.FILE_TEXT_ALT);
            header.setTone("#696969");
        }else if (tabcontroller instanceof AerRestoreBackup){
            header.setIcon(FontAwesomeIcon.ROCKET);
            header.setTone("#696969");
        }else if (tabcontroller instanceof AerLogViewer){
            header.setIcon(FontAwesomeIcon.BUG);
        }else if (tabcontroller instanceof AerIntroTab){
            header.setIcon(FontAwesomeIcon.ROCKET);
            header.setTone("#696969");
        }
    }

    void addTableSchemaEditorTab(String tableName) {
        AerTableSchemaEditor schemaEditor = (AerTableSchemaEditor) new UIHelper().createControllerOfType(AerTableSchemaEditor.class);
        Tab t = makeTab("Edit Schema: " + tableName,schemaEditor);
        t.setStyle("-fx-background-color: #EBE2D8;");
        schemaEditor.rootView().setUserData(schemaEditor);
        schemaEditor.rootView().setStyle("-fx-background-color: #EBE2D8;");
        t.setContent(schemaEditor.rootView());
        addTab(t);
        // The table name is given to the schema editor before its setup runs, after the tab is
        // already in the pane.
        schemaEditor.setTable(tableName);
        schemaEditor.setup();
    }

    public Node getFocusedNode() {
        // The scene's current focus owner, or null when nothing has focus. copy, cut, paste and
        // selectAll all dispatch on it.
        return getScene().focusOwnerProperty().getValue();
    }

    //TODO: get a result here from the remote save..
    void backupCurrentDatabase() {

        // A null file means the user cancelled the save dialog, and nothing else happens.
        File f  = AerFileDialogs.saveDialog(getStage(), AerFileDialogs.databaseBackupFilter());
        if (f ==null){
            return;
        }
        showProgressDialog();
        // The dialog opens with the value -2 passed to AerDialogs as the progress.
        updateProgressDialog("Backing up...","Aer is backing up  database '" + currentServer().databaseName()  + "' and all tables within, please wait.",-2);
        //start a thread to do the backup.
        Thread t = new Thread((()->{
            AerDatabaseBackup.backup(currentServer(),f,currentServer().databaseName(),this);
            // Closing the dialog is a UI change, so it is posted back to the JavaFX thread.
            Platform.runLater(()-> mainWindow().closeProgressDialog());
        }));
        t.setName("BACKUPCURRENTDATABASE");
        t.start();
    }

    void createDatabase() {
        // A null result means the entry was cancelled. A success dialog appears and the database
        // menu refreshes only when createDatabase returns something other than FAILURE.
        String res = AerDialogs.showTextEntryDialog("Please enter a name for the new database","The database name should contain only alphanumeric characters, with no spaces.","my_new_database");
        if (res!= null){
            DatabaseAccess dba = new DatabaseAccess(currentServer());
            int r = dba.createDatabase(res);
            if (r!=DatabaseAccess.FAILURE){
                AerDialogs.showSimpleInfoDialog("Database created","Created database '" + res + "', you may now use create tables within it.");
                dbBrowser().updateDatabaseMenu();
            }
        }
    }

    void showAboutDialog() {
        // The About content is shown in a detached PopOver centred on screen and owned by this
        // stage.
        PopOver pop = new PopOver();
        AerAbout about = (AerAbout) new UIHelper().createControllerOfType(AerAbout.class);
        pop.setContentNode(about.rootView());
        pop.setDetached(true);
        pop.centerOnScreen();
        pop.setTitle("About Aer");
        pop.show(getStage());
    }

    void restoreDatabaseBackup() {
        // The restore controller is set up after its tab is added, and then it asks the user for
        // the backup file to restore.
        AerRestoreBackup restore = (AerRestoreBackup) new UIHelper().createControllerOfType(AerRestoreBackup.class);
        Tab t = makeTab("Restore Backup", restore);
        t.setStyle("-fx-background-color: #FFFFFF;");
        restore.rootView().setUserData(restore);
        restore.rootView().setStyle("-fx-background-color: #FFFFFF;");
        t.setContent(restore.rootView());
        addTab(t);
        restore.setup();
        restore.requestBackupPath();
    }

    void closeCurrentTab() {
        // The close result is not used here, and a selected tab is required.
        currentTab().closeRequested();
    }

    //TODO: get a result here from the remote save..
    void backupAllDatabases() {
        // A null file means the save dialog was cancelled, and nothing else happens.
        File f  = AerFileDialogs.saveDialog(getStage(), AerFileDialogs.databaseBackupFilter());
        if (f==null){
            return;
        }
        showProgressDialog();
        updateProgressDialog("Backing up...","Aer is backing up all databases on the server, please wait.",-2);

        Thread t = new Thread((()->{
            // The database count returned by the backup goes into the activity report. Closing the
            // dialog and reporting both run on the JavaFX thread.
            final int databases = AerDatabaseBackup.backupAllDatabasesOnServer(currentServer(),f,this);
            Platform.runLater(()-> {
                mainWindow().closeProgressDialog();
                Aer.AerApp.reporting().reportActivity(AerReporting.INFORMATIONAL,AerReporting.MULTIPLEDATABASEACTIVITY, "Backed up all databases on server.","Backed up " + databases + " databases." );
            });
        }));
        t.setName("BACKUPALLDATABASES");
        t.start();
    }

    /**
     * A list of all open tabs as AerTabContentController instances.
     * @return 
     */
    public ArrayList <AerTabContentController> allTabs(){
        // Builds a new list of controllers in tab-pane order from each Tab's user data, so later
        // changes to the pane don't touch the returned list.
        ArrayList <AerTabContentController> tabs = new ArrayList <AerTabContentController>();
        for (Tab t : _tabs.getTabs()){
            tabs.add((AerTabContentController)t.getUserData());
        }
        return  tabs;
    }

    void createNewTable() {
        addTableWizardTab();
    }

    void minimize() {
        getStage().setIconified(true);
    }

    void nextTab() {
        _tabs.getSelectionModel().selectNext();
    }

    void previousTab() {
        _tabs.getSelectionModel().selectPrevious();
    }

    //TODO: if a switch from true to false occurs, then disable all tabs, and file panel. Also the info icon
    public boolean serverIsOpen() {
        // A server counts as open exactly while _server is non-null, from openServer until a
        // successful closeServer.
        return currentServer() != null;
    }

    void toggleQueryBuilderOnCurrentDatabaseViewerTab() {
        // Checking the type first keeps the cast in currentDatabaseViewerTab from failing on other
        // tab types.
        if (currentTabIsDatabaseTableViewer()){
            currentDatabaseViewerTab().toggleShowQueryBuilder();
        }

    }

    private void showOrHideSourcePane (){
        // The clip is reset on every show or hide.
        setupCurveCornerClip ();

        // Opening rotates the sidebar button from 0 to -180 degrees over 500 ms and moves _main's
        // left edge to the panel width (300), so the content sits beside the panel. Closing runs
        // the rotation back and returns the left edge to 0. The Mac side rectangle is shown or
        // hidden with the pane.
        if (_showingSourcePane) {
            if (OsUtils.isMac()){
                _sideRect.setVisible(true);
                AerDialogs.showSideRect();
            }

            _slideOutButton.setRotate(0);
            EscapersAnimation.animateRotate(_slideOutButton, 500.0,0.0,-180.0);
            
            AnchorPane.setLeftAnchor(_main,sourcePanelWidth());
            _slideOut.setMouseTransparent(true);
        } else {
            if (OsUtils.isMac()){
                _sideRect.setVisible(false);
                AerDialogs.hideSideRect();
            }
            
            _slideOutButton.setRotate(-180);
            EscapersAnimation.animateRotate(_slideOutButton, 500.0,0.0,180.0);
            
            AnchorPane.setLeftAnchor(_main,0.0);
            _slideOut.setMouseTransparent(true);
            
        }


    }

    void showServerPanel() {
        // The flag is set before showOrHideSourcePane reads it, and the slide panel then opens to
        // match.
        _showingSourcePane = true;
        showOrHideSourcePane();
        _mainSlidePanel.open(); 
    }

    void closeServerPanel() {
        // The flag is cleared before showOrHideSourcePane reads it, so the layout returns to full
        // width while the panel closes.
        _showingSourcePane = false;
        showOrHideSourcePane();
         _mainSlidePanel.close();
    }

    void toggleServerPanel() {
        // Toggling the panel first and then flipping the flag keeps both in step, as long as they
        // were in step before.
        _mainSlidePanel.toggle();
        _showingSourcePane = !_showingSourcePane;

        showOrHideSourcePane();
    }

    void newFile() {
        selectFilesTab();
        _filesPanel.filesPanel().newFile();
    }

    AerFormBuilder currentFormBuilder() {
        return (AerFormBuilder)currentTab();
    }

    /**
     * Show the global progress dialog.
     */
    void showProgressDialog(){
        AerDialogs.initProgressDialog();
    }

    /**
     * Closes the main progress dialog (global).
     */
    void closeProgressDialog(){
        AerDialogs.closeProgressDialog();
    }

    void updateProgressDialog (final String title, final String message, final int i) {
        // The value is logged and then passed to AerDialogs unchanged.
        EscapersLogging.log("PROGRESS: " + title + " " + i );
        AerDialogs.updateProgressDialog (title,message, i);
    }

    void updateProgressDialog (final String title, final String message, final int amount,final int total) {
        // Converts a count into a percentage. For example, 3 of 12 gives 100.0/12 × 3 = 25. When
        // total is 0 the division gives Infinity, which the int cast turns into Integer.MAX_VALUE,
        // or into 0 when amount is also 0.
        updateProgressDialog(title,message,(int)(100.0/total*amount));
    }
    
    //Called from the delegated backup.

    @Override
    public void reportProgress(final int prog, final int total,String title, String message) {
        // Called on the backup or upload thread. runAndWait pushes the update onto the JavaFX
        // thread and holds the caller until it has run. The percentage uses the same formula as
        // the overload above. Interruption or failure is only logged.
        try {
            EscapersFXUtilities.runAndWait(()->

                        updateProgressDialog(title, message,(int)(100.0/total*prog))

        );
        } catch (InterruptedException ex) {
            Logger.getLogger(MainWindow.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ExecutionException ex) {
            Logger.getLogger(MainWindow.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

   void userOpenedServer(AerServer server) {
        // With a server open, the user must confirm, where BUTTON2 is "Open Server". The new
        // server opens only after closeServer succeeds. With no server open it opens at once.
        if (serverIsOpen()){
            int res = AerDialogs.show3ButtonDialog("Are you sure you want to open server \"" + server.prettyName() + "\"?","The current server \"" + currentServer().prettyName() + "\" will be closed.","No","Open Server",null);
            if (res == AerDialogs.BUTTON2){
                // A cancelled tab keeps the current server open.
                if (closeServer()){
                    openServer(server);
                }
            }
        }else{
            //no server currently open.
            openServer(server);
        }
    }

    /**
     * This requests that the log for the server be added to the
     * view, and the current log be opened.
     */
    void showServerLogs() {
        AerLogViewer logViewer = (AerLogViewer) new UIHelper().createControllerOfType(AerLogViewer.class);
        Tab t = makeTab("Logs",logViewer);
        t.setStyle("-fx-background-color: #63666a;");
        logViewer.rootView().setStyle("-fx-background-color: #63666a;");
        logViewer.rootView().setUserData(logViewer);
        t.setContent(logViewer.rootView());
        addTab(t);
        logViewer.refresh();
    }
    
    AerScriptEditor currentScriptEditor() {
        // Gives the script editor for the current tab, which is the tab itself or the editor
        // inside a form builder. Any other tab, or none, gives null.
        if (currentTabIsScriptEditor()){
            return (AerScriptEditor)currentTab();
        }
        if (currentTabIsFormBuilder()){
            return currentFormBuilderTab().scriptEditor();
        }
        return null;
    }

    AerServerDBPanel dbBrowser() {
        return dbPanel().dbBrowser();
    }

    private void sortOutSizeListeners() {
        //update clip when target widht is known.
        _stage.widthProperty().addListener((ObservableValue<? extends Number> observableValue, Number oldSceneWidth, Number newSceneWidth) -> {
            EscapersLogging.log("sortOutSizeListeners Width: " + newSceneWidth);
            resizeSourcePanelClips();
            sizeChanged();
        });
        //update clip when target height is known.
        _stage.heightProperty().addListener((ObservableValue<? extends Number> observableValue, Number oldSceneHeight, Number newSceneHeight) -> {
            EscapersLogging.log("sortOutSizeListeners Height: " + newSceneHeight);
            resizeSourcePanelClips();
            sizeChanged();
        });
    }

    private void resizeSourcePanelClips() {
        for (AerSlideOutController s : allSlideOuts()){
            s.updateClip();
        }
    }

    void goToFolder() {
        // The sheet's AerRunnable gets the typed path through getArg when the user presses Go and
        // hands it to the file tree.
        AerDialogs.showTextEntrySheet("Go to the folder: ","Enter the path of a folder on your server","Go","Cancel", new AerRunnable(){
            @Override
            public void run(){
                EscapersLogging.log("GO TO FOLDER...");
                MainWindow.this.filesBrowser().goToFolder(getArg());
            }
        });
    }

    void openFromPath() {
        // The typed path goes to openFileFromPath, so it takes the same routing by file type as a
        // file opened from the browser.
        AerDialogs.showTextEntrySheet("Open file from path","Enter the path of a file on your server. \nHTML files will be opened in the Form Builder, and PHP files in the Code Editor.","Open","Cancel", new AerRunnable(){
            @Override
            public void run(){
                EscapersLogging.log("OPEN FILE...");
                MainWindow.this.openFileFromPath(getArg());
            }
        });
    }

    void switchToFiles() {
        //bring to front
        _filesPanel.bringToFront(null);
    }
    
    void switchToDatabase() {
        //bring to front
        _dbPanel.bringToFront(null);
    }
    
    void switchToActivity() {
        _activityPanel.bringToFront(null);
    }

    void goToEnclosingFolder() {
        _filesPanel.filesPanel().goUpFolderLevel();
    }

    void goToHome() {
        _filesPanel.filesPanel().goHome();
    }

    private void setupCurveCornerClip(){
        _main.setClip (null);
    }

    private Path buildTabsClip() {
        Path t = new Path();
        t.setFill(Color.RED);
        t.setStroke(Color.ALICEBLUE);
        t.setStrokeType(StrokeType.INSIDE);
        t.setStrokeWidth(2);
        t.getElements().add(new MoveTo(0,32));
        
        
        t.getElements().add(new ArcTo(10,10,50,9,26,false,true));
        t.getElements().add(new LineTo(10,-10));
        t.getElements().add(new LineTo(6000,-10));
        t.getElements().add(new LineTo(6000,4000));
        t.getElements().add(new LineTo(0,4000));
        t.getElements().add(new ClosePath());
        
        return t;
    }

    private boolean sourcePanelShowing() {
        return _showingSourcePane;
    }

    void openFileInCodeEditor(RemoteFileSystemItem fd) {
        addScriptEditorTab (fd);
    }


    public void adjustForRegoStatus() {
        // Registered copies drop the register menu item and the badge. Unregistered copies get a
        // dialog after eight seconds, saying either that the trial expired or how many days are
        // left. In both dialogs BUTTON3 registers and BUTTON2 opens the buy page.
        if (Aer.AerApp.registration().isRegistered()){
            AerDialogs.removeRegisterMenuItem();
            _welcomecontrol.hideRegoBadge();
        }else{
            if (Aer.AerApp.registration().trialExpired()){
                Runnable r = () -> {
                    int res = AerDialogs.show3ButtonDialog("Your trial of Aer has expired.", "Please consider registering Aer.", "OK", "Buy Aer", "Register Aer");
                    if (res == AerDialogs.BUTTON3) {//register
                        register();
                    }else if (res == AerDialogs.BUTTON2){
                        buy();
                    }
                };
                // The dialog is scheduled to run on the UI thread after the delay rather than
                // shown at once.
                UIHelper.runInSecondsInUI(8.0, r);
            }else{
                //a reminder box, shown after a delay
                int days = Aer.AerApp.registration().daysLeftInTrial();
                Runnable r = () -> {
                    int res = AerDialogs.show3ButtonDialog("You have " + days + " days left in your trial.", "Please consider registering Aer.", "OK", "Buy Aer", "Register Aer");
                    if (res == AerDialogs.BUTTON3) {//register
                        register();
                    }
                    if (res == AerDialogs.BUTTON2){
                        buy();
                    }
                };
                UIHelper.runInSecondsInUI(8.0, r);
            }
        }
        
    }

    void buy() {
        Aer.AerApp.buyNow();
    }

    void register() {
         AerStageSheeting.showAsSheet(Aer.AerApp.loadController(AerRego.class),this);
    }
    
    void uploadFiles(List<File> files) {
        //uploads the files into the current folder
        AerUploadManager uploader = new AerUploadManager();
        // This window is both the progress reporter and the GUI delegate, so progress, overwrite
        // questions and completion all come back through the methods below. The destination is
        // whatever folder the file tree shows at this moment.
        uploader.setProgressReporting(this);
        uploader.setFilesToUpload(files);
        uploader.setServer(currentServer());
        uploader.setDestination(filesBrowser().currentFolder());
        uploader.setGUIDelegate(this);
        // The progress dialog opens before the upload starts, and reportAsComplete closes it.
        AerDialogs.initProgressDialog();
        uploader.start();
    }
    
    void checkForUpdates(){
        AerStageSheeting.showAsSheet(Aer.AerApp.loadController(AerCheckForUpdates.class),this); 
    }

    void openFileInFormBuilder(RemoteFileSystemItem fd) {
        addFormBuilderTab(fd);
    }
    
    @Override
    public void reportAsComplete() {
        try {
            // Runs on the upload thread. It blocks until the JavaFX thread has closed the progress
            // dialog and refreshed the file tree, so the new files appear once the upload ends.
            EscapersFXUtilities.runAndWait(()->{
                AerDialogs.closeProgressDialog();
                filesBrowser().refresh();
            });
        } catch (InterruptedException ex) {
            Logger.getLogger(MainWindow.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ExecutionException ex) {
            Logger.getLogger(MainWindow.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    @Override
    public ShouldOverWriteFile requestPermissionToOverwrite(String name, String folder) {
        try {
            // Runs on the upload thread. The three-button dialog is shown on the JavaFX thread,
            // and the answer is stored in the window's field and read back after runAndWait
            // returns. "Overwrite" maps to OVERWRITE, "Overwrite All" to OVERWRITEALL, and "No" or
            // any other result to DONOTOVERWRITE.
            EscapersFXUtilities.runAndWait(()->{
                int res = AerDialogs.show3ButtonDialog("The file " + name + " already exists.", "Would you like to overwrite it?", "Overwrite","Overwrite All", "No");
                if(res == AerDialogs.BUTTON1){
                    mainWindow().setPermissionRequestResult(ShouldOverWriteFile.OVERWRITE);
                }else if (res == AerDialogs.BUTTON2){
                    mainWindow().setPermissionRequestResult(ShouldOverWriteFile.OVERWRITEALL);
                }else{
                    mainWindow().setPermissionRequestResult(ShouldOverWriteFile.DONOTOVERWRITE);
                }
            });
        } catch (InterruptedException ex) {
            Logger.getLogger(MainWindow.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ExecutionException ex) {
            Logger.getLogger(MainWindow.class.getName()).log(Level.SEVERE, null, ex);
        }
        // If runAndWait is interrupted or fails, no new answer is stored and the field's earlier
        // value is returned.
        return mainWindow().getPermissionRequestResult();
    }

    private void setPermissionRequestResult(ShouldOverWriteFile s) {
        _permissionRequestResult = s;
    }
    
    private ShouldOverWriteFile getPermissionRequestResult() {
        return _permissionRequestResult;
    }
    
    /**
     * None of the files in this list are directories.
     * @param files
     * @return 
     */
    private ArrayList<File> removeDirs(List<File> files) {
        ArrayList<File> a = new ArrayList<File>();
        for (File f: files){
            if (f.isFile()){
                a.add(f);
            }
        }
        return a;
    }

    void revertToSaved() {
       // Only BUTTON2 ("Reload") reverts. "Keep My Changes" leaves the tab as it is.
       int res = AerDialogs.show3ButtonDialog("Are you sure you want to revert to the saved version of this file?","All changes since the last time you saved, will be lost.","Keep My Changes","Reload",null);
       if(res == AerDialogs.BUTTON2){
           currentTab().revertToSaved();
       }
    }

    void setColorDelegate(IAerColorReceiverDelegate c) {
        // Only one receiver is kept, and each call replaces the previous one.
        _colorReceiverDelegate = c;
    }

    void getInfo(RemoteFileSystemItem fd) {
        // The info sheet gets the file before it is shown attached to this window.
        AerGetInfo info = (AerGetInfo) Aer.AerApp.loadController(AerGetInfo.class);
        info.setFile(fd);
        AerStageSheeting.showAsSheet(info,this);
    }

    private void addIntro(){
        //find the intro if it exists, and select it.
        if (isIntroOpen()){
            selectFirstIntroTab ();
            return;
        }
        // While closeServer is running, no intro is created, so the tabs it closes don't spawn a
        // new one.
        if (_closeInProgress){
            return;
        }
        // The intro is built like any other tab. addTab lets it through even when the trial has
        // expired.
        AerIntroTab intro = (AerIntroTab) new UIHelper().createControllerOfType(AerIntroTab.class);
        Tab t = makeTab("Aer Introduction",intro);
        t.setStyle("-fx-background-color: #FFFFFF;");
        intro.rootView().setUserData(intro);
        intro.rootView().setStyle("-fx-background-color: #FFFFFF;");
        t.setContent(intro.rootView());
        addTab(t);
    }

     boolean isIntroOpen() {
        // Returns true when any open tab's controller is an AerIntroTab.
        for (AerTabContentController t  : allTabs()){
            if (t instanceof AerIntroTab){
                return true;
            }
        }
        return false;
    }
     
     boolean hasATabOtherThanIntroOpen () {
         // Returns true when at least one open tab is not the intro, and false when there are no
         // tabs or only intro tabs.
         for (AerTabContentController t  : allTabs()){
            if (!(t instanceof AerIntroTab)){
               return true;
            }
        }
        return false;
     }

    void closeTab(Tab tab) {
        // Removing the last tab brings the intro back through addIntro, except while a server
        // close is in progress.
        tabs().getTabs().remove(tab);
        if (tabs().getTabs().size()==0){
                addIntro();
         }
    }

    void setupAServer() {
        // With a server open, BUTTON1 ("Close, and setup") starts the close. Server setup goes
        // ahead only if every tab agreed to close.
        if (currentServer()!=null){
            int res = AerDialogs.show3ButtonDialog("To set up a server, we need to close this one.","Are you sure you want to continue?","Close, and setup","No",null);
            if (res == AerDialogs.BUTTON1){
                //close the servre
                if (closeServer()==true){
                    //setup request only when close succeeded.
                    _welcomecontrol.setupAServer();
                }
            }
        }else{
            _welcomecontrol.setupAServer();
        }
    }
    
    boolean serverPanelIsOpen(){
        return _showingSourcePane;
    }

    void help() {
        AerHelp.openHelp();
    }

    public AerLogViewer currentLogViewerTab() {
        return (AerLogViewer) currentTab();
    }

    public AerFormBuilder currentFormBuilderTab() {
        return (AerFormBuilder)currentTab();
    }
    
        
    public boolean  currentTabIsScriptEditor() {
        if (currentTab() instanceof AerScriptEditor){
            return true;
        }
        return false;
    }

    private void showPrefs() {
        AerPrefsSheet sheet  = (AerPrefsSheet)Aer.AerApp.loadController(AerPrefsSheet.class);
        AerStageSheeting.showAsSheet(sheet, this);
    }



    private void selectFirstIntroTab() {
        // Selects the first intro tab in tab order and stops there.
        for (AerTabContentController c : allTabs()){
            if (c instanceof AerIntroTab){
                selectTab(c.getTab());
                return;
            }
        }
        
    }

    void enterFullScreen() {
        AerDialogs.enterFullScreen();
    }

    private void setupTabsShadow() {
        // Adds a small drop shadow under the tab pane.
        DropShadow ds = new DropShadow();
        ds.setColor(Color.web("#000000DD"));
        ds.setWidth(5);
        ds.setHeight(5);
        _tabs.setEffect(ds);
    }

    Window getWindow() {
        return _stage;
    }

    void previewCurrentURLIn(AerInstalledWebBrowser a) {
        if (currentTab() instanceof AerFormBuilder) {
            ((AerFormBuilder) currentTab()).previewURLIn(a);
        } else if (currentTab() instanceof AerScriptEditor){
            ((AerScriptEditor) currentTab()).previewURLIn(a);
        } 
    }

    private void sizeChanged() {
        // Posted with Platform.runLater, so it runs after the resize listener returns and reads
        // the pane's size at that time.
        Platform.runLater(()->{
            resizeSourcePanelClips();
             applyFullWindowClip();
        });
     
    }

    private void applyFullWindowClip() {
        // The clip runs from the pane's origin to twice its current size. For example, at 1100 by
        // 800 it covers 0,0 to 2200,1600, so only content at negative coordinates or beyond that
        // doubled area is cut off.
        _fullcontent.setClip(new Rectangle(0.0,0.0,_fullcontent.getWidth()*2.0,_fullcontent.getHeight()*2.0));
    }

    void printAllChildren() {
        ArrayList<Node> allNodes = UIHelper.getAllNodes(getScene().getRoot());
        for (Node n : allNodes){
            System.out.println(n);
        }
    }

    private void setupTitleBarLogoForWindows() {
        // Places a 20-pixel-high logo, scaled to keep its proportions, into the undecorated title
        // bar with a small offset. It needs the scene to be an UndecoratorScene.
        ImageView im = new ImageView();
        im.setImage(UIHelper.imageForName("aer_title.png"));
        im.setFitHeight(20.0);
        im.setPreserveRatio(true);
        getUndecoratorScene().getUndecorator().getChildren().add(im);
        im.setSmooth(true);
        im.setTranslateX(10.0);
        im.setTranslateY(2.0);
    }

    private UndecoratorScene getUndecoratorScene() {
        // The cast fails unless the stage's scene is an UndecoratorScene. Only the Windows
        // title-bar setup calls this.
        return (UndecoratorScene)getScene();
    }



    void close() {
        getStage().close();
    }

    ArrayList<AerSlideOutController> allSlideOuts (){
        // Returns the three source panels sorted back to front by their holders' index in
        // _fullcontent. The order is worked out fresh on each call, so it follows every
        // bringSlideOutToFront.
        ArrayList<AerSlideOutController> n = new ArrayList<AerSlideOutController>();
        n.add(_activityPanel);
        n.add(_dbPanel);
        n.add(_filesPanel);
        Collections.sort(n, new ZOrderComparator(_fullcontent));
        return n;
    }

  
    
    void moveSlideOutsToPosition (Node thisoneismoving){

                // Each slide-out animates from its current top anchor to the offset for its
                // stacking index, so the rearmost panel sits highest and the frontmost lowest.
                ArrayList<AerSlideOutController> slideouts = allSlideOuts();
                int index = 0;
                for (AerController slideout : slideouts){
                    EscapersAnimation.animateY(slideout.getParent(),AnchorPane.getTopAnchor(slideout.getParent()),slideOutPositionForIndex(index),100.0,100.0,Interpolator.LINEAR);
                    index++;
                 }
        
    }
    
        /**
     * Compares controllers by the order of their parent nodes in a pane.
     */
    class ZOrderComparator implements Comparator {
        /**
         * The pane whose children order defines the stacking.
         */
        Pane _parent;
        ZOrderComparator (Pane parent){
            _parent = parent;
        }
        /**
         * Both arguments must be AerController instances. A holder missing from the pane has index
         * -1 and sorts before every holder that is present.
         */
        public int compare(Object o1, Object o2) {
            Node p1  = ((AerController)o1).getParent();
            Node p2 = ((AerController)o2).getParent();
            
            //get the zorder
            Integer i1 = _parent.getChildren().indexOf(p1);
            Integer i2 = _parent.getChildren().indexOf(p2);
            
            // Ascending child index, so the list runs from the panel drawn underneath to the one
            // drawn on top.
            return i1.compareTo(i2);
        }
    }

    @FXML
    void clickNewTable (MouseEvent e){
        EscapersLogging.log("NEW TABE");
        addTableViewerTab("Le Quux");
    }
    
    @FXML
    void clickTableWizard (MouseEvent e){
        addTableWizardTab("Create New Table");
    }

    void addTableWizardTab(String text) {
        // The wizard is set up after its tab is added to the pane, the same order the import and
        // restore tabs use.
        AerCreateTableWizard wizard = (AerCreateTableWizard) new UIHelper().createControllerOfType(AerCreateTableWizard.class);
        Tab t = makeTab(text, wizard);
        t.setStyle("-fx-background-color: #FFFFFF;");
        wizard.rootView().setUserData(wizard);
        wizard.rootView().setStyle("-fx-background-color: #FFFFFF;");
        t.setContent(wizard.rootView());
        addTab(t);
        wizard.setup();
    }
    
    void addScriptEditorTab(RemoteFileSystemItem fd) {
       
        // Unlike the other tab builders, this one styles only the Tab and not the editor root, and
        // it calls no setup. The file is set before the tab is added.
        AerScriptEditor scriptEditor = (AerScriptEditor)new UIHelper().createControllerOfType(AerScriptEditor.class);
        Tab t = makeTab(fd.getFilename(),scriptEditor);
        t.setStyle("-fx-background-color: #263238;");
        scriptEditor.rootView().setUserData(scriptEditor);
        scriptEditor.setFile(fd);
        t.setContent(scriptEditor.rootView());
        addTab(t);
    }
    
    void setup (){
        // The menus are built and attached to the root view. The app-menu entries are then mapped
        // to actions by name on the application's menu registry.
        _menus = new AerMenus(this);
        rootView().getChildren().add(_menus.attachMenu());
        EscapersLogging.log("ALTER THE MENU BAR!");
        if (OsUtils.isMac()){
            AerDialogs.modifyMenuBar();
        }
        Aer.AerApp.menuMonument().map("APPMENU_ABOUT",()->AerStageSheeting.showAsSheet(Aer.AerApp.loadController(AerAbout.class),MainWindow.this));

        // Check-for-updates and register are mapped only outside the app-store build, while About
        // and preferences are always mapped.
        if (!Aer.AerApp.isAppStore()){
            Aer.AerApp.menuMonument().map("APPMENU_CHECKFORUPDATES",()->MainWindow.this.checkForUpdates());
        }
        
        Aer.AerApp.menuMonument().map("APPMENU_PREFS",()->MainWindow.this.showPrefs());
        
        if (!Aer.AerApp.isAppStore()){
            Aer.AerApp.menuMonument().map("APPMENU_REGISTER",()->MainWindow.this.register());
        }

        // COLORCHANGED forwards its argument to the receiver set by setColorDelegate, if there is
        // one.
        Aer.AerApp.menuMonument().map("COLORCHANGED", new AerRunnable(){
            @Override
            public void run(){
                if (_colorReceiverDelegate!=null){
                    _colorReceiverDelegate.receivedColor(getArg());
                }
            }
        });

        // The registration check runs on every setup, so an unregistered copy schedules its
        // reminder each time.
        adjustForRegoStatus();
        
        // On Windows this reads the scene, so setStage must come before setup there.
        if (OsUtils.isWindows()){
              setupTitleBarLogoForWindows();
        }
    }
            /**
     * Advises the current server definition.
     * @return the server instance.
     */
    public AerServer currentServer() {
        return _server;
    }

    
      /**
     * A server has been set up in the welcome screen, open it.
     * @param s the server instance.
     */
    void openServer (AerServer s) {
        // _server is set first because openCurrentServer refreshes the panels and reports
        // connection details from it. The welcome screen then fades out and the server panel
        // opens.
        _server = s;
        openCurrentServer();
        fadeOutWelcome();
        showServerPanel();
    }
    
    private void openCurrentServer() {
        // The files and database panels reload for the new server before the tab controls appear.
        _filesPanel.refresh();
        _dbPanel.refresh();
        EscapersLogging.log(currentServer().randomizedCredentialsCode());

        showTabControls();

        // Opens or selects the intro tab, so a freshly opened server always shows at least one
        // tab.
        showNoTabsPane();

        // Activity from any earlier server is cleared before the connection is reported, so the
        // activity list starts with this server.
        Aer.AerApp.reporting().clearActivityReports();
        Aer.AerApp.reporting().reportActivity(AerReporting.INFORMATIONAL,AerReporting.SERVERACTIVITY,"Connected to " + currentServer().prettyName(),"Connected to files host " + currentServer().sftpHost() + " and MySQL Host " + currentServer().databaseHost());
    }

    private void fadeOutWelcome() {
        // Click-through is set before the fade starts, so the welcome screen stops taking clicks
        // at once. It fades from full to 0 over 500 ms and is blurred, and showWelcome clears the
        // blur.
        _welcome.setMouseTransparent(true);
        _welcomecontrol.rootView().setMouseTransparent(true);
        EscapersAnimation.animateOpacity(_welcomecontrol.rootView(),1.0,0.0,0.0,500.0);
        EscapersAnimation.easyBlur (_welcomecontrol.rootView());
    }       

    SlideOutFilesPanel filesPanel() {
        return _filesPanel;
    }

    SlideOutDBPanel dbPanel() {
        return _dbPanel;
    }

    SlideOutActivityPanel activityPanel() {
        return _activityPanel;
    }

}
