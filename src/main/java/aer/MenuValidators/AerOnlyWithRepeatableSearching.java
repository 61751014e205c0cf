/*
 * Enables its menu item for a script editor tab, and for a form builder tab only while its editor
 * is showing. It tests the current tab's class with instanceof.
 */
package aer.MenuValidators;

import aer.AerFormBuilder;
import aer.AerScriptEditor;
import aer.MainWindow;

import javafx.scene.control.MenuItem;

public class AerOnlyWithRepeatableSearching extends AerMasterMenuItemValidator{
    
    public AerOnlyWithRepeatableSearching(MenuItem mi, MainWindow mw){
        super(mi, mw);
    }


    @Override
    public boolean shouldDisable(){
        if(this.mainWindow().currentTab() instanceof AerFormBuilder){
            if(this.mainWindow().currentFormBuilderTab().isEditorShowing()){
                return false;
            }
            return true;
        }
        // instanceof is false for null, so a null current tab also disables the item.
        return !(this.mainWindow().currentTab() instanceof AerScriptEditor);
    }
}
