/*
 * Holds the view helpers the controllers share. createControllerOfType loads a controller's FXML
 * and gives the controller its root view. The run-in helpers wait off the FX thread and then hand
 * the Runnable back to it with Platform.runLater. The binding helpers tie a node's preferred or
 * shape size to a pane's, treating a ScrollPane's viewport as its usable width. The rest adjust
 * styles, scrolling and text entry, or read and trim node lists.
 */
package aer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleExpression;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.shape.Rectangle;

/**
 * Loads the controllers with their views, and the small layout and timing helpers the views share.
 */
public class UIHelper
{
    /**
     * Loads "SimpleName.fxml" beside the class; the FXML names the controller, whose root view is
     * then set.
     */
    public AerController createControllerOfType(Class c)
    {
        try
        {
            // The FXML is resolved relative to the class's package, so a controller class named X
            // reads X.fxml from its own package.
            FXMLLoader loader = new FXMLLoader(c.getResource(c.getSimpleName() + ".fxml"));
            Parent root = loader.load();
            AerController controller = loader.getController();
            // The root is cast to Pane, so each FXML loaded here must have a Pane as its root.
            controller.setRootView((Pane) root);
            return controller;
        }
        catch (IOException ex)
        {
            // On an IOException the error is logged and null is returned, so callers get null
            // rather than an exception.
            Logger.getLogger(UIHelper.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    public static void runInMilliSecondsInUI(long millis, Runnable r)
    {
        // The delay runs on CompletableFuture's delayed executor, not on the FX thread. Only when
        // it ends is r queued with Platform.runLater, so the caller returns at once and r runs on
        // the FX thread.
        CompletableFuture.delayedExecutor(millis, TimeUnit.MILLISECONDS).execute(() -> Platform.runLater(r));
    }

    public static void runInSecondsInUI(double seconds, Runnable r)
    {
        // Seconds are truncated to whole milliseconds: 1.5 gives 1500, and 0.0004 gives 0.
        runInMilliSecondsInUI((long) (seconds * 1000), r);
    }

    public static void selectAll(TextField tf)
    {
        tf.selectAll();
    }

    public static ArrayList<Node> getAllNodes(Parent root)
    {
        return AerController.getAllNodes(root);
    }

    /**
     * A bare name is an image beside this class; a URL (file:...) is loaded as it is.
     */
    public static Image imageForName(String name)
    {
        // Any colon marks a URL, so a "file:" or "http:" name goes straight to Image. A bare name
        // such as "icon.png" is looked up relative to this class's package.
        if (name.contains(":"))
            return new Image(name);
        return new Image(UIHelper.class.getResource(name).toExternalForm());
    }

    /**
     * The width a node may take inside a pane: a scroll pane gives its viewport's width.
     */
    private static DoubleExpression widthOf(Region pane)
    {
        if (pane instanceof ScrollPane)
        {
            ScrollPane scroller = (ScrollPane) pane;
            // The binding recomputes on every viewport bounds change, so the width follows the
            // visible area rather than the scroll pane's outer width.
            return DoubleExpression.doubleExpression(Bindings.createDoubleBinding(() -> scroller.getViewportBounds().getWidth(), scroller.viewportBoundsProperty()));
        }
        return pane.widthProperty();
    }

    public static void bindWidthToWidth(Node n, Region pane)
    {
        // Rectangles are bound through their shape width. Any other node is cast to Region and its
        // preferred width is bound, so the node must be one of these two kinds or the cast throws
        // ClassCastException.
        if (n instanceof Rectangle)
            ((Rectangle) n).widthProperty().bind(widthOf(pane));
        else
            ((Region) n).prefWidthProperty().bind(widthOf(pane));
    }

    public static void bindHeightToHeight(Node n, Region pane)
    {
        // Unlike width, height binds to the pane's own height property, even for a scroll pane.
        if (n instanceof Rectangle)
            ((Rectangle) n).heightProperty().bind(pane.heightProperty());
        else
            ((Region) n).prefHeightProperty().bind(pane.heightProperty());
    }

    public static void bindSizeToPane(Node n, Region pane)
    {
        bindWidthToWidth(n, pane);
        bindHeightToHeight(n, pane);
    }

    public static void gmanBindWidth(Node n, Region pane)
    {
        bindWidthToWidth(n, pane);
    }

    /**
     * A scroll pane's viewport goes transparent too (aer.css).
     */
    public static void makeTransparent(Node n)
    {
        // The text is appended to the existing inline style, and the leading semicolon separates
        // it from a style that does not end with one.
        n.setStyle(n.getStyle() + ";-fx-background-color: transparent;");
        n.getStyleClass().add("transparent");
    }

    /**
     * The scroll bars stay faint until the pointer is over the pane (see scrollbars.css).
     */
    public static void makeScrollFadeable(ScrollPane scroller)
    {
        scroller.getStyleClass().add("scroll-fadeable");
    }

    public static void preventHorizontalScrolling(ScrollPane scroller)
    {
        scroller.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        scroller.setFitToWidth(true);
    }

    /**
     * Scrolls vertically just enough to show the node, a descendant of the scroller's content.
     */
    public static void ensureVisibleY(ScrollPane scroller, Node n)
    {
        Node content = scroller.getContent();
        double contentHeight = content.getBoundsInLocal().getHeight();
        double viewportHeight = scroller.getViewportBounds().getHeight();
        // Content no taller than the viewport cannot scroll, and in that case the division below
        // would be by zero or by a negative number.
        if (contentHeight <= viewportHeight)
            return;
        // The node's bounds are carried through scene coordinates into the content's own, giving
        // its position measured from the content's top.
        Bounds b = content.sceneToLocal(n.localToScene(n.getBoundsInLocal()));
        // With the default 0..1 range, vvalue maps over the scrollable span, so the visible top in
        // content pixels is vvalue × (content − viewport). For example, with content 1000,
        // viewport 200 and vvalue 0.5, top is 400 and rows 400..600 show; a node at 650..700 is
        // below the view, so top becomes 700 − 200 = 500 and vvalue becomes 500 / 800 = 0.625.
        double top = scroller.getVvalue() * (contentHeight - viewportHeight);
        // A node above the view is aligned to the top edge and one below is aligned to the bottom
        // edge; a node already in view leaves top, and so the scroll, unchanged.
        if (b.getMinY() < top)
            top = b.getMinY();
        else if (b.getMaxY() > top + viewportHeight)
            top = b.getMaxY() - viewportHeight;
        scroller.setVvalue(top / (contentHeight - viewportHeight));
    }

    public static void setDisable(Node n, boolean disable)
    {
        n.setDisable(disable);
    }

    public static void makeIntOnlyTextField(TextField tf)
    {
        // The filter sees the whole text as it would be after each edit and rejects the edit
        // unless that text is all digits. The empty string passes, so the field can be cleared,
        // while a paste such as "12a" is refused as a whole.
        tf.setTextFormatter(new TextFormatter<String>(change -> change.getControlNewText().matches("\\d*") ? change : null));
    }

    public static void removeBorder(Node n)
    {
        n.setStyle(n.getStyle() + ";-fx-border-width: 0; -fx-background-insets: 0; -fx-padding: 0;");
    }

    public static Node getFirst(ObservableList<Node> list)
    {
        // Returns null for an empty list instead of throwing.
        return list.isEmpty() ? null : list.get(0);
    }

    public static Node getLast(ObservableList<Node> list)
    {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public static void removeFirst(ObservableList<Node> list)
    {
        // The list must not be empty, because index 0 (or size − 1 in removeLast) of an empty list
        // throws IndexOutOfBoundsException.
        list.remove(0);
    }

    public static void removeLast(ObservableList<Node> list)
    {
        list.remove(list.size() - 1);
    }
}
