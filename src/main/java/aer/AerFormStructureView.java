package aer;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.jsoup.nodes.Element;

/**
 * The structure view of a form builder: a card for the current form of the edited HTML, then one
 * card per element of that form. A page with no form shows a card offering to insert one.
 */
public class AerFormStructureView extends AerController implements Initializable
{
    @FXML ScrollPane _scroller;
    @FXML VBox _stack;

    private AerFormBuilder _formBuilder;
    private AerWholeFormControl _wholeForm;
    private String _currentFormName;

    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        UIHelper.bindWidthToWidth(_stack, _scroller);
        UIHelper.preventHorizontalScrolling(_scroller);
    }

    /**
     * The view is already in the builder's panel by now, so it is sized to that panel here.
     */
    void setFormBuilder(AerFormBuilder formBuilder)
    {
        _formBuilder = formBuilder;
        UIHelper.bindSizeToPane(rootView(), (Region) rootView().getParent());
    }

    AerFormBuilder formBuilder()
    {
        return _formBuilder;
    }

    /**
     * Gives every form element a neeson, and the forms names when none has one, putting the HTML
     * back into the editor only when that changed it. Then the cards are built again from it.
     */
    void refreshStructure()
    {
        String html = formBuilder().allHTML();
        String marked = AerHTMLParsing.addNeesonsToFormElements(html);

        AerHTMLParsing parsing = new AerHTMLParsing();
        parsing.parse(marked);
        if (firstNamedForm(parsing) == null)
        {
            marked = AerHTMLParsing.giveFormsNames(marked);
        }

        if (!marked.equals(html))
        {
            formBuilder().editor().setText(marked);
        }
        rebuild(marked);
    }

    void refresh()
    {
        refreshStructure();
    }

    /**
     * Null when the page has no named form.
     */
    private static String firstNamedForm(AerHTMLParsing parsing)
    {
        for (AerFormElement form : parsing.findAllForms())
        {
            if (!form.getName().equals(""))
            {
                return form.getName();
            }
        }
        return null;
    }

    /**
     * Keeps the current form while the page still has it, otherwise takes the first named form.
     */
    private void rebuild(String html)
    {
        AerHTMLParsing parsing = new AerHTMLParsing();
        parsing.parse(html);
        if (_currentFormName == null || parsing.findForm(_currentFormName) == null)
        {
            _currentFormName = firstNamedForm(parsing);
        }

        _stack.getChildren().clear();
        _wholeForm = null;

        if (_currentFormName == null)
        {
            AerNoFormsInHTMLControl noforms = (AerNoFormsInHTMLControl) Aer.AerApp.loadController(AerNoFormsInHTMLControl.class);
            noforms.setStructureView(this);
            _stack.getChildren().add(noforms.rootView());
            return;
        }

        _wholeForm = (AerWholeFormControl) Aer.AerApp.loadController(AerWholeFormControl.class);
        _wholeForm.setFormStructureView(this);
        _stack.getChildren().add(_wholeForm.rootView());

        for (AerFormElement element : parsing.findAllFormElements(_currentFormName))
        {
            _stack.getChildren().add(newComponent(element).rootView());
        }

        // The generation list is made from the element cards, so it comes after them.
        _wholeForm.refresh();
        _wholeForm.refreshForGeneration();
    }

    private AerFormStructureComponent newComponent(AerFormElement element)
    {
        AerFormStructureComponent comp = (AerFormStructureComponent) Aer.AerApp.loadController(AerFormStructureComponent.class);
        comp.setFormStructureView(this);
        comp.setElement(element);
        comp.rootView().setUserData(comp);
        return comp;
    }

    String currentFormName()
    {
        return _currentFormName;
    }

    /**
     * Shows the form of that name.
     */
    void setCurrentFormName(String name)
    {
        _currentFormName = name;
        refresh();
    }

    /**
     * The current form as it is now in the editor's HTML.
     */
    Element currentFormElement()
    {
        AerHTMLParsing parsing = new AerHTMLParsing();
        parsing.parse(formBuilder().allHTML());
        return parsing.findForm(_currentFormName);
    }

    AerWholeFormControl wholeFormElement()
    {
        return _wholeForm;
    }

    /**
     * The element cards, in the order shown.
     */
    ArrayList<AerFormStructureComponent> allElements()
    {
        ArrayList<AerFormStructureComponent> comps = new ArrayList<>();
        for (Node n : _stack.getChildren())
        {
            if (n.getUserData() instanceof AerFormStructureComponent)
            {
                comps.add((AerFormStructureComponent) n.getUserData());
            }
        }
        return comps;
    }

    /**
     * Removes the card only; the caller has already taken the element out of the HTML.
     */
    void remove(AerFormStructureComponent comp)
    {
        _stack.getChildren().remove(comp.rootView());
        _wholeForm.refreshForGeneration();
    }

    void insertNewComponentAfterComponent(AerFormElementType type, AerFormStructureComponent comp)
    {
        insertNewComponent(type, _stack.getChildren().indexOf(comp.rootView()) + 1);
    }

    void insertNewComponentBeforeComponent(AerFormElementType type, AerFormStructureComponent comp)
    {
        insertNewComponent(type, _stack.getChildren().indexOf(comp.rootView()));
    }

    /**
     * The element's markup is already in the editor; it is found there by the type's neeson.
     */
    private void insertNewComponent(AerFormElementType type, int index)
    {
        AerHTMLParsing parsing = new AerHTMLParsing();
        parsing.parse(formBuilder().allHTML());
        AerFormStructureComponent comp = newComponent(parsing.formElementForNeeson(type.getNeeson(), _currentFormName));

        comp.rootView().setOpacity(0);
        _stack.getChildren().add(index, comp.rootView());
        EscapersAnimation.bloopIn(comp.rootView(), 0, .1);

        _wholeForm.refreshForGeneration();
    }
}
