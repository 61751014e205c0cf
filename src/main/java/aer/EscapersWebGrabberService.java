/*
 * Opens a fixed-size window showing a web view controller, then has it load a fixed page and save
 * a snapshot of it as a PNG at a fixed path.
 */
package aer;

import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class EscapersWebGrabberService {
    
    private EscapersWebViewGrabber _webViewGrabber;
    
    
    public void go() {
                _webViewGrabber = (EscapersWebViewGrabber)new UIHelper().createControllerOfType(EscapersWebViewGrabber.class); 
        final Stage stage = new Stage();

        stage.setWidth(900.0);
        stage.setHeight(700.0);
        stage.setX(100.0);
        stage.setY(100.0);
        Scene scene = new Scene(_webViewGrabber.rootView());
        stage.setTitle("Aer");
        stage.initStyle(StageStyle.UNIFIED);
        stage.setScene(scene);
        stage.show();

        // go returns once loading starts; the snapshot is written later, when the page finishes
        // loading.
        _webViewGrabber.go("http://www.sample-site.example","C:\\Users\\user\\test.png");

    }
    
}
