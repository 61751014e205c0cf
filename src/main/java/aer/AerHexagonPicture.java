/*
 * Shows a bundled picture clipped to an eight-sided polygon.
 */
package aer;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.shape.Polygon;

public class AerHexagonPicture extends AerController implements Initializable
{
    @FXML ImageView _image;

    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        Image im=EscapersJavaHelper.loadImageFromJar("/aer/pictures/1.jpg");
        _image.setImage(im);

        int n = 8;
        double r = 60;
        double x = 90.0;
        double y = 90.0;

        Polygon hexagon = new Polygon();

        // x and y accumulate, so each point lies r away from the previous one at angle 2πi/n,
        // tracing an octagon with 60-pixel sides: (150,90), then about (192.4,132.4), and so on.
        // Each point is also printed.
        for(int i = 0; i < n; i++)
        {
            x = r * Math.cos(2 * Math.PI * i / n) + x;
            y = r * Math.sin(2 * Math.PI * i / n) + y;
            System.out.printf("POINT %f %f\n",x,y);
            hexagon.getPoints().add(x);
            hexagon.getPoints().add(y);
        }

        _image.setClip(hexagon);
    }

}
