/*
 * Callback through which SFTP transfers ask the user whether an existing file may be overwritten.
 */
package aer;

public interface IAerSFTPGUIDelegate {
    public ShouldOverWriteFile requestPermissionToOverwrite(String filename, String path);
    public static enum ShouldOverWriteFile {
        OVERWRITE,
        OVERWRITEALL,
        DONOTOVERWRITE
    }
    
}
