/*
 * Runs a side-scrolling motorbike race inside a 176-pixel-wide area. tick advances the race by one
 * step and then requests a repaint. paint draws the whole scene and heads-up display from the same
 * fields, and keyPressed changes those fields for throttle, lean, trick poses, pause and leaving
 * to the menu. startRace has to run before a race: it resets lap, score and clock, loads the bike
 * images (recoloured through palettes for some choices), and then calls resetRace. In raceMode 1,
 * three Rival objects are updated every tick and drawn beside the player, each with a colour set
 * different from the player's.
 */
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class RaceCanvas extends FullCanvas
{
	
	/**
	 * Set when key -6 hands the display back to the menu.
	 */
	boolean resumeRequested;
	/**
	 * Toggled by key -7. While it is true, tick only repaints and paint draws nothing but the
	 * pause bar.
	 */
	boolean paused;
	/**
	 * Set when the lap count reaches 4. From then on paint draws only goImage, and tick counts
	 * finishTimer up to the return to the menu.
	 */
	boolean finished;
	/**
	 * True from a ramp lip until launchTimer reaches 6 * speed / 2. While it is true, the ramp
	 * climbing, falling and tilt branches in tick are all skipped, so the bike keeps its height.
	 */
	boolean launched;
	/**
	 * True from a launch until the bike lands back at y 119. The trick keys and the in-air flip
	 * scoring work only while it is set.
	 */
	boolean airborne;
	/**
	 * Landing dust. It is shown for 10 ticks while dustFrame runs from 0 to 9.
	 */
	boolean dustShown;
	/**
	 * False until the first press of key 5 or -5. Until then tick only repaints and paint overlays
	 * the press prompt.
	 */
	boolean started;
	/**
	 * Turns on the crowd light flashes. It is set every race second and on each launch, and it is
	 * cleared when sparkleFrame reaches 40.
	 */
	boolean sparkling;
	int finishTimer;
	/**
	 * How far the track has scrolled. Rival track x minus this value gives the rival's screen x.
	 */
	int trackOffset;
	/**
	 * Flag animation frame from 0 to 6, advanced every 4 ticks and added to each flag's base type
	 * in drawFlag.
	 */
	int crowdFrame;
	int animTick;
	int dustFrame;
	int bikeFrame;
	/**
	 * Ticks the current trick popup has been shown. tick increments it and paint clears both it
	 * and popup at 30.
	 */
	int popupTimer;
	/**
	 * Trick popup to show: 0 none, 1 to 6 for the finished poses, 7 for a backward flip and 8 for
	 * a forward flip.
	 */
	int popup;
	int sparkleFrame;
	/**
	 * Becomes 1 on launch and returns to 0 on landing, so each ramp lip can launch the bike only
	 * once per jump.
	 */
	int bumpState;
	/**
	 * Counts ticks toward one clock second; 15 ticks advance seconds by one.
	 */
	int secondTick;
	int score;
	int minutes;
	int seconds;
	int lap;
	/**
	 * Vertical camera offset added to every scenery y. It grows as the bike climbs above y 80 and
	 * returns to 0 on the ground.
	 */
	int scrollY;
	int launchTimer;
	/**
	 * Divides flip rotation so that flipFrame moves one step every 2 ticks.
	 */
	int stepTimer;
	/**
	 * Ticks since a fall began. At 25 tick puts the rider back upright.
	 */
	int fallTicks;
	/**
	 * 0 while riding. 1 and 2 are falls on the ground, drawn with different offsets. 3 is rolling
	 * back down a ramp after a fall on or near it.
	 */
	int fallState;
	/**
	 * Track position within the lap. It grows by speed / 2 per tick and is reduced by 5200 at each
	 * lap.
	 */
	int distance;
	/**
	 * Chooses what the lean switch in tick does: 0 throttles, 1 rotates flipFrame down, 2 rotates
	 * it up, and -1 decays speed. The value -2 set by reset and falls matches no case, so speed
	 * holds until key 5 sets 0.
	 */
	int lean;
	/**
	 * Which of the three crowd layouts is shown. It advances each time crowdX wraps by 235.
	 */
	int scene;
	/**
	 * Parallax offsets. Each one wraps at the width of its repeated image: 235 for the crowd, 144
	 * for the skyline, 61 for the hills and 156 for the road.
	 */
	int crowdX;
	int skylineX;
	int hillX;
	int roadX;
	int bikeX;
	int bikeY;
	/**
	 * 0 while riding normally, 1 to 6 while a trick pose plays. drawBike times each pose with
	 * poseTimer and ends it.
	 */
	int pose;
	/**
	 * Cycles 0, 1, 2. drawBike shows the first wheel image for 0 and 1 and the second for 2.
	 */
	int wheelPhase;
	int poseTimer;
	/**
	 * Ranges from 0 to 20. Every movement step uses speed / 2, so at most 10 units per tick.
	 */
	int speed;
	/**
	 * Speed changes by one every 5 ticks. This counts toward that step.
	 */
	int speedTicks;
	/**
	 * 0 draws the upright bike through drawBike, and 1 to 35 draws that index of a 36-frame sprite
	 * set. If the bike is at y 119 with a frame from 12 to 24, it crashes.
	 */
	int flipFrame;
	Image pressPrompt;
	Image goImage;
	Image finishImage;
	Image timeLabel;
	Image mud1;
	Image mud2;
	Image mud3;
	Image dust1;
	Image dust2;
	Image dust3;
	Image dust4;
	Image ad1;
	Image ad2;
	Image ad3;
	Image lap1;
	Image lap2;
	Image lap3;
	Image lapDash;
	Image dot;
	Image keys;
	Image speedLabel;
	Image over1;
	Image over2;
	Image over3;
	Image over4;
	Image obstacle1;
	Image obstacle2;
	Image obstacle3;
	Image obstacle4;
	Image crowd;
	Image skyBg;
	Image roadBg;
	Image hillBg;
	Image bikeImg;
	Image wheel1;
	Image wheel2;
	Image rider;
	Image rider1_1;
	Image rider1_2;
	Image rider1_3;
	Image rider2_1;
	Image rider2_2;
	Image rider2_3;
	Image rider3_1;
	Image rider3_2;
	Image rider4_1;
	Image rider4_2;
	Image rider5_1;
	Image rider5_2;
	Image rider5_3;
	Image rider6_1;
	Image rider6_2;
	/**
	 * Played on the first tick of a trick popup when soundState is 0. fallPlayer plays on the
	 * first tick of a fall.
	 */
	Player actPlayer;
	Player fallPlayer;
	/**
	 * Digit images for the race clock. scoreDigits holds the digit images for the score.
	 */
	Image[] digits = new Image[10];
	Image[] scoreDigits = new Image[10];
	/**
	 * Rotation frames loaded from sprite1 to sprite36 into indices 0 to 35. sprites0 holds the
	 * player's colours in raceMode 0 and the original colours in raceMode 1. sprites1 to sprites3
	 * are the recoloured sets used only in raceMode 1.
	 */
	Image[] sprites0 = new Image[36];
	Image[] sprites1 = new Image[36];
	Image[] sprites2 = new Image[36];
	Image[] sprites3 = new Image[36];
	/**
	 * Gives this canvas its menu settings (raceMode, bikeIndex, soundState) and the display used
	 * to switch screens.
	 */
	DareDevil60 midlet;
	Image fall1;
	Image fall2;
	Image star1;
	Image star2;
	Image star3;
	Image light1;
	Image light2;
	Image flag0;
	Image flag1;
	Image flag2;
	Image flag3;
	Image flag4;
	Image flag5;
	Image flag6;
	Image jump1;
	Image jump2;
	Image jump3;
	Image jump4;
	Image jump5;
	Image jump6;
	Image jump7;
	Image jump8;
	/**
	 * Recoloured bike and wheel sets loaded only in raceMode 1. They share index 1 to 3 with
	 * sprites1 to sprites3 and with drawSprite's type.
	 */
	Image bike1;
	Image wheel1_1;
	Image wheel2_1;
	Image bike2;
	Image wheel1_2;
	Image wheel2_2;
	Image bike3;
	Image wheel1_3;
	Image wheel2_3;
	/**
	 * Rivals raced only in raceMode 1. resetRace sets their start positions and tick calls update
	 * on each.
	 */
	Rival rival1 = new Rival();
	Rival rival2 = new Rival();
	Rival rival3 = new Rival();

	/**
	 * Realizes two MIDI players from resources and then loads all fixed images. If creating a
	 * player fails, its field may stay null. Both start calls in tick sit in blocks that catch any
	 * Exception.
	 */
	public RaceCanvas(DareDevil60 midlet)
	{
		this.midlet = midlet;
		
		try
		{
			actPlayer = Manager.createPlayer(getClass().getResourceAsStream("/sound/act.mid"), "audio/midi");
			actPlayer.realize();
			fallPlayer = Manager.createPlayer(getClass().getResourceAsStream("/sound/fall.mid"), "audio/midi");
			fallPlayer.realize();
		}
		catch(IOException ex)
		{
			System.out.println(new StringBuffer().append("").append(ex).toString());		
		}
		catch(MediaException ex)
		{
			ex.printStackTrace();
		}
		loadImages();
	}

	//this method is used to load the images in different colors by using the palette
	private Image loadRecolored(String name, int[] palette) throws IOException
	{
		// Reads the whole resource into a buffer sized by available(), recolours the bytes with
		// the palette through PaletteUtil.recolor, and decodes the result as an image. A missing
		// resource or any exception gives null.
		Image img = null;
		try
		{
			InputStream in = null;
			if((in = getClass().getResourceAsStream(name)) != null)
			{
				int size;
				byte data[] = new byte[size = in.available()];
				(new DataInputStream(in)).readFully(data);
				in.close();
				data = PaletteUtil.recolor(data, palette);
				img = Image.createImage(data, 0, size);
			}
			else
			{
				System.out.print("null");				
			}
		}
		catch(Exception ignored)
		{
		}
		return img;
	}

	/**
	 * Loads every image that does not depend on the chosen bike. One catch covers the whole list,
	 * so a failed load leaves that field and every later field null.
	 */
	private void loadImages()
	{
		try
		{
			crowd = Image.createImage("/crowd0.png");
			skyBg = Image.createImage("/bg.png");
			hillBg = Image.createImage("/bg2.png");
			roadBg = Image.createImage("/bg1.png");			
			rider = Image.createImage("/bike/man.png");		
			rider1_1 = Image.createImage("/bike/man1-1.png");
			rider1_2 = Image.createImage("/bike/man1-2.png");
			rider1_3 = Image.createImage("/bike/man1-3.png");
			rider2_1 = Image.createImage("/bike/man2-1.png");
			rider2_2 = Image.createImage("/bike/man2-2.png");
			rider2_3 = Image.createImage("/bike/man2-3.png");
			rider3_1 = Image.createImage("/bike/man3-1.png");
			rider3_2 = Image.createImage("/bike/man3-2.png");
			rider4_1 = Image.createImage("/bike/man4-1.png");
			rider4_2 = Image.createImage("/bike/man4-2.png");
			rider5_1 = Image.createImage("/bike/man5-1.png");
			rider5_2 = Image.createImage("/bike/man5-2.png");
			rider5_3 = Image.createImage("/bike/man5-3.png");
			rider6_1 = Image.createImage("/bike/man6-1.png");
			rider6_2 = Image.createImage("/bike/man6-2.png");
			obstacle1 = Image.createImage("/obg1.png");
			obstacle2 = Image.createImage("/obg2.png");
			obstacle3 = Image.createImage("/obg3.png");
			obstacle4 = Image.createImage("/obg4.png");
			over1 = Image.createImage("/bike/over1.png");
			over2 = Image.createImage("/bike/over2.png");
			over3 = Image.createImage("/bike/over3.png");
			keys = Image.createImage("/keys.png");
			speedLabel = Image.createImage("/txt_speed.png");
			timeLabel = Image.createImage("/txt_time.png");		

			digits[0] = Image.createImage("/nos/0.png");
			digits[1] = Image.createImage("/nos/1.png");
			digits[2] = Image.createImage("/nos/2.png");
			digits[3] = Image.createImage("/nos/3.png");
			digits[4] = Image.createImage("/nos/4.png");
			digits[5] = Image.createImage("/nos/5.png");
			digits[6] = Image.createImage("/nos/6.png");
			digits[7] = Image.createImage("/nos/7.png");
			digits[8] = Image.createImage("/nos/8.png");
			digits[9] = Image.createImage("/nos/9.png");
			Image.createImage("/nos/dash.png");
			dot = Image.createImage("/nos/dot.png");
			lap1 = Image.createImage("/laps/1.png");
			lap2 = Image.createImage("/laps/2.png");
			lap3 = Image.createImage("/laps/3.png");
			lapDash = Image.createImage("/laps/dash.png");
			scoreDigits[0] = Image.createImage("/score/0.png");
			scoreDigits[1] = Image.createImage("/score/1.png");
			scoreDigits[2] = Image.createImage("/score/2.png");
			scoreDigits[3] = Image.createImage("/score/3.png");
			scoreDigits[4] = Image.createImage("/score/4.png");
			scoreDigits[5] = Image.createImage("/score/5.png");
			scoreDigits[6] = Image.createImage("/score/6.png");
			scoreDigits[7] = Image.createImage("/score/7.png");
			scoreDigits[8] = Image.createImage("/score/8.png");
			scoreDigits[9] = Image.createImage("/score/9.png");
			ad1 = Image.createImage("/ad1.png");
			ad2 = Image.createImage("/ad2.png");
			ad3 = Image.createImage("/ad3.png");
			fall1 = Image.createImage("/fall1.png");
			fall2 = Image.createImage("/fall2.png");
			star1 = Image.createImage("/star1.png");
			star2 = Image.createImage("/star2.png");
			star3 = Image.createImage("/star3.png");
			light1 = Image.createImage("/light1.png");
			light2 = Image.createImage("/light2.png");
			flag0 = Image.createImage("/flag/f0.png");
			flag1 = Image.createImage("/flag/f1.png");
			flag2 = Image.createImage("/flag/f2.png");
			flag3 = Image.createImage("/flag/f3.png");
			flag4 = Image.createImage("/flag/f4.png");
			flag5 = Image.createImage("/flag/f5.png");
			flag6 = Image.createImage("/flag/f6.png");
			jump1 = Image.createImage("/text_imgs/jump1.png");
			jump2 = Image.createImage("/text_imgs/jump2.png");
			jump3 = Image.createImage("/text_imgs/jump3.png");
			jump4 = Image.createImage("/text_imgs/jump4.png");
			jump5 = Image.createImage("/text_imgs/jump5.png");
			jump6 = Image.createImage("/text_imgs/jump6.png");
			jump7 = Image.createImage("/text_imgs/jump7.png");
			jump8 = Image.createImage("/text_imgs/jump8.png");
			mud1 = Image.createImage("/mud1.png");
			mud2 = Image.createImage("/mud2.png");
			mud3 = Image.createImage("/mud3.png");
			dust1 = Image.createImage("/dust1.png");
			dust2 = Image.createImage("/dust2.png");
			dust3 = Image.createImage("/dust3.png");
			dust4 = Image.createImage("/dust4.png");
			Image.createImage("/dust5.png");		
			finishImage = Image.createImage("/finish.png");
			goImage = Image.createImage("/go.png");
			pressPrompt = Image.createImage("/press5.png");
		}
		catch(Exception ignored)
		{			
		}
	}

	/**
	 * Resets lap, score, clock and the finish flags, then loads the bike images for the current
	 * mode. Any exception while loading is swallowed, and resetRace still runs, so the race starts
	 * even if some images stay null.
	 */
	public final void startRace()
	{
		lap = 1;
		score = 0;
		minutes = 0;
		seconds = 0;
		finished = false;
		started = false;
		sparkling = false;
		finishTimer = 0;		

		try
		{		
			// Race alone: only the player's bike is loaded, into bikeImg, wheel1, wheel2, over4
			// and sprites0, with bikeIndex choosing the palette. Case 0 keeps the original
			// colours.
			if(midlet.menu.raceMode == 0)
			{
				switch(midlet.menu.bikeIndex)
				{
					case 0: // '\0'
						// yellow bike
						bikeImg = Image.createImage("/bike/bike.png");
						wheel1 = Image.createImage("/bike/wheel1.png");
						wheel2 = Image.createImage("/bike/wheel2.png");
						over4 = Image.createImage("/bike/over4.png");
						for(int i = 0; i < 36; i++)
						{
							sprites0[i] = Image.createImage((new StringBuffer()).append("/bike/sprite").append(i + 1).append(".png").toString());
						}
						break;
					// The four palette variants are the same except for the entries holding the
					// chosen colour (blue here, 0xffffff for white, 0x06ff06 for green), so each
					// recolour changes only those slots of the image.
					case 1: // '\001'
						// blue bike
						int blue = 0xcaca;
						int bikePal[] = {
							0xffffff, 0, blue, 0x121212, 0x202020, 0x333333, 0x615400, 0x333300, 0xcccccc, 0x838383, 
							0x7c7500, 0x5f5f5f, 0x666600, 0xdadada, 0xeede00, 0xebebeb, blue, 0xaaaaaa, 0x727272, 0x271f00, 
							0xaa8901
						};
						bikeImg = loadRecolored("/bike/bike.png", bikePal);
						int wheelPal1[] = {
							0xffffff, 0x222222, 0x333333, 0xb6b613, 0x3a3a3a, 0x666666, 0x545454, blue, 0xa5a5a5, 0x828282, 
							0x7f7f29, 0x066633, 0x666666, 0xdedede, blue, 0x222222
						};
						wheel1 = loadRecolored("/bike/wheel1.png", wheelPal1);
						int wheelPal2[] = {
							0xffffff, 0x333333, 0x212121, 0x4a4a4a, blue, 0x727272, 0x9a9a20, blue, 0x636324, 0, 
							0xb4b4b4, 0xdedede, 0xdedede, 0xb6b613, 0x5a5a5a, 0
						};
						wheel2 = loadRecolored("/bike/wheel2.png", wheelPal2);
						int over4Pal[] = {
							0xffffff, 0, blue, 0x181818, blue, blue, 0xbbbbbb, 0xe0e0e0, 0x3a3a3a, 0xa79617, 
							0x594c18, 0x4a4a4a, 0x666666, 0xa79617, 0xcccccc, 0x282828
						};
						over4 = loadRecolored("/bike/over4.png", over4Pal);
						// Each of the 36 sprite frames is recoloured with the same palette,
						// rebuilt on every pass.
						for(int i = 0; i < 36; i++)
						{
							int spritePal[] = {
								0xffffff, 0xd9e3e5, blue, 0x96d4da, 0xbbbbc1, blue, 0x999999, 0x4992c4, 0x787b7c, 0x726d17, 
								0x5c5d5e, 0x444545, 0x494506, 0x333333, 0x201f18, 0
							};
							sprites0[i] = loadRecolored((new StringBuffer()).append("/bike/sprite").append(i + 1).append(".png").toString(), spritePal);
						}

						break;
					case 2: // '\002'
						// white bike
						int whitePal[] = {
							0xffffff, 0, 0xffffff, 0x121212, 0x202020, 0x333333, 0x615400, 0x333300, 0xcccccc, 0x838383, 
							0x7c7500, 0x5f5f5f, 0x666600, 0xdadada, 0xeede00, 0xebebeb, 0xffffff, 0xaaaaaa, 0x727272, 0x271f00, 
							0xaa8901
						};
						bikeImg = loadRecolored("/bike/bike.png", whitePal);
						int wheelPal1w[] = {
							0xffffff, 0x222222, 0x333333, 0xb6b613, 0x3a3a3a, 0x666666, 0x545454, 0xffffff, 0xa5a5a5, 0x828282, 
							0x7f7f29, 0x066633, 0x666666, 0xdedede, 0xffffff, 0x222222
						};
						wheel1 = loadRecolored("/bike/wheel1.png", wheelPal1w);
						int wheelPal2w[] = {
							0xffffff, 0x333333, 0x212121, 0x4a4a4a, 0xffffff, 0x727272, 0x9a9a20, 0xffffff, 0x636324, 0, 
							0xb4b4b4, 0xdedede, 0xdedede, 0xb6b613, 0x5a5a5a, 0
						};
						wheel2 = loadRecolored("/bike/wheel2.png", wheelPal2w);
						int over4Pal2[] = {
							0xffffff, 0, 0xffffff, 0x181818, 0xffffff, 0xffffff, 0xbbbbbb, 0xe0e0e0, 0x3a3a3a, 0xa79617, 
							0x594c18, 0x4a4a4a, 0x666666, 0xa79617, 0xcccccc, 0x282828
						};
						over4 = loadRecolored("/bike/over4.png", over4Pal2);
						for(int i = 0; i < 36; i++)
						{
							int spritePal2[] = {
								0xffffff, 0xd9e3e5, 0xffffff, 0x96d4da, 0xbbbbc1, 0xffffff, 0x999999, 0x4992c4, 0x787b7c, 0x726d17, 
								0x5c5d5e, 0x444545, 0x494506, 0x333333, 0x201f18, 0
							};
							sprites0[i] = loadRecolored((new StringBuffer()).append("/bike/sprite").append(i + 1).append(".png").toString(), spritePal2);
						}
						break;

					case 3: // '\003'
						// green bike
						int greenPal[] = {
							0xffffff, 0, 0x06ff06, 0x121212, 0x202020, 0x333333, 0x615400, 0x333300, 0xcccccc, 0x838383, 
							0x7c7500, 0x5f5f5f, 0x666600, 0xdadada, 0xeede00, 0xebebeb, 0x06ff06, 0xaaaaaa, 0x727272, 0x271f00, 
							0xaa8901
						};
						bikeImg = loadRecolored("/bike/bike.png", greenPal);
						int wheelPal1g[] = {
							0xffffff, 0x222222, 0x333333, 0xb6b613, 0x3a3a3a, 0x666666, 0x545454, 0x06ff06, 0xa5a5a5, 0x828282, 
							0x7f7f29, 0x066633, 0x666666, 0xdedede, 0x06ff06, 0x222222
						};
						wheel1 = loadRecolored("/bike/wheel1.png", wheelPal1g);
						int wheelPal2g[] = {
							0xffffff, 0x333333, 0x212121, 0x4a4a4a, 0x06ff06, 0x727272, 0x9a9a20, 0x06ff06, 0x636324, 0, 
							0xb4b4b4, 0xdedede, 0xdedede, 0xb6b613, 0x5a5a5a, 0
						};
						wheel2 = loadRecolored("/bike/wheel2.png", wheelPal2g);
						int over4Pal3[] = {
							0xffffff, 0, 0x06ff06, 0x181818, 0x06ff06, 0x06ff06, 0xbbbbbb, 0xe0e0e0, 0x3a3a3a, 0xa79617, 
							0x594c18, 0x4a4a4a, 0x666666, 0xa79617, 0xcccccc, 0x282828
						};
						over4 = loadRecolored("/bike/over4.png", over4Pal3);
						for(int i = 0; i < 36; i++)
						{
							int spritePal3[] = {
								0xffffff, 0xd9e3e5, 0x06ff06, 0x96d4da, 0xbbbbc1, 0x06ff06, 0x999999, 0x4992c4, 0x787b7c, 0x726d17, 
								0x5c5d5e, 0x444545, 0x494506, 0x333333, 0x201f18, 0
							};
							sprites0[i] = loadRecolored((new StringBuffer()).append("/bike/sprite").append(i + 1).append(".png").toString(), spritePal3);
						}
						break;
				}
			}
			else
			{
				// Race against rivals: the original-colour set plus all three recoloured sets are
				// loaded, so paint can give the player and each rival a different look. over4
				// keeps the original colours here whatever bikeIndex is.
				bikeImg = Image.createImage("/bike/bike.png");
				wheel1 = Image.createImage("/bike/wheel1.png");
				wheel2 = Image.createImage("/bike/wheel2.png");
				for(int i = 0; i < 36; i++)
				{
					sprites0[i] = Image.createImage((new StringBuffer()).append("/bike/sprite").append(i + 1).append(".png").toString());
				}

				over4 = Image.createImage("/bike/over4.png");
				int blue = 0xcaca;
				int bikePal[] = {
					0xffffff, 0, blue, 0x121212, 0x202020, 0x333333, 0x615400, 0x333300, 0xcccccc, 0x838383, 
					0x7c7500, 0x5f5f5f, 0x666600, 0xdadada, 0xeede00, 0xebebeb, blue, 0xaaaaaa, 0x727272, 0x271f00, 
					0xaa8901
				};
				bike1 = loadRecolored("/bike/bike.png", bikePal);
				int wheelPal1[] = {
					0xffffff, 0x222222, 0x333333, 0xb6b613, 0x3a3a3a, 0x666666, 0x545454, blue, 0xa5a5a5, 0x828282, 
					0x7f7f29, 0x066633, 0x666666, 0xdedede, blue, 0x222222
				};
				wheel1_1 = loadRecolored("/bike/wheel1.png", wheelPal1);
				int wheelPal2[] = {
					0xffffff, 0x333333, 0x212121, 0x4a4a4a, blue, 0x727272, 0x9a9a20, blue, 0x636324, 0, 
					0xb4b4b4, 0xdedede, 0xdedede, 0xb6b613, 0x5a5a5a, 0
				};
				wheel2_1 = loadRecolored("/bike/wheel2.png", wheelPal2);
				for(int i = 0; i < 36; i++)
				{
					int spritePal[] = {
						0xffffff, 0xd9e3e5, blue, 0x96d4da, 0xbbbbc1, blue, 0x999999, 0x4992c4, 0x787b7c, 0x726d17, 
						0x5c5d5e, 0x444545, 0x494506, 0x333333, 0x201f18, 0
					};
					sprites1[i] = loadRecolored((new StringBuffer()).append("/bike/sprite").append(i + 1).append(".png").toString(), spritePal);
				}

				int whitePal[] = {
					0xffffff, 0, 0xffffff, 0x121212, 0x202020, 0x333333, 0x615400, 0x333300, 0xcccccc, 0x838383, 
					0x7c7500, 0x5f5f5f, 0x666600, 0xdadada, 0xeede00, 0xebebeb, 0xffffff, 0xaaaaaa, 0x727272, 0x271f00, 
					0xaa8901
				};
				bike2 = loadRecolored("/bike/bike.png", whitePal);
				int wheelPal1w[] = {
					0xffffff, 0x222222, 0x333333, 0xb6b613, 0x3a3a3a, 0x666666, 0x545454, 0xffffff, 0xa5a5a5, 0x828282, 
					0x7f7f29, 0x066633, 0x666666, 0xdedede, 0xffffff, 0x222222
				};
				wheel1_2 = loadRecolored("/bike/wheel1.png", wheelPal1w);
				int wheelPal2w[] = {
					0xffffff, 0x333333, 0x212121, 0x4a4a4a, 0xffffff, 0x727272, 0x9a9a20, 0xffffff, 0x636324, 0, 
					0xb4b4b4, 0xdedede, 0xdedede, 0xb6b613, 0x5a5a5a, 0
				};
				wheel2_2 = loadRecolored("/bike/wheel2.png", wheelPal2w);
				for(int i = 0; i < 36; i++)
				{
					int spritePal2[] = {
						0xffffff, 0xd9e3e5, 0xffffff, 0x96d4da, 0xbbbbc1, 0xffffff, 0x999999, 0x4992c4, 0x787b7c, 0x726d17, 
						0x5c5d5e, 0x444545, 0x494506, 0x333333, 0x201f18, 0
					};
					sprites2[i] = loadRecolored((new StringBuffer()).append("/bike/sprite").append(i + 1).append(".png").toString(), spritePal2);
				}

				int greenPal[] = {
					0xffffff, 0, 0x06ff06, 0x121212, 0x202020, 0x333333, 0x615400, 0x333300, 0xcccccc, 0x838383, 
					0x7c7500, 0x5f5f5f, 0x666600, 0xdadada, 0xeede00, 0xebebeb, 0x06ff06, 0xaaaaaa, 0x727272, 0x271f00, 
					0xaa8901
				};
				bike3 = loadRecolored("/bike/bike.png", greenPal);
				int wheelPal1g[] = {
					0xffffff, 0x222222, 0x333333, 0xb6b613, 0x3a3a3a, 0x666666, 0x545454, 0x06ff06, 0xa5a5a5, 0x828282, 
					0x7f7f29, 0x066633, 0x666666, 0xdedede, 0x06ff06, 0x222222
				};
				wheel1_3 = loadRecolored("/bike/wheel1.png", wheelPal1g);
				int wheelPal2g[] = {
					0xffffff, 0x333333, 0x212121, 0x4a4a4a, 0x06ff06, 0x727272, 0x9a9a20, 0x06ff06, 0x636324, 0, 
					0xb4b4b4, 0xdedede, 0xdedede, 0xb6b613, 0x5a5a5a, 0
				};
				wheel2_3 = loadRecolored("/bike/wheel2.png", wheelPal2g);
				for(int i = 0; i < 36; i++)
				{
					int spritePal3[] = {
						0xffffff, 0xd9e3e5, 0x06ff06, 0x96d4da, 0xbbbbc1, 0x06ff06, 0x999999, 0x4992c4, 0x787b7c, 0x726d17, 
						0x5c5d5e, 0x444545, 0x494506, 0x333333, 0x201f18, 0
					};
					sprites3[i] = loadRecolored((new StringBuffer()).append("/bike/sprite").append(i + 1).append(".png").toString(), spritePal3);
				}
				
			}
			// Requests a collection after many images have been created and temporary byte buffers
			// dropped.
			System.gc();
		}
		catch(Exception ignored) { }
		resetRace();

	}

	/**
	 * Puts the player, and in raceMode 1 the rivals, back at the start line on the ground (y 119)
	 * with the camera level. Lap, score and clock are reset by startRace, not here.
	 */
	private void resetRace()
	{
		if(midlet.menu.raceMode == 1)
		{
			rival1.reset();
			rival2.reset();
			rival3.reset();
			// Each rival's progress starts equal to its x, so the minimap dots in paint begin at
			// the rivals' starting places. The player's dot uses distance + 40 to match its bikeX
			// of 40.
			rival1.x = 10;
			rival1.progress = 10;
			rival1.y = 119;
			rival1.maxSpeed = 25;		
			rival1.acceleration = 22;
			rival1.skill = 7;
			rival2.x = 30;
			rival2.progress = 30;
			rival2.y = 119;
			rival2.maxSpeed = 25;			
			rival2.acceleration = 20;
			rival2.skill = 4;
			rival3.x = 60;
			rival3.progress = 60;
			rival3.y = 119;
			rival3.maxSpeed = 25;			
			rival3.acceleration = 20;
			rival3.skill = 5;
		}		
		dustShown = false;
		dustFrame = 0;
		trackOffset = 0;
		popup = 0;
		bikeX = 40;
		bikeY = 119;
		pose = 0;
		fallTicks = 0;
		speed = 0;
		// No case of tick's lean switch matches -2, so the bike does not speed up until key 5 sets
		// lean to 0.
		lean = -2;
		flipFrame = 0;
		fallState = 0;
		launched = false;
		airborne = false;
		distance = 0;
		scrollY = 0;
		bumpState = 0;
		secondTick = 0;
	}

	/**
	 * Draws frame idx of one of the four sprite sets, chosen by type, anchored top-left
	 * (Graphics.TOP | Graphics.LEFT is 20). A type outside 0 to 3 draws nothing.
	 */
	private void drawSprite(Graphics g, int idx, int x, int y, int type)
	{
		switch(type)
		{
			case 0: // '\0'
				g.drawImage(sprites0[idx], x, y, 20);
				break;

			case 1: // '\001'
				g.drawImage(sprites1[idx], x, y, 20);
				break;

			case 2: // '\002'
				g.drawImage(sprites2[idx], x, y, 20);
				break;

			case 3: // '\003'
				g.drawImage(sprites3[idx], x, y, 20);
				break;
		}
	}

	/**
	 * Wheels alternate every tick over a 3-tick phase: image 1 for phases 0 and 1, image 2 for
	 * phase 2. riderIndex is 0 for the player, whose finished trick scores, and 1 to 3 for the
	 * rivals.
	 */
	private void drawBike(Graphics g, int pose, int x, int y, Image wheel_1, Image wheel_2, Image bikeImg, int bikeFrame, int poseTimer, int riderIndex)
	{
		// The rear wheel is at x and the front wheel at x + 34, both 25 below y. The frame is
		// drawn over them at x + 6, y + 14.
		if(wheelPhase <= 1)
			g.drawImage(wheel_1, x, y + 25, 20);
		else
			g.drawImage(wheel_2, x, y + 25, 20);
		if(wheelPhase <= 1)
			g.drawImage(wheel_1, x + 34, y + 25, 20);
		else
			g.drawImage(wheel_2, x + 34, y + 25, 20);
		g.drawImage(bikeImg, x + 6, y + 14, 20);
		// Drawing a pose also ends it. When its poseTimer passes the last range, this call resets
		// pose and poseTimer. For the player (riderIndex 0) it also adds the trick score and sets
		// popup to the pose number, which happens once because pose is then 0.
		switch(pose)
		{
			default:
				break;

			case 0: // '\0'
				g.drawImage(rider, x + 16, y, 20);
				// Mud spray is drawn only on the ground (y 119). bikeFrame 0–1, 2–3 and 4–5 pick
				// the three mud images, and 6–7 draws none.
				if(y != 119)
					break;
				if(bikeFrame < 2)
					g.drawImage(mud1, x - 9, y + 30, 20);
				else
				if(bikeFrame >= 2 && bikeFrame < 4)
					g.drawImage(mud2, x - 16, y + 31, 20);
				else
				if(bikeFrame >= 4 && bikeFrame < 6)
					g.drawImage(mud3, x - 18, y + 36, 20);
				break;

			// Poses 1, 2 and 5 run 35 ticks: 5 ticks in, a hold up to tick 25, and 5 ticks out.
			// Poses 3, 4 and 6 run 25 ticks. On the tick that ends a pose no rider is drawn.
			case 1: // '\001'
				if(poseTimer <= 5)
					g.drawImage(rider1_1, x + 15, y - 1, 20);
				else
				if(poseTimer > 5 && poseTimer <= 10)
					g.drawImage(rider1_2, x + 10, y + 2, 20);
				else
				if(poseTimer > 10 && poseTimer <= 25)
					g.drawImage(rider1_3, x + 4, y + 6, 20);
				else
				if(poseTimer > 25 && poseTimer <= 30)
					g.drawImage(rider1_2, x + 10, y + 2, 20);
				else
				if(poseTimer > 30 && poseTimer <= 35)
					g.drawImage(rider1_1, x + 15, y - 1, 20);
				else
					switch(riderIndex)
					{
						// Trick values for the player rise with the pose number: 20, 25, 30, 35,
						// 40, 45. If the bike lands at y 119 before the pose ends, tick turns it
						// into fallState 1 and no score is added.
						case 0: // '\0'
							score += 20;
							popup = 1;
							this.pose = 0;
							this.poseTimer = 0;
							break;

						case 1: // '\001'
							rival1.pose = 0;
							rival1.poseTimer = 0;
							break;

						case 2: // '\002'
							rival2.pose = 0;
							rival2.poseTimer = 0;
							break;

						case 3: // '\003'
							rival3.pose = 0;
							rival3.poseTimer = 0;
							break;
					}
				break;

			case 2: // '\002'
				if(poseTimer <= 5)
					g.drawImage(rider2_1, x + 14, y + 2, 20);
				else
				if(poseTimer > 5 && poseTimer <= 10)
					g.drawImage(rider2_2, x + 16, y - 9, 20);
				else
				if(poseTimer > 10 && poseTimer <= 25)
					g.drawImage(rider2_3, x + 16, y - 15, 20);
				else
				if(poseTimer > 25 && poseTimer <= 30)
					g.drawImage(rider2_2, x + 16, y - 9, 20);
				else
				if(poseTimer > 30 && poseTimer <= 35)
					g.drawImage(rider2_1, x + 14, y + 2, 20);
				else
					switch(riderIndex)
					{
						case 0: // '\0'
							score += 25;
							popup = 2;
							this.pose = 0;
							this.poseTimer = 0;
							break;

						case 1: // '\001'
							rival1.pose = 0;
							rival1.poseTimer = 0;
							break;

						case 2: // '\002'
							rival2.pose = 0;
							rival2.poseTimer = 0;
							break;

						case 3: // '\003'
							rival3.pose = 0;
							rival3.poseTimer = 0;
							break;
					}
				break;

			case 3: // '\003'
				if(poseTimer <= 5)
					g.drawImage(rider3_1, x + 13, y, 20);
				else
				if(poseTimer > 5 && poseTimer <= 20)
					g.drawImage(rider3_2, x + 6, y, 20);
				else
				if(poseTimer > 20 && poseTimer <= 25)
					g.drawImage(rider3_1, x + 13, y, 20);
				else
					switch(riderIndex)
					{
						default:
							break;

						case 0: // '\0'
							score += 30;
							popup = 3;
							this.pose = 0;
							this.poseTimer = 0;
							break;

						case 1: // '\001'
							rival1.pose = 0;
							rival1.poseTimer = 0;
							break;

						case 2: // '\002'
							rival2.pose = 0;
							rival2.poseTimer = 0;
							break;

						case 3: // '\003'
							rival3.pose = 0;
							rival3.poseTimer = 0;
							break;
					}
				break;

			case 4: // '\004'
				if(poseTimer <= 5)
					g.drawImage(rider4_1, x + 14, y + 2, 20);
				else
				if(poseTimer > 5 && poseTimer <= 20)
					g.drawImage(rider4_2, x + 14, y - 7, 20);
				else
				if(poseTimer > 20 && poseTimer <= 25)
					g.drawImage(rider4_1, x + 14, y + 2, 20);
				else
					switch(riderIndex)
					{
						default:
							break;

						case 0: // '\0'
							score += 35;
							popup = 4;
							this.pose = 0;
							this.poseTimer = 0;
							break;

						case 1: // '\001'
							rival1.pose = 0;
							rival1.poseTimer = 0;
							break;

						case 2: // '\002'
							rival2.pose = 0;
							rival2.poseTimer = 0;
							break;

						case 3: // '\003'
							rival3.pose = 0;
							rival3.poseTimer = 0;
							break;
					}
				break;

			case 5: // '\005'
				if(poseTimer <= 5)
					g.drawImage(rider5_1, x + 14, y + 3, 20);
				else
				if(poseTimer > 5 && poseTimer <= 10)
					g.drawImage(rider5_2, x - 1, y + 4, 20);
				else
				if(poseTimer > 10 && poseTimer <= 25)
					g.drawImage(rider5_3, x - 5, y - 4, 20);
				else
				if(poseTimer > 25 && poseTimer <= 30)
					g.drawImage(rider5_2, x - 1, y + 4, 20);
				else
				if(poseTimer > 30 && poseTimer <= 35)
					g.drawImage(rider5_1, x + 14, y + 3, 20);
				else
					switch(riderIndex)
					{
						default:
							break;

						case 0: // '\0'
							score += 40;
							popup = 5;
							this.pose = 0;
							this.poseTimer = 0;
							break;

						case 1: // '\001'
							rival1.pose = 0;
							rival1.poseTimer = 0;
							break;

						case 2: // '\002'
							rival2.pose = 0;
							rival2.poseTimer = 0;
							break;

						case 3: // '\003'
							rival3.pose = 0;
							rival3.poseTimer = 0;
							break;
					}
				break;

			case 6: // '\006'
				if(poseTimer <= 5)
					g.drawImage(rider6_1, x + 15, y + 2, 20);
				else
				if(poseTimer > 5 && poseTimer <= 20)
					g.drawImage(rider6_2, x + 16, y + 1, 20);
				else
				if(poseTimer > 20 && poseTimer <= 25)
					g.drawImage(rider6_1, x + 15, y + 2, 20);
				else
					switch(riderIndex)
					{
						default:
							break;

						case 0: // '\0'
							score += 45;
							popup = 6;
							this.pose = 0;
							this.poseTimer = 0;
							break;

						case 1: // '\001'
							rival1.pose = 0;
							rival1.poseTimer = 0;
							break;

						case 2: // '\002'
							rival2.pose = 0;
							rival2.poseTimer = 0;
							break;

						case 3: // '\003'
							rival3.pose = 0;
							rival3.poseTimer = 0;
							break;
					}
				break;
		}
	}

	/**
	 * Each flag has its own image and offset. The type is a base offset from 0 to 6 plus
	 * crowdFrame from 0 to 6, so it runs from 0 to 12.
	 */
	private void drawFlag(Graphics g, int x, int y, int type)
	{
		// Values over 6 fold back by 6, so 7 to 12 map to 1 to 6, and flag0 shows only when the
		// sum is 0. For example, base 4 with crowdFrame 5 gives 9, which draws flag3 at x + 17.
		switch(type > 6 ? type - 6 : type)
		{
			case 0: // '\0'
				g.drawImage(flag0, x, y, 20);
				break;

			case 1: // '\001'
				g.drawImage(flag1, x + 1, y + 1, 20);
				break;

			case 2: // '\002'
				g.drawImage(flag2, x + 11, y + 3, 20);
				break;

			case 3: // '\003'
				g.drawImage(flag3, x + 17, y + 3, 20);
				break;

			case 4: // '\004'
				g.drawImage(flag4, x + 12, y + 2, 20);
				break;

			case 5: // '\005'
				g.drawImage(flag5, x + 7, y + 3, 20);
				break;

			case 6: // '\006'
				g.drawImage(flag6, x + 1, y + 7, 20);
				break;

			default:
				return;
		}
	}

	/**
	 * Draws back to front: pause bar or finish image alone, or else sky bands, crowd, flags,
	 * lights, skyline, hills, ads, road, track objects, player, rivals, dust, and then the
	 * heads-up display on top.
	 */
	public final void paint(Graphics g)
	{
		DirectUtils.getDirectGraphics(g);
		// The pause screen returns before anything else is drawn, so earlier frame contents stay
		// under the bar.
		if(paused)
		{
			g.setColor(0x9e9e9e);
			g.fillRect(5, 80, 166, 20);
			TextPainter.drawText(g, "PAUSE", 88, 85, 20, TextPainter.normalFont);
			return;
		}
		
		// After the last lap only goImage is drawn, centred horizontally (anchor 17 is TOP |
		// HCENTER, and 88 is half of 176).
		if(finished)
		{
			g.drawImage(goImage, 88, 40 + scrollY, 17);
		}
		else
		{
			// Three sky bands sit at negative y and come into view only as scrollY raises the
			// camera.
			g.setColor(0x008acb);
			g.fillRect(0, -50 + scrollY, 176, 20);
			g.setColor(0x20a6ff);
			g.fillRect(0, -30 + scrollY, 176, 20);
			g.setColor(0x65baf3);
			g.fillRect(0, -10 + scrollY, 176, 20);
			// Three crowd copies 235 apart cover the screen for any crowdX between -234 and 234,
			// the range tick keeps it in.
			g.drawImage(crowd, -235 - crowdX, 10 + scrollY, 20);
			g.drawImage(crowd, 0 - crowdX, 10 + scrollY, 20);
			g.drawImage(crowd, 235 - crowdX, 10 + scrollY, 20);
			// Scene layouts are scene 0 shifted by -235 per step. For example, the flag at 52 in
			// scene 0 is at -183 in scene 1, so when crowdX drops by 235 and the scene advances,
			// every flag stays at the same screen x.
			switch(scene)
			{
				case 0: // '\0'
					drawFlag(g, -205 - crowdX, 87 + scrollY, 1 + crowdFrame);
					drawFlag(g, -142 - crowdX, 35 + scrollY, 3 + crowdFrame);
					drawFlag(g, -84 - crowdX, 57 + scrollY, 5 + crowdFrame);
					drawFlag(g, 52 - crowdX, 45 + scrollY, 4 + crowdFrame);
					drawFlag(g, 92 - crowdX, 45 + scrollY, 2 + crowdFrame);
					drawFlag(g, 199 - crowdX, 58 + scrollY, 6 + crowdFrame);
					drawFlag(g, 235 - crowdX, 58 + scrollY, 2 + crowdFrame);
					drawFlag(g, 282 - crowdX, 10 + scrollY, 0 + crowdFrame);
					drawFlag(g, 388 - crowdX, 45 + scrollY, 4 + crowdFrame);
					break;

				case 1: // '\001'
					drawFlag(g, -183 - crowdX, 45 + scrollY, 4 + crowdFrame);
					drawFlag(g, -143 - crowdX, 45 + scrollY, 2 + crowdFrame);
					drawFlag(g, -36 - crowdX, 58 + scrollY, 6 + crowdFrame);
					drawFlag(g, 0 - crowdX, 58 + scrollY, 2 + crowdFrame);
					drawFlag(g, 47 - crowdX, 10 + scrollY, 0 + crowdFrame);
					drawFlag(g, 154 - crowdX, 45 + scrollY, 4 + crowdFrame);
					drawFlag(g, 265 - crowdX, 87 + scrollY, 1 + crowdFrame);
					drawFlag(g, 328 - crowdX, 35 + scrollY, 3 + crowdFrame);
					drawFlag(g, 386 - crowdX, 57 + scrollY, 5 + crowdFrame);
					break;

				case 2: // '\002'
					drawFlag(g, -235 - crowdX, 58 + scrollY, 2 + crowdFrame);
					drawFlag(g, -188 - crowdX, 10 + scrollY, 0 + crowdFrame);
					drawFlag(g, -81 - crowdX, 45 + scrollY, 4 + crowdFrame);
					drawFlag(g, 30 - crowdX, 87 + scrollY, 1 + crowdFrame);
					drawFlag(g, 93 - crowdX, 35 + scrollY, 3 + crowdFrame);
					drawFlag(g, 151 - crowdX, 57 + scrollY, 5 + crowdFrame);
					drawFlag(g, 287 - crowdX, 45 + scrollY, 4 + crowdFrame);
					drawFlag(g, 327 - crowdX, 45 + scrollY, 2 + crowdFrame);
					drawFlag(g, 434 - crowdX, 58 + scrollY, 6 + crowdFrame);
					break;
			}
			
			// Lights appear only on the listed frames of the 40-frame sparkle run and drift 5
			// pixels per frame. Some light2 positions use the previous frame's x.
			if(sparkling)
				if(sparkleFrame == 1 || sparkleFrame == 4 || sparkleFrame == 13 || sparkleFrame == 21)
				{
					g.drawImage(light1, 120 + 5 * sparkleFrame - crowdX, 35 + scrollY, 20);
					g.drawImage(light1, 170 + 5 * sparkleFrame - crowdX, 46 + scrollY, 20);
					g.drawImage(light1, 190 + 5 * sparkleFrame - crowdX, 89 + scrollY, 20);
					g.drawImage(light1, 240 + 5 * sparkleFrame - crowdX, 70 + scrollY, 20);
					g.drawImage(light1, 100 + 5 * sparkleFrame - crowdX, 68 + scrollY, 20);
					g.drawImage(light1, 130 + 5 * sparkleFrame - crowdX, 79 + scrollY, 20);
					g.drawImage(light1, 125 + 5 * sparkleFrame - crowdX, 48 + scrollY, 20);
					g.drawImage(light1, 210 + 5 * sparkleFrame - crowdX, 67 + scrollY, 20);
					g.drawImage(light1, 50 + 5 * sparkleFrame - crowdX, 90 + scrollY, 20);
					g.drawImage(light1, 200 + 5 * sparkleFrame - crowdX, 55 + scrollY, 20);
					g.drawImage(light1, 90 + 5 * sparkleFrame - crowdX, 71 + scrollY, 20);
					g.drawImage(light1, 134 + 5 * sparkleFrame - crowdX, 67 + scrollY, 20);
				}
				else
				if(sparkleFrame == 2 || sparkleFrame == 5 || sparkleFrame == 14 || sparkleFrame == 22)
				{
					g.drawImage(light2, 120 + 5 * (sparkleFrame - 1) - crowdX, 35 + scrollY, 20);
					g.drawImage(light2, 170 + 5 * (sparkleFrame - 1) - crowdX, 46 + scrollY, 20);
					g.drawImage(light2, 190 + 5 * (sparkleFrame - 1) - crowdX, 89 + scrollY, 20);
					g.drawImage(light2, 240 + 5 * (sparkleFrame - 1) - crowdX, 70 + scrollY, 20);
					g.drawImage(light2, 100 + 5 * sparkleFrame - crowdX, 68 + scrollY, 20);
					g.drawImage(light2, 130 + 5 * sparkleFrame - crowdX, 79 + scrollY, 20);
					g.drawImage(light2, 125 + 5 * sparkleFrame - crowdX, 48 + scrollY, 20);
					g.drawImage(light2, 210 + 5 * sparkleFrame - crowdX, 67 + scrollY, 20);
					g.drawImage(light2, 50 + 5 * sparkleFrame - crowdX, 90 + scrollY, 20);
					g.drawImage(light2, 200 + 5 * sparkleFrame - crowdX, 55 + scrollY, 20);
					g.drawImage(light2, 90 + 5 * sparkleFrame - crowdX, 71 + scrollY, 20);
					g.drawImage(light2, 134 + 5 * sparkleFrame - crowdX, 67 + scrollY, 20);
				}
				else
				if(sparkleFrame == 31 || sparkleFrame == 36)
				{
					g.drawImage(light1, 170 + 5 * sparkleFrame - crowdX, 100 + scrollY, 20);
					g.drawImage(light1, 125 + 5 * sparkleFrame - crowdX, 62 + scrollY, 20);
					g.drawImage(light1, 240 + 5 * sparkleFrame - crowdX, 100 + scrollY, 20);
					g.drawImage(light1, 160 + 5 * sparkleFrame - crowdX, 45 + scrollY, 20);
					g.drawImage(light1, 210 + 5 * sparkleFrame - crowdX, 48 + scrollY, 20);
					g.drawImage(light1, 180 + 5 * sparkleFrame - crowdX, 62 + scrollY, 20);
					g.drawImage(light1, 250 + 5 * sparkleFrame - crowdX, 80 + scrollY, 20);
					g.drawImage(light1, 100 + 5 * sparkleFrame - crowdX, 45 + scrollY, 20);
				}
				else
				if(sparkleFrame == 32 || sparkleFrame == 37)
				{
					g.drawImage(light2, 170 + 5 * (sparkleFrame - 1) - crowdX, 100 + scrollY, 20);
					g.drawImage(light2, 125 + 5 * (sparkleFrame - 1) - crowdX, 62 + scrollY, 20);
					g.drawImage(light2, 240 + 5 * (sparkleFrame - 1) - crowdX, 100 + scrollY, 20);
					g.drawImage(light2, 160 + 5 * (sparkleFrame - 1) - crowdX, 45 + scrollY, 20);
					g.drawImage(light2, 210 + 5 * sparkleFrame - crowdX, 48 + scrollY, 20);
					g.drawImage(light2, 180 + 5 * sparkleFrame - crowdX, 62 + scrollY, 20);
					g.drawImage(light2, 250 + 5 * sparkleFrame - crowdX, 80 + scrollY, 20);
					g.drawImage(light2, 100 + 5 * sparkleFrame - crowdX, 45 + scrollY, 20);
				}
				
			// Five skyline copies 144 apart and seven hill copies 61 apart match the wrap widths
			// used in tick.
			g.drawImage(skyBg, -288 - skylineX, 110 + scrollY, 20);
			g.drawImage(skyBg, -144 - skylineX, 110 + scrollY, 20);
			g.drawImage(skyBg, 0 - skylineX, 110 + scrollY, 20);
			g.drawImage(skyBg, 144 - skylineX, 110 + scrollY, 20);
			g.drawImage(skyBg, 288 - skylineX, 110 + scrollY, 20);
			g.drawImage(hillBg, -183 - hillX, 50 + scrollY, 20);
			g.drawImage(hillBg, -122 - hillX, 50 + scrollY, 20);
			g.drawImage(hillBg, -61 - hillX, 50 + scrollY, 20);
			g.drawImage(hillBg, 0 - hillX, 50 + scrollY, 20);
			g.drawImage(hillBg, 61 - hillX, 50 + scrollY, 20);
			g.drawImage(hillBg, 122 - hillX, 50 + scrollY, 20);
			g.drawImage(hillBg, 183 - hillX, 50 + scrollY, 20);
			// Ad boards follow the same 235 shift per scene as the flags.
			switch(scene)
			{
				case 0: // '\0'
					g.drawImage(ad1, -155 - crowdX, 107 + scrollY, 20);
					g.drawImage(ad2, 80 - crowdX, 107 + scrollY, 20);
					g.drawImage(ad3, 315 - crowdX, 107 + scrollY, 20);
					break;

				case 1: // '\001'
					g.drawImage(ad2, -155 - crowdX, 107 + scrollY, 20);
					g.drawImage(ad3, 80 - crowdX, 107 + scrollY, 20);
					g.drawImage(ad1, 315 - crowdX, 107 + scrollY, 20);
					break;

				case 2: // '\002'
					g.drawImage(ad3, -155 - crowdX, 107 + scrollY, 20);
					g.drawImage(ad1, 80 - crowdX, 107 + scrollY, 20);
					g.drawImage(ad2, 315 - crowdX, 107 + scrollY, 20);
					break;
			}
			// Road copies are 156 apart, matching roadX's wrap.
			g.drawImage(roadBg, -312 - roadX, 157 + scrollY, 20);
			g.drawImage(roadBg, -156 - roadX, 157 + scrollY, 20);
			g.drawImage(roadBg, 0 - roadX, 157 + scrollY, 20);
			g.drawImage(roadBg, 156 - roadX, 157 + scrollY, 20);
			g.drawImage(roadBg, 312 - roadX, 157 + scrollY, 20);
			// Track objects are placed at fixed distances. The finish image at 0 and 4800 and the
			// obstacles near 469, 2264 to 2423 and 4122 line up with the ramp spans that tick and
			// keyPressed test.
			g.drawImage(finishImage, 0 - distance, 68 + scrollY, 20);
			g.drawImage(obstacle4, 469 - distance, 101 + scrollY, 20);
			g.drawImage(obstacle2, 2264 - distance, 93 + scrollY, 20);
			g.drawImage(obstacle4, 2423 - distance, 101 + scrollY, 20);
			g.drawImage(obstacle1, 2352 - distance, 101 + scrollY, 20);
			g.drawImage(obstacle3, 4122 - distance, 76 + scrollY, 20);
			g.drawImage(finishImage, 4800 - distance, 68 + scrollY, 20);
			// Both ground falls play the same sequence over fallTicks: over1 for ticks 0–4, over2
			// for 5–9, fall1 for 10–14 and fall2 after that, with over3 from tick 10. fallState 3
			// is not listed here, so a bike rolling back is drawn normally.
			if(fallState == 1)
			{
				g.drawImage(over4, bikeX + 10, bikeY + 30, 20);
				if(fallTicks < 5)
					g.drawImage(over1, bikeX, bikeY + 10, 20);
				else
				if(fallTicks >= 5 && fallTicks < 10)
					g.drawImage(over2, bikeX, bikeY + 20, 20);
				else
				{
					if(fallTicks >= 10 && fallTicks < 15)
						g.drawImage(fall1, bikeX, bikeY - 20, 20);
					else
						g.drawImage(fall2, bikeX, bikeY - 20, 20);
					g.drawImage(over3, bikeX, bikeY + 34, 20);
				}
			}
			else
			if(fallState == 2)
			{
				// The same fall sequence as fallState 1, with the pieces moved right by 20 to 30
				// pixels.
				g.drawImage(over4, bikeX, bikeY + 30, 20);
				if(fallTicks < 5)
					g.drawImage(over1, bikeX + 20, bikeY + 10, 20);
				else
				if(fallTicks >= 5 && fallTicks < 10)
					g.drawImage(over2, bikeX + 25, bikeY + 20, 20);
				else
				{
					if(fallTicks >= 10 && fallTicks < 15)
						g.drawImage(fall1, bikeX + 30, bikeY - 20, 20);
					else
						g.drawImage(fall2, bikeX + 30, bikeY - 20, 20);
					g.drawImage(over3, bikeX + 30, bikeY + 34, 20);
				}
			} 
			else if(midlet.menu.raceMode == 1)
			{
				// Rivals never draw with the player's chosen colour set. The player's colour takes
				// over the slot of the rival sharing that index.
				if(flipFrame == 0)
					switch(midlet.menu.bikeIndex)
					{
						case 0: // '\0'
							drawBike(g, pose, bikeX, bikeY, wheel1, wheel2, bikeImg, bikeFrame, poseTimer, 0);
							break;

						case 1: // '\001'
							drawBike(g, pose, bikeX, bikeY, wheel1_1, wheel2_1, bike1, bikeFrame, poseTimer, 0);
							break;

						case 2: // '\002'
							drawBike(g, pose, bikeX, bikeY, wheel1_2, wheel2_2, bike2, bikeFrame, poseTimer, 0);
							break;

						case 3: // '\003'
							drawBike(g, pose, bikeX, bikeY, wheel1_3, wheel2_3, bike3, bikeFrame, poseTimer, 0);
							break;
					}
				else
					drawSprite(g, flipFrame, bikeX, bikeY, midlet.menu.bikeIndex);
			}
			else
			if(flipFrame == 0)
				drawBike(g, pose, bikeX, bikeY, wheel1, wheel2, bikeImg, bikeFrame, poseTimer, 0);
			else
				drawSprite(g, flipFrame, bikeX, bikeY, 0);
			// A rival's screen x is its track x minus trackOffset, and its y gets scrollY so it
			// moves with the camera. The player's own x stays at bikeX.
			if(midlet.menu.raceMode == 1)
			{
				if(midlet.menu.bikeIndex == 1)
				{
					if(rival1.flipFrame == 0)
						drawBike(g, rival1.pose, rival1.x - trackOffset, rival1.y + scrollY, wheel1, wheel2, bikeImg, rival1.bikeFrame, rival1.poseTimer, 1);
					else
						drawSprite(g, rival1.flipFrame, rival1.x - trackOffset, rival1.y + scrollY, 0);
				} else
				if(rival1.flipFrame == 0)
					drawBike(g, rival1.pose, rival1.x - trackOffset, rival1.y + scrollY, wheel1_1, wheel2_1, bike1, rival1.bikeFrame, rival1.poseTimer, 1);
				else
					drawSprite(g, rival1.flipFrame, rival1.x - trackOffset, rival1.y + scrollY, 1);
				if(midlet.menu.bikeIndex == 2)
				{
					if(rival2.flipFrame == 0)
						drawBike(g, rival2.pose, rival2.x - trackOffset, rival2.y + scrollY, wheel1, wheel2, bikeImg, rival2.bikeFrame, rival2.poseTimer, 2);
					else
						drawSprite(g, rival2.flipFrame, rival2.x - trackOffset, rival2.y + scrollY, 0);
				} else
				if(rival2.flipFrame == 0)
					drawBike(g, rival2.pose, rival2.x - trackOffset, rival2.y + scrollY, wheel1_2, wheel2_2, bike2, rival2.bikeFrame, rival2.poseTimer, 2);
				else
					drawSprite(g, rival2.flipFrame, rival2.x - trackOffset, rival2.y + scrollY, 2);
				if(midlet.menu.bikeIndex == 3)
				{
					if(rival3.flipFrame == 0)
						drawBike(g, rival3.pose, rival3.x - trackOffset, rival3.y + scrollY, wheel1, wheel2, bikeImg, rival3.bikeFrame, rival3.poseTimer, 3);
					else
						drawSprite(g, rival3.flipFrame, rival3.x - trackOffset, rival3.y + scrollY, 0);
				} else
				if(rival3.flipFrame == 0)
					drawBike(g, rival3.pose, rival3.x - trackOffset, rival3.y + scrollY, wheel1_3, wheel2_3, bike3, rival3.bikeFrame, rival3.poseTimer, 3);
				else
					drawSprite(g, rival3.flipFrame, rival3.x - trackOffset, rival3.y + scrollY, 3);
			}
			// Player dust is drawn at bikeY without scrollY, while rival dust gets the camera
			// offset.
			if(dustShown)
				drawDust(g, dustFrame, bikeX, bikeY);
			if(midlet.menu.raceMode == 1)
			{
				if(rival1.dustShown)
					drawDust(g, rival1.dustFrame, rival1.x - trackOffset, rival1.y + scrollY);
				if(rival2.dustShown)
					drawDust(g, rival2.dustFrame, rival2.x - trackOffset, rival2.y + scrollY);
				if(rival3.dustShown)
					drawDust(g, rival3.dustFrame, rival3.x - trackOffset, rival3.y + scrollY);
			}
			// The heads-up display is drawn last so scenery never covers it. The black bar covers
			// the top 20 pixels.
			g.drawImage(keys, 2, 173, 20);
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 176, 20);
			// A four-lane progress strip: the player's lane is at y 20, and the rivals' lanes are
			// at 23, 26 and 29.
			if(midlet.menu.raceMode == 1)
			{
				g.setColor(0xcc9933);
				g.fillRect(0, 20, 176, 11);
				g.setColor(0, 0, 0);
				g.drawLine(0, 22, 176, 22);
				g.drawLine(0, 25, 176, 25);
				g.drawLine(0, 28, 176, 28);
				g.drawLine(0, 31, 176, 31);
				switch(midlet.menu.bikeIndex)
				{
					case 0: // '\0'
						g.setColor(255, 255, 0);
						break;

					case 1: // '\001'
						g.setColor(0, 0, 255);
						break;

					case 2: // '\002'
						g.setColor(255, 255, 255);
						break;

					case 3: // '\003'
						g.setColor(0, 255, 0);
						break;
				}
				// Track position divided by 29 gives the dot's x. For example, distance 1000 gives
				// (1000 + 40) / 29 = 35.
				g.fillRect((distance + 40) / 29, 20, 2, 2);
				// A rival whose index equals bikeIndex is drawn in the original colours, so its
				// dot is yellow instead of its own colour.
				if(midlet.menu.bikeIndex == 1)
					g.setColor(255, 255, 0);
				else
					g.setColor(0, 0, 255);
				g.fillRect(rival1.progress / 29, 23, 2, 2);
				if(midlet.menu.bikeIndex == 2)
					g.setColor(255, 255, 0);
				else
					g.setColor(255, 255, 255);
				g.fillRect(rival2.progress / 29, 26, 2, 2);
				if(midlet.menu.bikeIndex == 3)
					g.setColor(255, 255, 0);
				else
					g.setColor(0, 255, 0);
				g.fillRect(rival3.progress / 29, 29, 2, 2);
			}
			g.drawImage(speedLabel, 5, 5, 20);
			g.drawImage(timeLabel, 103, 198, 20);
			// Shows the current lap, a dash, and lap3 as the total. A lap value other than 1 or 2
			// shows as 3.
			if(lap == 1)
				g.drawImage(lap1, 110, 174, 20);
			else
			if(lap == 2)
				g.drawImage(lap2, 110, 174, 20);
			else
				g.drawImage(lap3, 110, 174, 20);
			g.drawImage(lapDash, 126, 174, 20);
			g.drawImage(lap3, 142, 174, 20);
			// Minutes are drawn as two digits. For example, 7 becomes 0 and 7, and 12 is split as
			// a string into 1 and 2. 100 minutes or more draws no digits.
			if(minutes < 10)
			{
				g.drawImage(digits[0], 135, 198, 20);
				g.drawImage(digits[minutes], 141, 198, 20);
			}
			else
			if(minutes >= 10 && minutes < 100)
			{
				String str = (new StringBuffer()).append("").append(minutes).toString();
				g.drawImage(digits[Integer.parseInt(str.substring(0, 1))], 135, 198, 20);
				g.drawImage(digits[Integer.parseInt(str.substring(1))], 141, 198, 20);
			}
			g.drawImage(dot, 147, 198, 20);
			if(seconds < 10)
			{
				g.drawImage(digits[0], 153, 198, 20);
				g.drawImage(digits[seconds], 159, 198, 20);
			}
			else
			if(seconds >= 10 && seconds < 100)
			{
				String str = (new StringBuffer()).append("").append(seconds).toString();
				g.drawImage(digits[Integer.parseInt(str.substring(0, 1))], 153, 198, 20);
				g.drawImage(digits[Integer.parseInt(str.substring(1))], 159, 198, 20);
			}
			// The score is right-aligned with digits 11 pixels apart, ending at x 159. For
			// example, 245 puts 2, 4 and 5 at 137, 148 and 159. A score of 10000 or more draws no
			// digits.
			if(score < 10)
			{
				g.drawImage(scoreDigits[score], 159, 2, 20);
			}
			else
			if(score >= 10 && score < 100)
			{
				String str = (new StringBuffer()).append("").append(score).toString();
				g.drawImage(scoreDigits[Integer.parseInt(str.substring(0, 1))], 148, 2, 20);
				g.drawImage(scoreDigits[Integer.parseInt(str.substring(1))], 159, 2, 20);
			}
			else
			if(score >= 100 && score < 1000)
			{
				String str = (new StringBuffer()).append("").append(score).toString();
				g.drawImage(scoreDigits[Integer.parseInt(str.substring(0, 1))], 137, 2, 20);
				g.drawImage(scoreDigits[Integer.parseInt(str.substring(1, 2))], 148, 2, 20);
				g.drawImage(scoreDigits[Integer.parseInt(str.substring(2))], 159, 2, 20);
			}
			else
			if(score >= 1000 && score < 10000)
			{
				String str = (new StringBuffer()).append("").append(score).toString();
				g.drawImage(scoreDigits[Integer.parseInt(str.substring(0, 1))], 126, 2, 20);
				g.drawImage(scoreDigits[Integer.parseInt(str.substring(1, 2))], 137, 2, 20);
				g.drawImage(scoreDigits[Integer.parseInt(str.substring(2, 3))], 148, 2, 20);
				g.drawImage(scoreDigits[Integer.parseInt(str.substring(3))], 159, 2, 20);
			}
			if(popup > 0)
			{
				// Popups 7 and 8 show jump8 and jump7 respectively.
				switch(popup)
				{
					default:
						break;

					case 1: // '\001'
						g.drawImage(jump1, 88, 60, 17);
						break;

					case 2: // '\002'
						g.drawImage(jump2, 88, 60, 17);
						break;

					case 3: // '\003'
						g.drawImage(jump3, 88, 60, 17);
						break;

					case 4: // '\004'
						g.drawImage(jump4, 88, 60, 17);
						break;

					case 5: // '\005'
						g.drawImage(jump5, 88, 60, 17);
						break;

					case 6: // '\006'
						g.drawImage(jump6, 88, 60, 17);
						break;

					case 7: // '\007'
						g.drawImage(jump8, 88, 60, 17);
						break;

					case 8: // '\b'
						g.drawImage(jump7, 88, 60, 17);
						break;
				}
				// One star is shown every 5 ticks, cycling through three positions twice. When
				// popupTimer reaches 30, paint itself clears the popup, so it disappears only if a
				// paint happens.
				if(popupTimer < 5)
					g.drawImage(star3, 35, 45, 17);
				else if(popupTimer >= 5 && popupTimer < 10)
					g.drawImage(star2, 130, 40, 17);
				else if(popupTimer >= 10 && popupTimer < 15)
					g.drawImage(star1, 80, 120, 17);
				else if(popupTimer >= 15 && popupTimer < 20)
					g.drawImage(star3, 35, 45, 17);
				else if(popupTimer >= 20 && popupTimer < 25)
					g.drawImage(star2, 130, 40, 17);
				else if(popupTimer >= 25 && popupTimer < 30)
					g.drawImage(star1, 80, 120, 17);
				else
				{
					popup = 0;
					popupTimer = 0;
				}
			}
			// Twenty segments 4 pixels apart start at x 42. The first speed segments are red and
			// the rest blue, so speed 20 fills the bar red.
			g.setColor(255, 0, 0);
			for(int i = 0; i < speed; i++)
				g.fillRect(42 + 4 * i, 5, 3, 7);
			g.setColor(0, 0, 255);
			for(int i = speed; i < 20; i++)
				g.fillRect(42 + 4 * i, 5, 3, 7);
			// Before the race starts, the press prompt is boxed over the scene.
			if(started)
				return;
			g.setColor(0, 0, 0);
			g.fillRect(41, 47, 95, 29);
			g.drawImage(pressPrompt, 88, 52, 17);
		}
	}

	/**
	 * Dust frames 0–1, 2–3, 4–5 and 6–7 pick dust1 to dust4, centred at x + 10. Frames 8–9 draw
	 * nothing before tick clears dustShown at 10.
	 */
	private void drawDust(Graphics g, int frame, int x, int y)
	{
		if(frame < 2)
			g.drawImage(dust1, x + 10, y + 30, 17);
		else
		if(frame >= 2 && frame < 4)
			g.drawImage(dust2, x + 10, y + 30, 17);
		else
		if(frame >= 4 && frame < 6)
			g.drawImage(dust3, x + 10, y + 30, 17);
		else
		if(frame >= 6 && frame < 8)
			g.drawImage(dust4, x + 10, y + 30, 17);
	}

	public final void keyPressed(int code)
	{
		switch(code)
		{
			// Key -7 toggles pause and repaints at once, so the pause bar shows even though tick
			// is only repainting.
			case -7: 	
				paused = !paused;
				repaint();
				return;

			// Key -6 switches to the menu with "Continue Game" as its first entry. The race fields
			// are left untouched.
			case -6: 
				resumeRequested = true;
				midlet.menu.mainMenu[0] = "Continue Game";
				midlet.menu.menuIndex = 0;
				midlet.menu.state = 3;
				midlet.controller.screen = 0;
				midlet.display.setCurrent(midlet.menu);
				return;

			// Each trick key works only in the air, with no pose running and no fall. It also sets
			// flipFrame to 0, so a pose cancels any flip and drawBike draws the upright rider.
			case KEY_NUM2:
				if(airborne && pose == 0 && fallState == 0)
				{
					pose = 2;
					flipFrame = 0;
				}
				return;

			case KEY_NUM8:
				if(airborne && pose == 0 && fallState == 0)
				{
					pose = 5;
					flipFrame = 0;
				}
				return;

			case KEY_NUM4:
				// Lean back (lean 1) is allowed on the three ramp spans or in the air, while not
				// falling and not leaning forward. A new lean starts at frame 35 and counts down.
				// Leaning forward from lean 1 needs key 5 first to reset lean to 0.
				if((pose == 0 && fallState == 0 && lean != 2 || pose == 10 && fallState == 0 && lean != 2) && (distance > 400 && distance <= 475 || distance > 2190 && distance <= 2265 || distance > 4052 && distance <= 4150 || airborne))
				{
					lean = 1;
					if(flipFrame == 0)
						flipFrame = 35;
				}
				return;

			case KEY_NUM6:
				// Lean forward (lean 2) follows the same rules as lean back, but starts at frame 1
				// and counts up.
				if((pose == 0 && fallState == 0 && lean != 1 || pose == 10 && fallState == 0 && lean != 1) && (distance > 400 && distance <= 475 || distance > 2190 && distance <= 2265 || distance > 4052 && distance <= 4150 || airborne))
				{
					lean = 2;
					if(flipFrame == 0)
						flipFrame = 1;
				}
				return;

			case KEY_NUM5:
			case -5: 
				// The first press only starts the race. Later presses set lean 0, which throttles
				// and lets the bike right itself on the ground.
				if(!started)
				{
					started = true;
					return;
				}
				if(fallState == 0)
					lean = 0;
				return;

			case KEY_NUM1:
				if(airborne && pose == 0 && fallState == 0)
				{
					pose = 1;
					flipFrame = 0;
				}
				return;

			case KEY_NUM3:
				if(airborne && pose == 0 && fallState == 0)
				{
					pose = 3;
					flipFrame = 0;
				}
				return;

			case KEY_NUM7:
				if(airborne && pose == 0 && fallState == 0)
				{
					pose = 4;
					flipFrame = 0;
				}
				return;

			case KEY_NUM9:
				if(airborne && pose == 0 && fallState == 0)
				{
					pose = 6;
					flipFrame = 0;
				}
				return;

			case KEY_NUM0:
				return;

			default:
				// Keys without a numeric mapping are matched by game action. LEFT and RIGHT repeat
				// the rules for keys 4 and 6.
				switch(getGameAction(code))
				{
					case UP:
					case DOWN:
					default:
						return;

					case LEFT:
						if((pose == 0 && fallState == 0 && lean != 2 || pose == 10 && fallState == 0 && lean != 2) && (distance > 400 && distance <= 475 || distance > 2190 && distance <= 2265 || distance > 4052 && distance <= 4150 || airborne))
						{
							lean = 1;
							if(flipFrame == 0)
								flipFrame = 35;
						}
						return;

					case RIGHT:
						if((pose == 0 && fallState == 0 && lean != 1 || pose == 10 && fallState == 0 && lean != 1) && (distance > 400 && distance <= 475 || distance > 2190 && distance <= 2265 || distance > 4052 && distance <= 4150 || airborne))
						{
							lean = 2;
							if(flipFrame == 0)
								flipFrame = 1;
						}
						return;
				}
		}

	}

	public final void tick()
	{
		// Nothing moves while paused or before the start. Only the picture is refreshed.
		if(paused || !started)
		{
			repaint();
			return;
		}
		if(finished)
		{
			finishTimer++;
			// The == test fires once, 15 ticks after the finish, and switches to the menu in state
			// 32 with "Start Game" restored.
			if(finishTimer == 15)
			{
				midlet.menu.mainMenu[0] = "Start Game";
				midlet.menu.state = 32;
				midlet.controller.screen = 0;
				midlet.display.setCurrent(midlet.menu);
			}
			repaint();
			return;
		}
		// The sparkle run lasts 40 ticks, after which sparkleFrame returns to 0.
		if(sparkling)
		{
			sparkleFrame++;
			if(sparkleFrame == 40)
			{
				sparkleFrame = 0;
				sparkling = false;
			}
		}
		if(midlet.menu.raceMode == 1)
		{
			rival1.update();
			rival2.update();
			rival3.update();
		}

		// bikeFrame cycles 0 to 7 only while riding on the ground with no pose and no dust. It
		// drives the mud spray in drawBike.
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

		// The trick sound starts on the popup's first tick.
		if(popup > 0)
		{			
			popupTimer++;
			if(midlet.menu.soundState == 0 && popupTimer == 1)
				try
				{
					actPlayer.start();
				}
				catch(Exception ignored) { }
		}

		// Every 15 ticks add one second and restart the crowd lights. Sixty seconds roll into a
		// minute.
		secondTick++;
		if(secondTick == 15)
		{
			seconds++;
			secondTick = 0;
			sparkling = true;
			if(seconds == 60)
			{
				seconds = 0;
				minutes++;
			}
		}

		wheelPhase++;
		if(wheelPhase == 3)
			wheelPhase = 0;

		// poseTimer runs only during a pose. drawBike reads it and resets it.
		if(pose != 0)
			poseTimer++;

		// Every 4 ticks crowdFrame advances, wrapping from 6 to 0.
		animTick++;
		if(animTick == 4)
		{
			crowdFrame++;
			if(crowdFrame == 7)
				crowdFrame = 0;
			animTick = 0;
		}

		// Subtracting 5200 keeps the overshoot: distance 5205 becomes 5. Lap bonuses are 100, 200
		// and 300. Reaching lap 4 ends the race, and lap stops changing after that.
		if(distance >= 5200)
		{
			distance -= 5200;
			if(lap != 4)
			{
				lap++;
				if(lap == 2)
					score += 100;
				else
				if(lap == 3)
					score += 200;
				else
				if(lap == 4)
				{
					score += 300;
					finished = true;
				}
			}
		}

		// Counts the fall for 25 ticks with the sound on the first, then puts the rider upright
		// with speed 0. bikeY is not reset because ground falls begin only at y 119.
		if(fallState == 1 || fallState == 2)
		{

			fallTicks++;
			if(midlet.menu.soundState == 0 && fallTicks == 1)
				try
				{
					fallPlayer.start();
				}
				catch(Exception ignored)
				{
				}
			if(fallTicks == 25)
			{
				pose = 0;
				fallTicks = 0;
				speed = 0;
				lean = -2;
				flipFrame = 0;
				poseTimer = 0;
				fallState = 0;
				launched = false;
				airborne = false;
				scrollY = 0;
				sparkleFrame = 0;
			}
		}
		else if(fallState == 3)
		{
			// rolling back down a ramp after a fall on it
			if(distance > 400 && distance <= 475 || distance > 2190 && distance <= 2265 || distance > 4052 && distance <= 4150)
				bikeY += speed / 2;
			// While rolling back, the camera drops only when the bike is low on screen (y 80 or
			// more) and never below 0.
			if(bikeY >= 80)
			{
				scrollY -= speed / 2;
				if(scrollY < 0)
					scrollY = 0;
			}
			// Everything moves backward by speed / 2, which is 10 per tick because the ramp fall
			// forces speed 20. The offsets wrap at their negative ends.
			distance -= speed / 2;
			trackOffset -= speed / 2;
			crowdX -= speed / 2;
			skylineX -= speed / 2;
			hillX -= speed / 2;
			roadX -= speed / 2;
			if(roadX <= -156)
				roadX += 156;
			if(hillX <= -61)
				hillX += 61;
			if(skylineX <= -144)
				skylineX += 144;
			if(crowdX <= -235)
			{
				crowdX += 235;
				if(scene == 0)
					scene = 1;
				else
				if(scene == 1)
					scene = 2;
				else
					scene = 0;
			}
		}

		// Ramp lips at (475, 485], (2265, 2275] and (4140, 4150]. Each lip is 10 units wide, and
		// distance moves at most 10 per tick, so a bike running forward always lands on it once.
		// Launching lifts the bike and camera by speed / 2.
		if(distance > 475 && distance <= 485 && !launched && bumpState == 0)
		{
			launched = true;
			airborne = true;
			sparkling = true;
			sparkleFrame = 0;
			bikeY -= speed / 2;
			scrollY += speed / 2;
			bumpState = 1;
		}

		if(distance > 2265 && distance <= 2275 && !launched && bumpState == 0)
		{
			launched = true;
			airborne = true;
			bikeY -= speed / 2;
			sparkling = true;
			sparkleFrame = 0;
			scrollY += speed / 2;
			bumpState = 1;
		}

		if(distance > 4140 && distance <= 4150 && !launched && bumpState == 0)
		{
			launched = true;
			airborne = true;
			sparkling = true;
			sparkleFrame = 0;
			bikeY -= speed / 2;
			scrollY += speed / 2;
			bumpState = 1;
		}

		// On the run-up to each ramp the sprite tilts in 10-unit bands: 35, then 34, 33 and 32.
		// Each step happens only from the frame before it, so a bike already mid-flip is left
		// alone.
		if(distance > 400 && distance <= 410 && !launched || distance > 2190 && distance <= 2200 && !launched || distance > 4052 && distance <= 4062 && !launched)
		{
			if(flipFrame == 0)
				flipFrame = 35;
		}
		else
		if(distance > 410 && distance <= 420 && !launched || distance > 2200 && distance <= 2210 && !launched || distance > 4062 && distance <= 4072 && !launched)
		{
			if(flipFrame == 35)
				flipFrame = 34;
		}
		else
		if(distance > 420 && distance <= 430 && !launched || distance > 2210 && distance <= 2220 && !launched || distance > 4072 && distance <= 4082 && !launched)
		{
			if(flipFrame == 34)
				flipFrame = 33;
		}
		else
		if((distance > 430 && distance <= 475 && !launched || distance > 2220 && distance <= 2265 && !launched || distance > 4082 && distance <= 4150 && !launched) && flipFrame == 33)
			flipFrame = 32;
		if(launched)
		{
			launchTimer++;
			// The launch window lasts 6 * speed / 2 ticks, so it is longer at higher speed. For
			// example, speed 20 gives 60 ticks. With speed 0 or 1 the target is 0, which
			// launchTimer passes on its first increment, so it never matches.
			if(launchTimer == 6 * speed / 2)
			{
				launched = false;
				launchTimer = 0;
			}
		}

		// Movement needs speed of at least 2, since speed 1 gives a step of 0, and no fall. While
		// launched, none of the height branches runs, so the bike hangs at launch height until the
		// window ends.
		if(speed / 2 > 0 && fallState == 0)
		{
			if(distance > 400 && distance <= 475 && !launched)
			{
				bikeY -= speed / 2;
				if(bikeY < 80)
					scrollY += speed / 2;
			}
			else
			if(distance > 2190 && distance <= 2265 && !launched)
			{
				bikeY -= speed / 2;
				if(bikeY < 80)
					scrollY += speed / 2;
			}
			else
			if(distance > 2265 && distance <= 2440 && !launched)
			{
				// Just past the middle ramp, a bike higher than y 60 sinks to 60 and stops there.
				// A bike lower on screen is left where it is.
				if(bikeY <= 60)
				{
					bikeY += speed / 2;
					if(bikeY > 60)
						bikeY = 60;
				}
			}
			else
			if(distance > 4052 && distance <= 4150 && !launched)
			{
				bikeY -= speed / 2;
				if(bikeY < 80)
					scrollY += speed / 2;
			}
			else
			if(bikeY <= 119 && !launched)
			{
				// Off the ramps the bike drops speed / 2 per tick back toward the ground at y 119,
				// and the camera follows it down.
				bikeY += speed / 2;
				if(bikeY >= 80)
				{
					scrollY -= speed / 2;
					if(scrollY < 0)
						scrollY = 0;
				}
				// On touchdown the bike snaps to y 119 and the camera to 0. An unfinished pose
				// crashes it into fallState 1.
				if(bikeY >= 119)
				{
					bikeY = 119;
					scrollY = 0;
					if(pose != 0)
					{
						fallState = 1;
						speed = 0;
					}
					// After a jump, lean returns to 0, so landing with flipFrame from 12 to 24
					// crashes in the lean switch below.
					if(airborne)
						lean = 0;
					if(airborne)
					{
						dustShown = true;
						// A landing keeps two thirds of the speed, with integer division. For
						// example, 20 becomes 20 - 6 = 14. A crashed pose has already set speed to
						// 0, so it stays 0.
						speed = speed - speed / 3;
					}
					airborne = false;
					bumpState = 0;
				}
			}
			// The world advances by speed / 2. For example, speed 15 moves 7 per tick. Each offset
			// wraps by its image width, and crowdX's wrap also advances the scene.
			distance += speed / 2;
			trackOffset += speed / 2;
			crowdX += speed / 2;
			skylineX += speed / 2;
			hillX += speed / 2;
			roadX += speed / 2;
			if(roadX >= 156)
				roadX -= 156;
			if(hillX >= 61)
				hillX -= 61;
			if(skylineX >= 144)
				skylineX -= 144;
			if(crowdX >= 235)
			{
				crowdX -= 235;
				if(scene == 0)
					scene = 1;
				else
				if(scene == 1)
					scene = 2;
				else
					scene = 0;
			}
		}

		switch(lean)
		{
			// Coasting: speed drops by one every 5 ticks down to 0.
			case -1: 
				if(speed > 0)
				{
					speedTicks++;
					if(speedTicks == 5)
					{
						speed--;
						speedTicks = 0;
					}
				}
				break;

			case 0: // '\0'
				
				// Throttle raises speed by one every 5 ticks, on the ground only, so going from 0
				// to 20 takes 100 ticks.
				if(speed < 20 && fallState == 0 && !airborne)
				{
					speedTicks++;
					if(speedTicks == 5)
					{
						speed++;
						speedTicks = 0;
					}
				}
				// On the ground the bike rights itself. Frames 1–11 step down to 0, and 25–34 step
				// up to 35, which becomes 0. Frames 12–24 crash into fallState 2.
				if(bikeY == 119)
				{
					if(flipFrame > 0 && flipFrame < 12)
					{
						stepTimer++;
						if(stepTimer == 2)
						{
							flipFrame--;
							stepTimer = 0;
						}
					}
					else
					if(flipFrame < 35 && flipFrame > 24)
					{
						stepTimer++;
						if(stepTimer == 2)
						{
							flipFrame++;
							stepTimer = 0;
						}
					}
					if(flipFrame == 35)
						flipFrame = 0;
					if(flipFrame >= 12 && flipFrame <= 24)
					{
						fallState = 2;
						speed = 0;
					}
				}
				break;

			case 1: // '\001'
				// In the air the frame counts down every 2 ticks, wrapping from 0 to 35. Starting
				// from 35, it reaches 11 after 24 steps, or 48 ticks.
				if(airborne)
				{
					if(flipFrame == 0)
						flipFrame = 35;
					stepTimer++;
					if(stepTimer == 2)
					{
						flipFrame--;
						stepTimer = 0;
					}
					// One full backward flip pays 50 once, when flipFrame reaches 11. It steps
					// every 2 ticks, so only the tick that stepped to 11 (stepTimer 0) pays.
					if(flipFrame == 11 && stepTimer == 0)
					{
						score += 50;
						popup = 7;
					}
					break;
				}
				// On the ground or a ramp, lean back keeps rotating frames toward 12–24. Reaching
				// that range at y 119 crashes into fallState 1.
				if(flipFrame > 0 && flipFrame < 12)
				{
					stepTimer++;
					if(stepTimer == 2)
					{
						flipFrame--;
						stepTimer = 0;
					}
				}
				else
				if(flipFrame > 24 && flipFrame <= 35)
				{
					stepTimer++;
					if(stepTimer == 2)
					{
						flipFrame--;
						stepTimer = 0;
					}
				}
				else
				if(flipFrame >= 12 && flipFrame <= 24 && bikeY == 119)
				{
					speed = 0;
					fallState = 1;
				}
				break;

			case 2: // '\002'
				// In the air the frame counts up every 2 ticks, with 35 wrapping to 0.
				if(airborne)
				{
					if(flipFrame == 35)
						flipFrame = 0;
					stepTimer++;
					if(stepTimer == 2)
					{
						flipFrame++;
						stepTimer = 0;
					}
					// A forward flip pays 55 once at frame 23, on the tick that stepped to it, as
					// with the backward flip.
					if(flipFrame == 23 && stepTimer == 0)
					{
						score += 55;
						popup = 8;
					}
					break;
				}
				// On the ground, lean forward moves frames 25–34 on to 35 and then 0. Frames 1–11
				// keep rising toward the crash range 12–24.
				if(flipFrame == 35)
				{
					flipFrame = 0;
				}
				else
				if(flipFrame < 35 && flipFrame > 24)
				{
					stepTimer++;
					if(stepTimer == 2)
					{
						flipFrame++;
						stepTimer = 0;
					}
				}
				else
				if(flipFrame > 0 && flipFrame < 12)
				{
					stepTimer++;
					if(stepTimer == 2)
					{
						flipFrame++;
						stepTimer = 0;
					}
				}
				else
				if(flipFrame >= 12 && flipFrame <= 24 && bikeY == 119)
				{
					speed = 0;
					fallState = 2;
				}
				break;
		}
		// A fall that starts anywhere near a ramp (each ramp span widened by 50 on both sides)
		// becomes fallState 3. Speed is forced to 20, so the bike rolls back 10 per tick until it
		// is clear of that span, where it falls on the ground and resets as any other fall.
		if(fallState > 0 && (distance > 350 && distance <= 525 || distance > 2140 && distance <= 2315 || distance > 4002 && distance <= 4200))
		{
			fallState = 3;
			speed = 20;
		}
		else if(fallState == 3)
		{
			// Leaving the widened ramp span puts the bike back at ground level, because the fall
			// drawing and the fall reset both rely on y 119.
			fallState = 1;
			speed = 0;
			bikeY = 119;
			scrollY = 0;
		}
		// Every tick ends with a repaint, so paint finishes poses and clears popups once per tick.
		repaint();
	}
}
