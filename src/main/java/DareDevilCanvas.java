/*
 * Runs the game's front end as a screen state machine: paint draws the screen chosen by the
 * integer state, or acts for it, while keyPressed and select move between states. Some states do
 * no drawing and only redirect, change flags on the game canvas, switch the display or exit, so
 * they take effect only when paint next runs. The global scorecard is fetched over HTTP on a
 * separate thread, parsed into globalScores and shown on its own screen. Score, unlock flag, user
 * details and resume flags are shared with the midlet's gameCanvas, records, userForm and
 * scoreSender objects. One background music player is built at construction and is stopped or
 * started by the sound toggle, by resumeMusic and before a race starts.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class DareDevilCanvas extends FullCanvas {

    /**
     * Owning MIDlet; through it this canvas reads and changes display, gameCanvas, records,
     * userForm, scoreSender, controller and menu.
     */
    DareDevil60 midlet;
    /**
     * Screen id used by paint, select and keyPressed: 0 loading bar, 1 intro, 2 main menu, 3 pause
     * menu, 10 to 16 the main-menu entries (menuIndex + 10), 20 to 23 the pause-menu entries
     * (menuIndex + 20), 19 practice or race, 28 global scorecard, 29 submit prompt, 30 and 31 race
     * start, 32 score screen, 60 country picker.
     */
    int state;
    /**
     * Width in pixels of the black loading bar; paint adds 5 per pass in state 0 and resets it to
     * 0 on reaching 100.
     */
    int loadProgress;
    /**
     * Selected row, shared by the main and pause menus; UP and DOWN wrap it within the menu being
     * shown.
     */
    int menuIndex;
    /**
     * 0 while music is on, 1 while it is off; mainMenu[2] is relabelled to match on every toggle.
     */
    int soundState;
    /**
     * First entry shown on the global scorecard. Five rows are shown from here, and keys keep it
     * within 0 to 5, so globalScores holds at least 10 entries, null where none came.
     */
    int scorePage;
    /**
     * Body of the last global-score HTTP reply, built by fetchGlobalScores and cut apart in place
     * by parseScores.
     */
    private String response;
    /**
     * Entry count read from the end of the reply; the scorecard state is entered once that many
     * entries have been stored.
     */
    int globalScoreCount;
    /**
     * 0 selects Practice, 1 selects Race; DOWN sets 1 only when the race is unlocked.
     */
    int raceMode;
    /**
     * Bike choice 0 to 3 on the bike screen; LEFT and RIGHT wrap it, so 3 plus RIGHT gives 0.
     */
    int bikeIndex;
    /**
     * Stays null if createPlayer fails; every later call on it sits in a try that catches
     * Exception.
     */
    Player music;
    String[] globalScores;
    Image introImage;
    Image menuImage;
    Image logoImage;
    Image pressImage;
    Image bikeImage;
    Image titleImage;
    Image rightArrowImage;
    Image leftArrowImage;
    Image bikeImage1;
    Image bikeImage2;
    Image bikeImage3;
    Image lockImage;
    /**
     * Entry i shows digit i; the score screen lays them out 26 px apart.
     */
    Image[] digitImages = new Image[10];
    /**
     * Order matters: select turns row i into state i + 10, so row 0 gives 10 (bike screen) and row
     * 6 gives 16 (exit), and row 2 is rewritten by the sound toggle.
     */
    String mainMenu[] = {
        "Start Game", 
        "Instructions", 
        "Sound ON", 
        "Top Score", 
        "Global Scorecard", 
        "About Acmegames", 
        "Exit"
    };
    /**
     * Select turns row i into state i + 20, so row 0 gives 20 and row 3 gives 23.
     */
    String pauseMenu[] = {
        "Continue Game", 
        "New Game", 
        "Main menu", 
        "Exit"
    };
    String globalInfo[] = {
        "Retrieval of Global", 
        "Scorecard will depend", 
        "on carrier networks", 
        "and handset compatibility"
    };
    String submitInfo[] = {
        "Submit your score to", 
        "compete with gamers", 
        "all round the globe.", 
        "(This feature will", 
        "depend on carrier ", 
        "networks and handset", 
        "compatibility.)"
    };
    String aboutText[] = {
        "Did you know that Fugu", 
        "is a fatal delicacy?", 
        "Now experience the same", 
        "heart pounding but yet", 
        "deliciously prepared", 
        "menu of games @", 
        "www.acmegames.example.", 
        "What r u waiting for?", 
        "Get Hooked!"
    };
    String instructions[] = {
        "Qualify at practice to", 
        "be able to enter the", 
        "race. Points are awarded", 
        "for speed and well as", 
        "complexity of stunts", 
        "performed. Press 5 to", 
        "start and auto accelerate.", 
        "Use your mobile keypad", 
        "to perform stunts as", 
        " ndicated on the game", 
        "screen. Pressing 4 & 6", 
        "lets you perform 360 hoops."
    };
    /**
     * 26 entries in step with the rows of countries; letterIndex picks one of each.
     */
    String letters[] = {
        "a", 
        "b", 
        "c", 
        "d", 
        "e", 
        "f", 
        "g", 
        "h", 
        "i", 
        "j", 
        "k", 
        "l", 
        "m", 
        "n", 
        "o", 
        "p", 
        "q", 
        "r", 
        "s", 
        "t", 
        "u", 
        "v", 
        "w", 
        "x", 
        "y", 
        "z"
    };
    /**
     * Position in letters and countries, 0 to 25; LEFT and RIGHT wrap it and reset countryIndex.
     */
    int letterIndex;
    /**
     * Row within countries[letterIndex]; reset to 0 whenever the letter changes, so it never
     * points past a shorter row.
     */
    int countryIndex;
    /**
     * One row per entry of letters, in the same order; every row ends with "other", so no row is
     * empty and the picker always has something to select.
     */
    String countries[][];

    public DareDevilCanvas(DareDevil60 dd60) {
        loadProgress = 0;
        soundState = 0;
        scorePage = 0;
        raceMode = 0;
        bikeIndex = 0;
        letterIndex = 0;
        countryIndex = 0;
        countries = (new String[][] {
            new String[] {
                "Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"
            }, new String[] {
                "Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other"
            }, new String[] {
                "Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"
            }, new String[] {
                "Denmark", "other"
            }, new String[] {
                "Ecuador", "Egypt", "Estonia", "Ethiopia", "other"
            }, new String[] {
                "Finland", "France", "other"
            }, new String[] {
                "Germany", "Ghana", "Greece", "other"
            }, new String[] {
                "Hong Kong", "Hungary", "other"
            }, new String[] {
                "India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"
            }, new String[] {
                "Jamaica", "Japan", "Jordan", "other"
            }, new String[] {
                "Kazakhstan", "Kenya", "Kuwait", "other"
            }, new String[] {
                "Latvia", "Lebanon", "Libya", "Lithuania", "other"
            }, new String[] {
                "Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"
            }, new String[] {
                "Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"
            }, new String[] {
                "Oman", "other"
            }, new String[] {
                "Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"
            }, new String[] {
                "Qatar", "other"
            }, new String[] {
                "Romania", "Russia", "other"
            }, new String[] {
                "Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other"
            }, new String[] {
                "Taiwan", "Tanzania", "Thailand", "Turkey", "other"
            }, new String[] {
                "Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other"
            }, new String[] {
                "Venezuela", "Vietnam", "other"
            }, new String[] {
                "other"
            }, new String[] {
                "other"
            }, new String[] {
                "Yemen", "other"
            }, new String[] {
                "Zambia", "Zimbabwe", "other"
            }
        });
        // The midlet is stored before images load, although loadImages itself does not use it.
        midlet = dd60;
        loadImages();
        try {
            // The player is realized here but only started later, by the sound toggle or
            // resumeMusic; an IOException is printed and a MediaException traced, and neither
            // escapes the constructor.
            music = Manager.createPlayer(getClass().getResourceAsStream("/sound/intro.mid"), "audio/midi");
            music.realize();
        } catch (IOException e) {
            System.out.println((new StringBuffer()).append("").append(e).toString());
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    // Loads an image resource with its palette replaced by the given colours
    private Image loadPaletteImage(String name, int palette[]) throws IOException
    {
        InputStream inputstream = null;
        Image image = null;
        try
        {
            // A missing resource prints a marker and returns null instead of throwing.
            if((inputstream = getClass().getResourceAsStream(name)) != null)
            {
                // The stream's available() count is taken as the whole resource size, and the
                // whole resource is then read.
                byte data[] = new byte[inputstream.available()];
                (new DataInputStream(inputstream)).readFully(data);
                inputstream.close();
                // The raw bytes go through PaletteUtil.recolor with the given palette before being
                // decoded, so the three bike variants share one resource and differ only in the
                // colours passed in.
                image = Image.createImage(PaletteUtil.recolor(data, palette), 0, data.length);
            } else
            {
                System.out.print("null");
            }
        }
        catch(Exception exception)
        {
            // Any failure while reading or decoding also yields null, so the caller gets an image
            // or null and never an exception.
            image = null;
        }
        return image;
    }

    private void loadImages()
    {
        try
        {
            // All loads share one try; the first failure returns at once, so every image after it
            // stays null.
            logoImage = Image.createImage("/fuguLogo.png");
            introImage = Image.createImage("/intro.png");
            menuImage = Image.createImage("/menu.png");
            pressImage = Image.createImage("/pess.png");
            bikeImage = Image.createImage("/bike.png");
            titleImage = Image.createImage("/menu_title.png");
            rightArrowImage = Image.createImage("/right.png");
            leftArrowImage = Image.createImage("/left.png");
            // Each variant passes a different palette to loadPaletteImage; the bike screen shows
            // bikeImage for index 0 and these three for indexes 1 to 3.
            bikeImage1 = loadPaletteImage("/bike.png", new int[] {
                0xffffff, 0x23221b, 0x464949, 0, 0xcaca, 0x333333, 0xdae2e5, 0, 
                0x666666, 0x827f10, 0xcaca, 0, 0x423d19, 0xa0a4a4, 0x828688, 0x767878
            });
            bikeImage2 = loadPaletteImage("/bike.png", new int[] {
                0xffffff, 0x23221b, 0x464949, 0, 0xffffff, 0x333333, 0xdae2e5, 0, 
                0x666666, 0x827f10, 0xffffff, 0, 0x423d19, 0xa0a4a4, 0x828688, 0x767878
            });
            bikeImage3 = loadPaletteImage("/bike.png", new int[] {
                0xffffff, 0x23221b, 0x464949, 0, 0x6ff06, 0x333333, 0xdae2e5, 0, 
                0x666666, 0x827f10, 0x6ff06, 0, 0x423d19, 0xa0a4a4, 0x828688, 0x767878
            });
            Image.createImage("/qual0.png");
            Image.createImage("/qual1.png");
            lockImage = Image.createImage("/lock.png");
            for(int i = 0; i < 10; i++)
            {
                // Digits come from /scorecard/b0.png to /scorecard/b9.png, stored at the index of
                // their digit.
                digitImages[i] = Image.createImage((new StringBuffer()).append("/scorecard/b").append(i).append(".png").toString());
            }
            System.gc();
        }
        catch(Exception exception)
        {
            return;
        }
    }

    /**
     * Draws one string per line, starting at y and stepping step pixels per line.
     */
    private void drawLines(Graphics g1, String lines[], int x, int y, int step)
    {
        for(int i = 0; i < lines.length; i++)
        {
            TextPainter.drawText(g1, lines[i], x, y + i * step, 20, TextPainter.normalFont);
        }
    }

    /**
     * The entry equal to selected is highlighted. Rows sit 20 px apart, starting at y.
     */
    private void drawMenu(Graphics g1, String items[], int selected, int y)
    {
        for(int i = 0; i < items.length; i++)
        {
            if(i == selected)
            {
                TextPainter.drawText(g1, items[i], 88, y + i * 20, 20, TextPainter.highlightFont);
            } else
            {
                TextPainter.drawText(g1, items[i], 88, y + i * 20, 20, TextPainter.normalFont);
            }
        }
    }

    public final void paint(Graphics g1)
    {
        // Redirect states such as 20 to 23 change state during paint and draw nothing, so their
        // target screen appears only on a later paint.
        switch(state) {
            default:
                break;

            case 0: 
                g1.setColor(0xffffff);
                g1.fillRect(0, 0, 178, 208);
                // Each pass of state 0 widens the bar by 5 px, so 20 paints fill the 100 px track
                // and move on to the intro screen.
                loadProgress += 5;
                g1.drawImage(logoImage, 88, 104, 3);
                g1.setColor(0xff0000);
                g1.fillRect(39, 194, 100, 8);
                g1.setColor(0);
                g1.fillRect(39, 194, loadProgress, 8);
                if(loadProgress == 100)
                {
                    state = 1;
                    loadProgress = 0;
                }
                break;

            case 1: 
                g1.drawImage(introImage, 0, 0, 20);
                break;

            case 2: 
                g1.drawImage(menuImage, 0, 0, 20);
                drawMenu(g1, mainMenu, menuIndex, 60);
                break;

            case 3: 
                g1.drawImage(menuImage, 0, 0, 20);
                drawMenu(g1, pauseMenu, menuIndex, 60);
                break;

            // Main menu from the pause menu; menuIndex is reset because the pause menu has fewer
            // rows than the main one.
            case 22:
                menuIndex = 0;
                state = 2;
                break;

            // Exit from the pause menu goes through state 16, which stops the music and destroys
            // the midlet.
            case 23:
                state = 16;
                break;

            case 15:
                g1.drawImage(menuImage, 0, 0, 20);
                drawLines(g1, aboutText, 88, 64, 14);
                break;

            // New Game clears the resume request, so state 10 shows the bike screen instead of
            // going back to the running game.
            case 21:
                midlet.gameCanvas.resumeRequested = false;
                state = 10;
                break;

            case 11:
                g1.drawImage(menuImage, 0, 0, 20);
                drawLines(g1, instructions, 88, 60, 12);
                break;

            // Continue keeps resumeRequested as the game canvas left it, so state 10 either
            // returns straight to the game or shows bike selection.
            case 20:
                state = 10;
                break;

            case 32:
                g1.drawImage(menuImage, 0, 0, 20);
                TextPainter.drawText(g1, "YOUR SCORE:", 88, 80, 20, TextPainter.highlightFont);
                // The score is drawn with digit images 26 px apart, starting further left as it
                // gets longer so the group stays roughly centred; for 347 the text "347" gives
                // digits 3, 4 and 7 at x 49, 75 and 101.
                if(midlet.gameCanvas.score >= 0 && midlet.gameCanvas.score < 10)
                {
                    g1.drawImage(digitImages[midlet.gameCanvas.score], 75, 100, 20);
                } else
                if(midlet.gameCanvas.score >= 10 && midlet.gameCanvas.score < 100)
                {
                    String text = (new StringBuffer()).append("").append(midlet.gameCanvas.score).toString();
                    int digit = Integer.parseInt(text.substring(0, 1));
                    g1.drawImage(digitImages[digit], 62, 100, 20);
                    digit = Integer.parseInt(text.substring(1));
                    g1.drawImage(digitImages[digit], 88, 100, 20);
                } else
                if(midlet.gameCanvas.score >= 100 && midlet.gameCanvas.score < 1000)
                {
                    String text = (new StringBuffer()).append("").append(midlet.gameCanvas.score).toString();
                    int digit = Integer.parseInt(text.substring(0, 1));
                    g1.drawImage(digitImages[digit], 49, 100, 20);
                    digit = Integer.parseInt(text.substring(1, 2));
                    g1.drawImage(digitImages[digit], 75, 100, 20);
                    digit = Integer.parseInt(text.substring(2));
                    g1.drawImage(digitImages[digit], 101, 100, 20);
                } else
                if(midlet.gameCanvas.score >= 1000 && midlet.gameCanvas.score < 10000)
                {
                    String text = (new StringBuffer()).append("").append(midlet.gameCanvas.score).toString();
                    int digit = Integer.parseInt(text.substring(0, 1));
                    g1.drawImage(digitImages[digit], 36, 100, 20);
                    digit = Integer.parseInt(text.substring(1, 2));
                    g1.drawImage(digitImages[digit], 62, 100, 20);
                    digit = Integer.parseInt(text.substring(2, 3));
                    g1.drawImage(digitImages[digit], 88, 100, 20);
                    digit = Integer.parseInt(text.substring(3));
                    g1.drawImage(digitImages[digit], 114, 100, 20);
                }
                break;

            case 12:
                // Toggling stops or starts the player, flips soundState, rewrites the menu label
                // and returns to the main menu; repaint is requested so the new label shows
                // without waiting for another event.
                if(soundState == 0)
                {
                    try
                    {
                        music.stop();
                    }
                    catch(Exception ignored) { }
                    soundState = 1;
                    mainMenu[2] = "Sound OFF";
                    state = 2;
                } else
                {
                    try
                    {
                        music.start();
                    }
                    catch(Exception ignored) { }
                    soundState = 0;
                    mainMenu[2] = "Sound ON";
                    state = 2;
                }
                repaint();
                break;

            case 10:
                // The game canvas sets resumeRequested when a paused game should continue; in that
                // case this screen hands the display straight back to it instead of drawing.
                if(midlet.gameCanvas.resumeRequested)
                {
                    try
                    {
                        music.stop();
                    }
                    catch(Exception ignored) { }
                    midlet.gameCanvas.resumeRequested = false;
                    midlet.gameCanvas.paused = false;
                    // controller.screen is set to 1 whenever the game canvas is made current, here
                    // and in state 31.
                    midlet.controller.screen = 1;
                    midlet.display.setCurrent(midlet.gameCanvas);
                } else
                {
                    g1.drawImage(menuImage, 0, 0, 20);
                    TextPainter.drawText(g1, "Select Bike", 88, 70, 20, TextPainter.normalFont);
                    // bikeIndex stays within 0 to 3 through the key handler's wrapping, so one of
                    // these four cases always draws.
                    switch(bikeIndex)
                    {
                    case 0:
                        g1.drawImage(bikeImage, 88, 100, 17);
                        break;

                    case 1:
                        g1.drawImage(bikeImage1, 88, 100, 17);
                        break;

                    case 2:
                        g1.drawImage(bikeImage2, 88, 100, 17);
                        break;

                    case 3:
                        g1.drawImage(bikeImage3, 88, 100, 17);
                        break;
                    }
                    // A white frame marks the selection box, with arrow images on both sides to
                    // show that LEFT and RIGHT cycle bikes.
                    g1.setColor(0xffffff);
                    g1.drawRect(58, 90, 60, 60);
                    g1.drawImage(rightArrowImage, 128, 110, 17);
                    g1.drawImage(leftArrowImage, 48, 110, 17);
                }
                break;

            case 13:
                g1.drawImage(menuImage, 0, 0, 20);
                // Row 0 of each column is its heading; rows 1 to 5 come from the first five
                // entries of records.names and records.scores.
                String ranks[] = {
                    "Top5", "1", "2", "3", "4", "5"
                };
                String names[] = {
                    "Name", midlet.records.names[0], midlet.records.names[1], midlet.records.names[2], midlet.records.names[3], midlet.records.names[4]
                };
                String scores[] = {
                    "Score", (new StringBuffer()).append("").append(midlet.records.scores[0]).toString(), (new StringBuffer()).append("").append(midlet.records.scores[1]).toString(), (new StringBuffer()).append("").append(midlet.records.scores[2]).toString(), (new StringBuffer()).append("").append(midlet.records.scores[3]).toString(), (new StringBuffer()).append("").append(midlet.records.scores[4]).toString()
                };
                for(int i = 0; i < names.length; i++)
                {
                    // The font and colour are set again on every row because each row ends by
                    // switching the colour to red for its divider line.
                    g1.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    g1.setColor(0xffffff);
                    g1.drawString(ranks[i], 35, 74 + i * 20, 17);
                    g1.drawString(names[i], 85, 74 + i * 20, 17);
                    g1.drawString(scores[i], 135, 74 + i * 20, 17);
                    g1.setColor(0xff0000);
                    g1.drawLine(10, 89 + i * 20, 166, 89 + i * 20);
                }

                break;

            case 14:
                g1.drawImage(menuImage, 0, 0, 20);
                drawLines(g1, globalInfo, 88, 80, 12);
                // The labels sit over the soft keys the key handler checks: left (-6) continues,
                // right (-7) goes back.
                TextPainter.drawText(g1, "Back", 150, 190, 20, TextPainter.normalFont);
                TextPainter.drawText(g1, "Continue", 40, 190, 20, TextPainter.normalFont);
                break;

            case 29:
                g1.drawImage(menuImage, 0, 0, 20);
                drawLines(g1, submitInfo, 88, 64, 12);
                // Yes sits on the left (-6) and No on the right (-7), matching the soft-key
                // branches in keyPressed.
                TextPainter.drawText(g1, "No", 140, 190, 20, TextPainter.normalFont);
                TextPainter.drawText(g1, "Yes", 40, 190, 20, TextPainter.normalFont);
                break;

            case 19:
                // The race choice screen reuses the game canvas's crowd, sky, hill and road
                // images, tiled across the width.
                g1.setColor(0x65baf3);
                g1.fillRect(0, -10, 176, 20);
                g1.drawImage(midlet.gameCanvas.crowd, 0, 10, 20);
                g1.drawImage(midlet.gameCanvas.skyBg, 0, 110, 20);
                g1.drawImage(midlet.gameCanvas.skyBg, 144, 110, 20);
                g1.drawImage(midlet.gameCanvas.hillBg, 0, 50, 20);
                g1.drawImage(midlet.gameCanvas.hillBg, 61, 50, 20);
                g1.drawImage(midlet.gameCanvas.hillBg, 122, 50, 20);
                g1.drawImage(midlet.gameCanvas.roadBg, 0, 157, 20);
                g1.drawImage(midlet.gameCanvas.roadBg, 156, 157, 20);
                g1.drawImage(titleImage, 88, 0, 17);
                g1.setColor(0);
                g1.fillRect(10, 80, 156, 25);
                g1.fillRect(10, 135, 156, 25);
                // The highlighted label follows raceMode, which UP and DOWN change.
                if(raceMode == 0)
                {
                    TextPainter.drawText(g1, "Practice", 88, 88, 20, TextPainter.highlightFont);
                    TextPainter.drawText(g1, "Race", 88, 143, 20, TextPainter.normalFont);
                } else
                {
                    TextPainter.drawText(g1, "Practice", 88, 88, 20, TextPainter.normalFont);
                    TextPainter.drawText(g1, "Race", 88, 143, 20, TextPainter.highlightFont);
                }
                // The lock stays over Race until records.raceUnlocked becomes 1, which select sets
                // for a score of 500 or more.
                if(midlet.records.raceUnlocked == 0)
                {
                    g1.drawImage(lockImage, 132, 138, 20);
                }
                break;

            case 28:
                g1.drawImage(menuImage, 0, 0, 20);
                TextPainter.drawText(g1, "GLOBAL SCORECARD", 88, 74, 20, TextPainter.normalFont);
                // Five rows are drawn from scorePage, each with a red divider; null entries leave
                // only the divider.
                for(int i = 0; i < 5; i++)
                {
                    g1.setColor(0xff0000);
                    g1.drawLine(10, 109 + i * 20, 166, 109 + i * 20);
                    if(globalScores[i + scorePage] != null)
                        TextPainter.drawText(g1, globalScores[i + scorePage], 88, 94 + i * 20, 20, TextPainter.normalFont);
                }

                // Scroll markers: one while earlier entries exist, the other while scorePage can
                // still grow to 5.
                if(scorePage > 0)
                {
                    TextPainter.drawText(g1, "}", 88, 198, 20, TextPainter.normalFont);
                }
                if(scorePage < 5)
                {
                    TextPainter.drawText(g1, "{", 88, 192, 20, TextPainter.normalFont);
                }
                break;

            case 60:
                // The picker clears a 240 by 320 area, larger than the 178 by 208 cleared by the
                // loading screen.
                g1.setColor(0xe9e9e9);
                g1.fillRect(0, 0, 240, 320);
                TextPainter.drawSpacedText(g1, "select your country", 88, 10, 20, 0, TextPainter.smallFont);
                TextPainter.drawSpacedText(g1, "{", 10, 30, 20, 0, TextPainter.highlightFont);
                TextPainter.drawSpacedText(g1, "}", 167, 30, 20, 0, TextPainter.highlightFont);
                // Shows 15 letters at a time, scrolling once the selection passes the last one
                for(int i = 0; i < 15; i++)
                {
                    if(letterIndex < 15)
                    {
                        if(i == letterIndex)
                        {
                            TextPainter.drawSpacedText(g1, letters[i], 18 + i * 10, 30, 20, 0, TextPainter.smallHighlightFont);
                        } else
                        {
                            TextPainter.drawSpacedText(g1, letters[i], 18 + i * 10, 30, 20, 0, TextPainter.smallFont);
                        }
                    } else
                    if(i == 14)
                    {
                        TextPainter.drawSpacedText(g1, letters[i + (letterIndex - 14)], 18 + i * 10, 30, 20, 0, TextPainter.smallHighlightFont);
                    } else
                    {
                        TextPainter.drawSpacedText(g1, letters[i + (letterIndex - 14)], 18 + i * 10, 30, 20, 0, TextPainter.smallFont);
                    }
                }

                // All countries for the chosen letter are listed 10 px apart, with countryIndex
                // highlighted.
                for(int i = 0; i < countries[letterIndex].length; i++)
                {
                    if(i == countryIndex)
                    {
                        TextPainter.drawSpacedText(g1, countries[letterIndex][i], 88, 50 + i * 10, 20, 0, TextPainter.smallHighlightFont);
                    } else
                    {
                        TextPainter.drawSpacedText(g1, countries[letterIndex][i], 88, 50 + i * 10, 20, 0, TextPainter.smallFont);
                    }
                }

                g1.drawImage(pressImage, 88, 190, 17);
                break;

            // Exit stops the music, then asks the midlet to clean up and reports it destroyed.
            case 16:
                try
                {
                    music.stop();
                }
                catch(Exception ignored) { }
                midlet.destroyApp(false);
                midlet.notifyDestroyed();
                break;

            // Music is stopped before the race loads, and resumeMusic refuses to start it in
            // states 30 and 31.
            case 30:
                try
                {
                    music.stop();
                }
                catch(Exception ignored) { }
                g1.setColor(0);
                g1.drawRect(0, 0, 176, 208);
                TextPainter.drawText(g1, "loading...", 88, 190, 20, TextPainter.normalFont);
                // The game is started on the following paint, so "loading..." is drawn before
                // startRace blocks.
                state = 31;
                break;

            case 31:
                // startRace runs on the paint pass after "loading..." was drawn; the game canvas
                // then becomes current with any old resume request cleared.
                midlet.gameCanvas.startRace();
                midlet.controller.screen = 1;
                midlet.gameCanvas.resumeRequested = false;
                midlet.display.setCurrent(midlet.gameCanvas);
                break;
            }
    }

    /**
     * Any exception raised while handling a key is caught and ignored, so a failing action leaves
     * the current state as it was.
     */
    public final void keyPressed(int keyCode)
    {
        try
        {
            // Arrow and fire handling use the game action. The KEY_NUM cases are key codes, which
            // getGameAction does not return.
            switch(getGameAction(keyCode))
            {
                case LEFT:
                case KEY_NUM4:
                    // Bike choice wraps: LEFT from 0 goes to 3.
                    if(state == 10)
                    {
                        if(bikeIndex == 0)
                        {
                            bikeIndex = 3;
                        } else
                        {
                            bikeIndex--;
                        }
                    } else
                    if(state == 60)
                    {
                        // Letters wrap: LEFT from 0 gives 0 + 25 = 25, the last row of countries.
                        letterIndex = letterIndex <= 0 ? letterIndex + (countries.length - 1) : letterIndex - 1;
                        countryIndex = 0;
                    }
                    break;

                case RIGHT:
                case KEY_NUM6:
                    if(state == 10)
                    {
                        if(bikeIndex == 3)
                        {
                            bikeIndex = 0;
                        } else
                        {
                            bikeIndex++;
                        }
                    } else
                    if(state == 60)
                    {
                        letterIndex = letterIndex >= countries.length - 1 ? 0 : letterIndex + 1;
                        countryIndex = 0;
                    }
                    break;

                case FIRE:
                case KEY_NUM5:
                    // FIRE or 5 confirms whatever the current state offers; the left soft key does
                    // the same on screens without their own soft-key action.
                    select();
                    break;

                case UP:
                case KEY_NUM2:
                	if(state == 2) {
                		// Both menus wrap: UP from row 0 of the main menu gives 0 + 6 = 6, its
                		// last row.
                		menuIndex = menuIndex <= 0 ? menuIndex + (mainMenu.length - 1): menuIndex - 1;
                	} else if(state == 3) {
                		menuIndex = menuIndex <= 0 ? menuIndex + (pauseMenu.length - 1): menuIndex - 1;
				} else if(state == 19 && raceMode == 1) {
					raceMode = 0;
				} else if(state == 28) {
					// scorePage never goes below 0, so rows 0 to 4 are the first page.
					if(scorePage > 0)
						scorePage--;
				} else if(state == 60) {
					countryIndex = countryIndex <= 0 ? countryIndex + (countries[letterIndex].length - 1) : countryIndex - 1;
				}
                    break;

                case DOWN:
                case KEY_NUM8:
                	if(state == 2) {
                		menuIndex = menuIndex >= mainMenu.length - 1 ? 0 : menuIndex + 1;
                	} else if(state == 3) {
                		menuIndex = menuIndex >= pauseMenu.length - 1 ? 0 : menuIndex + 1;
    				} else if(state == 19 && raceMode == 0) {
    					// Race can be highlighted only after the unlock flag is set, so a locked
    					// race cannot be chosen.
    					if(midlet.records.raceUnlocked == 1)
    					raceMode = 1;
    				} else if(state == 28) {
    					// scorePage stops at 5, so rows 5 to 9 of globalScores are the last ones
    					// shown.
    					if(scorePage < 5)
    						scorePage++;
    				} else if(state == 60) {
    					countryIndex = countryIndex >= countries[letterIndex].length - 1 ? 0 : countryIndex + 1;
    				}
                    break;
                default:
                	// Soft keys arrive as raw codes, so they are tested in the default branch: -6
                	// is the left soft key and -7 the right one, matching the labels drawn for
                	// states 14 and 29.
                	if(keyCode == -6 && state == 14)
                	{
                		// The fetch runs in a thread of its own, off the event thread
                		new Thread() {
                			public void run() {
                				fetchGlobalScores();
                			}
                		}.start();
                	} 
                	else if(keyCode == -7 && state == 14) 
					{
					    state = 2;
					} 
                	else if(keyCode == -6 && state == 29) 
					{
					    // Yes opens the user form with submitScore set, so finishing the country
					    // picker sends the score.
					    midlet.userForm.submitScore = true;
					    midlet.display.setCurrent(midlet.userForm);
					} 
                	else if(keyCode == -7 && state == 29) 
					{
                		// No returns to the menu when each of the five stored scores is at least
                		// the new score; otherwise the user form opens with submitScore cleared,
                		// so the picker only saves the details.
                		if(midlet.records.scores[0] >= midlet.gameCanvas.score && midlet.records.scores[1] >= midlet.gameCanvas.score &&  midlet.records.scores[2] >= midlet.gameCanvas.score &&  midlet.records.scores[3] >= midlet.gameCanvas.score &&  midlet.records.scores[4] >= midlet.gameCanvas.score ) {
    						state = 2;
        				}else {
        					midlet.userForm.submitScore = false;
        					midlet.display.setCurrent(midlet.userForm);
        				}
					} else if(keyCode == -6) {
					    // On any other screen the left soft key acts like FIRE.
					    select();
                    }
            }
        }
        catch(Exception ignored) { }
    }

    /**
     * Runs on its own thread and writes response, globalScores and state, which paint reads on the
     * event thread.
     */
    private synchronized void fetchGlobalScores()
    {
        try
        {
            // response is cleared first so nothing from an earlier fetch is mixed into this reply.
            response = "";
            // Name and email come from the user form and are percent-encoded before being added to
            // the query string.
            String url = (new StringBuffer()).append("http://www.acmegames.example/backend/globalhighscore1.asp?game=DareDevil&name=").append(urlEncode(midlet.userForm.name)).append("&email=").append(urlEncode(midlet.userForm.email)).toString();
            HttpConnection connection = (HttpConnection)Connector.open(url);
            InputStream in = connection.openInputStream();
            // getLength is -1 when the server sends no length; the else branch then reads byte by
            // byte until end of stream.
            int length = (int)connection.getLength();
            connection.getResponseCode();
            if(length > 0)
            {
                byte data[] = new byte[length];
                (new DataInputStream(in)).readFully(data);
                for(int i = 0; i < data.length; i++)
                {
                    // Each byte is turned into one char, so multi-byte text is not decoded as
                    // UTF-8.
                    response = (new StringBuffer()).append(response).append((char)data[i]).toString();
                }

            } else
            {
                int ch;
                while((ch = in.read()) != -1) 
                {
                    response = (new StringBuffer()).append(response).append((char)ch).toString();
                }
            }
            in.close();
            connection.close();
            // Parsing happens only after a full read; parseScores decides whether to show the
            // scorecard.
            parseScores();
        }
        catch(Exception exception)
        {
            // Any network or read failure returns to the main menu and prints the trace.
            state = 2;
            exception.printStackTrace();
        }
    }

    // Percent-encodes a value for use as a query string parameter
    static String urlEncode(String value) throws IOException
    {
        String hex = "0123456789ABCDEF";
        StringBuffer buffer = new StringBuffer();
        // String.valueOf turns a null argument into the text "null" before it is encoded.
        byte bytes[] = String.valueOf(value).getBytes("UTF-8");
        for(int i = 0; i < bytes.length; i++)
        {
            int ch = bytes[i] & 0xff;
            // Letters, digits and - _ . * pass through unchanged; every other UTF-8 byte is
            // escaped.
            if((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '-' || ch == '_' || ch == '.' || ch == '*')
            {
                buffer.append((char)ch);
            } else
            {
                // Each escaped byte gives % and two hex digits, for example a space (0x20) becomes
                // %20 and é (bytes C3 A9) becomes %C3%A9; ch is masked to 0 to 255, so ch >> 4 and
                // ch & 15 both stay within 0 to 15.
                buffer.append('%');
                buffer.append(hex.charAt(ch >> 4));
                buffer.append(hex.charAt(ch & 15));
            }
        }
        return buffer.toString();
    }

    // The response holds entries separated by "~~" and ends with '{' followed by the entry count
    private void parseScores() {
        try {
            // Everything after the first '{' must parse as an int, or the exception leaves the
            // state unchanged.
            globalScoreCount = Integer.parseInt(response.substring(response.indexOf('{') + 1, response.length()));
            // At least 10 slots are kept because the scorecard reads up to index 9 whatever the
            // count; a count of 25 gives 25 slots.
            globalScores = new String[globalScoreCount < 10 ? 10 : globalScoreCount];
            int index = 0;
            // Each pass stores the text before the next "~~" and drops it with its separator from
            // response; whatever follows the last separator, such as the trailing count, stays in
            // response.
            while(response.indexOf("~~") != -1) 
            {
                globalScores[index] = response.substring(0, response.indexOf("~~"));
                response = response.substring(response.indexOf("~~") + 2);
                // index stops at globalScoreCount - 1, so any extra entries overwrite the last
                // slot; with a count of 1 or less index never moves and the scorecard state is
                // never entered.
                if(index < globalScoreCount - 1)
                {
                    index++;
                    // Example: for "A~~B~~C~~{3" the count is 3, A goes to slot 0, B to slot 1,
                    // index reaches 2 and state becomes 28, then C fills slot 2.
                    if(index == globalScoreCount - 1)
                    {
                        state = 28;
                        midlet.display.setCurrent(midlet.menu);
                    }
                }
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private void select()
    {
        // States not listed here ignore select.
        switch(state) {
            case 1:
                state = 2;
                break;

            case 60:
                // The chosen country completes the user form, which is saved, and the records
                // store name, email and country joined with "::" before being saved too.
                midlet.userForm.country = countries[letterIndex][countryIndex];
                midlet.userForm.save();
                midlet.records.userInfo = (new StringBuffer()).append(midlet.userForm.name).append("::").append(midlet.userForm.email).append("::").append(midlet.userForm.country).append("::").toString();
                midlet.records.save();
                // submitScore, set by the soft keys in state 29, decides whether the score is sent
                // now or the player goes back to the main menu.
                if(midlet.userForm.submitScore)
                {
                    midlet.controller.screen = 3;
                    midlet.scoreSender.send(midlet.userForm.details, midlet.userForm.name);
                    midlet.display.setCurrent(midlet.scoreSender);
                } else
                {
                    state = 2;
                }
                break;

            case 3:
                // Pause menu rows map to redirect states 20 to 23, which paint handles.
                state = menuIndex + 20;
                break;

            case 2:
                // Main menu rows map to states 10 to 16; for example row 3 (Top Score) gives 13.
                state = menuIndex + 10;
                break;

            case 29:
                // The submit prompt answers only to the soft keys, so select does nothing here.
                break;

            case 28:
            case 11:
            case 15:
            case 13:
                // Information screens all return to the main menu on select.
                state = 2;
                break;

            case 32: 
                // A score of 500 or more unlocks the race for good, saved before the submit prompt
                // appears.
                if(midlet.gameCanvas.score >= 500)
                {
                    midlet.records.raceUnlocked = 1;
                    midlet.records.save();
                }
                state = 29;
                break;

            case 10:
                state = 19;
                break;

            case 19:
                // Confirming practice or race goes through state 30 first, so the loading text is
                // drawn before startRace runs.
                state = 30;
                break;
        }
    }

    public final void resumeMusic()
    {
        try
        {
            // Music restarts only when sound is on and no loading or race start is in progress.
            if(soundState == 0 && state != 0 && state != 30 && state != 31)
            {
                music.start();
            }
        }
        catch(Exception ignored) { }
        // repaint runs whether or not the music started.
        repaint();
    }

}
