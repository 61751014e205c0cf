/*
 * Wraps a JavaFX table that shows the rows of an AerDatabaseTableViewer and lets the user act on
 * several selected rows at once. Row actions from the right-click menu and the other click methods
 * are passed on to that viewer, so setDatabaseTableViewer must be called before any of them run.
 * Column widths are saved into AerTableSettings and later restored from the current server's
 * settings, in both cases keyed by each column's header text. Copying writes the selected rows to
 * the system clipboard as tab-separated lines.
 */
package aer;

import aer.ContextMenu.GTContextMenu;
import aer.ContextMenu.GTContextMenuItem;

import java.util.ArrayList;
import java.util.Iterator;

import javafx.collections.ObservableList;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.ContextMenuEvent;

public class AerTableView extends TableView
{

	/**
	 * Owns the backing data and performs the row operations; it stays null until
	 * setDatabaseTableViewer runs, and every method that delegates depends on it.
	 */
	private AerDatabaseTableViewer _databaseTableViewer;
	
	public AerTableView()
	{
		super();
		
		// Multiple selection lets copy, delete and duplicate work on several rows in one action.
		this.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		// A new menu is built on each request, so its disabled states match the selection at that
		// moment.
		this.setOnContextMenuRequested(e -> showContextMenu(e));
	}


	/**
	 * Records each column's current width under its header text, which is the same key
	 * setupColumnWidths looks up when restoring.
	 */
	public AerTableSettings getTableSettings()
	{
		AerTableSettings settings = new AerTableSettings();

		ObservableList <TableColumn> columns = this.getColumns();

		for (TableColumn c : columns)
		{
			settings.setColWidth(c.getText(), c.getWidth());
		}

		return settings;
	}


	AerDataTable backingData()
	{
		return _databaseTableViewer._data;
	}


	void setDatabaseTableViewer(AerDatabaseTableViewer d)
	{
		_databaseTableViewer = d;
	}


	void setupKeyBindings()
	{
		
	}


	void pasteClick()
	{
		
	}


	/**
	 * Copies the current selection into a new list, casting each selected item to AerDataTableRow;
	 * the list is empty when nothing is selected and does not follow later selection changes.
	 */
	ArrayList<AerDataTableRow> selectedRows()
	{
		ObservableList rowList = this.getSelectionModel().getSelectedItems();
		ArrayList <AerDataTableRow> arr = new ArrayList();
		Iterator it = rowList.iterator();
		
		while (it.hasNext())
		{
			AerDataTableRow next = (AerDataTableRow) it.next();
			arr.add(next);
		}
		
		return arr;
	}


	void duplicateRowsClick()
	{
		_databaseTableViewer.duplicateRows(selectedRows());
	}


	void deleteRowsClick()
	{
		_databaseTableViewer.deleteRows(selectedRows());
	}


	void find()
	{
		databaseTableViewer().find();
	}


	void toggleQueryBuilder()
	{
		databaseTableViewer().toggleShowQueryBuilder();
	}

	
	void copyClick()
	{
		copyToClipboard();
	}
	
	
	void quickAddNewRow()
	{
		databaseTableViewer().quickAddRow();
	}
	
	
	void quickAddMultipleRows()
	{
		databaseTableViewer().quickAddMultipleRows();
	}
	
	
	/**
	 * Show the table context menu.
	 * 
	 * @param e
	 */
	private void showContextMenu(ContextMenuEvent e)
	{
		GTContextMenu menu = new GTContextMenu();

		// Computed once per menu, so the three row actions below are disabled together when the
		// selection is empty.
		boolean noRowsSelected = ! anyRowsSelected();

		menu.add(GTContextMenuItem.createWithDisabledState("Copy Selected Rows", this::copyClick, noRowsSelected));
		menu.add(GTContextMenuItem.createWithDisabledState("Delete Selected Rows", this::deleteRowsClick, noRowsSelected));		
		menu.add(new GTContextMenuItem("-", null));
		
		menu.add(GTContextMenuItem.createWithDisabledState("Duplicate Selected Rows", this::duplicateRowsClick, noRowsSelected));		
		menu.add(new GTContextMenuItem("-", null));
				
		menu.add(new GTContextMenuItem("Select All", this::selectAll));
		menu.add(new GTContextMenuItem("-", null));
		
		menu.add(new GTContextMenuItem("Query Builder", "b", this::toggleQueryBuilder));
		menu.add(new GTContextMenuItem("-", null));

		menu.add(new GTContextMenuItem("Find...", this::find));
		// The Add entry holds the two quick-add actions as child items.
		GTContextMenuItem addmi = new GTContextMenuItem("Add", this::find);
		addmi.children().add(new GTContextMenuItem("Quick Add New Row", "R", this::quickAddNewRow));
		addmi.children().add(new GTContextMenuItem("Quick Add Multiple Rows", "M", this::quickAddMultipleRows));

		menu.add(new GTContextMenuItem("-", null));
		menu.add(addmi);

		menu.show(e);
	}



	/**
	 * Reads the stored settings for the table from the main window's current server and applies
	 * each stored width as a column's preferred width.
	 */
	void setupColumnWidths(String tablename) 
	{
		AerServer server = _databaseTableViewer.mainWindow().currentServer();
		
		AerTableSettings settings = server.getTableSettings(tablename);
				
		ObservableList <TableColumn> columns =this.getColumns();
		
		// Columns with no stored width, or a table with no settings, keep their width.
		for (TableColumn c: columns)
		{
			if (settings != null && settings._colWidths.containsKey(c.getText()))
				c.setPrefWidth(settings._colWidths.get(c.getText()));
		}
		
	}


	void selectAll()
	{
		this.getSelectionModel().selectAll();
	}
	
	
	boolean isNewRow(int row)
	{
		return getRow(row).isNewRow();
	}

	
	boolean isFailedRow(int row)
	{
		return getRow(row).isFailedRow();
	}

	
	/**
	 * A row counts as ready for insertion when it is new or when an earlier insert of it failed.
	 */
	boolean ripeForInsertion(int row)
	{
		return isNewRow(row) || isFailedRow(row);
	}
	
	
	AerDataTableRow getRow(int row)
	{
		return _databaseTableViewer.getRow(row);
	}
	
	
	/**
	 * The column name is turned into an index by the viewer, and that index selects the cell in
	 * the requested row.
	 */
	public Object getValueForColumn(String primaryColumn, int row)
	{
		int i = _databaseTableViewer.getColumnNumber(primaryColumn);
		return getRow(row).get(i);
	}


	String getColumnName(int col)
	{
		return _databaseTableViewer.getColumnName(col);
	}


	AerDatabaseTableViewer databaseTableViewer()
	{
		return _databaseTableViewer;
	}


	void copy()
	{
		copyToClipboard();
	}


	/**
	 * Copies the selected rows to the system clipboard, tab-separated.
	 */
	private void copyToClipboard()
	{
		// Each selected item is walked as a list of cell values, one per column.
		ObservableList rowList = this.getSelectionModel().getSelectedItems();

		StringBuilder clipboardString = new StringBuilder();

		Iterator it = rowList.iterator();

		while (it.hasNext())
		{
			ObservableList<Object> row = (ObservableList)it.next();

			// ObservableList items in the columns, with tabs between.
			for (Object cell : row)
			{
				if (cell == null)
				{
					// A null cell is written as empty text, so the column positions on the line
					// stay the same.
					cell = "";
				}

				clipboardString.append(cell);
				// A tab follows every cell, the last one included: a row holding 1, null and "x"
				// becomes "1\t\tx\t" and then a newline.
				clipboardString.append('\t');
			}

			// End Of Line after each row
			clipboardString.append('\n');
		}

		ClipboardContent content = new ClipboardContent();
		content.putString(clipboardString.toString());

		// Replaces whatever the system clipboard held before.
		Clipboard.getSystemClipboard().setContent(content);
	}


	/**
	 * Determine if the table has any selected rows.
	 * 
	 * @return
	 */
	private boolean anyRowsSelected()
	{
		boolean b = selectedRows().size() > 0; 
		
		System.out.println("SELECTED ROWS: " + selectedRows().size() + " ANY SELECTION? " + b);
		
		return b;
	}


}
