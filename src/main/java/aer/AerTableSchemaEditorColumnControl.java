/*
 * Shows one row in the schema editor's column list, with a column's name and type, backed by its
 * SQLColumnDescription. Selection lives only in the opacity of the highlight rectangle. select
 * clears every row through the editor, highlights this one and asks the editor to fill its fields
 * from it. The delete icon asks for confirmation, then has the editor drop the column by name and
 * rebuild the list.
 */
package aer;

import aer.SQL.SQLColumnDescription;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.shape.Rectangle;

public class AerTableSchemaEditorColumnControl extends AerController implements Initializable {
	
	@FXML Label _name;
	@FXML Label _detail;
	@FXML Rectangle _selectRect;
	AerTableSchemaEditor _editor;

	private SQLColumnDescription _col;
	@FXML AnchorPane _main;
	@FXML MaterialDesignIconView _deleteButton;

	

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		
		unSelect();
		
		EscapersAnimation.hideOnHover(_main, _deleteButton);
		
	}

	@FXML void deleteColumn(MouseEvent e) {
		
	    int res = AerDialogs.show3ButtonDialog("Are you sure you want to delete column '"+getName()+"'?", "This action cannot be undone, and all data in the column will be lost.", "Delete Column", "Cancel", null);

	    // Any answer other than the first button, including closing the dialog, leaves the column
	    // in place.
	    if (res==AerDialogs.BUTTON1) {
	    	_editor.deleteColumn(getName());
	    }
	}

	@FXML void selectClick(MouseEvent e) {
		select();
	}

	void setColumn(SQLColumnDescription col) {
		_col = col;
		_name.setText(col.getName());
		_detail.setText(col.getType());
	}
	
	void unSelect() {
		_selectRect.setOpacity(0);
	}
	
	private void select() {
		_editor.unSelectAll();
		_selectRect.setOpacity(1);
		_editor.populateEditor();
	}

	public boolean isSelected() {
		// Any opacity above 0.1 counts as selected; select sets 1 and unSelect sets 0.
		return _selectRect.getOpacity()>.1;
	}

	/**
	 * Must be set before the row is clicked, since select and deleteColumn both call the editor.
	 */
	void setEditor(AerTableSchemaEditor e) {
		_editor = e;
	}

	String getName() {		
		return _name.getText();
	}

	String getType() {
		return _col.getType();
	}

	boolean isNotNULL() {
		return _col.isNotNULL();
	}

	String getLength() {
		
		// A length of 0 gives "", and 255 gives "255".
		if (_col.getLength() == 0) return "";
		
		return String.valueOf(_col.getLength());
	}
	
	boolean isAutoIncrement() {
		return _col.isAutoIncrement();
	}

}
