/*
 * A logic row between two conditions; its label text becomes the SQLOperand between them. Clicking
 * it flips the label between AND and OR and refreshes the builder's preview.
 */
package aer;

import aer.SQL.SQLOperand;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;

import org.controlsfx.control.PopOver;

public class AerQueryLogicControl extends AerQueryBuilderComponent implements Initializable {

    private PopOver _iconEditorPopover;
    @FXML
    Label _op;

    @Override
    public void initialize (URL url, ResourceBundle rb) {
    }

    SQLOperand getOperand () {
        return new SQLOperand (_op.getText());
    }
        
    @FXML
    void toggleLogic (MouseEvent e) {
        // Any text other than "AND", including a loaded operand, flips to "AND".
        if (_op.getText().equals("AND")) {
            _op.setText("OR");
        }
        else {
            _op.setText("AND");
        }
        queryBuilder().queryChanged();
    }

    void populateWith (SQLOperand op) {
        _op.setText(op.getOperand());
    }
}
