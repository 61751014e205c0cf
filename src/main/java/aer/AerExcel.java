/*
 * Exports a JDBC result set to a legacy .xls workbook with Apache POI and reads sheet names and
 * sample cells back from such files. resultSetToExcel writes a header row of column names, then
 * one row per record, reporting progress on each row. The readers open the file afresh on each
 * call and log IOExceptions rather than throwing them.
 */
package aer;

import escapers.EscapersLogging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellReference;

public class AerExcel {

    /**
     * Write an Excel file from the data in the result set, writing the data to the columns
     */
    public static void resultSetToExcel(ResultSet rs, File f, IAerProgressReporting reporter) {
       // The workbook is written to f even after an SQLException, so a failed read still leaves a
       // file holding the rows gathered so far.
       HSSFWorkbook workbook = new HSSFWorkbook();
       
       try {
           HSSFSheet sheet = workbook.createSheet("Aer Export");  
           ResultSetMetaData rsmd = rs.getMetaData();
           int colCount = rsmd.getColumnCount();

           int rownum = 0;
           //Write headers
           int headeri = 0;
           HSSFRow row = sheet.createRow(rownum++);
           // Cell indices are 0-based while JDBC columns are 1-based: the post-increment in
           // createCell leaves headeri one ahead, so cell 0 gets column 1's name, and the loop
           // ends after cell colCount-1.
           while (headeri < colCount) {
               Cell cell = row.createCell(headeri++);
               cell.setCellValue(rsmd.getColumnName(headeri));
           }
           
           int rowcount = AerJDBCHelper.getRowCount(rs);
         
           try {
               while(rs.next()) {
                   row = sheet.createRow(rownum++);
                   
                   // rownum already counts the header and was just incremented, so the first
                   // record reports progress 2 of rowcount.
                   reporter.reportProgress(rownum, rowcount, "Exporting XLS data", "Please wait.");
                   
                   int cellnum = 0;
                   for(int i = 1; i <= colCount; i++) {
                       Cell cell = row.createCell(cellnum++);
                       // Dates, booleans, strings, doubles and integers keep their cell type,
                       // integers widened to double; any other non-null value becomes its toString
                       // text, and a SQL NULL leaves the created cell blank.
                       Object obj = rs.getObject(i);
                       
                       if (obj instanceof java.util.Date) {
                           java.util.Date v = (java.util.Date) obj;
                           cell.setCellValue(v);
                       }
                       else if (obj instanceof java.lang.Boolean) {
                           Boolean b = (Boolean) obj;
                           cell.setCellValue((boolean) b);
                       }
                       else if (obj instanceof java.lang.String) {
                           String n = (String) obj;
                           cell.setCellValue(n);
                       }
                       
                       else if (obj instanceof java.lang.Double) {
                           Double v = (Double) obj;
                           cell.setCellValue((double)v);
                       }
                       else if (obj instanceof java.lang.Integer) {
                           Integer v = (Integer) obj;
                           cell.setCellValue((double)v);
                       }
                       else if (obj != null) {
                           EscapersLogging.log("Unsupported type: " + obj.getClass());
                           cell.setCellValue(obj.toString());
                       }
                   } 
               }
           } catch (SQLException ex) {
               Logger.getLogger(AerExcel.class.getName()).log(Level.SEVERE, null, ex);
           }
       } catch (SQLException ex) {
           Logger.getLogger(AerExcel.class.getName()).log(Level.SEVERE, null, ex);
       }
       
       try {
           // try-with-resources closes the stream even when write fails; both kinds of error are
           // shown to the user rather than thrown.
           try (FileOutputStream out = new FileOutputStream(f)) {
                workbook.write(out);
           }
           EscapersLogging.log("Excel written successfully..");
       }
       catch (FileNotFoundException e) {
            Aer.AerApp.reporting().report(AerReporting.ERROR, "Could not save to file", e.getMessage(), true);
        } catch (IOException e) {
            Aer.AerApp.reporting().report(AerReporting.ERROR, "Could not save file", e.getMessage(), true);
         }
    }
    
    /**
     * Get the list of column letters (A, B, ...) usable for the data file
     */
    public static ArrayList<String>columnsInFile(File file, String sheetname) {
        ArrayList<String> arr = new ArrayList<>();
        
        // The list is fixed at the first 100 letters, A to Z, AA to AZ, BA to BZ, then CA to CV
        // (indices 0 to 99), whatever the file or sheet.
        for(int i = 0; i < 100; i++) arr.add(CellReference.convertNumToColString(i));
        
        return arr;
    }

    /**
     * returns the list of sheets in the file "file".
     */
    public static ArrayList<String> sheetsInFile(File file) {
        // Names come in workbook order; an IOException can come only from opening or parsing the
        // file, so in that case the list is returned empty.
        ArrayList<String> arr = new ArrayList<>();
        
        POIFSFileSystem fs;
        try {
            fs = new POIFSFileSystem(new FileInputStream(file));
            HSSFWorkbook wb = new HSSFWorkbook(fs);

            for(int i = 0; i < wb.getNumberOfSheets(); i++)
                arr.add(wb.getSheetName(i));
        } catch (IOException ex) {
            Logger.getLogger(AerExcel.class.getName()).log(Level.SEVERE, null, ex);
        }

        return arr;
    }

    /**
     * gets the value of column "col" in the first row and returns it
     */
    public static String exampleDataForColumn(File file, String sheetname, String col) {
        POIFSFileSystem fs;
        try {
            fs = new POIFSFileSystem(new FileInputStream(file));
            HSSFWorkbook wb = new HSSFWorkbook(fs);
            HSSFSheet sheet = wb.getSheet(sheetname);
            // Row 0 is the header row in files written by resultSetToExcel. A missing sheet, row or
            // cell gives an empty string and any other cell its shown text; returns null on an
            // IOException.
            HSSFRow row = (sheet == null) ? null : sheet.getRow(0);
            // The column letter becomes a 0-based index, so "B" reads cell 1.
            HSSFCell cell = (row == null) ? null : row.getCell(CellReference.convertColStringToIndex(col));
            
            return new DataFormatter().formatCellValue(cell); 
        } catch (IOException ex) {
            Logger.getLogger(AerExcel.class.getName()).log(Level.SEVERE, null, ex);
        }

        return null;
    }
    
}
