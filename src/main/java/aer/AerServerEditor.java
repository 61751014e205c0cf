package aer;

import aer.ContextMenu.GTContextMenu;
import aer.ContextMenu.GTContextMenuItem;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import escapers.EscapersLogging;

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
import javafx.scene.SnapshotParameters;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.effect.BoxBlur;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

import org.controlsfx.control.PopOver;

/**
 * The visual editor for a server. A server consists of a file transfer host, an HTTP URL, database login credentials,
 * SSH tunnelling details and the path on disk to the error log.
 * The server icon and its colour are edited through popovers.
 * 
 * The server editor is a child page of Welcome and is closed through it.
 *
 */
public class AerServerEditor extends AerController implements Initializable, IAerColorReceiverDelegate 
{

    private Node _background;
    private AerWelcome _welcome;
    private BoxBlur _frostEffect;
    
    @FXML
    private ProgressIndicator _dbProgress;
    
    @FXML
    private ProgressIndicator _sftpProgress;
    
    @FXML
    FontAwesomeIconView _iconPicker;
    
    @FXML
    FontAwesomeIconView _serverIcon;
    
    @FXML
    VBox _blur;
    
    @FXML
    VBox _passivePane;
    
    @FXML
    VBox _tunnelPane;
    
    @FXML
    VBox _tunnelingControls;
    
    @FXML
    VBox _utf8Pane;
    
    @FXML
    HBox _checkSFTP;
    
    @FXML
    HBox _checkDB;
    
    /**
     * This is a container to show/hide the entire set of controls that are only present when the file protocol is FTP or
     * FTPS - Passive mode, UTF8 etc.
     */
    @FXML
    HBox _ftpControls;
    
    
    @FXML
    VBox _controls;
    
    
    @FXML
    TextField _webLog;
    
    @FXML
    TextField _prettyname;
    
    @FXML
    TextField _sftpHost;
    
    @FXML
    TextField _sftpPort;
    
    @FXML
    TextField _sftpPath;
    
    @FXML
    TextField _sftpUsername;
    
    @FXML
    TextField _sftpPassword;
    
    @FXML
    TextField _dbHost;
    
    @FXML
    TextField _dbUsername;
    
    @FXML
    TextField _dbPassword;
    
    @FXML
    TextField _dbDatabase;
    
    @FXML
    TextField _dbPort;
    
    @FXML
    TextField _url;
    
    @FXML
    TextField _sshHost;
    
    @FXML
    TextField _sshPort;
    
    @FXML
    TextField _sshPassword;
    
    @FXML
    TextField _sshUsername;
    
    
    @FXML
    Label _sftpTestResult;
    
    @FXML
    Label _protocolLabel;
    
    @FXML
    Label _fileHostLabel;
    
    
    @FXML
    AnchorPane _iconPickerPane, _dbProgressPane, _sftpProgressPane;
    
    @FXML
    Rectangle _colRect;
    
    @FXML
    Button _testFileProtocol;
    
    /**
     * Null while creating a new server; set by editServer or by the first save.
     */
    private AerServer _editingServer;

    //The popover with the controls for editing the server icon.
    private PopOver _iconEditorPopover;
    private AerServerIconView _icon;
    private String _serverIconString;
    /**
     * SFTP by default, matching the FTP-only controls being hidden in initialize.
     */
    private String _protocol = AerServer.SFTP_PROTOCOL;
    
    private AerToggler _passive;
    private AerToggler _tunnelling;
    private AerToggler _utf8;
    
    
    /**
     * Create the FTP protocol selection menu from which the user can choose between FTP, FTPS, SFTP.
     */
    @FXML
    void showProtocolMenu(MouseEvent e)
    {
       GTContextMenu menu = new GTContextMenu();
       menu.add(new GTContextMenuItem("FTP", () -> chooseFTP()));
       menu.add(new GTContextMenuItem("SFTP",() -> chooseSFTP()));
       menu.add(new GTContextMenuItem("FTPS", () -> chooseFTPS()));
       menu.show(e);   
    }
    
    @FXML
    void clickCogMenu(MouseEvent e)
    {
        GTContextMenu menu = new GTContextMenu();
        menu.add(new GTContextMenuItem("Use Settings For This Mac (AMPPS)", () -> populateForThisMac_AMPPS()));
        menu.add(new GTContextMenuItem("-",null)); //separator
        menu.add(new GTContextMenuItem("Make Copy of this Server Bookmark", () -> makeCopyOfCurrentBookmark()));
        
        menu.show(e);
        
    }

    /**
     * This runs after FXML injection and creates the three togglers, so editServer and
     * populateServerFromForm must not be called before it.
     */
    public void initialize(URL url, ResourceBundle rb) {
        //Start with FTP options hidden. Show them when FTP or FTPS is selected.
        _ftpControls.setVisible(false);
        // Hiding alone would still reserve layout space; unmanaged nodes take none. The same
        // visible/managed pair is flipped together everywhere below.
        _ftpControls.setManaged(false);
        
        _tunnelling = AerToggler.make();
        _tunnelPane.getChildren().add(_tunnelling.rootView());  
        // Keeps the SSH controls shown or hidden in step with the toggle.
        _tunnelling.addChangeListener((observable, oldValue, newValue) -> tunnellingChanged());
        _tunnelingControls.setManaged(false);
        _tunnelingControls.setVisible(false);
        
        _passive = AerToggler.make();
        _passivePane.getChildren().add(_passive.rootView());

        _utf8 = AerToggler.make();
        _utf8Pane.getChildren().add(_utf8.rootView());
        
        _blur.setBackground(AerUI.backgroundColor());
        
        
        hideDBProgress();
        hideSFTPProgress();
        // Starts with zero width and height, so nothing is blurred until animateBlur grows it.
        _frostEffect = new BoxBlur(0,0,3);
        // The controls stay transparent until updateBlur(Node) fades them in.
        _controls.setOpacity(0);
        
        //Match the colour swatch to the server icon.
        _colRect.setFill(_serverIcon.getFill());
    }
    
    public void showDBProgress()
    {
        // While shown, the pane catches clicks so the controls beneath cannot be used mid-test.
        // When hidden it becomes mouse transparent again.
        _dbProgressPane.setMouseTransparent(false);
        _dbProgressPane.setVisible(true);
        // A negative progress value makes the indicator spin without a fixed amount.
        _dbProgress.setProgress(-1.0f);
        _dbProgress.setStyle(" -fx-progress-color: " + AerUI.macBlueAsString()+ ";");
    }
    
    public void hideDBProgress()
    {
        _dbProgressPane.setMouseTransparent(true);
        _dbProgressPane.setVisible(false);
        //Leave indeterminate mode.
        _dbProgress.setProgress(50.0f);
    }


    public void showSFTPProgress()
    {
        _sftpProgressPane.setMouseTransparent(false);
        _sftpProgressPane.setVisible(true);
        _sftpProgress.setProgress(-1.0f);
        _sftpProgress.setStyle(" -fx-progress-color: " + AerUI.macBlueAsString()+ ";");
    }
    
    public void hideSFTPProgress()
    {
        _sftpProgressPane.setMouseTransparent(true);
        _sftpProgressPane.setVisible(false);
        //Leave indeterminate mode.
        _sftpProgress.setProgress(50.0f);
    }

    
    /**
     * Update the blurred image.
     */
    public void updateBlur()
    {
        // Each regeneration replaces the previous frost pane instead of stacking another on top.
        _blur.getChildren().clear();
        
        //Make a snapshot of the originating view.
        SnapshotParameters params = new SnapshotParameters();
        // Fills transparent areas of the snapshot with this grey.
        params.setFill(Color.web("#efefef"));
        // _background is only set by updateBlur(Node), so this overload must not run before that
        // call.
        Image frostImage = _background.snapshot(params, null);
        ImageView frost = new ImageView(frostImage);
        frost.setTranslateY(0);
        Pane frostPane = new Pane(frost);
        frostPane.setStyle("-fx-background-color:red");
        frostPane.setOpacity(0.97);
        frostPane.setEffect(_frostEffect);
        
        _blur.getChildren().add(frostPane);
    }
    
    
    /**
     * This caches the background node, animates the frost effect and the controls in, and regenerates the blur
     * whenever the view is resized.
     */
    public void updateBlur(Node background)
    {
        _background = background;
        EscapersAnimation.animateBlur(_frostEffect, 0.0f, 60.0f, 0, 500);
        EscapersAnimation.animateOpacity(_controls,0.0f, 1.0f, 500, 300);
     
        updateBlur();
   
        //If the frame view is resized, regenerate the blur image.
        rootView().widthProperty().addListener(new ChangeListener()
        {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue)
            {
                updateBlur();
            }

                   
        });
        
        rootView().heightProperty().addListener(new ChangeListener()
        {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue)
            {
                updateBlur();
            }

                   
        });

        
        
    }
    
    @FXML
    public void testDB(ActionEvent e)
    {
        EscapersLogging.log("test db");

        showDBProgress();
        
        //Test is asynchronous. 
        new Thread(() ->  
        {
            DatabaseAccess dba = new DatabaseAccess(serverFromForm());
            int result = dba.test();
            // Dialogs and progress controls must be touched on the JavaFX application thread, so
            // the result is handed back through runLater. The int is effectively final, which lets
            // the inner lambda capture it.
            Platform.runLater(() ->
            {
                announceDBResult(result);
                hideDBProgress();
            });
            
        }).start();
    }
    
    @FXML
    public void testSFTP(ActionEvent e)
    {
        //Ask for the details if any of them are missing.
        if (_sftpUsername.getText().equals("") || _sftpPassword.getText().equals("") || _sftpHost.getText().equals("") || _sftpPort.getText().equals("") || _sftpPath.getText().equals(""))
        {
            AerDialogs.showSimpleInfoDialog("Please enter your SFTP details", "Please enter your SFTP details, as provided by your web hosting provider.");
            return;
        }
        
        // The indicator is shown before the thread starts, and only the runLater block hides it.
        showSFTPProgress();

        
        //Test the connection. This runs in a background thread. 
        //Whilst we are testing, a progress indicator is shown.
        new Thread(() -> {
            
            AerRemoteFileSystemClient fileClient = AerRemoteFileSystemClientFactory.create(selectedProtocol(), _sftpUsername.getText(), _sftpPassword.getText(), _sftpHost.getText() , _sftpPort.getText(), _passive.state());
            int result = fileClient.test(_sftpPath.getText());
            Platform.runLater(() -> {
                announceSFTPResult(result);
                hideSFTPProgress();
            });
            
            
        }).start();
        
       
    }

    
    /**
     * Press select database. This will list the databases on the server. If no username, no password, etcetera, then
     * bubble up error that we can't connect.
     */
    @FXML
    public void selectDatabase(MouseEvent e)
    {
        //If the database host, username, and password are left blank, bubble up an error.
        if (checkIfWeCanChooseADatabase() == false) return;
        
        
        
        //Get a list of databases. 
        GTContextMenu menu = new GTContextMenu();
        menu.add(new GTContextMenuItem("Want to quickly make a database?", ()->makeDatabase()));
        menu.add(new GTContextMenuItem("-",null)); //separator
        
        DatabaseAccess dba = new DatabaseAccess(serverFromForm());
        ArrayList<String> databases = dba.listDatabases();
        for (String db: databases)
        {
            // Each item captures its own db name from this iteration. With no databases, the menu
            // still offers the create option.
            menu.add(new GTContextMenuItem(db,() -> selectDatabase(db)));
        }
        
        menu.show(e);     
    }

    
    /**
     * User pressed cancel. We close the server editor.
     */
    @FXML
    public void clickCancel(ActionEvent e)
    {
        close();
    }

    /**
     * Pull out our server form into a temporary AerServer, without touching the server being edited.
     * 
     */
    AerServer serverFromForm()
    {
        // A fresh server lets tests and database listing use the current form without changing
        // _editingServer.
        AerServer s = new AerServer();
        
        populateServerFromForm(s);
        
        return s;
    }
    
    void populateServerFromForm(AerServer s)
    {
        //SFTP
        s.put(AerServer.PRETTYNAME, _prettyname.getText());
        s.put(AerServer.URL, _url.getText());
        s.put(AerServer.FTPHOST, _sftpHost.getText());
        s.put(AerServer.FTPPORT,_sftpPort.getText());
        s.put(AerServer.FTPPATH,_sftpPath.getText());
        s.put(AerServer.FTPUSERNAME,_sftpUsername.getText());
        s.put(AerServer.FTPPASSWORD,_sftpPassword.getText());
        
        //Database
        s.put(AerServer.DBHOST, _dbHost.getText());
        s.put(AerServer.DBUSERNAME,_dbUsername.getText());
        s.put(AerServer.DBPASSWORD,_dbPassword.getText());
        s.put(AerServer.DBDB, _dbDatabase.getText());
        s.put(AerServer.DBPORT, _dbPort.getText());
        
        //Misc
        s.put(AerServer.PATHTOERRORLOG,_webLog.getText());
        s.put(AerServer.COLOR, getColor());
        // Stays null until setIcon has run at least once.
        s.put(AerServer.ICON,_serverIconString);
        s.put(AerServer.FILEPROTOCOL,selectedProtocol());
        s.put(AerServer.PASSIVEFTP, String.valueOf(_passive.state()));
        s.put(AerServer.UTF8, String.valueOf(_utf8.state()));

        
        //SSH Tunnelling
        s.put(AerServer.SSHTUNNELLINGENABLED, String.valueOf(_tunnelling.state()));
        s.put(AerServer.SSHUSERNAME,_sshUsername.getText());
        s.put(AerServer.SSHPASSWORD,_sshPassword.getText());
        s.put(AerServer.SSHHOST,_sshHost.getText());
        s.put(AerServer.SSHPORT,_sshPort.getText());

    }
    
    
    /**
     * Press save on the server editor view. We extract everything from our fields and copy to the new/current
     * server instance. 
     */
    @FXML
    public void saveServer(ActionEvent e)
    {
        if (_prettyname.getText().equals(""))
        {
            AerDialogs.showSimpleInfoDialog("Please give this server a name.", "Please give the server a name, such as 'My Mac' or 'Web Hosting'.");
            return;
        }
        // A null _editingServer means a new server. It is added to the central store before being
        // filled, so the save below persists it.
        if (_editingServer == null) {
            //New, add it into the central store.
            _editingServer = new AerServer();
            Aer.AerApp.servers().allServers().add(_editingServer);
        }

        // For an existing server this writes into the stored object itself, so the form's values
        // take effect even before save.
        populateServerFromForm(_editingServer);
        
        //Save the changes.
        Aer.AerApp.servers().save();
        
        // The editor closes before Welcome refreshes. _welcome must have been set through
        // setParent.
        close();
        
        //Refresh the welcome page.
        _welcome.refresh();

    }
    
    /**
     * Must be called before close, saveServer or makeCopyOfCurrentBookmark, which all use
     * _welcome.
     */
    void setParent(AerWelcome welcome)
    {
        _welcome = welcome;
    }
    

    
    private void announceSFTPResult(int result)
    {
        
        // Only PASSED, COULDNOTCONNECT and COULDNOTUSEDIRECTORY produce a dialog. For any other
        // code the progress indicator is hidden and nothing is shown.
        if (result == AerRemoteFileSystemClient.PASSED)
        {
            AerDialogs.showSimpleInfoDialog("Files Connection is ready to use.", "Aer can connect to the network service.");
        }
        
        else if (result == AerRemoteFileSystemClient.COULDNOTCONNECT)
        {
            AerDialogs.showSimpleInfoDialog("Aer could not connect", "Please check your login details.");
        }

        else if (result == AerRemoteFileSystemClient.COULDNOTUSEDIRECTORY)
        {
            AerDialogs.showSimpleInfoDialog("Files Connection is problematic", "Aer could connect, but could not change to the directory '" + _sftpPath.getText() + "'. Please check if it is correct." );
        }

    }
    
    private void announceDBResult(int result)
    {
        // Results other than these two constants show no dialog.
        if (result == DatabaseAccess.COULDNOTCONNECT)
        {
            AerDialogs.showSimpleInfoDialog("Could not connect to database", "Please check your host and login details.");
        }
        
        else if (result == DatabaseAccess.SUCCESS)
        {
            AerDialogs.showSimpleInfoDialog("Database connection looks good.", "The database connection is ready to use.");
        }
        
    }
    
    /**
     * Set the server that we're currently editing
     */
    void editServer(AerServer s)
    {
        _editingServer = s;
        _prettyname.setText(_editingServer.get(AerServer.PRETTYNAME));
        _url.setText(_editingServer.get(AerServer.URL));
        _sftpHost.setText(_editingServer.get(AerServer.FTPHOST));
        _sftpPath.setText(_editingServer.get(AerServer.FTPPATH));
        _sftpUsername.setText(_editingServer.get(AerServer.FTPUSERNAME));
        _sftpPassword.setText(_editingServer.get(AerServer.FTPPASSWORD));
        _dbHost.setText(_editingServer.get(AerServer.DBHOST));
        _dbPort.setText(_editingServer.getDBPort());
        _dbUsername.setText(_editingServer.get(AerServer.DBUSERNAME));
        _dbPassword.setText(_editingServer.get(AerServer.DBPASSWORD));
        _dbDatabase.setText(_editingServer.get(AerServer.DBDB));
        _webLog.setText(_editingServer.get(AerServer.PATHTOERRORLOG));

        setIcon(_editingServer.get(AerServer.ICON));
        
        //The server colour is shown both on the colour swatch and on the server icon.
        _colRect.setFill(Color.web(_editingServer.get(AerServer.COLOR)));
        _serverIcon.setFill(Color.web(_editingServer.get(AerServer.COLOR)));
        
        
        _passive.setState(_editingServer.getPassive());
        _utf8.setState(_editingServer.getUTF8());
        // If the stored protocol matches none of the three constants, the form keeps whichever
        // protocol was already selected. Choosing it sets its default port, so the saved port
        // is shown after it.
        setupFileForFileProtocol(s);
        _sftpPort.setText(_editingServer.get(AerServer.FTPPORT));
        
        //SSH tunnelling
        setupFileForTunnelling(s);
        _sshHost.setText(_editingServer.get(AerServer.SSHHOST));
        _sshPort.setText(_editingServer.get(AerServer.SSHPORT));
        _sshUsername.setText(_editingServer.get(AerServer.SSHUSERNAME));
        _sshPassword.setText(_editingServer.get(AerServer.SSHPASSWORD));
    
    }

    /**
     * Show the colour picker popover. The chosen colour comes back through receivedColor.
     */
    @FXML
    void showColorPicker(MouseEvent e)
    {
        // The delegate is registered before the popover opens, so the chosen colour comes back to
        // this editor's receivedColor.
        mainWindow().setColorDelegate(this);

        AerDialogs.showMacColorPopover(100, 100);
    }
    
    private void close()
    {       
        _welcome.closeServerEditor();
    }
    
    private void selectDatabase(String db)
    {
       _dbDatabase.setText(db); 
    }
    

    /**
     * Show the icon picker popover next to the pointer. The picker calls back into setIcon when an icon is chosen.
     */
    @FXML
    void showIconPopover(MouseEvent e)
    {
        // A new popover is made on every click. The field keeps the latest one so
        // setIcon(AerServerIconView) can hide it.
        _iconEditorPopover = new PopOver();

        //Load the icon editor controller.
        AerServerIconEditor edi = (AerServerIconEditor)(Aer.AerApp.loadController(AerServerIconEditor.class));
        
        _iconEditorPopover.setContentNode(edi.rootView());
        // Starts transparent and is faded to 0.8 below.
        _iconEditorPopover.setOpacity(0.0f);
        // Shown 40 pixels above the pointer's screen position.
        _iconEditorPopover.show(mainWindow().getStage(), e.getScreenX(), e.getScreenY() - 40);
        _iconEditorPopover.setDetachable(false);
        edi.setServerEditor(this);
        _iconEditorPopover.setArrowLocation(PopOver.ArrowLocation.LEFT_TOP);
        EscapersAnimation.opacityTo(_iconEditorPopover, 0.8);
        
       
    }
   
    /**
     * Set the server icon by its glyph name.
     */
    void setIcon(String icon)
    {
        _serverIconString = icon;
        _serverIcon.setGlyphName(icon);
        
    }
    
    void setIcon(AerServerIconView i)
    {
        
        // Only valid after showIconPopover has created the popover; otherwise the field is null.
        _iconEditorPopover.hide();
        
        setIcon(i._icon.getGlyphName());
    }
    
    
    private boolean checkIfWeCanChooseADatabase()
    {
        // Each value needs at least two characters, so a one-character host such as "a" is
        // refused.
        if (_dbHost.getText().length() > 1 && _dbUsername.getText().length() > 1 && _dbPassword.getText().length() > 1)
        {
            return true;
        }
        
        AerDialogs.showSimpleInfoDialog("Please enter some details", "Please enter a database host, username, and password before selecting a database.");
        return false;
    }
    

    private void makeDatabase()
    {
        String res = AerDialogs.showTextEntryDialog("Please enter a name for your new database", "You can call your database anything you like, but avoid special characters or spaces in the name.", "my_first_database");
        // Null means the dialog was cancelled.
        if (res == null) return;
        
        DatabaseAccess dba = new DatabaseAccess(serverFromForm());
        if (dba.databaseExists(res))
        {
            AerDialogs.showSimpleInfoDialog("A database called \"" + res + "\" already exists.", "Please choose another name.");
            // Asks again recursively until the name is unused or the user cancels.
            makeDatabase();
            return;
        }
        dba.createDatabase(res);
        _dbDatabase.setText(res);
    }
    


    public String getColor()
    {
        // The cast needs the icon fill to be a Color. receivedColor and editServer only ever set a
        // Color.
        return EscapersFXUtilities.toRGBCode((Color)_serverIcon.getFill());
    }

    /**
     * The user chose a colour. We set the fill colour of the _serverIcon view and the colour swatch.
     * The colour is read back from _serverIcon when we save.
     */
    @Override
    public void receivedColor(String rgb)
    {
        _serverIcon.setFill(Color.web(rgb));
        _colRect.setFill(_serverIcon.getFill());
    }

    /**
     * Fill the form with settings for a local AMPPS install.
     */
    private void populateForThisMac_AMPPS()
    {
        _sftpHost.setText("127.0.0.1");
        _sftpPort.setText("22");
        // The current OS account name is used for both the file and database login.
        _sftpUsername.setText(System.getProperty("user.name"));
        
        _dbHost.setText("127.0.0.1");
        _dbUsername.setText(System.getProperty("user.name"));
        _dbDatabase.setText("test");
        
        _webLog.setText("/Applications/AMPPS/apache/logs/error_log");
        _sftpPath.setText("/Applications/AMPPS/www");
        _url.setText("http://127.0.0.1");
    }
    

    
    /**
     * Make a copy of this server, as is present in the form. Allows users to setup new servers very easily.
     */
    private void makeCopyOfCurrentBookmark()
    {
        // The copy is added to the store before it is filled with all that the form holds.
        AerServer s = new AerServer();
        Aer.AerApp.servers().allServers().add(s);
        
        //Copy across
        populateServerFromForm(s);
        s.put(AerServer.PRETTYNAME,"Copy of " + _prettyname.getText());

        //Save the changes.
        Aer.AerApp.servers().save();
        
        // Welcome is refreshed to show the copy, while this editor stays open on the original.
        _welcome.refresh();
        
        AerDialogs.showSimpleInfoDialog("Copy of \"" + _prettyname.getText() + "\" created.", "The copy is now on the Welcome page. ");
        
    }
    
    
    private void chooseFTPS()
    {
        _ftpControls.setVisible(true);
        _ftpControls.setManaged(true);
        
        _protocol = AerServer.FTPS_PROTOCOL;
        _protocolLabel.setText("FTPS");
        _fileHostLabel.setText("FTPS Host");
        _testFileProtocol.setText("Test FTPS Connection");
        // Picking a protocol always resets the port to that protocol's default: 21 here, 22 for
        // SFTP.
        _sftpPort.setText("21");
    }
    
    private void chooseFTP()
    {
        _ftpControls.setVisible(true);
        _ftpControls.setManaged(true);
        
        _protocol = AerServer.FTP_PROTOCOL;
        _protocolLabel.setText("FTP");
        _fileHostLabel.setText("FTP Host");
        _testFileProtocol.setText("Test FTP Connection");
        _sftpPort.setText("21");

        
    }
    
    private void chooseSFTP()
    {
        _ftpControls.setVisible(false);
        _ftpControls.setManaged(false);
        
        _protocol = AerServer.SFTP_PROTOCOL;
        _protocolLabel.setText("SFTP");
        _fileHostLabel.setText("SFTP Host");
        _testFileProtocol.setText("Test SFTP Connection");
        _sftpPort.setText("22");

        
    }
    
    
    private void setupFileForFileProtocol(AerServer s)
    {
        if (s.getFileProtocol().equals(AerServer.SFTP_PROTOCOL))
        {
            chooseSFTP();
        }
        else if (s.getFileProtocol().equals(AerServer.FTP_PROTOCOL))
        {
            chooseFTP();
        }
        else if (s.getFileProtocol().equals(AerServer.FTPS_PROTOCOL))
        {
            chooseFTPS();
        }
        
    }
    
    private String selectedProtocol()
    {
        // _protocol is only ever set to these three constants by the choose methods, so the null
        // return is not reached from this class.
        if (_protocol.equals(AerServer.FTP_PROTOCOL)) return AerServer.FTP_PROTOCOL;
        else if (_protocol.equals(AerServer.SFTP_PROTOCOL)) return AerServer.SFTP_PROTOCOL;
        else if (_protocol.equals(AerServer.FTPS_PROTOCOL)) return AerServer.FTPS_PROTOCOL;
        
        //Unknown protocol.
        return null;
    }
    
    
    
    private void tunnellingChanged()
    {
        if (_tunnelling.state())
        {
            //On
            _tunnelingControls.setVisible(true);
            _tunnelingControls.setManaged(true);
        }
        else
        {
            _tunnelingControls.setVisible(false);
            _tunnelingControls.setManaged(false);
        }
    }
    
    private void setupFileForTunnelling(AerServer s)
    {
        _tunnelling.setState(s.getTunnelling());
        // Called directly so the tunnelling controls match the restored state whether or not the
        // toggler's listener fires.
        tunnellingChanged();
    }
}
