import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: it creates the menu, the race, the records, the player's form, the score sender and
 * the loop that drives them, once, and starts on the menu.
 */
public final class DareDevil60 extends MIDlet
{
	Display display;
	DareDevilCanvas menu;
	RaceCanvas gameCanvas;
	Controller controller;
	Records records;
	UserForm userForm;
	ScoreSender scoreSender;

	protected void startApp()
	{
		// startApp runs again after a pause, so everything is created and the loop started only
		// once.
		if(display != null)
			return;
		display = Display.getDisplay(this);
		// Records must exist before UserForm, whose constructor reads records.userInfo.
		records = new Records();
		menu = new DareDevilCanvas(this);
		gameCanvas = new RaceCanvas(this);
		userForm = new UserForm(this);
		scoreSender = new ScoreSender(this);
		controller = new Controller(this);
		display.setCurrent(menu);
		controller.start();
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		// The loop stops once its current tick and sleep are done.
		controller.running = false;
	}
}
