/*
 * Appends an item to a GTContextMenu or to a GTContextMenuItem's child list; other targets are
 * ignored.
 */
package aer.ContextMenu;

public class GTContextMenuHelper {

    public static void add(Object menu, GTContextMenuItem mi)
    {
        if (menu instanceof GTContextMenu) {
            ((GTContextMenu)menu).add(mi);
        } else if (menu instanceof GTContextMenuItem) {
            ((GTContextMenuItem)menu).children().add(mi);
        }
    }

}
