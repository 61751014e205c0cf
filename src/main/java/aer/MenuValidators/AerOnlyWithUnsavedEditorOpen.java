/*
 * Enables its menu item only for a script editor or form builder tab whose isDirty property is
 * true; every other tab disables it.
 */
package aer.MenuValidators;

import aer.AerFormBuilder;
import aer.AerScriptEditor;
import aer.MainWindow;

import javafx.scene.control.MenuItem;

public class AerOnlyWithUnsavedEditorOpen extends AerMasterMenuItemValidator{

    public AerOnlyWithUnsavedEditorOpen(MenuItem mi, MainWindow mw){
        super(mi, mw);
    }


    @Override
    public boolean shouldDisable(){
        if(this.mainWindow().currentTab() instanceof AerScriptEditor || this.mainWindow().currentTab() instanceof AerFormBuilder){
            return !this.mainWindow().currentTab().isDirty().get();
        }
        return true;
    }
}
