/*
 * Welcome-tab controller whose buttons jump to common first tasks, and whose registration prompt
 * shows only while the app is not permitted to use. Each create button goes through
 * openServerPanelIfRequiredThenRun. It then brings the files or database panel forward and starts
 * the action after a further 2 s delay on the UI thread.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.VBox;

public class AerIntroTab extends AerTabContentController implements Initializable {

	@FXML VBox _pleaseRegister;
	
	
	@Override
	public void initialize(URL url, ResourceBundle rb) {
	
		// This check runs once, when the view loads, so a later registration does not hide the
		// prompt on this tab.
		if (Aer.AerApp.registration().permittedToUse())
		{
			_pleaseRegister.setVisible(false);	
		}
		else
		{
			_pleaseRegister.setVisible(true);			
		}
		
}

	@Override
	boolean save() {
		return true;
	}
		  
	@FXML
	void registerClick(ActionEvent e)
	{
		mainWindow().register();
	}
	
	@FXML
	void createWebFormClick(ActionEvent e)
	{		
		openServerPanelIfRequiredThenRun(() -> {
			mainWindow().filesPanel().bringToFront(null);
			UIHelper.runInSecondsInUI(2.0, () -> { mainWindow().filesBrowser().newWithTemplate(); } );  	
		});
	}

	
	@FXML
	void createPHPClick(ActionEvent e)
	{
		openServerPanelIfRequiredThenRun(() -> {
			mainWindow().filesPanel().bringToFront(null);
			UIHelper.runInSecondsInUI(2.0, () -> { mainWindow().filesBrowser().newFile(); } );  	
		});
	}

	
	@FXML
	void createDatabaseClick(ActionEvent e)
	{
		openServerPanelIfRequiredThenRun(() -> {
			mainWindow().dbPanel().bringToFront(null);
	    	requestDBName();
		});
	}
	
	
	@Override
	AerCloseRequestResult closeRequested() {
		closeTab();
		return AerCloseRequestResult.SAVENOTREQUIRED;
	}

	
	private void requestDBName()
	{
        UIHelper.runInSecondsInUI(2.0, () -> { mainWindow().dbBrowser().newDatabase(true); } );  	
	}
	
	/**
	 * If the server panel was closed, it is toggled open and the work waits 3 s, so after a create
	 * button the action starts 3 + 2 = 5 s later. If the panel is already open, the work runs at
	 * once on the caller's thread.
	 */
	private void openServerPanelIfRequiredThenRun(Runnable runnable)
	{
		if (mainWindow().serverPanelIsOpen() == false)
		{
			mainWindow().toggleServerPanel();
	        	
			UIHelper.runInSecondsInUI(3.0, runnable);
		}
		else
			runnable.run();
	}

	

}
