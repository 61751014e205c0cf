/*
 * Disables its menu item when the main window has no tabs at all; one open tab is enough to enable
 * it.
 */
package aer.MenuValidators;

import aer.MainWindow;

import javafx.scene.control.MenuItem;

public class AerOnlyWithTabOpen extends AerMasterMenuItemValidator{
    
    public AerOnlyWithTabOpen(MenuItem mi, MainWindow mw){
        super(mi, mw);
    }


    @Override
    public boolean shouldDisable(){
        return this.mainWindow().allTabs().isEmpty();
    }
}
