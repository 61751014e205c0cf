/*
 * Displays one activity report as a row with title, message, creation time and an icon chosen by
 * the report's category.
 */
package aer;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

public class AerActivityItemControl extends AerController implements Initializable {

    @FXML Label _title;
    @FXML Label _message;
    @FXML Label _created;
    @FXML FontAwesomeIconView _icon;
    private AerReport _report;
    
    public AerActivityItemControl()
    {
        
    }
    
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        
    }

    /**
     * Fills the labels from the report and picks the icon by comparing its activity category with
     * the AerReporting constants in turn; a category matching none of them leaves the icon as it
     * was.
     */
    void setReport(AerReport r)
    {
        _report = r;
        _title.setText(_report.getTitle());
        _message.setText(_report.getMessage());
        _created.setText(_report.created().toString());
        
        // Categories are compared with ==, so they match only as identical primitive values or the
        // same constant object.
        if (_report.getActivityCategory() == AerReporting.DATABASEACTIVITY)
        {
            _icon.setGlyphName(FontAwesomeIcon.CUBES.toString());
        }
        else if (_report.getActivityCategory() == AerReporting.FILEACTIVITY)
        {
            _icon.setGlyphName(FontAwesomeIcon.FILES_ALT.toString());
        }
        else if (_report.getActivityCategory() == AerReporting.MULTIPLEDATABASEACTIVITY)
        {
            // Multiple-database and server activity share the same SERVER icon, so those two
            // categories look alike in the list.
            _icon.setGlyphName(FontAwesomeIcon.SERVER.toString());
        }
        else if (_report.getActivityCategory() == AerReporting.FOLDERACTIVITY)
        {
            _icon.setGlyphName(FontAwesomeIcon.FOLDER_OPEN_ALT.toString());
        }
        else if (_report.getActivityCategory() == AerReporting.IMPORTACTIVITY)
        {
            _icon.setGlyphName(FontAwesomeIcon.TABLE.toString());
        }
        else if (_report.getActivityCategory() == AerReporting.SERVERACTIVITY)
        {
            _icon.setGlyphName(FontAwesomeIcon.SERVER.toString());
        }
        else if (_report.getActivityCategory() == AerReporting.SECURITYACTIVITY)
        {
            _icon.setGlyphName(FontAwesomeIcon.BANK.toString());
        }
        else if (_report.getActivityCategory() == AerReporting.DATABASETABLEACTIVITY)
        {
            _icon.setGlyphName(FontAwesomeIcon.CUBE.toString());
        }
    }
}
