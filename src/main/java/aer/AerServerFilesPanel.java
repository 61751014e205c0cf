/*
 * Shows the files and folders of the current server's remote folder, keeps a picker of its parent
 * folders in step, and offers actions to create, upload, copy and move files. The folder shown is
 * held in one string property: setCurrentFolder sets it, rebuilds the folder picker and calls
 * populateFiles, which lists the folder on a background thread and then builds one AerFileControl
 * per item on the JavaFX thread. Each row node carries its control as user data, which selection,
 * keyboard navigation and allFileControls read back. One remembered item, _forCopyMove, links a
 * copy or move request to this panel's context menu. setSlideOut must be called before any
 * refresh, because progress display and template creation go through that slide-out.
 */
package aer;

import aer.ContextMenu.GTContextMenu;
import aer.ContextMenu.GTContextMenuHelper;
import aer.ContextMenu.GTContextMenuItem;
import aer.Templates.AerTemplateManager;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import escapers.EscapersFileSystem;
import escapers.EscapersLogging;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.FileChooser;

import org.apache.commons.io.FilenameUtils;
import org.controlsfx.control.BreadCrumbBar;

/**
 * Holds a browser for remote FTP files with a picker to choose the FTP directory,
 * and some buttons across the top.  Intended to be used as a dialog pane.
 * 
 */

public class AerServerFilesPanel extends AerController implements Initializable 
{
	/**
	 * _files holds one root node per listed item, in the sorted order of the listing, each with
	 * its AerFileControl as user data.
	 */
	@FXML VBox _files, _folderPickerPane, _hex1;
    @FXML ScrollPane _scroller;
    @FXML VBox _stack;
    @FXML BreadCrumbBar _pathbreadcrumbs;
    @FXML Rectangle _topfade, _bottomfade;
	@FXML Rectangle _rect;
	@FXML AnchorPane _main;
	@FXML FontAwesomeIconView _homeFolder;
	@FXML FontAwesomeIconView _upFolder;
	private AerSlideOutController _slideOut;
	/**
	 * Path of the folder being shown; set it through setCurrentFolder so the picker and the list
	 * follow it.
	 */
	private SimpleStringProperty _currentFolder=new SimpleStringProperty();
	private AerNewFormWithTemplate _newWithTemplate;
	private AerPickerControl _folderpicker;
	/**
	 * Item marked for a later copy or move; null means none is marked, and the context menu then
	 * leaves out the Move and Copy entries.
	 */
	private RemoteFileSystemItem _forCopyMove=null;
	
	/**
	 * Listing runs on a separate thread because folder.list() goes to the server; the rows are
	 * built inside Platform.runLater because the scene graph may only be changed on the JavaFX
	 * thread. With anim true, each row slides in with a delay argument of i*50, so the third row
	 * gets 100.
	 */
	public void populateFiles(boolean anim) {
		// When the files/folders panel is set to the current folder, show it
		_slideOut.showProgress();
		Thread loader=new Thread(()->{
			// The folder path is read when the thread runs, not when populateFiles is called.
			RemoteFileSystemItem folder=RemoteFileSystemItemFactory.create(_currentFolder.get(), mainWindow().currentServer(), true);

			ArrayList<RemoteFileSystemItem> items=folder.list();
			items.sort(new AerRemoteFileSystemItemSortComparator());
			
			Platform.runLater(()-> {
				// Old rows are removed only once the new listing is ready, so they stay visible
				// while the server is queried.
				_files.getChildren().clear();

				for (int i=0;i<items.size();i++) {
					RemoteFileSystemItem fd=items.get(i);
					AerFileControl cont=(AerFileControl)new UIHelper().createControllerOfType(AerFileControl.class);	
					cont.setFileSystemItem(fd);
					cont.setFilesPanel(this);
					cont.unSelect();
					// Links the node back to its controller; allFileControls, unSelectAll and
					// selection all depend on this user data.
					cont.rootView().setUserData(cont);
					
					// Each row starts hidden and 100 to the left; the loop below either animates
					// it in or sets it straight to its final place.
					cont.rootView().setOpacity(0);
					cont.rootView().setTranslateX(-100);
					
					_files.getChildren().add(cont.rootView());
					
					EscapersAnimation.cache(cont.rootView());
				}
				
				// Animate in...
				int i=0;
				for (Node n:_files.getChildren()) {
				
					if (anim==true) EscapersAnimation.slideIn(n,i*50);
					else {
						n.setOpacity(1);
						n.setTranslateX(0);
					}
					i++;
				}
				_slideOut.hideProgress();
			});
		});
		loader.setName("FILES");
		loader.start();
	}
	
	/**
	 * DOWN and UP move the selection and are consumed so the key does nothing further. Any other
	 * key's KeyCode text is used as a filename prefix, so pressing A gives "A", matched
	 * case-insensitively.
	 */
	@FXML void keyPress(KeyEvent e)
    {
        EscapersLogging.log("LEY KEY PRESS: "+e.getCode());
        if (e.getCode().equals(KeyCode.DOWN)) {
            moveSelectionDown();
            e.consume();
        } else if (e.getCode().equals(KeyCode.UP)) {
            moveSelectionUp();
            e.consume();
        }
        	else {
            // Select folder or file starting with this text
            KeyCode keycode = e.getCode();
            selectControlStartingWith(keycode.toString());
        }
    }
	
	/**
	 * Builds a fresh list on every call, in display order, so callers that call it several times
	 * rebuild it each time.
	 */
	public ArrayList<AerFileControl> allFileControls() {
		ArrayList<AerFileControl> controls=new ArrayList<>();
		for (Node n:_files.getChildren()) {
			AerFileControl c=(AerFileControl)n.getUserData();
			controls.add(c);
		}
		
		return controls;
	}

	public void refreshNoAnim() {
		populateFiles(false);
	}
	public void refresh() {
		populateFiles(true);
	}
	
	@FXML void mousePressedOnBackground(MouseEvent e)
	{
		unSelectAll();
	}
	
	@FXML void clickHome(MouseEvent e)
	{
		goHome();
	}
	
	@FXML void clickUp(MouseEvent e)
	{
		goUpFolderLevel();
	}

	/**
	 * Order matters: the property is set first, then the picker is rebuilt from the new path, then
	 * the list is reloaded with animation. The path is not checked against the server.
	 */
	public void setCurrentFolder(String s) {
		EscapersLogging.log("Setting current folder to ");
		EscapersLogging.log(s);
		_currentFolder.set(s);
		updateFoldersPicker();
		refresh();
	}

	public void start() {
		setCurrentFolder(mainWindow().currentServer().initialFTPPath());
	}
	
	/**
	 * Delegates to the slide-out, which must be a SlideOutFilesPanel or the cast in filesPanel
	 * fails.
	 */
	void newWithTemplate() {
		filesPanel().newWithTemplate();
	}

	/**
	 * The folder named in the prompt comes from the main window's files browser, while the file is
	 * created in this panel's current folder by createFileForName; a null answer creates nothing.
	 */
	void emptyPHPScript() {
		String currentfolder=mainWindow().filesBrowser().currentFolder();
		String res=AerDialogs.showTextEntryDialog("Please enter a filename for the empty PHP file", "The filename should end with '.php'.\n\nThe file will be created in the folder '"+currentfolder+"'.", "myfile.php");
		// The content is an opening PHP tag, two empty lines and a closing tag.
		createFileForName(res,"<?php"+"\n"+"\n"+"\n"+"?>");
	}
	
	void uploadFilesHere() {
	    FileChooser fileChooser = new FileChooser();
	    fileChooser.setTitle("Upload Files");
	    // The chooser returns null when it is closed without a choice, so nothing is uploaded
	    // then.
	    List<File> files=fileChooser.showOpenMultipleDialog(mainWindow().getStage());
	    if (files != null) {
	    	mainWindow().uploadFiles(files);
	    }
	}
	
	/**
	 * htmlfile serves both as the suggested filename and as the template name, e.g.
	 * "bootstrap.html".
	 */
	void useHTML(String htmlfile) {
		String currentfolder=mainWindow().filesBrowser().currentFolder();

		String res=AerDialogs.showTextEntryDialog("Please enter a filename for the HTML file", "The filename should end with '.html'.\n\nThe file will be created in the folder '"+currentfolder+"'.", htmlfile);

		createFileForName(res, AerTemplateManager.codeTemplateForName(htmlfile).read());
	}

	void basicHTMLFile() {
		String currentfolder=mainWindow().filesBrowser().currentFolder();
		String res=AerDialogs.showTextEntryDialog("Please enter a filename for the basic HTML file", "The filename should end with '.html'.\n\nThe file will be created in the folder '"+currentfolder+"'.", "myfile.html");
		// Both placeholders are replaced with empty strings, so the form gets no target script and
		// no fields.
		createFileForName(res, AerTemplateManager.codeTemplateForName("simple.html").read().replace("_SUBMIT_TO_SCRIPT_", "").replace("_FORM_CONTENT_", ""));
	}
	
	void emptyHTMLFile() {
		String currentfolder=mainWindow().filesBrowser().currentFolder();
		String res=AerDialogs.showTextEntryDialog("Please enter a filename for the empty HTML file", "The filename should end with '.html'.\n\nThe file will be created in the folder '"+currentfolder+"'.", "myfile.html");
		createFileForName(res);
	}
	
    /**
     * Copies through a local temp file: the whole source is read to disk, then written as a new
     * item in the current folder under the name entered, whose default is the source's own name.
     * Afterwards the mark is cleared so the menu entries disappear.
     */
    public void copyFile() {
        // Find file which has been was marked for copying
        RemoteFileSystemItem fd=fileForCopyMove();
        if (fd!=null) {
	        String res= AerDialogs.showTextEntryDialog("Please enter a filename", "Enter a filename for the copied (destination) file.", fd.getFilename());
	        if (res!=null) {
		        String tmppath=EscapersFileSystem.tmpFilePath(".tmp");
		        fd.readToFile(tmppath);

	            RemoteFileSystemItem destfd=RemoteFileSystemItemFactory.create(currentFolder(),res,mainWindow().currentServer(),false);
	            destfd.writeFileContents(tmppath);
	            
	            refresh();
	            
	            storeForCopyMove(null); // The 'for copying' file is now copied
	        }
        }
    }
    
    /**
     * Like copyFile, under the same name; the source is deleted once the copy is there. A file
     * already in this folder stays where it is.
     */
    void moveFile() {
        RemoteFileSystemItem fd=fileForCopyMove();
        // Both paths pass through tidyPath before they are compared; when they are equal nothing
        // happens and the mark is kept.
        if (fd!=null && !EscapersFileSystem.tidyPath(fd.directory()).equals(EscapersFileSystem.tidyPath(currentFolder()))) {
            String tmppath=EscapersFileSystem.tmpFilePath(".tmp");
            fd.readToFile(tmppath);

            RemoteFileSystemItem destfd=RemoteFileSystemItemFactory.create(currentFolder(),fd.getFilename(),mainWindow().currentServer(),false);
            destfd.writeFileContents(tmppath);
            // The source is deleted only when the destination exists after the write, so a failed
            // write leaves the source in place.
            if (destfd.exists()) fd.delete();

            refresh();

            storeForCopyMove(null);
        }
    }
    
	/**
	 * Move and Copy entries are added only while an item is marked, and their labels show its
	 * filename.
	 */
	@FXML public void contextMenuRequested(ContextMenuEvent e)
	{
		GTContextMenu menu=new GTContextMenu();
		menu.add(new GTContextMenuItem("Go Up", this::goUpFolderLevel));
		menu.add(new GTContextMenuItem("-",null));
		GTContextMenuItem newmenu=new GTContextMenuItem("New", null);
		menu.add(newmenu);
		populateNewMenu(newmenu);

		menu.add(new GTContextMenuItem("-",null));
        
        if (fileAvailableForCopyMove()) {
            menu.add(new GTContextMenuItem("-", null));
            menu.add(new GTContextMenuItem("Move File Here (" + fileForCopyMove().getFilename() + ")", this::moveFile));
            menu.add(new GTContextMenuItem("Copy File Here (" + fileForCopyMove().getFilename() + ")", this::copyFile));
        }
		
		menu.show(e);
	}
	
	/**
	 * populateNewMenu takes Object, so it fills this top-level menu here and a "New" submenu item
	 * in contextMenuRequested.
	 */
	@FXML void clickNew (MouseEvent e) {
		GTContextMenu menu=new GTContextMenu();
		populateNewMenu(menu);
		menu.show(e);
	}

	@FXML void refreshClick(MouseEvent e) {
		refresh();
	}
	
	/**
	 * The event is not used, so createFolder passes null. After mkdir the list is reloaded without
	 * animation and the creation is reported.
	 */
	@FXML void newFolder(MouseEvent e) {
		// Avoid spaces and certain special characters
		String res= AerDialogs.showTextEntryDialog("Please a name for the new folder.", "On the web, it's best to avoid spaces, hyphens, or any special characters in filenames.", "myfolder");
		if (res!=null) {
			RemoteFileSystemItem i=RemoteFileSystemItemFactory.create(currentFolder(),res, mainWindow().currentServer(),true);
			i.mkdir();
			refreshNoAnim();
			
			Aer.AerApp.reporting().reportActivity(AerReporting.INFORMATIONAL, AerReporting.FOLDERACTIVITY, "Created folder '"+i.getFilename()+"'.", "Created folder '"+i.fullPath()+"'.");		// REPORTING

			}
	}
	
	@FXML void testPerspective(MouseEvent e) {
	}

	@FXML void goUpFolderLevel(MouseEvent e)
	{
		goUpFolderLevel();
	}
	
	@Override public void initialize(URL url, ResourceBundle rb)
	{
		_stack.prefWidthProperty().bind(_scroller.widthProperty().subtract(20));

		UIHelper.makeTransparent(_scroller);
		UIHelper.makeTransparent(_stack);
		UIHelper.makeScrollFadeable(_scroller);
		
		_topfade.widthProperty().bind(_scroller.widthProperty());
		_bottomfade.widthProperty().bind(_scroller.widthProperty());
		
	    _folderpicker=(AerPickerControl)Aer.AerApp.loadController(AerPickerControl.class);
	    _folderpicker.setIcon(FontAwesomeIcon.FOLDER_ALT);
	    _folderpicker.tweakIconSize(16);
	    _folderPickerPane.getChildren().add(_folderpicker.rootView());
	    // The picker's tag for each entry is the full parent path set in updateFoldersPicker, so
	    // choosing an entry jumps to that folder.
	    _folderpicker.setSelectionChangedListener(new ChangeListener() {
			@Override public void changed(ObservableValue observable, Object oldValue, Object newValue) {
				String folder=_folderpicker.selectedTag();
				AerServerFilesPanel.this.setCurrentFolder(folder);
			}
	    });
	    
	    AerHexagonLine hexagon=(AerHexagonLine)Aer.AerApp.loadController(AerHexagonLine.class);
	    hexagon.setOffsets(-10,10);
	    hexagon.setFill(Color.web("#F5F5F5"));
	    hexagon.refresh();
	    // Clips the hexagon line to a 300 by 30 area.
	    _hex1.setClip(new Rectangle(300,30));
	    _hex1.getChildren().add(hexagon.rootView());
	    
	    // The rectangle stays 10 wider than _main and as tall.
	    _rect.widthProperty().bind(_main.widthProperty().add(10));
	    _rect.heightProperty().bind(_main.heightProperty());
	    
	    addToolTips();

		setupDnD();
		
		UIHelper.preventHorizontalScrolling(_scroller);
	}

	SlideOutFilesPanel filesPanel() {
		return (SlideOutFilesPanel)_slideOut;
	}
	
	void setSlideOut(AerSlideOutController s) {
		_slideOut=s;
	}

	void changeDirectory(RemoteFileSystemItem fd) {
		setCurrentFolder(fd.fullPath());
		refresh();
	}
	
	SimpleStringProperty currentFolderProperty() {
		return _currentFolder;
	}
	
	String currentFolder() {
		return _currentFolder.get();
	}

	void unSelectAll() {
		for (Node n:_files.getChildren()) {
			AerFileControl c=(AerFileControl)n.getUserData();
			c.unSelect();
		}
	}
	
	void closeDialogPane() {
		filesPanel().closeDialogPane();
	}
	
	/**
	 * Each parent path becomes a picker item, labelled with its pretty tail and tagged with the
	 * full path; an empty list falls back to "/", and an empty label, as for the root, is shown as
	 * "/". Change events are silenced while the content is replaced so the listener set in
	 * initialize does not fire and call setCurrentFolder again.
	 */
	private void updateFoldersPicker() {
		// Called whenever path changes
		
        ArrayList<AerPickerContentItem> arr=new ArrayList<AerPickerContentItem>();
        ArrayList<String> parents=EscapersFileSystem.allParentDirectories(currentFolder());

		if (parents.isEmpty()) parents.add("/");
		
        for (String parent:parents) {
        	String prettyname=EscapersFileSystem.prettyTailForPath(parent);
        	if (prettyname.equals("")) prettyname="/";
        			
        	EscapersLogging.log(parent);
        	AerPickerContentItem i=new AerPickerContentItem(prettyname,parent);
            arr.add(i);
        }
        _folderpicker.silenceChangeEvents(true);
        _folderpicker.setContent(arr);
        _folderpicker.silenceChangeEvents(false);
	}
	
	private void createFileForName(String res) {
		createFileForName(res,"");
	}
	
	/**
	 * Suggests "myfile.php" as the name even though the file created is empty.
	 */
	void newFile() {
		String currentfolder=mainWindow().filesBrowser().currentFolder();
		String res=AerDialogs.showTextEntryDialog("Please enter a filename for the empty file", "An empty file will be created withe filename and extension provided.\n\nThe file will be created in the folder '"+currentfolder+"'.", "myfile.php");
		createFileForName(res);
	}

	/**
	 * getFullPath keeps the path up to and including the last separator, so if tidyPath leaves
	 * "/www/site" the result is "/www/". A null or empty result, as for a name with no separator,
	 * falls back to "/", and makeAbsolute is applied last.
	 */
	public void goUpFolderLevel() {
		String c=EscapersFileSystem.tidyPath(currentFolder());
		c=FilenameUtils.getFullPath(c);
		
		if (c==null) c="/";
		if (c.isEmpty()) c="/";
		c=EscapersFileSystem.makeAbsolute(c);
		
		setCurrentFolder(c);
		refresh();
	}

	private void addToolTips() {
		AerUI.applyTooltip(_upFolder, "Go up one directory level");
		AerUI.applyTooltip(_homeFolder, "Go to initial directory");
	}
	
	void goHome() {
		setCurrentFolder(mainWindow().currentServer().initialFTPPath());
	}

	void goToFolder(String c) {
		setCurrentFolder(c);
	}
	
	/**
	 * Passing null clears the mark.
	 */
	void storeForCopyMove(RemoteFileSystemItem fd) {
		_forCopyMove=fd;
	}
	
	boolean fileAvailableForCopyMove() {
		return (_forCopyMove!=null);
	}
	
	RemoteFileSystemItem fileForCopyMove() {
		return _forCopyMove;
	}
	
	/**
	 * Writes an empty file at once, without the overwrite prompt, report or refresh that
	 * createFileForName does.
	 */
	void createFile(String directory,String phpname) {
		RemoteFileSystemItem fd=RemoteFileSystemItemFactory.create(directory,phpname,mainWindow().currentServer(),false);
		fd.write("");
	}

	void createFolder() {
		newFolder(null);
	}

	/**
	 * menu is either a GTContextMenu or a GTContextMenuItem, and GTContextMenuHelper.add handles
	 * both. The disabled items act as section headers under HTML, with the entries below them
	 * indented one level.
	 */
	private void populateNewMenu(Object menu) {
		GTContextMenuHelper.add(menu,new GTContextMenuItem("Create a HTML Form from Template...",this::newWithTemplate));
		GTContextMenuHelper.add(menu, new GTContextMenuItem("-",null));
		GTContextMenuHelper.add(menu,new GTContextMenuItem("Folder...",this::createFolder));
		GTContextMenuHelper.add(menu, new GTContextMenuItem("-",null));
		GTContextMenuItem phpmi=new GTContextMenuItem("PHP",null);
		GTContextMenuHelper.add(menu,phpmi); 
		GTContextMenuHelper.add(phpmi,new GTContextMenuItem("Empty PHP Script...",this::emptyPHPScript));
		GTContextMenuItem htmlmi=new GTContextMenuItem("HTML",null);
		GTContextMenuHelper.add(menu,htmlmi); 
		GTContextMenuItem htmlheader=new GTContextMenuItem("Basic HTML",null);
		htmlheader.setDisabled(true);
		GTContextMenuHelper.add(htmlmi,htmlheader); 
		GTContextMenuHelper.add(htmlmi,GTContextMenuItem.indentedMenuItem("Empty HTML File...",this::emptyHTMLFile,1));
		GTContextMenuHelper.add(htmlmi,GTContextMenuItem.indentedMenuItem("Basic HTML File...",this::basicHTMLFile,1));
		GTContextMenuItem bmiheader=new GTContextMenuItem("Bootstrap",null);
		bmiheader.setDisabled(true);
		GTContextMenuHelper.add(htmlmi,bmiheader);
		GTContextMenuItem bmi=new GTContextMenuItem("Simple Form...",()->{useHTML("bootstrap.html");});
		bmi.setIndentation(1);
		GTContextMenuHelper.add(htmlmi, bmi); 
		bmi=new GTContextMenuItem("Simple Information Request Form...",()->{useHTML("requestinfo_bootstrap.html");});
		bmi.setIndentation(1);
		GTContextMenuHelper.add(htmlmi, bmi); 
		
		GTContextMenuHelper.add(menu, new GTContextMenuItem("-",null));
		GTContextMenuHelper.add(menu,new GTContextMenuItem("Upload Files Here...",this::uploadFilesHere));
	}
	
	/**
	 * Drag-over accepts a COPY only when the dragboard holds files. On drop, the drop is marked
	 * complete before the upload starts, so the drag source gets its result first.
	 */
	private void setupDnD() {
		_main.setOnDragOver(new EventHandler<DragEvent>() {
		    public void handle(DragEvent event) {
		        Dragboard db = event.getDragboard();
		        if (db.hasFiles()) {
		            event.acceptTransferModes(TransferMode.COPY);
		        } else {
		            event.consume();
		        }
		    }
		});
		_main.setOnDragDropped(new EventHandler<DragEvent>() {
		    public void handle(DragEvent event) {
		        Dragboard db = event.getDragboard();
		        boolean success = false;
		        if (db.hasFiles()) {
		            success = true;
		            String filePath = null;
		            
		            List<File> filestoupload=new ArrayList<>();
		            
		            for (File file:db.getFiles()) {
		            	EscapersLogging.log(file.getAbsolutePath());
		            	filestoupload.add(file);
		            }
		            
		            event.setDropCompleted(success);
		            event.consume();
		            
		            // Upload files...
		            mainWindow().uploadFiles(filestoupload);
		        } else {
		            event.setDropCompleted(success);
		            event.consume();
		        }
		    }
		});
	}

	public boolean fileOrFolderSelected() {
		return selectedControl()!=null;
	}
	
	/**
	 * Returns the first selected control in display order, or null when none is selected.
	 */
	AerFileControl selectedControl() {
		for (AerFileControl c:allFileControls()) {
			if (c.isSelected()) return c;
		}
		return null;
	}
	
	void renameSelected() {
		if (selectedControl()!=null) {
			selectedControl().renameClick();
		}
	}
	
	void getInfoSelected() {
		if (selectedControl()!=null) {
			selectedControl().getInfo();
		}
	}

	/**
	 * A null name does nothing. An existing file needs confirmation, and Cancel returns before
	 * anything is written; otherwise the content is written, reported, opened in the main window
	 * and the files browser is refreshed.
	 */
	private void createFileForName(String res,String content) {
		if (res!=null) {
			RemoteFileSystemItem file=RemoteFileSystemItemFactory.create(currentFolder(),res,mainWindow().currentServer(),false);
			if (file.exists()) {
				int sure=AerDialogs.showOKCancelDialog("This file already exists, would you like to overwrite it?","This action cannot be undone.");
				if (sure==(AerDialogs.CANCEL)) return;
			}
			file.write(content);
			Aer.AerApp.reporting().reportActivity(AerReporting.INFORMATIONAL, AerReporting.FILEACTIVITY, "Created file '"+file.getFilename()+"'.", "Written file '"+file.fullPath()+"'.");		// REPORTING
			mainWindow().openFile(file);
			mainWindow().filesBrowser().refresh();
		}
	}

	/**
	 * Only the first match in display order is selected; when nothing matches, the current
	 * selection stays as it is.
	 */
	private void selectControlStartingWith(String s) {
		for (AerFileControl c:allFileControls()) {
			if (c.getFilename().toLowerCase().startsWith(s.toLowerCase())) {
				unSelectAll();
				c.select();
				UIHelper.ensureVisibleY(_scroller, c.rootView());
				break;
			}
		}
	}


	/**
	 * With nothing selected, the first row is selected, and the loop then finds it at index 0, so
	 * s is -1 and the first row stays selected. indexOf works because allFileControls builds its
	 * list in the same order on every call.
	 */
	private void moveSelectionUp() {
		// Special arrow keypress handling for the list of folders / files
        if (allFileControls().size()==0) return;
        
        if (selectedControl()==null) selectFirst();
        
        for (AerFileControl c:allFileControls()) {
            if (c.isSelected()) {
                int s=allFileControls().indexOf(c)-1;
                if (s>=0) {
                	unSelectAll();
                	allFileControls().get(s).select();
                    UIHelper.ensureVisibleY(_scroller, allFileControls().get(s).rootView());
                              
                    return;
                }
            }
        }	
    }

	/**
	 * With nothing selected, the first row is selected, and the loop then moves on from index 0 to
	 * index 1, so in a list of two or more the second row ends up selected.
	 */
	private void moveSelectionDown() {
        if (allFileControls().size()==0) return;
        
        if (selectedControl()==null) selectFirst();

        for (AerFileControl c:allFileControls()) {
            if (c.isSelected()) {
                int s=allFileControls().indexOf(c)+1;
                if (s<allFileControls().size()) {
                	unSelectAll();
                	EscapersLogging.log("Seleting : "+s);
                	allFileControls().get(s).select();
                    UIHelper.ensureVisibleY(_scroller, allFileControls().get(s).rootView());
                              
                    return;
                }
            }
        }
	}

	/**
	 * Other rows are not unselected here; both callers reach it only when no row is selected.
	 */
	private void selectFirst() {
		if (allFileControls().size()>0) {
			allFileControls().get(0).select();
		}
	}
}
