/*
 * Drives a visual SQL query editor made of pickers for the table, the shown columns and the sort
 * column, toggles for ordering, reverse ordering and a row limit, and a vertical stack of
 * condition rows separated by AND/OR logic rows. Every edit routes through queryChanged to
 * assembleCurrentQuery, which reads all the widgets into an SQLSavedQuery whose query string fills
 * the preview; runSQL hands that text to the table viewer. Queries are stored in, loaded from,
 * renamed in and deleted from the current server's saved-query list, and each of these changes
 * calls the server's save. Each stack row's node carries its controller as user data, which
 * assembly and cleanup depend on. setDatabaseTableViewer must be called before closing, resizing
 * or running.
 */
package aer;

import aer.ContextMenu.GTContextMenu;
import aer.ContextMenu.GTContextMenuItem;
import aer.SQL.SQLCondition;
import aer.SQL.SQLOperand;
import aer.SQL.SQLQueryComponent;
import aer.SQL.SQLSavedQueries;
import aer.SQL.SQLSavedQuery;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class AerQueryBuilder extends AerController implements Initializable {

    @FXML
    AnchorPane _resize;
    @FXML
    VBox _columnsStack;
    @FXML
    HBox _tablesPane;
    @FXML
    HBox _orderbycolumnPane;
    @FXML
    HBox _showColumnsPane;
    @FXML
    VBox _orderby;
    @FXML
    VBox _reverse;
    @FXML
    VBox _limit;
    @FXML
    VBox _sql;
    @FXML
    VBox _sortingwidgets;
    @FXML
    VBox _limitwidgets;
    private AerToggler _orderbytoggler;
    private AerToggler _orderbyreversetoggler;
    private AerToggler _limittoggler;
    @FXML
    ScrollPane _scroller;
    @FXML
    TextField _limitnumber;
    private AerDatabaseTableViewer _databasetableviewer;
    private AerPickerControl _tables;
    private AerPickerControl _orderbycolumn;
    /**
     * Pointer scene X and panel width captured on mouse down; each drag event measures from these,
     * not from the previous drag event.
     */
    private double _dragX;
    private double _sizeW;
    AerSQLPreview _sqlPreview;
    private AerPickerControl _showColumnsPicker;
    /**
     * Name of the query last loaded, or last saved through the name dialog, and null before either
     * happens. It decides whether the cog menu offers "Save changes" and gives the default name in
     * the save dialog.
     */
    private String _lastLoadName = null;

    @Override
    public void initialize (URL url, ResourceBundle rb) {
        // The preview is created first because the togglerChanged calls and listeners below end in
        // assembleQuery, which writes into it.
        _sqlPreview = (AerSQLPreview) new UIHelper().createControllerOfType(AerSQLPreview.class);
        _sql.getChildren().add(_sqlPreview.rootView());
        _sqlPreview.setFile(null);


        _orderbytoggler = (AerToggler) new UIHelper().createControllerOfType(AerToggler.class);
        _orderby.getChildren().add(_orderbytoggler.rootView());

        _orderbyreversetoggler = (AerToggler) new UIHelper().createControllerOfType(AerToggler.class);
        _reverse.getChildren().add(_orderbyreversetoggler.rootView());

        _limittoggler = (AerToggler) new UIHelper().createControllerOfType(AerToggler.class);
        _limit.getChildren().add(_limittoggler.rootView());

        _orderbytoggler.setParentController(this);
        _limittoggler.setParentController(this);
        _orderbyreversetoggler.setParentController(this);

        _tables = AerPickerControl.createForDarkBackground();
        _tables.setIcon(FontAwesomeIcon.CUBE);

        _orderbycolumn = AerPickerControl.createForDarkBackground();
        _orderbycolumn.setIcon(FontAwesomeIcon.SORT);

        _showColumnsPicker = AerPickerControl.createForDarkBackground();
        _showColumnsPicker.setIcon(FontAwesomeIcon.TABLE);
        _showColumnsPicker.setMultiMode();
        _showColumnsPane.getChildren().add(_showColumnsPicker.rootView());

        _tablesPane.getChildren().add(_tables.rootView());
        _orderbycolumnPane.getChildren().add(_orderbycolumn.rootView());

        // Binding the stack's preferred width to the scroller makes the rows stretch across the
        // visible width.
        _columnsStack.prefWidthProperty().bind(_scroller.widthProperty());

        // Runs only after every picker and toggler exists, because it assembles the query from all
        // of them. It sets the sorting and limit widgets to match their togglers and builds the
        // first preview.
        togglerChanged(_orderbytoggler);
        togglerChanged(_limittoggler);

        // Restricts the limit field to integers, since its text goes into the query as the limit.
        UIHelper.makeIntOnlyTextField(_limitnumber);

        // Another table drops the conditions on the old one's columns and offers its own.
        _tables.setSelectionChangedListener (new ChangeListener() {
            public void changed(ObservableValue arg0, Object arg1, Object arg2) {
                _columnsStack.getChildren().clear();
                updateColumnsPicker();
                queryChanged();
            }
        });

        _orderbycolumn.setSelectionChangedListener (new ChangeListener() {
            public void changed(ObservableValue arg0, Object arg1, Object arg2) {
                queryChanged();
            }
        });

        _showColumnsPicker.setSelectionChangedListener (new ChangeListener() {
            public void changed(ObservableValue arg0, Object arg1, Object arg2) {
                queryChanged();
            }
        });

        // Every keystroke in the limit field reassembles the preview.
        _limitnumber.textProperty().addListener(new ChangeListener() {
            public void changed(ObservableValue observable, Object oldValue,
                                Object newValue) {
                queryChanged ();
            }
        });

        _showColumnsPicker.update();
    }

    @FXML
    void mouseUpOnResize (MouseEvent e) {
    }

    @FXML
    void closeQueryBuilder (MouseEvent e) {
        // Relies on setDatabaseTableViewer having been called; the field is null until then.
        databaseTableViewer().toggleShowQueryBuilder();
    }

    @FXML
    void mouseMoveOnResize (MouseEvent e) {
    }

    @FXML
    void mouseDownOnResize (MouseEvent e) {
        // Recorded here so mouseDraggedOnResize can compute the new width from the press point.
        _dragX = e.getSceneX();
        _sizeW = rootView().getWidth();
    }

    @FXML
    void dragOnResize (MouseEvent e) {
    }

    @FXML
    void mouseDraggedOnResize (MouseEvent e) {
        // Dragging left widens the panel. For example, a press at x=800 with width 500 followed by
        // a drag to x=700 gives diff 100 and size 600. Any result below minSize, 450, is clamped
        // to 450.
        double diff = _dragX - e.getSceneX();
        double size = diff + _sizeW;
        if (size < minSize()) {
            size = minSize();
        }
        // Setting both the preferred and the minimum width keeps layout from shrinking the panel
        // below the dragged size; updateSplit then tells the viewer the new width.
        rootView().setPrefWidth(size);
        rootView().setMinWidth(size);
        _databasetableviewer.updateSplit(size);            
    }

    /**
     * Reloads the table list from the current server.
     */
    void update () {
        updateTablesComboBox();
    }

    @Override
    void togglerChanged (AerToggler toggler) {
        // Only the order-by and limit togglers enable or disable a widget group, shown at full
        // opacity when on and 0.35 when off. Any other toggler, such as reverse ordering, only
        // refreshes the preview.
        if (toggler.equals(_orderbytoggler)) {            
            UIHelper.setDisable(_sortingwidgets, !toggler.state());
            if (toggler.state()) {
                EscapersAnimation.opacityTo(_sortingwidgets, 1.0);
            }
            else {
                EscapersAnimation.opacityTo(_sortingwidgets, 0.35);
            }
        }
        else if (toggler.equals(_limittoggler)) {           
            UIHelper.setDisable(_limitwidgets, !toggler.state());
            if (toggler.state()) {
                EscapersAnimation.opacityTo(_limitwidgets, 1.0);
            }
            else {
                EscapersAnimation.opacityTo(_limitwidgets, 0.35);
            }
        }

        queryChanged();
    }

    @FXML
    void addColumnToQuery (MouseEvent e) {        
        // A table must be chosen first, because the new row's column picker is filled from the
        // selected table's columns.
        if (_tables.selectedTag() == null) {
            AerDialogs.showSimpleInfoDialog("Please choose a table", "Please choose a table, before adding a column to the query.");
            return;
        }

        // Any non-empty stack gets a logic row before the new condition, which keeps conditions
        // separated by AND/OR.
        if (needsALogicControl()) {
            AerQueryLogicControl l = (AerQueryLogicControl) new UIHelper().createControllerOfType(AerQueryLogicControl.class); 
            l.setQueryBuilder(this);           
            _columnsStack.getChildren().add(l.rootView());
            // The controller is stored as user data so assembleCurrentQuery and cleanup can cast
            // back to it.
            l.rootView().setUserData(l);
        }

        AerQueryColumnControl c = (AerQueryColumnControl) new UIHelper().createControllerOfType(AerQueryColumnControl.class);
        c.setQueryBuilder(this);
        // setQueryBuilder must come before setup, because setup asks the builder for columns and
        // wires its listeners to it.
        c.setup();
        _columnsStack.getChildren().add(c.rootView());
        c.rootView().setUserData(c);
        

        assembleQuery();
    }

    @FXML
    void tableSelected (ActionEvent e) {
        assembleQuery();
    }

    @FXML
    void showCogMenu (MouseEvent e) {
        GTContextMenu menu = new GTContextMenu();
        menu.add(new GTContextMenuItem("Save this query as...", this::saveCurrentQuery));
        // "Save changes" appears only once a query has been loaded or saved under a name.
        if (_lastLoadName != null) {
            menu.add(new GTContextMenuItem("Save changes to '"+_lastLoadName+"'", this::saveChangesToCurrentQuery));
        }
        populateMenuWithQueryBuilderQueries (menu);
        menu.show(e);
    }

    @FXML
    void runSQL (MouseEvent e) {
        // Assembling first makes the preview match the widgets before its text is recorded as the
        // current query and run.
        assembleQuery();
        databaseTableViewer().setCurrentQuery(_sqlPreview.getText());
        databaseTableViewer().runSQLString(_sqlPreview.getText());
    }

    public AerDatabaseTableViewer databaseTableViewer () {
        return _databasetableviewer;
    }

    private void assembleQuery () {
        SQLSavedQuery q = assembleCurrentQuery();
        _sqlPreview.setText (q.getQueryString());
    }

    private void updateTablesComboBox () {
        // Opens a new DatabaseAccess on the current server on every call.
        DatabaseAccess dba = new DatabaseAccess(mainWindow().currentServer());
        ArrayList<String> tables = dba.tableNames();
        _tables.setContentStrings(tables);
    }

    /**
     * Queries the server on every call; used here for the two column pickers and by each new
     * condition row.
     */
    ArrayList<String> columnsFromSelectedTable () {
        DatabaseAccess dba = new DatabaseAccess(mainWindow().currentServer());
        return dba.listColumns(_tables.selectedTag());
    }

    void setDatabaseTableViewer(AerDatabaseTableViewer d) {
        _databasetableviewer = d;
    }

    void setTable (String text) {
        _tables.setSelectedTag(text);
        updateColumnsPicker();
    }

    private void updateColumnsPicker() {
        // Both pickers get the same column list, fetched twice.
        _orderbycolumn.setContentStrings(columnsFromSelectedTable());
        _showColumnsPicker.setContentStrings(columnsFromSelectedTable());
    }

    void queryChanged() {
        assembleQuery();
    }

    private boolean needsALogicControl () {
        return _columnsStack.getChildren().size() > 0;
    }

    /**
     * Removing a condition can leave a logic row at one end, or two logic rows next to each other.
     * cleanUpLogic repairs that before the preview is rebuilt.
     */
    void delete (AerQueryColumnControl q) {
        _columnsStack.getChildren().remove(q.rootView());
        cleanUpLogic ();
        assembleQuery();
    }

    private void cleanUpLogic () {
        // Examples: deleting B from [A, AND, B] leaves [A, AND], and the trailing AND is removed.
        // Deleting A leaves [AND, B], and the leading AND is removed. Deleting B from [A, AND, B,
        // OR, C] leaves [A, AND, OR, C], and the earlier logic row, AND, is removed.
        removeLogicIfLast ();
        removeLogicIfFirst ();
        removeConsecutiveLogics ();
    }

    private void removeLogicIfLast () {
        Node n = UIHelper.getLast(_columnsStack.getChildren());
        if (n == null) {
            return;
        }
        if (n.getUserData() instanceof AerQueryLogicControl) {
            UIHelper.removeLast(_columnsStack.getChildren());
        }
    }

    private void removeLogicIfFirst () {
        Node n = UIHelper.getFirst(_columnsStack.getChildren());
        if (n == null) {
            return;
        }
        if (n.getUserData() instanceof AerQueryLogicControl) {
            UIHelper.removeFirst(_columnsStack.getChildren());
        }
    }

    /**
     * Of two adjacent logic rows, the earlier one is removed and the later one is kept.
     */
    private void removeConsecutiveLogics () {
        for (int i=0; i < _columnsStack.getChildren().size(); i++) {
            Node n = _columnsStack.getChildren().get(i);
            if (n.getUserData() instanceof AerQueryLogicControl) {
                if (i < _columnsStack.getChildren().size()+1) {
                    Node nn = _columnsStack.getChildren().get(i+1);
                    if (nn.getUserData() instanceof AerQueryLogicControl) {
                        _columnsStack.getChildren().remove(n);
                    }
                }
            }
        }
    }

    private void saveChangesToCurrentQuery () {
        saveCurrentQuery (_lastLoadName);
    }

    private void saveCurrentQuery () {
        String n = "My New Query";
        if (_lastLoadName != null) {
            n = _lastLoadName;
        }
        // A null result, meaning the dialog was dismissed, saves nothing and keeps the previous
        // name.
        String t = AerDialogs.showTextEntryDialog ("Please enter a name for the query", "Enter an easy to remember name.", n);
        if (t != null) {
            saveCurrentQuery (t);
            _lastLoadName = t;
        }
    }

    /**
     * Width floor in pixels used when drag-resizing the panel.
     */
    double minSize() {
        return 450;
    }

    private void saveCurrentQuery (String t) {
        SQLSavedQuery q = assembleCurrentQuery();
        q.setName(t);
        // The query is stored and the server is saved so the change persists.
        mainWindow().currentServer().savedQueries().store(q);
        mainWindow().currentServer().save();
    }

    private SQLSavedQuery assembleCurrentQuery () {
        SQLSavedQuery q = new SQLSavedQuery();

        // When every column is selected the query uses SELECT *; otherwise the selected column
        // tags are listed.
        if (_showColumnsPicker.areAllSelected()) {
            q.selectStar(true);
        } else {
            q.selectStar(false);
            q.showColumns().addAll(_showColumnsPicker.allSelectedMultiModeTags());
        }

        q.setTable(_tables.selectedTag());

        for (Node p : _columnsStack.getChildren()) {
            // Every stack node must carry a builder component as user data for this cast. Rows map
            // in order, by exact class, to conditions and operands.
            AerQueryBuilderComponent c = (AerQueryBuilderComponent) p.getUserData();
            if (c.getClass().equals(AerQueryColumnControl.class)) {
                q.addQueryComponent(((AerQueryColumnControl)c).getCondition());
            }
            else if (c.getClass().equals(AerQueryLogicControl.class)) {
                q.addQueryComponent(((AerQueryLogicControl)c).getOperand());                
            }
        }
        // The limit is set only while the limit toggle is on. The ordering flags and order column
        // are always copied, even with ordering off.
        if (_limittoggler.state()) {
            q.setLimit(_limitnumber.getText());
        }
        q.setOrdering(_orderbytoggler.state());
        q.setReverseOrdering(_orderbyreversetoggler.state());
        q.setOrderColumn(_orderbycolumn.selectedTag());
        return q;
    }

    /**
     * Rebuilds the editor from a saved query. The table is set first so the pickers and new
     * condition rows list its columns, then the rows are added in saved order, then the limit,
     * ordering and shown columns are restored.
     */
    private void loadQuery(SQLSavedQuery query) {
        _lastLoadName = query.getName();
        _tables.setSelectedTag(query.getTable());
        // Clearing before adding prevents the loaded rows from mixing with rows already in the
        // stack.
        _columnsStack.getChildren().clear();
        updateColumnsPicker();
        for (SQLQueryComponent c : query.allComponents()) {
            if (c instanceof SQLOperand) {
                AerQueryLogicControl control = (AerQueryLogicControl) Aer.AerApp.loadController(AerQueryLogicControl.class);
                control.setQueryBuilder(this);
                _columnsStack.getChildren().add(control.rootView());
                control.rootView().setUserData(control);
                control.populateWith((SQLOperand)c);
            }
            else if (c instanceof SQLCondition) {
                AerQueryColumnControl control = (AerQueryColumnControl) Aer.AerApp.loadController(AerQueryColumnControl.class);
                control.setQueryBuilder(this);
                _columnsStack.getChildren().add(control.rootView());
                control.rootView().setUserData(control);
                // setup runs before populateWith so the pickers already hold the column and
                // comparison choices being selected.
                control.setup();
                control.populateWith((SQLCondition)c);
            }
        }

        _limitnumber.setText(query.getLimitNumber());
        // The limit toggle is on exactly when the saved query has a non-null limit number.
        _limittoggler.setState(query.getLimitNumber() != null);
        _orderbytoggler.setState(query.getOrdering());
        _orderbyreversetoggler.setState(query.getReverseOrdering());
        _orderbycolumn.setSelectedTag(query.getOrderColumn());
        // Marks each saved shown column as selected; update then refreshes the picker.
        for (String showcol : query.showColumns()) {
            _showColumnsPicker.setMultiModeSelected(showcol, true);
        }
        _showColumnsPicker.update();
    }

    private void populateQueriesMenu (GTContextMenu qmenu) {
        SQLSavedQueries queries = mainWindow().currentServer().savedQueries();
        for (SQLSavedQuery query : queries) {
            // One entry per saved query, with no action of its own; its submenu holds the actions.
            GTContextMenuItem mi = new GTContextMenuItem(query.getName(), null);
            qmenu.add(mi);
            populateQuerySubMenu (mi, query);            
        }
    }

    private void populateQuerySubMenu (GTContextMenuItem mi, SQLSavedQuery query) {
        mi.children().add(new GTContextMenuItem("Load", () -> {
            // Load shows the builder panel first. "Load & Run" does not show it and passes a null
            // event, which runSQL never reads.
            databaseTableViewer().showQueryBuilder();
            loadQuery (query); 
        }));
        mi.children().add(new GTContextMenuItem("Load & Run", () -> { 
            loadQuery (query); 
            runSQL (null); 
        }));
        mi.children().add(new GTContextMenuItem("Delete...", () -> {
            deleteQuery (query);
        }));
        mi.children().add(new GTContextMenuItem("Rename...", () -> {
            renameQuery (query);
        }));
    }

    private void deleteQuery (SQLSavedQuery query) {
        int res = AerDialogs.showOKCancelDialog("Are you sure you want to delete the query \""+query.getName()+"\"", "This action cannot be undone.");
        // The query is removed and the server saved only when OK is chosen.
        if (res == AerDialogs.OK) {
            mainWindow().currentServer().savedQueries().remove(query);
            mainWindow().currentServer().save();
        }                    
    }

    private void renameQuery (SQLSavedQuery query) {
        String t = AerDialogs.showTextEntryDialog ("Please enter a new name for the query", "Enter an easy to remember name.", query.getName());
        if (t != null) {
            // Renames the stored query object in place, then saves the server.
            query.setName(t);
            mainWindow().currentServer().save();
        }
    }

    public void populateMenuWithQueryBuilderQueries (GTContextMenu menu) {
        if (mainWindow().currentServer().savedQueries().size() > 0) {
            // Both branches append a "-" entry before either the saved-query entries or a "No
            // Saved Queries Yet" entry with no action.
            menu.add(new GTContextMenuItem("-", null));
            populateQueriesMenu (menu);
        }
        else {
            menu.add(new GTContextMenuItem("-", null));
            menu.add(new GTContextMenuItem("No Saved Queries Yet", null));
        }
    }

}
