/*
 * Registry that dispatches menu actions by string identity, keeping one map of menu entries and
 * one of bare runnables. Entries register themselves on construction; bare runnables are added
 * through map(String, Runnable). Both run methods check both maps, so an identity present in both
 * runs twice, and an unknown identity does nothing.
 */
package aer.ContextMenu;

import aer.AerRunnable;

import java.util.HashMap;

public class GTContextMenuMonument {

    HashMap<String, GTContextMenuItem> _mappings = new HashMap<>();
    HashMap<String, Runnable> _runnables = new HashMap<>();

    public GTContextMenuMonument()
    {
    }

    public void map(GTContextMenuItem item)
    {
        _mappings.put(item.identity(), item);
    }

    public void run(String identity)
    {
        if (_mappings.containsKey(identity)) {
            GTContextMenuItem r = _mappings.get(identity);
            r.run();
        }
        if (_runnables.containsKey(identity)) {
            Runnable r = _runnables.get(identity);
            r.run();
        }
    }

    public void run(String identity, String arg)
    {
        if (_mappings.containsKey(identity)) {
            GTContextMenuItem r = _mappings.get(identity);
            r.run(arg);
        }
        if (_runnables.containsKey(identity)) {
            Runnable r = _runnables.get(identity);
            ((AerRunnable)r).setArg(arg);
            r.run();
        }
    }

    public void map(String identity, Runnable runnable)
    {
        _runnables.put(identity, runnable);
    }

}
