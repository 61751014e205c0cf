/*
 * Enables its menu item for a script editor tab, or for a form builder tab whose editor is
 * showing.
 */
package aer.MenuValidators;

import aer.MainWindow;

import javafx.scene.control.MenuItem;

public class AerOnlyWithScriptEditorOpen extends AerMasterMenuItemValidator{
    
    public AerOnlyWithScriptEditorOpen(MenuItem mi, MainWindow mw){
        super(mi, mw);
    }


    @Override
    public boolean shouldDisable(){
        // The first check rejects every tab of neither kind; the second then keeps only form
        // builders that are showing their editor.
        if(!this.mainWindow().currentTabIsScriptEditor() && !this.mainWindow().currentTabIsFormBuilder()){
            return true;
        }
        
        if(this.mainWindow().currentTabIsFormBuilder() && !this.mainWindow().currentFormBuilderTab().isEditorShowing()){
            return true;
        }
        
        return false;
        
    }
}
