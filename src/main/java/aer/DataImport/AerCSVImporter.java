/*
 * Reads a CSV file with the default charset and the Commons CSV default format, and inserts each
 * record as one row of the target table. Columns are named by 1-based numbers held as strings,
 * both when they are listed from the width of the first record and when a mapped value is read.
 * Each method opens its own parser on the file from the start. startImport first parses the whole
 * file again through getTotalRowsForImport to learn the total, then turns each record into an
 * insertable through the column mappings and reports progress after every insert.
 */
package aer.DataImport;

import aer.AerDatabaseInsertable;
import aer.DatabaseAccess;

import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

class AerCSVImporter extends AerImporter{

    @Override
    public ArrayList<String> availableColumns() {
        // Names are "1" to "n" from the first record's width, so a first line "a,b,c" gives
        // ["1","2","3"]; after a logged IOException the list comes back empty.
        ArrayList<String> colsout = new ArrayList<>();
        try (CSVParser parser = CSVParser.parse(this.getFile(), Charset.defaultCharset(), CSVFormat.DEFAULT)) {
            Iterator<CSVRecord> iterator = parser.iterator();
            CSVRecord r = iterator.next();
            for(int i = 0; i < r.size(); i++){
                colsout.add(String.valueOf(i + 1));
            }
        } catch (IOException ex) {
            Logger.getLogger(AerCSVImporter.class.getName()).log(Level.SEVERE, null, ex);
        }
        return colsout;
    }

    @Override
    public String exampleDataForColumn(String fromColumn) {
        try (CSVParser parser = CSVParser.parse(this.getFile(), Charset.defaultCharset(), CSVFormat.DEFAULT)) {
            Iterator<CSVRecord> iterator = parser.iterator();
            CSVRecord r = iterator.next();
            // Turns the 1-based column string back into a 0-based index ("2" becomes 1); the
            // sample always comes from the first record.
            return r.get(Integer.valueOf(fromColumn) - 1);
            
        } catch (IOException ex) {
            Logger.getLogger(AerCSVImporter.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Reached only after an IOException has been logged.
        return "";
    }
    
    /**
     * Counts by loading every record into memory; -1 means the file could not be read.
     */
    public int getTotalRowsForImport(){
        try (CSVParser parser = CSVParser.parse(this.getFile(), Charset.defaultCharset(), CSVFormat.DEFAULT)) {
            return parser.getRecords().size();
        } catch (IOException ex) {
            Logger.getLogger(AerCSVImporter.class.getName()).log(Level.SEVERE, null, ex);
        }
        return -1;
    }

    @Override
    public boolean startImport(){
        DatabaseAccess dba = this.getDatabaseAccess();
        // The connection and the file are closed when the import ends.
        try (Connection conn = dba.createConnection();
                CSVParser parser = CSVParser.parse(this.getFile(), Charset.defaultCharset(), CSVFormat.DEFAULT)) {
            // createConnection has reported why there is no connection.
            if (conn == null) {
                return false;
            }
            Iterator<CSVRecord> iterator = parser.iterator();
            // No header is skipped, so the first record is imported as data and is counted in this
            // total.
            int total = getTotalRowsForImport();
            int i = 0;
            while(iterator.hasNext()){
                AerDatabaseInsertable ins = this.getInsertableForRow(iterator.next());
                dba.insert(this.getTable(), ins, conn, true);
                i++;
                // i is the number of rows inserted so far, so 50 of 200 reports 25 percent.
                this.reportProgress(i, total);
            }
            return true;
        } catch (IOException | SQLException ex){
            Logger.getLogger(AerCSVImporter.class.getName()).log(Level.SEVERE, null, ex);

        }
        return false;
    }
    
    // File columns are 1-based column numbers; returns null when the row is too short
    private Object getDataForColumn(CSVRecord row, String filecolumn){

        // Integer.valueOf throws NumberFormatException for a non-numeric column name; "3" becomes
        // index 2, and a two-field row then returns null.
        int col = Integer.valueOf(filecolumn) - 1;
        if(col >= row.size()){
            return null;
        }
        return row.get(col);
    }

    private AerDatabaseInsertable getInsertableForRow(CSVRecord row){
        AerDatabaseInsertable ins = new AerDatabaseInsertable();


        for(AerDataImporterColumnMapping mapping : this.getColumnMappings()){
            Object data = this.getDataForColumn(row, mapping.fileColumn());
            // Too-short rows still give every mapped database column a value, the empty string.
            if(data == null){
                data = "";
            }
            ins.setDataForColumn(mapping.databaseColumn(), data);
        }
        return ins;
    }
}
