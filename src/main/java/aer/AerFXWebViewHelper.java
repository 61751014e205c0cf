package aer;

import javafx.scene.web.WebView;

public class AerFXWebViewHelper {

	/**
	 * Get selected text in webview
	 * 
	 * @param w the webview
	 * @return selected text in string form
	 */
	public static String selectedText(WebView w) {

		// WebEngine must be used on the JavaFX application thread.
		String selection = (String) w.getEngine().executeScript("window.getSelection().toString()");

		return selection;
	}
}
