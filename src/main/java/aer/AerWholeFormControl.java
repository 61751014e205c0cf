/*
 * Edits the currently selected <form> of the HTML being built: its name, its action, GET or POST,
 * any other attributes, and which named elements feed script generation. Every write goes through
 * the structure view's form builder via setFormAttribute. Reads either parse the builder's full
 * HTML again or use the current form element. Nearly every method reaches the builder through
 * _structureView, so setFormStructureView must be called before refresh, menus or dialogs are
 * used. The panel's height is derived from its children's measured heights in refitNow.
 */
package aer;

import aer.ContextMenu.GTContextMenu;
import aer.ContextMenu.GTContextMenuItem;

import escapers.EscapersLogging;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.shape.Rectangle;

import org.jsoup.nodes.Element;


public class AerWholeFormControl extends AerController implements Initializable, AerFormBuilderItem {

    @FXML TextField _action;
    @FXML Rectangle _rect;
    @FXML AnchorPane _main;
    @FXML AnchorPane _rectpane;

    @FXML Label _prettyName;
    @FXML Label _checkFieldsNote;

    @FXML FlowPane _attrs;
    @FXML FlowPane _forgeneration;

    @FXML HBox _methodPanel;

    @FXML HBox _checkFieldPane;

    @FXML HBox _actionHint;

    private AerFormStructureView _structureView;

    private AerTextToggler _method;

    /**
     * Called from the _attrs size listeners and after each list rebuild; every call queues its own
     * refitNow.
     */
    void refit()
    {
        // defer the actual refit to the UI thread's next run
        Platform.runLater(() -> {
                // Running later on the UI thread lets the heights read in refitNow take in
                // children added just before.
                this.refitNow();
            });
    }

    AerFormBuilder formBuilder()
    {
        return this.structureView().formBuilder();
    }

    void renameForm()
    {
        // A null result means the dialog was cancelled, and then nothing changes.
        String res =
            AerDialogs.showTextEntryDialog("Enter a new name for form '" + formName() + "'",
                                           "Usually, you would pick a name in lower case, with no special characters.",
                                           "myform");

        if (res != null)
        {
            // Both the builder's name attribute and the view's current name are updated, because
            // formName and every later lookup go through the view's current name; the view is then
            // refreshed.
            this._structureView.formBuilder().setFormAttribute("name", res);
            this._structureView.setCurrentFormName(res);

            this._structureView.refresh();
        }
    }

    void openPHP()
    {
        String filepath = this.structureView().formBuilder().currentFile().fullPath();
        String action = findAction();

        // do we have an action?

        if (action == null || "".equals(action))
        {
            // no action, popup offering to make an empty PHP, or just add the attr.
            int res = AerDialogs.show3ButtonDialog("No action for this form",
                                                   "This form has no script for it's action, would you like to make a script, or just add the attribute?" +
                                                   " You may also wish to cancel, and choose 'Generate Action' from the cog menu to generate a script.",
                                                   "Make Empty Script",
                                                   "Attribute Only",
                                                   "Cancel");

            // Makes Empty Script: sets the action to the entered name, writes it to the form, then
            // creates the file in the HTML file's directory.
            if (res == AerDialogs.BUTTON1)
            {
                String phpname = AerDialogs.showTextEntryDialog("Please enter a name for the PHP script",
                                                                "The empty script will be created in the same folder as this HTML file.",
                                                                "myscript.php");

                // Cancelling the name (null) changes nothing.
                if (phpname == null)
                {
                    return;
                }
                this._action.setText(phpname);
                this.enterOnAction(null);

                this.mainWindow().filesBrowser().createFile(this.formBuilder().currentFile().directory(),
                                                            phpname);
            }
            else if (res == AerDialogs.BUTTON2)
            {
                String phpname = AerDialogs.showTextEntryDialog("Please enter a name for the PHP script",
                                                                "This can be a script you already have, or one you intend to make later.",
                                                                "myscript.php");

                if (phpname == null)
                {
                    return;
                }
                this._action.setText(phpname);
                this.enterOnAction(null);
            }

            return;
        }


        // resolve the relative action URL to a full file path
        String path = mainWindow().currentServer().pathWrangler().resolveRelativeURLToAbsoluteFilePath(action, filepath);

        RemoteFileSystemItem fd = RemoteFileSystemItemFactory.create(path, mainWindow().currentServer(), false);
        mainWindow().addScriptEditorTab(fd);
    }

    @FXML
    void showFormMenu(MouseEvent e)
    {
        GTContextMenu menu = new GTContextMenu();

        // Has no action, so it serves as a heading above the list of forms.
        menu.add(new GTContextMenuItem("Switch form", null));


        AerHTMLParsing parsing = new AerHTMLParsing();
        // The full HTML is parsed again each time the menu opens, giving one item per form. Forms
        // that share a name get items that switch to the same form.
        parsing.parse(this.structureView().formBuilder().allHTML());
        ArrayList<AerFormElement> forms = parsing.findAllForms();
        for (AerFormElement form : forms)
        {
            menu.add(new GTContextMenuItem(form.getName(), () -> this.switchToForm(form.getName())));
        }

        menu.show(e);
    }

    private void switchToForm(String name)
    {
        // Only changes which form is current; this method does not refresh the panel itself.
        this.structureView().setCurrentFormName(name);
    }


    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Binding the rectangle to the pane keeps it the pane's size as the pane resizes.
        UIHelper.bindWidthToWidth(_rect, _rectpane);
        UIHelper.bindHeightToHeight(_rect, _rectpane);

        _method = (AerTextToggler) Aer.AerApp.loadController(AerTextToggler.class);
        _method.setWholeForm(this);
        _methodPanel.getChildren().add(_method.rootView());

        // refit whenever the width of the _attrs changes.

        _attrs.widthProperty().addListener(new ChangeListener() {
                @Override
                public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                    refit();
                }
            });
        // and whenever a row added or removed changes their height.
        _attrs.heightProperty().addListener((o, oldHeight, newHeight) -> refit());



        // Each change to the action text fades the hint in when the text is empty and out
        // otherwise.
        this._action.textProperty().addListener(
            (observable, oldValue, newValue) -> hideOrShowActionHint()
            );
    }

    /**
     * The text is written to the form only here, when the field fires its action or a caller
     * invokes this; typing alone does not write. The event is unused, so callers pass null.
     */
    @FXML void enterOnAction(ActionEvent e)
    {
        this._structureView.formBuilder().setFormAttribute("action", _action.getText());
    }


    /**
     * Returns the same six names on every call, whether or not the form already has them.
     */
    ArrayList<String> missingAttributes()
    {
        ArrayList<String> attrs = new ArrayList<>();

        attrs.add("name");
        attrs.add("id");
        attrs.add("class");
        attrs.add("value");
        attrs.add("disabled");
        attrs.add("enctype");

        return attrs;
    }

    @FXML void clickAdd(MouseEvent e)
    {
        EscapersLogging.log("Request context menu");

        GTContextMenu menu = new GTContextMenu();

        // add all these attributes
        ArrayList<String> canadd = missingAttributes();                 // get all the missing attributes (this is used for quick adding of regular attributes).

        for (String s : canadd)
        {
            // A "-" entry becomes a separator instead of an attribute item.
            if (s.equals("-"))
            {
                menu.add(new GTContextMenuItem("-", null));
                continue;
            }

            // refreshOtherAttrs then clears _attrs and rebuilds it from the form's HTML, so the
            // row left on screen comes from the HTML, not from the editor made here.
            menu.add(new GTContextMenuItem("Add Attribute - " + s, () -> {
                        AerFormStructureComponentTextAttrEditor comp = addAttr(s);
                        comp.setValue();
                        refreshOtherAttrs();
                    }));
        }

        menu.add(new GTContextMenuItem("-", null));
        menu.add(new GTContextMenuItem("Add Another Attribute...", () -> {
                    addAttr();
                }));


        menu.show(e);
    }

    // add an attribute
    // this needs to pop up a new box.
    private void addAttr()
    {
        // the top part should be the attribute name. and then it can be the value.
        String s = AerDialogs.showTextEntryDialog("Please enter a name for the attribute",
                                                  "If you are inventing your own attribute, "+
                                                  "start the name with 'data-' to be HTML5 compliant.",
                                                  "data-myattr");

        // Cancelling the dialog returns null and leaves the form unchanged.
        if (s == null)
        {
            return;
        }

        // The new attribute starts with an empty value under the entered name.
        AerFormElementAttribute e = new AerFormElementAttribute(s,"");
        AerFormStructureComponentTextAttrEditor comp = addAttr(e);

        comp.setValue();

        refreshOtherAttrs();
    }


    @FXML void openMenu(MouseEvent e)
    {
        GTContextMenu menu = new GTContextMenu();

        menu.add(new GTContextMenuItem("Open PHP...", this::openPHP));

        menu.add(new GTContextMenuItem("Rename this Form...", this::renameForm));

        menu.add(new GTContextMenuItem("-", null));
        // Has no action of its own; its three children form the submenu.
        GTContextMenuItem generatemi = new GTContextMenuItem("Generate Action", null);
        menu.add(generatemi);

        // a submenu for this


        generatemi.children().add(new GTContextMenuItem("PHP Script to Email Form Results (GMail)", this::generateEmailScript));
        generatemi.children().add(new GTContextMenuItem("PHP Script to Save Form Results to a File", this::generateSaveFileScript));
        generatemi.children().add(new GTContextMenuItem("PHP Script to Store Form Results to a Database Table", this::generateStoreToDBScript));

        
        menu.show(e);
    }


    void generateStoreToDBScript()
    {
        // Unlike the other two templates, this editor needs setup() before it is shown as a sheet.
        AerInsertIntoDatabaseTableTemplateEditor c = (AerInsertIntoDatabaseTableTemplateEditor) Aer.AerApp.loadController(AerInsertIntoDatabaseTableTemplateEditor.class);
        c.setup();
        AerStageSheeting.showAsSheet(c, this.mainWindow());
    }

    void generateSaveFileScript()
    {
        AerStageSheeting.showAsSheet(Aer.AerApp.loadController(aer.AerSaveToFileScriptTemplateEditor.class), this.mainWindow());
    }

    void generateEmailScript()
    {
        AerStageSheeting.showAsSheet(Aer.AerApp.loadController(aer.AerGMailTemplateEditor.class), this.mainWindow());
    }

    String formName()
    {
        return this.structureView().currentFormName();
    }


    // get all the attributes of the form.
    private Iterable<AerFormElementAttribute> getAttrs()
    {
        // Parses the builder's full HTML again on each call and picks the form by its current
        // name.
        return AerHTMLParsing.allAttributesForForm(formName(), formBuilder().allHTML());
    }

    public void refreshForGeneration()
    {
        _forgeneration.getChildren().clear();

        // Only components with a name are listed, since only those are sent with the form.
        for (AerFormStructureComponent comp : getNamedElementsForGeneration())
        {
            addForGeneration(comp);
        }

        // refreshCheckedLabel counts _forgeneration's children, so it must run after the list is
        // rebuilt.
        this.refit();
        this.refreshCheckedLabel();
    }


    public void addForGeneration(AerFormStructureComponent c)
    {
        AerSelectElementForGenerationControl gen = (AerSelectElementForGenerationControl) Aer.AerApp.loadController(AerSelectElementForGenerationControl.class);

        // Storing the controller as user data lets getCheckedForGenerationFields recover it from
        // the node. Every child of _forgeneration must carry one.
        gen.rootView().setUserData(gen);

        gen.setRepresentedElementControl(c);

        _forgeneration.getChildren().add(gen.rootView());
    }


    public void refreshOtherAttrs()
    {
        // The attribute editors are rebuilt from the HTML rather than patched, so any row not
        // present in the parsed form disappears.
        _attrs.getChildren().clear();

        for(AerFormElementAttribute attr : getAttrs())
        {
            // only show the attributes that don't have their own controls
            if (shouldIncludeInOtherAttrs(attr))
            {
                addAttr(attr);
            }
        }

        this.refit();        
    }


    @Override
    public void refresh()
    {
        // Refreshes the name, action, method and other attributes, but not the generation list. It
        // calls refitNow directly instead of deferring.
        _prettyName.setText("Form (" + structureView().currentFormName() + ")");
        // An absent action reads as an empty string, which clears the field and, through the
        // listener, shows the hint.
        _action.setText(structureView().currentFormElement().attr("action"));

        // set getpost hint.
        updateGetPostTogglerFromHTML();

        // criteria is that not in [name, action, method] ...
        this.refreshOtherAttrs();

        this.refitNow();
    }


    AerFormStructureView structureView()
    {
        return this._structureView;
    }
    

    void setFormStructureView(AerFormStructureView t)
    {
        this._structureView = t;
    }

    private String findAction()
    {
        // the action attribute of the current <form> tag
        Element formele = this.structureView().currentFormElement();
        // Returns an empty string, not null, when the form has no action.
        return formele.attr("action");
    }

 
    void updateGetPost()
    {
        // A true toggler state writes POST; false writes GET.
        if (this._method.state())
        {
            this._structureView.formBuilder().setFormAttribute("method", "POST");
        }
        else
        {
            this._structureView.formBuilder().setFormAttribute("method", "GET");
        }
    }

    private void updateGetPostTogglerFromHTML()
    {
        // set the initial state, anyway.

        String getorpost = this.structureView().currentFormElement().attr("method");
        // The comparison ignores case, so "Post" or "POST" turns the toggler on. A missing method
        // reads as "" and therefore shows as GET.
        if (getorpost.toLowerCase().equals("post"))
        {
            this._method.setState(true);
        }
        else
        {
            // anything other than POST is shown as GET.
            this._method.setState(false);
        }
    }


    private boolean shouldIncludeInOtherAttrs(AerFormElementAttribute attr)
    {
        // name, action and method are edited through their own controls, so they are left out here.
        List<String> exclude = Arrays.asList("name", "action", "method");

        // The name is lowercased before the check, so for example "Action" is excluded just like
        // "action".
        return !exclude.contains(attr.attribute().toLowerCase());
    }

    private AerFormStructureComponentTextAttrEditor addAttr(AerFormElementAttribute attr)
    {
        // Each attribute gets its own editor, which is linked back to this panel both as the
        // whole-form component and as the structure component.
        AerFormStructureComponentTextAttrEditor e = (AerFormStructureComponentTextAttrEditor) Aer.AerApp.loadController(AerFormStructureComponentTextAttrEditor.class);

        e.setAttribute(attr);

        e.setWholeFormComponent(this);
        e.update();
        
        e.setStructureComponent(this);

        // The controller is kept as the node's user data, in the same way as for the generation
        // rows.
        e.rootView().setUserData(e);
        
        _attrs.getChildren().add(e.rootView());

        return e;
    }

    private AerFormStructureComponentTextAttrEditor addAttr(String s)
    {
        AerFormElementAttribute attr = new AerFormElementAttribute(s, "");
        return addAttr(attr);
    }

    @Override
    public AerFormStructureView formStructureView()
    {
        // Goes through the builder's own view rather than _structureView directly.
        return this.formBuilder().structureView();
    }


    private Iterable<AerFormStructureComponent> getNamedElementsForGeneration()
    {
        ArrayList<AerFormStructureComponent> comps = new ArrayList<>();

        for(AerFormStructureComponent comp : this.formStructureView().allElements())
        {
            if (comp.hasName())
            {
                comps.add(comp);
            }
        }

        return comps;
    }


    private void refreshCheckedLabel()
    {
        // show the note if nothing has a "name" attribute.
        if (_forgeneration.getChildren().size() == 0)
        {
            // The note shows only when the generation list is empty and is hidden otherwise.
            _checkFieldPane.setVisible(true);

            _checkFieldsNote.setText("There are no elements in this form with 'name' attributes. " +
                                     "Elements need to have 'name' attributes to be sent to the server.");

            return;
        }

        _checkFieldPane.setVisible(false);
    }

    ArrayList<AerSelectElementForGenerationControl> getCheckedForGenerationFields()
    {
        ArrayList<AerSelectElementForGenerationControl> c = new ArrayList<>();

        for (Node n : _forgeneration.getChildren())
        {
            // Relies on every child having been added by addForGeneration with its controller as
            // user data.
            AerSelectElementForGenerationControl g = (AerSelectElementForGenerationControl) n.getUserData();

            if (g.isChecked())
            {
                c.add(g);
            }
        }

        return c;
    }

    /**
     * Sets the field and writes the action to the form, the same as firing the field's action.
     */
    void setAction(String filename)
    {
        this._action.setText(filename);
        this.enterOnAction(null);
    }

    void refitNow()
    {
        // size to the attrs, the generation fields and the note, plus fixed padding.
        rootView().setMaxHeight(_attrs.getHeight() + 180 + _forgeneration.getHeight() + _checkFieldsNote.getHeight());
        rootView().setPrefHeight(_attrs.getHeight() + 180 + _forgeneration.getHeight() + _checkFieldsNote.getHeight());
        rootView().setMinHeight(_attrs.getHeight() + 180 + _forgeneration.getHeight() + _checkFieldsNote.getHeight());
    }


    private void hideOrShowActionHint()
    {
        if (_action.getText().equals(""))
        {
            EscapersAnimation.opacityTo(_actionHint, 1.0);
        }
        else
        {
            EscapersAnimation.opacityTo(_actionHint, 0.0);
        }
    }
}
