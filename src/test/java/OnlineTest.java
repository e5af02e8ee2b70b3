/*
 * Plays the online features against a local HTTP server: fetching the global scorecard, sending a
 * score after a practice race, both again with the server stopped, and a scorecard answer that
 * arrives in two pieces. The methods run in name order and share one game and one backend, which
 * the third test stops.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest extends GameCase
{
	static HttpServer backend;

	@BeforeClass
	public static void startBackend() throws IOException
	{
		// JUnit runs the base class's startGame first; port 0 lets the system pick a free port,
		// which is read back for the proxy setting.
		backend = ScoreBackend.start(0);
		// Naming the local server as the HTTP proxy sends the game's requests for its fixed
		// backend URL there.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.getAddress().getPort()));
	}

	@Test
	public void a_globalScorecardFetchesPagesAndReturns()
	{
		toMainMenu();
		choose(4);
		await("the info screen", () -> menu.state == 14);
		// RIGHT_SOFT leaves the info screen for the main menu without fetching anything.
		press(RIGHT_SOFT, 2);
		choose(4);
		await("the info screen", () -> menu.state == 14);
		// LEFT_SOFT fetches the scorecard and shows it as state 28.
		press(LEFT_SOFT, 28);
		assertEquals(10, menu.globalScores.length);
		// Seven presses each way stop at page 5 and page 0, the two ends for ten rows.
		for(int i = 0; i < 7; i++)
			menu.keyPressed(DOWN);
		assertEquals(5, menu.scorePage);
		for(int i = 0; i < 7; i++)
			menu.keyPressed(UP);
		assertEquals(0, menu.scorePage);
		press(FIRE, 2);
	}

	@Test
	public void b_sentScoreShowsTheAnswerAndJoinsTheScorecard()
	{
		sendAfterARace("Bo");
		assertEquals("Score sent, rank 1", midlet.scoreSender.message);
		Image image = Image.createImage(176, 208);
		midlet.scoreSender.paint(image.getGraphics());
		assertTrue(count(image, 0, 100, 176, 20, TextPainter.normalFont.color) > 20);
		leaveTheSender();
		choose(4);
		await("the info screen", () -> menu.state == 14);
		press(LEFT_SOFT, 28);
		// The scorecard now starts with the name sent and the race's score, and the following row
		// is empty.
		assertEquals("1. Bo 600", menu.globalScores[0]);
		assertEquals("", menu.globalScores[1]);
		press(FIRE, 2);
	}

	@Test
	public void c_withTheBackendDownBothReturnToTheMenu()
	{
		// With the server down, the scorecard key returns straight to the main menu and the send
		// shows its failure text.
		backend.stop(0);
		choose(4);
		await("the info screen", () -> menu.state == 14);
		press(LEFT_SOFT, 2);
		sendAfterARace("Cy");
		assertEquals("Sending failed", midlet.scoreSender.message);
		leaveTheSender();
	}

	@Test
	public void d_aShortScorecardSentInPiecesIsShownAndTheKeysStayFree() throws IOException
	{
		CountDownLatch sent = new CountDownLatch(1), rest = new CountDownLatch(1);
		HttpServer pieces = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pieces.createContext("/backend/globalhighscore1.asp", exchange -> {
			// The first 11 bytes are exactly the first row and its separator; the rest waits for
			// the test's signal, up to 5 seconds.
			byte body[] = "1. Al 900~~2. Bo 800~~3. Cy 700~~{3".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body, 0, 11);
			out.flush();
			sent.countDown();
			try
			{
				rest.await(5, TimeUnit.SECONDS);
			}
			catch(InterruptedException e) { }
			out.write(body, 11, body.length - 11);
			out.close();
		});
		pieces.start();
		System.setProperty("http.proxyPort", String.valueOf(pieces.getAddress().getPort()));
		choose(4);
		await("the info screen", () -> menu.state == 14);
		// The key returns at once, while the rest of the answer is still to come
		menu.keyPressed(LEFT_SOFT);
		assertEquals(14, menu.state);
		await("the first piece", () -> sent.getCount() == 0);
		// Gives the game time with only the first piece before the rest is sent.
		pause(300);
		rest.countDown();
		await("the scorecard", () -> menu.state == 28);
		assertEquals("3. Cy 700", menu.globalScores[2]);
		// A three-row answer leaves the later rows null, and only three rows are painted.
		assertNull(menu.globalScores[3]);
		Image image = paintMenu();
		assertTrue("the third row", count(image, 0, 134, 176, 15, TextPainter.normalFont.color) > 0);
		assertEquals("no fourth or fifth row", 0, count(image, 0, 154, 176, 36, TextPainter.normalFont.color));
		press(FIRE, 2);
		pieces.stop(0);
	}

	/**
	 * A practice race, Yes to the submit question, the form and the country screen's fire.
	 */
	static void sendAfterARace(String name)
	{
		finishPracticeRace();
		// FIRE on the score screen opens the submit question, and LEFT_SOFT answers Yes.
		press(FIRE, 29);
		menu.keyPressed(LEFT_SOFT);
		await("the form", () -> midlet.display.getCurrent() == midlet.userForm);
		assertTrue(midlet.userForm.submitScore);
		midlet.userForm.nameField.setString(name);
		// Calls the form's listener directly, as pressing OK would.
		midlet.userForm.commandAction(midlet.userForm.okCommand, midlet.userForm);
		await("the country screen", () -> midlet.display.getCurrent() == menu && menu.state == 60);
		menu.keyPressed(FIRE);
		await("the sender", () -> midlet.display.getCurrent() == midlet.scoreSender);
		// On screen 3 the loop repaints the sender.
		assertEquals(3, midlet.controller.screen);
	}

	static void leaveTheSender()
	{
		midlet.scoreSender.keyPressed(FIRE);
		await("the main menu", () -> midlet.display.getCurrent() == menu && menu.state == 2);
		assertEquals(0, midlet.controller.screen);
	}
}
