/*
 * Tab that shows two logs in turn: the tail of the current server's HTTP error log and the
 * app-wide SQL statement list. The SQL view is rebuilt from Aer.AerApp.sqlLogging() whenever that
 * list changes. The HTTP view is filled only by refresh(), which reads over SSH on a worker thread
 * and hands the lines back to the FX thread with Platform.runLater. Two labels act as tabs by
 * fading and, 0.3 s later, swapping which scroller is visible.
 */
package aer;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

public class AerLogViewer extends AerTabContentController implements Initializable {

	@FXML VBox _httpstack;
	@FXML VBox _sqlstack;
	@FXML ScrollPane _httpscroller;
	@FXML ScrollPane _sqlscroller;
	@FXML ProgressIndicator _progress;
	@FXML VBox _progressBox;
	@FXML Label _sqlTab;
	@FXML Label _httpTab;
	@FXML MaterialDesignIconView _refreshHTTP;
	@FXML Rectangle _httpbottomFade;
	@FXML Rectangle _httptopFade;
	@FXML Rectangle _sqlbottomFade;
	@FXML Rectangle _sqltopFade;
	
	
	@Override
	public void initialize(URL url, ResourceBundle rb) {

		// Leaves 20 px of the scroller's width free, so a 600 px scroller gives a 580 px stack.
		_httpstack.prefWidthProperty().bind(_httpscroller.widthProperty().subtract(20));
		_sqlstack.prefWidthProperty().bind(_sqlscroller.widthProperty().subtract(20));
	
		UIHelper.gmanBindWidth(_httptopFade, _httpstack);
		UIHelper.gmanBindWidth(_httpbottomFade, _httpstack);
		UIHelper.gmanBindWidth(_sqltopFade, _sqlstack);
		UIHelper.gmanBindWidth(_sqlbottomFade, _sqlstack);
		
		// The overlay stays up until a refresh displays lines or finds no log; being
		// mouse-transparent, it does not block clicks meanwhile.
		enableProgress();
	
	     Aer.AerApp.sqlLogging().list().addListener(new ListChangeListener() {

	     @Override
	     public void onChanged(ListChangeListener.Change c) {
	    	 
	    	 refreshSQL();
	     }
	    });
		
		switchToHttpLog();
		
		refreshSQL();
	}	

	@Override
	boolean save() {
		return true;
	}
	
	private void refreshSQL()
	{
		_sqlstack.getChildren().clear();

		TextFlow tf = new TextFlow();

		for (AerSQLLogItem logitem : Aer.AerApp.sqlLogging().list())
		{
			Text t = new Text(logitem.getSQL());
			t.getStyleClass().add("sqllogitem");

			// Each entry goes in at index 0 after its text, so the newest item is on top and the
			// flow starts with a blank gap: for A then B the children are gap, B, gap, A.
			tf.getChildren().add(0, t);
			tf.getChildren().add(0, new Text("\n\n"));
		}

		_sqlstack.getChildren().add(tf);

	}

	@FXML
	void clickChooseHTTPLog(MouseEvent e)
	{
		EscapersAnimation.opacityTo(_sqlTab, 0.35);
		EscapersAnimation.opacityTo(_httpTab, 1.00);
		
	    UIHelper.runInSecondsInUI(0.3, () -> {   switchToHttpLog(); } );  	

	}

	@FXML
	void clickChooseSQLLog(MouseEvent e)
	{
		EscapersAnimation.opacityTo(_sqlTab, 1.00);
		EscapersAnimation.opacityTo(_httpTab, 0.35);
		
	    UIHelper.runInSecondsInUI(0.3, () -> {   switchToSQLLog(); } );  	
	}
	

	
	@FXML
	void clickChooseLog(MouseEvent e)
	{
		chooseLog();
	}
	
	
	@FXML
	void clickRefresh(MouseEvent e)
	{
		refresh();
	}
	

	void refresh()
	{
		enableProgress();
		
		AerLogReader r = new AerLogReader(mainWindow().currentServer());
		
		// r reads the path from the server on each call, and chooseLog saves into the same current
		// server, so the check after the dialog sees a newly entered path.
		if (r.logExists() == false)
		{
			int res = AerDialogs.show3ButtonDialog("You do not seem to have a log file available.", 
					"Would you like to enter a path to a log file on your server?", "Enter Path", "No thanks", null);
			
			if (res == AerDialogs.BUTTON1)
				chooseLog();
			// Declined, or no path entered: there is no log to read.
			if (r.logExists() == false)
			{
				disableProgress();
				return;
			}
		}
		
		
		// The SSH tail blocks, so it runs on its own thread; displayItems touches nodes, so it
		// goes back through Platform.runLater.
		Thread t = new Thread(() -> {
			
			ArrayList<AerLogItem> items = r.readTail();
			
			Platform.runLater(() -> {   displayItems(items); });
		});
		
		t.setName("LOGVIEWER");
		t.start();
		
	}
	
	private void displayItems(ArrayList<AerLogItem> items)
	{
		_httpstack.getChildren().clear();

		TextFlow tf = new TextFlow();

		for (AerLogItem logitem : items)
		{
			Text t = new Text(logitem.line());

			// Errors are tested first, so a line matching both ":error" and ":warn" is shown red.
			if (logitem.isError())
			{
				t.setFill(Color.RED);	
				t.getStyleClass().add("sqllogitem_error");
			}
			else if (logitem.isWarning())
			{
				t.setFill(Color.ORANGE);	
				t.getStyleClass().add("sqllogitem_warning");
			}
			else
				t.getStyleClass().add("sqllogitem");
			
			tf.getChildren().add(0, t);
			tf.getChildren().add(0, new Text("\n\n"));
		}

		
		_httpstack.getChildren().add(tf);
		disableProgress();
	}

	
	private void disableProgress()
	{
		_progressBox.setMouseTransparent(true);
		_progressBox.setVisible(false);
		// A negative value makes the indicator spin indeterminately; a positive one takes it out
		// of that mode while the box is hidden.
		_progress.setProgress(10.0);		
	}

	private void enableProgress()
	{
		_progressBox.setMouseTransparent(true);
		_progressBox.setVisible(true);
		_progress.setProgress(-1.0);		
	}

	
	
	
	private void chooseLog()
	{
		AerDialogs.showTextEntrySheet("Enter the path to your web server's log file: ", "Often this will be in a location such as /var/www/.", "Save", "Cancel", new AerRunnable() {
			
			@Override
			public void run()
			{
				// The entered path is stored on the current server and saved with it for later
				// refreshes.
				mainWindow().currentServer().setPathToErrorLog(getArg());
				mainWindow().currentServer().save();
			}
		
		});
		
	}

	@Override
	AerCloseRequestResult closeRequested() {
		// Nothing here needs saving, so the tab closes itself and reports that.
		closeTab();
		return AerCloseRequestResult.SAVENOTREQUIRED;
	}

	private void switchToHttpLog()
	{
		_refreshHTTP.setVisible(true);
		_sqlscroller.setVisible(false);
		_httpscroller.setVisible(true);
	}

	private void switchToSQLLog()
	{
		_refreshHTTP.setVisible(false);
		_sqlscroller.setVisible(true);
		_httpscroller.setVisible(false);
	}
	
	public boolean showingSQLLog()
	{
		// Follows the scroller, which switches 0.3 s after a tab click, so just after a click this
		// still reports the old pane.
		return _sqlscroller.isVisible();
	}

	void clearSQL() {
		// Clearing the shared list fires the listener set up in initialize, which empties the SQL
		// view.
		Aer.AerApp.sqlLogging().list().clear();
	}

	
	
	
}
