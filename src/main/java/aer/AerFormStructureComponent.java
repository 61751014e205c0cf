/*
 * Shows one form element as a coloured card in the form structure view and keeps the card and the
 * builder's HTML text in step. setElement stores the element and calls refreshComponent, which
 * picks colour, label, icon and HTML5 badge from the input type and rebuilds one text attribute
 * editor per attribute in the _attrs pane. Adding an element inserts bare-bones markup into the
 * builder text and a new card beside this one; deleting cuts the element's text range out of the
 * editor and removes the card. Add, delete and refresh go through formStructureView(), so
 * setFormStructureView must have been called first. The card's height follows the attribute pane
 * through refit.
 */
package aer;

import aer.ContextMenu.GTContextMenu;
import aer.ContextMenu.GTContextMenuItem;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import escapers.EscapersLogging;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Rectangle;

public class AerFormStructureComponent extends AerController implements Initializable, AerFormBuilderItem
{	
	@FXML	Rectangle _rect;
	@FXML	AnchorPane _main;
	@FXML 	AnchorPane _rectpane;
	@FXML	Label _prettyName;
	@FXML	ImageView _icon;
	@FXML 	ImageView _html5badge;
	@FXML	HBox _topAddBox;
	@FXML	HBox _bottomAddBox;
	@FXML	FlowPane _attrs;
	
	/**
	 * The element shown by this card; null until setElement, and refreshComponent, getName and
	 * getType dereference it.
	 */
	private AerFormElement _element;
	/**
	 * Set only through setAsHTML5, which refreshGlobalAppearance calls with true for the
	 * HTML5-only input types; refreshHTML5Status reads it to show or hide the badge.
	 */
	private boolean _html5 = false;
	private AerFormStructureView _fsv;
	
	@FXML	MaterialDesignIconView _topAdd;
	@FXML	MaterialDesignIconView _bottomAdd;
	
	/**
	 * One menu item per supported element type; each item's action captures its type and the
	 * requested position and passes them to addElement.
	 */
	private void showAddElementMenu(MouseEvent e, AddPosition addPosition)
	{
		GTContextMenu menu = new GTContextMenu();
		ArrayList<AerFormElementType> canadd = AerFormElement.allSupportedTypes();

		for (AerFormElementType s : canadd)
		{	
			menu.add(new GTContextMenuItem(s.prettyName(), ()->
			{
				addElement(s, addPosition);
			}));
		}

		menu.show(e);
	}
	private void addElement(AerFormElementType s, AddPosition addPosition)
	{
		// The markup goes into the builder text first, placed relative to this element's text, and
		// only then does the structure view add the matching card next to this one.
		String barebones = s.buildBareBones();
		
		if(addPosition == AddPosition.ADDAFTER)
		{
			EscapersLogging.log("ADD AFTER");
			formStructureView().formBuilder().insertStringAfter(getElement(), barebones);
			formStructureView().insertNewComponentAfterComponent(s, this);
		}
		else if(addPosition == AddPosition.ADDBEFORE)
		{
			EscapersLogging.log("ADD BEFORE");
			formStructureView().formBuilder().insertStringBefore(getElement(), barebones);
			formStructureView().insertNewComponentBeforeComponent(s, this);
		}
	}
	/**
	 * Appearance comes before the badge because refreshHTML5Status reads the _html5 flag that
	 * refreshGlobalAppearance sets. Clearing _attrs first drops editors for attributes that were
	 * removed or renamed, and each rebuilt editor's root node carries its controller as user data
	 * so code holding the node can reach the editor.
	 */
	public void refreshComponent()
	{
		this.refreshGlobalAppearance();
		this.refreshHTML5Status();
		
		_attrs.getChildren().clear();
		for(AerFormElementAttribute attr : _element.attrs() )
		{
			// A fresh editor controller per attribute; update fills its name label and value field
			// from the attribute.
			AerFormStructureComponentTextAttrEditor e = (AerFormStructureComponentTextAttrEditor) Aer.AerApp.loadController(AerFormStructureComponentTextAttrEditor.class);
			e.setAttribute(attr);
			e.setStructureComponent(this);
			e.update();

			e.rootView().setUserData(e);
			_attrs.getChildren().add(e.rootView());
		}
	}
	/**
	 * Returns the value of the element's type attribute, or null when it has none; an element with
	 * type="email" yields "email".
	 */
	private String getType()
	{
		if(this.getElement().getAttribute("type") == null)
			return null;
		
		return this.getElement().getAttribute("type").value();
	}

	public static enum AddPosition
	{
		ADDBEFORE, ADDAFTER
	}
	
	/**
	 * Pins the card to exactly the attribute pane's height plus 70, setting min and max alike; a
	 * pane 45 high gives a card 115 high. The queued task reads the pane height when it runs, not
	 * at the time of the call.
	 */
	private void refit()
	{
		Platform.runLater(() ->
		{
			this.rootView().setMaxHeight(_attrs.getHeight() + 70);
			this.rootView().setMinHeight(_attrs.getHeight() + 70);
		});
		
	}
	public void initialize(URL url, ResourceBundle rb)
	{
		// The add boxes start hidden and only appear on hover; the add icons' fill is bound to the
		// rectangle's fill, so they take the colour refreshGlobalAppearance picks.
		this.hideAddButtons();
		
		UIHelper.bindWidthToWidth(_rect, _rectpane);
		UIHelper.bindHeightToHeight(_rect, _rectpane);
		_topAdd.fillProperty().bind(_rect.fillProperty());
		_bottomAdd.fillProperty().bind(_rect.fillProperty());
		
		// A width change makes the flow pane rewrap its attribute rows, which can change its
		// height, so the card is refitted.
		_attrs.widthProperty().addListener(new ChangeListener()
		{
			@Override
			public void changed(ObservableValue ov, Object value, Object t1)
			{
				refit();
			}
		});
		// So does a row added or removed, once layout has given the pane its new height.
		_attrs.heightProperty().addListener((o, oldHeight, newHeight) -> refit());
		
		AerUI.applyTooltip(_topAdd, "Add form element before this one.");
		AerUI.applyTooltip(_bottomAdd, "Add form element after this one.");
		
	}
	
	/**
	 * setElement is how a card is filled; calling it again with another element rebuilds the whole
	 * card.
	 */
	void setElement(AerFormElement element)
	{
		_element = element;
		
		this.refreshComponent();
	}
	void addClick()
	{
		
	}
	@FXML	void mouseEntered(MouseEvent e)
	{
		EscapersLogging.log("show add butts");
		this.showAddButtons();
	}
	@FXML	void mouseExited(MouseEvent e)
	{
		EscapersLogging.log("hide add butts");
		this.hideAddButtons();
	}

	/**
	 * Consuming the click keeps it from reaching parent handlers before the add menu opens.
	 */
	@FXML	void clickAddElementBelow(MouseEvent e)
	{
		e.consume();
		this.showAddElementMenu(e, AddPosition.ADDAFTER);
	}
	@FXML   void clickAddElementAbove(MouseEvent e)
	{
		e.consume();
		this.showAddElementMenu(e, AddPosition.ADDBEFORE);
	}
	/**
	 * Offers each attribute the element lacks; an entry of "-" becomes a separator with no action.
	 * A separator and a free-form "Add another attribute..." item always close the menu.
	 */
	@FXML	void clickAdd(MouseEvent e)
	{
		EscapersLogging.log("Request context menu");
		GTContextMenu menu = new GTContextMenu();
		ArrayList<String> canadd = this.getElement().missingAttributes();
		
		for(String s : canadd)
		{
			if(s.equals("-"))
			{
				menu.add(new GTContextMenuItem("-", null));
			}
			else
			{
				menu.add(new GTContextMenuItem("Add Attribute - " + s, ()->
				{
					addAttr(s);
				}));
			}	
		}
		
		menu.add(new GTContextMenuItem("-", null));
		menu.add(new GTContextMenuItem("Add another attribute...", ()->
		{
			addAttr();
		}));
		
		menu.show(e);
	}
	@FXML	void clickCog(MouseEvent e)
	{
		EscapersLogging.log("clieck delete!");
	
		int res = AerDialogs.showOKCancelDialog("Sure you want to delete this form element?", "Deleting this form element will mean that users can no longer enter information into this field.");

		if(res == AerDialogs.OK)
		{
			
		}
	}
	/**
	 * Holding Alt leaves res at OK and skips the dialog. On OK the element's text range is found
	 * in the whole builder HTML by its neeson value and cut out with StringBuilder.replace, which
	 * removes characters from begin up to but not including end; for 100 characters and a range of
	 * 20 to 45, 25 are removed and 75 remain. The shortened text is written back to the editor
	 * before the card is removed from the view.
	 */
	@FXML	void clickDelete(MouseEvent e)
	{
		int res = AerDialogs.OK;
		if(e.isAltDown())
			res = AerDialogs.OK;
		else
		{
			res = AerDialogs.showOKCancelDialog("Sure you want to delete this form element?",
				"Deleting this form element will mean that users can no longer enter information into this field. Hold down the Option key to skip this confirmation.");
		}

		if(res == AerDialogs.OK)
		{
			String neeson = this._element.getNeeson();
			
			String html = this.formStructureView().formBuilder().allHTML();
			
			EscapersTextRange range = AerHTMLParsing.textRangeForElementWithNeeson(neeson, html);
			
			StringBuilder sb = new StringBuilder(html);
			sb.replace(range.getBegin(), range.getEnd(), "");
			this.formStructureView().formBuilder().editor().setText(sb.toString());
			this.formStructureView().remove(this);
		}
	}
	
	AerFormElement getElement()
	{
		return _element;
	}
	@Override
	public void refresh()
	{
		// Rebuilds this card, then has the whole-form element refresh its generation state.
		this.refreshComponent();
		this.formStructureView().wholeFormElement().refreshForGeneration();	
	}
	private void setAsHTML5(boolean html5)
	{
		_html5 = html5;
	}
	/**
	 * When not HTML5 the badge stays in place but is made invisible; otherwise it is scaled to 0
	 * and animated in, and a tooltip naming the type is added only when the element has a type
	 * attribute.
	 */
	private void refreshHTML5Status()
	{
		if(_html5 == false)
			_html5badge.setOpacity(0);
		else
		{
			EscapersAnimation.setScale(_html5badge, 0);
			EscapersAnimation.bloopIn(_html5badge, 3000, 0);
			
			if(this.getType() != null)
			{
				AerUI.applyTooltip(_html5badge, "The '" + this.getType() + "' element type is HTML5 only.");
			}
		}
	}
	/**
	 * Prompts for a free-form name; a cancelled dialog returns null and nothing is added. Only the
	 * new attribute's editor is appended rather than rebuilding every row.
	 */
	private void addAttr()
	{
		String s = AerDialogs.showTextEntryDialog("Please enter a name for the attribute", "If you are inventing your own attribute, start the name with 'data-' to be HTML5 compliant.", "data-myattr");
		
		if(s == null)
			return;
		
		AerFormElementAttribute e = this.getElement().addNewAttribute(s);
		
		refreshForNew(e);
	}
	/**
	 * Adds a preset attribute picked from clickAdd's menu, appends its editor, then refreshes the
	 * whole form element's generation state.
	 */
	private void addAttr(String s)
	{	
		AerFormElementAttribute e = this.getElement().addNewAttribute(s);
	
		refreshForNew(e);
		this.formStructureView().wholeFormElement().refreshForGeneration();
	}
	/**
	 * Appends a single editor instead of rebuilding all rows. Calling setValue on it writes the
	 * field's text into the attribute and pushes it to the builder text, so the new attribute
	 * shows up in the HTML. The row starts transparent and is animated in, and refit grows the
	 * card to fit the extra row.
	 */
	private void refreshForNew(AerFormElementAttribute attr)
	{
		this.refreshGlobalAppearance();
		this.refreshHTML5Status();
	
		AerFormStructureComponentTextAttrEditor e = (AerFormStructureComponentTextAttrEditor) Aer.AerApp.loadController(AerFormStructureComponentTextAttrEditor.class);
		e.setAttribute(attr);
		e.setStructureComponent(this);
		e.update();
		e.setValue();
		e.rootView().setUserData(e);
		
		_attrs.getChildren().add(e.rootView());
		
		e.rootView().setOpacity(0);
		EscapersAnimation.bloopIn(e.rootView(), 0, .1);
		this.refit();
		
	}
	/**
	 * Compares the input type against each known constant in turn; the first match sets the fill,
	 * label and icon. The types from search onward also mark the card as HTML5, e.g. email gives
	 * DARKSALMON, "Email Text Field", email.png and the HTML5 flag. With no match, the previous
	 * fill, label and icon stay.
	 */
	private void refreshGlobalAppearance()
	{
		if(this.getElement().inputType() == AerFormElement.FILE)
		{
			_rect.setFill(Color.DARKKHAKI);
			_prettyName.setText("File Request");
			_icon.setImage(UIHelper.imageForName("file.png"));
		}
		else if(this.getElement().inputType() == AerFormElement.CHECKBOX)
		{
			_rect.setFill(Color.CADETBLUE);
			_prettyName.setText("Checkbox");
			_icon.setImage(UIHelper.imageForName("checkbox.png"));
		}
		else if(this.getElement().inputType() == AerFormElement.PASSWORDFIELD)
		{
			_rect.setFill(Color.web("#D9853B"));
			_prettyName.setText("Password Field");
			_icon.setImage(UIHelper.imageForName("password.png"));
		}
		else if(this.getElement().inputType() == AerFormElement.RADIOBUTTON)
		{
			_rect.setFill(Color.web("#B71427"));
			_prettyName.setText("Radio Button");
			_icon.setImage(UIHelper.imageForName("radiobutton.png"));
		}
		else if(this.getElement().inputType() == AerFormElement.TEXTAREA)
		{
			_rect.setFill(Color.DARKGOLDENROD);
			_prettyName.setText("Text Area");
			_icon.setImage(UIHelper.imageForName("textarea.png"));
		}
		else if(this.getElement().inputType() == AerFormElement.SELECT)
		{
			_rect.setFill(Color.DARKCYAN);
			_prettyName.setText("Select");
			_icon.setImage(UIHelper.imageForName("select.png"));
		}
		else if(this.getElement().inputType() == AerFormElement.SUBMITBUTTON)
		{
			_rect.setFill(Color.web("#558C89"));
			_prettyName.setText("Submit Button");
			_icon.setImage(UIHelper.imageForName("button.png"));
		}
		else if(this.getElement().inputType() == AerFormElement.search)
		{
			_rect.setFill(Color.LIGHTSTEELBLUE);
			_prettyName.setText("Search Text Field");
			_icon.setImage(UIHelper.imageForName("search.png"));
			this.setAsHTML5(true);
		}
		else if(this.getElement().inputType() == AerFormElement.email)
		{
			_rect.setFill(Color.DARKSALMON);
			_prettyName.setText("Email Text Field");
			_icon.setImage(UIHelper.imageForName("email.png"));
			this.setAsHTML5(true);
		}
		else if(this.getElement().inputType() == AerFormElement.url)
		{
			_rect.setFill(Color.THISTLE);
			_prettyName.setText("URL Text Field");
			_icon.setImage(UIHelper.imageForName("url.png"));
			this.setAsHTML5(true);
		}
		else if(this.getElement().inputType() == AerFormElement.tel)
		{
			_rect.setFill(Color.web("#7D1935"));
			_prettyName.setText("Telephone number Text Field");
			_icon.setImage(UIHelper.imageForName("tel.png"));
			this.setAsHTML5(true);
		}
		else if(this.getElement().inputType() == AerFormElement.number)
		{
			_rect.setFill(Color.TEAL);
			_prettyName.setText("Number Text Field");
			_icon.setImage(UIHelper.imageForName("num.png"));
			this.setAsHTML5(true);
		}
		else if(this.getElement().inputType() == AerFormElement.date)
		{
			_rect.setFill(Color.LIGHTGRAY);
			_prettyName.setText("Date Field");
			_icon.setImage(UIHelper.imageForName("date.png"));
			this.setAsHTML5(true);
		}
		else if(this.getElement().inputType() == AerFormElement.range)
		{
			_rect.setFill(Color.DARKSEAGREEN);
			_prettyName.setText("Range Field");
			_icon.setImage(UIHelper.imageForName("range.png"));
			this.setAsHTML5(true);
		}
		else if(this.getElement().inputType() == AerFormElement.month)
		{
			_rect.setFill(Color.web("#C1E1A6"));
			_prettyName.setText("Month Picker Field");
			_icon.setImage(UIHelper.imageForName("month.png"));
			this.setAsHTML5(true);
		}
		else if(this.getElement().inputType() == AerFormElement.time)
		{
			_rect.setFill(Color.POWDERBLUE);
			_prettyName.setText("Time Picker Field");
			_icon.setImage(UIHelper.imageForName("time.png"));
			this.setAsHTML5(true);
		}
		else if(this.getElement().inputType() == AerFormElement.color)
		{
			_rect.setFill(Color.SEAGREEN);
			_prettyName.setText("Color Picker Field");
			_icon.setImage(UIHelper.imageForName("color.png"));
			this.setAsHTML5(true);
		}
		else if(this.getElement().inputType() == AerFormElement.datetime_local)
		{
			_rect.setFill(Color.LIGHTGRAY);
			_prettyName.setText("DateTime/Local Field");
			_icon.setImage(UIHelper.imageForName("date.png"));
			this.setAsHTML5(true);
		}
		else if(this.getElement().inputType() == AerFormElement.progress)
		{
			_rect.setFill(Color.web("#7E8F7C"));
			_prettyName.setText("Progress Field");
			_icon.setImage(UIHelper.imageForName("range.png"));
			this.setAsHTML5(true);
		}
	}
	/**
	 * Returns the view given to setFormStructureView, or null before that call.
	 */
	@Override
	public AerFormStructureView formStructureView()
	{
		return _fsv;
	}
	void setFormStructureView(AerFormStructureView structureView)
	{
		_fsv = structureView;
	}
	String getName()
	{
		return _element.getName();
	}
	/**
	 * The card's current fill, which is the colour refreshGlobalAppearance chose for the input
	 * type.
	 */
	Paint getFill()
	{
		return _rect.getFill();
	}
	/**
	 * False for a null or empty name; a name made only of spaces still counts as a name.
	 */
	boolean hasName()
	{
		if(this.getName() == null)
			return false;
		
		if(this.getName().equals(""))
			return false;
		
		return true;
	}
	/**
	 * Only opacity is animated, so the boxes keep their space in the layout while hidden.
	 */
	private void hideAddButtons()
	{
		EscapersAnimation.opacityTo(_topAddBox, 0);
		EscapersAnimation.opacityTo(_bottomAddBox, 0);
	}
	private void showAddButtons()
	{
		EscapersAnimation.opacityTo(_topAddBox, 1);
		EscapersAnimation.opacityTo(_bottomAddBox, 1);
	}
}
