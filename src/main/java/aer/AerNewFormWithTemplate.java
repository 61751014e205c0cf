/*
 * Drives the sheet that creates a new HTML form file on the server from a chosen web template.
 * After initialize has built the three toggles, setup fills the table picker from the database,
 * adds one fading-in card per HTML template and keeps the directory label in step with the file
 * browser's current folder. The create button checks that a template is chosen and the filename is
 * valid. It then writes the template with its form placeholder filled, using either fields built
 * from the picked table's columns or a fixed example set, and uploads the template's supporting
 * files into the same folder.
 */
package aer;

import aer.Templates.AerTemplate;
import aer.Templates.AerTemplateManager;
import aer.Templates.AerWebTemplate;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;

public class AerNewFormWithTemplate extends AerController implements Initializable {

    @FXML FlowPane _stack;
    @FXML ScrollPane _scroller;
    @FXML Label _dir;
    @FXML VBox _vbox;
    @FXML VBox _tablePickerPane;
    @FXML VBox _baseOnTablePane;
    @FXML VBox _emailPane;
    @FXML VBox _filePane;
    @FXML TextField _htmlfile;
    @FXML TextField _phpfile;
    @FXML TextField _emailField;
    @FXML TextField _fileField;
    /**
     * Created only in setup, so the toggle handlers that touch it depend on setup having run
     * first.
     */
    private AerPickerControl _tablepicker;
    private boolean _formCreated;
    private AerToggler _baseOnTable;
    private AerToggler _email;
    private AerToggler _file;
    
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        UIHelper.bindWidthToWidth(_stack, _scroller);
        
        // Each toggle is loaded, its view placed in its own pane, and a listener reruns the
        // matching status handler so the related input is enabled or disabled as the toggle
        // changes.
        _baseOnTable = (AerToggler) Aer.AerApp.loadController(AerToggler.class);
        _baseOnTablePane.getChildren().add(_baseOnTable.rootView());
        _baseOnTable.addChangeListener((observable, oldValue, newValue) -> {
            baseOnTableStatusChanged();
        });
        
        _email = (AerToggler) Aer.AerApp.loadController(AerToggler.class);
        _emailPane.getChildren().add(_email.rootView());
        _email.addChangeListener((observable, oldValue, newValue) -> {
            emailStatusChanged();
        });
        
        _file = (AerToggler) Aer.AerApp.loadController(AerToggler.class);
        _filePane.getChildren().add(_file.rootView());
        _file.addChangeListener((observable, oldValue, newValue) -> {
            fileStatusChanged();
        });
        
    }
    
    void setup() {
        
        // Without a database the table option is forced off and locked, so getFormContent always
        // falls back to the example form.
        if ( mainWindow().currentServer().databaseAvailable() == false) {
            _baseOnTable.setState(false);
            _baseOnTable.setDisabled(true);
        }
        else
            _baseOnTable.setDisabled(false);
        
        // Items use the table name as both header and tag, so getTableName hands the table name
        // straight to the column lookup.
        _tablepicker = (AerPickerControl) Aer.AerApp.loadController(AerPickerControl.class);
        _tablepicker.setIcon(FontAwesomeIcon.CUBE);
        populateTablePicker(_tablepicker);
        _tablePickerPane.getChildren().add(_tablepicker.rootView());
        
        // Each card's controller is stored as its root view's user data. selectedHTMLTemplate and
        // deSelectAllHTMLTemplates read it back, so every child of _stack must carry an
        // AerFormTemplateControl. Cards start fully transparent for the bloop-in animation.
        for (AerWebTemplate template : AerTemplateManager.allHTMLTemplates() ) {
            AerFormTemplateControl t = (AerFormTemplateControl) Aer.AerApp.loadController(AerFormTemplateControl.class);
            t.setNewFormWithTemplateControl(this);
            t.setTemplate(template);
            t.rootView().setOpacity(0);
            t.rootView().setUserData(t);
            _stack.getChildren().add(t.rootView());
        }
        
        // The delay grows by 400 per card: the first card gets 1000, the second 1400 and the third
        // 1800, so the cards appear one after another.
        int delay = 1000;
        
        for ( Node n : _stack.getChildren() ) {
            EscapersAnimation.bloopIn(n, delay, 0);
            delay += 400;
        }
        
        updateDir();
        
        mainWindow().filesBrowser().currentFolderProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                updateDir();
            }
        });
        
        // Runs each handler once so the inputs' enabled state matches the toggles' starting state
        // before any change event fires.
        baseOnTableStatusChanged();
        emailStatusChanged();
        fileStatusChanged();
    }

    private String currentFolder() {
        return mainWindow().filesBrowser().currentFolder();
    }
    
    private String phpFilename(){
        return _phpfile.getText();
    }
    
    private String htmlFilename(){
        return _htmlfile.getText();
    }

    /**
     * Writes the HTML file first, then uploads the supporting files; both go to the browser's
     * current folder at the time of the call.
     */
    private RemoteFileSystemItem createForm() {
        
        //create an html file
        RemoteFileSystemItem htmlfile = createHTML();
        
        //upload the template's supporting files next to it
        copySupportingFiles();
        
        return htmlfile;
    }
    
    AerServerFilesPanel filesPanel() {
        return mainWindow().filesBrowser();
    }
    
    @FXML
    void cancelClick(ActionEvent e) {
        AerStageSheeting.closeSheetifiedWindow();
    }

    @FXML
    void createForm(ActionEvent e) {
        
        // Checks run in order, template first and then filename; a failure shows a dialog and
        // returns before anything is written.
        if (selectedHTMLTemplate()==null) {
            AerDialogs.showSimpleInfoDialog("Please choose a template", "Please choose a template on which to base your form.");
            return;
        }
        
        if ( AerFileHelper.isSuitableHTMLFilename(_htmlfile.getText()) == false ) {
            AerDialogs.showSimpleInfoDialog("Please enter a filename for the HTML file.", "It should have a .html file extension.");
            return;
        }
        
        int res = AerDialogs.showOKCancelDialog("This will create a HTML file and supporting files on your server", "Are you sure you want to continue?");
        
        // Only on OK: the files are created, the panel is refreshed so they show, the action is
        // reported, the user may open the new file, and the sheet is closed.
        if ( res == AerDialogs.OK ) {
            
            RemoteFileSystemItem htmlfd = createForm();
           
            filesPanel().refresh();
            
            String htmlfile = _htmlfile.getText();

            Aer.AerApp.reporting().reportActivity(AerReporting.INFORMATIONAL, AerReporting.FILEACTIVITY, "Created HTML Form", "Created file '" + htmlfile + "'.");
            
            res = AerDialogs.showOKCancelDialog("HTML Form created!", "Would you like to open up the form to start working on it?");
            if ( res == AerDialogs.OK ) 
                mainWindow().openFile(htmlfd);
            
            cancelClick(null);
            _formCreated = true;
        }
    }

    /**
     * Returns the first selected card in display order, or null when none is selected.
     */
    AerFormTemplateControl selectedHTMLTemplate() {
        for (Node n : _stack.getChildren() ) {
            AerFormTemplateControl t = (AerFormTemplateControl) n.getUserData();
            if ( t.isSelected() )
                return t;
        }
        return null;
    }

    void deSelectAllHTMLTemplates() {
        for (Node n : _stack.getChildren() ) {
            AerFormTemplateControl t = (AerFormTemplateControl) n.getUserData();
            t.deSelect();
        }
    }

    /**
     * Opens a fresh DatabaseAccess and adds one item per table name.
     */
    private void populateTablePicker(AerPickerControl tablepicker) {
        ArrayList<AerPickerContentItem> items = new ArrayList<>();
        
        DatabaseAccess dba = mainWindow().createADatabaseAccess();
        
        for (String tablename : dba.tableNames() ) {
            AerPickerContentItem item = new AerPickerContentItem(tablename, tablename);
            items.add(item);
        }
        
        tablepicker.setContent(items);
    }
    
    private String getTableName() {
        AerPickerContentItem item = _tablepicker.currentSelection();
        return item.tag();
    }

    private void updateDir() { 
        String currentfolder = mainWindow().filesBrowser().currentFolder();
        _dir.setText("The HTML file will be created in the current directory (" + currentfolder + ").");
    }

    /**
     * An off toggle both disables the picker and dims it to half opacity; turning it on restores
     * full opacity.
     */
    private void baseOnTableStatusChanged() {
        if ( _baseOnTable.state() == false ) {
            _tablepicker.rootView().setDisable(true);
            _tablepicker.rootView().setOpacity(0.5);
        }
        else {
            _tablepicker.rootView().setDisable(false);
            _tablepicker.rootView().setOpacity(1);   
        }
            
    }

    private void emailStatusChanged() {
        if ( _email.state() == false )
            _emailField.setDisable(true);
        else
            _emailField.setDisable(false);
    }

    private void fileStatusChanged() {
        if ( _file.state() == false )
            _fileField.setDisable(true);
        else
            _fileField.setDisable(false);
    }

    /**
     * Reads the template text and wraps the form fields, plus a submit input carrying a generated
     * value in AerFormElement's attribute, in a POST form named and id'd "myform". Every
     * occurrence of AerTemplate.FORM_CONTENT is replaced by that form. If the template has no such
     * placeholder, the file gets the template unchanged.
     */
    private RemoteFileSystemItem createHTML() {
        RemoteFileSystemItem file = RemoteFileSystemItemFactory.create(currentFolder(), htmlFilename(), mainWindow().currentServer(), false);
        AerWebTemplate t = selectedHTMLTemplate().template();
        String html = t.read();
        String formcontent = getFormContent();
        formcontent += "\n" + "<p><input type=\"Submit\" " + AerFormElement.NeesonAttributeName + "=\"" +  AerFormElement.generateNeeson() + "\"></p>\n";
        formcontent = "<form name=\"myform\" id=\"myform\" method=\"POST\" >\n\n" + formcontent + "\n\n</form>";
        html = html.replace(AerTemplate.FORM_CONTENT, formcontent);
        file.write(html);
        return file;
    }

    /**
     * In table mode each column-based element becomes a paragraph whose label uses the element
     * name both as its for target and as its visible text, followed by the element's full markup.
     */
    private String getFormContent() {
        if ( _baseOnTable.state() == true ) {
            AerForm f = AerFormFactory.createFormForTableAndColumns( mainWindow().createADatabaseAccess().columnDescriptions(this.getTableName()));
            String formcontent = "";
            for ( AerFormElement e : f.elements() ) {
                formcontent += "\n<p>\n";
                formcontent += "<label for=\"" + e.getName() + "\">" + e.getName() +"</label><br/>\n";
                formcontent += e.buildInFull();
                formcontent += "\n</p>\n";
            }
            return formcontent;
        }
        else
            return getExampleForm();
    }
    
    /**
     * Five fixed fields (name, phone, email, message textarea and a call-request checkbox). Unlike
     * the table form, the labels show prettyName and the fields use bare-bones markup.
     */
    private String getExampleForm() {
        ArrayList<AerFormElementType> elements = new ArrayList<>();
        elements.add(new AerFormElementType("Name", "input", "text", "name"));
        elements.add(new AerFormElementType("Phone Number", "input", "tel", "phonenumber"));
        elements.add(new AerFormElementType("Email Address", "input", "email", "email"));
        elements.add(new AerFormElementType("Message", "textarea", "", "message"));
        elements.add(new AerFormElementType("Request Call", "input", "checkbox", "requestcall"));
        String sout = "";
        for ( AerFormElementType element : elements ) {
            sout += "\n<p>\n";
            sout += "<label for=\"" + element.getName() + "\">" + element.prettyName() +"</label><br/>\n";
            sout += element.buildBareBones() + "\n\n";
            sout += "\n</p>\n";
        }
        
        return sout;
    }

    /**
     * For each supporting file a remote item is created in the current folder, then the local file
     * is uploaded over SFTP into that folder under its own name.
     */
    private void copySupportingFiles() {
        AerWebTemplate t = selectedHTMLTemplate().template();
        ArrayList<File> supportingFiles = t.supportingFiles();
        
        SFTPClient sftp = new SFTPClient(mainWindow().currentServer());
        
        for( File f : supportingFiles ) {
            RemoteFileSystemItemFactory.create(currentFolder(), f.getName(), mainWindow().currentServer(), false); 
            sftp.uploadFile(f, currentFolder(), null, null);
        }
    }
}
