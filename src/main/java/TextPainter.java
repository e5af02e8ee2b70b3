import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the menus' text in the phone's own fonts. A style is a font and a colour: normalFont and
 * highlightFont read on the dark menu screens, smallFont and smallHighlightFont on the light grey
 * country screen, where highlightFont also reads.
 */
public final class TextPainter
{
	static final TextPainter normalFont = new TextPainter(Font.STYLE_PLAIN, Font.SIZE_MEDIUM, 0xffffff);
	static final TextPainter highlightFont = new TextPainter(Font.STYLE_BOLD, Font.SIZE_MEDIUM, 0xff6600);
	static final TextPainter smallFont = new TextPainter(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0x000000);
	static final TextPainter smallHighlightFont = new TextPainter(Font.STYLE_BOLD, Font.SIZE_SMALL, 0xcc0000);

	Font font;
	int color;

	private TextPainter(int style, int size, int color)
	{
		// All styles share the proportional face; only style, size and colour differ.
		font = Font.getFont(Font.FACE_PROPORTIONAL, style, size);
		this.color = color;
	}

	static void drawText(Graphics g, String text, int x, int y, int anchor, TextPainter style)
	{
		drawSpacedText(g, text, x, y, anchor, 0, style);
	}

	/**
	 * Every caller gives x as the centre of the text and y as its top, whatever the anchor says.
	 * spacing is added between characters.
	 */
	static void drawSpacedText(Graphics g, String text, int x, int y, int anchor, int spacing, TextPainter style)
	{
		g.setFont(style.font);
		g.setColor(style.color);
		// One spacing per gap: width 30, 4 chars and spacing 2 give 36, so left is x - 18. Empty
		// text draws nothing.
		int left = x - (style.font.stringWidth(text) + spacing * (text.length() - 1)) / 2;
		for(int i = 0; i < text.length(); i++)
		{
			// Drawn one char at a time so spacing can go between them; each is anchored top left.
			g.drawChar(text.charAt(i), left, y, Graphics.TOP | Graphics.LEFT);
			left += style.font.charWidth(text.charAt(i)) + spacing;
		}
	}
}
