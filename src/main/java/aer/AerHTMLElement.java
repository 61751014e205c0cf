package aer;

import java.util.ArrayList;

import org.jsoup.nodes.Element;

/**
 * AerHTMLElement : an element of the edited HTML, as parsed by jsoup, with its attributes kept as
 * a list that the structure view edits.
 */
class AerHTMLElement
{
    /**
     * The unique id Aer writes into each form element so an edit can find it again in the HTML.
     * Lower case, as jsoup lowers attribute names.
     */
    static final String NeesonAttributeName = "data-neeson";

    /**
     * Remembers whether the element takes part in generated scripts ("true" or "false").
     */
    static final String AerForGenerationAttributeName = "data-forgeneration";

    private Element _element;

    private final ArrayList<AerFormElementAttribute> _attrs = new ArrayList<>();

    void setElement(Element element)
    {
        _element = element;
    }

    Element getElement()
    {
        return _element;
    }

    /**
     * The live list: adding or removing here changes the element's attributes.
     */
    ArrayList<AerFormElementAttribute> attrs()
    {
        return _attrs;
    }
}
