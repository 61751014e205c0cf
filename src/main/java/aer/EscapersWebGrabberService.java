package aer;

import javafx.scene.Scene;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class EscapersWebGrabberService {
    
    private EscapersWebViewGrabber _g;
    
    
    public void go() {
                _g = (EscapersWebViewGrabber)new UIHelper().createControllerOfType(EscapersWebViewGrabber.class); 
        final Stage stage = new Stage();

        stage.setWidth(900.0);
        stage.setHeight(700.0);
        stage.setX(100.0);
        stage.setY(100.0);
        final AnchorPane rootGroup = null;
        Scene scene = new Scene(_g.rootView());
        stage.setTitle("Aer");
        stage.initStyle(StageStyle.UNIFIED);
        stage.setScene(scene);
        stage.show();

        _g.go("http://www.sample-site.example","C:\\Users\\user\\test.png");

    }
    
}
