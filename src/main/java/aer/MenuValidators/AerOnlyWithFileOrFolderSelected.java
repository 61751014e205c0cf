/*
 * Disables its menu item whenever the main window's file browser has no file or folder selected.
 */
package aer.MenuValidators;

import aer.MainWindow;

import javafx.scene.control.MenuItem;

public class AerOnlyWithFileOrFolderSelected extends AerMasterMenuItemValidator{
    
    public AerOnlyWithFileOrFolderSelected(MenuItem mi, MainWindow mw){
        super(mi, mw);
    }


    @Override
    public boolean shouldDisable(){
        return !this.mainWindow().filesBrowser().fileOrFolderSelected();
    }
    
}
