// Stand-in for the game's online backend at www.acmegames.example, a game's server that can't be
// had here. It keeps the scores sent to it in memory and answers the scorecard request in the
// form the game reads. Start it with the port to listen on, and point the game at it with
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreBackend
{
	private final List<String> names = new ArrayList<String>();
	private final List<Integer> scores = new ArrayList<Integer>();

	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]));
	}

	/**
	 * Listens on 127.0.0.1 at the port (0 for a free one) until the server is stopped.
	 */
	public static HttpServer start(int port) throws IOException
	{
		final ScoreBackend backend = new ScoreBackend();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/backend/submitscore.asp", exchange -> backend.answer(exchange, backend.submit(query(exchange))));
		server.createContext("/backend/globalhighscore1.asp", exchange -> backend.answer(exchange, backend.scorecard()));
		server.start();
		return server;
	}

	private static Map<String, String> query(HttpExchange exchange) throws IOException
	{
		Map<String, String> values = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for(String pair : (query == null ? "" : query).split("&"))
		{
			int eq = pair.indexOf('=');
			if(eq > 0)
				values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return values;
	}

	/**
	 * Keeps the score in its place, best first, and answers with its rank.
	 */
	private synchronized String submit(Map<String, String> values)
	{
		int score;
		try
		{
			score = Integer.parseInt(values.get("score"));
		}
		catch(NumberFormatException ex)
		{
			return "No score sent";
		}
		int rank = 0;
		while(rank < scores.size() && scores.get(rank) >= score)
			rank++;
		names.add(rank, String.valueOf(values.get("name")));
		scores.add(rank, score);
		return "Score sent, rank " + (rank + 1);
	}

	/**
	 * Ten rows, the best first and empty ones below, each ending in "~~", then "{" and the count.
	 */
	private synchronized String scorecard()
	{
		StringBuilder text = new StringBuilder();
		for(int i = 0; i < 10; i++)
		{
			if(i < scores.size())
				text.append(i + 1).append(". ").append(names.get(i)).append(" ").append(scores.get(i));
			text.append("~~");
		}
		return text.append("{10").toString();
	}

	private void answer(HttpExchange exchange, String text) throws IOException
	{
		byte[] body = text.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
