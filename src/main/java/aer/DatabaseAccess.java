/*
 * Wraps JDBC access to one MySQL server whose settings come from an AerServer. Most operations
 * open a connection through createConnection, either directly or through an SSH tunnel, then run a
 * statement or metadata query. Outcomes are reported as int codes (SUCCESS, FAILURE,
 * COULDNOTCONNECT or a row count) or as empty or null results. modifyTableForResultSet fills a
 * JavaFX table from a result set and wires cell edits back to update for existing rows, or to
 * insertWithRow for rows ready for insertion. insertWithRow relies on two pieces of state: a
 * per-table cache of auto-increment columns, and one reused prepared statement; commitRows shares
 * one connection across a batch.
 */
package aer;

import aer.SQL.SQLAlterTableColumnInfo;
import aer.SQL.SQLColumnDescription;
import aer.SQL.SQLIndexDescription;
import aer.SQL.SQLTable;

import escapers.EscapersLogging;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.util.Callback;

import org.apache.commons.lang3.StringUtils;

public class DatabaseAccess {
    /**
     * Result codes. FAILURE is a large negative number, so it cannot equal the zero-or-more row
     * count that runSQLUpdateStmt returns on success; callers of that method therefore compare
     * only against FAILURE.
     */
    public static int COULDNOTCONNECT = 0;
    public static int SUCCESS = 1;
    public static int FAILURE = -456435674;
    
    /**
     * Swaps the backquoted table name in a CREATE TABLE header. For example, with oldname "a" and
     * newname "b", "CREATE TABLE `a` (id int)" becomes "CREATE TABLE `b` (id int)". Text without
     * that exact header comes back unchanged, and StringUtils.replace returns null for null sql.
     */
    static String changeTableNameInCreateTableStatement(String sql, String oldname, String newname) {
        String oldStatement = "CREATE TABLE `" + oldname + "`";
        String newStatement = "CREATE TABLE `" + newname + "`";
        return StringUtils.replace(sql, oldStatement, newStatement);
    }
    /**
     * Both names go into the statement exactly as given, with no quoting, so any quoting a name
     * needs must already be part of the string.
     */
    static String getRenameTableSQL(String oldname, String newname) {
        return "ALTER TABLE " + oldname + " RENAME TO " + newname + ";";
    }
    /**
     * Passing a null database name makes createConnection build a URL with no database path, which
     * connects to the server as a whole.
     */
    static String NODATABASE = null;
    /**
     * These connection settings are read once in the constructor, so later edits to the AerServer
     * do not reach this object; the UTF-8 and SSH flags, by contrast, are read on every connect.
     */
    private final String _host;
    private final String _database;
    private final String _password;
    private final String _username;
    private final String _port;
    
    private AerServer _server = null;

    /**
     * Statement and the SQL text it was prepared from; both are kept by getStatement so identical
     * inserts can reuse one prepared statement.
     */
    private PreparedStatement _preparedStatement;

    private String _sqlStatement;

    /**
     * Maps a table name to its auto-increment column names. This class only ever adds entries, so
     * a cached list stays in use for the life of the object even if the table changes.
     */
    private final HashMap<String, ArrayList<String>> _getAutoIncrementedColumnsCache = new HashMap<>();

    /**
     * A null database leaves the connection URL without a database path.
     */
    public DatabaseAccess(AerServer server, String database) {
        _server = server;
        _host = _server.get(AerServer.DBHOST);
        _username = _server.get(AerServer.DBUSERNAME);
        _password = _server.get(AerServer.DBPASSWORD);
        _database = database;
        _port = _server.getDBPort();
    }
    
    /**
     * Takes the database name from the server's DBDB setting instead of a parameter.
     */
    DatabaseAccess(AerServer server) {
        _server = server;
        _host = _server.get(AerServer.DBHOST);
        _username = _server.get(AerServer.DBUSERNAME);
        _password = _server.get(AerServer.DBPASSWORD);
        _database = _server.get(AerServer.DBDB);
        _port = _server.getDBPort();
    }
    
    /**
     * MySQL's CREATE TABLE ... LIKE copies columns and indexes but no rows. The returned code is
     * ignored.
     */
    void duplicateTableStructure(String from, String to) {
        runSQLUpdateStmt("CREATE TABLE " + to + " LIKE " + from + ";");
    }

    /**
     * The INSERT ... SELECT * relies on the new table having the same column order as the source,
     * which LIKE gives it. The insert runs even if the structure copy failed, for example because
     * the target table already exists.
     */
    public void duplicateTable(String from, String to) {
        duplicateTableStructure(from, to);
        runSQLUpdateStmt("INSERT INTO " + to + " SELECT * FROM " + from);
    }

    /**
     * Passes the table name to getColumns as a JDBC name pattern, so '_' and '%' in it act as
     * wildcards. Returns an empty list when no connection is made, and after an SQLException
     * returns whatever names were read before the error.
     */
    public ArrayList<String> listColumns(String table) {
        ArrayList<String> out = new ArrayList<>();
        Connection conn = createConnection();
        if (conn == null) {
            return out;
        }
        try {
            DatabaseMetaData meta = conn.getMetaData();
            ResultSet res = meta.getColumns(null, null, table, null);
            while (res.next()) {
                out.add(res.getString("COLUMN_NAME"));
            }
            res.close();
            conn.close();
        } catch (SQLException e) {
            System.err.println("SQLException: " + e.getMessage());
        }
        return out;
    }
    
    /**
     * With cache set and a list already stored for the table, the stored list is returned without
     * querying.
     */
    public ArrayList<String> getAutoIncrementedColumns(String table, Connection connection, boolean cache){
        if (cache && _getAutoIncrementedColumnsCache.containsKey(table))
            return _getAutoIncrementedColumnsCache.get(table);
        
        // The auto-increment flag is read from the metadata of a SELECT * on the table; the rows
        // themselves are never fetched.
        ArrayList<String> columnNames = new ArrayList<String>();
        try {
            Statement statement = connection.createStatement();
            ResultSet result = statement.executeQuery("Select * from " + table);
            
            int columnCount = result.getMetaData().getColumnCount();

            // JDBC column indexes start at 1, so the loop runs from 1 to columnCount inclusive.
            for (int i = 1; i <= columnCount; i++ ) {
               if (result.getMetaData().isAutoIncrement(i)){
                    String columnName = result.getMetaData().getColumnName(i);
                    columnNames.add(columnName);
               }
            }
            
            // If an SQLException occurs, the columns found so far (possibly none) are returned
            // and, when cache is set, also stored.
            statement.close();

        } catch (SQLException e){
            e.printStackTrace();
        }

        // The list is cached even when it is empty or was cut short by an error, and later cached
        // calls return that same list.
        if (cache)
            _getAutoIncrementedColumnsCache.put(table, columnNames);
        
        return columnNames;
    }

    /**
     * Returns the column from the first row of getPrimaryKeys only. For a key spanning several
     * columns, one name comes back. The result is null when no connection is made, the table has
     * no primary key, or an SQLException occurs.
     */
    public String getPrimaryColumn(String table) {
        final String columnKey = "COLUMN_NAME"; // Java API constant
        Connection conn;
        try {
            conn = createConnection();
            if (conn == null) {
                return null;
            }
            DatabaseMetaData meta = conn.getMetaData();
            final ResultSet rs = meta.getPrimaryKeys(null, null, table);
            ArrayList<String> keycols = new ArrayList<>();
            if (rs.next()) {
                String columnName = rs.getString(columnKey);
                EscapersLogging.log("getPrimaryKeys(): columnName=" + columnName);
                conn.close();
                return columnName;
            }
            conn.close();
        } catch (SQLException ex) {
            Logger.getLogger(DatabaseAccess.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * The second column of MySQL's SHOW CREATE TABLE result holds the full CREATE TABLE text. The
     * result is null when no connection is made, no row comes back, or an SQLException occurs.
     */
    public String getTableSchemaSQL(String table) {
        String sql = null;
        try {
            Connection conn = createConnection();
            if (conn == null) {
                return null;
            }
            Statement stmt = conn.createStatement();

            ResultSet rs = stmt.executeQuery("show create table " + table);
            if (rs.next()) {
                sql = rs.getString(2);
            }
            rs.close();
            stmt.close();
            conn.close();
            return sql;

        } catch (SQLException ex) {
            Logger.getLogger(DatabaseAccess.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Builds one map per row of getTables, keyed by the five JDBC column names. Only the type
     * "TABLE" is requested, so views are not listed. After an SQLException the method returns null
     * rather than an empty list.
     */
    public ArrayList<HashMap<String, String>> getMetaData() {
        ArrayList<HashMap<String, String>> tables = new ArrayList<>();

        try {
            Connection conn = createConnection();
            // No connection gives an empty list, as in listDatabases.
            if (conn == null) {
                return tables;
            }
            DatabaseMetaData meta = conn.getMetaData();
            ResultSet res = meta.getTables(null, null, null, new String[]{"TABLE"});
            EscapersLogging.log("List of tables: ");
            while (res.next()) {
                @SuppressWarnings("rawtypes")
				HashMap hm = new HashMap<>();
                hm.put("TABLE_CAT", res.getString("TABLE_CAT"));
                hm.put("TABLE_SCHEM", res.getString("TABLE_SCHEM"));
                hm.put("TABLE_NAME", res.getString("TABLE_NAME"));
                hm.put("TABLE_TYPE", res.getString("TABLE_TYPE"));
                hm.put("REMARKS", res.getString("REMARKS"));
                tables.add(hm);
            }
            res.close();
            conn.close();
            return tables;

        } catch (SQLException ex) {
            Logger.getLogger(DatabaseAccess.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
    
    /**
     * Reads the whole result set: it builds one column per result column, then one AerDataTableRow
     * per result row. Changes to the view are queued with Platform.runLater, which runs them in
     * submission order on the FX thread: first clearing the columns, then adding each column, then
     * setting the items. Returns the filled data, or null after an SQLException, in which case the
     * view is given empty items.
     */
    public AerDataTable modifyTableForResultSet(final ResultSet rs, final AerTableView table) {
        try {
            final AerDataTable data = new AerDataTable();
            
            data.clear();
            // This clear is queued before any column addition below, so it cannot remove the
            // columns built in this call.
            Platform.runLater(() -> {
                table.getColumns().clear();
            });
            
            data.setResultSet(rs);
            
            setTableRowFactory(table);
            
            // i counts from 0 to match list positions in each row, while result-set metadata is
            // 1-based, hence i + 1. columnIndex is a final copy so the anonymous classes can
            // capture it.
            for (int i = 0; i < rs.getMetaData().getColumnCount(); i++) {
                final int columnIndex = i;

                final AerTableColumn col = new AerTableColumn(rs.getMetaData().getColumnName(i + 1));

                col.setCellFactory(new Callback() {
                    @Override
                    public Object call(Object param) {
                        AerTableCell cell = new AerTableCell() {
                            @Override
                            public void updateItem(String item, boolean empty) {
                                super.updateItem(item, empty);
                                super.updateAppearance();
                            }
                        };
                        // Every cell gets the same AerDataTable built in this call.
                        cell.setTable(data);
                        return cell;
                    }
                });
                
                col.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<TableColumn.CellDataFeatures<ObservableList, String>, String>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<TableColumn.CellDataFeatures<ObservableList, String>, String> event) {
                        doDatabaseUpdate(event);
                    }

                    private void doDatabaseUpdate(final TableColumn.CellEditEvent<TableColumn.CellDataFeatures<ObservableList, String>, String> event) {
                        // The view's column position is used at col + 1 as the result-set column
                        // index, so the view's columns must keep the result set's order.
                        int row = event.getTablePosition().getRow();
                        int col = event.getTablePosition().getColumn();
                        EscapersLogging.log("EDIT COMMIT DATA! '" + event.getNewValue() + "'");
                        EscapersLogging.log("EDIT COMMIT TYPE! '" + event.getNewValue().getClass().toString() + "'");
                        EscapersLogging.log("ROW: " + row);
                        EscapersLogging.log("COL: " + col);

                        // A row that is not ripe for insertion counts as an existing database row
                        // and is changed through an UPDATE keyed on the primary column.
                        if (!table.ripeForInsertion(row)) {
                            try {
                                EscapersLogging.log("UPDATE EXISTING ROW");

                                // The table name comes from the metadata of the edited column, so
                                // for a join each column edits its own source table.
                                String tableName = rs.getMetaData().getTableName(col + 1);
                                
                                AerDatabaseUpdateable ins = new AerDatabaseUpdateable();
                            
                                // The updateable holds only the edited column, so the UPDATE sets
                                // exactly one column.
                                ins.setDataForColumn(table.getColumnName(col), event.getNewValue());
                                String primaryColumn = getPrimaryColumn(tableName);

                                if (primaryColumn != null) {
                                    ins.setPrimaryColumn(primaryColumn);
                                    ins.setPrimaryValue(table.getValueForColumn(primaryColumn, row));
                                    int update = DatabaseAccess.this.update(tableName, ins);
                                    AerDataTableRow r = table.getRow(row);

                                    // The row state records whether the UPDATE succeeded, but the
                                    // backing data takes the new value either way.
                                    if (update == SUCCESS)
                                        r.setRowState(AerDataTableRow.REGULAR);
                                    else
                                        r.setRowState(AerDataTableRow.FAILED);
                                    
                                    table.backingData().setValue(event.getNewValue(), event.getTablePosition().getRow(), event.getTablePosition().getColumn());
                                } else {
                                    // Without a primary key there is no way to address the row, so
                                    // the user is offered to add one; the edit is consumed and the
                                    // backing data is left unchanged.
                                    requestUserMakePrimaryColumn(tableName, table);
                                    event.consume();
                                    return;
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(DatabaseAccess.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        } else {
                            try {
                                // The new value is written into the backing data before the row's
                                // insertable is taken, and written again after the insert.
                                table.backingData().setValue(event.getNewValue(), event.getTablePosition().getRow(), event.getTablePosition().getColumn());
                                
                                EscapersLogging.log("INSERT NEW ROW");
                                AerDataTableRow r = table.getRow(row);

                                AerDatabaseInsertable ins = r.getInsertable();
                                // No connection is passed, so insertWithRow opens and closes its
                                // own. cache is false, so the auto-increment columns are queried
                                // again on each insert.
                                insertWithRow(rs.getMetaData().getTableName(col + 1), r, ins, null, false);
                                
                                table.backingData().setValue(event.getNewValue(), event.getTablePosition().getRow(), event.getTablePosition().getColumn());
                            } catch (SQLException ex) {
                                Logger.getLogger(DatabaseAccess.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                });

                col.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<ObservableList, String>, ObservableValue<String>>() {
                    @Override
                    public ObservableValue<String> call(TableColumn.CellDataFeatures<ObservableList, String> param) {
                        // A missing row or a null value in that column is shown as an empty
                        // string.
                        if (param == null || param.getValue() == null || param.getValue().get(columnIndex) == null) {
                            return new SimpleStringProperty("");
                        } else {
                            return new SimpleStringProperty(param.getValue().get(columnIndex).toString());
                        }
                    }
                });
                
                Platform.runLater(() -> {
                    table.getColumns().addAll(col);
                });
                EscapersLogging.log("Column ["+i+"] ");
            }

            // Values are read with getString, so numbers and dates become text, and SQL NULL stays
            // null in the row.
            while (rs.next()) {
                //Iterate Row
                AerDataTableRow row = new AerDataTableRow();
                row.setDatabaseTableViewer(table.databaseTableViewer());

                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    //Iterate Column
                    row.add(rs.getString(i));
                }
                data.add(row);

            }

            //FINALLY ADDED TO TableView
            Platform.runLater(() -> {
                table.setItems(data);
            });
            
            return data;
        } catch (SQLException ex) {
            Logger.getLogger(DatabaseAccess.class.getName()).log(Level.SEVERE, null, ex);
            // Posts an empty table to the view so that stale rows from an earlier query are not
            // left showing.
            AerDataTable data = new AerDataTable();
            Platform.runLater(() -> {
                table.setItems(data);
            });
            
            return null;
        }
    }

    /**
     * Runs three dialogs in turn: whether to add a key, the key's column name (default
     * "PrimaryID"), and whether to refresh. Cancelling at any step stops the flow. The view
     * refreshes only when the key was added and the user chooses Refresh.
     */
    private void requestUserMakePrimaryColumn(String tableName, AerTableView table) {
        EscapersLogging.log("UPDATE CELL Thread.currentThread().getName() : " + Thread.currentThread().getName());
        
        int res = AerDialogs.show3ButtonDialog("This table has no Primary Key.", "A Primary Key is required to enable editing, and it is strongly recommended you add one. Would you like to add one?", "Add Primary Key", "Cancel", null);
        if (res == AerDialogs.BUTTON1) {
            String primkey = AerDialogs.showTextEntryDialog("Please enter a name for the Primary Key.", "It should be a column name that does not already exist.", "PrimaryID");
            if (primkey != null) {
                int addPrimaryKey = addPrimaryKey(tableName, primkey);
                // addPrimaryKey returns a row count on success, so success is any value other than
                // FAILURE.
                if (addPrimaryKey != DatabaseAccess.FAILURE) {
                    int refresh = AerDialogs.show3ButtonDialog("A Primary Key was added.", "You should refresh this view to start editing data.", "Refresh", "Cancel", null);
                    if (refresh == AerDialogs.BUTTON1) {
                        table.databaseTableViewer().refresh();
                    }
                }
            }
        }
    }

    public Connection createConnection() {
        Connection conn = null;
        
        // Left alone the driver makes the session strict; the server's sql_mode decides instead, so
        // Quick Add New Row's empty values go in as the server takes them, and the zero dates they
        // give read back empty.
        String urlOptions = "?jdbcCompliantTruncation=false&zeroDateTimeBehavior=convertToNull";
                       
        // The UTF-8 options are appended with "&" because the base options already begin the query
        // string with "?".
        if (_server.getUTF8()) {
            urlOptions += "&useUnicode=true&characterEncoding=UTF-8";
        }
        
        // Through the tunnel the driver connects to localhost on the tunnel's bind port; the
        // stored host and port are not used in that case.
        if (_server.getSSHTunnellingEnabled()==true) {
            System.out.println("Tunnelling...");
            AerMySQLSSHTunnel tunnel = Aer.AerApp.sshTunnelManager().createTunnelForServer(_server);
            try {
                if (_database != null) {
                    conn = DriverManager.getConnection("jdbc:mysql://localhost:" + tunnel.getBindPort() + "/" + _database + urlOptions, _username, _password);
                } else {
                    conn = DriverManager.getConnection("jdbc:mysql://localhost:" + tunnel.getBindPort() + urlOptions, _username, _password);
                }
                 
            } catch (SQLException ex) {
                Aer.AerApp.reporting().reportSQLConnectingError(ex);
            }
        } else {
              try {
                  if (_database != null) {
                      conn = DriverManager.getConnection("jdbc:mysql://" + _host + ":" + _port + "/" + _database + urlOptions, _username, _password);
                  } else {
                      conn = DriverManager.getConnection("jdbc:mysql://" + _host + ":" + _port + urlOptions,  _username, _password);
                  }
              } catch (SQLException ex) {
                  Aer.AerApp.reporting().reportSQLConnectingError(ex);
              }
        }

        return conn;
    }

    /**
     * Adds a new UNSIGNED int column as an AUTO_INCREMENT primary key, which MySQL numbers for
     * existing rows. MySQL rejects this if the table already has a primary key, and then FAILURE
     * is returned.
     */
    public int addPrimaryKey(String tableName, String primkey) {
        String sql = "ALTER TABLE " + tableName + " ADD COLUMN " + "`" + primkey + "` int(10) UNSIGNED PRIMARY KEY AUTO_INCREMENT;";
        return runSQLUpdateStmt(sql);
    }

    /**
     * Returns executeUpdate's row count, which is 0 for DDL statements, or FAILURE. The log item
     * is created before connecting, so a failed connection is also logged as unsuccessful.
     */
    public int runSQLUpdateStmt(String sql) {
        AerSQLLogItem logItem = new AerSQLLogItem(AerSQLLogging.SQLQueryKind.UPDATE, sql);

        // try-with-resources skips closing a null resource, so the null check inside the block is
        // reached without an exception.
        try (Connection conn = createConnection()) {
            EscapersLogging.log(sql);
            
            // createConnection returns null, having reported why, when it cannot connect.
            if (conn == null) {
                logItem.setSucceeded(false);
                return FAILURE;
            }
            Statement stmt = conn.createStatement();
            int rowCount = stmt.executeUpdate(sql);
            logItem.setSucceeded(true);
            return rowCount;
        } catch (SQLException ex) {
            // The error is reported twice: once as a user-facing report and once in the activity
            // record.
            logItem.setSucceeded(false);
            Aer.AerApp.reporting().report(AerReporting.ERROR, "There was an error with the database.", ex.getMessage(), true);
            Aer.AerApp.reporting().reportActivity(AerReporting.ERROR, AerReporting.DATABASEACTIVITY, "There was an error with the database.", ex.getMessage());
            
            return FAILURE;
        }
    }

    /**
     * Returns the open ResultSet, or null when there is no connection or an SQLException occurs.
     * The connection and statement are not closed here, because closing them would also close the
     * returned ResultSet.
     */
    public ResultSet runSQLStmt(String sql) {
        AerSQLLogItem logItem = new AerSQLLogItem(AerSQLLogging.SQLQueryKind.SELECT, sql);

        try {
            Connection conn = createConnection();
            if (conn == null) {
                logItem.setSucceeded(false);
                return null;
            }
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(sql);
            logItem.setSucceeded(true);
            return rs;
        } catch (SQLException ex) {
            logItem.setSucceeded(false);
            Aer.AerApp.reporting().report(AerReporting.ERROR, "There was an error running the SQL statement.", ex.getMessage(), true);
            return null;
        }
    }
    
    /**
     * Collects the TABLE_NAME of each map returned by getMetaData, in the order the driver lists
     * them.
     */
    public ArrayList<String> tableNames() {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<HashMap<String, String>> meta = getMetaData();
        for (HashMap<String, String> hm : meta) {
            names.add(hm.get("TABLE_NAME"));
        }
        return names;
    }

    /**
     * In MySQL, JDBC catalogs are databases. The result is empty when no connection is made, and
     * the system databases are removed before it is returned.
     */
    ArrayList<String> listDatabases() {
        ArrayList<String> databases = new ArrayList<>();
        Connection con = createConnection();
        if (con == null) {
            return databases;
        }
        try {
            DatabaseMetaData meta = con.getMetaData();
            ResultSet res = meta.getCatalogs();
            while (res.next()) {
                databases.add(res.getString("TABLE_CAT"));
            }
            res.close();
            con.close();
        } catch (SQLException e) {
            System.err.println("SQLException: " + e.getMessage());
        }

        removeSystemDatabases(databases);

        return databases;
    }

    /**
     * Returns COULDNOTCONNECT only when createConnection gives null. An SQLException while closing
     * is logged and still yields SUCCESS.
     */
    int test() {
        try (Connection conn = createConnection()) {
            if (null == conn) {
                return COULDNOTCONNECT;
            }
        } catch (SQLException ex) {
            Logger.getLogger(DatabaseAccess.class.getName()).log(Level.SEVERE, null, ex);
        }
        return SUCCESS;
    }

    /**
     * CREATE TABLE reports 0 rows on success, so any result other than FAILURE counts as true.
     */
    boolean createTable(SQLTable table) {
        String sql = table.createTableSQL();
        return runSQLUpdateStmt(sql) != FAILURE;
    }

    private void setTableRowFactory(AerTableView table) {
        table.setRowFactory(
                new Callback<TableView<AerDataTableRow>, TableRow<AerDataTableRow>>() {
                    @Override
                    public TableRow<AerDataTableRow> call(TableView<AerDataTableRow> tableView) {
                        // Supplies a plain TableRow for each row of the view.
                        return new TableRow<AerDataTableRow>() {};
                    }
                }
        );
    }

    /**
     * All rows share one connection, closed at the end, and the cached auto-increment list, and
     * every row is attempted even after a failure; one failure makes the result FAILURE.
     */
    int commitRows(ArrayList<AerDataTableRow> rows, String table) {
        boolean anyfails = false;
        // The one connection is closed here only after every row has been attempted.
        try (Connection conn = createConnection()) {
            if (conn == null) {
                return FAILURE;
            }
            for (AerDataTableRow row : rows) {
                // A null insertable makes insertWithRow use each row's own. With cache set to
                // true, the auto-increment columns of this table are queried at most once for the
                // life of this object.
                int insert = insertWithRow(table, row, null, conn, true);
                if (insert == FAILURE) {
                    anyfails = true;
                }
            }
        } catch (SQLException ex) {
            // Insert errors are caught inside insertWithRow, so this handler sees only errors from
            // opening or closing the connection; those do not by themselves make the result
            // FAILURE.
            Logger.getLogger(DatabaseAccess.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (anyfails) {
            return FAILURE;
        } else {
            return SUCCESS;
        }
    }

    /**
     * Joins the column names with commas and no spaces; for example, columns id and name give
     * "id,name".
     */
    private String makeColumnsString(ArrayList<SQLColumnDescription> columns) {
        ArrayList<String> column_names = new ArrayList<>();
        for (SQLColumnDescription column : columns) {
            column_names.add(column.name());
        }
        return StringUtils.join(column_names, ",");
    }

    /**
     * Makes size placeholders joined by commas; for example, 3 gives "?,?,?" and 0 gives "".
     */
    private String makeQuestionsString(int size) {
        ArrayList<String> questions = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            questions.add("?");
        }
        return StringUtils.join(questions, ",");
    }

    ArrayList<SQLIndexDescription> indexDescriptions(String table) {
        ArrayList<SQLIndexDescription> out = new ArrayList<>();
        Connection conn = createConnection();
        if (conn == null) {
            return out;
        }
        try {
            DatabaseMetaData meta = conn.getMetaData();
            // unique=true limits the result to unique indexes, and approximate=false asks for
            // exact statistics.
            ResultSet res = meta.getIndexInfo(null, null, table, true, false);
            while (res.next()) {
                out.add(new SQLIndexDescription(res));
            }
            res.close();
            conn.close();
        } catch (SQLException e) {
            System.err.println("SQLException: " + e.getMessage());
        }
        return out;
    }

    ArrayList<SQLColumnDescription> columnDescriptions(String table) {
        ArrayList <SQLColumnDescription> out = new ArrayList<SQLColumnDescription> ();
        Connection conn = createConnection();
        if (conn == null) {
            return out;
        }
        
        // The auto-increment list is queried fresh (cache false) on the same connection. It is
        // matched to each description by column name, and any name not in the list is set to
        // false.
        ArrayList<String> autocols = getAutoIncrementedColumns(table, conn, false);
        
        try {
            DatabaseMetaData meta = conn.getMetaData();
            ResultSet res = meta.getColumns(null, null, table, null);
            while (res.next()) {
                SQLColumnDescription coldesc = new SQLColumnDescription(res);
                out.add(coldesc);
                if (autocols.contains(coldesc.getName()))
                    coldesc.setAutoIncrement(true);
                else   
                    coldesc.setAutoIncrement(false);
            }
            res.close();
            conn.close();
        } catch (SQLException e) {
            System.err.println("SQLException: " + e.getMessage());
        }
        return out;
    }

    void deleteTable(String table) {
        // The table name is backquoted here. The activity entry is recorded only when the DROP
        // does not return FAILURE.
        String sql = "DROP TABLE `" + table + "`;";
        int res = runSQLUpdateStmt(sql);
        
        if (res != FAILURE) {
            Aer.AerApp.reporting().reportActivity(AerReporting.INFORMATIONAL, AerReporting.DATABASETABLEACTIVITY, "Table deleted.", "Table '" + table + "' was deleted.");
        }
    }

    String databaseName() {
        return this._database;
    }

    /**
     * Checks with an exact, case-sensitive match against a fresh metadata query each time.
     */
    boolean tableExists(String tableName) {
        return tableNames().contains(tableName);
    }

    /**
     * ArrayList.remove(Object) drops the first matching entry and ignores names that are absent.
     */
    private void removeSystemDatabases(ArrayList<String> databases) {
        databases.remove("mysql");
        databases.remove("performance_schema");
        databases.remove("information_schema");
    }

    int createDatabase(String db) {
        // The database name goes in unquoted.
        String sql = "CREATE DATABASE " + db + ";";
        return runSQLUpdateStmt(sql);
    }
    
    /**
     * Builds and runs, for example with keys [name, age], "UPDATE t SET name = ?,age = ? WHERE pk
     * = ?". Returns SUCCESS once executeUpdate completes, even when no row matched. Returns
     * FAILURE when no connection is made or an SQLException occurs.
     */
    public int update(String table, AerDatabaseUpdateable ins) {
        try (Connection connection = this.createConnection()) {
            
            // createConnection returns null, having reported why, when it cannot connect.
            if (connection == null) {
                return DatabaseAccess.FAILURE;
            }

            StringBuilder cols = new StringBuilder("");
            ArrayList<String> keys = ins.keys();
            int i = 0;
            for (String key : keys ) {
                cols.append(key + " = ?");
                
                // Adds a comma after every entry except the last.
                if (i < keys.size() - 1)
                    cols.append(",");

                i++;
            }

            String sql = "UPDATE " + table + " SET " + cols + " WHERE " + ins.getPrimaryColumn() + " = ?";

            PreparedStatement preparedStatement = connection.prepareStatement(sql);

            // JDBC parameters are 1-based. After the loop, i equals keys.size() + 1, which is the
            // WHERE placeholder; with two keys, the primary value goes to parameter 3.
            i=1;
            for (String key : keys) {
                preparedStatement.setObject(i, ins.get(key));
                i++;
            }
            
            preparedStatement.setObject(i, ins.getPrimaryValue());
            
            EscapersLogging.log(sql);
            
            preparedStatement.executeUpdate();

            return DatabaseAccess.SUCCESS;
        } catch (SQLException ex) {
            Logger.getLogger(DatabaseAccess.class.getName()).log(Level.SEVERE, null, ex);
        }

        return DatabaseAccess.FAILURE;
    }

    public int insertWithRow(String table, AerDataTableRow row, AerDatabaseInsertable ins, Connection connection, boolean cache) {
        // A null insertable is taken from the row, so at least one of them must be non-null.
        if (ins==null)
            ins = row.getInsertable();

        // A connection opened here is closed when the insert ends; one passed in stays open.
        final Connection opened = (connection == null) ? createConnection() : null;
        // When no connection was passed, the freshly opened one is used, which may itself be null.
        if (connection ==null)
            connection = opened;
        if (connection == null) {
            return DatabaseAccess.FAILURE;
        }

        // With cache set, the list computed for a table is reused by later cached calls for that
        // table; commitRows sends one table and one connection for all its rows.
        ArrayList<String> autoIncrementedColumns = this.getAutoIncrementedColumns(table, connection, cache);

        // Auto-increment columns are dropped from the insertable so the database assigns their
        // values. This changes the insertable the caller passed in.
        ins.remove(autoIncrementedColumns);

        ArrayList<String> keys = ins.keys();

        // Only the locally opened connection is a resource here, and a null one is skipped, so a
        // connection passed in by the caller stays open.
        try (opened) {
            // With keys [name, age] and table people, this builds "INSERT INTO people (name,age)
            // VALUES (?,?)".
            StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" (");

            StringBuilder placeholders = new StringBuilder();

            int i = 0;

            for (String key : keys) {
                sql.append(key);
                placeholders.append("?");

                if (i < keys.size()-1) {
                    sql.append(",");
                    placeholders.append(",");
                }

                i++;
            }

            sql.append(") VALUES (").append(placeholders).append(")");


            EscapersLogging.log(sql.toString());

            // When commitRows sends several rows with the same keys over one connection, the same
            // prepared statement is returned each time. clearParameters then removes the values
            // left from the previous row.
            PreparedStatement preparedStatement = getStatement(sql.toString(), connection);

            preparedStatement.clearParameters();

            i=1;
            for (String key : keys) {
                preparedStatement.setObject(i, ins.get(key));
                i++;
            }

            // The inserted row count is not checked; finishing without an exception counts as
            // SUCCESS.
            preparedStatement.executeUpdate();
            
            // Only rows from the view have a state to set; insert passes no row.
            if (row != null)
                row.setRowState(AerDataTableRow.REGULAR);

            return DatabaseAccess.SUCCESS;
        } catch (SQLException ex) {
            Aer.AerApp.reporting().reportSQLUpdatingError(ex);
            Logger.getLogger(DatabaseAccess.class.getName()).log(Level.SEVERE, null, ex);
            
            if (row != null)
                row.setRowState(AerDataTableRow.FAILED);

            return DatabaseAccess.FAILURE;
        }
    }

    String databaseInformation() {
        // Combines the driver's product name and version, separated by a space. Returns "" when no
        // connection is made or an SQLException occurs.
        try (Connection conn = createConnection()) {
            if (conn == null) {
                return "";
            }
            DatabaseMetaData dmd = conn.getMetaData();
            return dmd.getDatabaseProductName() + " " + dmd.getDatabaseProductVersion();
        } catch (SQLException ex) {
            Logger.getLogger(DatabaseAccess.class.getName()).log(Level.SEVERE, null, ex);
        }
        return "";
    }

    boolean databaseExists(String name) {
        // The list comes from listDatabases with the system databases already removed, so a check
        // for "mysql" returns false.
        ArrayList<String> databases = listDatabases();
        for (String db : databases) {
            if (db.equals(name)) {
                return true;
            }
        }
        return false;
    }

    int dropDatabase(String db) {
        String sql = "DROP DATABASE `" + db + "`;";
        return runSQLUpdateStmt(sql);
    }

    int emptyTable(String table) {
        // Deletes every row but keeps the table. Returns the number of rows removed, or FAILURE.
        String sql = "DELETE FROM `" + table + "`;";
        return runSQLUpdateStmt(sql);
    }

    int addColumn(String name, String type, String table) {
        // name and type are inserted as given; for example, "age" and "INT NOT NULL" give "ALTER
        // TABLE `t` ADD age INT NOT NULL;".
        String sql = "ALTER TABLE `" + table + "` ADD " + name + " " + type + ";";
        return runSQLUpdateStmt(sql);
    }

    int deleteColumn(String name, String table) {
        // The column name goes in unquoted, while the table name is backquoted.
        String sql = "ALTER TABLE `" + table + "` DROP COLUMN " + name + ";";
        return runSQLUpdateStmt(sql);
    }

    int renameColumn(String table, String from, SQLAlterTableColumnInfo info) {
        // CHANGE needs the full new column definition, so buildDescription must supply the new
        // name and the type, not just the name.
        String sql = "ALTER TABLE `" + table + "` CHANGE `" + from + "` " +
                info.buildDescription() + ";";

        return runSQLUpdateStmt(sql);
    }

    void deleteRows(String table, ArrayList<AerDataTableRow> arr) {
        // An empty list returns before any dialog or metadata query is made.
        if (arr.size()==0)
            return;

        AerDataTableRow row = arr.get(0);

        // The primary column is looked up once, and its position is found from the first row's
        // viewer and used for every row.
        String primaryColumn = getPrimaryColumn(table);
        int columnNumber = row.databaseTableViewer().getColumnNumber(primaryColumn);

        int res = AerDialogs.show3ButtonDialog(
                "Are you sure you want to delete " + arr.size() + " rows?",
                "The rows will be deleted by referencing the PRIMARY KEY '" + primaryColumn + "'.",
                "Delete " + arr.size() + " Row(s)", "Cancel", null);

        if (res==AerDialogs.BUTTON1) {
            // Each row is deleted with its own parameterized statement and connection. Their
            // results are not collected, so rows deleted before a failure stay deleted.
            String sqlline = "DELETE FROM " + table + " WHERE " + primaryColumn + " = ?";
            for (AerDataTableRow r : arr) {
                runSQLUpdateStmt(sqlline, r.get(columnNumber));
            }
        }
    }

    /**
     * Same flow as the one-argument version, but binds value to the single "?" in sql.
     */
    private int runSQLUpdateStmt(String sql, Object value) {
        AerSQLLogItem logItem = new AerSQLLogItem(AerSQLLogging.SQLQueryKind.UPDATE, sql);

        try (Connection conn = createConnection()) {
            EscapersLogging.log(sql);

            if (conn == null) {
                logItem.setSucceeded(false);
                return FAILURE;
            }
            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.setObject(1, value);
            int rowCount = stmt.executeUpdate();
            logItem.setSucceeded(true);
            return rowCount;
        } catch (SQLException ex) {
            logItem.setSucceeded(false);
            Aer.AerApp.reporting().report(AerReporting.ERROR, "There was an error with the database.", ex.getMessage(), true);
            Aer.AerApp.reporting().reportActivity(AerReporting.ERROR, AerReporting.DATABASEACTIVITY, "There was an error with the database.", ex.getMessage());

            return FAILURE;
        }
    }
    
    /**
     * Passes no row, so no row state is set; a null conn makes insertWithRow open and close its
     * own.
     */
    public void insert(String table, AerDatabaseInsertable ins, Connection conn, boolean cache) {
        insertWithRow(table, null, ins, conn, cache);
    }
    
    // Reuses the prepared statement while the SQL text and the connection stay the same.
    private PreparedStatement getStatement(String sql, Connection connection) throws SQLException {
        // A statement is prepared again when the text or the connection changes, or when its
        // connection has been closed.
        if (_preparedStatement==null) {
            // The first call prepares a statement and records its text.
            _preparedStatement = connection.prepareStatement(sql);
            _sqlStatement = sql;
        } else if (! _sqlStatement.equals(sql) || _preparedStatement.isClosed() || _preparedStatement.getConnection() != connection) {
            _preparedStatement = connection.prepareStatement(sql);
            _sqlStatement = sql;
        }
        // The returned statement may still hold parameters from its last use; insertWithRow clears
        // them before binding.
        return _preparedStatement;
    }
}
