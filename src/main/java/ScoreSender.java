/*
 * Sends the player's score as one HTTP GET to the game's backend and shows the reply as text over
 * the menu picture, which the loop repaints while its screen is 3. Any key goes back to the main
 * menu.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

/**
 * Sends a score to the game's backend and shows its answer. Any key returns to the main menu.
 */
public final class ScoreSender extends FullCanvas
{
	DareDevil60 midlet;
	String message = "";

	public ScoreSender(DareDevil60 midlet)
	{
		this.midlet = midlet;
	}

	public void send(String details, String name)
	{
		// Set first, so a failed connection, a reply other than 200 or any exception leaves this
		// text on screen.
		message = "Sending failed";
		try
		{
			String url = (new StringBuffer()).append("http://www.acmegames.example/backend/submitscore.asp?game=DareDevil&name=").append(DareDevilCanvas.urlEncode(name)).append(details).toString();
			HttpConnection connection = (HttpConnection)Connector.open(url);
			if(connection.getResponseCode() == HttpConnection.HTTP_OK)
			{
				InputStream in = connection.openInputStream();
				StringBuffer answer = new StringBuffer();
				int ch;
				// Each byte read becomes one char, so the reply is shown byte for byte.
				while((ch = in.read()) != -1)
					answer.append((char)ch);
				in.close();
				message = answer.toString();
			}
			connection.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void paint(Graphics g)
	{
		g.drawImage(midlet.menu.menuImage, 0, 0, 20);
		TextPainter.drawText(g, message, 88, 100, 20, TextPainter.normalFont);
	}

	protected void keyPressed(int code)
	{
		midlet.menu.state = 2;
		midlet.controller.screen = 0;
		midlet.display.setCurrent(midlet.menu);
	}
}
