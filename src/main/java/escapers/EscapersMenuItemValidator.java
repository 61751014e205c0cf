/*
 * Base menu-item check that never disables; subclasses may override shouldDisable.
 */
package escapers;

public class EscapersMenuItemValidator {
    public boolean shouldDisable(){return false;};
}
