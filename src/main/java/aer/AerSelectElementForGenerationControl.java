/*
 * Shows one form element as a row with a colour bar and a checkbox icon that marks whether the
 * element is used in code generation. The checked state is kept only as the icon's glyph name, and
 * it is loaded from the element's generation attribute when the row is bound to a component. A
 * click flips the glyph and writes the new value, true or false as text, both to the form
 * builder's editor and to the element's own attribute.
 */
package aer;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import escapers.EscapersLogging;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.shape.Rectangle;

public class AerSelectElementForGenerationControl extends AerController implements Initializable {
	@FXML Label _name;
	@FXML Rectangle _rect;
	@FXML HBox _hbox;

	@FXML MaterialDesignIconView _checkbox;

	private AerFormStructureComponent _component;

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		// The colour bar stretches to the full width of the row.
		_rect.widthProperty().bind(_hbox.widthProperty());
		// The row starts unchecked until setRepresentedElementControl loads the stored state.
		unCheck();
	}

	@FXML
	void clicked(MouseEvent e) {
		EscapersLogging.log("Clicked!");
		if (!isChecked()){
			check();
		}else{
			unCheck();
		}
		
		_component.formStructureView().formBuilder().changeInEditor(_component.getElement().getNeeson(), AerFormElement.AerForGenerationAttributeName, String.valueOf(isChecked()));
		// The element keeps it too, as the list is made again from the elements after each edit.
		if (_component.getElement().getAttribute(AerFormElement.AerForGenerationAttributeName) == null)
			_component.getElement().addNewAttribute(AerFormElement.AerForGenerationAttributeName);
		_component.getElement().getAttribute(AerFormElement.AerForGenerationAttributeName).setValue(String.valueOf(isChecked()));
	}

	void setRepresentedElementControl(
			AerFormStructureComponent component) {
		_component=component;
		_name.setText(component.getName());
		_rect.setFill(component.getFill());
		refreshCheckedStatusFromAttribute();
	}
	
	void unCheck(){
		_checkbox.setGlyphName(MaterialDesignIcon.CHECKBOX_BLANK_OUTLINE.toString());
	}

	void check(){
		_checkbox.setGlyphName(MaterialDesignIcon.CHECKBOX_MARKED_OUTLINE.toString());
	}
	
	boolean isChecked(){
		return _checkbox.getGlyphName().equals(MaterialDesignIcon.CHECKBOX_MARKED_OUTLINE.toString());
	}

	String getName(){
		return _name.getText();
	}

	private void refreshCheckedStatusFromAttribute() {
		// A missing attribute counts as unchecked. Only the exact text false unchecks an existing
		// attribute, and any other value checks the box.
		if(_component.getElement().getAttribute(AerFormElement.AerForGenerationAttributeName)==null){
			unCheck();
		}else if(_component.getElement().getAttribute(AerFormElement.AerForGenerationAttributeName).value().equals("false")){
			unCheck();
		}else{
			check();
		}
	}
}
