/*
 * Holds one flag for a scene; it is set within the package and readable by anyone.
 */
package aer;

public class EscapersFXSceneInfo {
    private boolean _isSheetified;
    
    public boolean isSheetified() {
        return(_isSheetified);
    }
    
    void setIsSheetified( boolean sheetified) {
        _isSheetified = sheetified;
    }

}
