/*
 * Imports rows from one named sheet of an .xls workbook, read with Apache POI's HSSF classes, into
 * a database table. AerExcel supplies the column list, the sheet names and the sample values.
 * setSheetName must come before those calls and before startImport, since each one reads the
 * stored name. startImport loads the workbook, walks the sheet's physical rows, turns each mapped
 * cell into a Java value and inserts one table row per sheet row.
 */
package aer.DataImport;

import aer.AerDatabaseInsertable;
import aer.AerExcel;
import aer.DatabaseAccess;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellReference;

public class AerExcelImporter extends AerImporter{
   
    /**
     * Stays null until setSheetName is called.
     */
    private String _sheetName;
    
    @Override
    public ArrayList<String> availableColumns(){
        return AerExcel.columnsInFile(this.getFile(), this.getSheetName());
    }

    public void setSheetName(String s){
        _sheetName = s;
    }
    
    public String getSheetName(){
        return _sheetName;
    }
    
    public ArrayList<String> sheetNames(){
        return AerExcel.sheetsInFile(this.getFile());
        
    }

    @Override
    public String exampleDataForColumn(String fromColumn){
        return AerExcel.exampleDataForColumn(this.getFile(), this.getSheetName(), fromColumn);
    }
    
    @Override
    public boolean startImport(){

        DatabaseAccess dba = this.getDatabaseAccess();
        // The connection is closed when the import ends.
        try (Connection conn = dba.createConnection()) {
            // createConnection has reported why there is no connection.
            if (conn == null) {
                return false;
            }
            // The whole workbook is loaded into memory before any row is read.
            POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(this.getFile()));
            HSSFWorkbook wb = new HSSFWorkbook(fs);
            // The sheet is looked up by its exact name, the one set through setSheetName.
            HSSFSheet sheet = wb.getSheet(this.getSheetName());
            
            int i = 0;
            for (Row row : sheet) {
                AerDatabaseInsertable ins = this.getInsertableForRow(row);
                dba.insert(getTable(), ins, conn, true);
                i++;
            }
            return true;
        } catch (IOException | SQLException ex){
            Logger.getLogger(AerExcelImporter.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }
    
    private Object getDataForColumn(Row row, String filecolumn){

        // filecolumn is a column letter reference: "A" gives index 0 and "AB" gives 27.
        HSSFCell cell = (HSSFCell)row.getCell(CellReference.convertColStringToIndex(filecolumn));
        if(cell != null){
            // The value keeps the cell's type: a Boolean, a byte error code, the formula text
            // rather than its result, a Double for numbers or a String.
            if(cell.getCellType() == CellType.BOOLEAN){
                return cell.getBooleanCellValue();
            } else if(cell.getCellType() == CellType.ERROR){
                return cell.getErrorCellValue();
            } else if(cell.getCellType() == CellType.FORMULA){
                return cell.getCellFormula();
            } else if(cell.getCellType() == CellType.NUMERIC){
                return cell.getNumericCellValue();
            } else if(cell.getCellType() == CellType.STRING){
                return cell.getStringCellValue();
            }
        }
        // Missing cells and any other cell type, such as blank, become the empty string.
        return "";
    }

    private AerDatabaseInsertable getInsertableForRow(Row row){
        AerDatabaseInsertable ins = new AerDatabaseInsertable();

        for(AerDataImporterColumnMapping mapping : this.getColumnMappings()){
            // getDataForColumn never returns null, so unlike the CSV path no fallback is needed
            // here.
            ins.setDataForColumn(mapping.databaseColumn(), this.getDataForColumn(row, mapping.fileColumn()));
        }
        return ins;
    }
}
