/*
 * Plays practice from its start to the finish, then race mode with its rivals, then the pause keys
 * and the pause menu's exit. The methods run in name order on one game: each starts on the screen
 * the last one left, and the exit test comes last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTest extends GameCase
{
	@Test
	public void a_practiceStartsFromTheMainMenuAndTheLoopDrivesIt()
	{
		toMainMenu();
		choose(0);
		await("bike selection", () -> menu.state == 10);
		press(FIRE, 19);
		// Race mode is still locked, so DOWN leaves the mode on Practice.
		menu.keyPressed(DOWN);
		assertEquals("Race stays locked", 0, menu.raceMode);
		menu.keyPressed(FIRE);
		await("the race", () -> midlet.display.getCurrent() == race);
		assertEquals(1, midlet.controller.screen);
		// 53 is the code of the 5 key.
		race.keyPressed(53);
		assertTrue(race.started);
		assertEquals(0, race.speed);
		// The first 5 starts the race, the next accelerates
		race.keyPressed(53);
		// The loop still drives the race here, so this waits in real time.
		await("the bike moving", () -> race.distance > 0);
	}

	@Test
	public void b_practiceRampsTricksFallsAndLapsToTheFinish()
	{
		// From here on the test ticks the race itself.
		takeOverLoop();
		// First ramp: climb, leave the ground, a trick that pays when its pose ends, a clean landing
		rideUntil("the first ramp", () -> race.airborne);
		assertTrue(race.bikeY < 119);
		// 49, the 1 key, starts pose 1 in the air.
		race.keyPressed(49);
		assertEquals(1, race.pose);
		int score = race.score;
		rideUntil("the trick's end", () -> race.pose == 0);
		assertEquals(score + 20, race.score);
		rideUntil("the landing", () -> !race.airborne);
		assertEquals(0, race.fallState);
		assertTrue(race.dustShown);
		// Second ramp: 4 leans back into a flip, which pays once
		rideUntil("the second ramp", () -> race.airborne);
		race.keyPressed(52);
		score = race.score;
		rideUntil("the landing", () -> !race.airborne);
		assertEquals(score + 50, race.score);
		assertEquals(0, race.fallState);
		// Third ramp: landing in a pose is a fall, which resets after 25 ticks
		rideUntil("the third ramp's descent", () -> race.airborne && !race.launched);
		// 51, the 3 key, starts a pose on the way down that is still held at the landing.
		race.keyPressed(51);
		rideUntil("the landing", () -> !race.airborne);
		assertEquals(1, race.fallState);
		assertEquals(0, race.speed);
		// Counting the landing's tick as the first, 24 more leave the fall in place and the 25th
		// ends it.
		for(int i = 1; i < 25; i++)
			tick();
		assertEquals(1, race.fallState);
		tick();
		assertEquals(0, race.fallState);
		assertEquals(119, race.bikeY);
		// After a fall the bike waits for 5 to go again.
		race.keyPressed(53);
		score = race.score;
		rideUntil("the second lap", () -> race.lap == 2);
		assertEquals(score + 100, race.score);
		// 6 leans forward into a flip, which pays once
		rideUntil("the first ramp", () -> race.airborne);
		race.keyPressed(54);
		score = race.score;
		rideUntil("the landing", () -> !race.airborne);
		assertEquals(score + 55, race.score);
		assertEquals(0, race.fallState);
		score = race.score;
		rideUntil("the third lap", () -> race.lap == 3);
		assertEquals(score + 200, race.score);
		rideUntil("the finish", () -> race.finished);
		assertEquals(4, race.lap);
		// Lap 3 paid 200, and the finish pays a further 300: 500 over the score before lap 3.
		assertEquals(score + 500, race.score);
		rideUntil("the score screen", () -> midlet.display.getCurrent() == menu);
		assertEquals(32, menu.state);
		assertEquals(0, midlet.controller.screen);
		// The unlock is recorded only when FIRE leaves the score screen for the submit question.
		assertEquals(0, midlet.records.raceUnlocked);
		press(FIRE, 29);
		assertEquals(1, midlet.records.raceUnlocked);
	}

	@Test
	public void c_raceModeRivalsStartStaggeredJumpAndComeRound()
	{
		// LEFT_SOFT on the submit question opens the form, whose Back returns to the main menu.
		menu.keyPressed(LEFT_SOFT);
		midlet.userForm.commandAction(midlet.userForm.backCommand, midlet.userForm);
		await("the main menu", () -> menu.state == 2);
		choose(0);
		await("bike selection", () -> menu.state == 10);
		menu.keyPressed(RIGHT);
		menu.keyPressed(RIGHT);
		press(FIRE, 19);
		// Race is unlocked now, so DOWN switches to race mode.
		menu.keyPressed(DOWN);
		assertEquals(1, menu.raceMode);
		menu.keyPressed(FIRE);
		await("the race", () -> midlet.display.getCurrent() == race);
		takeOverLoop();
		Rival rivals[] = {race.rival1, race.rival2, race.rival3};
		int starts[] = {10, 30, 60};
		for(int i = 0; i < 3; i++)
		{
			// The rivals start staggered at 10, 30 and 60 on the ground row, 119, with x and
			// progress equal.
			assertEquals(starts[i], rivals[i].x);
			assertEquals(starts[i], rivals[i].progress);
			assertEquals(119, rivals[i].y);
		}
		// Rival 2 tricks on every jump; with the player on its white bike its pose still ends
		race.rival2.skill = 10;
		race.keyPressed(53);
		race.keyPressed(53);
		boolean jumped[] = new boolean[3], landed[] = new boolean[3], cameRound[] = new boolean[3];
		boolean tricked = false, trickEnded = false;
		for(int t = 0; t < 1200; t++)
		{
			// In Rival.update, progress drops only at the lap wrap, so a drop marks coming round.
			int before[] = {race.rival1.progress, race.rival2.progress, race.rival3.progress};
			tick();
			for(int i = 0; i < 3; i++)
			{
				jumped[i] |= rivals[i].y < 119;
				// A landing shows as the ground row with dust, after a jump.
				landed[i] |= jumped[i] && rivals[i].y == 119 && rivals[i].dustShown;
				cameRound[i] |= rivals[i].progress < before[i];
				// y falls while climbing and is clamped to 119 on landing, so it never passes
				// below the ground row.
				assertTrue(rivals[i].y <= 119);
			}
			tricked |= race.rival2.pose != 0;
			trickEnded |= tricked && race.rival2.pose == 0;
		}
		for(int i = 0; i < 3; i++)
		{
			// x never wraps, so passing 5200 means more than a lap travelled.
			assertTrue("rival " + (i + 1) + " moved", rivals[i].x > 5200);
			assertTrue("rival " + (i + 1) + " jumped", jumped[i]);
			assertTrue("rival " + (i + 1) + " landed", landed[i]);
			assertTrue("rival " + (i + 1) + " came round", cameRound[i]);
		}
		// Skill 10 makes every jump a trick, since nextInt(10) is always below 10; the pose must
		// also end.
		assertTrue(trickEnded);
	}

	@Test
	public void d_softKeysPauseAndLeaveToThePauseMenu()
	{
		// RIGHT_SOFT toggles the pause: a paused tick moves nothing and paints PAUSE.
		race.keyPressed(RIGHT_SOFT);
		int distance = race.distance;
		tick();
		assertEquals(distance, race.distance);
		assertTrue("PAUSE", count(paintRace(), 5, 80, 166, 20, TextPainter.normalFont.color) > 20);
		race.keyPressed(RIGHT_SOFT);
		tick();
		assertNotEquals(distance, race.distance);
		distance = race.distance;
		// Continue Game returns to the race where it was
		race.keyPressed(LEFT_SOFT);
		await("the pause menu", () -> midlet.display.getCurrent() == menu);
		assertEquals(3, menu.state);
		assertEquals("Continue Game", menu.mainMenu[0]);
		menu.keyPressed(FIRE);
		await("the race again", () -> midlet.display.getCurrent() == race && midlet.controller.screen == 1);
		takeOverLoop();
		// The race resumes where it was, and the loop may have moved it on since.
		assertTrue(race.distance >= distance);
		// Main menu, whose first entry continues the race
		race.keyPressed(LEFT_SOFT);
		choose(2);
		await("the main menu", () -> menu.state == 2);
		assertEquals(0, menu.menuIndex);
		assertEquals("Continue Game", menu.mainMenu[0]);
		menu.keyPressed(FIRE);
		await("the race again", () -> midlet.display.getCurrent() == race && midlet.controller.screen == 1);
		// New Game goes to bike selection
		race.keyPressed(LEFT_SOFT);
		choose(1);
		await("bike selection", () -> menu.state == 10);
		// Waits a while so that any pending resume would have taken the display back to the race.
		pause(200);
		assertSame(menu, midlet.display.getCurrent());
		assertFalse(race.resumeRequested);
	}

	@Test
	public void z_exitFromThePauseMenuStopsTheLoop() throws Exception
	{
		// From bike selection: the mode choice, Practice, the race, and then its pause menu, whose
		// entry 3 exits.
		press(FIRE, 19);
		menu.keyPressed(FIRE);
		await("the race", () -> midlet.display.getCurrent() == race);
		race.keyPressed(LEFT_SOFT);
		choose(3);
		assertExited();
	}
}
