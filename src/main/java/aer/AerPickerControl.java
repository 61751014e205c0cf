/*
 * A drop-down style picker control whose label shows a summary of a list of items, with a context
 * menu for choosing among them. The static factories build the controller through UIHelper and
 * then style it, and populating it goes through setContent or setContentStrings. A click runs
 * popupMenu, which opens either a single-pick menu or a multi-pick menu. A single pick stores
 * _selectedItem, updates the label and notifies the one change listener unless _silent is set. In
 * multi mode each item keeps its own selected flag, and update() turns the count of selected items
 * into the label text.
 */
package aer;

import aer.ContextMenu.GTContextMenu;
import aer.ContextMenu.GTContextMenuItem;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;

import org.controlsfx.control.PopOver;

public class AerPickerControl extends AerController implements Initializable {

    static AerPickerControl createForDarkBackground()
    {
        AerPickerControl picker =(AerPickerControl) new UIHelper().createControllerOfType(AerPickerControl.class);
        picker.setForDarkBackground();
        return picker;
    }
    static AerPickerControl createDatabasePicker()
    {
        AerPickerControl picker =(AerPickerControl) new UIHelper().createControllerOfType(AerPickerControl.class);
        picker.setIcon(FontAwesomeIcon.CUBES);
        return picker;
    }
    static AerPickerControl createDatabaseTablePicker()
    {
        AerPickerControl picker =(AerPickerControl) new UIHelper().createControllerOfType(AerPickerControl.class);
        picker.setIcon(FontAwesomeIcon.CUBE);
        return picker;
    }

    /**
     * The working item list, replaced wholesale by setContent; every lookup, menu and count below
     * iterates it in order.
     */
    private ArrayList<AerPickerContentItem>   _items = new ArrayList<>();
    @FXML
    FontAwesomeIconView _icon;
    @FXML
    FontAwesomeIconView _arrow;
    @FXML
    Rectangle _rect;
    @FXML
    AnchorPane _main;
    @FXML
    Label _text;

    private AerPickerContentItem _selectedItem;
    /**
     * The single selection listener; it is called with no observable or values, so it must read
     * currentSelection() or the tags itself.
     */
    private ChangeListener _changelistener;
    private boolean _multiMode=false;
    private PopOver _popover;
    /**
     * When true, setSelectedItem still updates the label but skips the listener.
     */
    private boolean _silent;

    public AerPickerControl() {

    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The frame rectangle follows the root pane's width; goSmall adds a matching height
        // binding.
        UIHelper.bindWidthToWidth(_rect, _main);

    }

    @FXML
    void popupMenu(MouseEvent e) {
        // The mode is read at click time, so setMultiMode only has to run before the first click.
        if (_multiMode)
        {
            showMultiPickPopup(e);
        }
        else
            showSinglePickMenu(e);
    }

    /**
     * Each item gets this picker as its owner before the first one is selected, which fires the
     * listener unless silenced; an empty list leaves the previous selection and label in place.
     */
    void setContent(ArrayList<AerPickerContentItem> items) {
        _items = items;
        for (AerPickerContentItem item : _items) {
            item.setOwner(this);
        }
        selectFirst();
    }


    public void setMultiMode() {
        _multiMode = true;
    }

    /**
     * Updates the label like setSelectedItem but never notifies the listener.
     */
    private void setSelectedItemNoEvent(AerPickerContentItem item) {
        _selectedItem=item;
        _text.setText(_selectedItem.header());
    }
    private void setSelectedItem(AerPickerContentItem item) {
        _selectedItem=item;
        _text.setText(_selectedItem.header());
        if (_changelistener!=null && !_silent)
        {
            _changelistener.changed(null,null,null);
        }
    }

    AerPickerContentItem currentSelection() {
        return _selectedItem;
    }


    void setContentStrings(ArrayList<String> dbs) {
        ArrayList<AerPickerContentItem> items = new ArrayList<>();
        for (String s : dbs)
        {
            AerPickerContentItem item = new AerPickerContentItem(s,s);
            items.add(item);
        }
        setContent(items);
    }

    /**
     * Compares against every item without stopping, so with duplicate tags the last match ends up
     * selected and the listener fires once per match; an unknown tag changes nothing.
     */
    void setSelectedTag(String t) {
        for (AerPickerContentItem item : _items)
        {
            if (item.tag().equals(t))
                setSelectedItem(item);
        }
    }

    String selectedTag() {
        if (currentSelection()==null)
            return null;
        return currentSelection().tag();
    }

    void setSelectionChangedListener(ChangeListener changeListener) {

        _changelistener = changeListener;
    }

    void selectFirst() {
        if (_items.size()>0)
        {
            setSelectedItem(_items.get(0));
        }
    }

    void setIcon(FontAwesomeIcon icon) {
        _icon.setGlyphName(icon.toString());
    }

    /**
     * Compact layout: smaller font and glyphs, 24 px high and at least 80 px wide, with the
     * frame's height now tied to the pane.
     */
    void goSmall() {
        _text.setFont(new Font(11));
        _icon.setSize("12");
        _arrow.setSize("8");
        _main.setPrefHeight(24);
        _main.setMaxHeight(24);
        _main.setMinWidth(80);
        UIHelper.bindHeightToHeight(_rect, _main);
    }

    void hideIcon() {
        _icon.setOpacity(0);
    }

    void hideFrame() {
        _rect.setOpacity(0);
    }


    private void showSinglePickMenu(MouseEvent e)
    {
        GTContextMenu menu = new GTContextMenu();
        for (AerPickerContentItem item : _items)
        {
            // Each entry captures its own item, so choosing it selects that item through the
            // notifying path.
            menu.add(new GTContextMenuItem(item.header(),()->{setSelectedItem(item);}));
        }
        menu.show(e);
    }
    private void showMultiPickPopup(MouseEvent e)
    {
        GTContextMenu menu = new GTContextMenu();
        // "All" and "None" rewrite the flag on every item; the entry after them has no action.
        menu.add(new GTContextMenuItem("All","",()->{selectAllMultiPicks();}));
        menu.add(new GTContextMenuItem("None","",()->{selectNoMultiPicks();}));
        menu.add(new GTContextMenuItem("-","",null));
        for (AerPickerContentItem item : _items)
        {
            // The item's current flag is passed in when the entry is built, and the action flips
            // it.
            menu.add(new GTContextMenuItem(item.header(),"",()->{item.setMultiPickSelected(!item.isMultiPickSelected());},item.isMultiPickSelected()));
        }
        menu.show(e);
    }

    private void showMultiPickPopupOLD(MouseEvent e) {
        _popover = new PopOver();
        AerMultiPick p = (AerMultiPick) Aer.AerApp.loadController(AerMultiPick.class);
        populateMultiPick(p);
        _popover.setContentNode(p.rootView());
        _popover.show(mainWindow().getStage(),e.getScreenX(),e.getScreenY()-40);
        _popover.setDetachable(false);
        _popover.setArrowLocation(PopOver.ArrowLocation.LEFT_TOP);
    }

    private void populateMultiPick(AerMultiPick p) {
        for (AerPickerContentItem item : _items)
        {
            p.add(item);
        }
    }

    /**
     * Keeps list order; it is empty when no flag is set, for example in single mode.
     */
    ArrayList<AerPickerContentItem> allSelectedMultiModeItems() {
        ArrayList<AerPickerContentItem> s = new ArrayList<>();
        for (AerPickerContentItem item : _items)
        {
            if (item.isMultiPickSelected()) s.add(item);
        }
        return s;
    }

    ArrayList<String> allSelectedMultiModeTags() {
        ArrayList<String> s = new ArrayList<>();
        for (AerPickerContentItem item : _items)
        {
            if (item.isMultiPickSelected()) s.add(item.tag());
        }
        return s;
    }

    public boolean areNoneSelected() {
        ArrayList<AerPickerContentItem> items = allSelectedMultiModeItems();
        return items.isEmpty();
    }
    public boolean areAllSelected() {
        ArrayList<AerPickerContentItem> items = allSelectedMultiModeItems();
        // Also true for an empty list, since 0 equals 0.
        return items.size()==_items.size();
    }

    /**
     * The checks run in order, so the "All" test comes before "Many". With 5 items, 0 selected
     * gives "None", 5 gives "All", 3 gives "Many" and 1 gives that item's header. With a single
     * item that is selected, the label reads "All".
     */
    void update() {
        if (_multiMode) {
            ArrayList<AerPickerContentItem> items = allSelectedMultiModeItems();
        if (items.size() == 0)
        {
            _text.setText("None");
        }
        else if (items.size() == _items.size())
        {
            _text.setText("All");
        }
        else if (items.size() > 1)
        {
            _text.setText("Many");
        }
        else if (items.size() == 1)
        {
            _text.setText(items.get(0).header());
        }
        else
        {
            _text.setText("");
        }
            // Runs on every multi-mode update, so a listener must be set before update is reached;
            // it receives the root pane as both old and new value.
            _changelistener.changed(null, _main, _main);
        }
    }

    /**
     * Sets the flag on every item whose tag matches, then refreshes the label and notifies.
     */
    void setMultiModeSelected(String showcol, boolean b) {
        for (AerPickerContentItem item : _items)
        {
            if (item.tag().equals(showcol))
                item.setMultiPickSelected(b);
        }
        update();
    }

    void tweakIconSize(int i) {

        _icon.setSize(String.valueOf(i));
    }

    void silenceChangeEvents(boolean b) {
        _silent=b;
    }

    private void setForDarkBackground() {
        _icon.setFill(Color.web("#dddddd"));
        _text.setTextFill(Color.web("#dddddd"));
        _arrow.setFill(Color.web("#dddddd"));

    }

    private void selectAllMultiPicks() {
        for (AerPickerContentItem item : _items)

        {
            item.setMultiPickSelected(true);
        }
    }
    private void selectNoMultiPicks() {
        for (AerPickerContentItem item : _items)

        {
            item.setMultiPickSelected(false);
        }
    }

}
