package aer;

import java.io.File;

import javafx.stage.FileChooser;
import javafx.stage.Stage;

class AerFileDialogs {
	
	/**
	 * The file filter for Aer database backups.
	 * 
	 * @return a filter matching '*.aerbackup' files.
	 */
	static FileChooser.ExtensionFilter databaseBackupFilter()
	{
		return new FileChooser.ExtensionFilter("Aer Database Backups", "*.aerbackup");
	}

    /**
     * A null filter shows all files. The chooser returns null when the user cancels.
     */
    static File saveDialog(Stage s, FileChooser.ExtensionFilter ef)
    {
        //And show a FC.
    	FileChooser fileChooser = new FileChooser();
       
    	if(ef != null)fileChooser.getExtensionFilters().add(ef);
         
            fileChooser.setTitle("Save file");
            
    	return fileChooser.showSaveDialog(s);
    }

    /**
     * Same as saveDialog, but for choosing an existing file. The result is null on cancel.
     */
    static File openDialog(Stage s, FileChooser.ExtensionFilter ef)
    {
        //And show a FC.
    	FileChooser fileChooser = new FileChooser();
       
    	if(ef != null)fileChooser.getExtensionFilters().add(ef);
         
            fileChooser.setTitle("Open file");
            
    	return fileChooser.showOpenDialog(s);
    }
}
