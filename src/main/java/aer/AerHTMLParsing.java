/*
 * Edits form markup in two ways. The static methods work on the raw HTML string with Jericho. Each
 * call parses the string afresh, finds its target (an element by its neeson attribute, or a form
 * by its name attribute), splices text at the character offsets that parse reports and returns a
 * new string, so callers must pass each result into the next call. addNeesonsToFormElements is
 * meant to run first, so that those lookups have an attribute to match. The instance methods use
 * jsoup instead: parse stores a Document, and the find methods wrap matching elements in
 * AerFormElement objects tagged with their form's name.
 */
package aer;

import escapers.EscapersLogging;
import escapers.EscapersStrings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.htmlparser.jericho.Attribute;
import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.EndTag;
import net.htmlparser.jericho.Source;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class AerHTMLParsing
{
    /**
     * Parses the whole string on every call, so element positions are character offsets into
     * exactly this html; each splicing method below re-parses rather than reuse positions from an
     * earlier string.
     */
    static List<Element> allJerichoElementsForHTML(String html)
    {
        Source source=new Source(html);
        return source.getAllElements();
    }

    //Search through all HTML web page and add unique id (Neesons) to elements that need them
    static String addNeesonsToFormElements(String allHTML)
    {
        List<Element> elementList = allJerichoElementsForHTML(allHTML);
        // Working from the last element back means each insertion lands after every element still
        // to be handled, so their parsed positions stay valid. Going forwards, a 40-character
        // attribute inserted at offset 10 would move an element parsed at 100 to 140 before it was
        // edited.
        Collections.reverse(elementList);
        for(Element element : elementList) {
            if (elementIsOfNeesonsInterest(element)) {
                allHTML = applyNeeson(element, allHTML);
            }
        }
        return allHTML;
    }

    /**
     * Builds a fresh list on each call. The Jericho side matches these as start-tag prefixes,
     * while the jsoup side matches them as exact tag names.
     */
    public static ArrayList<String> elementTypesOfInterest()
    {
        ArrayList<String> s=new ArrayList<String>();
        s.add("input");
        s.add("textarea");
        s.add("submit");
        s.add("select");
        s.add("progress");
        return s;
    }

    private static boolean elementIsOfNeesonsInterest(Element element)
    {
        // The start tag is lowercased, as for forms, so "<INPUT" matches too.
        return elementTypesOfInterest().stream().anyMatch(tag -> element.getStartTag().toString().toLowerCase().startsWith("<" + tag));
    }

    /**
     * An element that already carries the attribute is left as it is, so running
     * addNeesonsToFormElements again on marked HTML adds no second id.
     */
    private static String applyNeeson(Element element,String allhtml)
    {
        if(element.getAttributeValue(AerHTMLElement.NeesonAttributeName)!=null)
        {
            EscapersLogging.log("Already has a Neesson");
            return allhtml;
        }
        return addAttribute(element,allhtml,AerHTMLElement.NeesonAttributeName, AerFormElement.generateNeeson());
    }

    /**
     * Inserts right after the tag name, which follows the element's "<" in any case. For
     * "<input type=x>" at 10 it inserts at 16. The spaces on both sides keep it from joining
     * neighbouring tokens.
     */
    private static String addAttribute(Element element,String allhtml,String name,String val) {
        int pos=element.getRowColumnVector().getPos();
        pos+=1;
        pos+=element.getName().length();
        StringBuilder sb=new StringBuilder(allhtml);
        sb.insert(pos, " " + createAttributeString(name, val) + " ");
        return sb.toString();
    }

    private static String createNeeson()
    {
        return createAttributeString(AerHTMLElement.NeesonAttributeName,EscapersStrings.randomString(25));
    }

    /**
     * The value goes between double quotes exactly as given, with no escaping.
     */
    private static String createAttributeString(String name,String val)
    {
        return name+"=\""+val+"\"";
    }

    static String modifyAttributeInHTML(AerFormElementAttribute attribute,String html)
    {
        String neeson=attribute.element().getNeeson();
        String attribute_name=attribute.attribute();
        String attribute_value=attribute.value();
        return modifyAttributeInHTML(neeson,attribute_name,attribute_value,html);
    }

    /**
     * Returns html unchanged when no element carries the neeson. When the attribute exists, its
     * text is cut out and name="value" is written at the same offset, so it keeps its place in the
     * tag; otherwise the attribute is added right after the tag name.
     */
    static String modifyAttributeInHTML(String neeson,String attribute_name,String attribute_value,String html)
    {
        Element element=findElementForNeeson(neeson,html);
        if(element != null)
        {
            Attribute jattr=element.getStartTag().getAttributes().get(attribute_name);
            if(jattr != null)
            {
                int pos=jattr.getRowColumnVector().getPos();
                int endpos=jattr.getEnd();
                html=EscapersStrings.replaceRangeWithString(html,pos,endpos,"");
                String newattr=attribute_name + "=\"" + attribute_value + "\"";
                return EscapersStrings.insertStringAtIndex(html,pos,newattr);
            }
            else
            {
                return addAttribute(element,html,attribute_name,attribute_value);
            }
        }
        return html;
    }

    static String removeAttributeFromHTML(AerFormElementAttribute attribute,String html)
    {
        Element element=findElementForNeeson(attribute.element().getNeeson(),html);
        if(element != null)
        {
            Attribute jattr=element.getStartTag().getAttributes().get(attribute.attribute());
            if(jattr == null)
            {
                return html;
            }
            int pos=jattr.getRowColumnVector().getPos();
            int endpos=jattr.getEnd();
            EscapersLogging.log("Found a Jericho for Neeson:  "+attribute.element().getNeeson()+" pos: "+pos+" end pos: "+endpos);
            return EscapersStrings.replaceRangeWithString(html, pos, endpos, "");
        }
        return html;
    }

    /**
     * The neeson must be present in html, because findElementForNeeson otherwise returns null and
     * ele.getBegin() then throws NullPointerException.
     */
    public static EscapersTextRange textRangeForElementWithNeeson(String neeson,String html)
    {
        Element ele=findElementForNeeson(neeson,html);
        return new EscapersTextRange(ele.getBegin(),ele.getEnd());
    }

    /**
     * Returns the first element in document order whose start tag has a matching neeson attribute,
     * or null. For elements without the attribute getAttributeValue gives null, which never equals
     * neeson, but neeson itself must not be null.
     */
    public static Element findElementForNeeson(String neeson,String html)
    {
        List<Element> eles=allJerichoElementsForHTML(html);
        for(Element ele : eles)
        {
            String testneeson=ele.getStartTag().getAttributeValue(AerFormElement.NeesonAttributeName);
            if(neeson.equals(testneeson))
            {
                return ele;
            }
        }
        return null;
    }

    /**
     * Replaces the whole attribute, name and value, with newname="value", taking the value from
     * the attribute object rather than from the HTML text. A missing element or attribute returns
     * html unchanged.
     */
    static String renameAttributeInHTML(AerFormElementAttribute attribute,String newname,String html)
    {
        Element element=findElementForNeeson(attribute.element().getNeeson(),html);
        if(element != null)
        {
            Attribute jattr=element.getStartTag().getAttributes().get(attribute.attribute());
            if(jattr == null)
            {
                return html;
            }
            int pos=jattr.getRowColumnVector().getPos();
            int endpos=jattr.getEnd();
            return EscapersStrings.replaceRangeWithString(html, pos, endpos, newname+"=\""+attribute.value()+"\"");
        }
        return html;
    }

    /**
     * Performs the same splice as modifyAttributeInHTML, but the target is the first form whose
     * name attribute equals formname; a miss is logged and html is returned unchanged.
     */
    static String modifyFormAttributeInHTML(String html,String formname,String attr,String val)
    {
        Element element=findFormElementForName(formname,html);
        if(element != null)
        {
            Attribute jattr=element.getStartTag().getAttributes().get(attr);
            if(jattr != null)
            {
                int pos=jattr.getRowColumnVector().getPos();
                int endpos=jattr.getEnd();
                html= EscapersStrings.replaceRangeWithString(html,pos,endpos,"");
                String newattr=attr + "=\"" + val + "\"";
                return EscapersStrings.insertStringAtIndex(html, pos, newattr);
            }
            else
            {
                return addAttribute(element, html, attr, val);
            }
        }
        EscapersLogging.log("Couldn't find form with name '"+formname+"'.");
        return html;
    }

    /**
     * Logs every start tag while scanning. Returns the first element starting with "<form" in any
     * case whose name attribute equals formname exactly, or null.
     */
    private static Element findFormElementForName(String formname,String html)
    {
        List<Element> eles=allJerichoElementsForHTML(html);
        for(Element ele : eles)
        {
            EscapersLogging.log(ele.getStartTag().toString().toLowerCase());
            if(ele.getStartTag().toString().toLowerCase().startsWith("<form"))
            {
                String testname=ele.getStartTag().getAttributeValue("name");
                EscapersLogging.log(testname+" - "+formname);
                if(formname.equals(testname))
                {
                    return ele;
                }
            }
        }
        return null;
    }


    /**
     * The form must exist, because a null from findFormElementForName makes the loop throw
     * NullPointerException. The attributes are wrapped in start-tag order.
     */
    static Iterable<AerFormElementAttribute> allAttributesForForm(String formName,String html)
    {
        ArrayList<AerFormElementAttribute> arr = new ArrayList<AerFormElementAttribute>();
        Element ele=findFormElementForName(formName,html);
        for(Attribute a : ele.getAttributes())
        {
            arr.add(new AerFormElementAttribute(a));
        }
        return arr;
    }

    /**
     * Only the attribute name is swapped. The cut runs from the attribute's start for
     * oldname.length() characters, so the equals sign and the value text stay as they are: for
     * name="x" at 30 renamed to id, characters 30 to 34 become id.
     */
    static String renameFormAttributeInHTML(String html,String formname,String oldname,String newname)
    {
        Element element=findFormElementForName(formname,html);
        if(element != null) {
            Attribute jattr=element.getStartTag().getAttributes().get(oldname);
            if(jattr == null)
            {
                return html;
            }
            int pos=jattr.getRowColumnVector().getPos();
            int endpos=pos + oldname.length();
            return EscapersStrings.replaceRangeWithString(html, pos, endpos, newname);
        }
        return html;
    }

    /**
     * Removes the attribute's text from its begin to its end offset; an unknown form or attribute
     * returns html unchanged.
     */
    static String removeFormAttributeFromHTML(String html,String formname,String attr)
    {
        Element element=findFormElementForName(formname,html);
        if(element != null && element.getStartTag().getAttributes().get(attr) != null)
        {
            Attribute jattr=element.getStartTag().getAttributes().get(attr);
            return EscapersStrings.replaceRangeWithString(html, jattr.getBegin(), jattr.getEnd(), "");
        }
        return html;
    }

    /**
     * Inserting at the element's start offset puts the text directly before its start tag. The
     * neeson must be present in html, or ele is null.
     */
    static String insertStringBeforeElementInHTML(AerFormElement element, String insertion,String html)
    {
        Element ele=findElementForNeeson(element.getNeeson(),html);
        return EscapersStrings.insertStringAtIndex(html,ele.getBegin(),insertion);
    }

    /**
     * With an end tag, the insertion goes after it, so the text follows the element's content; for
     * an element without one, such as input, Element.getEnd() marks where it stops.
     */
    static String insertStringAfterElementInHTML(AerFormElement element, String insertion,String html)
    {
        Element ele=findElementForNeeson(element.getNeeson(),html);
        int endofelement;
        if(ele.getEndTag() != null)
        {
            endofelement=ele.getEndTag().getEnd();
        }
        else
        {
            endofelement=ele.getEnd();
        }
        return EscapersStrings.insertStringAtIndex(html,endofelement,insertion);
    }

    /**
     * Inserting at the end tag's start makes the new bare-bones markup the form's last content.
     * The form must exist and must have an end tag; if either is null, a NullPointerException is
     * thrown.
     */
    static String addAtEndOfForm(String html,String formname,AerFormElementType type)
    {
        Element e=findFormElementForName(formname,html);
        EndTag endTag=e.getEndTag();
        int pos=endTag.getBegin();
        return EscapersStrings.insertStringAtIndex(html,pos,type.buildBareBones());
    }

    /**
     * Gives each form a name attribute (aerform1, aerform2 and so on) in document order, placed
     * directly after the tag name.
     */
    static String giveFormsNames(String html)
    {
        List<Element> allelements=allJerichoElementsForHTML(html);
        int i=1;
        // Positions come from the original HTML, so account for text already inserted
        int offset=0;
        for(Element ele : allelements)
        {
            if(ele.getStartTag().toString().toLowerCase().startsWith("<form"))
            {
                String nameattr=" name=\"aerform"+i+"\"";
                // 5 is the length of "<form". The text inserted for aerform1 is 16 characters, so
                // with forms parsed at 0 and 40 the second insertion goes at 40+5+16=61.
                html=EscapersStrings.insertStringAtIndex(html,ele.getStartTag().getBegin()+5+offset,nameattr);
                offset+=nameattr.length();
                i=i + 1;
            }
        }
        return html;
    }
    // J-SOUP STUFF
    // J-SOUP STUFF
    // J-SOUP STUFF
    // J-SOUP STUFF
    private Document _doc;

    /**
     * Stores the jsoup Document that every instance method below reads. Call it before them, and
     * again after the HTML changes, since the static string edits never touch it.
     */
    public void parse(String html)
    {
        _doc = Jsoup.parse(html);
    }


    /**
     * Wraps every form in the document, passing null as the form name.
     */
    public ArrayList<AerFormElement> findAllForms()
    {
        ArrayList<AerFormElement> elements = new ArrayList<AerFormElement>();
        Elements inputs = _doc.getElementsByTag("form");
        for (org.jsoup.nodes.Element input : inputs)
        {
            elements.add(new AerFormElement(input, null));
        }
        return elements;
    }

    public ArrayList<AerFormElement> findAllFormElements(String formname)
    {
        org.jsoup.nodes.Element formele = findForm(formname);
        return formElementsInForm(formele);
    }

    org.jsoup.nodes.Element findFirstForm()
    {
        Elements forms = _doc.getElementsByTag("form");
        if (forms.size() > 0)
        {
            return forms.get(0);
        }
        return null;
    }

    /**
     * Returns the first form whose name attribute equals formname, or null; the hasAttr check
     * skips unnamed forms.
     */
    public org.jsoup.nodes.Element findForm(String formname)
    {
        Elements forms = _doc.getElementsByTag("form");
        for (org.jsoup.nodes.Element form : forms)
        {
            if (form.hasAttr("name") && form.attr("name").equals(formname))
            {
                return form;
            }
        }
        return null;
    }

    /**
     * getAllElements includes the form itself as well as every descendant. Each element whose
     * lowercased tag name equals one of elementTypesOfInterest is wrapped together with the form's
     * name.
     */
    ArrayList<AerFormElement> formElementsInForm(org.jsoup.nodes.Element formele)
    {
        EscapersLogging.log("formElementsInForm  START");
        String formname = getFormName(formele);
        ArrayList<AerFormElement> elements = new ArrayList<AerFormElement>();
        Elements inputs = formele.getAllElements();
        for (org.jsoup.nodes.Element input : inputs)
        {
            for (String tag : AerHTMLParsing.elementTypesOfInterest())
            {
                if (input.tagName().toLowerCase().equals(tag))
                {
                    elements.add(new AerFormElement(input, formname));
                }
            }
        }
        EscapersLogging.log("formElementsInForm  END");
        return elements;
    }

    private String getFormName(org.jsoup.nodes.Element formele)
    {
        return formele.attr("name");
    }

    /**
     * Searches only inside the named form and returns the first element whose neeson attribute
     * matches, or null. The form must exist, since a null from findForm makes getAllElements
     * throw.
     */
    AerFormElement formElementForNeeson(String neeson, String formname)
    {
        org.jsoup.nodes.Element formele = findForm(formname);
        Elements inputs = formele.getAllElements();
        for (org.jsoup.nodes.Element input : inputs)
        {
            if (hasNeeson(input, neeson))
            {
                return new AerFormElement(input, formname);
            }
        }
        return null;
    }

    private boolean hasNeeson(org.jsoup.nodes.Element input, String neeson)
    {
        String testneeson = input.attr(AerFormElement.NeesonAttributeName);
        if (testneeson != null && testneeson.equals(neeson))
        {
            return true;
        }
        return false;
    }
}
