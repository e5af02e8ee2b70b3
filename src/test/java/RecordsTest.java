/*
 * Drives the game through a practice race to check the five-entry score table. A score that beats
 * none leaves the table as it was, while one that beats an entry opens the user form. The form and
 * country screen then put the score at its rank. The table and the user details come back in a
 * freshly built Records. The tests run in name order and share the midlet's state, so each builds
 * on the one before and d reads what c saved.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecordsTest extends GameCase
{
	@Test
	public void a_noWithAScoreThatBeatsNoneReturnsToTheMenu()
	{
		toMainMenu();
		Records records = midlet.records;
		assertArrayEquals(new int[5], records.scores);
		assertEquals(0, records.raceUnlocked);
		assertEquals("", records.userInfo);
		// The race scores 600, which only ties the lowest entry, so it beats none and the table
		// must stay as it is.
		int best[] = {900, 800, 700, 650, 600};
		System.arraycopy(best, 0, records.scores, 0, 5);
		finishPracticeRace();
		assertEquals(600, race.score);
		press(FIRE, 29);
		press(RIGHT_SOFT, 2);
		assertArrayEquals(best, records.scores);
	}

	@Test
	public void b_noWithAScoreThatBeatsOneOpensTheForm()
	{
		// Here 600 beats 500 and 400, so the form opens, with submitScore still false.
		int scores[] = {900, 800, 500, 400, 300};
		System.arraycopy(scores, 0, midlet.records.scores, 0, 5);
		finishPracticeRace();
		press(FIRE, 29);
		menu.keyPressed(RIGHT_SOFT);
		await("the form", () -> midlet.display.getCurrent() == midlet.userForm);
		assertFalse(midlet.userForm.submitScore);
	}

	@Test
	public void c_formAndCountryScreenPutTheScoreInItsPlace()
	{
		UserForm form = midlet.userForm;
		form.nameField.setString("Ann");
		form.emailField.setString("ann@example.org");
		form.commandAction(form.okCommand, form);
		await("the country screen", () -> midlet.display.getCurrent() == menu && menu.state == 60);
		// The letter row wraps both ways over 26 letters: LEFT from 0 gives 25, and RIGHT gives 0
		// again.
		menu.keyPressed(LEFT);
		assertEquals(25, menu.letterIndex);
		menu.keyPressed(RIGHT);
		assertEquals(0, menu.letterIndex);
		for(int i = 0; i < 20; i++)
			menu.keyPressed(RIGHT);
		// Past the 15th letter the row scrolls, and the chosen one is the last shown
		Image image = paintMenu();
		assertTrue(count(image, 150, 28, 16, 14, TextPainter.smallHighlightFont.color) > 0);
		assertEquals(0, count(image, 0, 28, 150, 14, TextPainter.smallHighlightFont.color));
		// UP from the first country wraps to the last one in row 20, the letter the twenty RIGHT
		// presses reached.
		menu.keyPressed(UP);
		assertEquals("other", menu.countries[20][menu.countryIndex]);
		menu.keyPressed(DOWN);
		assertEquals(0, menu.countryIndex);
		for(int i = 0; i < 3; i++)
			menu.keyPressed(DOWN);
		press(FIRE, 2);
		Records records = midlet.records;
		// 600 goes in third, pushing 500 and 400 down and dropping 300.
		assertArrayEquals(new int[] {900, 800, 600, 500, 400}, records.scores);
		assertEquals("Ann", records.names[2]);
		assertEquals("Ann::ann@example.org::United Kingdom::", records.userInfo);
		assertEquals("&email=ann%40example.org&country=United%20Kingdom&score=600", form.details);
	}

	@Test
	public void d_topScoreListsTheFiveAndAllOfItSurvivesARestart()
	{
		choose(3);
		await("Top Score", () -> menu.state == 13);
		assertTrue(count(paintMenu(), 0, 74, 176, 120, 0xffffff) > 100);
		press(FIRE, 2);
		// A new Records reads the saved store again, so matching values show they survived.
		Records again = new Records();
		assertArrayEquals(midlet.records.names, again.names);
		assertArrayEquals(midlet.records.scores, again.scores);
		assertEquals(1, again.raceUnlocked);
		assertEquals(midlet.records.userInfo, again.userInfo);
		midlet.records = again;
		UserForm form = new UserForm(midlet);
		assertEquals("Ann", form.nameField.getString());
		assertEquals("ann@example.org", form.email);
		assertEquals("United Kingdom", form.country);
	}
}
