import java.util.Random;

/**
 * A computer rider in race mode, moved by the player's own rules. x is its place on the track
 * (the player's is trackOffset + 40), progress the same place within the lap on the scale the
 * progress strip uses for the player (distance + 40), and y the row it is drawn at, 119 on the
 * ground.
 */
public final class Rival
{
	private static Random random = new Random();

	int x;
	int progress;
	int y;
	int maxSpeed;
	/**
	 * Hundredths of a speed step gained each tick on the ground: 20 is the player's one step
	 * every 5 ticks.
	 */
	int acceleration;
	/**
	 * Chance out of 10 of a trick on each jump.
	 */
	int skill;
	int pose;
	int poseTimer;
	int flipFrame;
	int bikeFrame;
	boolean dustShown;
	int dustFrame;
	private int speed;
	private int speedTicks;
	private int airTicks;
	private boolean airborne;

	public void reset()
	{
		pose = 0;
		poseTimer = 0;
		flipFrame = 0;
		bikeFrame = 0;
		dustShown = false;
		dustFrame = 0;
		speed = 0;
		speedTicks = 0;
		airTicks = 0;
		airborne = false;
	}

	public void update()
	{
		// Wheels turn only on the ground, out of a pose and with no dust.
		if(!airborne && pose == 0 && !dustShown)
		{
			bikeFrame++;
			if(bikeFrame == 8)
				bikeFrame = 0;
		}
		if(dustShown)
		{
			dustFrame++;
			if(dustFrame == 10)
			{
				dustFrame = 0;
				dustShown = false;
			}
		}
		// drawBike ends the pose once its timer has run
		if(pose != 0)
			poseTimer++;
		if(!airborne)
		{
			// Acceleration 20 reaches 100 every 5 ticks, one speed step each time.
			speedTicks += acceleration;
			if(speedTicks >= 100)
			{
				speedTicks -= 100;
				if(speed < maxSpeed)
					speed++;
			}
		}
		// Half the speed in pixels a tick: speed 7 moves 3.
		int step = speed / 2;
		int distance = progress - 40;
		// Ramp climbs by lap distance, checked only on the ground.
		if(!airborne && (distance > 400 && distance <= 475 || distance > 2190 && distance <= 2265 || distance > 4052 && distance <= 4150))
		{
			// Climbing a ramp, tilted up as the player's frame 32 is
			y -= step;
			flipFrame = 32;
		}
		else
		if(!airborne && y < 119)
		{
			// Off the top of the ramp: level in the air for as long as the player's launch window
			airborne = true;
			flipFrame = 0;
			// Speed 8 stays level for 24 ticks before it falls.
			airTicks = 6 * speed / 2;
			if(random.nextInt(10) < skill)
				pose = 1 + random.nextInt(6);
		}
		else
		if(airborne)
		{
			if(airTicks > 0)
			{
				airTicks--;
			}
			else
			{
				y += step;
				if(y >= 119)
				{
					// A landing raises dust and keeps two thirds of the speed, as the player's does
					y = 119;
					airborne = false;
					dustShown = true;
					// Speed 9 lands at 6.
					speed = speed - speed / 3;
				}
			}
		}
		x += step;
		progress += step;
		// The lap is 5200; with the offset of 40 progress wraps from 5240 back to 40, while x
		// keeps growing.
		if(progress >= 5200 + 40)
			progress -= 5200;
	}
}
