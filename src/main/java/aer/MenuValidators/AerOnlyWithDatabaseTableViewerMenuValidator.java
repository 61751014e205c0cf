/*
 * Enables its menu item only while the current tab is a database table viewer; every other tab
 * disables it.
 */
package aer.MenuValidators;

import aer.MainWindow;

import javafx.scene.control.MenuItem;

public class AerOnlyWithDatabaseTableViewerMenuValidator extends AerMasterMenuItemValidator{
    
    public AerOnlyWithDatabaseTableViewerMenuValidator(MenuItem mi, MainWindow mw){
        super(mi, mw);
    }


    @Override
    public boolean shouldDisable(){
        if(this.mainWindow().currentTabIsDatabaseTableViewer()){
            return false;
        }
        return true;
    }

    
}
