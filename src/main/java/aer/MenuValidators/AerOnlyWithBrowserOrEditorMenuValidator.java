/*
 * Enables its menu item only when the current tab is a form builder or a script editor; any other
 * tab disables it.
 */
package aer.MenuValidators;

import aer.MainWindow;

import javafx.scene.control.MenuItem;

public class AerOnlyWithBrowserOrEditorMenuValidator extends AerMasterMenuItemValidator{
    
    public AerOnlyWithBrowserOrEditorMenuValidator(MenuItem mi, MainWindow mw){
        super(mi, mw);
    }


    @Override
    public boolean shouldDisable(){
        if(!this.mainWindow().currentTabIsFormBuilder() && !this.mainWindow().currentTabIsScriptEditor()){
            return true;
        }
        return false;
    }
}
