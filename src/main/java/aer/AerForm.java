/*
 * Keeps form elements in insertion order, including duplicates. elements() returns the backing
 * list itself.
 */
package aer;

import java.util.ArrayList;

public class AerForm
{
	private ArrayList<AerFormElement> _elements = new ArrayList();

	void addElement(AerFormElement ele)
	{
		_elements.add(ele);
	}

	Iterable<AerFormElement> elements()
	{
		return _elements;
	}
}
