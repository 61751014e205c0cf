/*
 * Reads the folder layout of a backup package: each subfolder of the package is a database, and
 * each .sql file inside a database folder names one table.
 */
package aer;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class AerDatabaseBackupPackage {

    private final File _file;
    AerDatabaseBackupPackage(File f) {
        _file = f;
    }

    File file() {
        return _file;
    }
    
    Iterable<String> databases() {
        ArrayList<String> dbs = new ArrayList<>();
        for (File file : _file.listFiles()) {
            if (file.isDirectory()) {
                dbs.add(file.getName());
            }
        }
        return dbs;
    }

    Iterable<String> tablesInDatabase(String db) {
        ArrayList<String> tables = new ArrayList<>();
        File f = new File(_file, db);
        // Files other than .sql, such as the .xml data files, are ignored, so tables come from
        // schema files only.
        for (File file : f.listFiles()) {
            if (file.getName().endsWith(".sql")) {
                // removeEnd strips only a trailing ".sql", so "orders.sql" gives "orders".
                tables.add(StringUtils.removeEnd(file.getName(), ".sql"));
            }
        }
        return tables;
    }
}
