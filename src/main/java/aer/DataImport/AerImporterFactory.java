/*
 * Picks an importer by file extension, ignoring case: "xls" gives an Excel importer and "csv" a
 * CSV importer, each with the file already set. Any other extension, or none, returns null, so
 * callers must check the result.
 */
package aer.DataImport;

import escapers.EscapersLogging;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public class AerImporterFactory {
    
    public static AerImporter importerForFile(File f){
        String ext = FilenameUtils.getExtension(f.getPath());
        EscapersLogging.log("EXT: " + ext);
        if(ext.toLowerCase().equals("xls")){
            AerExcelImporter imp = new AerExcelImporter();
            imp.setFile(f);
            return imp;
        } else if (ext.toLowerCase().equals("csv")){
            AerCSVImporter imp = new AerCSVImporter();
            imp.setFile(f);
            return imp;
        }
        
        return null;
    }
    
}
