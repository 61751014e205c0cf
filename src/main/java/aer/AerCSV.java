/*
 * Writes every row of a JDBC result set to a file as Excel-style CSV, reporting progress per row.
 * Errors are reported or logged rather than thrown.
 */
package aer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public class AerCSV
{
    /**
     * Writes data rows only, with no header of column names; an unopenable file is reported to the
     * user and the method returns, while print and SQL errors are only logged.
     */
    static void resultSetToCSV (ResultSet rs, File f, IAerProgressReporting reporting)
    {
         //Open a file
        FileWriter fw = null;
        CSVPrinter csv = null;
        
        try
        {
            fw = new FileWriter(f);
        } 
        catch (IOException ex)
        {
            Aer.AerApp.reporting().report(AerReporting.ERROR, "Could not save file", ex.getMessage(), true);
            return;
        }
        
        try
        {
            csv = new CSVPrinter(fw, CSVFormat.EXCEL);
        } 
        catch (IOException ex)
        {
            Logger.getLogger(AerCSV.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        try
        {
            ResultSetMetaData rsmd = rs.getMetaData();
            int columnsNumber = rsmd.getColumnCount();
            
            int rownum = 0;
            
            // The total is taken before the loop so each progress report can include it.
            int rowcount = AerJDBCHelper.getRowCount(rs);
            
            while (rs.next())
            {
                // Progress is reported before each row is written, so with 3 rows the reports are
                // 0, 1 and 2 of 3.
                reporting.reportProgress(rownum, rowcount, "Exporting CSV data", "Please wait.");
                
                try
                {
                    //write the current row only
                    Object[] values = new Object[columnsNumber];
                    // JDBC columns are numbered from 1, so column 1 goes to values[0] and column n
                    // to values[n - 1].
                    for (int i = 1; i <= columnsNumber; i++)
                    {
                        values[i - 1] = rs.getObject(i);
                    }
                    // A failure to print this row is logged and the loop moves on to the next row.
                    csv.printRecord(values);
                } 
                catch (IOException ex)
                {
                    Logger.getLogger(AerCSV.class.getName()).log(Level.SEVERE, null, ex);
                }
                rownum++;
            }

            try 
            {
                // Only the FileWriter is closed; any exception thrown before this point skips the
                // close.
                fw.close();
            } 
            catch (IOException ex) 
            {
                Logger.getLogger(AerCSV.class.getName()).log(Level.SEVERE, null, ex);
            }

        } 
        catch (SQLException ex) 
        {
            Logger.getLogger(AerExcel.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
}
