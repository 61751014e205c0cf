/*
 * Base controller for a view: it loads an FXML layout named after the runtime class, keeps the
 * root pane and a parent node, and finds the owning main window through the root view's scene.
 * When setRootView is used, each TextField under the root gets a right-click menu whose items call
 * the clipboard helpers. Descendant nodes are gathered by a recursive walk.
 */
package aer;

import aer.ContextMenu.GTContextMenu;
import aer.ContextMenu.GTContextMenuItem;

import escapers.EscapersClipboard;
import escapers.EscapersLogging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.Pane;

public class AerController 
{
    // A fully-parsed Pane (the root in the scene graph, in the FXML).
    private Pane _rootView;
    
    // The parent node of this controller's view.
    private Node _parent;
    
    /**
     * Returns every descendant of root in depth-first pre-order, not including root itself; for
     * example, root with children A (which holds B) and C yields [A, B, C].
     */
    public static ArrayList<Node> getAllNodes(Parent root) 
    {
        ArrayList<Node> nodes = new ArrayList<>();
        addAllDescendents(root, nodes);
        return nodes;
    }

    private static void addAllDescendents(Parent parent, ArrayList<Node> nodes) 
    {
        for (Node node : parent.getChildrenUnmodifiable()) {
            nodes.add(node);
            if (node instanceof Parent)
                addAllDescendents((Parent) node, nodes);
        }
    }
    
    void pasteClick(TextField tf)
    {
        EscapersClipboard.paste(tf);
    }
    
    void cutClick(TextField tf)
    {
        EscapersClipboard.cut(tf);
    }
    
    void copyClick(TextField tf)
    {
        EscapersClipboard.copy(tf);
    }

    /**
     * Builds a new menu on each request, so every item's action is bound to the field that was
     * right-clicked; the "-" entry has no action.
     */
    private void requestContextMenu(ContextMenuEvent e, TextField tf) 
    {
        GTContextMenu menu = new GTContextMenu();
        menu.add(new GTContextMenuItem("Cut", () -> cutClick(tf)));
        menu.add(new GTContextMenuItem("Copy", () -> copyClick(tf)));
        menu.add(new GTContextMenuItem("Paste", () -> pasteClick(tf)));
        menu.add(new GTContextMenuItem("-", null));
        menu.add(new GTContextMenuItem("Select All", () -> UIHelper.selectAll(tf)));
        menu.show(e);
    }
    
    /**
     * Only text fields present in the root view at call time get the handler, and
     * setOnContextMenuRequested replaces any handler a field already had.
     */
    private void addContextMenuToAllTextFields()
    {
        ArrayList<Node> nodes = getAllNodes(_rootView);
        for (Node node : nodes)
            if (node instanceof TextField)
            {
                TextField tf = (TextField) node;
                tf.setOnContextMenuRequested(e -> requestContextMenu(e, tf));
            }
    }
    
    public void loadFXML()
    {
        // The resource name comes from the runtime subclass, so AerCreateTableWizard loads
        // "AerCreateTableWizard.fxml" relative to its own package.
        String fxml = this.getClass().getSimpleName()+".fxml";
        try 
        {
            _rootView = (Pane) FXMLLoader.load(getClass().getResource(fxml));
        } 
        catch (IOException ex) 
        {
            // A failed load is only logged, so _rootView keeps its earlier value, which is null on
            // a fresh controller.
            Logger.getLogger(AerController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    public MainWindow mainWindow()
    {
        // The window is looked up from the scene the root view is currently in; a null result is
        // logged but still returned to the caller.
        MainWindow mw = Aer.AerApp.getWindow(rootView().getScene());
        if (mw == null)
            EscapersLogging.log("mainWindow NULL - CRITICAL.");
        return mw;
    }
    
    public Pane rootView()
    {
        return _rootView;
    }

    // Sets the root view and attaches the clipboard context menu to every text field in it.
    void setRootView(Pane root) 
    {
        _rootView = root;
        addContextMenuToAllTextFields();
    }

    Node getParent() 
    {
        return _parent;
    }

    void setParent(Node parent) 
    {
        _parent = parent;
    }

    void togglerChanged(AerToggler toggler)
    {
        
    }
}
