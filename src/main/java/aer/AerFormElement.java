/*
 * Wraps a form control as a list of name/value attributes held in the inherited attrs() list. The
 * list is either copied from a parsed jsoup element or started empty with only a generated neeson.
 * Every read and write searches that list for the first attribute with a matching name. inputType
 * maps the lowercased type attribute and tag name to the integer codes below, and buildInFull
 * renders the control back into one input tag.
 */
package aer;

import escapers.EscapersStrings;

import java.util.ArrayList;

import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Element;

/**
 * AerFormElement : The base class for all form elements, whether within forms
 * or not
 */
class AerFormElement extends AerHTMLElement {

	/**
	 * Codes returned by inputType; TEXTAREA, SELECT and progress are matched on the tag name, the
	 * others on the type attribute.
	 */
	static int TEXTFIELD = 1, PASSWORDFIELD = 2, CHECKBOX = 3, SUBMITBUTTON = 4, RADIOBUTTON = 5,
			TEXTAREA = 50, // recognised by its tag
			FILE = 501, // recognised by its type
			search = 6, email = 7, url = 8, tel = 9, number = 10, range = 11, date = 12, month = 13, week = 14,
			time = 15, datetime = 16, datetime_local = 17, color = 18,

			SELECT = 60,

			progress = 99;

	/**
	 * Builds a new list on each call, so every entry gets its own neeson; entries with "-" in all
	 * three fields sit between the groups.
	 */
	static ArrayList<AerFormElementType> allSupportedTypes() {
		ArrayList<AerFormElementType> types = new ArrayList<>();
		types.add(new AerFormElementType("Text Field", "input", "text"));
		types.add(new AerFormElementType("Password Field", "input", "password"));
		types.add(new AerFormElementType("Checkbox", "input", "checkbox"));
		types.add(new AerFormElementType("Radio Button", "input", "radio"));
		types.add(new AerFormElementType("Button", "input", "button"));
		types.add(new AerFormElementType("File Request", "input", "file"));
		types.add(new AerFormElementType("Hidden Field", "input", "hidden"));

		types.add(new AerFormElementType("-", "-", "-"));
		types.add(new AerFormElementType("Submit Button", "input", "submit"));

		types.add(new AerFormElementType("-", "-", "-"));
		types.add(new AerFormElementType("Date (HTML 5)", "input", "date"));
		types.add(new AerFormElementType("Color (HTML 5)", "input", "color"));
		types.add(new AerFormElementType("E Mail (HTML 5)", "input", "email"));
		types.add(new AerFormElementType("Time (HTML 5)", "input", "time"));
		types.add(new AerFormElementType("Date/Time Local (HTML 5)", "input", "datetime-local"));
		types.add(new AerFormElementType("Date/Time (HTML 5)", "input", "datetime"));
		types.add(new AerFormElementType("Progress (HTML 5)", "input", "progress"));
		types.add(new AerFormElementType("URL (HTML 5)", "input", "url"));
		types.add(new AerFormElementType("Telephone (HTML 5)", "input", "tel"));
		types.add(new AerFormElementType("Number (HTML 5)", "input", "number"));
		types.add(new AerFormElementType("Range (HTML 5)", "input", "range"));
		types.add(new AerFormElementType("Month (HTML 5)", "input", "month"));
		types.add(new AerFormElementType("Search (HTML 5)", "input", "search"));
		types.add(new AerFormElementType("E-Mail (HTML 5)", "input", "email"));

		return types;
	}

	static String generateNeeson() {
		return EscapersStrings.randomString(25);
	}

	/**
	 * Copies each jsoup attribute, in order, into this object's own list without adding a neeson,
	 * so markup that lacks one gets one on the first getNeeson call.
	 */
	AerFormElement(Element input, String form_name) {
		setElement(input);
		Attributes attrs = input.attributes();
		for (Attribute attr : attrs) {
			attrs().add(new AerFormElementAttribute(this, attr.getKey(), attr.getValue()));
		}
	}

	AerFormElement() {
		inventNeeson();
	}

	/**
	 * Reading can write: if there is no neeson attribute, a random one is stored and returned, and
	 * later calls return that same value.
	 */
	String getNeeson() {
		if (getAttr(NeesonAttributeName) == null) {
			return inventNeeson();
		}
		return getAttr(NeesonAttributeName).value();
	}

	/**
	 * Builds the html for this element as a single input tag with its name, type,
	 * value and neeson.
	 */
	String buildInFull() {
		// Format indexes put the name first although it is the fourth argument; absent attributes
		// render as empty quotes, e.g. name="age" type="text" value="".
		return String.format("<input name=\"%4$s\" type=\"%1$s\" value=\"%2$s\" " + NeesonAttributeName
				+ "=\"%3$s\"/>\n", typeString(), valueString(), getNeeson(), getName());
	}

	int inputType() {
		{
			// The first match wins, so a textarea with type="password" reports PASSWORDFIELD. A
			// missing type reads as "" and falls through to TEXTFIELD. Example:
			// type="DATETIME-LOCAL" lowercases to datetime-local and returns 17.
			if (typeStringLower().equals("file"))
				return FILE;
			if (typeStringLower().equals("checkbox"))
				return CHECKBOX;
			if (typeStringLower().equals("radio"))
				return RADIOBUTTON;
			if (typeStringLower().equals("password"))
				return PASSWORDFIELD;
			if (tagStringLower().equals("textarea"))
				return TEXTAREA;
			if (tagStringLower().equals("select"))
				return SELECT;
			if (typeStringLower().equals("submit"))
				return SUBMITBUTTON;
			if (typeStringLower().equals("search"))
				return search;
			if (typeStringLower().equals("email"))
				return email;
			if (typeStringLower().equals("url"))
				return url;
			if (typeStringLower().equals("tel"))
				return tel;
			if (typeStringLower().equals("number"))
				return number;
			if (typeStringLower().equals("range"))
				return range;
			if (typeStringLower().equals("date"))
				return date;
			if (typeStringLower().equals("month"))
				return month;
			if (typeStringLower().equals("time"))
				return time;
			if (typeStringLower().equals("datetime-local"))
				return datetime_local;
			if (typeStringLower().equals("datetime"))
				return datetime;
			if (typeStringLower().equals("color"))
				return color;
			if (tagStringLower().equals("progress"))
				return progress;

			return TEXTFIELD;
		}
	}

	String valueString() {
		return getAttrString("value");
	}

	String getName() {
		return getAttrString("name");
	}

	String typeStringLower() {
		return getAttrString("type").toLowerCase();
	}

	String typeString() {
		return getAttrString("type");
	}

	void setName(String name) {
		setAttr("name", name);

	}

	/**
	 * Case-sensitive linear search; returns null when no attribute matches.
	 */
	private AerFormElementAttribute getAttr(String name) {
		for (AerFormElementAttribute attr : attrs()) {
			if (attr.attribute().equals(name)) {
				return attr;
			}
		}

		return null;
	}

	/**
	 * Updates the first match in place, so setName never adds a second name attribute.
	 */
	private void setAttr(String n, String v) {
		AerFormElementAttribute attr = getAttr(n);
		if (attr == null)
			attrs().add(new AerFormElementAttribute(this, n, v));
		else
			attr.setValue(v);
	}

	/**
	 * Absent attributes read as "", so typeStringLower needs no null check.
	 */
	private String getAttrString(String n) {
		AerFormElementAttribute attr = getAttr(n);
		if (attr == null)
			return "";
		else
			return attr.value();

	}

	void rebuildForHTML() {
	}

	private String tagStringLower() {
		return getElement().tagName().toLowerCase();
	}

	boolean hasNeeson() {
		return getAttr(NeesonAttributeName) != null;
	}

	/**
	 * Returns the same candidate list whatever is already present; textareas also get "-" followed
	 * by rows, cols and wrap.
	 */
	ArrayList<String> missingAttributes() {
		ArrayList<String> attrs = new ArrayList<>();

		attrs.add("name");
		attrs.add("id");
		attrs.add("class");

		attrs.add("value");
		attrs.add("disabled");
		attrs.add("type");
		attrs.add("maxlength");
		attrs.add("size");

		if (inputType() == TEXTAREA) {
			attrs.add("-");
			attrs.add("rows");
			attrs.add("cols");
			attrs.add("wrap");
		}

		return attrs;
	}

	/**
	 * List.remove uses equals, which AerFormElementAttribute does not override, so only this exact
	 * object is removed.
	 */
	void remove(AerFormElementAttribute attr) {
		attrs().remove(attr);
	}

	/**
	 * Always appends, even when the name already exists, and lookups then see only the first
	 * match.
	 */
	AerFormElementAttribute addNewAttribute(String name) {
		String val = "";
		if (name.equals("name"))
			val = "changeme";
		AerFormElementAttribute newAttr = new AerFormElementAttribute(this, name, val);
		attrs().add(newAttr);
		return newAttr;
	}

	AerFormElementAttribute getAttribute(String name) {
		for (AerFormElementAttribute attr : attrs()) {
			if (attr.attribute().equals(name))
				return attr;
		}
		return null;

	}

	private String inventNeeson() {
		String neeson = EscapersStrings.randomString();
		setAttr(NeesonAttributeName, neeson);
		return neeson;
	}
}
