/*
 * Loads a URL into a web view placed in the controller's root view and, once the page has loaded,
 * writes a snapshot of the web view to a PNG file. go registers a load-state listener, sizes and
 * attaches the browser, then starts the load. On SUCCEEDED the listener snapshots the browser,
 * converts the JavaFX image to an AWT one and writes it with ImageIO.
 */
package aer;

import escapers.EscapersLogging;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.embed.swing.SwingFXUtils;
import javafx.fxml.Initializable;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.imageio.ImageIO;

public class EscapersWebViewGrabber extends AerController implements Initializable {

    final ImageView selectedImage = new ImageView();
    final WebView browser = new WebView();
    final WebEngine webEngine = browser.getEngine();

    public void go(String url, final String filetosave) {
        EscapersLogging.log("Load URL: "+url);
        // Each call adds another listener to the same engine, so after a second go call both
        // listeners, each with its own file path, run on the next successful load.
        webEngine.getLoadWorker().stateProperty().addListener(
                new ChangeListener<Worker.State>() {

                    @Override
                    public void changed(ObservableValue<? extends Worker.State> ov, Worker.State oldState, Worker.State newState) {
                        if (newState == Worker.State.SUCCEEDED) {

                            EscapersLogging.log("Got URL: ");
                            // A null target image makes the snapshot allocate a new one sized to
                            // the web view.
                            Image im =browser.snapshot(new SnapshotParameters(),null);
                            
                            EscapersLogging.log("1 ");
            
                        
                            File file = new File(filetosave); //set location and filename
                            EscapersLogging.log("2 ");
                            RenderedImage renderedImage =  SwingFXUtils.fromFXImage(im, null);
                            try {
                                EscapersLogging.log("3 ");
                                // A write failure only prints a stack trace; the caller is not
                                // told, since go has already returned.
                                ImageIO.write(renderedImage, "png", file);
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            EscapersLogging.log("4 ");

                        

                        }
                    }
                });

       
        browser.setPrefWidth(1000);
        browser.setPrefHeight(1500);
        // Setting min size equal to preferred size means a parent layout that honours minimums
        // cannot shrink the browser below 1000 by 1500.
        browser.setMinWidth(1000);
        browser.setMinHeight(1500);
        
        // The browser joins the root view before loading starts, so it is in the scene when the
        // snapshot is taken.
        rootView().getChildren().add(browser);
        EscapersLogging.log("Started URL: "+url);
        webEngine.load(url);
    }

    @Override
    public void initialize(URL url, ResourceBundle resources) {
    }
}
