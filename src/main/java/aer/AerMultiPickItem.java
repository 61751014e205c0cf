/*
 * One checkable row in AerMultiPick: a label with the item header and an icon that shows the
 * selection. The selection lives in _selected, and every change, by click or by setSelected, is
 * copied to the content item and then to the icon.
 */
package aer;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;

public class AerMultiPickItem extends AerController implements Initializable  {

	@FXML MaterialDesignIconView _icon;
	@FXML Label _text;

	private AerPickerContentItem _item;
	private boolean _selected = false;
	
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		
	}
	
	@FXML
	void checkBoxChanged(MouseEvent e)
	{
		_selected = !_selected;
		_item.setMultiPickSelected(isSelected());
		updateSelectedState();
	}

	/**
	 * A new row starts unselected whatever the item's own flag, and the item is not written until
	 * the row is clicked or set. This must run before any click, because checkBoxChanged uses
	 * _item.
	 */
	void setContentItem(AerPickerContentItem item) {
		_item = item;
		_text.setText(_item.header());

		updateSelectedState();
	}

	
	void setSelected(boolean b)
	{
		_selected = b;
		_item.setMultiPickSelected(b);
		updateSelectedState();
	}

	
	private void updateSelectedState()
	{
		if (!isSelected())
			_icon.setGlyphName(MaterialDesignIcon.CHECKBOX_BLANK_CIRCLE_OUTLINE.toString());
		else
			_icon.setGlyphName(MaterialDesignIcon.CHECKBOX_MARKED_CIRCLE_OUTLINE.toString());
	}

	
	private boolean isSelected()
	{
		return _selected;		
	}


	
}
