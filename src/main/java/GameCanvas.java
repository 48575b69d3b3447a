/*
 * Runs a 240 by 320 game on a single canvas. run() requests a repaint, and paint() draws the
 * screen chosen by gameState, advances its logic, then queues run() again with callSerially; the
 * loop is paced from a 68 ms budget. Almost all state is static and shared: input bit masks from
 * the key callbacks, step counters that spread resource loading and unloading over frames behind a
 * progress screen, the tile map and camera, script groups, path slots, HUD counters, the save
 * record and the sound players. A level is loaded by stepLevelLoad and torn down by stepUnload
 * after startUnload, and gameplay runs under gameState 7 with subState choosing play, death, fade,
 * results or transition. The methods begin by comparing a guard field with a
 * SplashScreen.decodeTable entry and return a default value when they differ.
 */
import com.hellomoto.fullscreen.FullCn;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCn implements Runnable, PlayerListener {

	/**
	 * Index of the current screen, dispatched by the switch in paint. Change it through
	 * setGameState so that previousState, selection, the menu cache and the sound side effects
	 * follow. setSoundLevel is the exception: it writes the field directly.
	 */
	public static int gameState = 0;
	/**
	 * Screen before the last setGameState call. Several screens return to it on the back key, and
	 * drawDialog overwrites it to steer drawOptionInfo.
	 */
	public static int previousState = -1;
	/**
	 * Step within gameplay, gameState 7: 1 play, 2 restart from checkpoint, 3 level transition, 5
	 * death pause, 6 unload to menu, 7 fade, 8 results, 9 intro text. It is also the step of the
	 * ending screen, 0 to 3.
	 */
	public static int subState;
	public static Sprite menuLayer;
	public static Sprite hudText;
	public static Graphics screenGraphics;
	/**
	 * Its meaning depends on the screen. It is the 8.8 fixed-point scroll speed for scrollTick
	 * (256 is one pixel per frame), the pixel step of the high-score list, the right edge of the
	 * game-over text, and text index 77 or 78 while the ending flickers.
	 */
	public static int scrollVelocity;
	public static int levelIndex;
	public static boolean exitRequested;
	public static boolean paused;
	public static Sprite[] sprites;
	public static byte[] levelMapIndex;
	public static int levelCount;
	public static int entryCount;
	public static int firstEntry;
	public static long[] levelMasks;
	public static boolean bloodEnabled;
	/**
	 * Frame counter for the death pause, which ends above 15, and for the level-end fade, which
	 * ends above 25.
	 */
	public static int wipe;
	public static int difficulty;
	public static int lives;
	public static int loadStep;
	/**
	 * Incremented once per run call; blink and animation phases take tick modulo small numbers.
	 */
	public static int tick;
	/**
	 * General frame counter or scroll offset, reused by most screens and reset when one starts.
	 */
	public static int timer;
	public static Sprite logoSprite;
	public static Image splashImage;
	public static Image mobileImage;
	public static Image kongImage;
	public static BitmapFont introClip = new BitmapFont();
	public static InputStream resourceStream = null;
	/**
	 * Current step of a resumable loader or unloader. The matching begin or start method sets it
	 * to 1, and each call advances it by at most one case.
	 */
	public static int unloadStep;
	public static int prepareStep;
	public static int levelStep;
	public static int entryStep;
	public static int spriteStep;
	public static int tileStep;
	public static int stateStep;
	public static boolean whiteFlash;
	public static boolean borderFlash;
	public static String statusText;
	public static int blinkCounter;
	public static int victoryTextIndex;
	/**
	 * Index into texts of the question shown by the confirmation screen (gameState 10). drawDialog
	 * also switches on this value to decide what confirming does.
	 */
	public static int menuTarget = -1;
	/**
	 * Menu item lists. Each byte is both the texts index of the label and the item id handled in
	 * pressSelect. In soundMenu, 29 is read as on and 31 as off.
	 */
	public static final byte[] soundMenu = {31, 29};
	public static final byte[] pauseMenu = {13, 15, 9, 12, 14, 11};
	public static final byte[] mainMenu = {4, 6, 9, 7, 10, 8, 11};
	public static final byte[] optionsMenu = {12, 19, 24};
	public static final byte[] difficultyMenu = {20, 21, 22, 23};
	/**
	 * Menu with one item removed, built by filterBytes and kept across frames so selection indices
	 * stay stable. setGameState drops it when leaving screen 3 or 8.
	 */
	public static byte[] filteredMenu;
	public static int selection;
	public static int savedSelection;
	/**
	 * Colors for the 12 rows of the health bar. Rows 0 to 2 and 9 to 11 outline the bar at full
	 * width. Rows 3 to 8 take their fill color from healthShades: set 0 for ordinary portraits,
	 * set 1 for hudType 3.
	 */
	public static int[] healthBaseColors = {0, 14600265, 6116912, 0, 0, 0, 0, 0, 0, 9861408, 14721104, 4198432};
	public static int[][] healthShades = {
		{16765201, 16776977, 16776977, 16776977, 16765201, 14786833},
		{16720657, 16732177, 16732177, 16732177, 16720657, 15859721}
	};
	/**
	 * The same layout for the 11-row energy bar, with rows 3 to 7 filled from energyShades. While
	 * energyFlash runs, the shade set cycles with tick modulo 3.
	 */
	public static int[] energyBaseColors = {0, 14600265, 6116912, 0, 0, 0, 0, 0, 9861408, 3881001, 0};
	public static int[][] energyShades = {
		{1551359, 4908543, 4908543, 1551359, 430335},
		{1541375, 4900607, 4900607, 1541375, 422143},
		{1531647, 4892927, 4892927, 1531647, 409855}
	};
	public static Sprite hudSprites;
	public static int hudFrame;
	public static int lastHudType = -1;
	public static int energyFlash;
	public static int bonusFlash;
	/**
	 * Horizontal position of the combo counter despite the name. It rests off screen at 336 and
	 * slides to 236.
	 */
	public static int hudY = 336;
	/**
	 * Frames the combo counter stays visible after the combo stops growing.
	 */
	public static int hudHold;
	public static Random random = new Random();
	/**
	 * Filled by readSineTables from the startup data. atanTable holds 33 tangent values in 4.12
	 * fixed point, searched by lookupAngle. cosTable and sinTable hold 65 entries covering a
	 * quarter of the 256-step turn.
	 */
	public static short[] atanTable = new short[33];
	public static short[] cosTable = new short[65];
	public static short[] sinTable = new short[65];
	public static int unlockedLevels;
	/**
	 * Per-level progress stored in the save record, 14 slots each, indexed by levelIndex.
	 */
	public static short[] savedHealth = new short[14];
	public static short[] savedEnergy = new short[14];
	public static short[] bestScores = new short[14];
	public static short[] objCount = new short[14];
	public static short[] itemCounts = new short[14];
	public static boolean secretUnlocked;
	public static short[] checkpointUnit = new short[1];
	public static boolean checkpointSaved = false;
	/**
	 * KEYPRESSED sets bits in currentKeys. Once per frame updateInputState copies it to heldKeys
	 * and derives pressedKeys and releasedKeys as the bits that changed since the previous frame.
	 */
	public static int heldKeys;
	public static int pressedKeys;
	public static int releasedKeys;
	public static int currentKeys;
	/**
	 * Keys that went down and up again before any frame saw them held. clearReleases clears them
	 * from currentKeys only after the frame has seen the press.
	 */
	public static int pendingReleases;
	public static DataInputStream dataStream;
	public static int loadProgress;
	public static int loadIndex;
	public static int offsetCount;
	/**
	 * Entry boundaries of the current resource's table. Entry i spans offsets[i] to offsets[i +
	 * 1], counted from the end of the table, and offsets[0] is always 0.
	 */
	public static int[] offsets;
	public static String[] texts;
	public static String[] dialogLines;
	public static int cameraX;
	public static int cameraY;
	public static int prevCameraX;
	public static int prevCameraY;
	public static int parallaxX;
	public static int parallaxY;
	public static int prevParallaxX;
	public static int boundLeft;
	public static int boundRight;
	public static int boundTop;
	public static int boundBottom;
	/**
	 * Visible world rectangle as left, top, right, bottom, refreshed by every updateCamera call.
	 */
	public static short[] viewRect = new short[4];
	public static int deathZone;
	/**
	 * World point the camera tries to centre on. updateCamera clamps it and, when snapping,
	 * rewrites it to the centre actually used.
	 */
	public int targetCenterX = 120;
	public int targetCenterY = 160;
	/**
	 * When non-zero, smooth camera movement covers 1/setCameraJump of the remaining step per frame
	 * instead of 3/4.
	 */
	public static int setCameraJump = 0;
	public static boolean tileMapReady;
	/**
	 * Makes the next updateTileWindow redraw the whole tile buffer; that method clears it.
	 */
	public static boolean forceSnap;
	/**
	 * Tile columns and rows currently drawn into the wrapping tile buffer.
	 */
	public static int tileLeft;
	public static int tileRight;
	public static int tileTop;
	public static int tileBottom;
	public static int tileMapWidth;
	public static int tileMapHeight;
	/**
	 * Off-screen buffer of 288 by 360 pixels, 12 by 15 tiles of 24 px, holding the background
	 * layer. drawTileMap copies the visible part out of it.
	 */
	public static Image tileMapImage;
	public static Graphics tileMapGraphics;
	public static int layerCount;
	public static int[] tileCols;
	public static int[] tileRows;
	public static int[] tileWidths;
	public static int[] tileHeights;
	/**
	 * Tile bytes per layer, row-major. -1 is empty, bit 7 flips the tile and the low 7 bits pick
	 * the tileset module. Layer 0 is the repeating background, layer 1 is drawn between the two
	 * unit passes, and layer 2 is read for collision by tileAt and gives the camera limits.
	 */
	public static byte[][] tileData;
	public static int[] tileIds;
	public static Sprite[] tileSets;
	/**
	 * Script group now running and its frame counter, both -1 when none runs. advanceGroup ends
	 * the group when the frame reaches its groupLengths entry.
	 */
	public static int activeGroup;
	public static int activeFrame;
	public static int groupCount;
	/**
	 * Script tables loaded per level: length in frames, member count and member unit ids per
	 * group, and per member a frame count with 8 bytes per frame.
	 */
	public static short[] groupLengths;
	public static byte[] groupSizes;
	public static short[][] groupMembers;
	public static byte[][] groupDataSizes;
	public static byte[][][] groupData;
	/**
	 * Unit that owns the running script. While it is set and its subType is not 7, the player
	 * cannot pause and the camera snaps instead of easing.
	 */
	public static Unit activeUnit;
	/**
	 * Four path slots, each holding two end units; updatePitProbe serves as an end's x and
	 * computeFlags as its y. pairOrder records whether the first end's y is greater, and pairFlags
	 * stores the flag passed to addPath.
	 */
	public static Unit[][] pairUnits;
	public static boolean[] pairFlags;
	public static boolean[] pairOrder;
	/**
	 * Slot that addPath fills next, or -1 to search for an empty one.
	 */
	public static int freePair;
	// key sequences: index 0 holds the current position in the sequence
	public static final int[][] cheatCodes = {
		{1, 32768, 16384, 16, 32768},
		{1, 32768, 16, 2048, 8192},
		{1, 32768, 128, 2048, 8192},
		{1, 32768, 16, 32768, 16},
		{1, 32768},
		{1, 32, 16384, 128, 16384, 32768}
	};
	/**
	 * Key bits pressed since processCheatCodes last ran.
	 */
	public static int pendingPresses = 0;
	/**
	 * Toggled by cheat code 4 and cleared on every level load. cheatUnlocked is toggled by code 5
	 * on the help screen and also admits the better victory text.
	 */
	public static boolean cheatEnabled = false;
	public static boolean cheatUnlocked = false;
	/**
	 * Boss bar state: barMax is full health, barPrev the fill drawn last frame, barTrail the far
	 * end of the white loss stretch, and barFlash how many more row draws the stretch gets.
	 */
	public static int barMax;
	public static Unit barUnit;
	public static int barPrev;
	public static int barTrail;
	public static int barFlash;
	public static final int[] barPalette = {1710103, 14600265, 4275497, 6376992, 3881001, 2105376};
	public static final int[][] barGradients = {
		{16777094, 16776977, 15973896, 13604113, 15842827},
		{16711680, 16740464, 16711680, 13369344, 9699328},
		{1710618, 3026478, 2368548, 1710618, 0}
	};
	/**
	 * Equals 2, the dark color set. drawBossBar picks a fill gradient below it and draws the empty
	 * part with the next set up.
	 */
	public static final int barTopIndex = barGradients.length - 1;
	private static int sparkTimer;
	private static boolean sparksInitialized = false;
	public static boolean sparksOn = true;
	/**
	 * Twenty falling streaks used on some levels. sparkKind 0 is a short slow streak; any other
	 * value gives a long fast one.
	 */
	private static short[] sparkX = new short[20];
	private static short[] sparkY = new short[20];
	private static byte[] sparkSize = new byte[20];
	private static byte[] sparkLen = new byte[20];
	private static byte[] sparkKind = new byte[20];
	public static boolean soundOn;
	/**
	 * Seven player slots: 0 to 5 hold prebuilt sample players, and 6 holds the single music
	 * player, rebuilt for each track.
	 */
	public static Player[] players;
	/**
	 * Sound id last started, or -1 after playerUpdate reports that playback ended or stopped.
	 */
	public static int currentSound;
	/**
	 * Music id to restart after a pause or a hidden canvas, or -1 when there is none.
	 */
	public static int resumeSound = -1;
	/**
	 * Last id passed to playSound, recorded even while sound is off.
	 */
	public static int requestedSound;
	/**
	 * Sound bytes cut from one resource by loadSounds. MIDI tracks are indexed by id minus 6;
	 * samples use ids 0 to 5.
	 */
	public static byte[][] midiData;
	public static byte[][] amrData;
	// integrity values compared against GuardTable before each call
	public static int guard8 = 58343;
	public static int guard9 = 42338;
	public static int guard10 = 4207;
	public static int guard11 = 24854;
	public static int guard12 = 61272;
	public static int guard13 = 25497;

	/**
	 * Does one frame of pacing and requests a repaint. paint ends by queuing this object again
	 * with callSerially, so the two form the game loop. When exitRequested is set, run closes the
	 * application instead.
	 */
	public final void run() {
		if (guard13 != SplashScreen.decodeTable[13]) {
			return;
		}

		long start = 0L;
		long now = 0L;
		long delay = 0L;
		if(!exitRequested) {
			start = System.currentTimeMillis();
			repaint();
			// Below 200000 free bytes it forces a collection and pauses 30 ms before timing the
			// frame.
			long free = Runtime.getRuntime().freeMemory();
			if(free < 200000L) {
				System.gc();

				try {
					Thread.sleep(30L);
				}
				catch(Exception exception) {}
			}

			now = System.currentTimeMillis();
			// A clock that went backwards gives a 1 ms sleep. Otherwise the sleep is what remains
			// of the 68 ms budget, at least 1 ms, reduced by 35 when above 35 or by 10 when above
			// 10. For 20 ms of work that is 48, then 13 ms.
			if(now < start)
				delay = 1L;
			else {
				delay = 68L - (now - start);
			}
			if(delay < 1L)
				delay = 1L;
			Thread.yield();
			if(delay > 35L)
				delay -= 35L;
			else if(delay > 10L)
				delay -= 10L;

			try {
				Thread.sleep(delay);
			}
			catch(Exception exception) {}
			tick++;
		} else {
			exitApp();
		}
	}

	/**
	 * Closes every player before asking the platform to destroy the MIDlet; it relies on
	 * loadSounds having created the players array.
	 */
	private static void exitApp() {
		if (guard8 != SplashScreen.decodeTable[8]) {
			return;
		}
		releasePlayers();
		((MIDlet) GloftBEOW.instance).notifyDestroyed();
	}

	/**
	 * Reads the whole resource in one read sized by available(), hands the bytes to BitmapFont's
	 * static load and limits its clip to the 240 by 320 screen. Any failure is only printed.
	 */
	private static void loadFont(String s) {
		if (guard11 != SplashScreen.decodeTable[11]) {
			return;
		}
		try {
			resourceStream = "".getClass().getResourceAsStream(s);
			byte data[] = new byte[resourceStream.available()];
			resourceStream.read(data);
			resourceStream.close();
			resourceStream = null;
			System.gc();
			introClip = new BitmapFont();
			BitmapFont.load(data);
			BitmapFont.setClip(0, 0, 240, 320);
		}
		catch(Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Writes the value straight into gameState, bypassing setGameState, so previousState and the
	 * sound and menu side effects there do not happen.
	 */
	public static void setSoundLevel(int value) {
		if (guard10 != SplashScreen.decodeTable[10]) {
			return;
		}
		gameState = value;
	}

	/**
	 * Draws one frame of the current screen and advances its logic. While paused it draws nothing
	 * and only re-queues run, so the loop keeps turning until resumeOnShow clears the flag.
	 */
	public final void paint(Graphics g) {
		if (guard11 != SplashScreen.decodeTable[11]) {
			return;
		}
		if(paused) {
			GloftBEOW.display.callSerially(this);
			return;
		}
		screenGraphics = g;
		// Edges are computed once here, so every isPressed call during this frame sees the same
		// presses.
		updateInputState();

		try {
			switch(gameState) {
			// Startup loads the strings, font, sounds and logo sprite; the logo data is prefixed
			// by an unsigned 16-bit length. The intro (state 1) follows when ScreenDrawer reports
			// its activation flag; otherwise the activation page (100) is shown.
			case 0: {
				initAppProperties();
				loadFont("/FL12");
				loadSounds();
				setDataStream(new DataInputStream("".getClass().getResourceAsStream("/logo.png")));
				logoSprite = new Sprite();

				byte data[];
				readFully(data = new byte[readUnsignedShort()]);

				logoSprite.load(data, 0);

				setDataStream((DataInputStream) null);

				// Resets loadStep to 1 so loadIntroStep begins with its stream-opening step.
				setStateFlag();

				setGameState(ScreenDrawer.readActivationFlag() ? 1 : 100);
				break;
			}

			case 1:
				// The intro runs one loadIntroStep per frame while the images show: timer 1 to 4
				// the first image on white, 5 to 24 the second, 25 to 44 the logo. For timer 25 to
				// 29 a palette 1 overlay also draws at animation frame timer - 10. The screen
				// moves on only when loading has finished and timer has reached 45.
				timer++;

				if(loadIntroStep() && timer >= 45) {
					timer = 0;
					splashImage = null;
					setStateFlag();
					setGameState(4);
					break;
				}

				if(timer < 5) {
					fillScreen(0xffffff);
					mobileImage = loadImage("/mobile.png");
					g.drawImage(mobileImage, 120, 160, 3);
				} else if(timer < 25) {
					mobileImage = null;
					fillScreen(0xffffff);
					kongImage = loadImage("/kong.png");
					g.drawImage(kongImage, 120, 160, 3);
				} else if(timer < 45) {
					kongImage = null;

					fillScreen(0);
					logoSprite.palette = 0;
					logoSprite.paintAnimFrame(g, 0, 0, 120, 160, 0, 0, 0);

					if(timer < 30) {
						logoSprite.palette = 1;
						int frame;
						if((frame = timer - 10) < 0)
							frame = 0;
						logoSprite.paintAnimFrame(g, 1, frame, 120, 160, 0, 0, 0);
					}
				} else {
					splashImage = null;
				}
				break;

			case 2:
				drawPressPrompt();
				break;

			case 3:
				drawMainMenu();
				break;

			case 4:
				// Loads the menu resources one step per frame behind a percentage. When done,
				// state 12 asks whether to play sound.
				if(loadMenuStep()) {
					selection = 0;
					setGameState(12);
					break;
				}

				drawPercent(loadProgress);
				break;

			case 5:
				drawLevelSelect();
				break;

			case 6:
				// stepLevelLoad returns loadProgress, which exceeds 100 only after its last step
				// sets 101. Play then begins at subState 9, the level's intro text, with scroll
				// speed 256, one pixel per frame.
				if(stepLevelLoad(levelIndex) > 100) {
					setGameState(7);
					subState = 9;
					timer = 0;
					loadProgress = 0;
					scrollVelocity = 256;
					break;
				}

				drawPercent(loadProgress);
				// The level number and its description text are drawn under the percentage.
				hudText.drawString(screenGraphics, new StringBuffer().append(texts[45]).append(" ").append(levelIndex + 1).toString(), 120, 60, 17);
				hudText.drawWrapped(screenGraphics, texts[46 + levelIndex], 120, 80, 240, 17);
				break;

			case 7:
				drawState(g);
				break;

			case 8:
				drawMenu(g);
				break;

			case 9:
				drawRetryPrompt();
				break;

			case 10:
				drawDialog(g);
				break;

			case 11:
				// Shows texts[35] for 101 frames, then loads a splash image for state 26, which
				// shows it for 71 frames before the menu loader starts.
				if(timer++ > 100) {
					timer = 0;
					splashImage = loadImage("/ubi.png");
					setGameState(26);
					break;
				}
				fillScreen(0);
				hudText.palette = 0;
				hudText.drawWrapped(g, texts[35], 120, 160, 240, 3);
				break;

			case 12:
				fillScreen(0);
				hudText.palette = 0;
				hudText.drawString(g, texts[36], 120, 110, 33);
				drawButtons(soundMenu);
				moveSelection(soundMenu.length);
				drawSoftKeys(texts[27], null);

				// 393728 combines the masks of key codes -5 and -6 and the '5' key; the menus use
				// this combination to confirm.
				if (isPressed(393728)) {
					soundOn = soundMenu[selection] == 29;
					selection = 0;
					setGameState(2);
				}
				break;

			case 13:
				// Starts the menu music before entering the main menu, since setGameState plays it
				// only when entering screen 2.
				playSound(6);
				setGameState(3);
				break;

			case 16:
				drawOptionsMenu();
				break;

			case 17:
				drawHelp();
				break;

			case 18:
				drawAbout();
				break;

			case 19:
				drawOptionInfo();
				break;

			case 20:
				drawGameOver();
				break;

			case 21:
				drawHighScores();
				break;

			case 22:
				drawDifficultyMenu();
				break;

			case 23:
				drawEnding();
				break;

			case 24:
				fillScreen(0);
				hudText.drawWrapped(screenGraphics, texts[81], 120, 160, 240, 3);
				drawSoftKeys(texts[30], null);

				// 131072 is the mask of key code -6, the key that the left soft label stands over.
				if (isPressed(131072)) {
					setGameState(23);
				}
				break;

			case 26:
				if(timer++ > 70) {
					timer = 0;
					splashImage = null;
					setStateFlag();
					setGameState(4);
					break;
				}
				fillScreen(0);
				g.drawImage(splashImage, 120, 155, 17);
				hudText.drawWrapped(g, texts[83], 120, 65, 220, 17);
				break;

			case 100:
				// States 100 to 112 hand drawing to ScreenDrawer. State 112 draws a fixed waiting
				// message and calls queryOrderStatus on every frame.
				ScreenDrawer.drawActivationPage(screenGraphics);
				break;

			case 110:
				ScreenDrawer.drawSuccessPage(screenGraphics);
				break;

			case 111:
				ScreenDrawer.drawErrorPage(screenGraphics);
				break;

			case 112:
				ScreenDrawer.prepareScreen(screenGraphics);
				g.drawString("\u7f51\u7edc\u8fde\u63a5\u4e2d\uff0c\u8bf7\u7a0d\u540e\u2026\u2026", 120, 160, 33);
				ScreenDrawer.queryOrderStatus();
				break;

			default:
				// An unknown state throws; the exception is caught and printed below, so the frame
				// still completes and the loop continues.
				throw new Exception((new StringBuffer()).append("Illegal Game State: ").append(gameState).toString());
			}
		}
		catch(Exception exception) {
			exception.printStackTrace();
		}

		// Pending releases are applied only after this frame has seen their presses. Then run is
		// queued for the next frame.
		clearReleases();
		GloftBEOW.display.callSerially(this);
	}

	/**
	 * Switches screens and applies entry side effects. Returning from gameplay (7) to the main
	 * menu resets selection. Entering the pause menu (8) resets selection and stops the current
	 * sound, remembering music ids of 6 or more for resumption. Entering level load (6) frees the
	 * menu layer, entering 2 starts the menu music, and entering 4 or 6 stops sound. Leaving 3 or
	 * 8 drops the cached filtered menu so the next screen builds its own.
	 */
	private static void setGameState(int state) {
		if (guard8 != SplashScreen.decodeTable[8]) {
			return;
		}
		previousState = gameState;
		gameState = state;
		if (gameState == 3) {
			if (previousState == 7) {
				selection = 0;
			}
		} else if (gameState == 8) {
			selection = 0;
		} else if (gameState == 6) {
			releaseMenuLayer();
		}
		if (gameState == 2) {
			playSound(6);
		}
		if (gameState == 4 || gameState == 6) {
			stopSound(currentSound);
		}
		if (gameState == 8 && currentSound >= 0) {
			if (currentSound >= 6) {
				resumeSound = currentSound;
			}
			stopSound(currentSound);
		}
		if (previousState == 3 || previousState == 8) {
			filteredMenu = null;
		}
	}

	/**
	 * Shown after a death. The left soft key resumes from the last checkpoint through subState 2;
	 * the right soft key (65536, key code -7) unloads the level and returns to the main menu
	 * through subState 6. Lives show only when difficulty is above 0, the only case in which they
	 * are counted.
	 */
	private static void drawRetryPrompt() {
		if (guard10 != SplashScreen.decodeTable[10]) {
			return;
		}

		if(isPressed(131072)) {
			stopSound(currentSound);
			setGameState(7);
			subState = 2;
			return;
		}
		if(isPressed(65536)) {
			stopSound(currentSound);
			setGameState(7);
			subState = 6;
			startUnload();
			return;
		}
		fillScreen(0);
		hudText.palette = 0;
		hudText.drawWrapped(screenGraphics, texts[43], 120, 160, 240, 3);
		if(difficulty > 0) {
			hudText.drawWrapped(screenGraphics, (new StringBuffer()).append(texts[17]).append(" ").append(lives).toString(), 120, 240, 240, 17);
		}
		drawSoftKeys(texts[29], texts[31]);
	}

	/**
	 * Reveals the game-over text by widening the clip 4 px per frame, starting from the text's
	 * left edge (timer). It ends 160 px past the right edge (scrollVelocity); drawState sets both
	 * values. For text 100 px wide, timer starts at 70 and the screen ends after 66 frames, or at
	 * once on the left soft key.
	 */
	private void drawGameOver() {
		if (guard10 != SplashScreen.decodeTable[10]) {
			return;
		}

		timer += 4;
		if(timer > scrollVelocity + 160 || isPressed(131072)) {
			stopSound(currentSound);
			setGameState(7);
			subState = 6;
			startUnload();
			return;
		}
		fillScreen(0);
		hudText.palette = 0;
		screenGraphics.setClip(0, 0, timer, 320);
		hudText.drawString(screenGraphics, texts[18], 120, 160, 3);
		screenGraphics.setClip(0, 0, 240, 320);
		drawSoftKeys(texts[30], null);
	}

	/**
	 * Here timer is a scroll offset of zero or less. Rows sit 30 px apart from y 60 inside a 201
	 * px clip starting at y 50, and limit is how far the list can scroll: with 14 levels, 13 * 30
	 * - 180 = 210.
	 */
	private void drawHighScores() {
		if (guard11 != SplashScreen.decodeTable[11]) {
			return;
		}

		drawMenuBackdrop();
		hudText.palette = 0;
		hudText.drawString(screenGraphics, texts[10], 120, 20, 3);
		screenGraphics.setClip(0, 50, 240, 201);

		for(int i = 0; i < levelCount; i++) {
			int y = 60 + i * 30 + timer;
			hudText.drawString(screenGraphics, (new StringBuffer()).append(texts[45]).append(" ").append(i + 1).toString(), 20, y, 6);
			hudText.drawString(screenGraphics, Integer.toString(bestScores[i]), 220, y, 10);
		}

		screenGraphics.setClip(0, 0, 240, 320);

		// The up arrow shows only when the list is scrolled down; its frame freezes at 3 while up
		// is held.
		if(timer < 0) {
			int frame = tick % 4;
			if(heldKey(65))
				frame = 3;
			hudSprites.paintAnimFrame(screenGraphics, 7, frame, 120, 40, 0, 0, 0);
		}

		int limit;
		if((limit = (levelCount - 1) * 30 - 180) > 0 && timer > -limit) {
			int frame = tick % 4;
			if(heldKey(4098))
				frame = 3;
			hudSprites.paintAnimFrame(screenGraphics, 8, frame, 120, 260, 0, 0, 0);
		}

		drawSoftKeys(null, texts[28]);
		// Holding up or down speeds the scroll by 1 px per frame up to 10, and with neither held
		// the speed falls back toward 3. The offset stays between -limit and 0.
		if(limit > 0) {
			if(heldKey(65)) {
				scrollVelocity++;
				scrollVelocity = scrollVelocity > 10 ? 10 : scrollVelocity;
				timer += scrollVelocity;
				if(timer >= 0)
					timer = 0;
			}
			else if(heldKey(4098)) {
				scrollVelocity++;
				scrollVelocity = scrollVelocity > 10 ? 10 : scrollVelocity;
				timer -= scrollVelocity;
				if(timer <= -limit)
					timer = -limit;
			}
			else if(scrollVelocity > 3) {
				scrollVelocity--;
			}
		}

		if(isPressed(65536)) {
			timer = 0;
			scrollVelocity = 0;
			setGameState(3);
		}
	}

	/**
	 * Only the reset-progress result, texts[26], has content. It shows when previousState is 16
	 * and the highlighted options item is 24, which drawDialog arranges after a reset; otherwise
	 * only the backdrop and back label appear.
	 */
	private void drawOptionInfo() {
		if (guard11 != SplashScreen.decodeTable[11]) {
			return;
		}

		drawMenuBackdrop();

		int i = -1;
		if((previousState == 16) && (optionsMenu[selection] == 24))
			i = 26;

		if(i >= 0)
			hudText.drawWrapped(screenGraphics, texts[i], 120, 160, 240, 3);
		drawSoftKeys(null, texts[28]);

		if(isPressed(65536))
			setGameState(previousState);
	}

	/**
	 * Scrolls texts[37] upward from y 290 inside a clip from 30 to 290, restarting when scrollTick
	 * reports the text has passed. Opened from the ending (previousState 23), it offers only the
	 * left key, which goes through state 13 to restart the menu music; opened from the menu, the
	 * right key returns.
	 */
	private void drawAbout() {
		if (guard13 != SplashScreen.decodeTable[13]) {
			return;
		}

		drawMenuBackdrop();

		if(scrollTick()) {
			timer = 0;
			loadProgress = 0;
		}

		screenGraphics.setClip(0, 30, 240, 260);
		hudText.drawWrapped(screenGraphics, texts[37], 120, 290 - timer, 220, 17);
		screenGraphics.setClip(0, 0, 240, 320);

		if(previousState == 23) {
			drawSoftKeys(texts[32], null);
			if(isPressed(131072)) {
				setGameState(13);
			}
		} else {
			drawSoftKeys(null, texts[28]);
			if(isPressed(65536)) {
				timer = 0;
				setGameState(3);
			}
		}
	}

	/**
	 * The same scroll for texts[42], returning to whichever screen opened it. Cheat input is read
	 * here because code 5 acts only while gameState is 17.
	 */
	private void drawHelp() {
		if (guard10 != SplashScreen.decodeTable[10]) {
			return;
		}

		drawMenuBackdrop();

		if(scrollTick()) {
			timer = 0;
			loadProgress = 0;
		}

		screenGraphics.setClip(0, 30, 240, 260);
		hudText.drawWrapped(screenGraphics, texts[42], 120, 290 - timer, 240, 17);
		screenGraphics.setClip(0, 0, 240, 320);
		drawSoftKeys(null, texts[28]);

		if(isPressed(65536)) {
			timer = 0;
			setGameState(previousState);
		}

		drawSoftKeys(null, texts[28]);
		processCheatCodes();
	}

	/**
	 * Up and down step through levels 0 to unlockedLevels - 1 and wrap at both ends. Confirming
	 * arms the level loader through resetLevelState before entering state 6.
	 */
	private void drawLevelSelect() {
		if (guard11 != SplashScreen.decodeTable[11]) {
			return;
		}

		if(isPressed(65))
			levelIndex--;
		if(isPressed(4098))
			levelIndex++;

		if(levelIndex < 0)
			levelIndex = unlockedLevels - 1;
		if(levelIndex >= unlockedLevels)
			levelIndex = 0;

		if(isPressed(393728)) {
			resetLevelState();
			setGameState(6);
		} else if(isPressed(65536)) {
			setGameState(3);
		}
		drawMenuBackdrop();
		hudText.palette = 0;
		hudText.drawString(screenGraphics, (new StringBuffer()).append(texts[45]).append(" ").append(levelIndex + 1).toString(), 120, 140, 17);
		if(unlockedLevels > 1) {
			hudSprites.paintAnimFrame(screenGraphics, 7, tick / 1 % 4, 120, 115, 0, 0, 0);
			hudSprites.paintAnimFrame(screenGraphics, 8, tick / 1 % 4, 120, 175, 0, 0, 0);
		}
		hudText.palette = 0;

		drawSoftKeys(texts[27], texts[28]);
	}

	/**
	 * The menu layer is freed when a level loads, so it is reloaded on the first return here. With
	 * no level unlocked, item 6 (level select) is removed, and the shortened list is cached in
	 * filteredMenu until the screen is left.
	 */
	private void drawMainMenu() {
		if (guard12 != SplashScreen.decodeTable[12]) {
			return;
		}

		if(menuLayer == null)
			loadMenuLayer();

		drawMenuBackdrop();

		byte menu[] = filteredMenu == null ? mainMenu : filteredMenu;

		if(filteredMenu == null && unlockedLevels == 0)
			menu = filterBytes(menu, 6);

		drawButtons(menu);
		moveSelection(menu.length);
		pressSelect(menu[selection]);
		drawSoftKeys(texts[27], null);
		processCheatCodes();
	}

	private void drawOptionsMenu() {
		if (guard13 != SplashScreen.decodeTable[13]) {
			return;
		}

		drawMenuBackdrop();
		drawSoftKeys(texts[27], texts[28]);
		drawButtons(optionsMenu);
		moveSelection(optionsMenu.length);
		pressSelect(optionsMenu[selection]);
		if(isPressed(65536)) {
			selection = savedSelection;
			setGameState(3);
		}
	}

	/**
	 * Blinks the prompt 5 frames on and 5 off. Any newly pressed key opens the main menu, with the
	 * menu layer reset to animation 0.
	 */
	private void drawPressPrompt() {
		if (guard8 != SplashScreen.decodeTable[8]) {
			return;
		}

		drawMenuLayer();

		if(tick % 10 < 5) {
			hudText.palette = 0;
			hudText.drawString(screenGraphics, texts[41], 120, 140, 17);
		}
		if(hasPending()) {
			menuLayer.setAnimation(0);
			setGameState(3);
		}
	}

	/**
	 * Draws the menu layer with palette 1 when it is loaded, and plain black after a level load
	 * has freed it.
	 */
	private void drawMenuBackdrop() {
		if (guard13 != SplashScreen.decodeTable[13]) {
			return;
		}

		if(menuLayer != null) {
			menuLayer.palette = 1;
			drawMenuLayer();
			return;
		}
		fillScreen(0);
	}

	/**
	 * Item 23 stays hidden until secretUnlocked. Confirming starts a new game: progress is reset
	 * with best scores kept, level 1 is unlocked, difficulty becomes the highlighted position
	 * (items 20 to 23 are in order, so position equals difficulty), the record is saved and level
	 * 0 is armed for loading.
	 */
	private void drawDifficultyMenu() {
		if (guard8 != SplashScreen.decodeTable[8]) {
			return;
		}

		drawMenuBackdrop();
		byte[] data = filteredMenu == null ? difficultyMenu : filteredMenu;

		if(!secretUnlocked && filteredMenu == null) {
			data = filterBytes(difficultyMenu, 23);
		}

		drawButtons(data);
		moveSelection(data.length);
		drawSoftKeys(texts[27], texts[28]);

		if(isPressed(393728)) {
			resetPlayerData(true);
			unlockedLevels = 1;
			difficulty = selection;
			saveRecord(true);
			levelIndex = 0;
			resetLevelState();
			setGameState(6);
			filteredMenu = null;
			return;
		}
		if(isPressed(65536)) {
			setGameState(3);
			selection = savedSelection;
			filteredMenu = null;
		}
	}

	/**
	 * Runs in steps. SubState 0 shows the statistics line at the top and moves on; 1 also scrolls
	 * the story text until its bottom reaches y 155. In step 2 the text flickers between texts 77
	 * and 78, with a period of blinkCounter / 10 clamped to 1..7 frames, then settles on
	 * victoryTextIndex and plays its sound after about 80 frames. Step 3 blinks that text,
	 * animates sprite 46 and waits for the left soft key.
	 */
	private void drawEnding() {
		if (guard12 != SplashScreen.decodeTable[12]) {
			return;
		}

		fillScreen(0);

		if(subState >= 0) {
			hudText.drawWrapped(screenGraphics, statusText, 120, 8, 240, 17);
			if(subState == 0)
				subState = 1;
		}

		if(subState >= 1) {
			screenGraphics.setClip(0, 45, 240, 205);
			int y = 250 - timer;
			// Text 75 goes with the better victory text (77), text 76 with the other.
			hudText.drawWrapped(screenGraphics, texts[victoryTextIndex == 77 ? 75 : 76], 120, y, 240, 17);
			screenGraphics.setClip(0, 0, 240, 320);
			if(subState == 1) {
				if(y + Sprite.textBlockHeight <= 155) {
					blinkCounter = 0;
					subState = 2;
					scrollVelocity = 77;
				} else {
					scrollTick();
				}
			}
		}
		if(subState >= 2) {
			int textIndex = victoryTextIndex;
			if(subState <= 2) {
				int period = blinkCounter / 10;
				if(period <= 0)
					period = 1;
				if(period > 7)
					period = 7;
				if(tick % period == 0) {
					scrollVelocity = scrollVelocity == 77 ? 78 : 77;
				}
				textIndex = scrollVelocity;
			}
			if(tick % 6 > 2 || subState <= 2) {
				hudText.drawString(screenGraphics, texts[textIndex], 120, 175, 17);
			}
			if(subState == 2 && blinkCounter++ > 80) {
				scrollVelocity = 256;
				subState = 3;
				playSound(victoryTextIndex == 77 ? 11 : 12);
			}
		}

		if(subState == 3) {
			Sprite sprite = sprites[0];
			int frames = sprite.frameCount(46);
			sprite.palette = 1;
			sprite.paintAnimFrame(screenGraphics, 46, tick % frames, 120, 295, 0, 0, 0);
			drawSoftKeys(texts[30], null);

			if(isPressed(131072)) {
				timer = 0;
				loadProgress = 0;
				// Runs the whole unload within this frame before showing the about screen (18).
				// stepUnload finishes only once startUnload has armed it.
				while (!stepUnload()) {}
				setGameState(18);
			}
		}
	}

	/**
	 * One gameplay frame. Pausing and cheats are allowed only when no script runs or the running
	 * script's unit has subType 7. Units are updated first; the camera then snaps while other
	 * scripts run or while the player has flag bit 1024, and eases otherwise.
	 */
	private void drawGame(Graphics g) {
		if (guard11 != SplashScreen.decodeTable[11]) {
			return;
		}

		boolean hasActive = activeUnit != null;
		boolean special = false;

		if(hasActive) {
			int state = activeUnit.subType;
			if(state == 7) {
				special = true;
			}
		}

		if (!hasActive || special) {
			processCheatCodes();
			if(isPressed(131072)) {
				setGameState(8);
				return;
			}
		}

		Unit.targetUnits();
		Unit.updateAll(hasActive, special);
		if(hasActive && !special || Unit.player.hasFlagBit(1024)) {
			updateCamera(false);
		} else {
			updateCamera(true);
		}

		if(hasActive) {
			// A script whose unit has actionParams[1] equal to 1 can be skipped with the left soft
			// key; any other script advances one frame.
			if(!special && activeUnit.actionParams[1] == 1 && isPressed(131072)) {
				playGroup();
			} else {
				advanceGroup();
			}
		}

		drawScene(g);
		// The boss bar gets two segments on difficulty 2 and above.
		drawBossBar(g, difficulty >= 2 ? 2 : 1);

		// The HUD shows only without a running script, or with a subType 7 script while
		// Unit.lastIndex is negative.
		if(activeUnit == null || activeUnit.subType == 7 && Unit.lastIndex < 0) {
			drawHealthBars(g);
			drawComboCounter(g);
		}

		if(activeUnit != null) {
			activeUnit.drawOverlay(g);
		}

		if((activeUnit == null || activeUnit.subType == 7) && gameState == 7) {
			hudSprites.paintFrame(g, 17, 5, 310, 0, 0, 0);
		}
	}

	private void drawState(Graphics g) {
		if (guard12 != SplashScreen.decodeTable[12]) {
			return;
		}

		switch(subState) {

		case 1:
			drawGame(g);
			return;

		case 2:
			// Restart from checkpoint: clears level-transient state, restores every unit, snaps
			// the camera to the player and runs one update so the first drawn frame is settled,
			// then resumes play.
			restoreAfterPause();
			restoreCheckpoint();
			forceSnap = true;
			Unit.player.updateView();
			updateCamera(false);
			Unit.targetUnits();
			Unit.updateAll(false, false);
			subState = 1;
			return;

		case 3:
			// Past the last level, the ending is prepared. Otherwise the unload runs one step per
			// frame, and once it is done the next level is armed.
			if(levelIndex + 1 >= levelCount) {
				levelIndex = levelCount - 1;

				String s = texts[74];
				StringBuffer stringbuffer = new StringBuffer(s.length());
				// Fills the summary text: the first XXX gets the total object count, and the first
				// XXXX gets the total coin count. "A XXX B XXXX" gives first 2 and second 8, so
				// the result is "A " + objects + " B " + items.
				int first = s.indexOf("XXX");
				int second = s.indexOf("XXXX");
				int totalObjects = 0;
				for(int i = 0; i < levelCount; i++)
					totalObjects += objCount[i];

				String objectsText = Integer.toString(totalObjects);
				int totalItems = 0;
				for(int i = 0; i < levelCount; i++)
					totalItems += itemCounts[i];

				String itemsText = Integer.toString(totalItems);
				stringbuffer.append(s.substring(0, first));
				stringbuffer.append(objectsText);
				stringbuffer.append(s.substring(first + 3, second));
				stringbuffer.append(itemsText);
				stringbuffer.append(s.substring(second + 4));

				statusText = stringbuffer.toString();
				int totalScore = 0;
				for(int i = 0; i < levelCount; i++)
					totalScore += bestScores[i];

				// The better victory text (77) needs best scores summing to 30000 or more, or
				// cheatUnlocked.
				if(totalScore < 30000 && !cheatUnlocked)
					victoryTextIndex = 78;
				else
					victoryTextIndex = 77;
				timer = 0;
				loadProgress = 0;
				scrollVelocity = 0;
				subState = 0;
				// The first finish on difficulty 2 unlocks the secret difficulty, saves it, and
				// shows texts[81] (state 24) before the ending.
				if(!secretUnlocked && difficulty == 2) {
					secretUnlocked = true;
					saveRecord(true);
					setGameState(24);
					return;
				}
				setGameState(23);
				return;
			}
			if(stepUnload()) {
				levelIndex++;
				resetLevelState();
				setGameState(6);
				return;
			}
			break;

		case 5:
			// After a 16-frame death pause the death is counted, and on difficulties above 0 a
			// life is lost. The game-over text is measured so drawGameOver starts its reveal at
			// the text's left edge (timer) and knows its right edge (scrollVelocity).
			if(++wipe > 15) {
				wipe = 0;
				onPlayerDeath();

				if(difficulty > 0) {
					lives--;
					if(lives <= 0) {
						hudText.measure(texts[18]);
						timer = (240 - Sprite.textWidth) / 2;
						scrollVelocity = timer + Sprite.textWidth;
						setGameState(20);
						return;
					}
				}
				setGameState(9);
				return;
			}
			drawGame(g);
			return;

		case 6:
			if(stepUnload()) {
				playSound(6);
				setGameState(3);
				return;
			}
			// unloadStep runs from 1 to 7, so each step adds 14 percent.
			drawPercent(unloadStep * 100 / 7);
			break;

		case 7:
			// Fades for 26 frames, then clears level-transient state and starts the results
			// count-up from timer 0.
			if(++wipe > 25) {
				restoreAfterPause();
				subState = 8;
				timer = 0;
				scrollVelocity = 0;
				wipe = 0;
				return;
			}
			drawFade();
			return;

		case 8:
			drawResults();
			return;

		case 9:
			// The level's intro text scrolls until scrollTick reports it has passed or the left
			// soft key skips it. A missing table or an empty first line skips straight to play,
			// and either way sound 8 starts.
			if(dialogLines != null && !dialogLines[0].equals("")) {
				fillScreen(0);
				g.setClip(0, 30, 240, 260);
				hudText.drawWrapped(g, dialogLines[0], 120, 290 - timer, 240, 17);
				g.setClip(0, 0, 240, 320);
				drawSoftKeys(texts[33], null);

				if(!scrollTick() && !isPressed(131072)) {
					break;
				}
				playSound(8);
				subState = 1;
				return;
			}
			playSound(8);
			subState = 1;
			return;

		default:
			break;
		}
	}

	/**
	 * Resets state that must not survive a restart or leaving the level: the running script,
	 * screen flashes, boss bar, combo display, hurt timer, Player2's target, and the bonus and
	 * energy messages.
	 */
	private static void restoreAfterPause() {
		if (guard12 != SplashScreen.decodeTable[12]) {
			return;
		}

		unloadGroup();
		whiteFlash = false;
		borderFlash = false;
		clearLevelRef();
		Unit.player.combo = 0;
		hudHold = 0;
		Unit.player.hurtTimer = 0;
		Player2.targetObject = null;
		bonusFlash = 0;
		energyFlash = 0;
	}

	/**
	 * Advances a vertical text scroll in 8.8 fixed point: loadProgress accumulates scrollVelocity,
	 * and timer is its whole-pixel part. With no key held, the speed returns toward 256, one pixel
	 * per frame. Holding up lowers it by 256 per frame down to -2048 and stops it at the top;
	 * holding down raises it to 2048. Returns true once the offset passes the text height plus
	 * 260, so a 400 px text reports done past 660.
	 */
	private static boolean scrollTick() {
		if (guard8 != SplashScreen.decodeTable[8]) {
			return false;
		}

		loadProgress += scrollVelocity;
		timer = loadProgress >> 8;

		if(heldKey(65)) {
			if(scrollVelocity > -2048)
				scrollVelocity -= 256;
			if(timer < 0)
				scrollVelocity = 0;
		} else if(scrollVelocity < 256)
			scrollVelocity += 256;

		if(heldKey(4098)) {
			if(scrollVelocity < 2048)
				scrollVelocity += 256;
		} else if(scrollVelocity > 256)
			scrollVelocity -= 256;

		if(timer > Sprite.textBlockHeight + 320 - 60) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Draws frame 0 and then frame 1 of the menu layer over it.
	 */
	private static void drawMenuLayer() {
		if (guard12 != SplashScreen.decodeTable[12]) {
			return;
		}

		menuLayer.paintFrame(screenGraphics, 0, 0, 0, 0, 0, 0);
		menuLayer.paintFrame(screenGraphics, 1, 0, 0, 0, 0, 0);
	}

	/**
	 * Starts the game: sets full-screen mode, creates the tile buffer and empty path slots, then
	 * starts a thread whose single run begins the repaint loop. The flags are cleared before the
	 * thread starts, so that first run does not exit.
	 */
	public final void startGame() {
		if (guard13 != SplashScreen.decodeTable[13]) {
			return;
		}

		setFullScreenMode(true);
		loadProgress = 0;
		paused = false;
		exitRequested = false;
		tileMapReady = true;
		createTileMap();

		pairUnits = new Unit[4][2];
		pairFlags = new boolean[4];
		pairOrder = new boolean[4];

		for(int i = 0; i < 4; i++) {
			pairFlags[i] = false;
			pairOrder[i] = false;
		}

		new Thread(this).start();
	}

	/**
	 * Arms stepUnload; without this call, stepUnload never reports completion.
	 */
	public static void startUnload() {
		if (guard13 != SplashScreen.decodeTable[13]) {
			return;
		}

		unloadStep = 1;
	}

	/**
	 * Frees a level over seven calls, one per frame: level-only sprites (entries from firstEntry
	 * on), tile data and tilesets, units and script groups, and dialog lines, with a collection
	 * and a 200 ms pause at step 6. Returns true from step 7 on, and keeps doing so until
	 * startUnload rearms it.
	 */
	private boolean stepUnload() {
		if (guard12 != SplashScreen.decodeTable[12]) {
			return false;
		}

		boolean done = false;
		switch(unloadStep) {

		default:
			break;

		case 1:
			unloadStep = 2;
			break;

		case 2:
			for(int i = firstEntry; i < entryCount; i++) {
				if(sprites[i] != null) {
					sprites[i].release();
					sprites[i] = null;
					collectGarbage();
				}
			}

			unloadStep = 3;
			break;

		case 3:
			releaseTiles();
			unloadStep = 4;
			break;

		case 4:
			tileSets = null;
			unloadStep = 5;
			break;

		case 5:
			Unit.unloadLevel();
			groupLengths = null;
			groupSizes = null;
			if(groupMembers != null) {
				for(int i = 0; i < groupMembers.length; i++)
					groupMembers[i] = null;
				groupMembers = null;
			}
			if(groupDataSizes != null) {
				for(int i = 0; i < groupDataSizes.length; i++)
					groupDataSizes[i] = null;
				groupDataSizes = null;
			}
			if(groupData != null) {
				for(int i = 0; i < groupData.length; i++) {
					if(groupData[i] != null) {
						for(int j = 0; j < groupData[i].length; j++)
							groupData[i][j] = null;
						groupData[i] = null;
					}
				}
				groupData = null;
			}
			collectGarbage();
			groupData = null;
			unloadStep = 6;
			break;

		case 6:
			dialogLines = null;
			collectGarbage();
			Thread.yield();

			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {}

			unloadStep = 7;
			break;

		case 7:
			done = true;
			break;
		}

		return done;
	}

	/**
	 * Arms prepareLevel, the last stage of stepLevelLoad.
	 */
	private static void startPrepare() {
		if (guard11 != SplashScreen.decodeTable[11]) {
			return;
		}

		prepareStep = 1;
	}

	/**
	 * Final level setup over four calls, one per frame.
	 */
	private boolean prepareLevel() {
		if (guard12 != SplashScreen.decodeTable[12]) {
			return false;
		}

		boolean done = false;

		switch(prepareStep) {

		default:
			break;

		case 1:
			activeGroup = -1;
			activeFrame = -1;
			whiteFlash = false;
			borderFlash = false;
			Unit.player.combo = 0;
			hudHold = 0;
			prepareStep = 2;
			break;

		case 2:
			// The player is respawned, and from level index 9 on it uses palette 1, matching the
			// sprite setup chosen in loadSprite.
			Unit.reloadUnits();
			Unit.player.respawn();
			clearLevelRef();

			if(levelIndex >= 9)
				Unit.player.palette = 1;
			else
				Unit.player.palette = 0;

			clearPairs();
			// A checkpoint is saved at once with code -1 and restored. A restart before any
			// in-level checkpoint therefore returns every unit to its starting state.
			saveCheckpoint(-1);
			restoreCheckpoint();
			loadIndex = 0;
			prepareStep = 3;
			break;

		case 3:
			forceSnap = true;
			// The view bounds are reset to the whole collision layer and the camera snaps to the
			// player. Two unit passes then run so that units have settled before the first frame.
			setViewBounds(-1, -1, 0);
			setViewBounds(-1, -1, 1);
			setViewBounds(-1, -1, 2);
			setViewBounds(-1, -1, 3);
			Unit.player.updateView();
			updateCamera(false);
			Unit.targetUnits();
			Unit.updateAll(false, false);
			Unit.targetUnits();
			Unit.updateAll(false, false);
			prepareStep = 4;
			break;

		case 4:
			cheatEnabled = false;

			// Lives by difficulty: 1 gets 10, 2 gets 3, 3 gets 1. Difficulty 0 leaves lives as
			// they are, since deaths are not counted there.
			if(difficulty == 1)
				lives = 10;
			else if(difficulty == 2)
				lives = 3;
			else if(difficulty == 3)
				lives = 1;
			done = true;
			break;
		}

		return done;
	}

	/**
	 * Closes 12 black strips that start every 20 px, each wipe pixels wide, so the screen is
	 * covered at wipe 20; later frames fill it solid.
	 */
	private void drawFade() {
		if (guard10 != SplashScreen.decodeTable[10]) {
			return;
		}

		drawScene(screenGraphics);
		screenGraphics.setColor(0);
		screenGraphics.setClip(0, 0, 240, 320);

		if(wipe <= 20) {
			for(int i = 0; i < 12; i++)
				screenGraphics.fillRect(i * 20, 0, wipe, 320);
		} else {
			screenGraphics.fillRect(0, 0, 240, 320);
		}
	}

	/**
	 * Counts up the level statistics one line after another, driven by timer. Each label appears 5
	 * frames after the previous step, and its number 5 frames later, rising 1 per frame to its
	 * value; the next label waits for the count to finish. With 12 objects, the label shows at
	 * timer 5, the count runs from 10 to 22, and the next label appears at 27. The two score lines
	 * rise 51 per frame.
	 */
	private static void drawResults() {
		if (guard12 != SplashScreen.decodeTable[12]) {
			return;
		}

		int score = Unit.player.score;
		String rating = texts[Player2.getRank(score)];

		screenGraphics.setClip(0, 0, 240, 320);
		screenGraphics.setColor(0);
		screenGraphics.fillRect(0, 0, 240, 320);

		hudText.palette = 0;
		hudText.drawString(screenGraphics, texts[60], 120, 27, 17);

		int step = 0;

		step += 5;
		if(timer >= step)
			hudText.drawString(screenGraphics, texts[61], 17, 69, 20);

		step += 5;
		if(timer >= step) {
			int shown = timer - step;
			if(shown > Unit.player.objectCount)
				shown = Unit.player.objectCount;
			hudText.drawString(screenGraphics, Integer.toString(shown), 223, 69, 24);
		}

		step += 5 + Unit.player.objectCount;
		if(timer >= step)
			hudText.drawString(screenGraphics, texts[62], 17, 93, 20);
		step += 5;
		if(timer >= step) {
			int shown = timer - step;
			if(shown > Unit.player.bonusCount)
				shown = Unit.player.bonusCount;
			hudText.drawString(screenGraphics, Integer.toString(shown), 223, 93, 24);
		}

		step += 5 + Unit.player.bonusCount;
		if(timer >= step)
			hudText.drawString(screenGraphics, texts[63], 17, 117, 20);
		step += 5;
		if(timer >= step) {
			int shown = timer - step;
			if(shown > Unit.player.coinCount)
				shown = Unit.player.coinCount;
			hudText.drawString(screenGraphics, Integer.toString(shown), 223, 117, 24);
		}

		step += 5 + Unit.player.coinCount;
		if(timer >= step) {
			hudText.drawString(screenGraphics, texts[64], 17, 141, 20);
		}
		step += 5;
		if(timer >= step) {
			int shown = timer - step;
			if(shown > Unit.player.deaths)
				shown = Unit.player.deaths;
			hudText.drawString(screenGraphics, Integer.toString(shown), 223, 141, 24);
		}

		step += 5 + Unit.player.deaths;
		if(timer >= step)
			hudText.drawString(screenGraphics, texts[65], 17, 165, 20);

		step += 5;
		if(timer >= step) {
			int shown = timer - step;
			shown *= 51;
			if(shown > Player2.getBaseScore())
				shown = Player2.getBaseScore();
			hudText.drawString(screenGraphics, Integer.toString(shown), 223, 165, 24);
		}

		step += 5 + Player2.getBaseScore() / 51;
		if(timer >= step) {
			hudText.drawString(screenGraphics, texts[66], 17, 206, 20);
		}

		step += 5;
		if(timer >= step) {
			int shown = timer - step;
			shown *= 51;
			if(shown > score)
				shown = score;
			hudText.drawString(screenGraphics, Integer.toString(shown), 223, 206, 24);
		}

		step += 10 + score / 51;

		if(timer >= step && timer % 6 > 2) {
			hudText.drawString(screenGraphics, rating, 120, 261, 17);
		}

		// The left soft key goes to the next-level transition (subState 3). The right soft key,
		// offered only when a level follows, asks to quit with text 40. A confirm key jumps timer
		// to 50000, which completes the count-up on that frame.
		drawSoftKeys(texts[32], levelIndex + 1 < levelCount ? texts[28] : null);

		if(isPressed(131072)) {
			subState = 3;
		}
		else if(levelIndex + 1 < levelCount && isPressed(65536)) {
			menuTarget = 40;
			setGameState(10);
		} else if(isPressed(393728))
			timer = 50000;
		timer++;
	}

	/**
	 * Records the finished level. It unlocks the next level, capped at the last, and stores the
	 * player's maximum health and energy for this level. It then stores the computed score
	 * (keeping the best), the object and coin counts, and saves.
	 */
	public static void completeLevel() {
		if (guard10 != SplashScreen.decodeTable[10]) {
			return;
		}

		playSound(10);
		int next = levelIndex + 1;

		if(next >= levelCount)
			next = levelCount - 1;
		if(unlockedLevels < next + 1)
			unlockedLevels = next + 1;
		savedHealth[levelIndex] = (short)Unit.player.maxHealth;
		savedEnergy[levelIndex] = (short)Unit.player.maxEnergy;
		Unit.player.score = Unit.player.computeScore();

		if(Unit.player.score > bestScores[levelIndex])
			bestScores[levelIndex] = (short)Unit.player.score;
		objCount[levelIndex] = (short)Unit.player.objectCount;
		itemCounts[levelIndex] = (short)Unit.player.coinCount;
		saveRecord(true);
	}

	/**
	 * Plays the death sound, counts the death and ends any running script.
	 */
	private static void onPlayerDeath() {
		if (guard11 != SplashScreen.decodeTable[11]) {
			return;
		}

		playSound(9);
		Unit.player.deaths++;
		unloadGroup();
	}

	/**
	 * Arms both the level loader and the unloader: state 6 reads levelStep, and subState 3's
	 * transition calls stepUnload.
	 */
	private static void resetLevelState() {
		if (guard8 != SplashScreen.decodeTable[8]) {
			return;
		}

		levelStep = 1;
		startUnload();
		loadProgress = 0;
	}

	/**
	 * Runs one loading step per frame and returns loadProgress. The order is 1, 2 (sprites), 3
	 * (map layers), 5 (units and scripts), 4 (tilesets), 6 (preparation), then 7. Each unfinished
	 * call adds 1 to the progress, and the stages set floors of 60, 75, 95 and 100. Step 7 returns
	 * 101, the done signal. An exception is printed and leaves the step unchanged for the next
	 * frame.
	 */
	private int stepLevelLoad(int level) {
		if (guard10 != SplashScreen.decodeTable[10]) {
			return 0;
		}

		try {
			switch(levelStep) {

			case 1:
				levelStep = 2;
				beginLoad();
				loadProgress++;
				break;

			case 2:
				if(loadEntries(level)) {
					beginSprites();
					levelStep = 3;
				} else {
					loadProgress++;
				}
				break;

			case 3:
				if(loadFramesStep(level)) {
					levelStep = 5;
					beginEffects();
					loadProgress = 60;
				} else {
					loadProgress++;
				}
				break;

			case 5:
				if(loadAnimations(level)) {
					levelStep = 4;
					beginTiles();
					loadProgress = 75;
				} else {
					loadProgress++;
				}
				break;

			case 4:
				if(loadTiles()) {
					levelStep = 6;
					startPrepare();
					loadProgress = 95;
				} else {
					loadProgress++;
				}
				break;

			case 6:
				if(prepareLevel()) {
					levelStep = 7;
					loadProgress = 100;
				} else {
					loadProgress++;
				}
				break;

			case 7:
				loadProgress = 101;
				break;

			default:
				break;
			}
		}
		catch(Exception exception) {
			exception.printStackTrace();
		}

		return loadProgress;
	}

	private static void beginLoad() {
		if (guard10 != SplashScreen.decodeTable[10]) {
			return;
		}

		entryStep = 1;
	}

	/**
	 * Visits one level sprite per call, entries firstEntry to entryCount - 1 in turn. An entry is
	 * loaded from resource /ib followed by its number only when its bit is set in the level's
	 * 64-bit mask; entry 5 tests 1L << 5. Each such resource holds a single record, sized from its
	 * offset table.
	 */
	private boolean loadEntries(int level)
	throws Exception {
		if (guard8 != SplashScreen.decodeTable[8]) {
			return false;
		}

		boolean flag = false;
		switch(entryStep) {

		default:
			break;

		case 1:
			loadIndex = 0;
			entryStep = 3;
			break;

		case 3:
			int entry = loadIndex + firstEntry;

			if(entry < entryCount) {
				if((levelMasks[level] & 1L << entry) != 0L) {
					setDataStream(new DataInputStream("".getClass().getResourceAsStream((new StringBuffer()).append("/ib").append(entry).toString())));

					// readOffsets resets loadIndex to 0, so the position is saved before the call
					// and restored after it.
					int savedIndex = loadIndex;
					readOffsets();
					loadSprite(entry, offsets[1] - offsets[0]);
					setDataStream((DataInputStream) null);
					loadIndex = savedIndex;
				}
				loadIndex++;
			} else {
				entryStep = 4;
			}
			break;

		case 4:
			flag = true;
			break;
		}

		return flag;
	}

	private static void beginSprites() {
		if (guard11 != SplashScreen.decodeTable[11]) {
			return;
		}

		spriteStep = 1;
	}

	/**
	 * Despite its name, reads the level's tile map from resource /m. It reads the offset table,
	 * skips to the level's map chosen through levelMapIndex, and reads the layer count. Then, one
	 * layer per call, it reads the tileset id, column and row counts, and one byte per tile. Step
	 * 5 closes the stream and reports done.
	 */
	private static boolean loadFramesStep(int level)
	throws Exception {
		if (guard8 != SplashScreen.decodeTable[8]) {
			return false;
		}

		boolean done = false;
		switch(spriteStep) {

		default:
			break;

		case 5:
			setDataStream((DataInputStream) null);
			done = true;
			break;

		case 1:
			setDataStream(new DataInputStream("".getClass().getResourceAsStream("/m")));
			spriteStep = 2;
			break;

		case 2:
			readOffsets();
			skipStream((long) offsets[levelMapIndex[level]]);
			spriteStep = 3;
			break;

		case 3:
			layerCount = readByte();
			tileCols = new int[layerCount];
			tileRows = new int[layerCount];
			tileWidths = new int[layerCount];
			tileHeights = new int[layerCount];
			tileData = new byte[layerCount][];
			tileIds = new int[layerCount];
			spriteStep = 4;
			loadIndex = 0;
			break;

		case 4:
			int layer;
			if((layer = loadIndex) < layerCount) {
				tileIds[layer] = readByte();
				tileCols[layer] = readShort();
				tileRows[layer] = readShort();
				// Layer sizes in pixels are tiles times 24, so 100 columns give 2400 px.
				tileWidths[layer] = tileCols[layer] * 24;
				tileHeights[layer] = tileRows[layer] * 24;

				int size = tileCols[layer] * tileRows[layer];
				tileData[layer] = new byte[size];
				readFully(tileData[layer]);
				loadIndex++;
			} else {
				spriteStep = 5;
			}
			break;
		}

		return done;
	}

	private static void beginTiles() {
		if (guard11 != SplashScreen.decodeTable[11]) {
			return;
		}

		tileStep = 1;
	}

	/**
	 * Builds tileset sprite index from the next size bytes of the stream. Levels at index 2 and
	 * 10, the bits of 0x404, get a different setup and palette 1; drawScene also adds falling
	 * streaks on those levels.
	 */
	private static void loadEffect(int size, int index)
	throws Exception {
		if (guard12 != SplashScreen.decodeTable[12]) {
			return;
		}

		if(index == -1) {
			return;
		}

		byte data[] = new byte[size];
		readFully(data);
		tileSets[index] = new Sprite();

		if((1 << levelIndex & 0x404) != 0) {
			tileSets[index].load(data, 0);
			tileSets[index].setup(1, 1);
			tileSets[index].palette = 1;
			return;
		}
		tileSets[index].load(data, 0);
		tileSets[index].setup(1, 0);
	}

	/**
	 * Loads one tileset per call from resource /l followed by the layer's tileset id; that
	 * resource starts with an unsigned 16-bit length. Only layers 0 to layerCount - 2 get a
	 * tileset, so the last slot stays null.
	 */
	private boolean loadTiles()
	throws Exception {
		if (guard10 != SplashScreen.decodeTable[10]) {
			return false;
		}

		boolean flag = false;
		switch(tileStep) {

		default:
			break;

		case 1:
			tileStep = 3;
			break;

		case 3:
			tileSets = new Sprite[layerCount];
			loadIndex = 0;
			tileStep = 4;
			break;

		case 4:
			if(loadIndex < layerCount - 1) {
				int id = tileIds[loadIndex];
				setDataStream(new DataInputStream("".getClass().getResourceAsStream((new StringBuffer()).append("/l").append(id).toString())));
				int size = readUnsignedShort();
				loadEffect(size, loadIndex);
				setDataStream((DataInputStream) null);
				loadIndex++;
			} else {
				tileStep = 5;
			}
			break;

		case 5:
			flag = true;
			break;
		}

		return flag;
	}

	private static void beginEffects() {
		if (guard11 != SplashScreen.decodeTable[11]) {
			return;
		}

		stateStep = 1;
	}

	/**
	 * Reads the level's unit and script data from resource /s, one block per call. The blocks are:
	 * default boxes (four shorts per unit type), the offset table and a skip to this level, and an
	 * 8-byte header that is read and discarded. Then come Unit.prepareUnits and the script group
	 * table, and last the index of the level's intro string table (-1 for none), which is loaded
	 * from /t.
	 */
	private boolean loadAnimations(int level)
	throws Exception {
		if (guard13 != SplashScreen.decodeTable[13]) {
			return false;
		}

		boolean flag = false;

		switch(stateStep) {

		default:
			break;

		case 1:
			setDataStream(new DataInputStream("".getClass().getResourceAsStream("/s")));
			stateStep = 2;
			break;

		case 2:
			Unit.defaultBoxes = new short[Unit.dataSize][];
			for(int i = 0; i < Unit.dataSize; i++)
			{
				Unit.defaultBoxes[i] = new short[4];
				for(int j = 0; j < 4; j++)
					Unit.defaultBoxes[i][j] = readShort();
			}

			stateStep = 3;
			break;

		case 3:
			readOffsets();
			skipStream((long) offsets[level]);
			stateStep = 4;
			break;

		case 4:
			readInt();
			readShort();
			readShort();
			stateStep = 5;
			break;

		case 5:
			Unit.prepareUnits();
			stateStep = 6;
			break;

		case 6:
			groupCount = readByte();
			groupLengths = new short[groupCount];
			groupSizes = new byte[groupCount];
			groupMembers = new short[groupCount][];
			groupDataSizes = new byte[groupCount][];
			groupData = new byte[groupCount][][];

			for(int i = 0; i < groupCount; i++) {
				groupLengths[i] = readShort();
				byte size = readByte();
				groupSizes[i] = size;
				groupMembers[i] = new short[size];
				groupDataSizes[i] = new byte[size];
				groupData[i] = new byte[size][];
				for(int j = 0; j < size; j++)
				{
					groupMembers[i][j] = readShort();
					byte length = readByte();
					groupDataSizes[i][j] = length;
					// Each frame of a member's script takes 8 bytes.
					groupData[i][j] = new byte[length * 8];
					readFully(groupData[i][j]);
				}
			}

			stateStep = 7;
			loadIndex = readByte();
			setDataStream((DataInputStream) null);
			break;

		case 7:
			if(loadIndex >= 0)
				dialogLines = readStrings(loadIndex);
			stateStep = 8;
			break;

		case 8:
			stateStep = 9;
			break;

		case 9:
			flag = true;
			break;
		}

		return flag;
	}

	/**
	 * Draws the level back to front. Order: background layer from the tile buffer at the parallax
	 * position, the priority unit pass, layer 1 tiles at the camera, and during play a white fill
	 * or red border flash. Then the second unit pass and, on levels 2 and 10, the streaks.
	 */
	private void drawScene(Graphics graphics) {
		if (guard9 != SplashScreen.decodeTable[9]) {
			return;
		}

		graphics.setClip(0, 0, 240, 320);
		int x = parallaxX;
		int y = parallaxY;

		updateTileWindow(x, y, forceSnap);
		drawTileMap(graphics, x, y);
		Unit.prepareDraw();
		Unit.drawPriorityPass(graphics, cameraX, cameraY);
		drawTileLayer(graphics, cameraX, cameraY, 1);

		if(whiteFlash && gameState == 7) {
			graphics.setClip(0, 0, 240, 320);
			graphics.setColor(0xffffff);
			graphics.fillRect(0, 0, 240, 320);
		}

		if(borderFlash && gameState == 7) {
			graphics.setClip(0, 0, 240, 320);
			graphics.setColor(0xff0000);
			graphics.drawRect(0, 0, 240, 320);
			graphics.drawRect(1, 1, 238, 318);
		}
		graphics.setClip(0, 0, 240, 320);
		Unit.drawLowPriorityPass(graphics, cameraX, cameraY);

		if((1 << levelIndex & 0x404) != 0) {
			drawSparks(graphics);
		}
	}

	/**
	 * Backdrop for the pause menu and its dialogs: the frozen scene, or the fade while fading, or
	 * black behind results and intro text. Over it go 32 px bars at top and bottom and a 150 px
	 * band centred at y 160 for the menu text.
	 */
	private void drawFrame(Graphics g) {
		if (guard9 != SplashScreen.decodeTable[9]) {
			return;
		}

		if(subState != 8 && subState != 9) {
			if(subState == 7) {
				drawFade();
			} else {
				drawScene(g);
			}
		} else {
			fillScreen(0);
		}

		g.setColor(0);
		g.setClip(0, 0, 240, 320);
		g.fillRect(0, 0, 240, 32);
		g.fillRect(0, 288, 240, 32);
		drawBand(g, 160, 150, 1);
	}

	/**
	 * Pause menu. Item 15 (restart from checkpoint) is removed unless play is running (subState 1)
	 * with Unit.player.timer, the health shown by the HUD, above 0.
	 */
	private void drawMenu(Graphics g) {
		if (guard9 != SplashScreen.decodeTable[9]) {
			return;
		}

		drawFrame(g);

		byte menu[] = filteredMenu == null ? pauseMenu : filteredMenu;

		if(filteredMenu == null && (subState != 1 || Unit.player.timer <= 0))
			menu = filterBytes(menu, 15);

		drawButtons(menu);
		moveSelection(menu.length);
		pressSelect(menu[selection]);
		drawSoftKeys(texts[27], null);
	}

	/**
	 * Confirmation screen for menuTarget's question. The left key carries out the action. 39 sets
	 * exitRequested so the next run closes the application, 40 leaves the level through the unload
	 * path, 5 goes on to difficulty selection, 16 restarts from the checkpoint, and 25 wipes
	 * progress including best scores. The right key returns to the previous screen.
	 */
	private void drawDialog(Graphics g) {
		if (guard9 != SplashScreen.decodeTable[9]) {
			return;
		}

		if(previousState == 8) {
			drawFrame(g);
		} else {
			drawMenuBackdrop();
		}

		hudText.drawWrapped(g, texts[menuTarget], 120, 145, 240, 3);
		drawSoftKeys(texts[29], texts[31]);
		if(isPressed(131072)) {
			if(menuTarget == 39) {
				exitRequested = true;
				return;
			}

			if(menuTarget == 40) {
				restoreAfterPause();
				resumeSound = -1;
				stopSound(currentSound);
				setGameState(7);
				subState = 6;
				startUnload();
				return;
			}

			if(menuTarget == 5) {
				savedSelection = selection;
				selection = 0;
				setGameState(22);
				return;
			}

			if(menuTarget == 16) {
				setGameState(7);
				subState = 2;
				return;
			}

			if(menuTarget == 25) {
				resetPlayerData(false);
				saveRecord(true);
				setGameState(19);
				// setGameState has just set previousState to 10. Overriding it with 16 makes
				// drawOptionInfo show the reset message and return to the options menu.
				previousState = 16;
				return;
			}
		} else if(isPressed(65536)) {
			setGameState(previousState);
		}
	}

	public final void hideNotify() {
		if (guard12 != SplashScreen.decodeTable[12]) {
			return;
		}

		pauseOnHide();
	}

	/**
	 * Stops the sound, remembering music for later, and resets the sound prompt's selection. It
	 * then marks the loop paused and drops held keys so that none stay stuck while the canvas is
	 * hidden.
	 */
	private static void pauseOnHide() {
		if (guard9 != SplashScreen.decodeTable[9]) {
			return;
		}

		if(currentSound >= 0) {
			if(currentSound >= 6) {
				resumeSound = currentSound;
			}
			stopSound(currentSound);
		}
		if(gameState == 12) {
			selection = 0;
		}

		paused = true;
		clearInput();
		collectGarbage();
	}

	public final void showNotify() {
		if (guard8 != SplashScreen.decodeTable[8]) {
			return;
		}

		resumeOnShow();
	}

	/**
	 * During active play the pause menu opens instead of play resuming directly. SubStates 3, 6, 8
	 * and 9 (transition, unload, results, intro text) carry on as they were. Elsewhere, remembered
	 * music restarts after 150 ms, except on the pause menu, a dialog, or help opened from the
	 * pause menu, where it waits for resume.
	 */
	private static void resumeOnShow() {
		if (guard12 != SplashScreen.decodeTable[12]) {
			return;
		}

		if(gameState == 7 && subState != 6 && subState != 3 && subState != 9 && subState != 8) {
			setGameState(8);
		} else if(gameState != 8 && gameState != 10 && resumeSound >= 0 && (gameState != 17 || previousState != 8)) {
			try {
				Thread.sleep(150L);
			}
			catch(Exception exception) {}

			playSound(resumeSound);
			resumeSound = -1;
		}
		paused = false;

		collectGarbage();
	}

	private static void fillScreen(int color) {
		if (guard11 != SplashScreen.decodeTable[11]) {
			return;
		}

		screenGraphics.setClip(0, 0, 240, 320);
		screenGraphics.setColor(color);
		screenGraphics.fillRect(0, 0, 240, 320);
	}

	/**
	 * Bit 0 of flags centres the band on center. center 160 and height 150 give a top of 85, with
	 * gray lines at 85 and 235.
	 */
	private static void drawBand(Graphics graphics, int center, int height, int flags) {
		if (guard13 != SplashScreen.decodeTable[13]) {
			return;
		}

		int top = center;

		if((flags & 1) != 0) {
			top = center - (height >> 1);
		}
		graphics.setColor(0);
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0);
		graphics.fillRect(0, top, 240, height);
		graphics.setColor(0x999999);
		graphics.drawLine(0, top, 240, top);
		graphics.drawLine(0, top + height, 240, top + height);
	}

	/**
	 * Draws the soft key labels in the bottom corners, left at x 2 and right at x 238; a null
	 * label is skipped.
	 */
	public static void drawSoftKeys(String left, String right) {
		if (guard11 != SplashScreen.decodeTable[11]) {
			return;
		}

		if(left != null) {
			hudText.drawString(screenGraphics, left, 2, 315, 36);
		}

		if(right != null) {
			hudText.drawString(screenGraphics, right, 238, 315, 40);
		}
	}

	/**
	 * Returns a copy of data without the entry equal to removed, one element shorter, and stores
	 * it in filteredMenu as the cache; callers pass a value that occurs once. Removing 6 from {4,
	 * 6, 9, 7, 10, 8, 11} gives {4, 9, 7, 10, 8, 11}.
	 */
	private static byte[] filterBytes(byte[] data, int removed) {
		if (guard9 != SplashScreen.decodeTable[9]) {
			return null;
		}

		filteredMenu = new byte[data.length - 1];
		int from = 0;
		int to = 0;

		while(from < data.length) {
			if(data[from] == removed)
				from++;

			if(from < data.length)
				filteredMenu[to] = data[from];

			from++;
			to++;
		}

		return filteredMenu;
	}

	/**
	 * Centres the items vertically 20 px apart, so seven items start at y 90. The sound item shows
	 * its on or off word, and the options difficulty item shows the current difficulty's name. The
	 * highlighted item is wrapped in "> " and " <".
	 */
	private static void drawButtons(byte menu[]) {
		if (guard11 != SplashScreen.decodeTable[11]) {
			return;
		}

		int length = menu.length;

		for(int i = 0; i < length; i++) {
			int y = (320 - length * 20) / 2 + i * 20;

			String s = texts[menu[i]];

			if(menu[i] == 12) {
				s = new StringBuffer().append(s).append(texts[soundOn ? 29 : 31]).toString();
			}

			if(menu == optionsMenu && menu[i] == 19) {
				s = new StringBuffer().append(s).append(texts[20 + difficulty]).toString();
			}
			if(selection == i) {
				hudText.drawString(screenGraphics, new StringBuffer().append("> ").append(s).append(" <").toString(), 120, y, 17);
			} else {
				hudText.drawString(screenGraphics, s, 120, y, 17);
			}
		}
	}

	/**
	 * 65 is the mask of key code -1 or the '2' key, and 4098 that of key code -2 or the '8' key.
	 * The selection wraps at both ends, and the return value tells whether it moved.
	 */
	private static boolean moveSelection(int count) {
		if (guard9 != SplashScreen.decodeTable[9]) {
			return false;
		}

		if(isPressed(65)) {
			selection--;
			if(selection < 0) {
				selection = count - 1;
			}
			return true;
		}

		if(isPressed(4098)) {
			selection++;
			if(selection >= count) {
				selection = 0;
			}
			return true;
		}
		return false;
	}

	/**
	 * Acts on the highlighted item id when a confirm key is new this frame.
	 */
	private static void pressSelect(int item) {
		if (guard11 != SplashScreen.decodeTable[11]) {
			return;
		}

		if(isPressed(393728)) {
			switch(item) {

			case 4:
				// A new game with saved progress asks for confirmation (text 5) first; without
				// progress it goes straight to the difficulty menu.
				if(unlockedLevels > 0) {
					menuTarget = 5;
					setGameState(10);
					return;
				}
				selection = 0;
				savedSelection = selection;
				setGameState(22);
				return;

			case 6:
				levelIndex = unlockedLevels - 1;
				setGameState(5);
				return;

			case 7:
				savedSelection = selection;
				selection = 0;
				setGameState(16);
				return;

			case 8:
				timer = 0;
				loadProgress = 0;
				setGameState(18);
				return;

			case 9:
				timer = 0;
				loadProgress = 0;
				setGameState(17);
				return;

			case 10:
				timer = 0;
				scrollVelocity = 3;
				setGameState(21);
				return;

			case 11:
				menuTarget = 39;
				setGameState(10);
				return;

			// Turning sound back on plays the menu music (6) in the options screen, and sound 0
			// elsewhere.
			case 12:
				soundOn = !soundOn;
				if(!soundOn) {
					stopSound(currentSound);
					return;
				}
				if(gameState == 16) {
					playSound(6);
					return;
				}
				playSound(0);
				return;

			case 13:
				// Resuming from pause restarts remembered music and clears input, so the confirm
				// press does not act in play.
				if(resumeSound >= 0) {
					playSound(resumeSound);
					resumeSound = -1;
				}
				whiteFlash = false;
				borderFlash = false;
				setGameState(7);
				clearInput();
				return;

			case 14:
				menuTarget = 40;
				setGameState(10);
				return;

			case 15:
				resumeSound = -1;
				whiteFlash = false;
				borderFlash = false;
				menuTarget = 16;
				setGameState(10);
				return;

			case 19:
				// Cycles difficulty through 0 to 2, or 0 to 3 once the secret is unlocked, and
				// saves each change.
				difficulty++;
				difficulty %= secretUnlocked ? 4 : 3;
				saveRecord(true);
				return;

			case 24:
				menuTarget = 25;
				setGameState(10);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Full black screen with the loading label and the percentage centred.
	 */
	private static void drawPercent(int percent) {
		if (guard9 != SplashScreen.decodeTable[9]) {
			return;
		}

		screenGraphics.setClip(0, 0, 240, 320);
		screenGraphics.setColor(0);
		screenGraphics.fillRect(0, 0, 240, 320);
		hudText.palette = 0;
		hudText.drawString(screenGraphics, texts[38], 120, 140, 17);
		hudText.drawString(screenGraphics, (new StringBuffer()).append(percent).append("%").toString(), 120, 160, 17);
	}

	/**
	 * The HUD graphics are sprite entry 8, one of the shared sprites loaded with the menu.
	 */
	private static void bindHudSprites() {
		if (guard8 != SplashScreen.decodeTable[8]) {
			return;
		}

		hudSprites = sprites[8];
	}

	/**
	 * Draws the player HUD: the panel, and a portrait animation chosen from the player's subType
	 * (the listed types map to 1 to 3, all others to 0) that restarts when the type changes. Then
	 * the slanted health and energy bars, pickup sparkles and messages, and the coin count.
	 */
	private void drawHealthBars(Graphics g) {
		if (guard11 != SplashScreen.decodeTable[11]) {
			return;
		}

		if(hudSprites == null) {
			return;
		}

		g.setClip(0, 0, 240, 320);
		hudSprites.paintAnimFrame(g, 4, 0, 0, 0, 0, 0, 0);
		int hudType = 0;
		switch(Unit.player.subType) {

		case 23:
		case 24:
		case 25:
		case 29:
		case 30:
			hudType = 1;
			break;

		case 26:
		case 27:
		case 28:
			hudType = 2;
			break;

		case 36:
		case 42:
		case 62:
		case 63:
		case 134:
		case 135:
			hudType = 3;
			break;

		default:
			break;
		}
		if(lastHudType != hudType) {
			hudFrame = 0;
		}

		int frames = hudSprites.frameCount(hudType);

		if(hudFrame >= frames) {
			hudFrame = 0;
		}

		hudSprites.paintAnimFrame(g, hudType, hudFrame, 0, 0, 0, 0, 0);
		hudFrame++;
		lastHudType = hudType;

		// Each bar is one pixel wide per point: its width equals the maximum and its fill the
		// current value, and every row starts one pixel further left, so the bar slants. With a
		// maximum of 30 and 12 health, the fill spans 12 of 30 px.
		int barWidth = Unit.player.maxHealth * 10 / 10;
		int health = Unit.player.timer < 0 ? 0 : Unit.player.timer;
		int fill = health * barWidth / Unit.player.maxHealth;
		g.setClip(0, 0, 240, 320);

		int shade = 0;
		if(hudType == 3) {
			shade = 1;
		}

		for(int row = 0; row < 12; row++) {
			if(row >= 3 && row < 9) {
				g.setColor(healthShades[shade][row - 3]);
				if(health > 0) {
					g.drawLine(56 - row, 4 + row, (56 - row) + fill, 4 + row);
				}
			} else {
				g.setColor(healthBaseColors[row]);
				g.drawLine(56 - row, 4 + row, (56 - row) + barWidth, 4 + row);
			}
		}

		hudSprites.paintAnimFrame(g, 5, 0, (56 + barWidth) - 16, 0, 0, 0, 0);
		if(Player2.pendingHealth > 0) {
			hudSprites.paintAnimFrame(g, 9, tick % 5, 56 + fill, 4, 0, 0, 0);
		}

		int energyWidth = Unit.player.maxEnergy * 10 / 10;
		int energy = Unit.player.energy < 0 ? 0 : Unit.player.energy;
		int energyFill = energy * energyWidth / Unit.player.maxEnergy;
		g.setClip(0, 0, 240, 320);
		for(int row = 0; row < 11; row++) {
			if(row >= 3 && row < 8) {
				// energyFlash drops by one for each fill row drawn, five per frame, and cycles the
				// fill shade while it lasts.
				if(energyFlash > 0) {
					energyFlash--;
					g.setColor(energyShades[tick % 3][row - 3]);
				} else {
					g.setColor(energyShades[0][row - 3]);
				}
				if(energy > 0)
					g.drawLine(47 - row, 20 + row, (47 - row) + energyFill, 20 + row);
			} else {
				g.setColor(energyBaseColors[row]);
				g.drawLine(47 - row, 20 + row, (47 - row) + energyWidth, 20 + row);
			}
		}

		hudSprites.paintAnimFrame(g, 6, 0, (47 + energyWidth) - 18, 0, 0, 0, 0);
		if(Player2.pendingEnergy > 0) {
			hudSprites.paintAnimFrame(g, 9, tick % 5, 47 + energyFill, 20, 0, 0, 0);
			drawLabelBox(texts[82], 120, 290);
			// The pending-energy message shows on three frames out of every four, over a black
			// box.
			if(Player2.pendingEnergy % 4 < 3) {
				hudText.drawWrapped(g, texts[82], 120, 290, 190, 3);
			}
		}
		int coins = Unit.player.coinCount;
		hudText.drawString(g, Integer.toString(coins), 204, 10, 20);

		hudSprites.paintAnimFrame(g, 17, 0, 190, 14, 0, 0, 0);

		if(bonusFlash > 0) {
			drawLabelBox(texts[73], 120, 290);
			if(--bonusFlash % 4 < 3) {
				hudText.drawString(g, texts[73], 120, 290, 3);
			}
		}
		if(energyFlash > 0) {
			drawLabelBox(texts[34], 120, 290);
			if(energyFlash % 4 < 3) {
				hudText.drawString(g, texts[34], 120, 290, 3);
			}
		}
	}

	/**
	 * Measures the text and fills a black box 8 px wider and 10 px taller than it, centred on x,
	 * y.
	 */
	private static void drawLabelBox(String s, int x, int y) {
		if (guard9 != SplashScreen.decodeTable[9]) {
			return;
		}

		hudText.measure(s);

		int width = Sprite.textWidth;
		int height = Sprite.textHeight;
		int boxWidth = width + 8;
		int boxHeight = height + 10;
		int left = x - (boxWidth >> 1);
		int top = y - (boxHeight >> 1);
		screenGraphics.setColor(0);
		screenGraphics.fillRect(left, top, boxWidth, boxHeight);
	}

	/**
	 * While the player is in hurtMode with a combo above 1, the counter slides in 25 px per frame
	 * from 336 to 236, taking four frames, and its hold is set to 6. Afterwards the hold counts
	 * down while the counter blinks on odd ticks; when the hold ends, the counter hides and the
	 * combo resets.
	 */
	private static void drawComboCounter(Graphics g) {
		if (guard13 != SplashScreen.decodeTable[13]) {
			return;
		}

		if(Unit.player.hurtMode && Unit.player.combo > 1) {
			if(hudY > 236) {
				hudY -= 25;
			}
			if(hudY <= 236) {
				hudY = 236;
				hudHold = 6;
			}
		}
		else {
			if(hudHold > 0 && --hudHold <= 0) {
				hudY = 336;
				Unit.player.combo = 0;
			}

			if(tick % 2 == 0 || hudHold <= 0) {
				return;
			}
		}

		int x = hudY;
		int combo = Unit.player.combo;

		// Digits are sprite frames 7 to 16, placed right to left 16 px apart and capped at 99.
		// Frame 6 is drawn at the position of the leftmost digit.
		if(combo >= 10) {
			if(combo > 99) {
				combo = 99;
			}
			hudSprites.paintFrame(g, 7 + combo % 10, x, 31, 0, 0, 0);
			x -= 16;
			hudSprites.paintFrame(g, 7 + combo / 10, x, 31, 0, 0, 0);
		} else {
			hudSprites.paintFrame(g, 7 + combo, x, 31, 0, 0, 0);
		}

		hudSprites.paintFrame(g, 6, x, 31, 0, 0, 0);
	}

	/**
	 * Seeds the shared generator from the clock, so each run differs.
	 */
	private static void seedRandom() {
		if (guard9 != SplashScreen.decodeTable[9]) {
			return;
		}

		random.setSeed(System.currentTimeMillis());
	}

	/**
	 * Returns a value from min to max inclusive; randomRange(1, 6) is abs(n) % 6 + 1.
	 */
	public static int randomRange(int min, int max) {
		if (guard8 != SplashScreen.decodeTable[8]) {
			return 0;
		}

		return Math.abs(random.nextInt()) % (max - min + 1) + min;
	}

	/**
	 * Reads 33, then 65, then 65 shorts from the current stream, in the order the startup data
	 * stores them.
	 */
	private static void readSineTables()
	throws Exception {
		if (guard12 != SplashScreen.decodeTable[12]) {
			return;
		}

		for (int i = 0; i < 33; i++) {
			atanTable[i] = readShort();
		}
		for (int i = 0; i < 65; i++) {
			cosTable[i] = readShort();
		}
		for (int i = 0; i < 65; i++) {
			sinTable[i] = readShort();
		}
	}

	/**
	 * Returns the direction of x, y on a 0 to 255 circle, with 64 per quarter. The base angle, 0
	 * to 32, comes from the tangent table when the point's y offset is no larger than its x
	 * offset, and is mirrored as 64 minus it for steeper points. Quadrants then map it to base,
	 * 256 - base, 128 - base or 128 + base. (0, 0) returns 0, and the clamp turns 256 into 255.
	 */
	public static int angleOf(int x, int y) {
		if (guard10 != SplashScreen.decodeTable[10]) {
			return 0;
		}

		if(x == 0 && y == 0)
			return 0;
		int absX = x >= 0 ? x : -x;
		int absY = y >= 0 ? y : -y;
		int base = 0;

		if(absX >= absY) {
			base = lookupAngle((absY << 12) / absX);
		} else {
			base = 64 - lookupAngle((absX << 12) / absY);
		}
		int angle = 0;
		if(x >= 0) {
			if(y >= 0)
				angle = base;
			else
				angle = 256 - base;
		}
		else if(y >= 0)
			angle = 128 - base;
		else
			angle = 128 + base;
		if(angle < 0)
			angle = 0;
		else if(angle > 255)
			angle = 255;

		return angle;
	}

	// binary search in the tangent table
	private static int lookupAngle(int value) {
		if (guard9 != SplashScreen.decodeTable[9]) {
			return 0;
		}

		// Halves the step each round over the 33 entries, which it expects in ascending order. It
		// then returns whichever of the bracketing indices low and high holds the closer value, so
		// the result is 0 to 32.
		int low = 0;
		int high = 32;
		int mid = 16;
		int step = 16;
		while(step > 0) {
			step >>= 1;
			if(atanTable[mid] > value) {
				high = mid;
				mid -= step;
			}
			else {
				low = mid;
				mid += step;
			}
		}

		return atanTable[high] - value < value - atanTable[low] ? high : low;
	}

	/**
	 * Folds the angle into 0 to 64 by mirroring (256 - a at 128 and above, then 128 - i above 64).
	 * It scales length by sinTable[index] in 4.12 fixed point and negates for angles strictly
	 * between 64 and 192. Angle 100 folds to 28 and is negated; 200 folds to 56 and stays
	 * positive.
	 */
	public static int cosMul(int length, int angle) {
		if (guard9 != SplashScreen.decodeTable[9]) {
			return 0;
		}

		int index = angle;
		if(angle >= 128)
			index = 256 - index;
		if(index > 64)
			index = 128 - index;
		int value = length * sinTable[index] >> 12;

		if(angle > 64 && angle < 192)
			return -value;

		return value;
	}

	/**
	 * The same folding with cosTable, negated for angles above 128. Angle 200 folds to 56 and is
	 * negated, while 128 itself stays positive.
	 */
	public static int sinMul(int length, int angle) {
		if (guard11 != SplashScreen.decodeTable[11]) {
			return 0;
		}

		int index = angle;
		if(angle >= 128)
			index = 256 - index;
		if(index > 64)
			index = 128 - index;
		int value = length * cosTable[index] >> 12;
		if(angle <= 128)
			return value;

		return -value;
	}

	/**
	 * Big-endian 16-bit read; bytes 0x12, 0x34 give 0x1234.
	 */
	private static short readShortAt(byte data[], int offset) {
		if (guard9 != SplashScreen.decodeTable[9]) {
			return 0;
		}

		return (short) (((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff));
	}

	/**
	 * Big-endian 16-bit write, the inverse of readShortAt.
	 */
	private static void writeShortAt(byte data[], int offset, short value) {
		if (guard12 != SplashScreen.decodeTable[12]) {
			return;
		}

		data[offset + 1] = (byte)(value & 0xff);
		data[offset] = (byte)(value >> 8 & 0xff);
	}

	/**
	 * Sets per-level defaults: health 30, energy 20 and zero counts, with no level unlocked and
	 * difficulty 0. keepScores leaves the best scores and the secret unlock untouched.
	 */
	private static final void resetPlayerData(boolean keepScores)
	{
		if (guard10 != SplashScreen.decodeTable[10]) {
			return;
		}

		unlockedLevels = 0;

		for(int i = 0; i < 14; i++)
		{
			savedHealth[i] = 30;
			savedEnergy[i] = 20;
			if(!keepScores)
				bestScores[i] = 0;
			objCount[i] = 0;
			itemCounts[i] = 0;
		}

		difficulty = 0;

		if(!keepScores)
			secretUnlocked = false;
	}

	/**
	 * Fixed 143-byte layout, with 16-bit values big-endian. Fields in order: unlocked level count
	 * (1), 14 maximum healths (28), 14 maximum energies (28), difficulty (1), then 28 bytes each
	 * for 14 best scores, 14 object counts and 14 coin counts, and the secret flag (1).
	 * readPlayerData mirrors it exactly, so the two must change together.
	 */
	private static final void writePlayerData(byte record[])
	{
		if (guard13 != SplashScreen.decodeTable[13]) {
			return;
		}

		int pos = 0;
		record[pos++] = (byte)unlockedLevels;

		for(int i = 0; i < 14; i++)
		{
			writeShortAt(record, pos, savedHealth[i]);
			pos += 2;
		}

		for(int i = 0; i < 14; i++)
		{
			writeShortAt(record, pos, savedEnergy[i]);
			pos += 2;
		}

		record[pos++] = (byte)difficulty;

		for(int i = 0; i < 14; i++)
		{
			writeShortAt(record, pos, bestScores[i]);
			pos += 2;
		}

		for(int i = 0; i < 14; i++)
		{
			writeShortAt(record, pos, objCount[i]);
			pos += 2;
		}

		for(int i = 0; i < 14; i++)
		{
			writeShortAt(record, pos, itemCounts[i]);
			pos += 2;
		}

		record[pos] = (byte)(secretUnlocked ? 1 : 0);
	}

	/**
	 * Bytes are read signed, and the secret unlock holds only when its byte is exactly 1.
	 */
	private static final void readPlayerData(byte record[])
	{
		if (guard9 != SplashScreen.decodeTable[9]) {
			return;
		}

		int pos = 0;
		unlockedLevels = record[pos++];

		for(int i = 0; i < 14; i++)
		{
			savedHealth[i] = readShortAt(record, pos);
			pos += 2;
		}

		for(int i = 0; i < 14; i++)
		{
			savedEnergy[i] = readShortAt(record, pos);
			pos += 2;
		}

		difficulty = record[pos++];

		for(int i = 0; i < 14; i++)
		{
			bestScores[i] = readShortAt(record, pos);
			pos += 2;
		}

		for(int i = 0; i < 14; i++)
		{
			objCount[i] = readShortAt(record, pos);
			pos += 2;
		}

		for(int i = 0; i < 14; i++)
		{
			itemCounts[i] = readShortAt(record, pos);
			pos += 2;
		}

		secretUnlocked = record[pos] == 1;
	}

	/**
	 * With create true, writes the current progress, adding record 1 when the store is empty and
	 * replacing it otherwise. With create false, loads record 1 into the fields, or on an empty
	 * store writes fresh defaults. Errors are ignored and leave the fields as they were.
	 */
	private static void saveRecord(boolean create) {
		if (guard8 != SplashScreen.decodeTable[8]) {
			return;
		}

		byte record[] = new byte[143];

		try {
			RecordStore rs;
			if((rs = RecordStore.openRecordStore("bw_save", true)).getNumRecords() <= 0) {
				if(!create)
					resetPlayerData(false);
				writePlayerData(record);
				rs.addRecord(record, 0, 143);
			} else if(create) {
				writePlayerData(record);
				rs.setRecord(1, record, 0, 143);
			} else {
				rs.getRecord(1, record, 0);
				readPlayerData(record);
			}
			rs.closeRecordStore();
		}
		catch(Exception exception) {}
	}

	/**
	 * Asks every unit to save its state and stores code in checkpointUnit[0]; restoreCheckpoint
	 * returns to this point.
	 */
	public static void saveCheckpoint(int code) {
		if (guard13 != SplashScreen.decodeTable[13]) {
			return;
		}

		checkpointUnit[0] = (short)code;

		for(int i = 0; i < Unit.totalUnits; i++) {
			if(Unit.units[i] != null)
				Unit.units[i].saveState();
		}
		checkpointSaved = true;
	}

	/**
	 * Does nothing before the first saveCheckpoint. Otherwise it resets the camera bounds to the
	 * whole map, removes spawned units and clears all path slots, then loads each unit's saved
	 * state.
	 */
	private void restoreCheckpoint() {
		if (guard9 != SplashScreen.decodeTable[9]) {
			return;
		}

		if(!checkpointSaved)
			return;
		setViewBounds(-1, -1, 0);
		setViewBounds(-1, -1, 1);
		setViewBounds(-1, -1, 2);
		setViewBounds(-1, -1, 3);

		Unit.releaseSpawned();
		clearPairs();

		for(int i = 0; i < Unit.totalUnits; i++) {
			if(Unit.units[i] != null)
				Unit.units[i].loadState();
		}

		collectGarbage();
	}

	/**
	 * With 0b01 held last frame and 0b11 down now, pressedKeys is 0b10 and releasedKeys 0.
	 */
	private static void updateInputState() {
		if (guard13 != SplashScreen.decodeTable[13]) {
			return;
		}

		pressedKeys = (~heldKeys) & currentKeys;
		releasedKeys = heldKeys & (~currentKeys);
		heldKeys = currentKeys;
	}

	/**
	 * Clears from currentKeys the releases that arrived before any frame saw the key held, now
	 * that this frame has registered the press.
	 */
	private static void clearReleases() {
		if (guard12 != SplashScreen.decodeTable[12]) {
			return;
		}

		if(pendingReleases != 0)
			currentKeys &= ~pendingReleases;
		pendingReleases = 0;
	}

	/**
	 * Only held and current bits are cleared, so any key still down must be pressed again to
	 * count.
	 */
	public static void clearInput() {
		if (guard11 != SplashScreen.decodeTable[11]) {
			return;
		}

		heldKeys = 0;
		currentKeys = 0;
	}

	public static boolean heldKey(int mask) {
		if (guard8 != SplashScreen.decodeTable[8]) {
			return false;
		}

		return (heldKeys & mask) != 0;
	}

	private static boolean hasPending() {
		if (guard13 != SplashScreen.decodeTable[13]) {
			return false;
		}

		return pressedKeys != 0;
	}

	public static boolean isPressed(int mask) {
		if (guard12 != SplashScreen.decodeTable[12]) {
			return false;
		}

		return (pressedKeys & mask) != 0;
	}

	public static boolean isReleased(int mask) {
		if (guard12 != SplashScreen.decodeTable[12]) {
			return false;
		}

		return (releasedKeys & mask) != 0;
	}

	/**
	 * Sets the key's bit both for frame input and for cheat input; unmapped codes add nothing.
	 */
	public final void KEYPRESSED(int keyCode) {
		if (guard11 != SplashScreen.decodeTable[11]) {
			return;
		}

		int mask = mapKey(keyCode);
		currentKeys |= mask;
		pendingPresses |= mask;
	}

	/**
	 * A key already seen held is released at once. A key pressed and released between two frames
	 * is queued instead, so the next frame still sees it as pressed before clearReleases drops it.
	 */
	public final void KEYRELEASED(int keyCode) {
		if (guard11 != SplashScreen.decodeTable[11]) {
			return;
		}

		int mask = mapKey(keyCode);

		if((heldKeys & mask) != 0) {
			currentKeys &= ~mask;
			return;
		}
		pendingReleases |= mask;
	}

	/**
	 * Maps key codes to bits: -1 to -4 give 1, 2, 4, 8; -5, -6, -7 give 0x40000, 0x20000, 0x10000.
	 * '#' and '*' give 0x8000 and 0x4000, and digits '0' to '9' give 16 up to 8192, doubling per
	 * digit. Other codes map to 0.
	 */
	private static int mapKey(int keyCode) {
		if (guard8 != SplashScreen.decodeTable[8]) {
			return 0;
		}

		switch(keyCode) {

		case -7:
			return 0x10000;

		case -6:
			return 0x20000;

		case -5:
			return 0x40000;

		case -4:
			return 8;

		case -3:
			return 4;

		case -2:
			return 2;

		case -1:
			return 1;

		case 35:
			return 0x8000;

		case 42:
			return 0x4000;

		case 48:
			return 16;

		case 49:
			return 32;

		case 50:
			return 64;

		case 51:
			return 128;

		case 52:
			return 256;

		case 53:
			return 512;

		case 54:
			return 1024;

		case 55:
			return 2048;

		case 56:
			return 4096;

		case 57:
			return 8192;

		default:
			return 0;
		}
	}

	/**
	 * Replaces the shared input stream, closing the old one and dropping its offset table; passing
	 * null only closes. Every read method uses whichever stream is set, so a loader must open,
	 * read and close in one sequence.
	 */
	private static void setDataStream(DataInputStream stream)
	throws Exception {
		if (guard12 != SplashScreen.decodeTable[12]) {
			return;
		}

		if(dataStream != null) {
			offsets = null;
			dataStream.close();
		}
		dataStream = stream;
		collectGarbage();
	}

	/**
	 * Reads a 16-bit count, then that many ints as end positions, with offsets[0] set to 0.
	 * Callers then skip offsets[i] bytes to reach entry i. This also resets loadIndex to 0.
	 */
	private static void readOffsets()
	throws Exception {
		if (guard12 != SplashScreen.decodeTable[12]) {
			return;
		}

		loadIndex = 0;
		offsetCount = readShort();
		offsets = new int[offsetCount + 1];
		offsets[0] = 0;
		for(int i = 1; i < offsetCount + 1; i++)
			offsets[i] = readInt();
	}

	/**
	 * Skips count bytes one read at a time.
	 */
	private static void skipStream(long count)
	throws Exception {
		if (guard9 != SplashScreen.decodeTable[9]) {
			return;
		}

		while(count-- > 0L)
			dataStream.readByte();
	}

	public static byte readByte()
	throws Exception {
		if (guard9 != SplashScreen.decodeTable[9]) {
			return 0;
		}

		return dataStream.readByte();
	}

	public static void readFully(byte data[])
	throws Exception {
		if (guard10 != SplashScreen.decodeTable[10]) {
			return;
		}

		dataStream.readFully(data);
	}

	public static short readShort()
	throws Exception {
		if (guard9 != SplashScreen.decodeTable[9]) {
			return 0;
		}

		return dataStream.readShort();
	}

	private static int readUnsignedShort()
	throws Exception {
		if (guard11 != SplashScreen.decodeTable[11]) {
			return 0;
		}

		return dataStream.readUnsignedShort();
	}

	private static int readInt()
	throws Exception {
		if (guard12 != SplashScreen.decodeTable[12]) {
			return 0;
		}

		return dataStream.readInt();
	}

	private static long readLong()
	throws Exception {
		if (guard10 != SplashScreen.decodeTable[10]) {
			return 0L;
		}

		return dataStream.readLong();
	}

	/**
	 * Loads string table index from resource /t: skips to its offset, reads a 16-bit count, then
	 * that many modified UTF-8 strings. Returns null on any failure.
	 */
	private static String[] readStrings(int index) {
		if (guard10 != SplashScreen.decodeTable[10]) {
			return null;
		}

		String strings[] = null;
		try {
			setDataStream(new DataInputStream("".getClass().getResourceAsStream("/t")));
			readOffsets();
			skipStream((long) offsets[index]);

			short count;
			strings = new String[count = readShort()];

			for(int i = 0; i < count; i++)
				strings[i] = dataStream.readUTF();

			setDataStream((DataInputStream) null);
		}
		catch(Exception exception) { }

		return strings;
	}

	/**
	 * Inserts the version into the about text, texts[37]. The marker XXXX becomes the first two
	 * characters of MIDlet-Version, a space, then characters 2 and 3, so the fallback 1.00 gives
	 * "1. 00". A "|AAAA" marker is then replaced by a fixed credit line.
	 */
	private static void applyVersion() {
		if (guard11 != SplashScreen.decodeTable[11]) {
			return;
		}

		String version;
		try {
			version = ((MIDlet)GloftBEOW.instance).getAppProperty("MIDlet-Version");
		}
		catch(Exception exception) {
			version = "1.00";
		}
		String text;
		int index;

		if ((index = (text = texts[37]).indexOf("XXXX")) >= 0) {
			text = (new StringBuffer()).append(text.substring(0, index)).append(version.substring(0, 2)).append(' ').append(version.substring(2, 4)).append(text.substring(index + 4)).toString();
			texts[37] = text;
		}

		try {
			int mark;

			if ((mark = text.indexOf("|AAAA")) >= 0) {
				String credited = (new StringBuffer()).append(text.substring(0, mark)).append("|LI MING").append(text.substring(mark + 5)).toString();
				texts[37] = credited;
			}
		}
		catch(Exception exception) { }
	}

	/**
	 * Sets one camera limit: side 0 left, 1 right, 2 top, 3 bottom. Right and bottom take a world
	 * edge and store the largest camera position that keeps it on screen, so an edge at x 1000
	 * gives 760. -1 resets a limit to the extent of map layer 2.
	 */
	public static void setViewBounds(int x, int y, int side) {
		if (guard9 != SplashScreen.decodeTable[9]) {
			return;
		}

		if(side == 0)
		{
			boundLeft = x == -1 ? 0 : x;
			return;
		}

		if(side == 1)
		{
			boundRight = x == -1 ? tileWidths[2] : x - 240;
			return;
		}

		if(side == 2)
		{
			boundTop = y == -1 ? 0 : y;
			return;
		}

		if(side == 3)
		{
			boundBottom = y == -1 ? tileHeights[2] : y - 320;
		}
	}

	public final void setCameraTarget(int centerX, int centerY)
	{
		if (guard10 != SplashScreen.decodeTable[10]) {
			return;
		}

		targetCenterX = centerX;
		targetCenterY = centerY;
	}

	/**
	 * Moves the camera toward targetCenterX, targetCenterY and updates the parallax offset and
	 * viewRect. Pass true to ease, false to snap.
	 */
	public final void updateCamera(boolean smooth) {
		if (guard8 != SplashScreen.decodeTable[8]) {
			return;
		}

		prevCameraX = cameraX;
		prevCameraY = cameraY;

		int x;
		if((x = targetCenterX - 120) < boundLeft) {
			x = boundLeft;
		}
		if(x > boundRight)
			x = boundRight;

		int newX;
		// Shake is added after the bound clamp, and the result is then kept inside the map: x from
		// 0 to width - 241, y at most height - 321.
		if((newX = x + Player2.shakeX) < 0) {
			newX = 0;
		}
		int maxX = tileWidths[2] - 240;
		if(newX >= maxX) {
			newX = maxX - 1;
		}

		int y;
		if((y = targetCenterY - 160) < boundTop) {
			y = boundTop;
		}
		if(y > boundBottom) {
			y = boundBottom;
		}

		int newY = y + Player2.shakeY;
		int maxY = tileHeights[2] - 320;
		if(newY >= maxY) {
			newY = maxY - 1;
		}

		// Smooth mode caps the step along the larger axis at 30 px and scales the other by the
		// same ratio in 8.8 fixed point. It then moves 3/4 of the step, or 1/setCameraJump. For dx
		// 80, dy 40 the ratio is 128, the step is capped to 30 and 15, and the camera moves 22 and
		// 11.
		if(smooth) {
			int dx = newX - cameraX;
			int dy = newY - cameraY;
			int absX = dx >= 0 ? dx : -dx;
			int absY = dy >= 0 ? dy : -dy;
			if(absX > absY) {
				if(absX > 30) {
					int ratio = (dy << 8) / dx;
					dy = (dx = dx > 0 ? 30 : -30) * ratio >> 8;
				}
			} else if(absX < absY && absY > 30) {
				int ratio = (dx << 8) / dy;
				dx = (dy = dy > 0 ? 30 : -30) * ratio >> 8;
			}

			if(setCameraJump != 0) {
				cameraX += dx / setCameraJump;
				cameraY += dy / setCameraJump;
			} else {
				cameraX += (dx * 3) / 4;

				// For these player subTypes, upward vertical movement is held back and the camera
				// keeps its height.
				if(dy < 0 && Unit.player != null && (Unit.player.subType == 6 || Unit.player.subType == 8 || Unit.player.subType == 9 || Unit.player.subType == 10 || Unit.player.subType == 122 || Unit.player.subType == 123)) {
					cameraY += 0;
				} else {
					cameraY += (dy * 3) / 4;
				}
			}
		} else {
			// Snapping also rewrites the target to the centre actually shown, so later eased
			// frames start from there.
			cameraX = newX;
			cameraY = newY;
			targetCenterX = newX + 120;
			targetCenterY = newY + 160;
		}
		// The background scrolls at one sixth of the camera's x and never vertically.
		prevParallaxX = parallaxX == 0 ? cameraX : parallaxX;
		parallaxX = cameraX / 6;
		parallaxY = 0;
		viewRect[0] = (short)cameraX;
		viewRect[1] = (short)cameraY;
		viewRect[2] = (short)(cameraX + 240);
		viewRect[3] = (short)(cameraY + 320);
	}

	/**
	 * Drops all tile arrays and releases each tileset sprite, collecting after each one.
	 */
	private static void releaseTiles() {
		if (guard13 != SplashScreen.decodeTable[13]) {
			return;
		}

		tileCols = null;
		tileRows = null;
		tileWidths = null;
		tileHeights = null;
		tileData = null;
		tileIds = null;
		if(tileSets != null) {
			for(int i = 0; i < tileSets.length; i++) {
				if(tileSets[i] != null) {
					tileSets[i].release();
					tileSets[i] = null;
					collectGarbage();
				}
			}
			tileSets = null;
			collectGarbage();
		}
		collectGarbage();
	}

	/**
	 * The buffer is 12 by 15 tiles of 24 px, enough for the 11 columns and 14 rows a 240 by 320
	 * view can partly show.
	 */
	private static void createTileMap() {
		if (guard11 != SplashScreen.decodeTable[11]) {
			return;
		}

		tileMapHeight = 360;
		tileMapWidth = 288;
		tileMapImage = Image.createImage(tileMapWidth, tileMapHeight);
		tileMapGraphics = tileMapImage.getGraphics();
	}

	/**
	 * Keeps the wrapping buffer holding tile columns left to left + 11 and rows top to top + 14
	 * around x, y, redrawing only the columns or rows that came into view. Moving one tile right,
	 * from left 3 to 4, redraws only column 15. force redraws the whole window.
	 */
	private void updateTileWindow(int x, int y, boolean force) {
		if (guard9 != SplashScreen.decodeTable[9]) {
			return;
		}

		int left;
		int right = (left = x / 24) + 10 + 1;
		int top;
		int bottom = (top = y / 24) + 13 + 1;
		if(force) {
			fillTiles(left, top, right, bottom);
			tileLeft = left;
			tileTop = top;
			tileRight = right;
			tileBottom = bottom;
			forceSnap = false;
		}
		if(tileLeft != left) {
			int from;
			int to;
			if(tileLeft < left) {
				from = tileRight + 1;
				to = right;
			}
			else {
				from = left;
				to = tileLeft - 1;
			}
			fillTiles(from, top, to, bottom);
			tileLeft = left;
			tileRight = right;
		}
		if(tileTop != top || tileBottom != bottom) {
			int from;
			int to;
			if(tileTop < top) {
				from = tileBottom + 1;
				to = bottom;
			}
			else {
				from = top;
				to = tileTop - 1;
			}
			fillTiles(left, from, right, to);
			tileTop = top;
			tileBottom = bottom;
		}
	}

	// draws the wrapping off-screen tile buffer in up to four pieces
	private void drawTileMap(Graphics graphics, int x, int y) {
		if (guard9 != SplashScreen.decodeTable[9]) {
			return;
		}

		if(!tileMapReady)
		{
			graphics.setColor(0);
			graphics.setClip(0, 0, 240, 320);
			graphics.fillRect(0, 0, 240, 320);
			return;
		}
		// The view starts at x mod 288 and y mod 360 in the buffer, and is split where its right
		// or bottom edge wraps past the buffer end. At x 100 the right edge wraps to 52, so 188 px
		// come from buffer x 100 and the remaining 52 from buffer x 0, drawn at screen x 188.
		int left = x % tileMapWidth;
		int top = y % tileMapHeight;
		int right = (x + 240) % tileMapWidth;
		int bottom = (y + 320) % tileMapHeight;
		if(right > left) {
			if(bottom > top) {
				drawTileRegion(graphics, left, top, 240, 320, 0, 0);
				return;
			}
			drawTileRegion(graphics, left, top, 240, 320 - bottom, 0, 0);
			drawTileRegion(graphics, left, 0, 240, bottom, 0, 320 - bottom);
			return;
		}
		if(bottom > top)
		{
			drawTileRegion(graphics, left, top, 240 - right, 320, 0, 0);
			drawTileRegion(graphics, 0, top, right, 320, 240 - right, 0);
			return;
		}
		drawTileRegion(graphics, left, top, 240 - right, 320 - bottom, 0, 0);
		drawTileRegion(graphics, left, 0, 240 - right, bottom, 0, 320 - bottom);
		drawTileRegion(graphics, 0, top, right, 320 - bottom, 240 - right, 0);
		drawTileRegion(graphics, 0, 0, right, bottom, 240 - right, 320 - bottom);
	}

	/**
	 * Draws background tiles into the buffer at positions wrapped by the buffer size. The tile
	 * index wraps by the layer's own column and row counts, so the background repeats across the
	 * world. Negative starting tiles are clamped to 0.
	 */
	private static void fillTiles(int left, int top, int right, int bottom)
	{
		if (guard10 != SplashScreen.decodeTable[10]) {
			return;
		}

		if(left < 0)
			left = 0;
		if(top < 0)
			top = 0;

		int py = (top * 24) % tileMapHeight;
		for(int row = top; row <= bottom; row++)
		{
			int px = (left * 24) % tileMapWidth;

			for(int col = left; col <= right; col++)
			{
				for(int layer = 0; layer < 1; layer++)
				{
					int index = layer == 0 ? tileCols[layer] * (row % tileRows[layer]) + col % tileCols[layer] : tileCols[layer] * row + col;
					drawTile(tileMapGraphics, layer, index, px, py);
				}

				px += 24;
				if(px >= tileMapWidth)
					px -= tileMapWidth;
			}
			py += 24;
			if(py >= tileMapHeight)
				py -= tileMapHeight;
		}
	}

	/**
	 * Draws a layer's visible tiles directly, from the tile under the camera to the one covering
	 * the view's far edge, clamped to the layer. At camera x 50, columns 2 to 13 are drawn, the
	 * first at screen x -2.
	 */
	private static void drawTileLayer(Graphics graphics, int x, int y, int layer)
	{
		if (guard9 != SplashScreen.decodeTable[9]) {
			return;
		}

		int left = x / 24;
		int right = (x + 240 + 24 - 1) / 24;
		int top = y / 24;
		int bottom = (y + 320 + 24 - 1) / 24;
		if(left < 0)
			left = 0;
		if(top < 0)
			top = 0;
		if(right >= tileCols[layer])
			right = tileCols[layer] - 1;
		if(bottom >= tileRows[layer])
			bottom = tileRows[layer] - 1;
		int spanX = (right - left + 1) * 24;
		int spanY = (bottom - top + 1) * 24;
		int py = top * 24 - y;
		int startX = left * 24 - x;

		graphics.setClip(0, 0, 240, 320);
		for(int row = top; row <= bottom; row++)
		{
			int px = startX;
			for(int col = left; col <= right; col++)
			{
				drawTile(graphics, layer, tileCols[layer] * row + col, px, py + 0);
				px += 24;
				if(px >= spanX)
					px -= spanX;
			}

			py += 24;
			if(py >= spanY)
				py -= spanY;
		}
	}

	/**
	 * Clips to the destination rectangle and offsets the buffer image so that its point srcX, srcY
	 * lands on destX, destY; 20 is TOP | LEFT.
	 */
	private static void drawTileRegion(Graphics graphics, int srcX, int srcY, int width, int height, int destX, int destY) {
		if (guard10 != SplashScreen.decodeTable[10]) {
			return;
		}

		graphics.setClip(destX, destY, width, height);
		graphics.drawImage(tileMapImage, destX - srcX, destY - srcY, 20);
	}

	/**
	 * Empty tiles (-1) are skipped. Bit 7 of the byte requests a flipped draw, and the low 7 bits
	 * select the tileset module.
	 */
	private static void drawTile(Graphics graphics, int layer, int index, int x, int y)
	{
		if (guard11 != SplashScreen.decodeTable[11]) {
			return;
		}

		byte tile;

		if((tile = tileData[layer][index]) == -1) {
			return;
		}
		int id = tile & 0xff;
		int flip = 0;

		if((id & 0x80) != 0)
			flip = 1;

		tileSets[layer].drawModule(graphics, id & 0x7f, x, y, flip);
	}

	/**
	 * Returns the first group that lists unitId as a member, or -1.
	 */
	public static int findGroup(int unitId) {
		if (guard12 != SplashScreen.decodeTable[12]) {
			return 0;
		}

		for (int i = 0; i < groupCount; i++) {
			for (int j = 0; j < groupSizes[i]; j++) {
				if(groupMembers[i][j] == unitId)
					return i;
			}
		}

		return -1;
	}

	/**
	 * Activates every member of the running group; activeGroup must be 0 or more.
	 */
	public static void endPending() {
		if (guard13 != SplashScreen.decodeTable[13]) {
			return;
		}

		Unit.activateGroup(groupMembers[activeGroup], groupSizes[activeGroup]);
	}

	/**
	 * Ends the running script, if any: deactivates its members, clears the group, frame and owner,
	 * and retargets units.
	 */
	public static void unloadGroup() {
		if (guard10 != SplashScreen.decodeTable[10]) {
			return;
		}

		if(activeGroup >= 0) {
			Unit.deactivateGroup(groupMembers[activeGroup], groupSizes[activeGroup]);
			activeFrame = -1;
			activeGroup = -1;
			activeUnit = null;
			Unit.targetUnits();
		}
	}

	// runs the active script group to its end at once
	private void playGroup() {
		if (guard13 != SplashScreen.decodeTable[13]) {
			return;
		}

		try {
			// Repeats member path steps and frame advances until advanceGroup ends the group and
			// clears activeUnit. It then snaps the camera, forces a full tile buffer redraw unless
			// the script's unit has subType 7, and clears input so the skip key does not act in
			// play.
			boolean snap = activeUnit.subType != 7;
			while(activeUnit != null) {
				if(activeFrame >= 0) {
					int length = groupMembers[activeGroup].length;
					for(int i = 0; i < length; i++)
						Unit.units[groupMembers[activeGroup][i]].followPath();
				}
				advanceGroup();
			}
			updateCamera(false);
			updateTileWindow(parallaxX, parallaxY, snap);
			clearInput();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Moves the script one frame; frames start at -1 and run to groupLengths - 1. At the end,
	 * input is cleared unless the owning unit has subType 7, and the group is unloaded.
	 */
	private static void advanceGroup() {
		if (guard10 != SplashScreen.decodeTable[10]) {
			return;
		}

		if(activeGroup >= 0) {
			activeFrame++;
			if(activeFrame >= groupLengths[activeGroup]) {
				if(activeUnit.subType != 7) {
					clearInput();
				}
				unloadGroup();
			}
		}
	}

	/**
	 * Linear membership test over values.
	 */
	public static boolean matchesIndex(int value, int values[])
	{
		if (guard10 != SplashScreen.decodeTable[10]) {
			return false;
		}

		for(int i = 0; i < values.length; i++) {
			if(value == values[i])
				return true;
		}
		return false;
	}

	/**
	 * Reads the collision layer, 2. Columns outside the map return 12, while rows outside it but
	 * within the columns return -1, so the sides behave differently from above and below.
	 */
	public static byte tileAt(int col, int row)
	{
		if (guard10 != SplashScreen.decodeTable[10]) {
			return 0;
		}

		int cols = tileCols[2];
		int rows = tileRows[2];
		if(col >= 0 && col < cols)
		{
			if(row >= 0 && row < rows)
				return tileData[2][cols * row + col];

			return -1;
		}
		return 12;
	}

	/**
	 * Integer division truncates toward zero, so pixels -23 to -1 fall in tile 0 rather than tile
	 * -1.
	 */
	public static byte tileAtPixel(int x, int y)
	{
		if (guard8 != SplashScreen.decodeTable[8]) {
			return 0;
		}

		byte tile;
		return tile = tileAt(x / 24, y / 24);
	}

	/**
	 * Collision codes a unit can pass: -1, 1 to 6, 8, 10 and 11.
	 */
	public static final boolean isPassable(int value)
	{
		if (guard12 != SplashScreen.decodeTable[12]) {
			return false;
		}

		boolean flag;
		return flag = value == -1 || value == 2 || value == 3 || value == 1 || value == 5 || value == 8 || value == 4 || value == 6 || value == 11 || value == 10;
	}

	/**
	 * Codes 0 to 4, 8 and 9; isRideSolid tests the same set.
	 */
	public static final boolean isSolid(int value)
	{
		if (guard8 != SplashScreen.decodeTable[8]) {
			return false;
		}

		boolean flag;
		return flag = value == 0 || value == 1 || value == 2 || value == 3 || value == 4 || value == 8 || value == 9;
	}

	public static final boolean isRideSolid(int value)
	{
		if (guard9 != SplashScreen.decodeTable[9]) {
			return false;
		}

		boolean flag;
		return flag = value == 0 || value == 1 || value == 2 || value == 3 || value == 4 || value == 8 || value == 9;
	}

	/**
	 * Only code 2 counts as deadly.
	 */
	public static final boolean isDeadly(int value)
	{
		if (guard8 != SplashScreen.decodeTable[8]) {
			return false;
		}

		boolean flag;
		return flag = value == 2;
	}

	/**
	 * Code 2 deals 0xffffff damage, code 3 deals 20, and every other code none.
	 */
	public static final int tileDamage(int value)
	{
		if (guard8 != SplashScreen.decodeTable[8]) {
			return 0;
		}

		switch(value)
		{
		case 2:
			return 0xffffff;

		case 3:
			return 20;

		default:
			return 0;
		}
	}

	/**
	 * isClimbable and isHazard both test code 1.
	 */
	public static final boolean isClimbable(int value)
	{
		if (guard8 != SplashScreen.decodeTable[8]) {
			return false;
		}

		boolean flag;
		return flag = value == 1;
	}

	public static final boolean isHazard(int value)
	{
		if (guard13 != SplashScreen.decodeTable[13]) {
			return false;
		}

		boolean flag;
		return flag = value == 1;
	}

	/**
	 * Stores a two-end path in the remembered free slot, or in the first slot whose first end is
	 * empty; when all four are taken, the path is dropped.
	 */
	public static void addPath(Unit from, Unit to, boolean flag) {
		if (guard10 != SplashScreen.decodeTable[10]) {
			return;
		}

		if(freePair == -1) {
			for(int i = 0; i < 4; i++)
			{
				if(pairUnits[i][0] == null)
				{
					freePair = i;
					break;
				}
			}

			if(freePair == -1) {
				return;
			}
		}
		pairUnits[freePair][0] = from;
		pairUnits[freePair][1] = to;
		pairOrder[freePair] = from.computeFlags > to.computeFlags;
		pairFlags[freePair] = flag;
		freePair = -1;
	}

	/**
	 * Frees the first slot that has unit at either end and makes it the slot addPath fills next.
	 */
	public static void removePath(Unit unit) {
		if (guard8 != SplashScreen.decodeTable[8]) {
			return;
		}

		for(int i = 0; i < 4; i++) {
			if(pairUnits[i][0] == unit || pairUnits[i][1] == unit)
			{
				freePair = i;
				pairUnits[i][0] = null;
				pairUnits[i][1] = null;
				return;
			}
		}
	}

	private static void clearPairs() {
		if (guard10 != SplashScreen.decodeTable[10]) {
			return;
		}

		freePair = 0;

		for(int i = 0; i < 4; i++)
		{
			pairUnits[i][0] = null;
			pairUnits[i][1] = null;
		}
	}

	/**
	 * Snaps y to the path line when x lies between the ends, interpolating the line's y from the
	 * end points. Ends (100, 200) and (200, 150) at x 150 give 175. y is kept when it is at or
	 * above the line with velocityY 0 or less, or 30 px or more away, and also when there is no
	 * path or x lies outside it.
	 */
	public static int clampToPath(int path, int x, int y, int velocityY)
	{
		if (guard12 != SplashScreen.decodeTable[12]) {
			return 0;
		}

		if(path != -1 && pairUnits[path][0] != null && pairUnits[path][1] != null) {
			int x0 = pairUnits[path][0].updatePitProbe;
			int x1 = pairUnits[path][1].updatePitProbe;
			if(x <= x1 && x >= x0) {
				int y0 = pairUnits[path][0].computeFlags;
				int y1 = pairUnits[path][1].computeFlags;
				int pathY = (y1 - y0) * (x - x0) / (x1 - x0) + y0;
				if(y <= pathY && velocityY <= 0 || Math.abs(y - pathY) >= 30) {
					return y;
				}
				return pathY;
			}
			return y;
		}
		return y;
	}

	/**
	 * True when the unit's y is from 9 px above to 1 px below its slot's line. Further above, only
	 * the player is tested, and only when pairOrder differs from its flag bit 1. That test looks
	 * one step ahead from its 8.8 fixed-point position plus velocity and counts when the point
	 * lies more than 1 px below the line.
	 */
	public static final boolean onLiquidSurface(Unit unit) {
		if (guard12 != SplashScreen.decodeTable[12]) {
			return false;
		}

		int path = unit.rideSlot;
		int ux = unit.updatePitProbe;
		int uy = unit.computeFlags;
		if(path != -1 && pairUnits[path][0] != null && pairUnits[path][1] != null) {
			int x0 = pairUnits[path][0].updatePitProbe;
			int x1 = pairUnits[path][1].updatePitProbe;
			if(ux <= x1 && ux >= x0) {
				int y0 = pairUnits[path][0].computeFlags;
				int y1 = pairUnits[path][1].computeFlags;
				int pathY = (y1 - y0) * (ux - x0) / (x1 - x0) + y0;
				if(uy - pathY > 1) {
					return false;
				}
				if(uy - pathY > -10) {
					return true;
				}
				if(unit == Unit.player && pairOrder[path] != unit.hasFlagBit(1)) {
					int nextPathY = (y1 - y0) * ((unit.centerX + unit.velX >> 8) - x0) / (x1 - x0) + y0;
					if((unit.fixedY + unit.velY >> 8) - nextPathY > 1) {
						return true;
					}
					return false;
				}
				return false;
			}
			return false;
		}
		return false;
	}

	/**
	 * Finds the first path slot whose x span contains x and whose y range, widened by 30 px each
	 * way, contains y. It stores that slot in unit.rideSlot and returns true, or stores -1.
	 */
	public static boolean isInLiquid(Unit unit, int x, int y)
	{
		if (guard11 != SplashScreen.decodeTable[11]) {
			return false;
		}

		for(int i = 0; i < 4; i++)
		{
			if(pairUnits[i][0] != null && pairUnits[i][1] != null)
			{
				int x0 = pairUnits[i][0].updatePitProbe;
				int x1 = pairUnits[i][1].updatePitProbe;
				int y0 = pairUnits[i][0].computeFlags;
				int y1 = pairUnits[i][1].computeFlags;
				if(x <= x1 && x >= x0 && y - (y0 < y1 ? y1 : y0) <= 30 && (y0 > y1 ? y1 : y0) - y <= 30)
				{
					unit.rideSlot = i;
					return true;
				}
			}
		}

		unit.rideSlot = -1;
		return false;
	}

	/**
	 * Advances each code when any key pressed since the last call matches its next key, otherwise
	 * restarts it at position 1. A completed code acts by screen. On the main menu only code 0
	 * acts (unlock all levels); on help only code 5 (toggle cheatUnlocked). Elsewhere codes 1 to
	 * 4: finish the level, refill health and energy, set invulnTimer to 500, or toggle
	 * cheatEnabled during play once cheatUnlocked. 32768 is the '#' mask.
	 */
	private static void processCheatCodes() {
		if (guard9 != SplashScreen.decodeTable[9]) {
			return;
		}

		if(pendingPresses == 0) {
			return;
		}

		for (int i = 0; i < cheatCodes.length; i++)
		{
			int pos = cheatCodes[i][0];
			if((pendingPresses & cheatCodes[i][pos]) != 0)
			{
				pos++;
				if(pos == cheatCodes[i].length)
				{
					if(gameState == 3)
					{
						if(i == 0)
						{
							unlockedLevels = levelCount;
							saveRecord(true);
							filteredMenu = null;
						}
					}
					else if(gameState == 17)
					{
						if(i == 5)
							cheatUnlocked = !cheatUnlocked;
					} else {
						switch(i)
						{
						case 1:
							completeLevel();
							subState = 7;
							wipe = 0;
							startUnload();
							break;

						case 2:
							Unit.player.timer = Unit.player.maxHealth;
							Unit.player.energy = Unit.player.maxEnergy;
							break;

						case 3:
							Unit.player.invulnTimer = 500;
							break;

						case 4:
							if(cheatUnlocked && gameState == 7)
							{
								cheatEnabled = !cheatEnabled;
								Unit.player.setSubTypeAndReset(0, 0);
							}
							break;

						default:
							break;
						}
					}
					pos = 1;
				}
			} else {
				pos = 1;
			}
			cheatCodes[i][0] = pos;
		}

		pendingPresses = 0;
	}

	/**
	 * Approximates the length of dx, dy as max + min - min/2 - min/4 + min/8, about max plus 3/8
	 * of min; (30, 40) gives 51 where the exact length is 50.
	 */
	public static int approxHypot(int dx, int dy) {
		if (guard8 != SplashScreen.decodeTable[8]) {
			return 0;
		}

		int absX = dx >= 0 ? dx : -dx;
		int absY = dy >= 0 ? dy : -dy;
		int min = absX > absY ? absY : absX;

		int result;
		return result = absX + absY - (min >> 1) - (min >> 2) + (min >> 3);
	}

	/**
	 * Shows a unit's health bar with max as full health, split into two segments on difficulty 2
	 * and above. The previous fill and the loss trail start at one segment's worth.
	 */
	public static void showBossBar(Unit unit, int max) {
		if (guard11 != SplashScreen.decodeTable[11]) {
			return;
		}

		barMax = max;
		barUnit = unit;
		barFlash = 0;
		int parts = 1;

		if(difficulty >= 2) {
			parts = 2;
		}

		barPrev = barTrail = barMax / parts;
	}

	public static void clearLevelRef() {
		if (guard12 != SplashScreen.decodeTable[12]) {
			return;
		}

		barMax = 0;
		barUnit = null;
	}

	/**
	 * Draws the boss bar while its unit's timer, its health, is positive. Health is split into
	 * segments of barMax / parts, and the fill is the health within the current segment, with an
	 * exact multiple shown full. gradient picks the colors so the next segment shows beneath. With
	 * max 100, two parts and 73 health: segment 50, fill 23, gradient 0, and the fill ends at x 22
	 * + 196 * 23 / 50 = 112.
	 */
	private static void drawBossBar(Graphics graphics, int parts) {
		if (guard9 != SplashScreen.decodeTable[9]) {
			return;
		}

		if(barUnit != null && barUnit.timer > 0) {
			int segment = barMax / parts;
			int health = barUnit.timer < 0 ? 0 : barUnit.timer;

			int gradient = barTopIndex - ((health - 1) * parts) / barMax - 1;
			if(gradient < 0) {
				gradient = 0;
			}

			int fill = health % segment;
			int remainder = barMax % segment;

			if(fill <= remainder && health > remainder) {
				fill = segment;
			}

			// When the fill changes, a white stretch flashes from the new fill to the old value.
			// barFlash counts down once per fill row on even ticks, five per frame.
			if(fill != barPrev)
			{
				if(barFlash == 0) {
					barTrail = barPrev;
				}

				if(barTrail < fill) {
					barTrail = segment;
				}
				barFlash = 20;
			}

			hudSprites.paintFrame(graphics, 18, 22, 300, 0, 0, 0);
			hudSprites.paintFrame(graphics, 18, 218, 300, 1, 0, 0);
			graphics.setClip(0, 0, 240, 320);
			// Outline rows 0 to 2 and 8 to 10 are drawn at full width from barPalette.
			for(int row = 0; row < 11; row++) {
				if(row < 3) {
					graphics.setColor(barPalette[row]);
					graphics.drawLine(22, 300 + row, 218, 300 + row);
				} else if(row > 7) {
					graphics.setColor(barPalette[((row - 7) + 3) - 1]);
					graphics.drawLine(22, 300 + row, 218, 300 + row);
				}
			}

			for(int row = 0; row < 11; row++) {
				if(row >= 3 && row <= 7)
				{
					graphics.setColor(barGradients[gradient + 1][row - 3]);
					graphics.drawLine(22, 300 + row, 218, 300 + row);
					graphics.setColor(barGradients[gradient][row - 3]);
					graphics.drawLine(22, 300 + row, 22 + (196 * fill) / segment, 300 + row);

					if(barTrail != fill && tick % 2 == 0 && barFlash > 0)
					{
						barFlash--;
						graphics.setColor(0xffffff);
						graphics.drawLine(22 + (196 * fill) / segment, 300 + row, 22 + (196 * barTrail) / segment, 300 + row);
					}
				}
			}

			barPrev = fill;
		}
	}

	/**
	 * Twenty streaks fall down and to the left across the view. The first call only scatters them
	 * around the camera and draws nothing. During play each moves 5 and 3, or 7 and 5, pixels per
	 * frame and wraps to stay within the 240 by 320 view; outside play they are drawn where they
	 * stopped.
	 */
	private static void drawSparks(Graphics graphics)
	{
		if (guard12 != SplashScreen.decodeTable[12]) {
			return;
		}

		if(!sparksInitialized)
		{
			for(int i = 0; i < 20; i++)
			{
				sparkX[i] = (short)(i << 3);
				sparkY[i] = (short)(random.nextInt() % 100 * 320 / 100 + cameraY);
				sparkSize[i] = (byte)(15 + random.nextInt() % 6);
				sparkLen[i] = (byte)Math.abs(3 + random.nextInt() % 5);
				sparkKind[i] = (byte)(random.nextInt() % 6);
			}
			sparksInitialized = true;
			return;
		}
		graphics.setColor(167, 167, 167);
		if(sparksOn && gameState == 7 && sparkTimer <= 1) {
			sparkTimer = 20 + random.nextInt() % 80;
		}

		for (int i = 0; i < 20; i++) {
			if(sparksOn && gameState == 7)
			{
				if(sparkKind[i] == 0) {
					sparkY[i] += 5;
					sparkX[i] -= 3;
				}
				else {
					sparkY[i] += 7;
					sparkX[i] -= 5;
				}

				sparkY[i] = (short)((((sparkY[i] - cameraY) + 320) % 320) + cameraY);
				sparkX[i] = (short)((((sparkX[i] - cameraX) + 240) % 240) + cameraX);
				int roll;
				if((roll = random.nextInt() % 10) > 8) {
					sparkLen[i]++;
				}
				if(roll < 2) {
					sparkLen[i]--;
				}
				if(sparkLen[i] < 0) {
					sparkLen[i] = 0;
				}
				if(sparkLen[i] > 5) {
					sparkLen[i] = 4;
				}
			}

			if(sparkKind[i] == 0) {
				graphics.drawLine(sparkX[i] - cameraX, sparkY[i] - cameraY, (sparkX[i] - cameraX) - 2, (sparkY[i] - cameraY) + 4);
			} else {
				graphics.drawLine(sparkX[i] - cameraX, sparkY[i] - cameraY, (sparkX[i] - cameraX) - 6, (sparkY[i] - cameraY) + 11);
			}
		}
	}

	/**
	 * Rebuilds player slot 6 from the stored MIDI bytes of the sound, an id of 6 or more, and sets
	 * its volume to 60. End-of-playback events go through playerUpdate. Lower ids are ignored, and
	 * failures are swallowed.
	 */
	private static void loadMidi(int sound) {
		if (guard8 != SplashScreen.decodeTable[8]) {
			return;
		}

		if(sound < 6) {
			return;
		}
		try {
			if(players[6] != null) {
				players[6].close();
			}
			ByteArrayInputStream inputstream = new ByteArrayInputStream(midiData[sound - 6]);
			players[6] = Manager.createPlayer(inputstream, "audio/midi");
			players[6].addPlayerListener(GloftBEOW.screen);
			players[6].realize();
			VolumeControl volumecontrol;
			if((volumecontrol = (VolumeControl)players[6].getControl("VolumeControl")) != null) {
				volumecontrol.setLevel(60);
			}
			inputstream.close();
		}
		catch(Exception exception) { }
	}

	/**
	 * Rebuilds the sample player for ids 0 to 5 from its bytes at volume 80; ids without data are
	 * skipped.
	 */
	private static void loadAmr(int sound)
	throws Exception {
		if (guard9 != SplashScreen.decodeTable[9]) {
			return;
		}

		if(sound < 6 && amrData[sound] != null) {
			if(players[sound] != null) {
				players[sound].close();
				players[sound] = null;
			}

			InputStream inputstream = new ByteArrayInputStream(amrData[sound]);
			players[sound] = Manager.createPlayer(inputstream, "audio/amr");
			players[sound].realize();
			VolumeControl volumecontrol;
			if((volumecontrol = (VolumeControl)players[sound].getControl("VolumeControl")) != null)
			{
				volumecontrol.setLevel(80);
			}
			inputstream.close();
		}
	}

	// sounds 0-5 are AMR samples, the rest MIDI tracks played on slot 6
	private static void loadSounds()
	{
		if (guard13 != SplashScreen.decodeTable[13]) {
			return;
		}

		// Reads the whole /sou resource into one buffer using its offset table. Entries 0 to 5 are
		// copied into sample buffers and their players prebuilt, later entries are kept as MIDI
		// bytes, and empty entries are skipped. Ends with currentSound reset to -1.
		try {
			setDataStream(new DataInputStream("".getClass().getResourceAsStream("/sou")));
			readOffsets();

			players = new Player[7];
			midiData = new byte[offsetCount - 6][];
			amrData = new byte[6][];
			byte data[] = new byte[offsets[offsetCount]];
			int bounds[] = offsets;

			readFully(data);
			setDataStream((DataInputStream) null);
			collectGarbage();
			for(int i = 0; i < offsetCount; i++)
			{
				int size;
				if((size = bounds[i + 1] - bounds[i]) > 0)
				{
					if(i >= 6)
					{
						midiData[i - 6] = new byte[size];
						System.arraycopy(data, bounds[i], midiData[i - 6], 0, size);
					}
					else
					{
						amrData[i] = new byte[size];
						System.arraycopy(data, bounds[i], amrData[i], 0, size);
						loadAmr(i);
					}
				}
			}

			collectGarbage();
			currentSound = -1;
		}
		catch(Exception exception) { }
	}

	/**
	 * Music (id 6 and up) stops whatever is playing and restarts slot 6 with the new track. A
	 * sample is skipped while the current sound's player is in the started state (400), so samples
	 * never cut off music or each other. A failed sample start is retried once on a rebuilt
	 * player.
	 */
	public static void playSound(int sound) {
		if (guard11 != SplashScreen.decodeTable[11]) {
			return;
		}

		requestedSound = sound;

		if(!soundOn) {
			return;
		}
		if(sound < 0) {
			return;
		}

		if(sound >= 6) {
			if(currentSound >= 0) {
				stopSound(currentSound);
			}
			loadMidi(sound);

			try {
				players[6].start();
				currentSound = sound;
			}
			catch(Exception exception) { }
		} else {
			if(players[sound] == null) {
				return;
			}

			int active = currentSound >= 6 ? 6 : currentSound;

			if(active >= 0 && players[active].getState() == 400) {
				return;
			}
			if(currentSound >= 0) {
				stopSound(currentSound);
			}
			try {
				players[sound].start();
				currentSound = sound;
			}
			catch(Exception exception) {
				try {
					loadAmr(sound);
					players[sound].start();
					currentSound = sound;
				}
				catch(Exception ignored) { }
			}
		}
		// currentSound takes the id even when starting failed.
		currentSound = sound;
	}

	/**
	 * Stops the slot if it is started. The music slot is also closed and emptied, while sample
	 * players stay built for reuse. Stopping sound 10 when 11 was last requested rebuilds every
	 * player from the resource.
	 */
	private static void stopSound(int sound) {
		if (guard9 != SplashScreen.decodeTable[9]) {
			return;
		}

		if(sound < 0) {
			return;
		}
		int slot = sound >= 6 ? 6 : sound;

		if(players[slot] == null) {
			return;
		}
		if(players[slot].getState() == 400) {
			try {
				players[slot].stop();
			}
			catch(Exception ignored) { }
		}

		players[slot].getState();
		try {
			if(sound >= 6) {
				players[slot].close();
				players[slot] = null;
			}
		}
		catch(Exception ignored) { }
		if(sound == 10 && requestedSound == 11) {
			releasePlayers();
			loadSounds();
		}
	}

	/**
	 * Closes every built player and drops the array; loadSounds must run before sound is used
	 * again.
	 */
	private static void releasePlayers() {
		if (guard11 != SplashScreen.decodeTable[11]) {
			return;
		}

		for(int i = 0; i < players.length; i++) {
			if(players[i] != null) {
				players[i].close();
				players[i] = null;
			}
		}
		players = null;
	}

	/**
	 * Clears currentSound when playback ends or stops, so playSound no longer treats that player
	 * as busy.
	 */
	public final void playerUpdate(Player player, String event, Object data)
	{
		if (guard10 != SplashScreen.decodeTable[10]) {
			return;
		}

		try
		{
			if(event == "endOfMedia" || event == "stopped")
				currentSound = -1;
		}
		catch(Exception exception) { }
	}

	/**
	 * Returns null when the image cannot be created.
	 */
	private static Image loadImage(String s) {
		if (guard13 != SplashScreen.decodeTable[13]) {
			return null;
		}

		try {
			return Image.createImage(s);
		}
		catch(Exception exception) {
			return null;
		}
	}

	/**
	 * Sets the step shared by loadIntroStep and loadMenuStep back to 1.
	 */
	private static void setStateFlag() {
		if (guard8 != SplashScreen.decodeTable[8]) {
			return;
		}

		loadStep = 1;
	}

	/**
	 * One step per frame of the menu loader. It first reads the game catalogue from /c: sprite
	 * entry count, first level-only entry, level count, each level's map index and 64-bit sprite
	 * mask, unit tables, random seed and trigonometry tables. It then opens /ia and loads shared
	 * sprites 0 to firstEntry - 1, one per call. Progress runs 15, 30, 40, 50 and up to 100; with
	 * firstEntry 10, five loaded sprites show 75. An exception leaves the step to repeat.
	 */
	private boolean loadMenuStep() {
		if (guard10 != SplashScreen.decodeTable[10]) {
			return false;
		}

		boolean flag = false;

		try {
			switch(loadStep) {

			case 1:
				loadProgress = 0;
				loadStep = 2;
				break;

			case 2:
				setDataStream(new DataInputStream("".getClass().getResourceAsStream("/c")));
				entryCount = readByte();
				firstEntry = readByte();
				levelCount = readByte();
				levelMapIndex = new byte[levelCount];
				levelMasks = new long[levelCount];
				readFully(levelMapIndex);
				for(int i = 0; i < levelCount; i++)
					levelMasks[i] = readLong();

				Unit.loadTables();
				seedRandom();
				readSineTables();
				setDataStream((DataInputStream) null);
				loadStep = 3;
				loadProgress = 15;
				break;

			case 3:
				loadStep = 4;
				loadProgress = 30;
				break;

			case 4:
				setDataStream(new DataInputStream("".getClass().getResourceAsStream("/ia")));
				sprites = new Sprite[entryCount];
				loadStep = 5;
				loadProgress = 40;
				break;

			case 5:
				readOffsets();
				loadStep = 6;
				loadProgress = 50;
				loadIndex = 0;
				break;

			case 6:
				int entry = loadIndex;

				if(loadIndex < firstEntry) {
					loadSprite(entry, offsets[entry + 1] - offsets[entry]);
					loadIndex++;
					loadProgress = 50 + (50 * loadIndex) / firstEntry;
				} else {
					loadStep = 7;
					loadProgress = 100;
				}
				break;

			case 7:
				flag = true;
				setDataStream((DataInputStream) null);
				bindHudSprites();
				break;

			default:
				break;
			}
		}
		catch(Exception ignored) { }

		return flag;
	}

	/**
	 * One step per frame from /f: the menu layer, prefixed by a 32-bit length, then the HUD font
	 * sprite with a 16-bit length, then the saved progress. The empty steps spread this work over
	 * intro frames. It finishes at step 9 and keeps returning true after that.
	 */
	private static boolean loadIntroStep() {
		if (guard11 != SplashScreen.decodeTable[11]) {
			return false;
		}

		boolean flag = false;

		try
		{
			switch(loadStep)
			{
			default:
				break;

			case 0:
				loadStep++;
				break;

			case 1:
				setDataStream(new DataInputStream("".getClass().getResourceAsStream("/f")));
				loadStep++;
				break;

			case 2:
				loadStep++;
				break;

			case 3:
				if(menuLayer == null)
				{
					menuLayer = new Sprite();
					byte data[];
					readFully(data = new byte[readInt()]);
					menuLayer.load(data, 0);
					menuLayer.setup(0, 0);
				}
				loadStep++;
				break;

			case 4:
				if(hudText == null)
				{
					hudText = new Sprite();
					byte data[];
					readFully(data = new byte[readUnsignedShort()]);
					hudText.load(data, 0);
					hudText.setup(0, 0);
					hudText.lineHeight = 7;
				}
				loadStep++;
				break;

			case 5:
				loadStep++;
				break;

			case 6:
				setDataStream((DataInputStream) null);
				saveRecord(false);
				loadStep++;
				break;

			case 7:
				hudText.letterSpacing = 0;
				loadStep++;
				break;

			case 8:
				loadStep++;
				break;

			case 9:
				flag = true;
				break;
			}
		}
		catch(Exception ignored) { }

		return flag;
	}

	/**
	 * Reloads the menu layer from the start of /f with a different setup from loadIntroStep;
	 * errors are ignored.
	 */
	private static void loadMenuLayer() {
		if (guard13 != SplashScreen.decodeTable[13]) {
			return;
		}

		try {
			setDataStream(new DataInputStream("".getClass().getResourceAsStream("/f")));
			menuLayer = new Sprite();
			byte data[];
			readFully(data = new byte[readInt()]);
			menuLayer.load(data, 0);
			setDataStream((DataInputStream) null);
			menuLayer.setup(-1, 1);
		}
		catch(Exception ignored) { }
	}

	/**
	 * Frees the menu layer so a level load has the memory; drawMainMenu reloads it.
	 */
	private static void releaseMenuLayer() {
		if (guard8 != SplashScreen.decodeTable[8]) {
			return;
		}

		if(menuLayer != null) {
			menuLayer.release();
			menuLayer = null;
		}
	}

	/**
	 * Loads string table 0 as the interface texts, patches the version into the about text, and
	 * reads the BLOOD property. bloodEnabled becomes true only for "1" after trimming, and stays
	 * unchanged when the property is absent.
	 */
	private static void initAppProperties() {
		if (guard10 != SplashScreen.decodeTable[10]) {
			return;
		}

		texts = readStrings(0);
		applyVersion();

		try {
			String s;
			if((s = ((MIDlet)GloftBEOW.instance).getAppProperty("BLOOD")) != null) {
				bloodEnabled = s.trim().equals("1");
			}
		}
		catch(Exception ignored) {}

		collectGarbage();
	}

	public static void collectGarbage() {
		if (guard11 != SplashScreen.decodeTable[11]) {
			return;
		}

		System.gc();
	}

	/**
	 * Reads size bytes from the current stream into sprites[index]. Entry 0 gets setup argument 1
	 * from level index 9 on, matching the player palette switch in prepareLevel; entry 6 gets its
	 * own setup, and all others the default.
	 */
	private static Sprite loadSprite(int index, int size)
	throws Exception {
		if (guard8 != SplashScreen.decodeTable[8]) {
			return null;
		}

		sprites[index] = null;
		byte data[] = new byte[size];
		readFully(data);
		sprites[index] = new Sprite();
		sprites[index].load(data, 0);
		switch(index)
		{
		case 0:
			if(levelIndex >= 9)
				sprites[index].setup(2, 1);
			else
				sprites[index].setup(2, 0);
			break;

		case 6:
			sprites[index].setup(0, -1);
			break;

		default:
			sprites[index].setup(0, 0);
			break;
		}
		collectGarbage();

		return sprites[index];
	}
}
