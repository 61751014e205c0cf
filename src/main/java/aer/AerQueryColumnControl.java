/*
 * One condition row of the query builder: a column picker, a comparison picker and a value field,
 * which getCondition reads together into an SQLCondition. setup must run after setQueryBuilder,
 * because it fills the column picker from the builder's selected table and wires every edit to the
 * builder's queryChanged. The delete icon fades in while the pointer is over the row, and clicking
 * it asks the builder to remove this row.
 */
package aer;

import aer.SQL.SQLCondition;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;

public class AerQueryColumnControl extends AerQueryBuilderComponent implements Initializable {

    AerPickerControl _column;
    AerPickerControl _compare;
    @FXML
    TextField _value;
    @FXML
    HBox _columnPane;
    @FXML
    HBox _comparePane;
    @FXML
    FontAwesomeIconView _delete;

    @Override
    public void initialize (URL url, ResourceBundle rb) {

        _column = AerPickerControl.createForDarkBackground();
        _compare = AerPickerControl.createForDarkBackground();

        _column.setIcon(FontAwesomeIcon.TABLE);
        _column.goSmall(); 
        _compare.goSmall(); 
        _compare.hideIcon();
        _compare.hideFrame();
        _columnPane.getChildren().add(_column.rootView());
        _comparePane.getChildren().add(_compare.rootView());

        // The delete icon starts invisible and is shown only while the pointer is over the row.
        _delete.setOpacity(0.0);
    }

    /**
     * Takes the picker tags and the raw field text as they are; the value is not parsed or quoted
     * here.
     */
    public SQLCondition getCondition () {
        String column = _column.selectedTag();
        String compare = _compare.selectedTag();
        String value = _value.getText();
        return new SQLCondition (column, compare, value);
    }
    
    @FXML
    void dragDetected (MouseEvent e) {
        // Starts a drag allowing any transfer mode from the pressed node, with a fixed string as
        // its content, and consumes the event.
        Node source = (Node) e.getSource();
        Dragboard db = source.startDragAndDrop(TransferMode.ANY);
        ClipboardContent content = new ClipboardContent();
        content.putString("sdf");
        db.setContent(content);

        e.consume();
    }
    
    /**
     * Runs outside initialize because it calls queryBuilder(), which stays null until
     * setQueryBuilder has been called after the FXML load.
     */
    void setup () {
        populateColumns();
        populateComparer();
        
        _value.textProperty().addListener(new ChangeListener() {
            public void changed(ObservableValue observable, Object oldValue,
                                Object newValue) {
                queryBuilder().queryChanged ();
            }
        });

        _column.setSelectionChangedListener(new ChangeListener() {
            public void changed(ObservableValue observable, Object oldValue,
                                Object newValue) {
                queryBuilder().queryChanged();
            }
        });

        _compare.setSelectionChangedListener(new ChangeListener() {
            public void changed(ObservableValue observable, Object oldValue,
                                Object newValue) {
                queryBuilder().queryChanged();
            }
        });        
    }

    @FXML
    void mouseExited (MouseEvent e) {
        EscapersAnimation.opacityTo(_delete, 0.0);
    }

    @FXML
    void mouseEntered (MouseEvent e) {
        EscapersAnimation.opacityTo(_delete, 1.0);
    }

    @FXML
    void delete (MouseEvent e) {
        queryBuilder().delete(this);
    }

    private void populateColumns () {
        _column.setContentStrings(queryBuilder().columnsFromSelectedTable());
        // A new row starts on the table's first column and the first comparison, "=", so
        // getCondition has values at once.
        _column.selectFirst();
    }

    private void populateComparer () {        
        _compare.setContentStrings(allSQLCompareTypes());
        _compare.selectFirst();
    }

    private ArrayList<String> allSQLCompareTypes () {
        ArrayList<String> arr = new ArrayList<String>();   
        arr.add("=");
        arr.add(">");
        arr.add("<");
        arr.add(">=");
        arr.add("<=");
        arr.add("<>");
        arr.add("!=");
        arr.add("!<");
        arr.add("!>");
        arr.add("LIKE");
        arr.add("NOT LIKE");
        return arr;
    }

    /**
     * Restores a saved condition's column, operator and value. loadQuery runs setup first so these
     * tags are among the pickers' choices.
     */
    void populateWith (SQLCondition cond) {
        _column.setSelectedTag(cond.getColumn());
        _compare.setSelectedTag(cond.getCompare());
        _value.setText(cond.getValue());
    }   
}
