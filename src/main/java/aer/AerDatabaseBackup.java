package aer;

import escapers.EscapersFileSystem;
import escapers.EscapersLogging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.dbunit.DatabaseUnitException;
import org.dbunit.database.DatabaseConfig;
import org.dbunit.database.DatabaseConnection;
import org.dbunit.database.IDatabaseConnection;
import org.dbunit.database.QueryDataSet;
import org.dbunit.dataset.xml.XmlDataSet;
import org.dbunit.operation.DatabaseOperation;

/**
 * A backup folder holds one subfolder per database, each with a <table>.sql schema and a
 * <table>.xml data file per table.
 */
public class AerDatabaseBackup {

    /**
     * Restore the database backup package into the database server specified.
     *
     * @param server the server we're restoring to.
     * @param backuppackage the package itself
     * @param databasename the database name
     * @param prog the progress reporter we need to use
     */
    public static void restore(AerServer server, final File backuppackage, String databasename, IAerProgressReporting prog) {
        // Schemas first, so the tables exist before CLEAN_INSERT fills them with data.
        restoreTableSchemas(server, backuppackage, databasename, prog);
        restoreTableData(server, backuppackage, databasename, prog);
    }

    /**
     * Backup all databases to the folder specified by f.
     *
     * @param server the server we're backing up.
     * @param f the folder we're backing up to
     * @param prog the progress reporter we need to use
     * @return the number of databases found on the server
     */
    public static int backupAllDatabasesOnServer(AerServer server, File f, IAerProgressReporting prog) {
        DatabaseAccess dba = new DatabaseAccess(server, null);
        ArrayList<String> dbs = dba.listDatabases();
        int total = dbs.size();
        int i = 0;
        for (String db : dbs) {
            // The count is zero-based in the message; with 3 databases the first reports "0 of 3".
            prog.reportProgress(i, total, "Backing up databases",
                    "Backing up database '" + db + "', (" + i + " of " + total + ")");
            backup(server, f, db, prog);
            i++;
        }
        return total;
    }

    /**
     * Backup the database databasename to the folder specified by f.
     *
     * @param server the server we're backing up.
     * @param f the folder we're backing up to
     * @param databasename
     * @param prog the progress reporter we need to use
     */
    public static void backup(AerServer server, final File f, String databasename, IAerProgressReporting prog) {
        // mkdir creates one level only, so the parent of f must already exist. An existing folder
        // is fine.
        f.mkdir();
        // Must run before the data backup, because it creates the per-database folder that the
        // data files are written into.
        backupAllTableSchemas(server, f, databasename, prog);
        backupAllTableData(server, f, databasename, prog);
    }

    /**
     * Takes a snapshot of all data tables by creating an XML backup of the data
     * in each table.
     *
     * @param server the server we're backing up.
     * @param f file we're backing up to
     * @param databasename
     * @param prog the progress reporter we need to use
     */
    private static void backupAllTableData(AerServer server, File f, String databasename, IAerProgressReporting prog) {
        IDatabaseConnection connection;
        // One connection serves every table in this database, and is closed at the end.
        try (Connection jdbc = server.createDatabaseConnection(databasename)) {
            connection = new DatabaseConnection(jdbc);
            File dbf = new File(f, databasename);
            DatabaseAccess dba = new DatabaseAccess(server, databasename);
            int i = 0;
            ArrayList<String> tables = dba.tableNames();
            int total = tables.size();
            for (String table : tables) {
                prog.reportProgress(i, total, "Backing up data for '" + table + "' in database '" + databasename + "'.", 
                        "Backing up table " + i + " of " + total + ".");
                File datafile = new File(dbf, table + ".xml");
                QueryDataSet dataSet = new QueryDataSet(connection);
                dataSet.addTable(table);
                XmlDataSet.write(dataSet, new FileOutputStream(datafile));
                i++;
            }
        } catch (DatabaseUnitException ex) {
            Logger.getLogger(AerDatabaseBackup.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(AerDatabaseBackup.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SQLException ex) {
            Logger.getLogger(AerDatabaseBackup.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Takes a snapshot of all data tables by writing the SQL schema of each
     * table to a .sql file.
     *
     * @param server the server we're backing up.
     * @param f file we're backing up to
     * @param databasename
     * @param prog progress reporting object.
     */
    private static void backupAllTableSchemas(AerServer server, File f, String databasename, IAerProgressReporting prog) {
        DatabaseAccess dba = new DatabaseAccess(server, databasename);
        File dbf = new File(f, databasename);
        dbf.mkdir();
        int i = 0;
        ArrayList<String> tables = dba.tableNames();
        int total = tables.size();
        for (String table : tables) {
            prog.reportProgress(i, total, "Backing up schema for '" + table + "' in database '" + databasename + "'.", 
                    "Backing up table " + i + " of " + total + ".");
            String sql = dba.getTableSchemaSQL(table);
            File schemaFile = new File(dbf, table + ".sql");
            EscapersFileSystem.writeFile(schemaFile, sql);
            i++;
        }
    }

    private static void restoreTableData(AerServer server, final File backuppackage, String databasename, IAerProgressReporting prog) {
        IDatabaseConnection connection;
        try {
            File folder = new File(backuppackage, databasename);
            ArrayList<File> files = EscapersFileSystem.listFilesWithExtension(folder, ".xml");
            // Starts at 1 here, unlike the other loops, so the first table reports "1 of N".
            int i = 1;
            int total = files.size();
            prog.reportProgress(i, total, "Restoring table data from database '" + databasename + "'.", "Restoring table " + i + " of " + total + ".");
            for (File f : files) {
                // The table name comes from the file name: "orders.xml" becomes "orders".
                String tablename = f.getName().replace(".xml", "");
                // Each table file has a connection of its own, closed when the file is done.
                try (Connection jdbc = server.createDatabaseConnection(databasename)) {
                    connection = new DatabaseConnection(jdbc);
                    // DbUnit 2.5.3 on refuses empty values unless told, and backed-up rows hold them.
                    connection.getConfig().setProperty(DatabaseConfig.FEATURE_ALLOW_EMPTY_FIELDS, true);
                    XmlDataSet ds = new XmlDataSet(new FileInputStream(f));
                    // CLEAN_INSERT deletes the existing rows of the dataset's tables, then inserts
                    // the backed-up rows.
                    DatabaseOperation.CLEAN_INSERT.execute(connection, ds);
                    prog.reportProgress(i, total, "Restoring table data from '" + tablename + "' in database '" + databasename + "'.", 
                            "Restoring table " + i + " of " + total + ".");
                } catch (IOException ex) {
                    Logger.getLogger(AerDatabaseBackup.class.getName()).log(Level.SEVERE, null, ex);
                }                
                i++;
            }
        } catch (DatabaseUnitException ex) {
            Logger.getLogger(AerDatabaseBackup.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SQLException ex) {
            Logger.getLogger(AerDatabaseBackup.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Restore the table schemas during a restore.
     *
     * @param server
     * @param backuppackage
     * @param databasename
     * @param prog
     */
    private static void restoreTableSchemas(AerServer server, final File backuppackage, String databasename, IAerProgressReporting prog) {
        File folder = new File(backuppackage, databasename);
        DatabaseAccess dba = new DatabaseAccess(server, DatabaseAccess.NODATABASE);
        
        if (dba.databaseExists(databasename)) {
            EscapersLogging.log(databasename + " exists, skipping.");
        } else {
            dba.createDatabase(databasename);
        }
        // Rebinds to the database so the schema SQL runs inside it; tables already there are skipped.
        dba = new DatabaseAccess(server, databasename);
        ArrayList<String> existing = dba.tableNames();
        
        ArrayList<File> files = EscapersFileSystem.listFilesWithExtension(folder, ".sql");
        int i = 0;
        int total = files.size();
        prog.reportProgress(i, total, "Restoring table data from database '" + databasename + "'.", 
                "Restoring table " + i + " of " + total + ".");
        for (File f : files) {
            try {
                String sql = FileUtils.readFileToString(f);
                String tablename = f.getName().replace(".sql", "");
                if (!existing.contains(tablename)) {
                    dba.runSQLUpdateStmt(sql);
                }
                prog.reportProgress(i, total, "Restoring table data from '" + tablename + "' in database '" + databasename + "'.", 
                        "Restoring table " + i + " of " + total + ".");
            } catch (IOException ex) {
                Logger.getLogger(AerDatabaseBackup.class.getName()).log(Level.SEVERE, null, ex);
            }
            i++;
        }
    }

}
