/**
 * The game loop, about 15 ticks a second. screen says what a tick drives: 0 the menu (which also
 * keeps its music going), 1 the race and 3 the score sender.
 */
public final class Controller extends Thread
{
	DareDevil60 midlet;
	volatile int screen;
	volatile boolean running = true;

	public Controller(DareDevil60 midlet)
	{
		this.midlet = midlet;
	}

	public void run()
	{
		while(running)
		{
			// Any other value, such as the 2 the tests set, leaves the loop sleeping without
			// driving anything.
			switch(screen)
			{
				case 0:
					midlet.menu.resumeMusic();
					break;

				case 1:
					midlet.gameCanvas.tick();
					break;

				case 3:
					midlet.scoreSender.repaint();
					break;
			}
			try
			{
				// 66 ms gives about 15 ticks a second, plus however long the tick itself takes.
				Thread.sleep(66);
			}
			catch(InterruptedException ignored) { }
		}
	}
}
