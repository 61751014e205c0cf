/*
 * Disables its menu item while the main window has no open server.
 */
package aer.MenuValidators;

import aer.MainWindow;

import javafx.scene.control.MenuItem;

public class AerOnlyWithServerOpen extends AerMasterMenuItemValidator{
    
    public AerOnlyWithServerOpen(MenuItem mi, MainWindow mw){
        super(mi, mw);
    }


    @Override
    public boolean shouldDisable(){
        return !this.mainWindow().serverIsOpen();
    }
}
