/*
 * Checks the static text rewrites of AerHTMLParsing against a small page of two unnamed forms. The
 * first form holds an action, a text input and a textarea, and the second holds only a select.
 * Each test first runs addNeesonsToFormElements and giveFormsNames over the raw text. It then
 * parses the result so findForm and findAllFormElements can reach the forms by the names aerform1
 * and aerform2, and the elements by their neeson. The edits go back through the static methods,
 * which take and return the page as a String rather than changing the parsed tree.
 */
package aer;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

class AerHTMLParsingTest
{
    /**
     * The forms hold two fields and one field, so the counts below tell them apart; neither form
     * has a name attribute, so the aerform names can only come from giveFormsNames.
     */
    private static final String PAGE = "<html><body><form action=\"a.php\"><input type=\"text\" name=\"who\">"
            + "<textarea name=\"note\"></textarea></form><form><select name=\"s\"></select></form></body></html>";

    @Test
    void formsAndTheirElementsAreNamedOnceAndFound()
    {
        String html = AerHTMLParsing.giveFormsNames(AerHTMLParsing.addNeesonsToFormElements(PAGE));
        // A second run of addNeesonsToFormElements over prepared text must return it unchanged, so
        // the step can safely be repeated.
        assertEquals(html, AerHTMLParsing.addNeesonsToFormElements(html));
        // Forms are numbered from 1 in document order: the form with the action becomes aerform1
        // and the form with the select becomes aerform2.
        assertTrue(html.contains("name=\"aerform1\"") && html.contains("name=\"aerform2\""));

        AerHTMLParsing parsing = new AerHTMLParsing();
        parsing.parse(html);
        assertEquals(2, parsing.findAllForms().size());
        ArrayList<AerFormElement> elements = parsing.findAllFormElements("aerform1");
        assertEquals(2, elements.size());
        assertEquals("who", elements.get(0).getName());
        // Elements come back in document order, so index 1 is the textarea, whose inputType is the
        // TEXTAREA constant.
        assertEquals(AerFormElement.TEXTAREA, elements.get(1).inputType());
        assertEquals(1, parsing.findAllFormElements("aerform2").size());
        assertNull(parsing.findForm("nosuchform"));
    }

    @Test
    void attributesAreChangedAddedRenamedAndRemovedInTheText()
    {
        // The neeson is read from a parsed copy, but the edits go into html, which has neesons and
        // no form names yet; the neeson alone finds the element.
        String html = AerHTMLParsing.addNeesonsToFormElements(PAGE);
        AerHTMLParsing parsing = new AerHTMLParsing();
        parsing.parse(AerHTMLParsing.giveFormsNames(html));
        String neeson = parsing.findAllFormElements("aerform1").get(0).getNeeson();

        // An existing attribute has its value replaced in place, so who disappears, while
        // maxlength, absent from the input, is added.
        html = AerHTMLParsing.modifyAttributeInHTML(neeson, "name", "whom", html);
        html = AerHTMLParsing.modifyAttributeInHTML(neeson, "maxlength", "5", html);
        assertTrue(html.contains("name=\"whom\"") && html.contains("maxlength=\"5\""));
        assertFalse(html.contains("name=\"who\""));

        // Form names are added only now, because modifyFormAttributeInHTML finds the form by its
        // aerform name.
        html = AerHTMLParsing.modifyFormAttributeInHTML(AerHTMLParsing.giveFormsNames(html), "aerform1", "action", "b.php");
        assertTrue(html.contains("action=\"b.php\""));
        // Renaming keeps the value, so action="b.php" becomes target="b.php".
        html = AerHTMLParsing.renameFormAttributeInHTML(html, "aerform1", "action", "target");
        assertTrue(html.contains("target=\"b.php\""));
        // A neeson that matches no element leaves the text exactly as it was.
        assertEquals(html, AerHTMLParsing.modifyAttributeInHTML("unknown", "name", "x", html));
    }

    @Test
    void tagsWrittenInUpperCaseAreEditedAsInLowerCase()
    {
        // The results are checked through parsed attr values rather than by searching the text, so
        // the case in which tags are written back does not matter.
        String html = AerHTMLParsing.giveFormsNames(AerHTMLParsing.addNeesonsToFormElements(
                "<FORM><INPUT type=\"text\" name=\"who\"></FORM>"));
        html = AerHTMLParsing.modifyFormAttributeInHTML(html, "aerform1", "action", "b.php");
        AerHTMLParsing parsing = new AerHTMLParsing();
        parsing.parse(html);
        assertEquals("b.php", parsing.findForm("aerform1").attr("action"));

        String neeson = parsing.findAllFormElements("aerform1").get(0).getNeeson();
        html = AerHTMLParsing.modifyAttributeInHTML(neeson, "name", "whom", html);
        html = AerHTMLParsing.modifyAttributeInHTML(neeson, "maxlength", "5", html);
        parsing.parse(html);
        Element input = parsing.findForm("aerform1").selectFirst("input");
        assertEquals("whom", input.attr("name"));
        assertEquals("5", input.attr("maxlength"));
    }
}
