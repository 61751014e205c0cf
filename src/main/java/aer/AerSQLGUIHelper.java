/*
 * Builds the menu used to choose an SQL column type.
 */
package aer;

import aer.ContextMenu.GTContextMenu;
import aer.ContextMenu.GTContextMenuItem;
import aer.SQL.SQLColumnType;

/**
 * Helper functions for building user interfaces for handling SQL stuff.
 */
class AerSQLGUIHelper {
   
    /**
     * Items come in three groups (string types, number types, then the rest), with a '-' item that
     * has no action between groups. Each item's action hands that type's type() value to the
     * receiver, and the enhanced-for variable gives each lambda its own coltype.
     */
    static GTContextMenu buildColumnMenu(IAerSQLColumnChosenReceiver r) {
         GTContextMenu menu = new GTContextMenu();
         
         for (SQLColumnType coltype : SQLColumnType.allStringColumnTypes()) {
             menu.add(new GTContextMenuItem(coltype.prettyName(),() -> { r.columnChosen(coltype.type());}));
         }
         
         menu.add(new GTContextMenuItem("-",null));

         for (SQLColumnType coltype : SQLColumnType.allNumberColumnTypes()) {
             menu.add(new GTContextMenuItem(coltype.prettyName(),() -> { r.columnChosen(coltype.type());}));
         }
         
         menu.add(new GTContextMenuItem("-",null));

         for (SQLColumnType coltype : SQLColumnType.miscColumnTypes()) {
             menu.add(new GTContextMenuItem(coltype.prettyName(),() -> { r.columnChosen(coltype.type());}));
         }

         return menu;
     }
}
