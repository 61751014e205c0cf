package aer;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

/**
 * Card controller showing one AerServoObject's name, description and tint in a library list, with
 * hover-revealed buttons that insert the object's call or definition into the script editor.
 * setView and setupWithObject both have to run after FXML loading and before the user clicks,
 * since the click and insert handlers go through _view and _object. Clicking the card asks the
 * library view to deselect the other cards and show this object's docs.
 */
public class AerServoObjectControl extends AerController implements Initializable {

    private AerServoObject _object;

    @FXML Label _name;
    @FXML Label _desc;
    @FXML Rectangle _rect;
    @FXML HBox _buttons;
    @FXML VBox _stack;

    @FXML AnchorPane _outer;
    @FXML AnchorPane _inner;

    private AerServoObjectsLibraryView _view;
    
    @FXML FontAwesomeIconView _def;
    @FXML FontAwesomeIconView _call;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // The tint rectangle is bound to stay 40 pixels taller than the text stack, so it grows
        // with longer descriptions.
        _rect.heightProperty().bind(_stack.heightProperty().add(40));

        // The buttons start transparent and are faded in and out by the mouse enter and exit
        // handlers.
        _buttons.setOpacity(0.0);
        
        AerUI.applyTooltip(_def, "Insert function definition into code");
        AerUI.applyTooltip(_call, "Insert function call into code");

    }
    

    @FXML
    void mouseEntered(MouseEvent e) {
        EscapersAnimation.opacityTo(_buttons, 1.0);
    }

    @FXML
    void mouseExited(MouseEvent e) {
       EscapersAnimation.opacityTo(_buttons, 0.0);
    }

    void setupWithObject(AerServoObject o) {
        
        _object = o;
        
        _name.setText(_object.getName());
        _desc.setText(_object.getDesc());
        
        // Color.web throws IllegalArgumentException if the tint is not a colour string it can
        // parse.
        _rect.setFill(Color.web(_object.getTint()));
        
        rootView().requestLayout();
        
        // Built-in objects offer only the call button, because the definition button is hidden.
        if (_object.isBuiltIn()) {
            _def.setVisible(false);
        }
        
    }

    @FXML
    void clicked(MouseEvent e) {

        _view.deSelectAllExcept(this);
        
        _view.showDocsFor(_object);
        
        // Prints the object's file name to standard output.
        System.out.println(_object.basedOnPath());

    }

    void fixSize() {

        // The outer pane is pinned at 20 less than the rectangle height, so a 100-high rectangle
        // gives 80, while fixSizeAsLast adds 20 instead and gives 120.
        _outer.setPrefHeight(_rect.getHeight() - 20);
        _outer.setMaxHeight(_rect.getHeight() - 20);
        _outer.setMinHeight(_rect.getHeight() - 20);

    }

    void fixSizeAsLast() {

        _outer.setPrefHeight(_rect.getHeight() + 20);
        _outer.setMaxHeight(_rect.getHeight() + 20);
        _outer.setMinHeight(_rect.getHeight() + 20);

    }

    void setView(AerServoObjectsLibraryView view) {
        _view = view;
    }

    @FXML
    void insertCall(MouseEvent e) {
        
        // Consuming the event stops it from bubbling up to handlers on enclosing nodes, such as a
        // card-level click handler.
        e.consume();
        
        String call = AerServoObjectLibraryHelper.createStructureItemFunctionCallFromTemplate(_object);
                
        editor().insertAtCursor(call);
        
    }

    AerScriptEditor editor() {
        return _view.getEditor();
    }

    @FXML
    void insertDef(MouseEvent e) {
        
        e.consume();
        
        String def = AerServoObjectLibraryHelper.createStructureItemFromTemplate(_object);
                
        editor().insertAtCursor(def);
        
    }

    void select(boolean b) {
    
    }

    boolean respondsToFilter(String filter) {

        // Matching is a case-insensitive substring test on the name or the description, so the
        // filter "Mail" matches the name "sendmail", and an empty filter matches every object.
        filter = filter.toLowerCase();
        
        if (_object.getName().toLowerCase().contains(filter) == false) {
            if (_object.getDesc().toLowerCase().contains(filter) == false) {
                return false;
            }
        }

        return true;
    }


}
