/*
 * Immutable pair that links a column of the import file to the database column that receives its
 * values.
 */
package aer.DataImport;

public class AerDataImporterColumnMapping {
    private final String _fromcol;
    private final String _tocol;
    
    public AerDataImporterColumnMapping(String fromcol, String tocol){
        _fromcol = fromcol;
        _tocol = tocol;
    }
    
    public String databaseColumn(){
        return _tocol;
    }
    
    public String fileColumn(){
        return _fromcol;
    }
    
}
