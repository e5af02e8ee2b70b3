import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Asks for the player's name and email after a race. OK goes on to the country screen (menu
 * state 60), Back to the main menu. submitScore says whether the score is to be sent.
 */
public final class UserForm extends Form implements CommandListener
{
	DareDevil60 midlet;
	boolean submitScore;
	String name;
	String email;
	String country;
	/**
	 * What the score submission sends besides the name: email, country and score, URL-encoded.
	 */
	String details;
	TextField nameField;
	TextField emailField;
	Command okCommand = new Command("OK", Command.OK, 1);
	Command backCommand = new Command("Back", Command.BACK, 1);

	public UserForm(DareDevil60 midlet)
	{
		super("Your details");
		this.midlet = midlet;
		// userInfo is "name::email::country::", or empty before the first save
		String parts[] = {
			"", "", ""
		};
		String info = midlet.records.userInfo;
		// Takes at most three parts; with fewer "::" the rest stay empty.
		for(int i = 0; i < 3 && info.indexOf("::") != -1; i++)
		{
			parts[i] = info.substring(0, info.indexOf("::"));
			info = info.substring(info.indexOf("::") + 2);
		}
		name = parts[0];
		email = parts[1];
		country = parts[2];
		// Names are limited to 20 characters, emails to 50.
		nameField = new TextField("Name", name, 20, TextField.ANY);
		emailField = new TextField("Email", email, 50, TextField.EMAILADDR);
		append(nameField);
		append(emailField);
		addCommand(okCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable)
	{
		if(command == okCommand)
		{
			// Only OK takes the fields; Back leaves name and email as they were.
			name = nameField.getString();
			email = emailField.getString();
			midlet.menu.state = 60;
		}
		else
		{
			midlet.menu.state = 2;
		}
		midlet.display.setCurrent(midlet.menu);
	}

	/**
	 * Puts the race's score among the five under the player's name where it beats one, pushing
	 * the lower ones down, and builds details.
	 */
	public void save()
	{
		int score = midlet.gameCanvas.score;
		Records records = midlet.records;
		for(int i = 0; i < 5; i++)
		{
			// Strictly greater, so a tie goes below the older score, and a score that beats none
			// is not entered.
			if(score > records.scores[i])
			{
				// Shifts from the bottom up so no entry is overwritten before it moves; the fifth
				// drops out.
				for(int j = 4; j > i; j--)
				{
					records.names[j] = records.names[j - 1];
					records.scores[j] = records.scores[j - 1];
				}
				records.names[i] = name;
				records.scores[i] = score;
				break;
			}
		}
		try
		{
			// urlEncode can throw IOException; then details keeps its previous value.
			details = (new StringBuffer()).append("&email=").append(DareDevilCanvas.urlEncode(email)).append("&country=").append(DareDevilCanvas.urlEncode(country)).append("&score=").append(score).toString();
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
	}
}
