/*
 * Provides a tab that lists a database table's columns and edits them. refresh asks a fresh
 * DatabaseAccess for the column descriptions of the table named by setTable, so setTable must come
 * before setup. It builds one row control per column and stores each control in its node's user
 * data, so allColumns can recover the controls from the stack. Selecting a row fills the name,
 * type, length and toggle fields, and saving sends them with the selected column's name. Adding
 * and deleting columns go straight to the database and then reload the list.
 */
package aer;

import aer.ContextMenu.GTContextMenu;
import aer.ContextMenu.GTContextMenuItem;
import aer.SQL.SQLAlterTableColumnInfo;
import aer.SQL.SQLColumnDescription;

import escapers.EscapersLogging;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

public class AerTableSchemaEditor extends AerTabContentController implements Initializable, IAerSQLColumnChosenReceiver {

	@FXML ScrollPane _scroller;
	@FXML VBox _stack;
	@FXML VBox _notNullPane;
	@FXML VBox _autoIncrementPane;
	
	private String _tableName;
	
	@FXML TextField _name;
	@FXML TextField _type;
	@FXML TextField _length;
	
	private AerToggler _notNullToggler;
	private AerToggler _autoIncrementToggler;
	
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		
		UIHelper.bindWidthToWidth(_stack, _scroller);
		
		_notNullToggler = (AerToggler) Aer.AerApp.loadController(AerToggler.class);
		_notNullPane.getChildren().add(_notNullToggler.rootView());
		_autoIncrementToggler = (AerToggler) Aer.AerApp.loadController(AerToggler.class);
		_autoIncrementPane.getChildren().add(_autoIncrementToggler.rootView());
		
		setupKeyboardNavigation();
		
	}
	
	@Override
	boolean save() {
		// Changes are written to the database as each action runs, so there is nothing pending to
		// save.
		return true;
	}

	@Override
	AerCloseRequestResult closeRequested() {
		// Closes at once, with no dirty-state check.
		closeTab();
		return AerCloseRequestResult.SAVENOTREQUIRED;
	}

	@FXML void clickAddColumn(MouseEvent e) {
		GTContextMenu menu = AerSQLGUIHelper.buildColumnMenu(this);
		menu.show(e);		
	}

	void setup() {
		refresh();
	}
	
	ArrayList<AerTableSchemaEditorColumnControl> allColumns() {
		
		ArrayList<AerTableSchemaEditorColumnControl> arr = new ArrayList<>();
		
		for (Node n : _stack.getChildren()) {
			// Each child's control comes from the user data that refresh sets on its node.
			arr.add( (AerTableSchemaEditorColumnControl) n.getUserData());		
		}
		
		return arr;
		
	}

	void setTable(String t) {
		_tableName = t;
	}

	void unSelectAll() {
		
		allColumns().stream()
		.forEach(c -> c.unSelect());
		
	}

	private void refresh() {
		
		// The whole list is rebuilt, so any selection is lost, and the edit fields keep their old
		// values until another row is selected.
		_stack.getChildren().clear();
		
	    DatabaseAccess dba = getDBA();
    	ArrayList<SQLColumnDescription> cols = dba.columnDescriptions(_tableName);
		for (SQLColumnDescription col : cols) {
			AerTableSchemaEditorColumnControl c = (AerTableSchemaEditorColumnControl) Aer.AerApp.loadController(AerTableSchemaEditorColumnControl.class);
			
			c.setEditor(this);
			// Stored on the node so allColumns can map nodes back to controls.
			c.rootView().setUserData(c);
			c.setColumn(col);
			c.rootView().setFocusTraversable(true);
			_stack.getChildren().add(c.rootView());
		}
 		
    	
	}

	private DatabaseAccess getDBA() {
		return mainWindow().createADatabaseAccess();
	}
	

	void deleteColumn(String name) {
		DatabaseAccess dba = getDBA();
		dba.deleteColumn(name, _tableName);
		refresh();
	}

	@Override
	public void columnChosen(String type) {
		
	    String res = AerDialogs.showTextEntryDialog("Please enter a name for the new column", "Please choose a name without spaces or special characters", "mycolumn");

	    // FIXME: add input validation?
	    
	    if (res!=null) {
		    DatabaseAccess dba = getDBA();
			dba.addColumn(res, type, _tableName);
		    refresh();
	    }

		
	}

	public AerTableSchemaEditorColumnControl selectedColumnControl() {
		
		for(AerTableSchemaEditorColumnControl c : allColumns()) {
			// Returns the first selected row; select clears all the others first, so normally only
			// one is selected.
			if (c.isSelected()) return c;
		}
		
		return null;		
	}

	@FXML void clickCog(MouseEvent e) {
		
		GTContextMenu menu = new GTContextMenu();
		menu.add(new GTContextMenuItem("Back up this table", ()-> backupTable()));
		menu.show(e);
	}

	@FXML void saveColumnChangesClick(ActionEvent e) {
		
		AerTableSchemaEditorColumnControl selected = selectedColumnControl();
		// With no selected row, nothing is sent.
		if (selected == null) return;
		
		DatabaseAccess dba = getDBA();
		
		SQLAlterTableColumnInfo modinfo = new SQLAlterTableColumnInfo();
		
		modinfo.setName(_name.getText());
		modinfo.setType(_type.getText());
		modinfo.setLength(_length.getText());
		modinfo.setNotNull(_notNullToggler.state());
		modinfo.setAutoIncrement(_autoIncrementToggler.state());
		
		// The selected row's current name identifies the column, and modinfo carries its new
		// definition read from the edit fields.
		dba.renameColumn(_tableName, selected.getName(), modinfo);
		
		refresh();
		
				
	}

	void populateEditor() {
		// this is sort of muddled - we should be working with the
		// AerTableSchemaEditorColumnControl instances as the 
		// data models, but at least move the fields and update
		// them when they change
		if (selectedColumnControl()!=null) {
			// Values come from the column description behind the selected row, with a length of 0
			// shown as empty.
			AerTableSchemaEditorColumnControl c = selectedColumnControl();
			_name.setText(c.getName());
			_type.setText(c.getType());		
			_notNullToggler.setState(c.isNotNULL());
			_length.setText(c.getLength());
			_autoIncrementToggler.setState(c.isAutoIncrement());
			
		}
		
	}

	private void backupTable() {
		
		DatabaseAccess dba = new DatabaseAccess(mainWindow().currentServer());
		String sql = dba.getTableSchemaSQL(_tableName);
		
		// The suggested name is the table name plus _backup; a null result leaves the database
		// untouched, otherwise the table is duplicated under the entered name and the database
		// browser is refreshed.
		String table = AerDialogs.showTextEntryDialog("Please enter a name for the backup table.", "A new table will be created using the structure, and be filled with the content of '"+_tableName+"'", _tableName+"_backup");
		if (table!=null) {
			
			EscapersLogging.log(sql);
			sql = DatabaseAccess.changeTableNameInCreateTableStatement(sql, _tableName, table);			
			EscapersLogging.log(sql);
			dba = new DatabaseAccess(mainWindow().currentServer());
			dba.duplicateTable(_tableName, table);
			mainWindow().dbBrowser().refresh();
		}
		
		
	}
	
	private void setupKeyboardNavigation() {
		
		// Key presses on the column list are only logged.
		_stack.setOnKeyPressed(new EventHandler() {
			@Override
			public void handle(Event evt) {
				EscapersLogging.log("KEYPREss on scehema editor");
			}
		});
		
	}
}
