/*
 * A JavaFX controller for one remote file or folder entry in the server files panel. It shows the
 * entry's name and icon, tracks selection from clicks, opens the entry on double click, and builds
 * a context menu of file actions such as rename, delete, duplicate, copy, preview, download and
 * copy/move. setFileSystemItem and setFilesPanel must be called before the user interacts with it,
 * since almost every action reads _fd or _filesPanel. A download runs on its own thread, which
 * calls back into reportProgress; that method passes each dialog update to the FX thread.
 */
package aer;

import aer.ContextMenu.GTContextMenu;
import aer.ContextMenu.GTContextMenuItem;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import escapers.EscapersClipboard;
import escapers.EscapersLogging;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.shape.Rectangle;

public class AerFileControl extends AerController implements Initializable , IAerMicroProgressReporter {

        @FXML
	Label _name;
        /**
         * The item this control represents, set by setFileSystemItem; each menu action and click
         * handler works on it.
         */
        private RemoteFileSystemItem _fd;
        @FXML FontAwesomeIconView _icon;
        private AerServerFilesPanel _filesPanel;
        @FXML
        Rectangle _selectRect;
        @FXML
        AnchorPane _selectPane;
	private boolean _selected;
        /**
         * Download state: total size from the item's file info, running byte count, and the last
         * percentage shown, kept so the dialog is updated only when the percentage changes.
         */
        private long _downloadSize;
        private long _downloadProgress;
        private int _lastReport;

        @Override
        public void initialize(URL url, ResourceBundle rb)
    	{
    		// Keeps the highlight rectangle sized to its pane; unSelect then starts the control
    		// with the highlight fully transparent.
    		UIHelper.bindSizeToPane(_selectRect,_selectPane);
    		unSelect();

    	}

	void openMenuClick() { open(); }
        
        AerServerFilesPanel filesPanel() { return _filesPanel; }
        
        void copyFile() { filesPanel().copyFile(); }
        void moveFile() { filesPanel().moveFile(); }
        void getInfo() { mainWindow().getInfo(_fd); }
        
        /**
         * Stores this item in the panel so that a later "Move/Copy File Here" entry can act on it.
         */
        void copyMoveFile()
        {
            filesPanel().storeForCopyMove(_fd);
        }
        
        void renameClick()
        {
            String res = AerDialogs.showTextEntryDialog("Rename file?", "Please enter a new name for the file.", _fd.getFilename());
            // A null result means the dialog was cancelled; an unchanged name is also skipped, so
            // rename and refresh run only on a real change.
            if((res != null) && (!res.equals(_fd.getFilename())))
            {
                _fd.rename(res);
                filesPanel().refresh();
            }
        }

         void openInFormBuilder()
        {
            mainWindow().openFileInFormBuilder(_fd);
        }

         void openInCodeEditor()
        {
            mainWindow().openFileInCodeEditor(_fd);
        }
        
         void deleteClick(GTContextMenuItem mi)
        {
             String type = "files";
             if(_fd.isDir()) type = "folders";
             int res = AerDialogs.OK;
             
             // Choosing Delete while holding Alt (Option) skips the dialog, leaving res at OK so
             // the delete goes ahead.
             if(!mi.isAltDown())
             {
                res = AerDialogs.showOKCancelDialog("Are you sure you want to delete '" + _fd.getFilename() + "'?", "Deleting " + type + " cannot be undone. Hold down Option to skip this confirmation.");
             }

             if(res == AerDialogs.OK)
             {
             	EscapersLogging.log("Go for delete!");
             	_fd.delete();
             	filesPanel().refresh();
             }
        }
        
         void duplicateClick()
        {
            // Duplication copies contents through read and write, so only files are handled;
            // folders get an info dialog instead.
            if(_fd.isDir())
            {
                AerDialogs.showSimpleInfoDialog("Sorry, cannot duplicate directories.", "Aer cannot duplicate directories.");
                return;
            }
            
            String res = AerDialogs.showTextEntryDialog("Duplicate file?", "Please enter a name for the new file.", "copy_of_" + _fd.getFilename());
            if((res != null) && (!res.equals(_fd.getFilename())))
            {
                // The copy takes the entered tail name and then the original's full contents; for
                // "index.html" the suggested name is "copy_of_index.html".
                RemoteFileSystemItem dup = _fd.makeCopyOfThis();
                dup.setFileTail(res);
                dup.write(_fd.read());
                filesPanel().refresh();
            }           
        }
        
          void downloadFile()
        {
        	File f = mainWindow().saveFileChooser("Download File", _fd.getFilename());
        	if(f == null) return;
        	
        	mainWindow().currentServer();

        	mainWindow().showProgressDialog();
            mainWindow().updateProgressDialog("Download file...", "Downloading file '" + _fd.getFilename() + "'. Please wait.", 0);
            
            //We want to do our progress reporting now.

            _downloadSize = _fd.getFileInfo().getSize();
            _downloadProgress = 0;
            
        	// The download runs off the FX thread and reports through this control's
        	// reportProgress; closing the dialog is posted back with runLater because UI nodes are
        	// changed only on the FX thread.
        	Thread t = new Thread(()-> 
        	{
        		_fd.readToFile(f.getAbsolutePath(), this);
        		Platform.runLater(()->mainWindow().closeProgressDialog());
        	});
        	t.setName("DOWNLOADFILE");
        	t.start();
        }
        
          @FXML
        public void requestContextMenu(ContextMenuEvent e)
        {   
                // The item is highlighted before its menu appears, so the menu's target is
                // visible.
                select();

        	GTContextMenu menu = new GTContextMenu();
                
        	menu.add(new GTContextMenuItem("Open" , this::openMenuClick));
                
                menu.add(new GTContextMenuItem("-", null));
            
                // PHP files get an extra Form Builder entry, set off by separators.
                if(RemoteFileSystemItemHelper.isPHP(_fd))
                {
                    menu.add(new GTContextMenuItem("-", null));
                    menu.add(new GTContextMenuItem("Open in Form Builder", this::openInFormBuilder));
                    menu.add(new GTContextMenuItem("-", null));
                }
             
        	menu.add(new GTContextMenuItem("Rename..." , this::renameClick));
        	// Created with a null runnable and set afterwards so the lambda can pass the item
        	// itself to deleteClick, which reads its Alt state.
        	GTContextMenuItem deletemi =  new GTContextMenuItem("Delete..." , null);
        	deletemi.setRunnable(()->deleteClick(deletemi));
                menu.add(deletemi);
        	menu.add(new GTContextMenuItem("Duplicate" , this::duplicateClick));
        	menu.add(new GTContextMenuItem("-", null));
        	
        	GTContextMenuItem copymi = new GTContextMenuItem("Copy" , null);
        	copymi.children().add(new GTContextMenuItem("Filename" , ()->EscapersClipboard.copy(_fd.getFilename())));
        	copymi.children().add(new GTContextMenuItem("Whole path" , ()->EscapersClipboard.copy(_fd.fullPath())));
        	copymi.children().add(new GTContextMenuItem("URL" , ()->EscapersClipboard.copy(mainWindow().currentServer().urlForFile(_fd))));
            menu.add(copymi);
            
            if(RemoteFileSystemItemHelper.isHTML(_fd))
            {
	            menu.add(new GTContextMenuItem("-", null));
            	GTContextMenuItem previewmi =  new GTContextMenuItem("Preview With" , null);
	            // The Flux entry and its separator are added only when AerFluxHelper reports Flux
	            // 6 as installed.
	            if(AerFluxHelper.flux6Installed())
	            {
	            	previewmi.children().add(new GTContextMenuItem("Flux" , ()->AerFluxHelper.openInFlux(_fd)));
	            	previewmi.children().add(new GTContextMenuItem("-", null));
	            }
            	// One preview entry per installed browser, each passing its browser to
            	// openInBrowser.
            	for (AerInstalledWebBrowser browser : AerWebBrowserHelper.allInstalledBrowsers())
	            {
            		previewmi.children().add(new GTContextMenuItem(browser.browserName() , ()->openInBrowser(browser)));
            		
	            }
	            menu.add(previewmi);
            }

            menu.add(new GTContextMenuItem("-", null));
        	menu.add(new GTContextMenuItem("Get Info" , "i", this::getInfo));
            
            // Entries for files only; the paste entries appear only when the panel holds a stored
            // item, and their labels show that item's name.
            if(!_fd.isDir())
            {
	            menu.add(new GTContextMenuItem("-", null));
	        	menu.add(new GTContextMenuItem("Copy/Move File" , this::copyMoveFile));
	            menu.add(new GTContextMenuItem("-", null));
	        	menu.add(new GTContextMenuItem("Download file..." , this::downloadFile));
	        	
	        	if(filesPanel().fileAvailableForCopyMove())
	        	{
		            menu.add(new GTContextMenuItem("-", null));
		        	menu.add(new GTContextMenuItem("Move File Here (" + filesPanel().fileForCopyMove().getFilename() + ")" , this::moveFile));
	            	menu.add(new GTContextMenuItem("Copy File Here (" + filesPanel().fileForCopyMove().getFilename() + ")" , this::copyFile));
	        	}
	        	
	            menu.add(new GTContextMenuItem("-", null));
	        	menu.add(new GTContextMenuItem("Open in Code Editor" , this::openInCodeEditor));

            }

        	menu.show(e);
        	
			// Consumed so the event does not reach parent handlers.
			e.consume();
        }
        
	
        @FXML
        public void clicked(MouseEvent event)
        {
        	if(event.getButton().equals(MouseButton.PRIMARY))
		   	  {
		   		 if(event.getClickCount() == 1 )
		   		 {
		   			// Without Shift, a single click clears the other selections first; with Shift
		   			// it adds this item to the current selection.
		   			if(!EscapersKeyboard.isShiftPressed(event))  _filesPanel.unSelectAll();
		   			  select();
		   		 }

		   		  else if ( event.getClickCount() == 2 )
		   		  {
		   			open();
		   		  }
		   	 }
        }

	/**
	 * Unlike deleteClick, this always asks for confirmation and does not refresh the panel
	 * afterwards.
	 */
	void delete()
	{
		int res = AerDialogs.showOKCancelDialog("Are you sure you want to delete '" + _fd.getFilename() + "'?", "The file will be deleted from your server, and cannot be undone.");
		if (res == AerDialogs.OK)
		{
			_fd.delete();
		}
	}

	void setFileSystemItem(RemoteFileSystemItem fd)
	{
		_fd = fd;
		_name.setText(_fd.getFilename());

		// Folders get a bold name and folder icon; for files the first matching test in the order
		// HTML, image, PHP picks the icon, else a generic one.
		if(fd.isDir())
		{
			_name.setFont(AerFonts.boldFont());
			_icon.setGlyphName(FontAwesomeIcon.FOLDER_ALT.toString());
		}
		else
		{
			if(RemoteFileSystemItemHelper.isHTML(fd))
			{
				_icon.setGlyphName(FontAwesomeIcon.FILE_CODE_ALT.toString());
			}
			else if(RemoteFileSystemItemHelper.isImage(fd))
			{
				_icon.setGlyphName(FontAwesomeIcon.FILE_PHOTO_ALT.toString());
			}
			else if(RemoteFileSystemItemHelper.isPHP(fd))
			{
				_icon.setGlyphName(FontAwesomeIcon.FILE_TEXT.toString());
			}
			else
			{
				_icon.setGlyphName(FontAwesomeIcon.FILE_ALT.toString());
			}
		}
	}

	void setFilesPanel(AerServerFilesPanel p)
	{
		_filesPanel = p;
	}

	public void unSelect() {
		_selected = false;
		EscapersAnimation.opacityTo(_selectPane, 0.0);
	}
	
	public boolean isSelected()
	{
		return _selected;
	}

	public void select() {
		_selected = true;
		EscapersAnimation.opacityTo(_selectPane, 0.33);
	}

	/**
	 * A folder navigates the panel into it; a file opens in the main window.
	 */
	private void open()
	{
		if(_fd.isDir())
		{
		    _filesPanel.changeDirectory(_fd);		
		}
		else
		{
			mainWindow().openFile(_fd);
		}
	}

	private void openInBrowser(AerInstalledWebBrowser browser) {
		AerWebBrowserHelper.previewFileInBrowser(_fd, browser);
	}

	@Override
	public void reportProgress(long bytes)
	{

		try
		{
			// bytes is added to the running total; the percentage is recomputed from that total
			// each call.
			_downloadProgress += bytes;
			// bytes is the count received since the last call. Example: size 2000, progress 500 gives
			// (100/2000)*500 = 25 percent.
			int prog = (int) (((double)100 / _downloadSize) * _downloadProgress);
            EscapersLogging.log("PROG " + _downloadProgress + " OF " + _downloadSize);
            
            
			// runAndWait blocks the download thread until the FX thread has run the update; a
			// repeated percentage, such as 25 after 25, leaves the dialog unchanged.
			EscapersFXUtilities.runAndWait(()->
		       	{
		       		if(_lastReport != prog)
		       		{
		       			mainWindow().updateProgressDialog("Download file...", "Downloading file '" + _fd.getFilename() + "'. Please wait.", prog);
		                _lastReport = prog;
		       		}
	        	});
				
		} 
		catch (InterruptedException ex)
		{
			// Failures of the wait are only logged, and the method returns normally to the
			// download.
			Logger.getLogger(AerFileControl.class.getName()).log(Level.SEVERE, null, ex);
		} 
		catch (ExecutionException ex)
		{
			Logger.getLogger(AerFileControl.class.getName()).log(Level.SEVERE, null, ex);
		}
		
	}

	String getFilename() {
		return _fd.getFilename();
	}

	
}
