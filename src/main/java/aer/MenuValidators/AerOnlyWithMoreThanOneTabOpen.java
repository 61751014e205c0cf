/*
 * Disables its menu item while fewer than two tabs are open, so zero or one tab disables it.
 */
package aer.MenuValidators;

import aer.MainWindow;

import javafx.scene.control.MenuItem;

public class AerOnlyWithMoreThanOneTabOpen extends AerMasterMenuItemValidator{
    
    public AerOnlyWithMoreThanOneTabOpen(MenuItem mi, MainWindow mw){
        super(mi, mw);
    }


    @Override
    public boolean shouldDisable(){
        return this.mainWindow().allTabs().size() < 2;
    }
}
