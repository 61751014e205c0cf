/*
 * Controls the object library panel: a filter field, a vertical stack of one card per library
 * object inside a scroll pane, and a web view that shows an object's documentation. update
 * rebuilds the cards and stores each card's controller as its root node's user data, which
 * allControls and sortOutSizes read back. Filtering shows or hides cards and then resizes them,
 * sizing the last visible card differently from the rest. The switch label hands control to the
 * editor, which must first be set with setEditor.
 */
package aer;

import com.sun.webkit.WebPage;

import escapers.EscapersLogging;

import java.awt.Color;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;

import org.w3c.dom.Document;

/**
 * This is the view for the actual library stack
 */
public class AerServoObjectsLibraryView extends AerController implements Initializable {

    @FXML
    WebView _docs;
    @FXML
    ScrollPane _scroller;
    @FXML
    VBox _stack;
    @FXML
    Label _switch;
    @FXML
    TextField _filter;
    private AerScriptEditor _editor;
    @FXML
    HBox _shortcut;

    @FXML
    void findClick(MouseEvent e) {

        filterResults();
    }
    /**
     * Hovering raises the switch to full opacity and shows the shortcut at half; leaving reverses
     * both and hides the shortcut.
     */
    @FXML
    void switchEntered() {
        EscapersAnimation.opacityTo(_switch,1.0);
        EscapersAnimation.opacityTo(_shortcut,0.5);
    }
    @FXML
    void switchExited()
    {
        EscapersAnimation.opacityTo(_switch,0.5);
        EscapersAnimation.opacityTo(_shortcut,0.0);

    }
    @FXML
    void switchClicked()
    {
        // _editor is null until setEditor has been called.
        _editor.showPHPCodeStructure();
    }



    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // The stack follows the scroller's width and horizontal scrolling is blocked, so cards are
        // laid out at the visible width.
        UIHelper.bindWidthToWidth(_stack,_scroller);
        UIHelper.preventHorizontalScrolling(_scroller);
        // The cards are sized from their laid-out heights: size them again once the library has
        // been laid out at its width (update runs before the view is in a scene).
        _scroller.viewportBoundsProperty().addListener((o, oldv, newv) -> {
            if (oldv.getWidth() != newv.getWidth())
                Platform.runLater(this::sortOutSizes);
        });


        // Prevent scrollbar in WebView
        hideScrollbars();

    }

    @FXML
    void enterInSearch(KeyEvent e) {

        filterResults();

    }

    @FXML
    void typedInSearch(KeyEvent e) {

        filterResults();
    }


    void update()
    {
        // Clearing first lets update run again without duplicating cards; each card's controller
        // is loaded afresh for its object.
        _stack.getChildren().clear();
        AerServoObjectControl control;
        for(AerServoObject o : Aer.AerApp.servoObjectsLibrary().allObjects())
        {
            control = (AerServoObjectControl )Aer.AerApp.loadController(AerServoObjectControl.class);
            control.setupWithObject(o);
            control.setView(this);
            // allControls and sortOutSizes cast this user data back to the controller, so every
            // child of the stack must carry one.
            control.rootView().setUserData(control);
            _stack.getChildren().add(control.rootView());
        }
        // Sizing, the blank dark page and the first docs all wait until the cards have been added.
        Platform.runLater(() -> {
            sortOutSizes();

            _docs.getEngine().documentProperty().addListener(new AerServoObjectsLibraryView.DocListener());
            _docs.getEngine().loadContent("<body style='background : rgba(38,50,56,255);" +
                    "font-size: 70px;text-align:center;" +
                    "'></body>");

            // The library must hold at least one object, or get(0) throws.
            showDocsFor(Aer.AerApp.servoObjectsLibrary().allObjects().get(0));
        });

    }

    /**
     * Sizes only visible cards: the last of them gets fixSizeAsLast and the others fixSize. With
     * none visible, the stack is only asked to lay out again.
     */
    void sortOutSizes()
    {
        ObservableList<Node> tempnodes = _stack.getChildren();
        ArrayList<Node> nodes = new ArrayList<Node>(){};
        for(Node node: tempnodes)
        {
            if(node.isVisible())
            {
                nodes.add(node);
            }
        }

        if(nodes.isEmpty())
        {
            _stack.requestLayout();
            return;
        }

        Node lastnode = nodes.get(nodes.size()-1);
        for(Node n : nodes)
        {
            Pane p = (Pane)n;
            AerServoObjectControl control = (AerServoObjectControl)n.getUserData();
            EscapersLogging.log(p.getHeight() + " : " + control._name.getText());
            if(n==lastnode)
            {
                control.fixSizeAsLast();
            }
            else
            {
                control.fixSize();
            }


        }
        _stack.requestLayout();
    }


    /**
     * The listener runs on every change to the web view's children, so scroll bars created later
     * are hidden as well.
     */
    private void hideScrollbars() {

        _docs.getChildrenUnmodifiable().addListener(new ListChangeListener<Node>() {
            @Override
            public void onChanged(Change<? extends Node> change) {

               Set<Node> scrollBars = _docs.lookupAll(".scroll-bar");
               for (Node scroll : scrollBars)
                scroll.setVisible(false);



            }
        });




    }

    void showDocsFor(AerServoObject o)
    {
        String fullpage = o.getDocs(EscapersJavaHelper.readResource("servo.css",Aer.class));
        _docs.getEngine().loadContent(fullpage);
    }



    /**
     * Returns the controllers in stack order, hidden cards included.
     */
    ArrayList<AerServoObjectControl> allControls()
    {
        ArrayList<AerServoObjectControl> all = new ArrayList<AerServoObjectControl>();
        for(Node n : _stack.getChildren())
        {
            all.add((AerServoObjectControl)n.getUserData());
        }
        return all;
    }

    /**
     * Compares by identity, so a null argument deselects every card.
     */
    void deSelectAllExcept(AerServoObjectControl a)
    {
        for(AerServoObjectControl c : allControls())
        {
            if(c!=a)
                c.select(false);
            else
                c.select(true);

        }
    }
    private void filterResults()
    {


        // Deferred with runLater, so the text is read after the current key or mouse event has
        // been handled. setManaged(false) also takes hidden cards out of the VBox layout, so they
        // leave no gap.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                String filter = _filter.getText();
                for (AerServoObjectControl c : allControls()) {
                    if (c.respondsToFilter(filter)) {
                        c.rootView().setVisible(true);
                        c.rootView().setManaged(true);
                    } else {
                        c.rootView().setVisible(false);
                        c.rootView().setManaged(false);
                    }
                }
                sortOutSizes();
            }
        });




    }

    void setEditor(AerScriptEditor e)
    {
        _editor = e;
    }

    public AerScriptEditor getEditor() {
        return _editor;
    }

    void focusOnFilter() {

        // Deferred so the focus request runs after the current event.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                _filter.requestFocus();
            }
        });
    }

    // Sets the WebView page background colour through the engine's private "page" field
    class DocListener implements ChangeListener<Document> {
        @Override
        public void changed(ObservableValue<? extends Document> observable, Document oldValue, Document newValue) {
            try {

                // The Java colour 38, 50, 56 matches the rgba background of the blank page. Any
                // reflection failure is swallowed, and the page keeps its default background.
                Field f = _docs.getEngine().getClass().getDeclaredField("page");
                f.setAccessible(true);
                com.sun.webkit.WebPage page = (WebPage) f.get(_docs.getEngine());
                page.setBackgroundColor(new Color(38, 50, 56, 255).getRGB());
            } catch (Exception e) {

            }
        }
    }


}
