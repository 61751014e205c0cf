/*
 * Reads the system highlight colour: a fixed colour on Windows, and elsewhere JSON from the native
 * helper with R, G, B and A entries read as doubles.
 */
package aer;

import java.util.Hashtable;

import javafx.scene.paint.Color;

public class AerNative {

	static Color getHighlightColor() {
		
		if (OsUtils.isWindows())
			return Color.web("#3333FF");

		String highlightcolor = AerDialogs.getMiscMacInfo("HIGHLIGHTCOLOUR");

		Hashtable h = (Hashtable) JsonHelper.getObject(highlightcolor, Hashtable.class);

		// Color.color needs each of the four values between 0 and 1.
		return Color.color((Double)h.get("R"), (Double)h.get("G"), (Double)h.get("B"), (Double)h.get("A"));
	}
	
	
}
