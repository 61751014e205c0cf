package aer;

import javafx.scene.text.Font;

/**
 * Little wrapper to return the fonts used by the controls.
 */

class AerFonts
{
	/**
	 * Both fonts use size 13.1, and each call returns a new Font.
	 */
	static Font regularFont()
	{
		return new Font(13.1);
	}

	static Font boldFont()
	{
		return new Font("System Bold", 13.1);
	}
}
