/*
 * Checks that palette recolouring gives a PNG that still decodes, in the new colour, that bike
 * selection cycles through four colours, and that practice and race mode draw each rider in its
 * colour. The methods run in name order on the one running game, each starting from the screen the
 * last one left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.zip.CRC32;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BikeTest extends GameCase
{
	static final int YELLOW = 0xffff00, BLUE = 0x00caca, WHITE = 0xffffff, GREEN = 0x06ff06;

	@Test
	public void a_recolouredPngDecodesInTheNewColour() throws Exception
	{
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/bike.png"));
		byte png[] = new byte[in.available()];
		in.readFully(png);
		int palette[] = new int[16];
		palette[4] = 0x123456;
		// Every palette entry but 4 becomes black, and the assertion below expects each pixel of
		// the decoded image in entry 4's colour.
		byte recoloured[] = PaletteUtil.recolor(png.clone(), palette);
		assertEquals(png.length, recoloured.length);
		Image image = Image.createImage(recoloured, 0, png.length);
		assertEquals(image.getWidth() * image.getHeight(), count(image, 0, 0, image.getWidth(), image.getHeight(), 0x123456));
		// The PLTE chunk follows the signature and IHDR; its CRC covers its type and data
		int plte = 8 + 12 + 13;
		// Only the low two bytes of the big-endian length are read, enough for a palette of at
		// most 256 entries, 768 bytes.
		int length = (recoloured[plte + 2] & 0xff) << 8 | recoloured[plte + 3] & 0xff;
		CRC32 crc = new CRC32();
		crc.update(recoloured, plte + 4, 4 + length);
		int stored = plte + 8 + length;
		long expected = crc.getValue();
		// The stored CRC is big-endian, so the top byte of the CRC32 value comes first.
		for(int k = 0; k < 4; k++)
			assertEquals((byte)(expected >>> (24 - 8 * k)), recoloured[stored + k]);
	}

	@Test
	public void b_bikeSelectionWrapsThroughFourColoursAndPracticeDrawsTheChosenOne()
	{
		toMainMenu();
		choose(0);
		await("bike selection", () -> menu.state == 10);
		// The fifth colour checks the wrap: after four RIGHT presses, index 0 and yellow come
		// back.
		int colours[] = {YELLOW, BLUE, WHITE, GREEN, YELLOW};
		for(int i = 0; i < colours.length; i++)
		{
			assertEquals(i % 4, menu.bikeIndex);
			assertEquals("bike " + i, 48 * 38, count(paintMenu(), 64, 101, 48, 38, colours[i]));
			menu.keyPressed(RIGHT);
		}
		// Five RIGHT presses left index 1, and two LEFTs wrap it through 0 to 3, green.
		menu.keyPressed(LEFT);
		menu.keyPressed(LEFT);
		assertEquals(3, menu.bikeIndex);
		press(FIRE, 19);
		menu.keyPressed(FIRE);
		await("the race", () -> midlet.display.getCurrent() == race);
		takeOverLoop();
		// The player's bike, drawn in the chosen green.
		assertTrue(count(paintRace(), 46, 133, 40, 20, GREEN) > 100);
	}

	@Test
	public void c_raceModeDrawsEveryRiderInItsOwnColour()
	{
		race.keyPressed(LEFT_SOFT);
		choose(1);
		await("bike selection", () -> menu.state == 10);
		menu.keyPressed(LEFT);
		menu.keyPressed(LEFT);
		assertEquals(1, menu.bikeIndex);
		// Race unlocked, as a practice score of 500 does
		midlet.records.raceUnlocked = 1;
		press(FIRE, 19);
		menu.keyPressed(DOWN);
		menu.keyPressed(FIRE);
		await("the race", () -> midlet.display.getCurrent() == race);
		takeOverLoop();
		// The rivals start on the player and hide it: rival 1 takes the stock colour the player left
		Image image = paintRace();
		assertTrue(count(image, 17, 133, 8, 20, YELLOW) > 100);
		assertTrue(count(image, 37, 133, 8, 20, WHITE) > 100);
		assertTrue(count(image, 94, 133, 10, 20, GREEN) > 100);
		race.keyPressed(53);
		// The first 5 starts the race and the second accelerates.
		race.keyPressed(53);
		Rival rivals[] = {race.rival1, race.rival2, race.rival3};
		rideUntil("the rivals ahead", () -> {
			for(int i = 0; i < 3; i++)
				if(Math.abs(rivals[i].x - race.trackOffset - race.bikeX) < 60)
					return false;
			return race.flipFrame == 0 && race.bikeY == 119;
		});
		assertTrue(count(paintRace(), 46, 133, 40, 20, BLUE) > 100);
	}
}
