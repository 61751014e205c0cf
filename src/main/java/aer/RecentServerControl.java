/*
 * One bookmark tile for a saved server. setServer fills in the name, icon glyph and colour;
 * hovering fades the edit and delete icons in and out; clicks open, edit or delete the server
 * through the main window and a confirm dialog. The owning list must pass itself through
 * setServersControl before any delete, because a confirmed delete asks that list to rebuild all
 * tiles.
 */
package aer;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.effect.DropShadow;
import javafx.scene.input.MouseEvent;

public class RecentServerControl extends AerController implements Initializable {
    
    private AerServer _server;    
    @FXML
    FontAwesomeIconView _edit;
    @FXML
    FontAwesomeIconView _delete;
    @FXML
    FontAwesomeIconView _icon;
    @FXML
    Label _prettyName;
    
    private EscapersWebViewGrabber _webViewGrabber;

    private RecentServersControl _serversControl;

    /**
     * The icons start fully transparent, so they show only while the pointer is over the tile.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        _edit.setOpacity(0);
        _delete.setOpacity(0);            
    }
    
    /**
     * Call only after FXML injection, since refresh writes to the injected label and icon.
     */
    void setServer(AerServer server)
    {
        _server = server;
        refresh();
    }

    /**
     * The glyph name and colour come from the server record, and a new drop shadow is set on every
     * refresh.
     */
    private void refresh()
    {
        _prettyName.setText(_server.get(AerServer.PRETTYNAME));
        _icon.setGlyphName(_server.get(AerServer.ICON));
        _icon.setFill(_server.getColor());
        DropShadow d = new DropShadow();
        _icon.setEffect(d);
    }
        
    @FXML
    private void mouseLeave(MouseEvent e) {
        EscapersAnimation.opacityTo(_edit,  0.0);
        EscapersAnimation.opacityTo(_delete,  0.0);
    }

    @FXML
    private void mouseEnter(MouseEvent e) {
        EscapersAnimation.opacityTo(_edit,  1.0);
        EscapersAnimation.opacityTo(_delete,  1.0);        
    }
        
    /**
     * Deletes only when the dialog returns BUTTON1, then rebuilds the list so the tile disappears;
     * the event is consumed either way, so it stops bubbling to handlers on enclosing nodes.
     */
    @FXML
    private void deleteClick(MouseEvent e) {
    
        int res = AerDialogs.show3ButtonDialog("Are you sure you want to delete this bookmark?", "This action cannot be undone.", "Delete", "Don't Delete", null);
        if(res == AerDialogs.BUTTON1) {            
            _server.delete();
            _serversControl.refresh();
        }
        e.consume();        
    } 
    
    @FXML
    private void editClick(MouseEvent e) {
        mainWindow().editServer(_server);
        e.consume();        
    }    
        
    /**
     * Unlike edit and delete, this click is not consumed.
     */
    @FXML
    private void click(MouseEvent e) {
        mainWindow().openServer(_server);
    }    

    void setServersControl(RecentServersControl s) {
        _serversControl = s;
    }    
    
}
