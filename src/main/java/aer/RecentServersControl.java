/*
 * Horizontal row of server tiles rebuilt from the application's saved servers.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.layout.HBox;

public class RecentServersControl extends AerController implements Initializable {
    
    @FXML
    HBox _stack;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
    
    /**
     * Rebuilds from scratch: it clears the row, adds a hidden tile for each server, then starts
     * each tile's entry animation with a delay of 100 times its position, so the first starts at
     * 100 and the second at 200. Tiles start at opacity 0, so none shows before its animation
     * runs.
     */
    void refresh()
    {        
        AerServers servers = Aer.AerApp.servers();
        
        _stack.getChildren().clear();
        
        for(AerServer server : servers.allServers()) {
            RecentServerControl servercontrol = (RecentServerControl) new UIHelper().createControllerOfType(RecentServerControl.class);
            servercontrol.setServersControl(this);
            servercontrol.rootView().setOpacity(0);
            servercontrol.setServer(server);            
            EscapersAnimation.cache(servercontrol.rootView());
            _stack.getChildren().add(servercontrol.rootView());            
        }
        
        int i = 1;
        for(Node n : _stack.getChildren()) {            
            EscapersAnimation.bloopIn(n,i*100,0.0);
            i++;
        }
        
    }

}
