/*
 * Controller for an embedded browser with an address field and home, refresh, back and forward
 * buttons. initialize sends JavaScript alerts, prompts and confirms to the application's dialogs,
 * shows a message when a page load fails, hides the WebView's scroll bars and binds the fade
 * rectangle's width to its pane. load writes the address into the field, sets the stylesheet and
 * loads the field's text with a scheme added where needed. Back and forward put the target address
 * into the field at once and move the history later on the FX thread.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.shape.Rectangle;
import javafx.scene.web.PromptData;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebErrorEvent;
import javafx.scene.web.WebEvent;
import javafx.scene.web.WebHistory;
import javafx.scene.web.WebView;
import javafx.util.Callback;

public class AerWebBrowser extends AerController implements Initializable
{
	@FXML
	WebView _webView;
	@FXML
	TextField _url;
	@FXML
	AnchorPane _fadepane;
	@FXML
	Rectangle _fade;

	private String _homePage;


	@Override
	public void initialize(URL url, ResourceBundle rb)
	{
		// lookupAll only finds nodes that exist when it runs, so the scroll bars are looked up
		// again on every change to the WebView's children.
		hideScrollbars();

		webView().getEngine().setOnAlert(new EventHandler<WebEvent<String>>()
		{
			@Override
			public void handle(WebEvent<String> event)
			{
				AerDialogs.showSimpleInfoDialog("JavaScript Dialog", event.getData());
			}
		});

		webView().getEngine().setOnError(new EventHandler<WebErrorEvent>()
		{
			@Override
			public void handle(WebErrorEvent event)
			{

			}
		});

		webView().getEngine().setPromptHandler(new Callback<PromptData, String>()
		{
			@Override
			public String call(PromptData param)
			{
				// The text the user enters becomes the value of the page's prompt call.
				return AerDialogs.showMacTextEntryDialog("JavaScript Dialog", param.getMessage(), "OK", "Cancel", "");
			}
		});

		webView().getEngine().setConfirmHandler(new Callback<String, Boolean>()
		{
			@Override
			public Boolean call(String param)
			{
				// The page's confirm call gets true only when the user chooses OK.
				return AerDialogs.showOKCancelDialog("JavaScript Dialog", param) == AerDialogs.OK;
			}
		});

		webView().getEngine().getLoadWorker().stateProperty().addListener(
			new ChangeListener<Worker.State>()
			{
				@Override
				public void changed(ObservableValue ov, Worker.State oldState, Worker.State newState)
				{
					// Only the FAILED state shows the message; other states such as CANCELLED pass
					// silently.
					if (newState == Worker.State.FAILED)
					{
						AerDialogs.showSimpleInfoDialog("Loading the page failed.", "Please check your internet connection settings, and if your web server is functioning correctly.");
					}
				}
			});

		webView().getEngine().setOnError(new EventHandler<WebErrorEvent>()
		{
			@Override
			public void handle(WebErrorEvent event)
			{

			}
		});

		// For the box at the top of the browser.
		UIHelper.bindWidthToWidth(_fade, _fadepane);
	}


	@FXML
	void homeClick(ActionEvent e)
	{
		// Loads the address given to setHomePage.
		load(_homePage);
	}


	@FXML
	void refreshClick(ActionEvent e)
	{
		getEngine().reload();
	}


	@FXML
	void enterClickedOnUrlField(ActionEvent e)
	{
		load(currentURL());
	}


	/**
	 * history.go is deferred with runLater, so the URL returned is worked out from the index
	 * before the move. With entries [a, b, c] at index 2 it returns b. At index 0 it stays and
	 * returns the current entry's URL; with no history it returns the address field's text.
	 */
	public String goBack()
	{
		WebHistory history = getEngine().getHistory();
		final ObservableList<WebHistory.Entry> entryList = history.getEntries();
		int currentIndex = history.getCurrentIndex();
		Platform.runLater(new Runnable()
		{
			public void run()
			{
				// Checked again when the task runs, so a first entry at index 0 is never moved
				// past.
				if (history.getCurrentIndex() > 0)
				{
					history.go(-1);
				}
			}
		});
		if (entryList.isEmpty())
		{
			return _url.getText();
		}
		return entryList.get(currentIndex > 0 ? currentIndex - 1 : currentIndex).getUrl();
	}


	public String goForward()
	{
		WebHistory history = getEngine().getHistory();
		final ObservableList<WebHistory.Entry> entryList = history.getEntries();
		int currentIndex = history.getCurrentIndex();
		Platform.runLater(new Runnable()
		{
			public void run()
			{
				// Moves only while a later entry exists; with entries [a, b, c] at index 2 nothing
				// happens.
				if (history.getCurrentIndex() < history.getEntries().size() - 1)
				{
					history.go(1);
				}
			}
		});
		// At the last entry it stays and the current entry's URL is returned.
		if (entryList.isEmpty())
		{
			return _url.getText();
		}
		// With entries [a, b, c] at index 0 this returns b, matching the move the deferred task
		// makes.
		return entryList.get(currentIndex < entryList.size() - 1 ? currentIndex + 1 : currentIndex).getUrl();
	}


	@FXML
	void backwardClick(ActionEvent e)
	{
		// The field shows the target address right away, before the deferred history move has run.
		_url.setText(goBack());
	}


	@FXML
	void forwardClick(ActionEvent e)
	{
		_url.setText(goForward());
	}


	private void hideScrollbars()
	{
		webView().getChildrenUnmodifiable().addListener(new ListChangeListener<Node>()
		{
			public void onChanged(ListChangeListener.Change<? extends Node> change)
			{
				Set<Node> scrollBars = webView().lookupAll(".scroll-bar");
				for (Node scroll : scrollBars)
				{
					scroll.setVisible(false);
				}
			}
		});
	}


	WebEngine getEngine()
	{
		return _webView.getEngine();
	}


	WebView webView()
	{
		return _webView;
	}


	void load(String urlForFile)
	{
		_url.setText(urlForFile);
		// The user stylesheet is set before each load.
		injectCSS();
		getEngine().load(currentURL());
	}


	/**
	 * Returns the address field's text, prefixing it with http:// when it has no http or https scheme.
	 * 
	 * @return
	 */
	String currentURL()
	{
		if ( ! _url.getText().startsWith("http://") && ! _url.getText().startsWith("https://"))
		{
			_url.setText("http://" + _url.getText());
			return _url.getText();
		}
		else
		{
			return _url.getText();
		}
	}


	public void injectCSS()
	{
		// The stylesheet is resolved relative to this class's package on the classpath.
		getEngine().setUserStyleSheetLocation(getClass().getResource("webbrowser.css").toExternalForm());
	}


	void setHomePage(String h)
	{
		_homePage = h;
	}


}
