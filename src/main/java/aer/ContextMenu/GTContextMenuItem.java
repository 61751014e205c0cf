/*
 * Holds one menu entry: header, runnable, optional keyboard shortcut, optional checked state,
 * indentation, disabled flag and child entries. Every constructor gives the entry a random
 * identity and registers it with the application's menu monument. A native menu can therefore
 * report only the chosen identity, and the monument runs the matching entry. The owning
 * GTContextMenu fills _menu when the entry is added to it.
 */
package aer.ContextMenu;

import aer.Aer;
import aer.AerRunnable;

import escapers.EscapersLogging;
import escapers.EscapersStrings;

import java.util.ArrayList;

public class GTContextMenuItem {

    private Runnable _runnable;
    private String _header;
    private String _identity;
    /**
     * Child entries, changed directly through children(); GTContextMenuHelper appends here.
     */
    private ArrayList<GTContextMenuItem> _items;
    private String _shortcut = null;
    private boolean _checkedstate;
    /**
     * Set to true only by the four-argument constructor; it decides whether the STATE key is sent.
     */
    private boolean _hascheckedstate = false;
    GTContextMenu _menu = null;
    /**
     * -1 means no indentation, and the JSON builders then leave the key out.
     */
    private int _indentation = -1;
    private boolean _disabled = false;

    public static GTContextMenuItem indentedMenuItem(String header, Runnable r, int indentlevel)
    {
        GTContextMenuItem mi = new GTContextMenuItem(header, r);
        mi.setIndentation(indentlevel);
        return mi;
    }

    public static GTContextMenuItem createWithDisabledState(String header, Runnable r, boolean disabled)
    {
        GTContextMenuItem mi = new GTContextMenuItem(header, r);
        mi.setDisabled(disabled);
        return mi;
    }

    public GTContextMenuItem(String header, Runnable r)
    {
        _runnable = r;
        _header = header;
        // The random identity is the key under which the monument finds this entry when an action
        // comes back.
        _identity = EscapersStrings.randomString();
        _items = new ArrayList<>();
        _hascheckedstate = false;

        // Default shortcuts for the standard edit headers, matched exactly and case-sensitively;
        // "Find Previous" gets uppercase "G". Any other header keeps a null shortcut.
        if (header.equals("Copy")) {
            _shortcut = "c";
        }
        if (header.equals("Cut")) {
            _shortcut = "x";
        }
        if (header.equals("Paste")) {
            _shortcut = "v";
        }
        if (header.equals("Select All")) {
            _shortcut = "a";
        }
        if (header.equals("Find...")) {
            _shortcut = "f";
        }
        if (header.equals("Find Next")) {
            _shortcut = "g";
        }
        if (header.equals("Find Previous")) {
            _shortcut = "G";
        }

        Aer.AerApp.menuMonument().map(this);
    }

    /**
     * The shortcut is taken as given; no defaulting from the header happens here.
     */
    public GTContextMenuItem(String header, String shortcut, Runnable r)
    {
        _runnable = r;
        _header = header;
        _shortcut = shortcut;
        _identity = EscapersStrings.randomString();
        _items = new ArrayList<>();
        _hascheckedstate = false;
        Aer.AerApp.menuMonument().map(this);
    }

    public GTContextMenuItem(String header, String shortcut, Runnable r, boolean checkedstate)
    {
        _runnable = r;
        _header = header;
        _shortcut = shortcut;
        _identity = EscapersStrings.randomString();
        _items = new ArrayList<>();
        _checkedstate = checkedstate;
        _hascheckedstate = true;
        Aer.AerApp.menuMonument().map(this);
    }

    public ArrayList<GTContextMenuItem> children()
    {
        return _items;
    }

    public void run()
    {
        _runnable.run();
    }

    String header()
    {
        return _header;
    }

    public String identity()
    {
        return _identity;
    }

    public void setRunnable(Runnable r)
    {
        _runnable = r;
    }

    Object runnable()
    {
        return _runnable;
    }

    /**
     * The argument is passed by casting the runnable to AerRunnable, so entries reached through
     * this path must have been built with an AerRunnable or the cast fails.
     */
    void run(String arg)
    {
        EscapersLogging.log("IDENTITY  : " + _identity);
        EscapersLogging.log("ARG       : " + arg);
        EscapersLogging.log("RUNNABLE  : " + _runnable);
        ((AerRunnable)(runnable())).setArg(arg);
        _runnable.run();
    }

    String keyboardShortcut()
    {
        return _shortcut;
    }

    boolean hasCheckedState()
    {
        return _hascheckedstate;
    }

    /**
     * Encodes the checked state as the "1" or "0" string used for the STATE key.
     */
    Object checkedStateAsNumString()
    {
        if (_checkedstate) {
            return "1";
        } else {
            return "0";
        }
    }

    /**
     * Works only after the entry has been added to a GTContextMenu, since _menu starts as null.
     */
    public boolean isAltDown()
    {
        return _menu.isAltDown();
    }

    void setMenu(GTContextMenu menu)
    {
        _menu = menu;
    }

    public void setIndentation(int i)
    {
        _indentation = i;
    }

    public int getIndentation()
    {
        return _indentation;
    }

    public void setDisabled(boolean b)
    {
        _disabled = b;
    }

    public boolean getDisabled()
    {
        return _disabled;
    }
}
