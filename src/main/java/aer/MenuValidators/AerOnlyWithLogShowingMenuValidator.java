/*
 * Enables its menu item only when the current tab is a log viewer showing the SQL log. The log
 * viewer tab is queried only after the tab type check passes.
 */
package aer.MenuValidators;

import aer.MainWindow;

import javafx.scene.control.MenuItem;

public class AerOnlyWithLogShowingMenuValidator extends AerMasterMenuItemValidator{
    
    public AerOnlyWithLogShowingMenuValidator(MenuItem mi, MainWindow mw){
        super(mi, mw);
    }


    @Override
    public boolean shouldDisable(){
        if(this.mainWindow().currentTabIsLogViewer()){
            if(this.mainWindow().currentLogViewerTab().showingSQLLog()){
                return false;
            }
        }
        return true;
    }
}
