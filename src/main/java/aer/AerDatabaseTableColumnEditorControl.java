/*
 * Edits one column row of the create-table wizard: its name, SQL type, length and index,
 * primary-key and auto-increment toggles. Name and length are checked on every edit, and a warning
 * icon is shown beside whichever field is invalid. The primary-key toggle reports back through
 * togglerChanged, and the wizard then switches that key off in every other row. getSQLColumn packs
 * the current state into an SQLColumnDescription. setCreateTableWizard must be called before the
 * primary key is toggled or the row is deleted, since both paths use the wizard.
 */
package aer;

import aer.ContextMenu.GTContextMenu;
import aer.SQL.SQLColumnDescription;
import aer.SQL.SQLHelper;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;

public class AerDatabaseTableColumnEditorControl extends AerController implements Initializable, IAerSQLColumnChosenReceiver {
    @FXML
    Rectangle _rect;

    @FXML
    AnchorPane _main;

    @FXML
    Label _type;

    @FXML
    TextField _colName;

    @FXML
    TextField _length;

    @FXML
    VBox _lengthPanel;

    @FXML
    FontAwesomeIconView _colNameWrong;

    @FXML
    FontAwesomeIconView _colLengthWrong;

    @FXML
    HBox _indexPane;

    @FXML
    HBox _primaryKeyPane;

    @FXML
    HBox _autoIncrementPane;

    private AerToggler _indexToggler;
    private AerToggler _primaryKeyToggler;
    private AerToggler _autoIncrementToggler;
    /**
     * Owning wizard, which handles deleting this row and enforcing a single primary key.
     */
    private AerCreateTableWizard _createTableWizard;


    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Keeps the background rectangle as wide as the row's main pane.
        UIHelper.bindWidthToWidth(_rect, _main);

        // Each toggle is a separately loaded AerToggler, and its root view goes into its own
        // placeholder pane.
        _indexToggler = (AerToggler) Aer.AerApp.loadController(AerToggler.class);
        _indexPane.getChildren().add(_indexToggler.rootView());

        _primaryKeyToggler = (AerToggler) Aer.AerApp.loadController(AerToggler.class);
        _primaryKeyPane.getChildren().add(_primaryKeyToggler.rootView());

        _autoIncrementToggler = (AerToggler) Aer.AerApp.loadController(AerToggler.class);
        _autoIncrementPane.getChildren().add(_autoIncrementToggler.rootView());




        // Both warnings start hidden. The name warning first appears once the name text changes to
        // an invalid value.
        _colNameWrong.setVisible(false);
        _colLengthWrong.setVisible(false);

        AerUI.applyTooltip(_colNameWrong, "Please ensure column names do not have spaces or special characters.");
        AerUI.applyTooltip(_colLengthWrong, "A column length should be specified as a whole number, such as 100.");

        // Revalidates the column name after every text change, including changes from
        // setColumnName.
        _colName.textProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                columnNameChanged();
            }
        });
        // Only the primary-key toggler gets this controller as parent. Index and auto-increment
        // changes are read later through state() and do not call back.
        _primaryKeyToggler.setParentController(this);

        _length.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Strips non-digits. Typing "1a0" makes setText run with "10", which fires this
                // listener again and passes the check.
                if (!newValue.matches("\\d*")) {
                    _length.setText(newValue.replaceAll("[^\\d]", ""));
                }

                // The length warning shows only when the type takes a length and SQLHelper rejects
                // the text. Types without a length never show it.
                if (!SQLHelper.isValidColumnLength(columnLengthString()) && columnTypeSupportsLength()){
                    _colLengthWrong.setVisible(true);
                }
                else{
                    _colLengthWrong.setVisible(false);
                }
            }
        });

    }

    // Receive information from togglers
    @Override
    void togglerChanged(AerToggler toggler){
        // Turning a primary key on clears it in every other row. Turning it off changes nothing
        // else.
        if (toggler.state()){
            _createTableWizard.turnOffAllPrimaryKeysExcept(this);
        }
    }

    void columnNameChanged(){

        // Validity is decided entirely by SQLHelper.isValidColumnName on the current text.
        if (SQLHelper.isValidColumnName(getColumnName()))
            _colNameWrong.setVisible(false);
        else
            _colNameWrong.setVisible(true);
    }

    @FXML
    void delete(MouseEvent e){
        _createTableWizard.delete(this);
    }

    @FXML
    void chooseColumnTypeClick(MouseEvent e){

        GTContextMenu menu = AerSQLGUIHelper.buildColumnMenu(this);
        menu.show(e);
    }


    /**
     * Call only after checkForCreatability passes. An empty length, or digits too large for an
     * int, make parseInt throw a NumberFormatException.
     */
    SQLColumnDescription getSQLColumn(){
        SQLColumnDescription coldesc = new SQLColumnDescription();
        coldesc.setName(_colName.getText());
        coldesc.setType(_type.getText());
        // Types without a length leave the description's length unset, whatever the length field
        // holds.
        if (columnTypeSupportsLength())
            coldesc.setLength(Integer.parseInt(_length.getText()));
        coldesc.setPrimaryKey(_primaryKeyToggler.state());
        coldesc.setIndexed(_indexToggler.state());
        coldesc.setAutoIncrement(_autoIncrementToggler.state());

        return coldesc;
    }

    public void setColumnType(String type){
        _type.setText(type);
        // A type change can lock or unlock the length panel and may fill in a default length.
        updateLengthPanelStatus();
    }

    void setCreateTableWizard(AerCreateTableWizard t){_createTableWizard = t;}

    void setColumnName(String name){_colName.setText(name);}

    void setAutoIncrement(boolean autoIncrement){
        _autoIncrementToggler.setState(autoIncrement);
    }

    public String getColumnName(){ return _colName.getText(); }

    /**
     * Returns false for an invalid name, or for an empty length when the type takes one. A
     * non-empty length is not rechecked here.
     */
    boolean checkForCreatability(){

        // Column name of the form (a-Z, 0-9, _) ?
        if (!SQLHelper.isValidColumnName(getColumnName()))
            return false;

        // Column length of the form (numbers) ?
        if (columnTypeSupportsLength() && columnLengthString().equals("")){
            return false;
        }

        return true;
    }

    void turnOffPrimaryKey(){setPrimaryKey(false);}

    boolean isPrimaryKey(){return _primaryKeyToggler.state();}

    void setPrimaryKey(boolean primaryKey){_primaryKeyToggler.setState(primaryKey);}


    /**
     * Unsupported types lock the field and dim the panel to 0.3 opacity. Supported types unlock it
     * at full opacity and fill an empty length with "100", keeping any existing value.
     */
    private void updateLengthPanelStatus(){
        if (!columnTypeSupportsLength()){
            _length.setEditable(false);
            _lengthPanel.setOpacity(0.3);
        }
        else{
            _length.setEditable(true);
            _lengthPanel.setOpacity(1.0);

            if (_length.getText().equals(""))
                _length.setText("100");
        }
    }

    private boolean columnTypeSupportsLength(){
        // The type label's text must exactly match an entry in SQLHelper's list of length-taking
        // types.
        return SQLHelper.columnTypesWhichSupportLength().contains(getColumnType());
    }

    private String getColumnType(){
        return _type.getText();
    }

    private String columnLengthString(){
        return _length.getText();
    }

    private void highlightProblemWithColumnName(){

    }

    /**
     * Called by the column-type menu built with this row as receiver.
     */
    @Override
    public void columnChosen(String type){
        setColumnType(type);
    }
}
