/*
 * Shows the editor's script as a vertical stack of cards, one per function definition, call or
 * user-code block found by the template parser. Editor changes are debounced by two seconds;
 * update() then throws away every card and rebuilds them from the full text, restoring each card's
 * collapsed state from the shared memorizer. The stack is not sized automatically, so
 * sortOutSizes() pins each card's height after layout, and cards fade in one after another. Each
 * card's root node carries its controller as user data, and allItems, sortOutSizes, animateIn and
 * remove rely on that.
 */
package aer;

import aer.ContextMenu.GTContextMenu;
import aer.ContextMenu.GTContextMenuItem;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

public class AerServoStructureView extends AerController implements Initializable {
  
  private AerScriptEditor _editor;
  
  @FXML Label _switch;
  @FXML HBox _shortcut;
  @FXML ScrollPane _scroller;
  @FXML VBox _stack;

  private AerServoStructureViewCollapseStateMemorizer _collapseMemorizer;
  /**
   * Pending debounce timer; at most one runs at a time.
   */
  private Timeline _editTimer;

  public void initialize(URL url, ResourceBundle rb) {
    
    UIHelper.bindWidthToWidth (_stack, _scroller);
    UIHelper.preventHorizontalScrolling(_scroller);
    
    _collapseMemorizer = new AerServoStructureViewCollapseStateMemorizer();
    
  }
  
  public AerServoStructureViewCollapseStateMemorizer collapseMemorizer() { return _collapseMemorizer; }
  
  public void collapseAll() {
    
    for (AerServoStructureItem item : allItems()) {
      item.collapse();
    }
    
    sortOutSizes();
    
    // A second pass after layout picks up the heights of the cards that just collapsed.
    Platform.runLater (() -> {
      sortOutSizes();
    });
  }
  
  public void unCollapseAll() {
    
    for (AerServoStructureItem item : allItems()) {
      item.unCollapse();
    }
    
    sortOutSizes();
    
    Platform.runLater (this::sortOutSizes);
  }
  
  @FXML
  public void contextMenuRequested(ContextMenuEvent e) {
    
    GTContextMenu menu = new GTContextMenu();
    menu.add (new GTContextMenuItem ("Collapse All", "Y", this::collapseAll));
    menu.add (new GTContextMenuItem ("Uncollapse All", "T", this::unCollapseAll));
    menu.add (new GTContextMenuItem ("-", null));
    
    menu.show(e);
  }
  
  void setEditor(AerScriptEditor editor) {
    _editor = editor;
    
    _editor.addChangeListener (new ChangeListener() {
      @Override
      public void changed(ObservableValue observable, Object oldValue, Object newValue) {
        
        // Each change cancels the pending rebuild and starts a new 2000 ms one, so the rebuild
        // runs only once edits pause. For example, edits at 0 s and 1.5 s give a single update at
        // 3.5 s.
        if (_editTimer != null) { _editTimer.stop(); }
        
        _editTimer = new Timeline (
          new KeyFrame(Duration.millis(2000), (ActionEvent ae) -> {
            update();
          }));
        _editTimer.play();
      }
    });
  } 
  
  AerScriptEditor getEditor() { return _editor; }
  
  @FXML void switchEntered() {
    EscapersAnimation.opacityTo (_switch, 1.0);
    EscapersAnimation.opacityTo (_shortcut, 0.5);
  }
  
  @FXML void switchExited() {
    EscapersAnimation.opacityTo (_switch, 0.5);
    EscapersAnimation.opacityTo (_shortcut, 0);
  }
  
  @FXML void switchClicked() {
    _editor.showObjectsLibrary();
  }
  
  /**
   * One entry per stack child that carries an item in its user data, in display order. The
   * placeholder carries none and is skipped.
   */
  public ArrayList<AerServoStructureItem> allItems() {
    
    ArrayList<AerServoStructureItem> items = new ArrayList<AerServoStructureItem>();
    for (Node p : _stack.getChildren()) {
      if (p.getUserData() != null)
        items.add ((AerServoStructureItem) p.getUserData());
    }
    
    return items;
  }
  
  void update() {
    
    // Rebuilds from scratch, so edits that still only sit on a card are lost unless they were
    // saved into the text.
    String allcode = getEditor().allText();
    List<String> l = AerServoObjectTemplateParser.allFunctionDefsCallsAndUserCode(allcode);

    _stack.getChildren().clear();
    
    for (String function : l) {
      
      AerServoStructureItem ssi = newAerServoStructureItem (function, allcode, this); 
      // Cards start invisible; animateIn fades them in.
      ssi.rootView().setOpacity(0);
      _stack.getChildren().add (ssi.rootView());
     
      // Looked up by the function string, so a card keeps its collapse state across rebuilds as
      // long as its ID stays the same.
      if (collapseMemorizer().isCollapsed(function)) {
        ssi.collapse(); 
      } else {
        ssi.unCollapse(); 
      }
    }
    
    // An empty script shows the placeholder. That placeholder is the last child, so sortOutSizes
    // never treats an item as last in this case.
    if (_stack.getChildren().size()==0) {
      AerServoNoStructureItemsControl noItems = (AerServoNoStructureItemsControl) Aer.AerApp.loadController (AerServoNoStructureItemsControl.class); 
      _stack.getChildren().add (noItems.rootView());
    }

    // *after* all controls have been initialized
    Platform.runLater (() -> {
      sortOutSizes();
      animateIn();
    });
  }
  
  /**
   * The view, full text and function must be set before setup(), because createFromCode reads all
   * three. The user data lets node walks map back to the controller.
   */
  private AerServoStructureItem newAerServoStructureItem(
      String function, String allcode, AerServoStructureView view) {
    
    AerServoStructureItem ssi = (AerServoStructureItem) Aer.AerApp.loadController (AerServoStructureItem.class);
    ssi.setStructureView (this);
    ssi.setAllCode (allcode);
    ssi.setFunction (function);
    ssi.rootView().setUserData (ssi);
    ssi.setup();
    return ssi;
  }
  
  void refresh() {
    update();
  }
  
  void sortOutSizes() {
    
    // Captured before the loop so the bottom card, and only that card, gets the larger
    // fixSizeAsLast margin.
    Node lastnode = _stack.getChildren().get(_stack.getChildren().size()-1);
    
    // stack is not auto-sized; items are sized manually here
    
    for (Node n : _stack.getChildren()) {
      
      Pane p = (Pane) n;
      
      AerServoStructureItem control = (AerServoStructureItem) n.getUserData();
      if (control == null) continue;
      
      if (n == lastnode) {
        control.fixSizeAsLast();
      } else {
        control.fixSize(); 
      }
    }
    
    // Forces an immediate layout pass so the new fixed heights take effect now, not on the next
    // pulse.
    _stack.requestLayout();
    _stack.layout();
  }
  
  private void animateIn() {
    
    int i = 0;
    for (Node n : _stack.getChildren()) {
      
      Pane p = (Pane) n;
      AerServoStructureItem ssi = (AerServoStructureItem) n.getUserData();
      if (ssi != null) {
        // Staggered by 50 ms per child position, so the third child starts at 100 ms and fades
        // over 300 ms. Children without an item still take up a slot.
        UIHelper.runInMilliSecondsInUI (i, () -> {
          EscapersAnimation.opacityTo (ssi.rootView(), 1.0, 300);
        });
      }
      i+=50;
    }
  }
  
  void remove(AerServoStructureItem ssi) {
    
    for (Node n : _stack.getChildren()) {
      
      Pane p = (Pane) n;
      AerServoStructureItem item = (AerServoStructureItem) n.getUserData();
      // Matched by identity. Breaking right after the removal avoids continuing a for-each over a
      // list that has just changed.
      if (item == ssi) {
        _stack.getChildren().remove (p);
        break;
      }
    }
  }
}
