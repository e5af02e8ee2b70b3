import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;

/**
 * Starts the game headless in MicroEmulator, once a JVM (each test class has a JVM of its own),
 * and plays it as a player would: keys go to the canvases and the game's loop drives them, or the
 * test ticks the race itself where the loop would take too long.
 */
public abstract class GameCase
{
	/**
	 * Codes as the canvases receive them; digit keys come as their characters, so 53 is '5'.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static DareDevil60 midlet;
	static DareDevilCanvas menu;
	static RaceCanvas race;

	@BeforeClass
	public static void startGame()
	{
		System.setProperty("java.awt.headless", "true");
		org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "DareDevil60"});
		midlet = (DareDevil60)org.microemu.MIDletBridge.getCurrentMIDlet();
		menu = midlet.menu;
		race = midlet.gameCanvas;
	}

	static void await(String what, BooleanSupplier condition)
	{
		// Ten seconds, enough for several loop ticks and an HTTP round trip.
		long end = System.currentTimeMillis() + 10000;
		while(!condition.getAsBoolean())
		{
			if(System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			// Polls every 5 ms, well under one 66 ms tick.
			pause(5);
		}
	}

	static void pause(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch(InterruptedException e)
		{
			// Unchecked, so the lambdas and helpers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	static void toMainMenu()
	{
		// State 2 if an earlier test already left the intro.
		await("the intro", () -> menu.state == 1 || menu.state == 2);
		menu.keyPressed(FIRE);
		await("the main menu", () -> menu.state == 2);
	}

	/**
	 * Presses key and waits for the loop's repaint to show state.
	 */
	static void press(int key, int state)
	{
		menu.keyPressed(key);
		await("state " + state, () -> menu.state == state);
	}

	/**
	 * Moves the main menu's highlight to entry and selects it.
	 */
	static void choose(int entry)
	{
		// DOWN wraps after the last entry, so any entry is reached.
		while(menu.menuIndex != entry)
			menu.keyPressed(DOWN);
		menu.keyPressed(FIRE);
	}

	/**
	 * Takes the game from the loop, so that the test ticks and paints it: the loop idles on a
	 * screen it does not drive.
	 */
	static void takeOverLoop()
	{
		// Screen 2 is none the loop drives.
		midlet.controller.screen = 2;
		// Longer than one sleep, so a tick already under way finishes first.
		pause(150);
		race.serviceRepaints();
	}

	/**
	 * One tick of the race, with the repaint that it asks for.
	 */
	static void tick()
	{
		race.tick();
		race.serviceRepaints();
	}

	static void rideUntil(String what, BooleanSupplier condition)
	{
		// 3000 ticks are over three minutes of play at the loop's rate.
		for(int i = 0; !condition.getAsBoolean(); i++)
		{
			if(i == 3000)
				fail("the race never reached " + what);
			tick();
		}
	}

	/**
	 * From the main menu: Start Game, the bike, Practice, and the race to its finish, pressing 5
	 * to start and after a fall. Ends on the score screen.
	 */
	static void finishPracticeRace()
	{
		choose(0);
		await("bike selection", () -> menu.state == 10);
		press(FIRE, 19);
		menu.keyPressed(FIRE);
		await("the race", () -> midlet.display.getCurrent() == race && midlet.controller.screen == 1);
		takeOverLoop();
		race.keyPressed(53);
		rideUntil("the finish", () -> {
			// Presses 5 whenever lean is -2, as it is after a fall.
			if(race.lean == -2)
				race.keyPressed(53);
			return midlet.display.getCurrent() == menu;
		});
		await("the score screen", () -> menu.state == 32);
	}

	static Image paintMenu()
	{
		// 176 by 208 is the screen size every paint assumes.
		Image image = Image.createImage(176, 208);
		menu.paint(image.getGraphics());
		return image;
	}

	static Image paintRace()
	{
		Image image = Image.createImage(176, 208);
		race.paint(image.getGraphics());
		return image;
	}

	/**
	 * Exit: destroyApp has stopped the loop, and notifyDestroyed has told the host.
	 */
	static void assertExited() throws Exception
	{
		midlet.controller.join(5000);
		assertFalse(midlet.controller.isAlive());
		// Read by reflection, as the field is private to the MIDlet class.
		java.lang.reflect.Field destroyed = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
		destroyed.setAccessible(true);
		assertTrue(destroyed.getBoolean(midlet));
	}

	/**
	 * How many pixels of the area x, y, w, h the image shows in colour rgb.
	 */
	static int count(Image image, int x, int y, int w, int h, int rgb)
	{
		int pixels[] = new int[w * h];
		image.getRGB(pixels, 0, w, x, y, w, h);
		int n = 0;
		for(int i = 0; i < pixels.length; i++)
			if((pixels[i] & 0xffffff) == rgb)
				n++;
		return n;
	}
}
