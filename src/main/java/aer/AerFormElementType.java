package aer;

public class AerFormElementType {
	private final String _prettyname;
	private final String _tagname;
	private final String _type;
	private String _neeson = null;
	private String _name;

	AerFormElementType(String prettyname, String tagname, String type) {
		_prettyname = prettyname;
		_tagname = tagname;
		_type = type;
		// Each instance gets a fresh neeson, so every call to allSupportedTypes() yields new
		// values.
		_neeson = AerFormElement.generateNeeson();
		_name = "";
	}

	public String getTagName() {
		return _tagname;
	}

	public String getType() {
		return _type;
	}

	/**
	 * Like the three-argument constructor, but also gives the new field a name.
	 */
	AerFormElementType(String prettyname, String tagname, String type, String name) {
		_prettyname = prettyname;
		_tagname = tagname;
		_type = type;
		_neeson = AerFormElement.generateNeeson();
		// name must not be null, because buildBareBones() calls length() on it.
		_name = name;
	}

	public String getNeeson() {
		return _neeson;
	}

	public String prettyName() {
		return _prettyname;
	}

	/**
	 * Omits empty type or name but keeps their spaces, giving for example <input data-neeson="x"
	 * type="text" ></input>.
	 */
	String buildBareBones() {
		String typestring = "";
		String namestring = "";
		if (_type.length() > 0)
			typestring = "type=\"" + _type + "\"";
		if (_name.length() > 0)
			namestring = "name=\"" + _name + "\"";
		return "\n\n<" + _tagname + " " + AerFormElement.NeesonAttributeName + "=\"" + _neeson + "\" " + typestring + " " + namestring + "></" + _tagname + ">\n\n";
	}

	String getName() {
		return _name;
	}
}
