/*
 * One editable row per attribute, with a name label, a value field and menu and remove icons
 * revealed on hover. Where each change goes depends on _wholeFormComponent: when null the
 * attribute belongs to an element and edits go into the editor text through the attribute object;
 * otherwise it is a form-level attribute and the builder's form-attribute calls take its name.
 * After every change the owning item is refreshed, and that rebuilds its rows.
 */
package aer;

import aer.ContextMenu.GTContextMenu;
import aer.ContextMenu.GTContextMenuItem;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;

public class AerFormStructureComponentTextAttrEditor extends AerFormStructureComponentAttrEditor implements Initializable
{
	@FXML	FontAwesomeIconView _menu;
	@FXML 	Label				_name;
	@FXML	TextField			_value;
	@FXML	FontAwesomeIconView _removeButton;
	/**
	 * Set only through setWholeFormComponent, which also greys the text; being non-null sends
	 * edits down the form-level path.
	 */
	private AerWholeFormControl _wholeFormComponent;
	
	public void initialize(URL url, ResourceBundle rb)
	{
		// Both icons start invisible and mouse-transparent, so they can't be clicked until the
		// pointer enters the row.
		_removeButton.setOpacity(0);
		_removeButton.setMouseTransparent(true);
		
		_menu.setMouseTransparent(true);
		EscapersAnimation.opacityTo(_menu, 0);
	}

	@Override
	void update()
	{
		_name.setText(this.getAttribute().attribute());
		_value.setText(this.getAttribute().value());
		this.sizeUpForType();
	}

	/**
	 * Runs when the value field fires its action, e.g. on Enter.
	 */
	@FXML
	void setValue(ActionEvent e)
	{
		this.setValue();
	}
	@FXML	void clickMenu(MouseEvent e)
	{
		GTContextMenu menu = new GTContextMenu();
		menu.add(new GTContextMenuItem("Clear", ()->
		{
			// Clear only empties the field; the attribute keeps its old value until setValue runs.
			_value.setText("");
		}));
		menu.add(new GTContextMenuItem("-", null));
		this.populateMenuBasedOnAttributeType(menu);
		menu.show(e);
	}
	
	@FXML	void mouseExited(MouseEvent e)
	{
		EscapersAnimation.opacityTo(_removeButton, 0);
		_removeButton.setMouseTransparent(true);
		
		_menu.setMouseTransparent(true);
		EscapersAnimation.opacityTo(_menu, 0);
	}
	
	@FXML	void mouseEntered(MouseEvent e)
	{
		EscapersAnimation.opacityTo(_removeButton, 0.7);
		_removeButton.setMouseTransparent(false);
		
		_menu.setMouseTransparent(false);
		EscapersAnimation.opacityTo(_menu, 0.7);
	}
	
	@FXML	void clickEditAttributeName(MouseEvent e)
	{
		// A cancelled dialog returns null and nothing changes. On the element path the editor text
		// is changed while the attribute still has its old name, and only then is it renamed; on
		// the form path the old name is read first for the same reason.
		String res = AerDialogs.showTextEntryDialog("Enter a new name for the attribute", "Please enter a new name for attribute '" + this.getAttribute().attribute() + "'.", this.getAttribute().attribute());
		
		if(res != null)
		{
			if(_wholeFormComponent == null)
			{
				this.getStructureView().formBuilder().changeAttributeNameInEditor(this.getAttribute(), res);
				this.getAttribute().setAttribute(res);
			}
			else
			{
				this.getStructureView().formBuilder().renameFormAttribute(this.getAttribute().attribute(), res);
				this.getAttribute().setAttribute(res);
			}
			this.getStructureComponent().refresh();
		}
	}
	
	@FXML	void clickRemove(MouseEvent e)
	{
		// Attributes Aer relies on ask first; choosing "Keep attribute" aborts, and any other
		// result goes on to remove it.
		if(this.getAttribute().isNeeson())
		{
			int res = AerDialogs.show3ButtonDialog("Aer needs this attribute to work properly", "It's strongly recommended that you keep it.", "Keep attribute", "Remove anyway", null);
			if(res == AerDialogs.BUTTON1)
				return;
		}
		if(this.getAttribute().isForGeneration())
		{
			int res = AerDialogs.show3ButtonDialog("Aer uses this attribute to remember your choices", "This attribute tells Aer if you want to use the element in scripts, are you sure you want to delete it?.", "Keep attribute", "Remove anyway", null);
			if(res == AerDialogs.BUTTON1)
				return;
		}

		if(_wholeFormComponent == null)
		{
			this.getStructureView().formBuilder().removeFromEditor(this.getAttribute());
			this.getAttribute().remove();
		}
		else
			this.getStructureView().formBuilder().removeFormAttribute(this.getAttribute().attribute());
		this.getStructureComponent().refresh();
		
	}
	private void sizeUpForType()
	{
		// Only an exact, case-sensitive "size" gets the narrow 60-pixel row.
		if(this.getAttribute().attribute().equals("size"))
		{
			this.rootView().setPrefWidth(60);
		}
	}
	public void setValue()
	{
		// The field text is stored in the attribute first, because the builder calls below read
		// the value from it.
		this.getAttribute().setValue(_value.getText());
		
		if(_wholeFormComponent == null)
			this.getStructureView().formBuilder().changeInEditor(this.getAttribute());
		else
			this.getStructureView().formBuilder().setFormAttribute(this.getAttribute().attribute(), this.getAttribute().value());
		
		this.getStructureView().wholeFormElement().refreshForGeneration();
	}

	void setWholeFormComponent(AerWholeFormControl wholeFormComponent)
	{
		_wholeFormComponent = wholeFormComponent;
		this.updateColors();
	}
	private void updateColors()
	{
		if(_wholeFormComponent != null)
		{
			_name.setStyle("-fx-text-fill:#696969;");
			_value.setStyle("-fx-text-fill:#696969;");
		}
	}
	/**
	 * A size attribute is offered 10, 25 and 50, and a type attribute each supported element type;
	 * any other attribute gets no presets, leaving just Clear and the separator. Picking a preset
	 * fills the field, commits it and refreshes the owning item.
	 */
	private void populateMenuBasedOnAttributeType(GTContextMenu menu)
	{
		ArrayList<String> presets = new ArrayList<>();
		
		if(this.getAttribute().attribute().toLowerCase().equals("size"))
		{
			presets.add("10");
			presets.add("25");
			presets.add("50");
		}
		else if(this.getAttribute().attribute().toLowerCase().equals("type"))
		{
			for(AerFormElementType s : AerFormElement.allSupportedTypes())
			{
				presets.add(s.getType());
			}
		}
		
		for(String s : presets)
		{
			menu.add(new GTContextMenuItem(s, ()->
			{
				_value.setText(s);
				this.setValue();
				refreshStructureComponent();
			}));
		}
	}
	private void refreshStructureComponent()
	{
		this.getStructureComponent().refresh();
	}
}
