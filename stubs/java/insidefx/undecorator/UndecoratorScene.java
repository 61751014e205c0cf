// Stand-in for insidefx's UndecoratorScene (not served; Aer uses it on Windows only): a transparent
// scene whose root, the "undecorator", holds the window's content and can fade in.
package insidefx.undecorator;

import javafx.animation.FadeTransition;
import javafx.scene.Scene;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.util.Duration;

public class UndecoratorScene extends Scene
{
    public UndecoratorScene(Stage stage, Region content)
    {
        super(new StackPane(content));
        setFill(Color.TRANSPARENT);
    }

    public StackPane getUndecorator()
    {
        return (StackPane) getRoot();
    }

    public void setFadeInTransition()
    {
        getRoot().setOpacity(0);
        FadeTransition fade = new FadeTransition(Duration.millis(300), getRoot());
        fade.setToValue(1);
        fade.play();
    }
}
