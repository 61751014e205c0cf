/*
 * Enables its menu item when the current tab is a database table viewer or a form builder;
 * otherwise the item is disabled.
 */
package aer.MenuValidators;

import aer.MainWindow;

import javafx.scene.control.MenuItem;

public class AerOnlyWithRefreshable extends AerMasterMenuItemValidator{
    
    public AerOnlyWithRefreshable(MenuItem mi, MainWindow mw){
        super(mi, mw);
    }


    @Override
    public boolean shouldDisable(){
        if(this.mainWindow().currentTabIsDatabaseTableViewer() || this.mainWindow().currentTabIsFormBuilder()){
            return false;
        }
        return true;
    }
}
