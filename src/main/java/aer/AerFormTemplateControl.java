/*
 * Shows one web template as a tile with its name and image, and tracks whether the tile is
 * selected. A click first asks the owning sheet to deselect every template tile. It then marks
 * this tile and fades its selection rectangle in, so the clicked tile is the one left selected.
 */
package aer;

import aer.Templates.AerWebTemplate;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.shape.Rectangle;

/**
 * A tile of one web template in the new form sheet. Clicking it selects it, and deselects the
 * other tiles.
 */
public class AerFormTemplateControl extends AerController
{
    @FXML ImageView _image;
    @FXML Label _name;
    @FXML Rectangle _selectRect;

    private AerNewFormWithTemplate _newFormWithTemplate;
    private AerWebTemplate _template;
    private boolean _selected = false;

    /**
     * Must be set before any click, because clicked calls back into this sheet.
     */
    void setNewFormWithTemplateControl(AerNewFormWithTemplate newFormWithTemplate)
    {
        _newFormWithTemplate = newFormWithTemplate;
    }

    void setTemplate(AerWebTemplate template)
    {
        _template = template;
        _name.setText(template.prettyName());
        _image.setImage(template.image());
    }

    AerWebTemplate template()
    {
        return _template;
    }

    boolean isSelected()
    {
        return _selected;
    }

    void deSelect()
    {
        _selected = false;
        EscapersAnimation.opacityTo(_selectRect, 0);
    }

    @FXML
    void clicked(MouseEvent e)
    {
        // This tile is deselected together with the others and then selected again, so it ends
        // selected whatever its state was before.
        _newFormWithTemplate.deSelectAllHTMLTemplates();
        _selected = true;
        EscapersAnimation.opacityTo(_selectRect, 1);
    }
}
