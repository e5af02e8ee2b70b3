/*
 * Walks the menu from the loading bar through the main menu's entries to Exit, checking the text
 * colours each screen paints. The methods run in name order on one game, so each starts where the
 * last stopped and the exit test comes last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameCase
{
	@Test
	public void a_loadingBarThenIntroThenFireOpensTheMainMenu()
	{
		assertEquals(0, menu.state);
		// The loop paints the bar; here the test paints it, 5 px a paint
		takeOverLoop();
		Image image = Image.createImage(176, 208);
		while(menu.loadProgress < 95)
		{
			menu.paint(image.getGraphics());
			assertEquals(0, menu.state);
		}
		// The bar fills one 8-px column per percent in black, so the black pixels divided by 8
		// give loadProgress.
		assertEquals(menu.loadProgress, count(image, 39, 194, 100, 8, 0) / 8);
		menu.paint(image.getGraphics());
		assertEquals(1, menu.state);
		// Hands the menu back to the loop's menu screen.
		midlet.controller.screen = 0;
		menu.keyPressed(FIRE);
		await("the main menu", () -> menu.state == 2);
	}

	@Test
	public void b_mainMenuWrapsAndOpensInstructionsAndAbout()
	{
		menu.keyPressed(UP);
		// UP from the first entry wraps to the last, 6, so the menu has seven entries.
		assertEquals(6, menu.menuIndex);
		menu.keyPressed(DOWN);
		assertEquals(0, menu.menuIndex);
		choose(1);
		await("Instructions", () -> menu.state == 11);
		press(FIRE, 2);
		choose(5);
		await("About", () -> menu.state == 15);
		press(FIRE, 2);
	}

	@Test
	public void c_soundEntryToggles()
	{
		choose(2);
		await("Sound OFF", () -> menu.state == 2 && "Sound OFF".equals(menu.mainMenu[2]));
		assertEquals(1, menu.soundState);
		// The highlight stays on entry 2, so a second FIRE toggles the sound back.
		menu.keyPressed(FIRE);
		await("Sound ON", () -> menu.state == 2 && "Sound ON".equals(menu.mainMenu[2]));
		assertEquals(0, menu.soundState);
	}

	@Test
	public void d_everyMenuScreenShowsItsText()
	{
		takeOverLoop();
		int screens[][] = {
			// state, and the area that must show the normal colour
			{2, 60, 80, 176, 20}, {3, 60, 80, 176, 20}, {11, 60, 60, 176, 140}, {15, 60, 64, 176, 120}, {14, 0, 80, 176, 120}, {29, 0, 64, 176, 140}
		};
		// The count reads each row's state, top and height, and scans the full 176-px width.
		for(int i = 0; i < screens.length; i++)
		{
			menu.state = screens[i][0];
			menu.menuIndex = 0;
			Image image = paintMenu();
			assertTrue("text in state " + screens[i][0], count(image, 0, screens[i][2], 176, screens[i][4], TextPainter.normalFont.color) > 20);
			// With menuIndex 0 the highlight sits in the band from y 60 and nowhere below y 80.
			if(screens[i][0] == 2 || screens[i][0] == 3)
			{
				assertTrue("highlighted entry", count(image, 0, 60, 176, 20, TextPainter.highlightFont.color) > 20);
				assertEquals("only one highlight", 0, count(image, 0, 80, 176, 120, TextPainter.highlightFont.color));
			}
		}
		menu.state = 60;
		Image image = paintMenu();
		assertTrue("title and countries", count(image, 0, 0, 176, 190, TextPainter.smallFont.color) > 50);
		assertTrue("chosen letter and country", count(image, 0, 30, 176, 40, TextPainter.smallHighlightFont.color) > 10);
		assertTrue("scroll markers", count(image, 0, 30, 176, 20, TextPainter.highlightFont.color) > 5);
		// Restores the main menu and the loop for the tests after this one.
		menu.state = 2;
		midlet.controller.screen = 0;
	}

	@Test
	public void z_exitStopsTheLoop() throws Exception
	{
		choose(6);
		assertExited();
	}
}
