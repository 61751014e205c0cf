/*
 * Controls the return-value field of an object card. setStructureItem fills the field with the
 * first return-value pair in the item's code, or an empty string, and getReturnValue gives the
 * text as the user left it.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;

public class AerServoReturnValueControl extends AerController implements Initializable {

    private AerServoStructureItem _structureItem;
    @FXML
    TextField _field;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {

    }
    @FXML
    void enterOnField(ActionEvent e)
    {


    }
    String getReturnValue()
    {
        return _field.getText();

    }

    AerServoStructureItem servoStructureItem() {
        return _structureItem;
    }

    void setStructureItem(AerServoStructureItem p) {

        _structureItem = p;
        _field.setText(AerServoObjectTemplateParser.getReturnValue(servoStructureItem().code()));

    }

}
