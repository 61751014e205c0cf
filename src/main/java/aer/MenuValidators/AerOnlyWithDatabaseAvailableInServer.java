/*
 * Enables its menu item only when a server is open and that server reports a database available.
 * Because && short-circuits, currentServer is called only when a server is open.
 */
package aer.MenuValidators;

import aer.MainWindow;

import javafx.scene.control.MenuItem;

public class AerOnlyWithDatabaseAvailableInServer extends AerMasterMenuItemValidator{
    
    public AerOnlyWithDatabaseAvailableInServer(MenuItem mi, MainWindow mw){
        super(mi, mw);
    }


    @Override
    public boolean shouldDisable(){
        if(this.mainWindow().serverIsOpen() && this.mainWindow().currentServer().databaseAvailable()){
            return false;
        }
        return true;
    }
}
