package aer;

import net.htmlparser.jericho.Attribute;

/**
 * @AerFormElementAttribute : Represents an attribute : can be used in classes
 *                          that extend AerFormElement, but also just as a
 *                          storage for a name value pair.
 */
class AerFormElementAttribute {
	/**
	 * _name can change through setAttribute(), and the owning element's lookups use the current
	 * name.
	 */
	private String _name, _value;
	private final AerFormElement _ele;

	/**
	 * @param _attribute
	 *            Creates an attribute from a Jericho Attribute.
	 */
	AerFormElementAttribute(Attribute _attribute) {
		// Attributes built without an element have a null _ele.
		_ele = null;
		_name = _attribute.getName();
		_value = _attribute.getValue();
	}

	/**
	 * @param name
	 *            Creates an Attribute from a Name->Value pair
	 * @param value
	 */
	AerFormElementAttribute(String name, String value) {
		_ele = null;
		_name = name;
		_value = value;
	}

	AerFormElement element() {
		return _ele;
	}

	AerFormElementAttribute(AerFormElement ele, String name, String value) {
		this._name = name;
		_value = value;
		_ele = ele;
	}

	String attribute() {
		return _name;
	}

	String value() {
		return _value;
	}

	void setValue(String v) {
		_value = v;
	}

	/**
	 * Only works for attributes built with an owning element. Otherwise _ele is null and this
	 * throws NullPointerException.
	 */
	void remove() {
		_ele.remove(this);

	}

	boolean isNeeson() {
		return AerFormElement.NeesonAttributeName.equals(_name);
	}

	void setAttribute(String res) {
		_name = res;
	}

	boolean isForGeneration() {
		return AerFormElement.AerForGenerationAttributeName.equals(_name);
	}
}
