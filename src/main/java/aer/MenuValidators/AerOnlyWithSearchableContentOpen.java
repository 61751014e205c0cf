/*
 * Enables its menu item for script editor and database table viewer tabs, and for form builder
 * tabs only while their editor is showing.
 */
package aer.MenuValidators;

import aer.AerDatabaseTableViewer;
import aer.AerFormBuilder;
import aer.AerScriptEditor;
import aer.MainWindow;

import javafx.scene.control.MenuItem;

public class AerOnlyWithSearchableContentOpen extends AerMasterMenuItemValidator{
    
    public AerOnlyWithSearchableContentOpen(MenuItem mi, MainWindow mw){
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
        // Reached only for tabs that are not form builders; the item is disabled unless the tab is
        // a script editor or a database table viewer.
        return !(this.mainWindow().currentTab() instanceof AerScriptEditor) && !(this.mainWindow().currentTab() instanceof AerDatabaseTableViewer);
    }
}
