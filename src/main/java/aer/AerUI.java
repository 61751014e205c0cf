package aer;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.paint.Color;

class AerUI
{
	

	/**
	 * Colour used in Windows for various reasons.
	 */
	static Color windowsBackgroundColor()
	{
		return Color.web("#EFEFEF");
	}


	/**
	 * This basically just needs to return the same colour as Windows ...
	 * 
	 * @return
	 */
	static Color macBackgroundColor()
	{
		// Shares the Windows colour, so getBackgroundColor yields the same value on both
		// platforms.
		return windowsBackgroundColor();
	}

	
	/**
	 * Returns a background colour appropriate for the platform.
	 */
	static Color getBackgroundColor()
	{
		if (OsUtils.isMac())
		{
			return macBackgroundColor();
		}

		return windowsBackgroundColor();
	}

	
	static Background backgroundColor()
	{
		// No corner radii and no insets, so the fill covers the whole region.
		return new Background(new BackgroundFill(getBackgroundColor(), CornerRadii.EMPTY, Insets.EMPTY));		
	}

	
	static Color macBlue()
	{
		return Color.web(macBlueAsString());	
	}
	
	
	/**
	 * Installs a tooltip with the given text on the node.
	 * 
	 * @param n
	 * @param s
	 */
	static void applyTooltip(Node n, String s)
	{
		Tooltip t = new Tooltip(s);
		Tooltip.install(n, t);
	}
	
	
	/**
	 * Single source of the blue, so macBlue and this string always agree.
	 */
	static String macBlueAsString()
	{
		return "#0389CC";
	}



}
