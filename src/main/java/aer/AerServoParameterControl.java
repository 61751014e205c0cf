/*
 * Controls one parameter row in an object card: a label holding the parameter name, a text field
 * holding its value, and an arrow that appears on hover and opens a menu of return-value
 * variables. setStructureItem must come before setParam, since reading the value and colouring the
 * arrow both use the item.
 */
package aer;

import aer.ContextMenu.GTContextMenu;
import aer.ContextMenu.GTContextMenuItem;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

/**
 * Control for parameter in 'servo object control' view
 */
public class AerServoParameterControl extends AerController implements Initializable {
    @FXML
    Label _label;
    @FXML
    TextField _field;
    private AerServoStructureItem _structureItem;

    @FXML
    FontAwesomeIconView _varPickerArrow;

    @FXML
    AnchorPane _main;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // The picker arrow stays invisible until the pointer enters the row.
        _varPickerArrow.setOpacity(0.0);
    }

    @FXML
    void mouseEntered(MouseEvent e)
    {
        _varPickerArrow.setOpacity(1.0);
    }

    @FXML
    void mouseExited(MouseEvent e)
    {
        _varPickerArrow.setOpacity(0.0);
    }
    String getValue()
    {
        return _field.getText();
    }
    String getParameter()
    {
        return _label.getText();
    }

    @FXML
    void enterOnField(ActionEvent e)
    {

    }

    @FXML
    void varPickerClicked(MouseEvent e)
    {
        GTContextMenu menu = new GTContextMenu();
        // Only return values in the full code before this object's index are offered, reduced to
        // their "$" variable names and de-duplicated. Picking one copies it into the field.
        List<String> retvals = AerServoObjectTemplateParser.allReturnValuesBeforeIndex(servoStructureItem().fullCode(),servoStructureItem().indexInCode());
        retvals = AerServoObjectTemplateParser.clearUpReturnValuesInToVariablesOnly(retvals);
        retvals = EscapersLists.removeDuplicates(retvals);
        for(String retval : retvals)
        {
            menu.add(new GTContextMenuItem(retval,() -> _field.setText(retval)));
        }

        // The placeholder has a null action. Otherwise a heading and a separator are inserted at
        // the top, the heading second so it ends up first.
        if(menu.items().size() == 0)
            menu.add(new GTContextMenuItem("No return values defined before this object.",null));
        else
        {
            menu.items().add(0,new GTContextMenuItem("-",null));
            menu.items().add(0,new GTContextMenuItem("Declared Return Values",null));

        }
        menu.show(e);
    }

    AerServoStructureItem servoStructureItem() {
        return _structureItem;
    }

    void setParam(String p)
    {
        _label.setText(p);
        // The field shows an empty string when the item's code has no pair of markers for this
        // parameter.
        _field.setText(AerServoObjectTemplateParser.valueForParameter(p,servoStructureItem().code()));
    }

    void setStructureItem(AerServoStructureItem p) {

        _structureItem = p;
        updateColor();
    }
    private void updateColor()
    {
        _varPickerArrow.setFill(servoStructureItem().getColor());
    }
}
