package aer;

import javafx.scene.Group;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

/**
 * A line of text with extra space between its letters: one Text a letter, laid out side by side.
 */
public class LetterSpacedText extends Group
{
    private final double _spacing;

    public LetterSpacedText (String text, double spacing)
    {
        _spacing = spacing;
        for (char c : text.toCharArray())
        {
            getChildren().add(new Text(String.valueOf(c)));
        }
        layoutLetters();
    }

    public void setFill (Paint p)
    {
        getChildren().forEach(n -> ((Text) n).setFill(p));
    }

    public void setFont (Font f)
    {
        getChildren().forEach(n -> ((Text) n).setFont(f));
        layoutLetters();
    }

    private void layoutLetters ()
    {
        double x = 0;
        for (javafx.scene.Node n : getChildren())
        {
            n.setLayoutX(x);
            x += n.getLayoutBounds().getWidth() + _spacing;
        }
    }
}
