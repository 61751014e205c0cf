/*
 * Maps column text to a width; setting the same key again replaces the earlier width.
 */
package aer;

import java.util.HashMap;

class AerTableSettings {
	
	HashMap<String, Double> _colWidths = new HashMap<String, Double>();

	void setColWidth(String text, double width) {
		_colWidths.put(text, width);
	}

}
