/*
 * Builds a context menu from GTContextMenuItem entries and shows it with the platform's own
 * mechanism. On Windows it becomes a JavaFX ContextMenu. Each item's action calls the app's menu
 * monument with the item's identity, and the monument runs the item registered under it. On macOS
 * the items are turned into JSON (header, identity, shortcut, indentation, disabled, checked
 * state, nested children) and passed with a point to AerDialogs.showMacPopupMenu. On any other OS
 * nothing is shown. Items must be added through add or addToStart so they get their back-reference
 * to this menu.
 */
package aer.ContextMenu;

import aer.Aer;
import aer.AerDialogs;
import aer.EscapersFXSceneInfo;
import aer.JsonHelper;
import aer.OsUtils;

import java.util.ArrayList;
import java.util.HashMap;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Control;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseEvent;

public class GTContextMenu {

    /**
     * Display order of the top-level items; addToStart puts an entry at index 0 instead of the
     * end.
     */
    ArrayList<GTContextMenuItem> _items = new ArrayList<>();

    public GTContextMenu()
    {
    }

    /**
     * Setting the back-reference matters because an item's isAltDown reaches the app through this
     * menu.
     */
    public void add(GTContextMenuItem mi)        {
        mi.setMenu(this);
        _items.add(mi);
    }

    public void show(ContextMenuEvent e)
    {
        if (OsUtils.isWindows()) {
            showWindowsContextMenu(e);
        } else if (OsUtils.isMac()) {
            Node n = (Node)e.getSource();
            // The y value handed on is measured from the bottom of the scene: with scene height
            // 600 and sceneY 100 it becomes 500.
            showMacContextMenu(n, e.getSceneX(), n.getScene().getHeight() - e.getSceneY());
        }
    }

    private void showMacContextMenu(Node n, double x, double y)        {
        String j = json();
        System.out.println(j);
        Scene s = n.getScene();
        // For a sheetified scene the y value is flipped back to top-origin: 600 - 500 gives 100
        // again, the same value showOnSheet passes directly.
        if (s.getUserData() != null && s.getUserData() instanceof EscapersFXSceneInfo && ((EscapersFXSceneInfo)s.getUserData()).isSheetified()) {
            y = s.getHeight() - y;
        }
        AerDialogs.showMacPopupMenu(x, y, j);
    }

    public void show(MouseEvent e)
    {
        if (OsUtils.isWindows()) {
            showWindowsContextMenu(e);
        } else if (OsUtils.isMac()) {
            Node n = (Node)e.getSource();
            showMacContextMenu(n, e.getSceneX(), n.getScene().getHeight() - e.getSceneY());
        }
    }

    /**
     * Builds the maps for child entries, recursing so that any nesting depth reaches the JSON. A
     * child is marked DISABLED only when it has no runnable; its disabled flag is not read here.
     */
    private ArrayList<HashMap> arrayForItems(ArrayList<GTContextMenuItem> items)        {
        ArrayList<HashMap> arr = new ArrayList<>();
        for (GTContextMenuItem item : items) {
            HashMap<String, Object> o = new HashMap<>();
            o.put("HEADER", item.header());
            o.put("IDENTITY", item.identity());
            // An indentation of -1 means unset, so the key is left out rather than sent as "-1".
            if (item.getIndentation() > -1) {
                o.put("INDENTATION", String.valueOf(item.getIndentation()));
            }
            o.put("KEYBOARDSHORTCUT", item.keyboardShortcut());
            if (item.hasCheckedState()) {
                o.put("STATE", item.checkedStateAsNumString());
            }
            if (item.runnable() == null) {
                o.put("DISABLED", "1");
            }
            if (item.children().size() > 0) {
                o.put("CHILDREN", arrayForItems(item.children()));
            }
            arr.add(o);
        }
        return arr;
    }

    /**
     * Top-level pass, which differs from arrayForItems in that an item is also marked DISABLED
     * when its disabled flag is set. The list of maps is serialized by JsonHelper.getJSON.
     */
    private String json()
    {
        ArrayList<HashMap> arr = new ArrayList<>();
        for (GTContextMenuItem item : _items) {
            HashMap<String, Object> o = new HashMap<>();
            o.put("HEADER", item.header());
            o.put("IDENTITY", item.identity());
            o.put("KEYBOARDSHORTCUT", item.keyboardShortcut());
            if (item.getIndentation() > -1) {
                o.put("INDENTATION", String.valueOf(item.getIndentation()));
            }
            if (item.runnable() == null || item.getDisabled()) {
                o.put("DISABLED", "1");
            }
            if (item.hasCheckedState()) {
                o.put("STATE", item.checkedStateAsNumString());
            }
            if (item.children().size() > 0) {
                o.put("CHILDREN", arrayForItems(item.children()));
            }
            arr.add(o);
        }
        String j = JsonHelper.getJSON(arr);
        return j;
    }

    /**
     * Passes the scene y from the top. showMacContextMenu then flips it only if the scene is
     * sheetified.
     */
    public void showOnSheet(ContextMenuEvent e)
    {
        if (OsUtils.isWindows()) {
            showWindowsContextMenu(e);
        } else if (OsUtils.isMac()) {
            Node n = (Node)e.getSource();
            showMacContextMenu(n, e.getSceneX(), e.getSceneY());
        }
    }

    public void addToStart(GTContextMenuItem mi)
    {
        mi.setMenu(this);
        _items.add(0, mi);
    }

    boolean isAltDown()
    {
        return Aer.AerApp.isAltKeyDepressed();
    }

    /**
     * Returns the live list, so changes made by callers alter what the next show displays.
     */
    public ArrayList<GTContextMenuItem> items()
    {
        return _items;
    }

    private void showWindowsContextMenu(MouseEvent e)
    {
        ContextMenu c = buildWindowsMenu();
        System.out.println(e.getSource());
        // A Control source gets the menu installed as its own context menu; any other node has the
        // menu shown at the pointer's screen position.
        if (e.getSource() instanceof Control) {
            ((Control)e.getSource()).setContextMenu(c);
        } else {
            c.show((Node)e.getSource(), e.getScreenX(), e.getScreenY());
        }
        c.show((Node)e.getSource(), e.getScreenX(), e.getScreenY());
    }

    /**
     * Unlike the mouse variant, a Control source here only gets the menu installed, with no
     * explicit show call.
     */
    private void showWindowsContextMenu(ContextMenuEvent e)
    {
        ContextMenu c = buildWindowsMenu();
        System.out.println(e.getSource());
        if (e.getSource() instanceof Control) {
            ((Control)e.getSource()).setContextMenu(c);
        } else {
            c.show((Node)e.getSource(), e.getScreenX(), e.getScreenY());
        }
    }

    /**
     * Handles only two levels: an item with children becomes a submenu of its direct children, and
     * deeper descendants are not added. Submenu entries are disabled only when their runnable is
     * null.
     */
    private ContextMenu buildWindowsMenu()        {
        ContextMenu c = new ContextMenu();
        for (GTContextMenuItem mi : _items) {
            if (mi.children().size() == 0) {
                // A header of exactly "-" at the top level becomes a separator with no action.
                if (!mi.header().equals("-")) {
                    MenuItem cmi = new MenuItem(mi.header());
                    // Disabled as in the macOS menu: no action, or marked disabled.
                    cmi.setDisable(mi.runnable() == null || mi.getDisabled());
                    cmi.setOnAction(event -> {
                        Aer.AerApp.menuMonument().run(mi.identity());
                    });
                    c.getItems().add(cmi);
                } else {
                    c.getItems().add(new SeparatorMenuItem());
                }
            } else {
                Menu cmi = new Menu(mi.header());
                for (GTContextMenuItem submi : mi.children()) {
                    MenuItem subcmi = new MenuItem(submi.header());
                    subcmi.setDisable(submi.runnable() == null);
                    subcmi.setOnAction(event -> {
                        Aer.AerApp.menuMonument().run(submi.identity());
                    });
                    cmi.getItems().add(subcmi);
                }
                c.getItems().add(cmi);
            }
        }
        return c;
    }

}
