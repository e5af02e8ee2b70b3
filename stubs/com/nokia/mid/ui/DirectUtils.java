// Stand-in for Nokia's UI API class of the same name, which no registry serves.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils
{
	/**
	 * The game asks for the DirectGraphics of its Graphics but calls none of its members.
	 */
	public static DirectGraphics getDirectGraphics(Graphics g)
	{
		// Ignores g, while Nokia's draws on it.
		return new DirectGraphics()
		{
		};
	}
}
