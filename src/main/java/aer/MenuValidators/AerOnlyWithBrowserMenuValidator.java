/*
 * Keeps its menu item enabled only while the current tab is a form builder; any other tab disables
 * it.
 */
package aer.MenuValidators;

import aer.MainWindow;

import javafx.scene.control.MenuItem;

public class AerOnlyWithBrowserMenuValidator extends AerMasterMenuItemValidator{
    
    public AerOnlyWithBrowserMenuValidator(MenuItem mi, MainWindow mw){
        super(mi, mw);
    }


    @Override
    public boolean shouldDisable(){

        if(this.mainWindow().currentTabIsFormBuilder()){
            return false;
        }
        return true;
    }
    
}
