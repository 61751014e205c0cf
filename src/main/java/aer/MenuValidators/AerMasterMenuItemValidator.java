/*
 * Base for the menu validators in this package. It holds the menu item and the main window, and
 * each subclass overrides shouldDisable to judge the window's current state.
 */
package aer.MenuValidators;

import aer.MainWindow;

import escapers.EscapersMenuItemValidator;

import javafx.scene.control.MenuItem;

public class AerMasterMenuItemValidator extends EscapersMenuItemValidator{
    
    private final MenuItem _mi;
    private final MainWindow _mw;
    
    public AerMasterMenuItemValidator(MenuItem mi, MainWindow mw){
        _mi = mi;
        _mw = mw;
    }
    
    public MenuItem menuItem(){
        return _mi;
    }
    
    public MainWindow mainWindow(){
        return _mw;
    }
    
    /**
     * Package-private and always true; no validator here overrides it.
     */
    boolean tabsAvailable(){
        return true;
    }
}
