/*
 * Draws a decorative wave line across the width of the anchor pane and redraws it whenever that
 * width changes. Each redraw clears the pane, adds a closed polygon whose lower edge is the wave,
 * then lays a white rectangle over the polygon's upper closing edge. The setters only store
 * values, so refresh() must be called before they show.
 */
package aer;

import escapers.EscapersLogging;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeLineJoin;
import javafx.scene.shape.StrokeType;

public class AerHexagonLine extends AerController implements Initializable
{
    @FXML AnchorPane _main;
    private double _leftOffset = 0;
    private double _rightOffset = 0;
    private Node _clip = null;
    private Paint _fill = Color.TRANSPARENT;
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        _main.widthProperty().addListener
        (
            new ChangeListener() {
                @Override
                public void changed(ObservableValue observable, Object oldValue, Object newValue)
                {
                    refreshLine();
                }
            }
        );
        refreshLine();
    }

    private void refreshLine()
    {
        _main.getChildren().clear();
        drawLine(StrokeType.INSIDE);
        drawBlankingRect();
    }

    private void drawLine(StrokeType strokeType)
    {
        EscapersLogging.log("Refresh");
        Polygon line = new Polygon();
        line.setFill(_fill);
        line.setStrokeWidth(1);
        line.setStrokeLineJoin(StrokeLineJoin.MITER);
        line.setStrokeType(strokeType);
        line.setStroke(Color.web("#69696933"));
        line.setSmooth(true);
        line.setOpacity(1.0);
        _main.getChildren().add(line);

        if(_clip != null)
        {
        }


        // Each loop pass adds one 20-pixel period: the line goes down from y 1 to 6 over 5 pixels,
        // stays flat for 5, climbs back for 5, and the next pass starts after 5 more at y 1. With
        // width 40 and no offsets, the points are (5,1) (10,6) (15,6) (20,1) (25,1) (30,6) (35,6)
        // (40,1). Because the check comes before each step, the last period can end past w by
        // almost 20 pixels.
        double w = _main.getWidth()+_rightOffset;
        double xpos = _leftOffset;
        double ypos = 1;
        double xsize = 5;
        double ysize = 6;
        ArrayList<Double> points = new ArrayList<Double>();
        while(xpos < w)
        {
            ypos = 1;
            xpos += xsize;
            points.add(xpos);
            points.add(ypos);
            ypos = ysize;
            xpos += xsize;
            points.add(xpos);
            points.add(ypos);
            ypos = ysize;
            xpos += xsize;
            points.add(xpos);
            points.add(ypos);
            ypos = 1;
            xpos += xsize;
            points.add(xpos);
            points.add(ypos);
        }

        // Two points at y -5 close the shape back to _leftOffset above the wave, so _fill covers
        // the band between the wave and that top edge.
        points.add(xpos);
        points.add(-5.0);
        points.add(_leftOffset);
        points.add(-5.0);

        EscapersLogging.log("POINTS: " + points.size());
        line.getPoints().addAll(points);
    }

    /**
     * The left offset moves where the wave and the blanking rectangle start; the right offset is
     * added to the pane width to lengthen or shorten them.
     */
    void setOffsets(double left,double right)
    {
        _leftOffset = left;
        _rightOffset = right;
    }

    void setClip(Node clip)
    {
        _clip = clip;
    }

    private void drawBlankingRect()
    {
        // Covers y from -5 to -2 across the drawn width, hiding the inside stroke of the polygon's
        // closing top edge so that only the wave outline stays visible.
        Rectangle r = new Rectangle(_leftOffset,-5,_main.getWidth()+_rightOffset,3);
        r.setFill(Color.WHITE);
        r.setStroke(Color.WHITE);
        _main.getChildren().add(r);
    }

    void setFill(Color color)
    {
        _fill = color;
    }

    void refresh()
    {
        refreshLine();
    }
}
