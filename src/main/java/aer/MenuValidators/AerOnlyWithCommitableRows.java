/*
 * Enables its menu item only for a database table viewer tab that reports rows it can commit.
 */
package aer.MenuValidators;

import aer.MainWindow;

import javafx.scene.control.MenuItem;

public class AerOnlyWithCommitableRows extends AerMasterMenuItemValidator{

    public AerOnlyWithCommitableRows(MenuItem mi, MainWindow mw){
        super(mi, mw);
    }


    @Override
    public boolean shouldDisable(){
        // The viewer tab is asked about commitable rows only after the tab type is confirmed.
        if(this.mainWindow().currentTabIsDatabaseTableViewer()){
            if(this.mainWindow().currentDatabaseViewerTab().hasCommitableRows()){
                return false;
            }
        }
        return true;
    }
}
