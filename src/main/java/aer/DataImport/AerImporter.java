/*
 * Base for file importers, holding what a caller sets before startImport: the source file, the
 * target table, the column mappings, the database name and the server. getDatabaseAccess builds a
 * DatabaseAccess from the server and the database. reportProgress turns a row count into a whole
 * percentage and, only when that changes, hands a dialog update to the JavaFX application thread
 * through Platform.runLater.
 */
package aer.DataImport;

import aer.AerDialogs;
import aer.AerServer;
import aer.DatabaseAccess;

import java.io.File;
import java.util.ArrayList;

import javafx.application.Platform;

public abstract class AerImporter{
    
    private File _file;
    private String _table;
    private ArrayList<AerDataImporterColumnMapping> _mappings;
    private String _db;
    private AerServer _server;
    /**
     * Starts at -1 so the first report, even 0 percent, differs and updates the dialog.
     */
    private int _progressPercentage = -1;
    
    public void setFile(File f){
        _file = f;
    }
    
    private int getPercentage(int amount, int total){
        // The percentage is truncated: 50 of 200 gives 25, and 3 of 7 gives 42.857, which becomes
        // 42.
        return (int)(((double)100 / (double)total) * (double)amount);
    }
    
    // Only updates the progress dialog when the whole percentage changes
    void reportProgress(int i, int total){
        System.out.println("REPORT PRGOS: " + i + " of " + total);
        System.out.print("*******Report prog of " + getPercentage(i, total));
        if(_progressPercentage != getPercentage(i, total)){
            _progressPercentage = getPercentage(i, total);
            System.out.print("*******Report prog of " + _progressPercentage);
            // The lambda reads the field when it runs, not when it is queued, so it shows the
            // latest percentage set by then.
            Platform.runLater(() -> {
                System.out.print("Report prog of " + _progressPercentage);
                AerDialogs.updateProgressDialog("Importing data into table '" + this.getTable() + "'.", "Importing data into table '" + getTable() + "', in database '" + getDatabase()+ "'.", _progressPercentage);
            });
        }
    }
    
    public File getFile(){
        return _file;
    }
    
    public abstract ArrayList<String> availableColumns();
    
    public abstract String exampleDataForColumn(String fromColumn);
    
    public void setTable(String t){
        _table = t;
    }
    
    public String getTable(){
        return _table;
    }
    
    public void setColumnMappings(ArrayList<AerDataImporterColumnMapping> m){
        _mappings = m;
    }
    
    public ArrayList<AerDataImporterColumnMapping> getColumnMappings(){
        return _mappings;
    }
    
    public void setDatabase(String db){
        _db = db;
    }
    
    public void setServer(AerServer s){
        _server = s;
    }
    
    public AerServer getServer(){
        return _server;
    }
    
    public String getDatabase(){
        return _db;
    }
    
    public abstract boolean startImport();
    
    /**
     * Each call builds a new instance from the current server and database.
     */
    public DatabaseAccess getDatabaseAccess(){
        return new DatabaseAccess(this.getServer(), this.getDatabase());
    }
}
