/*
 * A JavaFX controller for one tab that shows the rows of a database table and lets the user edit
 * them, export them and search them. SQL typed into the text field runs against the main window's
 * current server through a new DatabaseAccess each time. The results rebuild the AerTableView and
 * replace _data. Rows added or duplicated locally are marked NEW and are written to _tablename
 * only when commitNewRows runs, which then re-runs the SQL field. A query-builder side panel and a
 * quick-find pane are shown or hidden by moving anchors, and all of these are wired up in
 * initialize.
 */
package aer;

import aer.ContextMenu.GTContextMenu;
import aer.ContextMenu.GTContextMenuItem;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import escapers.EscapersFileSystem;
import escapers.EscapersLogging;

import java.io.File;
import java.io.StringWriter;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * It implements IAerProgressReporting so that the XLS export can pass this controller as its
 * progress reporter, which forwards each report to the main window.
 */
public class AerDatabaseTableViewer extends AerTabContentController implements
		Initializable, IAerProgressReporting {
	@FXML
	FontAwesomeIconView _heart;
	@FXML
	AnchorPane _leftGradPane;
	@FXML
	AnchorPane _tablePane;
	@FXML
	Rectangle _leftGrad;

	/**
	 * Set only by setTable; commits, deletes, column listing and the saved table settings all use
	 * it as the table name.
	 */
	private String _tablename;
	@FXML
	TabPane _sidebartabs;
	@FXML
	AnchorPane _main;
	@FXML
	AnchorPane _side;
	@FXML
	AerTableView _table;
	@FXML
	TextField _sql;
	@FXML
	AnchorPane _exportPanel;
	@FXML
	AnchorPane _importPanel;
	@FXML
	VBox _quickFindPane;

	private AerQueryBuilder _querybuilder;

	/**
	 * Reassigned to a new object by each SELECT-style query, so a reference to _data held from
	 * before a query points to the old rows.
	 */
	AerDataTable _data = new AerDataTable();

	private AerDatabaseFindControl _quickFind;

	private AerRecentSQLStatements _recentStatements;

	/**
	 * Initializes the controller class.
	 */
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		// The query builder is added and updateSplit runs before showQueryBuilderBasedOnPref,
		// because showQueryBuilder takes its width from the side panel's min width that
		// updateSplit sets.
		_recentStatements = new AerRecentSQLStatements();
		_table.getColumns().clear();
		_table.setPlaceholder(new Label(""));
		_querybuilder = (AerQueryBuilder) new UIHelper()
				.createControllerOfType(AerQueryBuilder.class);
		_side.getChildren().add(_querybuilder.rootView());
		_querybuilder.update();
		_querybuilder.setDatabaseTableViewer(this);
		_table.setDatabaseTableViewer(this);
		_table.setupKeyBindings();
		updateSplit(_querybuilder.minSize());
		showQueryBuilderBasedOnPref();

		_quickFind = (AerDatabaseFindControl) new UIHelper()
				.createControllerOfType(AerDatabaseFindControl.class);
		_quickFind.setDatabaseTableViewer(this);
		_quickFindPane.getChildren().add(_quickFind.rootView());
		// The viewer starts with the find pane hidden and the table anchored to the bottom edge.
		hideFind();
	}

	AerRecentSQLStatements recentStatements() {
		return _recentStatements;
	}

	AerQueryBuilder querybuilder() {
		return _querybuilder;
	}

	@FXML
	void openQueryBuilderQueriesMenu(MouseEvent e) {
		GTContextMenu menu = new GTContextMenu();
		// The header and the "-" separator have null actions; the builder's queries are appended
		// after them.
		menu.add(new GTContextMenuItem("Queries from Query Builder", null));
		menu.add(new GTContextMenuItem("-", null));
		querybuilder().populateMenuWithQueryBuilderQueries(menu);
		menu.show(e);
	}

	@FXML
	void clickRecentStatements(MouseEvent e) {
		GTContextMenu menu = new GTContextMenu();
		for (String s : recentStatements()) {
			// Each statement is inserted at the start of the menu, so the menu lists statements in
			// the reverse of the iteration order.
			menu.addToStart(new GTContextMenuItem(s, () -> setCurrentQuery(s)));
		}
		menu.show(e);
	}

	@FXML
	public void onEnterInSQLField(ActionEvent e) {
		runSQL();
		AnchorPane.setLeftAnchor(rootView(), 0.0);
	}

	@FXML
	public void runSQL(MouseEvent e) {
		runSQL();
	}

	@FXML
	public void commitNewRows(ActionEvent event) {
		EscapersLogging.log("COMMIT NEW ROWS");
		// Only rows in the NEW state are sent; the table is re-queried only when the commit
		// reports SUCCESS, otherwise the uncommitted rows stay in _data.
		ArrayList<AerDataTableRow> newrows = this.newRows();
		DatabaseAccess dba = new DatabaseAccess(mainWindow().currentServer());
		ArrayList<String> columns = this.columns();
		int commitRows = dba.commitRows(newrows, _tablename);
		if (commitRows == DatabaseAccess.SUCCESS) {
			this.refresh();
		}
	}

	void saveQuery() {
		AerDialogs.showTextEntrySheet("Enter name for saved query",
				"Please enter a name for the saved query.", "Save", "Cancel",
				new AerRunnable() {
					@Override
					public void run() {
						// getArg holds the name typed in the sheet; the server is saved straight
						// away so the query persists.
						mainWindow().currentServer().simpleSavedQueries()
								.save(getArg(), _sql.getText());
						mainWindow().currentServer().save();
					}
				});
	}

	void exportAsXLS() {
		File f = mainWindow().saveFileChooser("Export XLS", "export.xls");
		if (f == null) {
			return;
		}

		// Captured here because inside the anonymous Runnable "this" would refer to the Runnable,
		// not the viewer.
		IAerProgressReporting r = this;

		mainWindow().showProgressDialog();
		mainWindow().updateProgressDialog("Exporting XLS...", "Please wait", 0);
		Thread t = new Thread(new Runnable() {
			// These fields are initialized when the Runnable is constructed on the calling thread,
			// so the query itself runs before the thread starts; only the spreadsheet writing
			// happens in the background.
			DatabaseAccess dba = new DatabaseAccess(mainWindow()
					.currentServer());
			ResultSet rs = dba.runSQLStmt(currentStatement());

			@Override
			public void run() {
				AerExcel.resultSetToExcel(rs, f, r);
				// Closing the dialog touches the UI, so it is handed back to the JavaFX thread.
				Platform.runLater(() -> mainWindow().closeProgressDialog());
			}
		});
		t.setName("XLSEXPORT");
		t.start();
	}

	void exportAsCSV() {
		DatabaseAccess dba = new DatabaseAccess(mainWindow().currentServer());
		ResultSet rs = dba.runSQLStmt(currentStatement());
		File f = mainWindow().saveFileChooser("Export CSV", "export.csv");
		if (f == null) {
			return;
		}

		mainWindow().showProgressDialog();
		mainWindow().updateProgressDialog("Exporting CSV...", "Please wait", 0);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// The CSV export reports progress straight to the main window rather than through
				// this viewer.
				AerCSV.resultSetToCSV(rs, f, mainWindow());
				Platform.runLater(() -> mainWindow().closeProgressDialog());
			}
		});
		t.setName("CSVEXPORT");
		t.start();
	}

	void exportAsXML() {
		DatabaseAccess dba = new DatabaseAccess(mainWindow().currentServer());
		ResultSet rs = dba.runSQLStmt(this.currentStatement());
		File f = mainWindow().saveFileChooser("Export XML", "export.xml");
		if (f == null) {
			return;
		}

		mainWindow().showProgressDialog();
		mainWindow().updateProgressDialog("Exporting XML...", "Please wait", 0);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The result set is built into a DOM, serialized with indentation into a
					// string, and the whole string is then written to the file in one call.
					Document d = AerXML.toDocument(rs, mainWindow());
					TransformerFactory tf = TransformerFactory.newInstance();
					Transformer transformer = null;
					try {
						transformer = tf.newTransformer();
					} catch (TransformerConfigurationException e) {
					}
					transformer.setOutputProperty(
							javax.xml.transform.OutputKeys.INDENT, "yes");
					StringWriter writer = new StringWriter();
					try {
						transformer.transform(new DOMSource(d),
								new StreamResult(writer));
					} catch (TransformerException e) {
					}
					String output = writer.getBuffer().toString();
					EscapersFileSystem.writeFile(f, output);

				} catch (ParserConfigurationException | SQLException e) {
				} finally {
					// Running in finally closes the progress dialog whether or not the export
					// threw.
					Platform.runLater(() -> mainWindow().closeProgressDialog());
				}
			}
		});
		t.setName("XMLEXPORTFULLTABLE");
		t.start();
	}

	void exportAsPHPJSONREST() {
		// The three PHP exports differ only in the REST kind passed to the shared sheet.
		showExportAsRESTSheet(AerRESTKind.AerRESTKinds.JSON);
	}

	void exportAsPHPXMLREST() {
		showExportAsRESTSheet(AerRESTKind.AerRESTKinds.XML);
	}

	void exportAsPHPHTMLTABLEREST() {
		showExportAsRESTSheet(AerRESTKind.AerRESTKinds.HTMLTABLE);
	}

	@FXML
	void openExportMenu(MouseEvent e) {
		GTContextMenu menu = new GTContextMenu();
		menu.add(new GTContextMenuItem("Export this query as an Excel file...",
				this::exportAsXLS));
		menu.add(new GTContextMenuItem("Export this query as a XML file...",
				this::exportAsXML));
		menu.add(new GTContextMenuItem("Export this query as a CSV file...",
				this::exportAsCSV));
		menu.add(new GTContextMenuItem("-", null));
		GTContextMenuItem phpmi = new GTContextMenuItem("PHP", null);
		menu.add(phpmi);
		phpmi.children().add(
				new GTContextMenuItem("This Query As JSON/REST Script...",
						this::exportAsPHPJSONREST));
		phpmi.children().add(
				new GTContextMenuItem("This Query As XML/REST Script...",
						this::exportAsPHPXMLREST));
		phpmi.children().add(
				new GTContextMenuItem("This Query As HTML/REST Script...",
						this::exportAsPHPHTMLTABLEREST));
		menu.add(new GTContextMenuItem("-", null));
		menu.add(new GTContextMenuItem("Find...", this::find));
		menu.add(new GTContextMenuItem("-", null));
		menu.add(new GTContextMenuItem("Query Builder", "b",
				this::toggleShowQueryBuilder));
		menu.show(e);
	}

	@FXML
	void openSavedQueriesMenu(MouseEvent e) {
		GTContextMenu menu = new GTContextMenu();
		menu.add(new GTContextMenuItem("Save this query...", this::saveQuery));
		// The separator and the per-query submenus are added only when at least one saved query
		// exists.
		if (mainWindow().currentServer().simpleSavedQueries().allQueries()
				.size() > 0) {
			menu.add(new GTContextMenuItem("-", this::saveQuery));
			for (AerSimpleSavedQuery q : mainWindow().currentServer()
					.simpleSavedQueries().allQueries()) {
				GTContextMenuItem ssmi = new GTContextMenuItem(q.getName(), null);
				menu.add(ssmi);
				ssmi.children().add(
						new GTContextMenuItem("Set as current query",
								() -> setCurrentQuery(q.getQuery())));
				ssmi.children().add(
						new GTContextMenuItem("Delete...", () -> {
							int res = AerDialogs
									.show3ButtonDialog(
											"Are you sure you want to delete this saved query?",
											"This action cannot be undone.",
											"Delete Query", "Cancel", null);
							// The saved query is deleted and the server saved only when the first
							// button, "Delete Query", is chosen.
							if (res == AerDialogs.BUTTON1) {
								mainWindow().currentServer()
										.simpleSavedQueries().delete(q);
								mainWindow().currentServer().save();
							}
						}));
				ssmi.children().add(
						new GTContextMenuItem("Rename...",
								() -> initRename(q)));
			}
		}
		menu.show(e);
	}

	/**
	 * It clears _data and records the statement in the recent list first. The prefix test is
	 * case-sensitive and sees leading spaces, so "update t ..." or " DELETE ..." takes the
	 * result-set branch. After an UPDATE or DELETE, _data stays empty because no result set
	 * rebuilds it.
	 */
	public void runSQLString(String sql) {
		_data.clear();
		recentStatements().addStatement(sql);

		DatabaseAccess dba = new DatabaseAccess(mainWindow().currentServer());
		if (sql.startsWith("UPDATE") || sql.startsWith("DELETE")) {
			dba.runSQLUpdateStmt(sql);
		} else {
			ResultSet rs = dba.runSQLStmt(sql);
			_data = dba.modifyTableForResultSet(rs, _table);
		}

	}

	void setTable(String text) {
		_tablename = text;
		DatabaseAccess dba = getDatabaseAccess();
		// The table name is concatenated directly into the statement, and LIMIT keeps the first
		// load to at most 1000 rows.
		String stmt = "SELECT * FROM " + text + " LIMIT 1000";
		_sql.setText(stmt);
		recentStatements().addStatement(stmt);
		ResultSet rs = dba.runSQLStmt(stmt);
		_data = dba.modifyTableForResultSet(rs, _table);
		_querybuilder.setTable(text);
	}

	String currentStatement() {
		return _sql.getText();
	}

	public void addRow() {
		// The new row gets one empty string per visible column and the NEW state, so newRows and
		// commitNewRows pick it up.
		AerDataTableRow row = new AerDataTableRow();
		row.setDatabaseTableViewer(this);
		row.setRowState(AerDataTableRow.NEW);
		for (int i = 0; i < _table.getColumns().size(); i++) {
			row.add("");
		}
		// The index is taken before the add, so it equals the new row's index; with 5 existing
		// rows, pos is 5.
		final Integer pos = _data.size();
		_data.add(row);
		_table.refresh();
		EscapersLogging.log("NEW ROW AT: " + pos);

		Platform.runLater(() -> {
			_table.scrollTo(pos - 1);
		});
		// Selection is deferred with runLater so that it happens after the table refresh.
		selectRow(pos);
	}

	private void showHighlighting() {
		ObservableList columns = _table.getColumns();
		for (Object c : columns) {
			TableColumn col = (TableColumn) c;
			col.setStyle("-fx-background-color:red");
			Object cellData = col.getCellData(1);
			EscapersLogging.log("CELL : " + cellData.getClass());
		}
	}

	/**
	 * Together with newRows, it decides hasCommitableRows.
	 */
	private ArrayList<AerDataTableRow> failedRows() {
		ArrayList<AerDataTableRow> arrout = new ArrayList<>();
		for (Object o : _data) {
			AerDataTableRow r = (AerDataTableRow) o;
			if (r.isFailedRow()) {
				arrout.add(r);
			}
		}
		return arrout;
	}

	private ArrayList<AerDataTableRow> newRows() {
		ArrayList<AerDataTableRow> arrout = new ArrayList<>();
		for (Object o : _data) {
			AerDataTableRow r = (AerDataTableRow) o;
			if (r.isNewRow()) {
				arrout.add(r);
			}
		}
		return arrout;
	}

	private ArrayList<String> columns() {
		DatabaseAccess dba = getDatabaseAccess();
		return dba.listColumns(_tablename);
	}

	private DatabaseAccess getDatabaseAccess() {
		return new DatabaseAccess(mainWindow().currentServer());
	}

	@Override
	boolean save() {
		mainWindow().currentServer().saveTableSettings(_tablename,
				_table.getTableSettings());
		return true;
	}

	@Override
	AerCloseRequestResult closeRequested() {
		save();
		closeTab();
		return AerCloseRequestResult.SAVE;
	}

	void setCurrentQuery(String query) {
		_sql.setText(query);
	}

	public boolean hasCommitableRows() {
		return newRows().size() > 0 || failedRows().size() > 0;
	}

	void updateSplit(double size) {
		AnchorPane.setRightAnchor(_main, size);
		_side.setPrefWidth(size);
		_side.setMinWidth(size);
	}

	double getSplit() {
		// The right anchor is 0 while the query builder is hidden and equals the side panel's
		// width while it is shown.
		return AnchorPane.getRightAnchor(_main);
	}

	void toggleShowQueryBuilder() {
		// Hiding sets the anchor to 0.0, so any value below 2 is treated as hidden; with a
		// 250-pixel panel, 250 means shown and the call hides it.
		if (AnchorPane.getRightAnchor(_main) < 2) {
			showQueryBuilder();
		} else {
			hideQueryBuilder();
		}
	}

	public void showQueryBuilder() {
		AnchorPane.setRightAnchor(_main, _side.getMinWidth());
		_side.setMouseTransparent(false);
		_side.setOpacity(1.0);
		// The preference is saved so that the next viewer opens in the same state in
		// showQueryBuilderBasedOnPref.
		Aer.AerApp.prefs().setPref(AerPrefs.SHOWQUERYBUILDER, true);
	}

	private void hideQueryBuilder() {
		AnchorPane.setRightAnchor(_main, 0.0);
		// The panel stays in the scene but ignores the mouse and is invisible, so its state
		// survives being hidden.
		_side.setMouseTransparent(true);
		_side.setOpacity(0.0);
		Aer.AerApp.prefs().setPref(AerPrefs.SHOWQUERYBUILDER, false);
	}

	@Override
	public void reportProgress(int prog, int total, String title, String message) {
		mainWindow().reportProgress(prog, total, title, message);
	}

	@Override
	public void reportAsComplete() {
	}

	private void runSQL() {
		runSQLString(_sql.getText());
	}

	AerDataTableRow getRow(int row) {
		// It returns null for an index at or past the end of _data.
		if (row >= _data.size()) {
			return null;
		}
		return (AerDataTableRow) _data.get(row);
	}

	String getColumnName(int i) {
		// The index follows the table's current column order, not the order in the database.
		return ((TableColumn) _table.getColumns().get(i)).getText();
	}

	private void initRename(AerSimpleSavedQuery q) {
		AerDialogs.showTextEntrySheet(
				"Enter new name for saved query",
				"Please enter a name for the saved query.", "Rename", "Cancel",
				new AerRunnable() {
					@Override
					public void run() {
						mainWindow().currentServer().simpleSavedQueries()
								.rename(q, getArg());
						mainWindow().currentServer().save();
					}
				});
	}

	private void showQueryBuilderBasedOnPref() {
		if (Aer.AerApp.prefs().getBooleanPref(AerPrefs.SHOWQUERYBUILDER)) {
			this.showQueryBuilder();
		} else {
			this.hideQueryBuilder();
		}
	}

	/**
	 * It does a linear, case-sensitive match on the header text, returns the first match, and
	 * returns -1 when no column has that name.
	 */
	int getColumnNumber(String colname) {
		int i = 0;
		for (Object col : _table.getColumns()) {
			TableColumn tablecol = (TableColumn) col;
			if (tablecol.getText().equals(colname)) {
				return i;
			}
			i++;
		}
		return -1;
	}

	void refresh() {
		// It re-runs whatever the SQL field holds now and records it in the recent list again, so
		// an edited field changes what a refresh shows.
		runSQL();
	}

	void deleteRows(ArrayList<AerDataTableRow> arr) {
		this.getDatabaseAccess().deleteRows(_tablename, arr);
		// The refresh is deferred to a later JavaFX pulse, after the delete call returns.
		Platform.runLater(() -> refresh());
	}

	private void selectRow(final Integer pos) {
		Platform.runLater(() -> {
			_table.getSelectionModel().select(pos);
		});

	}

	void deleteSelectedRows() {
		_table.deleteRowsClick();
	}

	void duplicateRows(ArrayList<AerDataTableRow> rows) {
		for (AerDataTableRow row : rows) {
			AerDataTableRow rowcopy = AerDataTableRow.makeCopy(row);
			// Copies are marked NEW and appended to the end; they reach the database only through
			// commitNewRows.
			rowcopy.setRowState(AerDataTableRow.NEW);
			_data.add(rowcopy);
		}
		_table.refresh();
	}

	private void showExportAsRESTSheet(AerRESTKind.AerRESTKinds kind) {
		AerDatabaseQueryToRESTBuilder restbuilder = (AerDatabaseQueryToRESTBuilder) Aer.AerApp
				.loadController(AerDatabaseQueryToRESTBuilder.class);
		restbuilder.setSQL(this.currentStatement());
		restbuilder.setExportType(kind);
		AerStageSheeting.showAsSheet(restbuilder, mainWindow());
	}

	void quickFind() {
		// Quick find keeps no state here; it only refreshes the table, and the matching is done by
		// matchesQuickFind.
		_table.refresh();
	}

	/**
	 * It returns false while the find pane is hidden, when the find text is empty, or when s is
	 * null or empty. Otherwise it does a substring test, lowercasing both sides when the search is
	 * case-insensitive; for example, "Alpha" with "PH" matches only case-insensitively.
	 */
	boolean matchesQuickFind(String s) {
		if (!showingFind()) {
			return false;
		}
		if (_quickFind.getFindText().equals("")) {
			return false;
		}
		if (s == null) {
			return false;
		}
		if (s.equals("")) {
			return false;
		}
		if (_quickFind.caseSensitive()) {
			return s.contains(_quickFind.getFindText());
		} else {
			return s.toLowerCase().contains(
					_quickFind.getFindText().toLowerCase());
		}
	}

	void find() {
		if (showingFind()) {
			hideFind();
		} else {
			showFind();
		}
	}

	void hideFind() {
		AnchorPane.setBottomAnchor(_tablePane, 0.0);
		_quickFindPane.setVisible(false);
		quickFind();
	}

	private void showFind() {
		_quickFindPane.setVisible(true);
		_quickFind.focus();
		// The bottom anchor of 40 leaves room for the find pane beneath the table.
		AnchorPane.setBottomAnchor(_tablePane, 40.0);
		quickFind();
	}

	private boolean showingFind() {
		return _quickFindPane.isVisible();
	}

	void quickAddRow() {
		// A quick add commits straight away, so the new empty row goes to the database as soon as
		// it is added.
		addRow();
		commitNewRows(null);
	}

	void quickAddMultipleRows() {
		String num = AerDialogs
				.showTextEntryDialog(
						"Please enter a number of rows to add",
						"The rows will be committed to the table immediately. ",
						"10");
		if (num != null) {
			// Integer.parseInt throws NumberFormatException for text that is not a whole number; a
			// zero or negative count adds no rows but still commits.
			Integer numrows = Integer.parseInt(num);
			addRows(numrows);
		}
	}

	private void addRows(int num) {
		for (int i = 0; i < num; i++) {
			addRow();
		}
		// The commit runs once after the loop, so all of the rows are sent together in a single
		// commitRows call.
		commitNewRows(null);
	}

}
