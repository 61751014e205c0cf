package aer;

import aer.ContextMenu.GTContextMenu;
import aer.ContextMenu.GTContextMenuItem;
import aer.DataImport.AerDataImporterColumnMapping;
import aer.SQL.SQLColumnDescription;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;

/**
 * This is the data importer column mapping. UI Controller that manages a row of 
 * two popup labels for picking the columns mappings and updating the preview
 * at the bottom of the UI.
 */
public class AerDataImporterColumnMappingControl extends AerController implements Initializable {

    private SQLColumnDescription _columndesc;

    @FXML
    Label _fromcol;

    @FXML
    Label _tocol;

    @FXML
    Label _example;
    
    private AerDataImporter _dataImporter;

    /**
     * Initialise this column mapping control.
     * @param url Don't care about this
     * @param rb Don't care about this
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // "-" marks an unmapped column. isMapped compares against this exact string, so initialize
        // and chooseNothing must use the same text.
        _fromcol.setText("-");
    }

    @FXML
    void chooseColumnInFileClick(MouseEvent e) {
        // The column list comes from the importer, which exists only after a supported file has
        // been chosen.
        if (_dataImporter.currentImporter() == null) {
            AerDialogs.showSimpleInfoDialog("Please choose a file to import first",
                    "Before mapping data into columns, please choose an input file.");
            return;
        }
        
        GTContextMenu menu = new GTContextMenu();
        menu.add(new GTContextMenuItem("Nothing", () -> {
            chooseNothing();
        }));

        menu.add(new GTContextMenuItem("-", null));
        
        // The menu lists whatever columns the current importer reports from the chosen file.
        ArrayList<String> cols = _dataImporter.currentImporter().availableColumns();
        for (String col : cols) {
            menu.add(new GTContextMenuItem(col, () -> {
                chooseCol(col);
            }));
        }
        
        menu.show(e);
    }

    void setColumnDescription(SQLColumnDescription desc) {
        _columndesc = desc;
        _tocol.setText(_columndesc.name());
    }

    private void chooseNothing() {
        _fromcol.setText("-");
    }

    void setDataImporter(AerDataImporter t) {
        _dataImporter = t;
    }

    /**
     * Also refreshes the preview so it shows sample data from the newly chosen file column.
     */
    private void chooseCol(final String col) {
        _fromcol.setText(col);
        updateExampleData();
    }

    public String toColumn() { 
        return _tocol.getText();
    }

    public String fromColumn() {
        return _fromcol.getText();
    }

    /**
     * This runs when the user chooses a column from the dropdown list.
     * It updates the import preview at the bottom of the UI screen.
     */
    private void updateExampleData() {
        _example.setText(_dataImporter.currentImporter().exampleDataForColumn(fromColumn()));
    }

    AerDataImporterColumnMapping getColumnMapping() {
        // The "from" value is the file column and the "to" value is the database table column.
        return new AerDataImporterColumnMapping(fromColumn(), toColumn());
    }

    /**
     * Basic check to see if we've 'mapped' this column -- basically,
     * we have checked the column has selected anything.
     * 
     * @return true if we've selected a column.
     */
    boolean isMapped() {
        // A file column literally named "-" is treated as unmapped, the same as choosing
        // "Nothing".
        return !(fromColumn().equals("-"));
    }

}
