/*
 * Opens a controller's root view in its own window, above the main window. On Windows it opens a
 * decorated, application-modal stage with the shared stylesheets and returns. On other platforms
 * it makes the main window's content ignore the mouse and opens an undecorated, non-resizable
 * stage. That stage's scene is marked as sheetified and styled with the system highlight colour,
 * and the stage is then handed to AerDialogs.sheetifyStage. The main window is kept in a static
 * field so that closeSheetifiedWindow, called later, can give mouse input back to it, which means
 * showAsSheet must have run first.
 */
package aer;

import escapers.EscapersFileSystem;
import escapers.EscapersLogging;
import escapers.EscapersStrings;

import javafx.scene.Scene;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class AerStageSheeting {
	
	/**
	 * Replaced on each showAsSheet call and read by closeSheetifiedWindow, so only the most recent
	 * main window is remembered; it is null until the first sheet is shown.
	 */
	static MainWindow _mainWindow = null;

	public static void showAsSheet(AerController c, MainWindow mw) {
		_mainWindow = mw;
		
		if (OsUtils.isWindows()) {
						
			Stage s = new Stage(StageStyle.DECORATED);
			Scene scene = new Scene(c.rootView());
			
			scene.getStylesheets().add(Aer.AerApp.getClass().getResource("aer.css").toExternalForm());
			scene.getStylesheets().add(Aer.AerApp.getClass().getResource("scrollbars.css").toExternalForm());
			scene.getStylesheets().add(Aer.AerApp.getClass().getResource("allscrollbars.css").toExternalForm());
			scene.getStylesheets().add(Aer.AerApp.getClass().getResource("editorbrowser.css").toExternalForm());
			scene.getStylesheets().add(Aer.AerApp.getClass().getResource("tableviewer.css").toExternalForm());
			scene.getStylesheets().add(Aer.AerApp.getClass().getResource("wizards.css").toExternalForm());
			
			s.setScene(scene);
			s.initModality(Modality.APPLICATION_MODAL);
			s.show();
			
			return;
		}
		
		
		// This branch gives the stage no modality, so clicks on the main window are blocked here
		// instead, and closeSheetifiedWindow lifts the block again.
		mw.getScene().getRoot().setMouseTransparent(true);
						
		Stage s = new Stage(StageStyle.UNDECORATED);
		Scene scene = new Scene(c.rootView());

		EscapersFXSceneInfo sceneinfo = new EscapersFXSceneInfo();
		sceneinfo.setIsSheetified(true);
		scene.setUserData(sceneinfo);

		
		
		Color col = AerNative.getHighlightColor();
		String rgb = EscapersStrings.getRgbString(col);
		
		// A one-rule stylesheet setting the accent and focus colours to the native highlight
		// colour; it goes to a temp file because scene stylesheets are added by URL, and it is
		// added last so it wins over the bundled sheets for the root.
		String css = ".root {-fx-accent: "+rgb+"; -fx-focus-color:"+rgb+";}";
		String path = EscapersFileSystem.tmpFilePath(".css");
		EscapersFileSystem.writeFile(path, css);
		
		EscapersLogging.log(Aer.AerApp.getClass().getResource("aer.css").toExternalForm());		
		scene.getStylesheets().add(Aer.AerApp.getClass().getResource("aer.css").toExternalForm());
		scene.getStylesheets().add(Aer.AerApp.getClass().getResource("scrollbars.css").toExternalForm());
		scene.getStylesheets().add(Aer.AerApp.getClass().getResource("allscrollbars.css").toExternalForm());
		scene.getStylesheets().add(Aer.AerApp.getClass().getResource("editorbrowser.css").toExternalForm());
		scene.getStylesheets().add(Aer.AerApp.getClass().getResource("tableviewer.css").toExternalForm());
		scene.getStylesheets().add(Aer.AerApp.getClass().getResource("wizards.css").toExternalForm());
		scene.getStylesheets().add("file:" + path);
		
		s.setResizable(false);
				
		s.setScene(scene);
		s.setTitle("SHEETIFY");
		s.setX(mw.getStage().getX());
		s.setY(mw.getStage().getY());
		
		s.show();
		
		s.setX(0);
		s.setY(0);
		
		AerDialogs.sheetifyStage();
		
		
	}
	
	static void closeSheetifiedWindow() {
		// The mouse block is lifted on every platform, but the native close call is made on macOS
		// only.
		_mainWindow.getScene().getRoot().setMouseTransparent(false);
		if (OsUtils.isMac()) {
			AerDialogs.closeSheetifiedWindow();
		}
	}
}
