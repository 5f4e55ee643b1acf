import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class MainGameCanvas extends GameCanvas implements Runnable, PlayerListener {

	static String bonusLabel = "";
	static short lastDeathCount = 0;
	static int overlayTimer = -1;
	public static boolean exitReached = false;
	/**
	 * Back buffer
	 */
	static Image backBuffer;
	static Graphics backGraphics;
	static Random rng = new Random();
	static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	static Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
			Font.SIZE_LARGE);
	static Font plainFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
			Font.SIZE_MEDIUM);
	static int frameCount;
	static String dialogText = "";
	static String hintText = "";
	static int stateTimer = 0;
	/**
	 * Animation frame counter
	 */
	static int animTimer = 0;
	/**
	 * Progress of the start-up loading bar
	 */
	static int bootProgress = 0;
	static int gameState = 8;
	static int menuMode = 0;
	static boolean notStarted = true;
	static boolean moveLocked = false;
	static boolean dialogOpen = false;
	static int cameraX;
	static int cameraY;
	static int cameraOffsetY;
	static Image portrait;
	static Image portraitSecond;
	static Image iconImage;
	static Actor cameraObject;
	static Actor player;
	static Actor hero;
	static Actor sidekick;
	static boolean coopMode;
	/**
	 * Current level (1-based)
	 */
	static int levelNumber = 1;
	static int unlockedLevels = 1;
	static byte[][] spriteFrameTable = new byte[][] {
			{ 0, 1, 4, 9 },
			{ 2, 3, 4, 9 },
			{ 2, 3, 4, 9 },
			{ 0, 1, 8, 9 },
			{ 4, 5, 4, 9 },
			{ 4, 5, 8, 9 },
			{ 6, 7, 4, 9 }
	};
	static byte[][] spriteSequenceTable = new byte[][] {
			{ 0, 1, 2, 2, 3, 2, 2, 2, 2, 3 },
			{ 2, 2, 0, 1, 3, 2, 2, 2, 2, 3 },
			{ 2, 2, 0, 1, 3, 2, 2, 2, 2, 3 },
			{ 0, 1, 2, 2, 2, 2, 2, 2, 2, 3 },
			{ 2, 2, 2, 2, 0, 1, 2, 2, 2, 3 },
			{ 2, 2, 2, 2, 0, 1, 2, 2, 2, 3 },
			{ 2, 2, 2, 2, 2, 2, 0, 1, 2, 3 } };
	static int[] objectCounters;
	/**
	 * Is final level
	 */
	static boolean finalLevel = false;
	static int menuIndex;
	static int menuSubIndex;
	static int selectedOption;
	static int spawnCount = 0;
	static int spawnTimer = 70;
	static int spawnRate = 2;
	static int waveMode = 0;
	static int[] ammo;
	static boolean[] weaponOwned;
	static int weaponIndex;
	static boolean[] bonusFlags = new boolean[] { false, false };
	static int[] cameraTarget = new int[] { 0, 0 };
	static boolean cameraLocked = false;
	static int playerFlags = 0;
	/**
	 * Panel height 
	 */
	static int dialogHeight = 19;
	static int fadeAmount = 0;
	static int fadeSpeed = 0;
	static int livesLeft = 5;
	static int groundedTicks = 0;
	static String[] soundLabels;
	static String[] mainMenuItems;
	static String[] modeItems;
	static String[] optionItems;
	static String[] pauseItems;
	static String playerName;
	public static MainGameCanvas instance;
	/**
	 * Frame counter of the start-up animation
	 */
	static int introFrame = -1;
	static int[] starColors = new int[] { 3355392, 6697728, 13395456, 16737843,
			16777215, 16777215, 16777215, 16777215 };
	static int[] starPositions = new int[320];
	static String messageTop = "";
	static String messageBottom = "";
	static String messageMiddle = "";
	static String backLabel = " ";
	static String prevLabel = "  ";
	static String nextLabel = "    ";
	static String selectLabel = "    ";
	static String menuLabel = "     ";
	static String resourcePath;
	static int resourceCount;
	static int[] resourceOffsets;
	static int resourceHeaderSize;
	static int[] resourceSizes;
	/**
	 * Offsets and sizes of the images packed in /i
	 */
	static int[] imageOffsets = new int[] { 0, 289, 553, 1125 };
	static int[] imageSizes = new int[] { 289, 264, 572, 382 };
	/**
	 * Saved player position when loading map
	 */
	static int savedX = -1;
	static int savedY = -1;
	/**
	 * Saved facing direction
	 */
	static boolean savedFacingLeft = false;
	static boolean forceSpawn = false;
	/**
	 * Sprite loading progress index (0-19)
	 */
	static int imageLoadIndex = 0;
	static int[] objectFlags = new int[512];
	static int loadStep = 0;
	private static String[] strings = null;
	static int activeText = -1;
	static int dialogScroll;
	static int dialogState;
	static int idleTicks;
	static int[] textShown;
	static int introIndex = 0;
	static int introTextIndex = 0;
	static int scrollOffset = 0;
	static int objectLimit = 511;
	static String codeEntry = "____";
	static int codeLength;
	static String secretCode = "1984";
	static boolean codeComplete = false;
	static int hudBlinkTicks;
	public static boolean startRequested = false;
	static Actor[] objects = null;
	static Actor[] objectPool;
	static boolean[] objectUsed;
	static short freeHead;
	static short[] objectNext;
	static short allocHead;
	static short[] objectFreeNext;
	static short[] objectPrev;
	static short lastFreeSlot;
	static int objectCount;
	static int objectFlag;
	static int playerSlot;
	static int lastSlot;
	static int tileCountA;
	static int tileWidthA;
	static int tileHeightA;
	static byte[] tileMapA;
	static byte[] tileImageA;
	static int tileCountB;
	static int tileWidthB;
	static int tileHeightB;
	static byte[] tileMapB;
	static byte[] tileImageB;
	static Image[] tileImages;
	static short[] tilePaletteA;
	static short[] tilePaletteB;
	static int[] levelTileIndex;
	static Image mapImage;
	static Graphics mapGraphics;
	static boolean mapDrawn;
	static int mapOffsetX;
	static int mapOffsetY;
	static int subTileX;
	static int subTileY;
	static int tileColStart;
	static int tileRowStart;
	static int[] tileSetWidths;
	static int[] tileSetHeights;
	static int paletteOffset;
	static int[] altPaletteOffsets;
	static int[] paletteSizes;
	static int mapWidth;
	static int mapHeight;
	static byte[] mapTiles;
	static byte[] mapOverlay;
	static String[] texts;
	static int[] textFlags;
	static String[] textsScratch;
	static int[] textFlagsScratch;
	static int entryType;
	static int entryX;
	static int entryY;
	static int entryIndex;
	static int entryFieldCount;
	static int dataCursor;
	static int[] dataEntries;
	static int[] dataFlags;
	static byte[] dataBytes;
	static int loadProgress;
	static boolean loadDone;
	static int drawCounter;
	static Image hudImage;
	static byte hudDrawn;
	static SpriteBank hudBank;
	static int hudIconOffset;
	static int prevKeys;
	static int pressedKeys;
	static int releasedKeys;
	static int heldKeys;
	static int pendingReleases;
	static int inputLock;
	static int lastKey;
	static boolean paused;
	static long lastTickMs;
	/**
	 * Set when the elapsed time must be added to the level clock
	 */
	static boolean timerPending;
	static boolean hasSound;
	static byte[] fontData;
	static byte[] fontWidths;
	static byte[] fontHeights;
	static Image[] fontImages;
	static short textColorIndex;
	static String errorText;
	static Exception lastException;
	static boolean resourceError;
	static int levelScore;
	static int bonusCounter;
	static long lastUpdateMs;
	static long timerMs;
	static boolean soundOn;
	static boolean musicOn;
	static Player[] players;
	static InputStream[] playerStreams;
	static int lastPlayerSlot;
	static int pendingTrack;
	static Player[] activePlayers;
	boolean nameEntered = false;
	static int currentTrack;
	static int[] levelTimers;
	private boolean playing = false;

	static {
		objectPool = null;
		objectUsed = null;
		freeHead = 0;
		objectNext = null;
		allocHead = 0;
		objectFreeNext = null;
		objectPrev = null;
		lastFreeSlot = 0;
		// Populate object pool and free list
		objectPool = new Actor[512];
		objectUsed = new boolean[512];
		objectPrev = new short[512];
		objectNext = new short[512];
		objectFreeNext = new short[512];
		for (short s1 = 0; s1 < 512; s1++) {
			objectPool[s1] = new Actor();
			objectUsed[s1]=false;
			objectNext[s1] = objectFreeNext[s1] = (short)(s1+1);
		}
		objectNext[511] = -1;
		objectFreeNext[511] = -1;
		objectCount = 0;
		objectFlag = 0;
		playerSlot = -1;
		lastSlot = -1;
		tileCountA = 0;
		tileWidthA = 0;
		tileHeightA = 0;
		tileMapA = null;
		tileCountB = 0;
		tileWidthB = 0;
		tileHeightB = 0;
		tileMapB = null;
		tileImages = new Image[5];
		levelTileIndex = new int[] {
			0, 1, -1, -1,
			0, 1, 2, -1,
			2, -1, -1, -1,
			2, -1, 0, -1,
			3, 4, -1, -1,
			3, 4, -1, -1,
			3, 4, 1, -1
		};
		mapImage = null;
		mapGraphics = null;
		mapDrawn = false;
		mapOffsetX = -128;
		mapOffsetY = -128;
		tileSetWidths = new int[] {
			48, 48, 80, 64, 48
		};
		tileSetHeights = new int[] {
			48, 48, 64, 64, 48
		};
		paletteOffset = 41;
		altPaletteOffsets = new int[] {
			101, 41, 149, 104, 41
		};
		paletteSizes = new int[] {
			16, 14, 32, 17, 16
		};
		mapWidth = 0;
		mapHeight = 0;
		mapTiles = null;
		mapOverlay = null;
		texts = new String[120];
		textFlags = new int[120];
		textsScratch = new String[120];
		textFlagsScratch = new int[120];
		entryType = 0;
		entryX = 0;
		entryY = 0;
		dataCursor = 0;
		loadProgress = 0;
		loadDone = false;
		drawCounter = 0;
		hudImage = null;
		hudDrawn = 0;
		hudIconOffset = 0;
		prevKeys = 0;
		pressedKeys = 0;
		releasedKeys = 0;
		heldKeys = 0;
		pendingReleases = 0;
		inputLock = 0;
		paused = false;
		hasSound = false;
		fontData = new byte[768];
		fontWidths = new byte[96];
		fontHeights = new byte[96];
		fontImages = new Image[6];
		textColorIndex = 0;
		errorText = null;
		lastException = null;
		resourceError = false;
		levelScore = 0;
		bonusCounter = 0;
		lastUpdateMs = 0L;
		timerMs = 0L;
		soundOn = true;
		musicOn = true;
		players = new Player[10];
		playerStreams = new InputStream[10];
		lastPlayerSlot = -1;
		pendingTrack = -1;
		activePlayers = new Player[10];
		currentTrack = -1;
		levelTimers = new int[] {242, 343, 475, 767, 194, 277, 120, 201, 280, 199};
	}
	
	MainGameCanvas() {
		super(true);
		instance = this;
		Display.getDisplay(MainMidlet.midlet).setCurrent(this);
		new Thread(this).start();
		this.setFullScreenMode(true);
		backBuffer = Image.createImage(128, 128);
		backGraphics = backBuffer.getGraphics();
	}

	static final void buildStarfield() {
		int idx = 0;
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 20; j++) {
				int d = j - 10;
				if (d < 0) {
					d = -d;
				}

				int sq = d * d;
				starPositions[idx++] = Math.abs(rng.nextInt() % 50) + i * 20 + sq;
				starPositions[idx++] = Math.abs(rng.nextInt() % 50) + i * 20 + sq;
			}
		}
	}

	static final void drawStarfield(Graphics g, int count, int shift)
	{
		int idx = 0;
		for (int c = 0; c < count; c++) {
			g.setColor(starColors[c]);
			for (int row = 0; row < 20; row++) {
				int x1 = (starPositions[idx++] - shift * 10);
				int x2 = (128 - starPositions[idx++] + shift * 10);
				if (x1 < x2) {
					g.drawLine(x1, 54 + row, x2, 54 + row);
				}
			}
			
		}
	}

	static final void drawBackdrop(Graphics g) {
		int count;
		int shift;
		if (introFrame == 10) {
			g.setColor(0);
			g.fillRect(0, 0, 128, 128);
		}

		if (introFrame == 10) {
			buildStarfield();
		}

		if (introFrame >= 11 && introFrame <= 19) {
			g.setColor(0);
			g.fillRect(0, 44, 128, 40);
		}

		if (introFrame >= 11 && introFrame <= 14) {
			count = (introFrame - 10) * 2;
			shift = 2 * (9 - count);
			drawStarfield(g, count, shift);
		}

		if (introFrame >= 15 && introFrame <= 18) {
			count = (introFrame - 14) * 2;
			shift = count;
			drawStarfield(g, count, shift);
		}

		if (introFrame == 19) {
			SpriteBank.sprites[19].drawSprite(g, 0, 64, 64, 0);
		}

	}

	static final void setMessages(String top, String bottom) {
		messageTop = top;
		messageBottom = bottom;
	}

	static final boolean loadIndex(String path) {
		resourcePath = path;

		try {
			InputStream in = rng.getClass().getResourceAsStream(path);
			resourceCount = in.read() & 255;
			resourceCount += (in.read() & 255) << 8;
			resourceHeaderSize = 2 + 4 * resourceCount;
			resourceOffsets = new int[resourceCount];
			resourceSizes = new int[resourceCount];

			for (int n = 0; n < resourceCount; n++) {
				resourceOffsets[n] = in.read() & 255;
				resourceOffsets[n] += (in.read() & 255) << 8;
				resourceOffsets[n] += (in.read() & 255) << 16;
				resourceOffsets[n] += (in.read() & 255) << 24;
				if (n != 0) {
					resourceSizes[n - 1] = resourceOffsets[n] - resourceOffsets[n - 1];
				}
			}

			in.close();
			in = null;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static final byte[] readEntry(int index) {
		if (index < 0 || index >= resourceCount) {
			return null;
		} else {
			byte[] data = null;

			try {
				DataInputStream in = new DataInputStream(rng.getClass().getResourceAsStream(resourcePath));
				in.skipBytes(resourceOffsets[index] + resourceHeaderSize);
				data = new byte[resourceSizes[index]];
				in.readFully(data);
				in.close();
				in = null;
			} catch (Exception e) {
			}

			return data;
		}
	}

	static final Image loadImage(int index) {
		byte[] data = null;

		try {
			DataInputStream in = new DataInputStream(rng.getClass().getResourceAsStream("/i"));
			in.skipBytes(imageOffsets[index]);
			data = new byte[imageSizes[index]];
			in.readFully(data);
			in.close();
			in = null;
		} catch (Exception e) {
		}

		Image image = null;

		try {
			image = Image.createImage(data, 0, imageSizes[index]);
		} catch (Exception e) {
		}

		data = null;
		return image;
	}

	private final void initStrings() {
		bonusLabel = "\u0002" + strings[0];
		soundLabels = new String[] {
				strings[1],
				strings[2]
			};
		mainMenuItems = new String[] {
				strings[3],
				strings[4],
				strings[5],
				strings[6],
				strings[7],
				strings[8]
			};
		modeItems = new String[] {
				strings[9],
				strings[10]
			};
		optionItems = new String[] {
				soundLabels[0],
				strings[11],
				strings[12]
			};
		pauseItems = new String[] {
				strings[13],
				soundLabels[0],
				strings[14],
				strings[8]
			};
		playerName = strings[15];
		messageTop = "";
		messageBottom = "";
		messageMiddle = "";
		backLabel = strings[12];
		prevLabel = strings[16];
		nextLabel = strings[17];
		selectLabel = strings[18];
		menuLabel = strings[14];
	}

	private final void loadTitleBank() {
		for (int n = 0; n < 23; n++) {
			SpriteBank.sprites[n] = new SpriteBank(n);
		}

		loadIndex("/s");
		SpriteBank.sprites[17].loadFrames(17, 20);
		SpriteBank.sprites[18].loadFrames(18, 20);
		SpriteBank.sprites[10].loadFrames(10, 20);
	}

	/**
	 * Runs one step of the start-up loading sequence.
	 */
	private final void runLoadStep()
	{
		switch(loadStep) {
			case 0:
				loadIndex("/str");
				loadText(0);
				strings = new String[texts.length];
				System.arraycopy(texts, 0, strings, 0, texts.length);
				initStrings();
				persistRecord(false);
				if (soundOn) {
					pauseItems[1] = soundLabels[0];
					optionItems[0] = soundLabels[0];
				} else {
					pauseItems[1] = soundLabels[1];
					optionItems[0] = soundLabels[1];
				}

				if (nameEntered) {
					optionItems[0] = playerName;
					pauseItems[1] = playerName;
				}

				bootProgress = 5;
				break;
			case 7:
				loadIndex("/s");
				bootProgress = 5;
				break;
			case 8:
				try {
					int index = imageLoadIndex;
					if(index < 20) {
						if(SpriteBank.sprites[index].images == null) {
							SpriteBank.sprites[index].loadFrames(index, 20);
						}

						bootProgress = 5 + ((index + 1) * 60) / 20;
						loadStep--;

						imageLoadIndex++;
					}
					break;
				} catch (Exception e) {
					break;
				}
			case 9:				
				loadSpritePack(21, "/jones");
				bootProgress = 75;
				break;
			case 10:
				loadSpritePack(20, "/XIII");
				loadAllMusic();
				bootProgress = 85;
				break;
			case 11:				
				loadIndex("/d");
				bootProgress = 90;
				break;
			case 12:			
				mapImage = Image.createImage(144, 112);
				mapGraphics = mapImage.getGraphics();
				bootProgress = 93;
				break;
			case 13:
				objects = new Actor[512];
				cameraObject = new Actor();
				hero = new Actor(1, 20, cameraObject, 0, 0, 0, 2, null);
				sidekick = new Actor(1, 21, cameraObject, 0, 0, 0, 1, null);
				player = hero;				
				objectCounters = new int[6];
				ammo = new int[4];
				weaponOwned = new boolean[4];
				resetLevelState();
				lastTickMs = System.currentTimeMillis();
				bootProgress = 99;
				break;
			case 14:
				textShown = new int[24];

				for (int n = 0; n < 24; n++) {
					textShown[n] = 0;
				}

				menuIndex = unlockedLevels <= 1 ? 1 : 0;
				bootProgress = 108;
				loadStep = 99;
				break;
			case 108:				
				pressedKeys = 0;
				inputLock = 6;
				stateTimer = 0;
				gameState = 4;
				setMessages(prevLabel, nextLabel);
				playTrack(3);
				break;
			default:
				break;
		}

		if (loadStep < 108) {
			loadStep++;
		}
	}

	static final void openDialog(int n) {
		if (textShown[n] <= 0) {
			textShown[n] = 1;
			activeText = n;
			dialogScroll = 0;
			dialogState = 1;
			if (textFlags[activeText] != 7) {
				gameState = 18;
			} else {
				gameState = 20;
			}

			dialogOpen = true;
			idleTicks = 0;
			int lines = 3;

			for (int i = 0; i < texts[activeText].length(); i++) {
				if (texts[activeText].charAt(i) == '\n') {
					lines++;
				}
			}

			dialogHeight = (lines * getLineHeight()) + 4 >> 1;
			if (hero.animState == 1 || hero.animState == 5 || hero.animState == 11) {
				hero.setAnimState(0);
			}

			if (sidekick.animState == 1) {
				sidekick.setAnimState(0);
			}

		}
	}

	/**
	 * Wraps the camera so that the given position lies inside its window.
	 */
	static final void wrapCamera(int x, int y) {
		int wrapX = 32768;
		int wrapY = 24576;

		while (x > -cameraX + wrapX) {
			cameraX -= wrapX;
		}

		while (x < -cameraX) {
			cameraX += wrapX;
		}

		while (y > -cameraY + wrapY) {
			cameraY -= wrapY;
		}

		while (y < -cameraY) {
			cameraY += wrapY;
		}

		cameraObject.posX = cameraX;
		cameraObject.posY = cameraY;
	}

	private final void drawSceneFrame(Graphics g) {
		this.getGraphics().drawLine(0, 0, 129, 0);
		this.getGraphics().drawLine(129, 0, 129, 129);
		this.getGraphics().drawLine(0, 129, 129, 129);
		this.getGraphics().drawLine(0, 0, 0, 129);
		g.setClip(0, 0, 128, 128);
		g.setColor(-5500388);
		g.fillRect(0, 0, 128, 128);
		g.setColor(-9830393);
		g.fillRect(0, 16, 128, 32);
		int baseY = 120;
		SpriteBank.get(17).drawSprite(g, 0, 53, baseY, 0);
		drawText(g, "x " + livesLeft, 67, baseY - 6, (short)4, (short)3, Graphics.TOP | Graphics.LEFT);
	}

	private final void drawCodeEntry(Graphics g) {
		char[] chars = codeEntry.toCharArray();
		if ((pressedKeys & 0x0001) != 0) {
			gameState = 4;
			menuMode = 0;
			setMessages(prevLabel, nextLabel);
		} else {
			if (bonusFlags[0]) {
				if (codeEntry.compareTo(secretCode) != 0) {
					bonusFlags[0] = false;
					bonusFlags[1] = false;
					SpriteBank.get(17).spritePalette = 0;
					SpriteBank.get(18).spritePalette = 0;
				} else {
					unlockedLevels=7;
				}
				waitUntil(1000L);
				if (messageBottom != strings[12]) {
					setMessages(prevLabel, nextLabel);

				}

				gameState = 4;
				menuMode = 0;
			} else {
				g.setColor(-5500388);
				g.fillRect(0, 0, 128, 128);
				++stateTimer;
				g.setColor(-9830393);
				g.fillRect(0, 41, 128, 46);
				g.setFont(smallFont);
				g.setColor(-214524);
				g.drawString(strings[19], 64, 45, Graphics.TOP | Graphics.HCENTER);
				g.drawString(strings[20], 64, 57, Graphics.TOP | Graphics.HCENTER);
				g.setClip(0, 0, 128, 128);
				g.setColor(-214524);
				textColorIndex = 4;
				if((stateTimer & 6) == 0)
				{
					drawText(g, strings[12], 64, 124, Graphics.HCENTER | Graphics.VCENTER);
				}
				g.setFont(plainFont);
				
				g.setClip(0, 0, 128, 128);
				// Digit keys 0..9 map to single bits 2048..1048576
				if (pressedKeys >= 2048 && pressedKeys <= 1048576) {
					chars[codeLength] = '0';
					pressedKeys >>= 12;

					while (pressedKeys > 0) {
						pressedKeys >>= 1;
						chars[codeLength]++;
					}

					codeEntry = new String(chars);
					++codeLength;
				}

				if (codeComplete) {
					waitUntil(1000L);
					--codeLength;
					g.setColor(-9830393);
					g.fillRect(0, 41, 128, 46);
					String result;
					if (codeEntry.compareTo(secretCode) == 0) {
						result = strings[21];
					} else {
						result = strings[22];
					}

					g.setColor(-214524);
					g.drawString(result, 64, 60, Graphics.TOP | Graphics.HCENTER);
					bonusFlags[0] = true;
					bonusFlags[1] = true;
					SpriteBank.sprites[20] = null;
					SpriteBank.sprites[21] = null;
					codeComplete = false;
				} else {
					if (codeLength >= chars.length) {
						codeComplete = true;
					} else {
						codeComplete = false;
					}

					if ((stateTimer & 3) >= 2 && !codeComplete) {
						chars[codeLength] = ' ';
					}

					int x = 37;

					for (int i = 0; i < chars.length; i++) {
						g.setColor(-214524);
						g.drawString("" + chars[i], x, 74, Graphics.TOP | Graphics.LEFT);
						x += 16;
					}

				}

			}
		}
	}

	private static final void drawLoadScreen(Graphics g)
	{
		g.setClip(0, 0, 128, 128);
		g.setColor(-5500388);
		g.fillRect(12, 38, 102, 5);
		g.setColor(16760064);
		if (loadProgress >= 10000) {
			loadProgress = 10000;
		}

		g.fillRect(13, 39, loadProgress / 100, 3);
		drawText(g, strings[23] + " " + levelNumber, 64, 19, Graphics.TOP | Graphics.HCENTER);
		drawText(g, strings[24], 64, 28, Graphics.TOP | Graphics.HCENTER);
		setMessages(messageMiddle, messageMiddle);
	}

	private final void drawLevelTitle(Graphics g) {
		if (pressedKeys == 0 && stateTimer++ <= 75) {
			drawSceneFrame(g);
			textColorIndex = 4;
			drawText(g, texts[introTextIndex + introIndex], 64, 19, Graphics.TOP | Graphics.HCENTER);
			setMessages(messageMiddle, messageMiddle);
		} else {
			System.gc();
			inputLock = 6;
			gameState = 0;
			setMessages(messageMiddle, menuLabel);
		}
	}

	private final void drawDialog(Graphics g) {
		if ((pressedKeys & 0x180) != 0) {
			menuIndex = 0;
			stateTimer = 0;
			gameState = 5;
			moveLocked = false;
			dialogOpen = false;
			inputLock = 6;
			dialogState = 0;
			keyReleased(-6);
			keyReleased(-7);
		} else {
			int maxTicks = texts[activeText].length() << 1;
			if ((++idleTicks > 6 && pressedKeys != 0) || idleTicks > maxTicks) {
				if (dialogScroll > (3 * dialogHeight / 5)) {
					dialogState = 0;
				}
			}
			if (dialogState == 0) {
				if (dialogScroll < 6) {
					moveLocked = false;
					dialogOpen = false;
					inputLock = 6;
					gameState = 0;
				} else {
					dialogScroll = 0;
				}

			} else {
				if (dialogScroll > dialogHeight - 6) {
					dialogScroll = dialogHeight;
				} else {
					dialogScroll = dialogHeight;
				}
			}

			if (textFlags[activeText] != 7) {
				drawWorld(g);
				drawDialogText(g);
			} else {
				hudDrawn = 0;
			}
		}
	}

	private final void drawStartupLoader(Graphics g) {
		runLoadStep();
		drawTitleScreen(g, stateTimer);
		setMessages(messageMiddle, messageMiddle);
		if (loadStep > 6) {
			g.setClip(0, 0, 128, 128);
			g.setColor(-5500388);
			g.fillRect(9, 107, 109, 5);
			g.setColor(16760064);
			g.fillRect(10, 108, bootProgress, 3);
			textColorIndex = 4;
			drawText(g, strings[25], 64, 100, Graphics.TOP | Graphics.HCENTER);
		}

		++stateTimer;
	}

	private final void drawLevelComplete(Graphics g) {
		if (stateTimer == 15) {
			clearObjects(true);
			portrait = null;
			portraitSecond = null;
			stateTimer++ ;
		} else if (stateTimer++ < 15) {
			g.setClip(0, 0, 128, 128);
			g.setColor(stateTimer * 255 / 15 << 24);
			g.fillRect(0, 0, 128, 128);
		} else {
			setMessages(messageMiddle, messageMiddle);
			stateTimer = 0;
			inputLock = 6;
			if (unlockedLevels <= levelNumber && unlockedLevels < 7) {
				++unlockedLevels;
			}
			if (levelNumber == 8) {
				levelNumber = 1;
				gameState = 4;
				menuIndex = 1;
				if (bonusFlags[1]) {
					showModeChoice();
					pressedKeys = 0;
				} else if (finalLevel) {
					menuMode = 2;
					setMessages(prevLabel, nextLabel);
				} else {
					menuMode = 0;
					setMessages(prevLabel, nextLabel);
				}
			} else {
				nextLevel();
			}
			resetLevelState();
			playTrack(3);
		}
	}

	private final void nextLevel() {
		++levelNumber;
		gameState = 10;
		stateTimer = 0;
		finalLevel = false;
		if (levelNumber == 8) {
			finalLevel = true;
		}

	}

	private final void drawLevelLoadStart(Graphics g) {
		if (stateTimer == 0) {
			loadProgress = 0;
		}

		stateTimer++ ;
		drawSceneFrame(g);
		drawLoadScreen(g);
		if (stateTimer == 1) {
			portrait = null;
			portraitSecond = null;

			for (int n = 0; n < 24; n++) {
				textShown[n] = 0;
			}

			loadProgress = 200;
		} else if (stateTimer == 2) {
			loadProgress = 400;
			lastTickMs = System.currentTimeMillis();

			for (int i = 0; i < 6; i++) {
				objectCounters[i] = 0;
			}

			mapTiles = null;
			hudImage = null;
			hudDrawn = 0;
			activeText = 0;
			mapImage = null;
			mapGraphics = null;
			loadMap();
			loadText(21 + levelNumber - 1);
			gameState = 21;
			loadDone = false;
			setMessages(messageMiddle, messageMiddle);
			System.gc();
		}
	}

	private final void drawLevelLoad(Graphics g) {
		if (!loadDone) {
			loadLevel(false);
			drawLoadScreen(g);
			setMessages(messageMiddle, messageMiddle);
		} else {
			hudImage = Image.createImage(128, 32);
			persistRecord(true);
			playTrack(4);
			inputLock = 6;
			introIndex = 0;
			stateTimer = 0;
			gameState = 9;
		}
	}

	private final void drawStatsScreen(Graphics g) {
		textColorIndex = 4;
		stateTimer++ ;
		g.setColor(-5500388);
		g.fillRect(0, 0, 128, 128);
		g.setFont(boldFont);
		switch (2) {
			case 1: {
				drawText(g, strings[26], 36, 24, -1, -9830393, Graphics.TOP | Graphics.HCENTER);
				break;
			}
			case 2: {
				drawText(g, strings[26], 39, 24, -1, -9830393, Graphics.TOP | Graphics.HCENTER);
				break;
			}
			case 3: {
				drawText(g, strings[26], 41, 24, -1, -9830393, Graphics.TOP | Graphics.HCENTER);
				break;
			}
			case 4: {
				drawText(g, strings[26], 45, 24, -1, -9830393, Graphics.TOP | Graphics.HCENTER);
				break;
			}
			case 5: {
				drawText(g, strings[26], 42, 24, -1, -9830393, Graphics.TOP | Graphics.HCENTER);
			}
			default: {
			}
		}

		g.setColor(-35021);
		if (portrait == null) {
			portrait = loadImage(2);
		}

		if (portrait != null) {
			switch (2) {
				case 1: {
				}
				case 2: {
				}
				case 3: {
					g.fillRect(80, 23, 36, 83);
					g.drawImage(portrait, 73, 31, Graphics.TOP | Graphics.LEFT);
					break;
				}
				case 4: {
				}
				case 5: {
					g.fillRect(86, 23, 36, 83);
					g.drawImage(portrait, 79, 31, Graphics.TOP | Graphics.LEFT);
				}
				default: {
				}
			}

		}

		g.setFont(smallFont);
		int seconds = objectCounters[5] / 1000;
		int minutes = seconds / 60;
		int remainder = seconds % 60;
		switch (2) {
			case 1: {
				drawText(g, strings[27], 35, 63, -214524, -9830393, Graphics.TOP | Graphics.HCENTER);
				drawText(g, strings[28] + " " + objectCounters[1], 8, 81, (short)4, (short)3, Graphics.TOP | Graphics.LEFT);
				drawText(g, strings[29] + " " + objectCounters[0], 8, 90, (short)4, (short)3, Graphics.TOP | Graphics.LEFT);
				drawText(g, strings[30] + " " + minutes / 10 % 10 + minutes % 10 + ":" + remainder / 10 % 10 + remainder % 10,
						8, 99, (short)4, (short)3, Graphics.TOP | Graphics.LEFT);
				break;
			}
			case 2: {
				drawText(g, strings[27], 35, 63, -214524, -9830393, Graphics.TOP | Graphics.HCENTER);
				drawText(g, strings[28] + " " + objectCounters[1], 8, 81, (short)4, (short)3, Graphics.TOP | Graphics.LEFT);
				drawText(g, strings[29] + " " + objectCounters[0], 8, 90, (short)4, (short)3, Graphics.TOP | Graphics.LEFT);
				drawText(g, strings[30] + " " + minutes / 10 % 10 + minutes % 10 + ":" + remainder / 10 % 10 + remainder % 10,
						8, 99, (short)4, (short)3, Graphics.TOP | Graphics.LEFT);
				break;
			}
			case 3: {
				drawText(g, strings[27], 30, 58, -214524, -9830393, Graphics.TOP | Graphics.HCENTER);
				drawText(g, strings[28] + " " + objectCounters[1], 3, 76, (short)4, (short)3, Graphics.TOP | Graphics.LEFT);
				drawText(g, strings[29] + " " + objectCounters[0], 3, 85, (short)4, (short)3, Graphics.TOP | Graphics.LEFT);
				drawText(g, strings[30] + " " + minutes / 10 % 10 + minutes % 10 + ":" + remainder / 10 % 10 + remainder % 10,
						3, 101, (short)4, (short)3, Graphics.TOP | Graphics.LEFT);
				break;
			}
			case 4: {
				drawText(g, strings[27], 4, 63, (short)4, (short)3, Graphics.TOP | Graphics.LEFT);
				drawText(g, strings[28] + " " + objectCounters[1], 4, 81, (short)4, (short)3, Graphics.TOP | Graphics.LEFT);
				drawText(g, strings[29] + " " + objectCounters[0], 4, 90, (short)4, (short)3, Graphics.TOP | Graphics.LEFT);
				drawText(g, strings[30] + " " + minutes / 10 % 10 + minutes % 10 + ":" + remainder / 10 % 10 + remainder % 10,
						4, 99, (short)4, (short)3, Graphics.TOP | Graphics.LEFT);
				break;
			}
			case 5: {
				drawText(g, strings[27], 28, 53, -214524, -9830393, Graphics.TOP | Graphics.HCENTER);
				drawText(g, strings[28] + " " + objectCounters[1], 4, 70, (short)4, (short)3, Graphics.TOP | Graphics.LEFT);
				drawText(g, strings[29] + " " + objectCounters[0], 4, 87, (short)4, (short)3, Graphics.TOP | Graphics.LEFT);
				drawText(g, strings[30] + " " + minutes / 10 % 10 + minutes % 10 + ":" + remainder / 10 % 10 + remainder % 10,
						4, 96, (short)4, (short)3, Graphics.TOP | Graphics.LEFT);
			}
			default: {
			}
		}

		setMessages(messageMiddle, nextLabel);
		if ((pressedKeys & 0x10381) != 0 || stateTimer > 10) {
			if (levelNumber == 8) {
				stateTimer = 0;
				if (finalLevel) {
					gameState = 17;
					inputLock = 6;
				} else {
					gameState = 16;
				}
			} else {
				gameState = 3;
				stateTimer = 0;
			}
		}

	}

	private final void drawEnding(Graphics g) {
		if (stateTimer++ == 0) {
			clearObjects(true);
			mapImage = null;
			mapGraphics = null;
			loadSpritePack(20, "/XIII");
			loadSpritePack(21, "/jones");
			
			hero.sprite = SpriteBank.get(20);
			hero.setAnimState( 1);
			hero.flags &= -16777217;
			hero.parent = null;
			hero.posX = 16384;
			hero.posY = 30720;			
			loadIndex("/d");
			loadText(11);
		}

		g.setColor(-5500388);
		g.fillRect(0, 0, 128, 128);
		hero.drawSprite(g);
		textColorIndex = 4;
		if (SpriteBank.get(17).spritePalette == 0) {
			drawText(g, texts[1], 64, 48, Graphics.HCENTER | Graphics.VCENTER);
		} else {
			drawText(g, texts[0], 64, 48, Graphics.HCENTER | Graphics.VCENTER);
		}

		if (pressedKeys != 0) {
			menuMode = 0;
			gameState = 6;
			loadIndex("/d");
			loadText(10);
			levelNumber = 1;
			stateTimer = 0;
		}

	}

	private final void drawPauseMenu(Graphics g) {
		stateTimer++ ;
		if (soundOn) {
			optionItems[0] = soundLabels[0];
			pauseItems[1] = soundLabels[0];
		} else {
			optionItems[0] = soundLabels[1];
			pauseItems[1] = soundLabels[1];
		}

		if (nameEntered) {
			optionItems[0] = playerName;
			pauseItems[1] = playerName;
		}

		int left = 21;
		int top = 62;
		int markerOffset = 4;
		int indent = 25;
		int spacing = 14;
		if ((pressedKeys & 0x2002) != 0) {
			g.setClip(0, 0, 128, 128);
			g.setFont(smallFont);
			drawText(g, pauseItems[menuIndex], left + indent, 0 + top + (menuIndex - 3) * spacing + (menuIndex == 0 ? 1 : 0), -214524, 6946823, Graphics.TOP | Graphics.LEFT);
			g.setColor(-214524);
			g.fillRect(left + indent - 11, 0 + top + markerOffset + (menuIndex - 3) * spacing, 4, 4);
			menuIndex-- ;
			if (menuIndex < 0) {
				menuIndex = 3;
			}
		} else if ((pressedKeys & 0x80004) != 0) {
			g.setClip(0, 0, 128, 128);
			g.setFont(smallFont);
			drawText(g, pauseItems[menuIndex], left + indent, 0 + top + (menuIndex - 3) * spacing + (menuIndex == 0 ? 1 : 0), -214524, 6946823, Graphics.TOP | Graphics.LEFT);
			g.setColor(-214524);
			g.fillRect(left + indent - 11, 0 + top + markerOffset + (menuIndex - 3) * spacing, 4, 4);
			menuIndex++ ;
			if (menuIndex > 3) {
				menuIndex = 0;
			}
		} else if ((pressedKeys & 0x10181) != 0) {
			keyReleased(-6);
			keyReleased(-7);
			inputLock = 5;
			if (menuIndex == 0) {
				gameState = 0;
				setMessages(messageMiddle, menuLabel);
				persistRecord(true);
			} else if (menuIndex == 1) {
				soundOn = !soundOn;
			} else if (menuIndex == 2) {
				gameState = 4;
				menuMode = 0;
				setMessages(prevLabel, nextLabel);
			} else if (menuIndex == 3) {
				gameState = -1;
			}

			if (menuIndex != 1) {
				menuIndex = menuMode == 0 && unlockedLevels <= 1 ? 1 : 0;
			}

			stateTimer = 0;
			return;
		}
	
		if (stateTimer == 1) {
			g.setClip(0, 0, 128, 128);
			g.setColor(-1062464740);
			g.fillRect(left + 1, 18, 83, 57);
			g.setColor(-1057963520);
			g.drawRect(left, 18, 84, 57);
			g.setFont(smallFont);
			g.setClip(0, 0, 128, 128);
			for (int i = 0; i < 4; i++) {
				if (i != menuIndex) {
					drawText(g, pauseItems[i], left + indent, 0 + top + (i - 3) * spacing + (i == 0 ? 1 : 0), -214524, 6946823, Graphics.TOP | Graphics.LEFT);
					g.fillRect(left + indent - 11, 0 + top + markerOffset + (i - 3) * spacing, 4, 4);
				} else {
					g.setColor(-1);
					g.fillRect(left + indent - 11, 0 + top + markerOffset + (menuIndex - 3) * spacing, 4, 4);
					drawText(g, pauseItems[menuIndex], left + indent, 0 + top + (menuIndex - 3) * spacing + (i == 0 ? 1 : 0), -214524, 6946823, Graphics.TOP | Graphics.LEFT);
				}
			}
			setMessages(messageMiddle, selectLabel);
		} else {
			g.setColor(-1);
			g.fillRect(left + indent - 11, 0 + top + markerOffset + (menuIndex - 3) * spacing, 4, 4);
			g.setFont(smallFont);
			g.setColor(-1);
			g.drawString(pauseItems[menuIndex], left + indent, 0 + top + (menuIndex - 3) * spacing + (menuIndex == 0 ? 1 : 0), Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Shows the About pages, 64 stateTimer steps apart; the right soft key turns to the next page.
	 * @param g Graphics
	 */
	private final void drawAbout(Graphics g) {
		int frames = 8;
		hudBlinkTicks++ ;
		if (hudBlinkTicks > 100) {
			hudBlinkTicks = 0;
		}

		switch (2) {
			case 1: {
				frames = 8;
				break;
			}
			case 2: {
			}
			case 3: {
			}
			case 4: {
			}
			case 5: {
				frames = 10;
			}
			default: {
			}
		}

		if ((pressedKeys & 0x0001) != 0) {
			gameState = 4;
			menuMode = 0;
			setMessages(prevLabel, nextLabel);
			return;
		}

		if ((pressedKeys & 0x0100) != 0) {
			stateTimer += 64;
			stateTimer -= stateTimer % 64;
			g.setColor(-5500388);
			g.fillRect(0, 0, 128, 128);
		}

		if (stateTimer / 64 >= frames) {
			stateTimer = 0;
			gameState = 4;
			menuMode = 0;
			setMessages(prevLabel, nextLabel);
			return;
		}

		if ((stateTimer & 63) == 0) {
			g.setColor(-5500388);
			g.fillRect(0, 0, 128, 128);
		}

		g.setColor(-5500388);
		g.fillRect(34, 98, 60, 30);
		textColorIndex = 4;
		if ((hudBlinkTicks & 6) == 0) {
			drawText(g, strings[12], 64, 124, Graphics.HCENTER | Graphics.VCENTER);
		}

		drawText(g, texts[stateTimer / 64 % frames], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
		switch (2) {
			case 1: {
				drawText(g, strings[17], 114, 124, Graphics.HCENTER | Graphics.VCENTER);
				break;
			}
			case 3: {
				drawText(g, strings[17], 116, 124, Graphics.HCENTER | Graphics.VCENTER);
				break;
			}
			case 4: {
				drawText(g, strings[17], 117, 124, Graphics.HCENTER | Graphics.VCENTER);
				break;
			}
			case 2: {
			}
			case 5: {
			}
			default: {
				drawText(g, strings[17], 119, 124, Graphics.HCENTER | Graphics.VCENTER);
			}
		}

	}

	private final void drawHelp(Graphics g) {
		int iconY = 128 + (16 - iconImage.getHeight() >> 1);
		stateTimer++ ;
		g.setClip(0, 0, 128, 128);
		g.setColor(-5500388);
		g.fillRect(0, 0, 128, 128);
		g.setColor(6946823);
		g.fillRect(0, 98, 128, 16);
		if ((animTimer & 6) == 0) {
			drawText(g, "\u0002 " + strings[12], 62, iconY - 12, Graphics.TOP | Graphics.HCENTER);
		}

		if (animTimer > 100) {
			animTimer = 0;
		} else {
			animTimer++ ;
		}

		int pageCount = 0;
		switch (2) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5: {
				pageCount = 3;
				break;
			}
			default: {
			}
		}

		if ((pressedKeys & 0x0080) != 0) {
			--selectedOption;
			if (selectedOption < 0) {
				selectedOption = 0;
			}

			stateTimer = 1;
			keyReleased(-6);
			keyReleased(-7);
		} else if ((pressedKeys & 0x0100) != 0) {
			++selectedOption;
			if (selectedOption >= pageCount) {
				selectedOption = pageCount - 1;
			}

			stateTimer = 1;
			keyReleased(-6);
			keyReleased(-7);
		} else if ((pressedKeys & 0x10185) != 0) {
			gameState = 4;
			menuMode = 1;
			stateTimer = 0;
		} else if ((pressedKeys & 0x8088) != 0) {
			--selectedOption;
			if (selectedOption < 0) {
				selectedOption = 0;
			}

			stateTimer = 1;
		} else if ((pressedKeys & 0x20110) != 0) {
			++selectedOption;
			if (selectedOption >= pageCount) {
				selectedOption = pageCount - 1;
			}

			stateTimer = 1;
		}

		iconY = 98 + (16 - iconImage.getHeight() >> 1);
		if (selectedOption != 0) {
			g.setClip(1, iconY, 9, 11);
			g.drawImage(iconImage, -68, iconY, Graphics.TOP | Graphics.LEFT);
		}

		if (selectedOption < pageCount - 1) {
			g.setClip(118, iconY, 9, 11);
			g.drawImage(iconImage, 40, iconY, Graphics.TOP | Graphics.LEFT);
		}

		g.setClip(0, 0, 128, 128);
		g.setColor(-214524);
		g.setFont(smallFont);
		g.drawString(strings[11], 64, 100, Graphics.TOP | Graphics.HCENTER);
		textColorIndex = 4;
		drawText(g, texts[selectedOption], 64, 56, Graphics.HCENTER | Graphics.VCENTER);
	}

	private final void drawIntro(Graphics g) {
		g.setClip(0, 0, 128, 128);
		drawBackdrop(g);
	}

	private final void drawSplash(Graphics g) {
		switch (stateTimer) {
			case 0: {
				loadFont();
				playerFlags = 0;
				g.setColor(-5500388);
				g.fillRect(0, 0, 128, 128);
				loadText(7 + playerFlags);
				drawText(g, texts[0], 64, 65, Graphics.HCENTER | Graphics.VCENTER);
				playerFlags++ ;
				waitUntil(1000L);
				break;
			}
			case 30: {
				g.setColor(-5500388);
				g.fillRect(0, 0, 128, 128);
				loadText(7 + playerFlags);
				g.setFont(smallFont);

				for (int n = 0; n < 5; n++) {
					drawText(g, texts[n], 64, 24 + n * 14, -214524, -7405568, Graphics.TOP | Graphics.HCENTER);
				}

				drawText(g, texts[5].toLowerCase(), 64, 94, -214524, -7405568, Graphics.TOP | Graphics.HCENTER);
				playerFlags++ ;
				break;
			}
			default: {
				break;
			}
		}

		++stateTimer;
		if (stateTimer == 35) {
			portrait = null;
			portraitSecond = null;
			gameState = 1;
			setMessages(messageMiddle, messageMiddle);
			stateTimer = 0;
			loadTitleBank();
			loadIndex("/d");
		}

	}


	private final void drawCurrentState(Graphics g) {
		g.setClip(0, 0, 128, 128);
		switch (gameState) {
			case 0: {
				drawGameplay(g);
				break;
			}case 1: {
				drawStartupLoader(g);
				break;
			}case 3: {
				exitReached = false;
				drawLevelLoadStart(g);
				break;
			}case 4: {
				drawMenu(g);
				break;
			}case 5: {
				drawPauseMenu(g);
				break;
			}case 6: {
				drawAbout(g);
				break;
			}case 8: {
				drawSplash(g);
				break;
			}case 9: {
				drawLevelTitle(g);
				break;
			}case 10: {
				drawStatsScreen(g);
				break;
			}case 13: {
				drawHelp(g);
				break;
			}case 16: {
				drawLevelComplete(g);
				break;
			}case 17: {
				drawEnding(g);
				break;
			}case 20: {
				drawGameplay(g);
			}case 18: {
				drawDialog(g);
				break;
			}case 19: {
				drawCodeEntry(g);
				break;
			}case 21: {
				drawLevelLoad(g);
				break;
			}case 22: {
				drawIntro(g);
				break;
			}default: {
				break;
			}
		}
		drawDeathOverlay(g);
	}

	private final void drawDeathOverlay(Graphics g)
	{
		if (overlayTimer >= 1) {
			overlayTimer--;
			setMessages(messageMiddle, messageMiddle);
			int alpha = 255 * (2 - overlayTimer) / 2;
			if (alpha > 255) {
				alpha = 255;
			}

			g.setClip(0, 0, 128, 128);
			g.setColor(alpha << 24 | 0xac121c);
			g.fillRect(0, 0, 128, 128);
			if (livesLeft >= 1) {
				drawText(g, strings[32], 64, 49, -1, -16777216, Graphics.TOP | Graphics.HCENTER);
				drawText(g, strings[33], 64, 64, -1, -16777216, Graphics.TOP | Graphics.HCENTER);
				textColorIndex = 4;
				drawText(g, strings[25], 64, 108, Graphics.TOP | Graphics.HCENTER);
				loadProgress = 400;
				loadDone = false;
			} else {
				if (gameState != 9) {
					switch (2) {
						case 1: {
							drawText(g, strings[34], 64, 49, -1, -16777216, Graphics.TOP | Graphics.HCENTER);
							drawText(g, strings[35], 64, 64, -1, -16777216, Graphics.TOP | Graphics.HCENTER);
							break;
						}
						case 2: {
							drawText(g, strings[34], 64, 64, -1, -16777216, Graphics.TOP | Graphics.HCENTER);
							break;
						}
						default: {
							
						}
					}
				}
			}
		}
	}

	public static final boolean isEnemyInView() {
		for (int i = 0; i < objectCount; i++) {
			if (objects[i] != null
					&& (objects[i].type & 65536) != 0
					&& Actor.isClipFlagSet(objects[i], 0)
					&& Math.abs((objects[playerSlot].posY >> 8)
							- (objects[i].posY >> 8)) < 50
					&& Math.abs((objects[playerSlot].posX >> 8)
							- (objects[i].posX >> 8)) < 100
					&& ((objects[playerSlot].posY == objects[i].posY) || Math
							.abs((objects[playerSlot].posX >> 8)
									- (objects[i].posX >> 8)) < 100)
					&& (cameraY >> 8) > -(objects[i].posY >> 8)
					&& ((cameraY >> 8) - 96) < -(objects[i].posY >> 8)
					&& (cameraX >> 8) > -(objects[i].posX >> 8)
					&& ((cameraX >> 8) - 128) < -(objects[i].posX >> 8)) {
				return true;
			}
		}
		return false;

	}

	private final void drawGameplay(Graphics g) {
		if (exitReached
				&& (levelNumber != 5 || (levelNumber == 5 && !isEnemyInView()))) {
			gameState = 16;
			stateTimer = 0;
			return;
		}

		if (gameState != 20 && (pressedKeys & 0x180) != 0
				&& overlayTimer <= 0) {
			menuIndex = 0;
			stateTimer = 0;
			gameState = 5;
			keyReleased(-6);
			keyReleased(-7);
			return;
		}
		if (fadeSpeed > 0) {
			pressedKeys = 0;
		}
		updateObjects();

		if (!cameraLocked) {
			cameraTarget[0] = player.posX;
			cameraTarget[1] = player.posY - cameraOffsetY;
			playerFlags = player.flags;
		} else if (!Actor.isClipFlagSet(player, 0)) {
			cameraLocked = false;
		}

		cameraX = -cameraTarget[0] + ((playerFlags & 16777216) == 0 ? 8192 : 24576);
		cameraY = -cameraTarget[1] + 20480;
		if (cameraLocked && (playerFlags & 268435456) == 0) {
			cameraObject.posX = cameraX;
			cameraObject.posY = cameraY;
		}

		drawWorld(g);
		if (!exitReached && waveMode != 0) {
			if (waveMode == 1) {
				spawnEnemy(false);
			} else if (waveMode == 2) {
				spawnEnemy(true);
			} else {
				spawnEnemy((rng.nextInt() & 1) != 0);
			}
		}

		if (player.mode == 17) {
			g.setFont(boldFont);
		}
	}

	static final void  handleDeath()
	{
		if (overlayTimer <= 0) {
			objectCounters[4]++ ;
			if (lastDeathCount != objectCounters[4]) {
				playTrack(5);
				lastDeathCount =(short) objectCounters[4];
				overlayTimer = 2;
			}
		} else if (overlayTimer == 1) {
			groundedTicks = 0;
			overlayTimer = 0;
			mapImage = null;
			mapGraphics = null;
			System.gc();
			loadIndex("/l");
			while (!loadDone) {
				loadLevel(true);
			}
			loadIndex("/l");
			loadText(21 + levelNumber - 1);
			System.gc();
			inputLock = 6;
			introIndex = 0;
			stateTimer = 0;
			livesLeft--;
			if (livesLeft < 0) {
				gameState = 4;
				menuMode = 0;
				setMessages(prevLabel, nextLabel);
			} else {
				gameState = 9;
			}
		}
	}

	/**
	 * Draws the title screen, adding one more element for each step of frame.
	 */
	private final void drawTitleScreen(Graphics g, int frame) {
		g.setColor(-5500388);
		g.fillRect(0, 0, 128, 128);
		g.setColor(6946823);
		g.fillRect(0, 98, 128, 16);
		if (frame < 1) {
			return;
		} else {
			if (portrait == null) {
				portrait = loadImage(2);
			}

			if (portraitSecond == null) {
				portraitSecond = loadImage(3);
			}

			if (iconImage == null) {
				iconImage = loadImage(0);
			}

			SpriteBank bank = SpriteBank.get(10);
			g.setColor(16742195);
			if (frame >= 1) {
				g.fillRect(87, 50, 25, 32);
				if (bonusFlags[0]) {
					SpriteBank.get(17).spritePalette = 1;
					SpriteBank.get(18).spritePalette = 1;
				}

				SpriteBank.get(18).drawSprite(g, 0, 98, 63, 32768);
				SpriteBank.get(17).drawSprite(g, 0, 75, 63, 16809984);
			}

			if (frame >= 2) {
				g.fillRect(14, 51, 26, 32);
				bank.drawSprite(g, 6, 14, 58, 32768);
			}

			if (frame >= 3) {
				g.fillRect(87, 21, 25, 25);
				bank.drawSprite(g, 0, 89, 12, 32768);
			}

			if (frame >= 4 && portrait != null) {
				g.fillRect(47, 12, 36, 59);
				g.drawImage(portrait, 40, 12, Graphics.TOP | Graphics.LEFT);
			}

			if (frame >= 5 && portraitSecond != null) {
				g.drawImage(portraitSecond, 3, 7, Graphics.TOP | Graphics.LEFT);
				g.setClip(29, 116, 69, 11);
				g.drawImage(iconImage, 29, 116, Graphics.TOP | Graphics.LEFT);
				g.setClip(0, 0, 128, 128);
			}

			if (bonusFlags[0]) {
				drawText(g, bonusLabel, 72, 4, Graphics.TOP | Graphics.LEFT);
			}

		}
	}

	private final void showModeChoice() {
		menuMode = 4;
		if (bonusFlags[0]) {
			SpriteBank.get(17).spritePalette = 1;
			SpriteBank.get(18).spritePalette = 1;
		} else {
			SpriteBank.get(17).spritePalette = 0;
			SpriteBank.get(18).spritePalette = 0;
		}
	}

	private final void drawMenu(Graphics g) {		
		++stateTimer;
		if (stateTimer == 1) {
			portrait = null;
			portraitSecond = null;
			mapTiles = null;
		}

		drawTitleScreen(g, 6);
		int arrowY = 98 + (16 - iconImage.getHeight() >> 1) + 1;
		g.setClip(1, arrowY, 9, 11);
		g.drawImage(iconImage, -68, arrowY, Graphics.TOP | Graphics.LEFT);
		g.setClip(118, arrowY, 9, 11);
		g.drawImage(iconImage, 40, arrowY, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 128, 128);
		g.setColor(-214524);
		g.setFont(smallFont);
		this.getGraphics().drawLine(0, 0, 129, 0);
		this.getGraphics().drawLine(129, 0, 129, 129);
		this.getGraphics().drawLine(0, 129, 129, 129);
		this.getGraphics().drawLine(0, 0, 0, 129);
		switch (menuMode) {
			case 0: {
				setMessages(prevLabel, nextLabel);
				g.drawString(mainMenuItems[menuIndex], 64, 101, Graphics.TOP | Graphics.HCENTER);
				if (stateTimer > 30 && (stateTimer & 2) == 0) {
					drawText(g, "\u0002" + strings[36], 66, arrowY - 12, Graphics.TOP | Graphics.HCENTER);
				}

				if ((pressedKeys & 0x80) != 0) {
					menuIndex--;
					if (menuIndex < 0) {
						menuIndex = mainMenuItems.length - 1;
					}

					keyReleased(-6);
					keyReleased(-7);
					break;
				}

				if ((pressedKeys & 0x100) != 0) {
					menuIndex++;
					if (menuIndex >= mainMenuItems.length) {
						menuIndex = 0;
					}

					keyReleased(-6);
					keyReleased(-7);
					break;
				}

				if ((pressedKeys & 0x8088) != 0) {
					menuIndex--;
					if (menuIndex < 0) {
						menuIndex = mainMenuItems.length - 1;
					}

					break;
				}

				if ((pressedKeys & 0x20110) != 0) {
					menuIndex++;
					if (menuIndex >= mainMenuItems.length) {
						menuIndex = 0;
					}

					break;
				}

				if ((pressedKeys & 0x10181) != 0) {
					startRequested = false;
					if (menuIndex == 0) {
						startRequested = true;
						if (levelNumber < 1 || levelNumber > 7) {
							levelNumber = 1;
						}

						livesLeft = 5;
						stateTimer = 0;
						gameState = 3;
						setMessages(messageMiddle, messageMiddle);
						resetLevelState();
						clearObjects(true);
					} else if (menuIndex == 1) {
						livesLeft = 5;
						levelNumber = 1;
						if (bonusFlags[1]) {
							showModeChoice();
							pressedKeys = 0;
						} else {
							menuMode = 2;
							setMessages(prevLabel, nextLabel);
							resetLevelState();
							clearObjects(true);
						}
					} else if (menuIndex == 2) {
						stateTimer = 0;
						codeEntry = "____";
						codeLength = 0;
						bonusFlags[0] = false;
						gameState = 19;
						setMessages(backLabel, messageMiddle);
					} else if (menuIndex == 3) {
						menuMode = 1;
						setMessages(backLabel, nextLabel);
						menuSubIndex = 0;
					} else if (menuIndex == 4) {
						gameState = 6;
						setMessages(backLabel, messageMiddle);
						loadIndex("/d");
						loadText(10);
					} else {
						gameState = -1;
						setMessages(messageMiddle, messageMiddle);
					}

					menuIndex = 0;
					stateTimer = 0;
				}
				break;
			}
			case 1: {
				g.drawString(optionItems[menuIndex], 64, 101, Graphics.TOP | Graphics.HCENTER);
				if (stateTimer > 30 && (stateTimer & 2) == 0) {
					drawText(g, strings[36], 66, arrowY - 12, Graphics.TOP | Graphics.HCENTER);
				}

				if ((pressedKeys & 0x80) != 0) {
					menuIndex--;
					if (menuIndex < 0) {
						menuIndex = 2;
					}

					keyReleased(-6);
					keyReleased(-7);
					break;
				}

				if ((pressedKeys & 0x100) != 0) {
					menuIndex++;
					if (menuIndex > 2) {
						menuIndex = 0;
					}

					keyReleased(-6);
					keyReleased(-7);
					break;
				}

				if ((pressedKeys & 0x8088) != 0) {
					menuIndex--;
					if (menuIndex < 0) {
						menuIndex = 2;
					}

					break;
				}

				if ((pressedKeys & 0x20110) != 0) {
					menuIndex++;
					if (menuIndex > 2) {
						menuIndex = 0;
					}

					break;
				}

				if ((pressedKeys & 0x10181) != 0) {
					switch (menuIndex) {
						case 0: {
							soundOn = !soundOn;
							if (soundOn) {
								optionItems[0] = soundLabels[0];
								pauseItems[1] = soundLabels[0];
							} else {
								optionItems[0] = soundLabels[1];
								pauseItems[1] = soundLabels[1];
							}

							if (nameEntered) {
								optionItems[0] = playerName;
								pauseItems[1] = playerName;
							}
							break;
						}
						case 1: {
							selectedOption = 0;
							stateTimer = 0;
							gameState = 13;
							loadIndex("/d");
							loadText(9);
							setMessages(prevLabel, nextLabel);
							break;
						}
						default: {
							if (menuSubIndex == 0) {
								menuMode = 0;
								setMessages(backLabel, nextLabel);
								break;
							}

							if (menuSubIndex == 1) {
								menuIndex = 0;
								stateTimer = 0;
								gameState = 5;
							}
							break;
						}
					}

					persistRecord(true);
					if (menuMode != 1) {
						menuIndex = menuMode == 0 && unlockedLevels <= 1 ? 1 : 0;
						selectedOption = 0;
					}
					break;
				}

				if ((pressedKeys & 0x80) != 0) {
					if (menuSubIndex == 1) {
						menuIndex = 0;
						gameState = 5;
						break;
					}

					menuIndex = unlockedLevels <= 1 ? 1 : 0;
					menuMode = 0;
					setMessages(prevLabel, nextLabel);
				}
				break;
			}
			case 2: {
				if (unlockedLevels <= 1) {
					g.setColor(-5500388);
					g.fillRect(0, 0, 128, 128);
					stateTimer = 0;
					gameState = 3;
					loadProgress = 0;
					break;
				}

				g.setColor(-214524);
				g.setFont(smallFont);
				if (levelNumber != 0) {
					g.drawString(strings[37] + " " + levelNumber, 64, 101, Graphics.TOP | Graphics.HCENTER);
				} else {
					g.drawString(strings[12], 64, 101, Graphics.TOP | Graphics.HCENTER);
				}

				if ((pressedKeys & 0x80) != 0) {
					levelNumber--;
					if (levelNumber < 0) {
						levelNumber = 7;
					}

					if (levelNumber > unlockedLevels) {
						levelNumber = unlockedLevels;
					}

					keyReleased(-6);
					keyReleased(-7);
					break;
				}

				if ((pressedKeys & 0x100) != 0) {
					levelNumber++;
					if (levelNumber > 7) {
						levelNumber = 0;
					}

					if (levelNumber > unlockedLevels) {
						levelNumber = 0;
					}

					keyReleased(-6);
					keyReleased(-7);
					break;
				}

				if ((pressedKeys & 0x8088) != 0) {
					levelNumber--;
					if (levelNumber < 0) {
						levelNumber = 7;
					}

					if (levelNumber > unlockedLevels) {
						levelNumber = unlockedLevels;
					}
					break;
				}

				if ((pressedKeys & 0x20110) != 0) {
					levelNumber++;
					if (levelNumber > 7) {
						levelNumber = 0;
					}

					if (levelNumber > unlockedLevels) {
						levelNumber = 0;
					}
					break;
				}

				if ((pressedKeys & 0x10181) != 0) {
					if (levelNumber != 0) {
						stateTimer = 0;
						gameState = 3;
						setMessages(messageMiddle, messageMiddle);
						resetLevelState();
						break;
					}

					gameState = 4;
					menuMode = 0;
					setMessages(prevLabel, nextLabel);
					break;
				}

				if ((pressedKeys & 0x80) != 0) {
					menuIndex = 0;
					stateTimer = 0;
					if (bonusFlags[1]) {
						showModeChoice();
						pressedKeys = 0;
						break;
					}

					menuMode = 2;
					setMessages(prevLabel, nextLabel);
				}
				break;
			}
			case 4: {
				g.drawString(modeItems[menuIndex], 64, 101, Graphics.TOP | Graphics.HCENTER);
				if ((pressedKeys & 0x8088) != 0) {
					menuIndex--;
					if (menuIndex < 0) {
						menuIndex = 1;
					}
					break;
				}

				if ((pressedKeys & 0x20110) != 0) {
					menuIndex++;
					if (menuIndex > 1) {
						menuIndex = 0;
					}
					break;
				}

				if ((pressedKeys & 0x10181) != 0) {
					switch (menuIndex) {
						case 0: {
							if (bonusFlags[1]) {
								SpriteBank.sprites[20] = null;
								SpriteBank.sprites[21] = null;
							}

							bonusFlags[0] = false;
							SpriteBank.get(17).spritePalette = 0;
							SpriteBank.get(18).spritePalette = 0;
							break;
						}
						case 1: {
							if (bonusFlags[1]) {
								SpriteBank.sprites[20] = null;
								SpriteBank.sprites[21] = null;
							}

							bonusFlags[0] = true;
							SpriteBank.get(17).spritePalette = 1;
							SpriteBank.get(18).spritePalette = 1;
							break;
						}
						default: {
							break;
						}
					}

					menuMode = 2;
					setMessages(prevLabel, nextLabel);
					menuIndex = 0;
					break;
				}

				if ((pressedKeys & 0x80) != 0) {
					menuMode = 2;
					setMessages(prevLabel, nextLabel);
				}
				break;
			}
			default: {
				break;
			}
		}
	}

	private static final void drawText(Graphics g, String s, int x, int y, short color, short outlineColor, int anchor) {
		textColorIndex = outlineColor;
		drawText(g, s, x - 1, y - 1, anchor);
		drawText(g, s, x - 1, y, anchor);
		drawText(g, s, x - 1, y + 1, anchor);
		drawText(g, s, x + 1, y - 1, anchor);
		drawText(g, s, x + 1, y, anchor);
		drawText(g, s, x + 1, y + 1, anchor);
		drawText(g, s, x, y - 1, anchor);
		drawText(g, s, x, y + 1, anchor);
		textColorIndex = color;
		drawText(g, s, x, y, anchor);
	}

	private static final void drawText(Graphics g, String s, int x, int y, int color, int outlineColor, int anchor) {
		g.setColor(outlineColor);
		g.drawString(s, x - 1, y - 1, anchor);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x - 1, y + 1, anchor);
		g.drawString(s, x + 1, y - 1, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x + 1, y + 1, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	private static final void persistRecord(boolean save) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("XIII", true);
			RecordEnumeration records = store.enumerateRecords(null, null, false);
			if (save) {
				byte[] data = new byte[10];
				data[0] = (byte) levelNumber;
				data[1] = (byte) unlockedLevels;
				data[2] = soundOn ? (byte) 1 : (byte) 0;
				data[3] = bonusFlags[1] ? (byte) 1 : (byte) 0;
				data[4] = bonusFlags[0] ? (byte) 1 : (byte) 0;
				if (records.hasNextElement()) {
					store.setRecord(records.nextRecordId(), data, 0, data.length);
				} else {
					store.addRecord(data, 0, data.length);
				}
			} else if (records.hasNextElement()) {
				byte[] record = store.getRecord(records.nextRecordId());
				levelNumber = record[0];
				unlockedLevels = record[1];
				soundOn = record[2] != 0;
				bonusFlags[1] = record[3] != 0;
				bonusFlags[0] = record[4] != 0;
			}
			records.destroy();
		} catch (Exception e) {
		}

		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}

	static void freeActor(Actor actor) {
		short index = actor.poolIndex;
		objectUsed[index] = false;
		objectNext[index] = freeHead;
		freeHead = index;
	}

	static final int registerActor(Actor actor) {
		short slot = allocHead;
		try {
			allocHead = objectFreeNext[allocHead];
			objects[slot] = actor;
			actor.slot = slot;
			if (slot >= objectCount) {
				objectCount = slot + 1;
			}

			lastSlot = slot;
			return slot;
		} catch (Exception e) {
			return -1;
		}
	}

	static final void removeObject(Actor actor) {
		short slot = actor.slot;
		if (actor.hasChild) {
			int count = objectCount;
			for (int i = 0; i < count; i++) {
				if (objects[i] != null && objects[i].parent == actor) {
					removeObject(objects[i]);
				}
			}
		}

		freeActor(actor);
		objects[slot] = null;
		if (slot >= objectCount - 1) {
			objectCount--;
		}

		objectFreeNext[slot] = allocHead;
		allocHead = slot;
	}

	/**
	 * Removes every object and resets the per-level state.
	 */
	private static final void clearObjects(boolean releaseMaps) {
		waveMode = 0;
		coopMode = false;
		hudDrawn = 0;
		cameraLocked = false;
		fadeAmount = 0;
		fadeSpeed = 0;
		if (levelNumber <= 3) {
			hudIconOffset = 0;
		} else if (levelNumber >= 5) {
			hudIconOffset = 12;
		} else {
			hudIconOffset = -1;
		}

		if (releaseMaps) {
			tileImageA = null;
			tileImageB = null;
			mapTiles = null;
			mapOverlay = null;
		}

		for (int i = 0; i < 512; i++) {
			if (objects[i] != null) {
				removeObject(objects[i]);
			}

			objects[i] = null;
			objectUsed[i] = false;
			objectNext[i] = objectFreeNext[i] = (short) (i + 1);
			if (objectPool[i] != null) {
				objectPool[i].sprite = null;
			}
		}

		objectNext[511] = -1;
		objectFreeNext[511] = -1;
		freeHead = 0;
		allocHead = 0;
		objectCount = 0;
		objectFlag = 0;
		mapDrawn = false;
		timerPending = false;
		SpriteBank.sprites[22] = null;
	}

	private static final void resetLevelState() {
		groundedTicks = 0;
		savedX = -1;
		savedY = -1;
		savedFacingLeft = false;
		coopMode = false;
		cameraLocked = false;
		fadeAmount = 0;
		fadeSpeed = 0;
		hudImage = null;
		if (!bonusFlags[0]) {
			if (levelNumber != 2 && levelNumber != 6) {
				for (int i = 0; i < 4; i++) {
					weaponOwned[i] = false;
					ammo[i] = 0;
				}
			}
		} else {
			for (int i = 0; i < 4; i++) {
				weaponOwned[i] = true;
				ammo[i] = 5000;
			}
		}

		weaponOwned[0] = true;
		ammo[0] = -1;
		weaponIndex = 0;
	}

	/**
	 * Loads one tile set into layer 0 or 1; paletteMode other than -1 moves the palette block before the image is built.
	 */
	private static final void loadTileSet(int set, int layer, int paletteMode) {
		try {
			byte[] collision = readEntry(10 + set);
			DataInputStream in = new DataInputStream(rng.getClass().getResourceAsStream(resourcePath));
			in.skipBytes(resourceOffsets[0 + set] + resourceHeaderSize);
			byte[] header = new byte[8];
			in.readFully(header);
			int pos = 0;
			int kind = (short) (header[pos++] & 0xff) + (short) ((header[pos++] & 0xff) << 8);
			int width = (short) (header[pos++] & 0xff) + (short) ((header[pos++] & 0xff) << 8);
			int height = (short) (header[pos++] & 0xff) + (short) ((header[pos++] & 0xff) << 8);
			int paletteSize = (header[pos++] & 0xff) + ((header[pos++] & 0xff) << 8);
			byte[] paletteBytes = new byte[paletteSize * 2];
			in.readFully(paletteBytes);
			int offset = 0;
			short[] palette = new short[paletteSize];
			for (int i = 0; i < paletteSize; i++) {
				palette[i] = (short) (paletteBytes[offset++] & 0xff);
				palette[i] += (short) ((paletteBytes[offset++] & 0xff) << 8);
				if ((palette[i] & 0xfff) == 3855) {
					palette[i] = 4095;
				}
			}

			byte[] imageData = null;
			try {
				imageData = readEntry(5 + set);
			} catch (Exception e) {
			}

			int imageWidth = tileSetWidths[set];
			int imageHeight = tileSetHeights[set];
			int imageTiles = imageWidth / 16 * (imageHeight / 16);
			try {
				if (paletteMode != -1) {
					System.arraycopy(imageData, altPaletteOffsets[set], imageData, paletteOffset, paletteSizes[set] * 3 + 4);
				}

				tileImages[set] = Image.createImage(imageData, 0, resourceSizes[5 + set]);
			} catch (Exception e) {
			}

			in.close();
			if (layer == 0) {
				tileMapA = collision;
				tileImageA = imageData;
				tileCountA = imageTiles;
				tilePaletteA = palette;
				tileWidthA = imageWidth;
				tileHeightA = imageHeight;
			} else {
				tileMapB = collision;
				tileImageB = imageData;
				tileCountB = imageTiles;
				tilePaletteB = palette;
				tileWidthB = imageWidth;
				tileHeightB = imageHeight;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Loads the tile sets and the map of the current level.
	 */
	private static final void loadMap() {
		portrait = null;
		portraitSecond = null;
		loadIndex("/t");
		int paletteMode = levelTileIndex[2 + (levelNumber - 1 << 2)];
		if (paletteMode != -1 && (readEntry(15 + levelTileIndex[2 + (levelNumber - 1 << 2)])[1] & 0xff) - 1 <= 0) {
			paletteMode = -1;
		}

		loadTileSet(levelTileIndex[levelNumber - 1 << 2], 0, paletteMode);
		if (levelTileIndex[1 + (levelNumber - 1 << 2)] != -1) {
			loadTileSet(levelTileIndex[1 + (levelNumber - 1 << 2)], 1, paletteMode);
		} else {
			tileImageB = null;
		}

		if (levelTileIndex[2 + (levelNumber - 1 << 2)] != -1) {
			byte[] data = readEntry(15 + levelTileIndex[2 + (levelNumber - 1 << 2)]);
			int count = (data[1] & 0xff) - 1;
			for (int i = 0; i < count; i++) {
				tilePaletteA[i] = (short) (data[2 + (i << 1)] & 0xff | (data[3 + (i << 1)] & 0xff) << 8);
			}
		}

		if (tileImageB != null && levelTileIndex[3 + (levelNumber - 1 << 2)] != -1) {
			byte[] data = readEntry(15 + levelTileIndex[3 + (levelNumber - 1 << 2)]);
			int count = tilePaletteB.length <= data.length / 2 ? tilePaletteB.length : data.length / 2;
			for (int i = 0; i < count; i++) {
				tilePaletteB[i] = (short) (data[i << 1] & 0xff | (data[1 + (i << 1)] & 0xff) << 8);
			}
		}

		loadIndex("/l");
		byte[] level = readEntry(0 + levelNumber - 1);
		mapWidth = level[0] & 0xff;
		mapHeight = level[1] & 0xff;
		int size = mapWidth * mapHeight;
		mapTiles = new byte[size];
		System.arraycopy(level, 2, mapTiles, 0, size);
		if (tileImageB != null) {
			byte[] overlay = readEntry(7 + levelNumber - 1);
			mapOverlay = new byte[size];
			System.arraycopy(overlay, 2, mapOverlay, 0, size);
		} else {
			mapOverlay = null;
		}
	}

	/**
	 * Returns the collision code of a half-tile cell, or -1 outside the map.
	 */
	static final int getTileAt(int x, int y) {
		if (x >= 0 && x < mapWidth * 2 && y >= 0 && y < mapHeight * 2) {
			if (mapOverlay != null) {
				byte overlayTile = mapOverlay[(x >> 1) + (y >> 1) * mapWidth];
				if (overlayTile > -1) {
					if (overlayTile > tileCountB) {
						return 248;
					}

					int col = overlayTile % (tileWidthB / 16) * 2 + (x & 1);
					int row = overlayTile / (tileWidthB / 16) * 2 + (y & 1);
					byte cell = tileMapB[col + row * (tileWidthB / 16 * 2)];
					if (cell != 0) {
						return 0xf0 | cell;
					}
				}
			}

			byte tile = mapTiles[(x >> 1) + (y >> 1) * mapWidth];
			if (tile <= 0) {
				return 0;
			}

			if (tile > tileCountA) {
				return 8;
			}

			int col = tile % (tileWidthA / 16) * 2 + (x & 1);
			int row = tile / (tileWidthA / 16) * 2 + (y & 1);
			return tileMapA[col + row * (tileWidthA / 16 * 2)];
		}

		return -1;
	}

	static final int getTileAtPixel(int x, int y) {
		return getTileAt(x >> 3, y >> 3);
	}

	/**
	 * Splits a text entry into texts[] and their flags in textFlags[].
	 */
	private static final void loadText(int index) {
		try {
			byte[] data = readEntry(index);
			String line = "";
			int count = 0;
			for (int i = 0; i < 120; i++) {
				textFlagsScratch[i] = 0;
			}

			for (int i = 0; i < 32; i++) {
				textsScratch[i] = "";
			}

			for (int i = 0; i < data.length; i++) {
				char c = (char) (data[i] & 0xff);
				if (c != '\n') {
					if (c == '\r') {
						if (line.length() == 0) {
							count++;
							textsScratch[count] = "";
						} else if (textsScratch[count].length() != 0) {
							textsScratch[count] = textsScratch[count] + "\n";
						}

						if (line != null) {
							textsScratch[count] = textsScratch[count] + line;
						}

						line = "";
					} else if (c == '#') {
						i++;
						textFlagsScratch[count] = data[i] - 48;
					} else if (c == '~') {
						line = line + MainMidlet.midlet.getAppProperty("MIDlet-Version");
					} else {
						line = line + c;
					}
				}
			}

			for (int i = 0; i < count; i++) {
				texts[i] = textsScratch[i];
				textFlags[i] = textFlagsScratch[i];
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Places the level objects, one record per call, until loadDone is set.
	 */
	static final void loadLevel(boolean respawn) {
		if (loadProgress == 400) {
			inputLock = 6;
			mapImage = null;
			mapGraphics = null;
			clearObjects(false);
			entryType = 0;
			entryX = 0;
			entryY = 0;
			dataCursor = 0;
			dataEntries = new int[16];
			dataFlags = new int[13];
			dataBytes = readEntry(14 + levelNumber - 1);
			for (int i = 0; i < 24; i++) {
				if (textShown[i] == 1) {
					textShown[i] = 0;
				}
			}

			loadDone = false;
			loadProgress = 401;
		} else {
			loadProgress = 500 + dataCursor * 10000 / dataBytes.length;
			if (dataCursor < dataBytes.length) {
				entryIndex = 0;
				while (entryIndex < 16) {
					dataEntries[entryIndex] = 0;
					entryIndex++;
				}

				entryFieldCount = dataBytes[dataCursor++] & 0xff;
				entryIndex = 0;
				while (entryIndex < entryFieldCount) {
					dataEntries[entryIndex] = ((dataBytes[dataCursor] & 0xff) << 8) + (dataBytes[dataCursor + 1] & 0xff);
					dataCursor += 2;
					entryIndex++;
				}

				entryType = dataEntries[0];
				entryX = dataEntries[1];
				entryY = dataEntries[2];
				entryIndex = 0;
				while (entryIndex < 13) {
					dataFlags[entryIndex] = dataEntries[entryIndex + 3];
					entryIndex++;
				}

				switch (entryType) {
					case 0: {
						if (SpriteBank.sprites[20] == null) {
							loadSpritePack(20, "/XIII");
						}

						hero.sprite = SpriteBank.get(20);
						if (entryX == 0 && entryY == 0) {
							break;
						}

						if (dataFlags[1] == 0) {
							player = hero;
							if (savedX == -1 && savedY == -1) {
								savedX = entryX << 8;
								savedY = entryY << 8;
								savedFacingLeft = dataFlags[0] != 0;
							} else {
								objectCounters[2] = 0;
								objectCounters[1] = 0;
							}
						}

						registerActor(hero);
						hero.parent = cameraObject;
						playerSlot = lastSlot;
						if (savedX == -1 && savedY == -1) {
							Actor.placeAt(hero, entryX << 8, entryY << 8, savedFacingLeft);
						} else {
							Actor.placeAt(hero, savedX, savedY, savedFacingLeft);
						}

						if (dataFlags[1] == 2) {
							hero.params[5] = 770;
							break;
						}

						hero.params[5] = dataFlags[1];
						break;
					}
					case 1:
						if (SpriteBank.sprites[22] == null) {
							loadSpritePack(22, "/SPAD");
						}

						new Actor(458754, 22, cameraObject, entryX, entryY, 18, 1, dataFlags);
						break;
					case 2: {
						coopMode = true;
						if (SpriteBank.sprites[21] == null) {
							loadSpritePack(21, "/jones");
						}

						sidekick.sprite = SpriteBank.get(21);
						if (entryX == 0 && entryY == 0) {
							break;
						}

						if (dataFlags[1] == 0 && !respawn) {
							player = sidekick;
							if (savedX == -1 && savedY == -1) {
								savedX = entryX << 8;
								savedY = entryY << 8;
								savedFacingLeft = dataFlags[0] != 0;
							}
						}

						registerActor(sidekick);
						sidekick.parent = cameraObject;
						if (savedX == -1 && savedY == -1 || !forceSpawn || respawn) {
							Actor.placeAt(sidekick, entryX << 8, entryY << 8, savedFacingLeft);
						} else {
							Actor.placeAt(sidekick, savedX, savedY, savedFacingLeft);
						}

						if (dataFlags[1] == 2) {
							sidekick.params[5] = 770;
							break;
						}

						sidekick.params[5] = dataFlags[1];
						break;
					}
					case 3:
						new Actor(2293785, 14, cameraObject, entryX, entryY, dataFlags[0], 1, dataFlags);
						break;
					case 5:
						new Actor(3, 12, cameraObject, entryX, entryY, 0, 0, dataFlags);
						break;
					case 6:
						new Actor(6, 1, cameraObject, entryX, entryY, 0, 3, dataFlags);
						break;
					case 7:
						if (SpriteBank.sprites[22] == null) {
							loadSpritePack(22, "/SPAD");
						}

						new Actor(2555908, 22, cameraObject, entryX, entryY, 30, 1, dataFlags);
						break;
					case 10:
						new Actor(1048590, -1, cameraObject, entryX, entryY, 1, 0, dataFlags);
						break;
					case 11:
						if (respawn && dataFlags[2] != 0) {
							break;
						}

						new Actor(1048596, -1, cameraObject, entryX, entryY, 31, 0, dataFlags);
						break;
					case 12:
						new Actor(1048597, -1, cameraObject, entryX, entryY, 31, 0, dataFlags);
						break;
					case 13:
						new Actor(1048590, -1, cameraObject, entryX, entryY, 2, 0, dataFlags);
						break;
					case 20:
						new Actor(1179653, 3, cameraObject, entryX, entryY, 31, 0, dataFlags);
						break;
					case 21:
						new Actor(1048584, 5, cameraObject, entryX, entryY, 31, 3, dataFlags);
						break;
					case 22:
						new Actor(12, 16, cameraObject, entryX, entryY, 31, 0, dataFlags);
						break;
					case 23:
						new Actor(12, 5, cameraObject, entryX, entryY, 31, 0, dataFlags);
						break;
					case 40:
						new Actor(18, 7, cameraObject, entryX, entryY, 31, 3, dataFlags);
						break;
					case 50:
						new Actor(1048599, 15, cameraObject, entryX, entryY, 31, 0, dataFlags);
						break;
					case 100: {
						introTextIndex = dataEntries[1] - 1;
						break;
					}
					case 1000:
						new Actor(1048595, 4, cameraObject, entryX, entryY, 31, 0, dataFlags);
						break;
					default:
						break;
				}
			} else {
				loadDone = true;
				dataFlags = null;
				dataBytes = null;
				dataEntries = null;
				System.gc();
				playTrack(4);
				mapImage = Image.createImage(144, 112);
				mapGraphics = mapImage.getGraphics();
			}
		}
	}

	final void spawnEnemy(boolean fromRight) {
		spawnTimer -= spawnRate;
		if (spawnTimer > 0) {
			return;
		}

		if (spawnCount >= 3) {
			if (spawnTimer > -70) {
				return;
			}

			spawnCount = 0;
		}

		// spawnTimer temporarily counts the enemies still alive on screen
		spawnTimer = 0;
		for (int i = 0; i < objectCount; i++) {
			Actor actor = objects[i];
			if (actor != null && (actor.type & 0x10000) != 0 && Actor.isClipFlagSet(actor, 0) && actor.timer > 0) {
				spawnTimer++;
			}
		}

		if (spawnTimer >= 3) {
			return;
		}

		int kind = Math.abs(rng.nextInt() % (2 + (levelNumber >> 1)));
		int[] params = {0, 9999, 15, 15, 1, fromRight ? 1 : 0, kind, 1, -(rng.nextInt() & 1) << 1};
		if (kind > 1) {
			params[6]++;
		}

		if (levelNumber > 4) {
			params[6] += 2;
		}

		spawnTimer = 70 - (spawnRate == 2 ? 0 : rng.nextInt() & 0x1f);
		spawnCount++;
		if (SpriteBank.sprites[22] == null) {
			loadSpritePack(22, "/SPAD");
		}

		Actor enemy = new Actor(458754, 22, cameraObject, (-cameraX >> 8) + (fromRight ? 128 : 0), (-cameraY >> 8) + 48, 18, 1, params);
		enemy.flags |= 0x20000000;
		enemy.params[6] -= 3;
	}

	static final void setCheckpoint(int x, int y, boolean facingLeft, boolean force) {
		savedX = x << 8;
		savedY = y << 8;
		savedFacingLeft = facingLeft;
		forceSpawn = force;
		for (int i = 0; i < 24; i++) {
			if (textShown[i] == 1) {
				textShown[i] = 2;
			}
		}
	}

	static final void handleSpawnEvent(int event) {
		switch (event) {
			case 604:
			case 605:
			case 606:
				spawnRate = 2;
			case 600:
			case 601:
			case 602:
			case 603:
				if (event <= 603) {
					spawnRate = 1;
				} else {
					event -= 3;
				}

				spawnRate++;
				waveMode = event - 600;
				break;
			case 620: {
				int[] params = {7, 25, 0, 0};
				new Actor(22, 8, null, 112, 48, 32, 3, params);
				break;
			}
			case 650:
				fadeSpeed = 2;
				break;
			case 651:
				fadeSpeed = -2;
				break;
			default:
				break;
		}
	}

	static final void activateObjects(int event) {
		int group = event - 1000;
		for (int i = 0; i < objectCount; i++) {
			if (objects[i] != null && (objects[i].type & 0x100000) != 0 && objects[i].group == group) {
				objects[i].active = true;
				if (objects[i].type == 1048596 || objects[i].type == 1048597) {
					objects[i].flags |= 0x20000000;
				}

				if (objects[i].type == 1048581) {
					objects[i].animState = 1;
					objects[i].frame = 1;
					objects[i].type = 1179653;
				}
			}
		}
	}

	static final void deactivateObjects(int event) {
		int group = event - 2000;
		for (int i = 0; i < objectCount; i++) {
			if (objects[i] != null && (objects[i].type & 0x100000) != 0 && objects[i].group == group) {
				objects[i].active = false;
				if (objects[i].type == 1048599) {
					playTrack(6);
				} else if (objects[i].type == 1179653) {
					playTrack(6);
					objects[i].animState = 0;
					objects[i].frame = 1;
					objects[i].type = 1048581;
				} else if (objects[i].type == 1048597) {
					cameraLocked = false;
				}
			}
		}
	}

	static final void handleActorScript(int event) {
		Actor actor = null;
		for (int i = 0; i < objectCount; i++) {
			actor = objects[i];
			if (actor != null && actor.type == 2293785) {
				break;
			}

			actor = null;
		}

		if (actor == null) {
			return;
		}

		actor.params[0] = 0;
		actor.mode = 30;
		actor.params[1] = 0;
		actor.params[4] = 0;
		switch (event) {
			case 500:
				actor.velY = -1536;
				actor.mode = 31;
				actor.params[5] = 35;
				return;
			case 501:
				actor.mode = 32;
				actor.params[5] = 32;
				return;
			case 502:
				actor.mode = 33;
				actor.params[5] = 33;
				return;
			case 503:
				actor.mode = 35;
				return;
			case 504:
			case 505:
				actor.velY = -1536;
				actor.mode = 4;
				actor.params[5] = 35;
				actor.params[7] = event == 504 ? 1 : 2;
				return;
			case 506:
				actor.params[1] = -32768;
				actor.params[4] = 16384;
				actor.mode = 2;
				actor.params[5] = 32;
				return;
			case 550:
				actor.flags &= 0xfeffffff;
				actor.params[2] = 290816;
				actor.params[3] = 30720;
				actor.params[1] = -32768;
				actor.params[4] = 16384;
				return;
			case 551:
				actor.flags &= 0xfeffffff;
				actor.params[2] = 37120;
				actor.params[3] = 32000;
				actor.params[1] = -32768;
				actor.params[4] = 16384;
				return;
			case 552:
				actor.params[2] = 175360;
				actor.params[3] = 4096;
				return;
			case 553:
				actor.flags &= 0xfeffffff;
				actor.params[2] = 196608;
				actor.params[3] = 11520;
				actor.mode = 33;
				actor.params[5] = 33;
				return;
			case 554:
				actor.params[2] = 363520;
				actor.params[3] = 41984;
				return;
			default:
				return;
		}
	}

	static final void handleScriptEvent(int event) {
		int[] params = {0, 9999, 10, 10, 1, 0, 1, 1, -1};
		switch (event) {
			case 0:
				playTrack(6);
				mapOverlay[60 + 6 * mapWidth] = -1;
				mapOverlay[60 + 7 * mapWidth] = -1;
				mapOverlay[60 + 8 * mapWidth] = -1;
				mapOverlay[60 + 9 * mapWidth] = 1;
				mapOverlay[61 + 9 * mapWidth] = 1;
				mapOverlay[62 + 9 * mapWidth] = 1;
				mapDrawn = false;
				break;
			case 1:
				playTrack(6);
				mapOverlay[26 + 6 * mapWidth] = -1;
				mapOverlay[26 + 7 * mapWidth] = -1;
				mapOverlay[26 + 8 * mapWidth] = 1;
				mapOverlay[27 + 8 * mapWidth] = 1;
				mapOverlay[28 + 8 * mapWidth] = 1;
				mapDrawn = false;
				break;
			case 2:
				playTrack(6);
				mapOverlay[36 + 8 * mapWidth] = -1;
				mapOverlay[36 + 9 * mapWidth] = -1;
				mapOverlay[36 + 10 * mapWidth] = -1;
				mapOverlay[36 + 11 * mapWidth] = 1;
				mapOverlay[37 + 11 * mapWidth] = 1;
				mapOverlay[38 + 11 * mapWidth] = 1;
				mapDrawn = false;
				break;
			case 10:
				sidekick.posX = 126976;
				sidekick.posY = 18176;
				sidekick.mode = 0;
				sidekick.params[5] = 770;
				sidekick.flags &= 0xfeffffff;
				break;
			case 11:
				hero.setAnimState(16);
				hero.mode = 30;
				break;
			case 12:
				for (int i = 0; i < 512; i++) {
					Actor actor = objects[i];
					if (actor != null && actor.type == 2555908) {
						actor.mode = 4;
						return;
					}
				}
				return;
			case 14: {
				int[] doorParams = {1, 0};
				new Actor(1179653, 3, cameraObject, 486, 64, 31, 0, doorParams).flags |= 0x20000000;
				break;
			}
			case 15:
				sidekick.params[4] = 1;
				sidekick.mode = 11;
				sidekick.setAnimState(16);
				break;
			case 16: {
				int[] doorParams = new int[2];
				doorParams[0] = 1;
				new Actor(1179653, 3, cameraObject, 1126, 162, 31, 0, doorParams).flags |= 0x20000000;
				break;
			}
			case 17: {
				int[] doorParams = new int[2];
				doorParams[0] = 1;
				new Actor(1179653, 3, cameraObject, 1006, 142, 31, 0, doorParams).flags |= 0x20000000;
				break;
			}
			case 18:
				player.statusFlags |= 1;
				player.setAnimState(3);
				break;
			case 19:
				player.statusFlags &= ~1;
				player.setAnimState(0);
				break;
			case 20: {
				params[6] = 255;
				Actor enemy = new Actor(458754, 22, cameraObject, 120, 263, 18, 1, params);
				enemy.flags |= 0x20000000;
				enemy.statusFlags &= ~5;
				break;
			}
			case 21:
				params[4] = 1;
				params[5] = 1;
				params[8] = 0;
				new Actor(458754, 22, cameraObject, 260, 71, 18, 1, params).flags |= 0x20000000;
				params[4] = 1;
				params[5] = 0;
				params[8] = 0;
				new Actor(458754, 22, cameraObject, 95, 71, 18, 1, params).flags |= 0x20000000;
				break;
			case 23:
				hudIconOffset = 6;
				hudDrawn = 0;
				break;
			case 900:
				gameState = -1;
				break;
			default:
				break;
		}
	}

	static final void handleScript(int event) {
		int code = event - 3000;
		if (code >= 500 && code <= 600) {
			handleActorScript(code);
		} else {
			handleScriptEvent(code);
		}
	}

	static final void toggleObjects(int event) {
		int group = event - 4000;
		for (int i = 0; i < objectCount; i++) {
			if (objects[i] != null && objects[i].group == group) {
				objects[i].animState = 1 - objects[i].animState;
			}
		}
	}

	static final void switchCharacter(int event) {
		if (!coopMode && event >= 750 && event <= 800) {
			return;
		}

		hero.mode = 0;
		sidekick.mode = 0;
		if (player == hero && event >= 750 && event <= 800 || player == sidekick && event >= 700 && event < 750) {
			if (player == hero) {
				player = sidekick;
			} else {
				player = hero;
			}

			wrapCamera(player.posX, player.posY);
		}

		hudDrawn = 0;
		if (event >= 750) {
			event -= 50;
		}

		Actor other = player == hero ? sidekick : hero;
		switch (event) {
			case 700:
				player.params[5] = 0;
				if (coopMode) {
					other.params[5] = 2049;
				}
				break;
			case 701:
				player.params[5] = 0;
				if (coopMode && other.params[5] == 2049) {
					other.params[5] = 770;
				}
				break;
			case 702:
				player.params[5] = 770;
				if (coopMode) {
					other.params[5] = 2051;
				}
				break;
			case 703:
				player.params[5] = 770;
				if (coopMode) {
					other.params[5] = 2052;
				}
				break;
			case 704:
				player.params[5] = 261;
				if (coopMode) {
					other.params[5] = 2051;
				}
				break;
			case 705:
				player.params[5] = 261;
				if (coopMode) {
					other.params[5] = 2052;
				}
				break;
			case 706:
			case 726:
				player.params[5] = 0x306 | (event == 706 ? 1024 : 0);
				if (coopMode) {
					other.params[5] = 2049;
				}
				break;
			case 707:
			case 727:
				player.params[5] = 261;
				if (coopMode) {
					other.params[5] = 0x306 | (event == 707 ? 1024 : 0);
				}
				break;
			case 709:
				player.statusFlags &= ~1;
				player.params[5] = 2051;
				break;
			case 710:
				player.statusFlags &= ~1;
				player.params[5] = 2052;
				break;
			case 711: {
				player.params[5] = 770;
				player.velX = 0;
				player.velY = 0;
				if (coopMode) {
					other.params[5] = 770;
				}
				break;
			}
			default:
				break;
		}
	}

	static final void dispatchEvent(int event) {
		if (event == 0) {
			return;
		}

		if (event == 500) {
			exitReached = true;
		} else if (event >= 600 && event < 700) {
			handleSpawnEvent(event);
		} else if (event >= 1000 && event < 2000) {
			activateObjects(event);
		} else if (event >= 2000 && event < 3000) {
			deactivateObjects(event);
		} else if (event >= 3000 && event < 4000) {
			handleScript(event);
		} else if (event >= 4000 && event < 5000) {
			toggleObjects(event);
		} else if (event >= 700 && event <= 800) {
			switchCharacter(event);
		}
	}

	private static final void updateObjects() {
		for (int i = 0; i < objectCount; i++) {
			if (objects[i] != null) {
				objects[i].update();
				if (objects[i] != null) {
					objects[i].updateVisibility();
				}
			}
		}
	}

	static final void drawTile(int index, int x, int y) {
		mapGraphics.setClip(x, y, 16, 16);
		try {
			if (mapTiles[index] > -1) {
				int columns = tileWidthA / 16;
				int offsetX = -(mapTiles[index] % columns * 16);
				int offsetY = -(mapTiles[index] / columns * 16);
				mapGraphics.drawImage(tileImages[levelTileIndex[levelNumber - 1 << 2]], x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
			} else {
				if (levelNumber == 1) {
					mapGraphics.setColor(3976932);
				} else if (levelNumber == 7) {
					mapGraphics.setColor(15757137);
				} else {
					mapGraphics.setColor((tilePaletteA[0] & 0xf00) << 12 | (tilePaletteA[0] & 0xf0) << 8 | (tilePaletteA[0] & 0xf) << 4 | 0xf0f0f);
				}

				mapGraphics.fillRect(x, y, 16, 16);
				if (levelNumber >= 5) {
					// Random sparkles on empty tiles of the later levels
					if ((rng.nextInt() & 7) == 0) {
						int sparkX = x + 1 + Math.abs(rng.nextInt() % 14);
						int sparkY = y + 1 + Math.abs(rng.nextInt() % 14);
						mapGraphics.setColor(16777215);
						mapGraphics.fillRect(sparkX, sparkY, 1, 1);
						mapGraphics.setColor(1073741823);
						mapGraphics.fillRect(sparkX - 1, sparkY - 1, 1, 1);
						mapGraphics.fillRect(sparkX + 1, sparkY - 1, 1, 1);
						mapGraphics.fillRect(sparkX - 1, sparkY + 1, 1, 1);
						mapGraphics.fillRect(sparkX + 1, sparkY + 1, 1, 1);
					} else {
						int count = (rng.nextInt() & 3) - 1;
						for (int i = 0; i < count; i++) {
							mapGraphics.setColor(rng.nextInt() & 0xfc000000 | 0x3ffffff);
							mapGraphics.fillRect(x + (rng.nextInt() & 0xf), y + (rng.nextInt() & 0xf), 1, 1);
						}
					}
				}
			}

			if (mapOverlay != null && mapOverlay[index] > -1) {
				int columns = tileWidthB / 16;
				int offsetX = -(mapOverlay[index] % columns * 16);
				int offsetY = -(mapOverlay[index] / columns * 16);
				mapGraphics.drawImage(tileImages[levelTileIndex[1 + (levelNumber - 1 << 2)]], x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
			}
		} catch (Exception e) {
		}
	}

	private static final void redrawMap(Graphics g) {
		int scrollX = -(cameraObject.posX >> 8);
		int scrollY = -(cameraObject.posY >> 8);
		tileColStart = scrollX / 16;
		tileRowStart = scrollY / 16;
		int row = tileRowStart;
		int y = 0;
		for (; row < mapHeight && y < 112; row++, y += 16) {
			int rowBase = row * mapWidth;
			int col = tileColStart;
			int x = 0;
			for (; col < mapWidth && x < 144; col++, x += 16) {
				drawTile(col + rowBase, x, y);
			}
		}

		subTileX = scrollX % 16;
		subTileY = scrollY % 16;
		cameraObject.posX -= 0 - subTileX << 8;
		cameraObject.posY -= 0 - subTileY << 8;
		mapGraphics.setClip(0, 0, 144, 112);
		cameraObject.posX += 0 - subTileX << 8;
		cameraObject.posY += 0 - subTileY << 8;
		g.setClip(0, 0, 128, 96);
		g.drawImage(mapImage, 0 - subTileX, 0 - subTileY + 0, Graphics.TOP | Graphics.LEFT);
		mapOffsetX = scrollX;
		mapOffsetY = scrollY;
		mapDrawn = true;
	}

	/**
	 * Scrolls the cached map image by less than one tile, redrawing it fully otherwise.
	 */
	private static final void scrollMap(Graphics g) {
		int scrollX = -(cameraObject.posX >> 8);
		int scrollY = -(cameraObject.posY >> 8);
		int dx = scrollX - mapOffsetX;
		int dy = scrollY - mapOffsetY;
		if (mapDrawn && dx < 16 && dx > -16 && dy < 16 && dy > -16) {
			int shiftX = 0;
			int rowChanged = 0;
			int columnChanged = 0;
			if (dx != 0) {
				if (dx < 0) {
					if (subTileX + dx < 0) {
						if (tileColStart > 0) {
							tileColStart--;
							subTileX += 16 + dx;
							columnChanged = 1;
							shiftX = 16;
						}
					} else {
						subTileX += dx;
					}
				} else if (subTileX + dx > 15) {
					if (tileColStart < mapWidth - 1) {
						tileColStart++;
						subTileX += dx - 16;
						columnChanged = 1;
						shiftX = -16;
					}
				} else {
					subTileX += dx;
				}
			}

			if (dy != 0) {
				if (dy < 0) {
					if (subTileY + dy < 0) {
						if (tileRowStart > 0) {
							tileRowStart--;
							subTileY += 16 + dy;
							rowChanged = 1;
						}
					} else {
						subTileY += dy;
					}
				} else if (subTileY + dy > 15) {
					if (tileRowStart < mapHeight - 1) {
						tileRowStart++;
						subTileY += dy - 16;
						rowChanged = 1;
					}
				} else {
					subTileY += dy;
				}
			}

			if (columnChanged != 0 || rowChanged != 0) {
				if (rowChanged != 0) {
					if (dy > 0) {
						for (int y = 0; y < 96; y += 16) {
							mapGraphics.setClip(0, y, 144, 16);
							mapGraphics.drawImage(mapImage, shiftX, -16, Graphics.TOP | Graphics.LEFT);
						}
					} else {
						for (int y = 0; y < 96; y += 16) {
							mapGraphics.setClip(0, 96 - y, 144, 16);
							mapGraphics.drawImage(mapImage, shiftX, 16, Graphics.TOP | Graphics.LEFT);
						}
					}
				} else if (dx > 0) {
					for (int x = 0; x < 128; x += 16) {
						mapGraphics.setClip(x, 0, 16, 112);
						mapGraphics.drawImage(mapImage, -16, 0, Graphics.TOP | Graphics.LEFT);
					}
				} else {
					for (int x = 0; x < 128; x += 16) {
						mapGraphics.setClip(128 - x, 0, 16, 112);
						mapGraphics.drawImage(mapImage, 16, 0, Graphics.TOP | Graphics.LEFT);
					}
				}
			}

			cameraObject.posX -= 0 - subTileX << 8;
			cameraObject.posY -= 0 - subTileY << 8;
			if (columnChanged != 0) {
				if (dx < 0) {
					int row = tileRowStart;
					int y = 0;
					for (; y < 112 && row < mapHeight; row++, y += 16) {
						drawTile(tileColStart + row * mapWidth, 0, y);
					}
				} else if (tileColStart + 8 < mapWidth) {
					int row = tileRowStart;
					int y = 0;
					for (; y < 112 && row < mapHeight; row++, y += 16) {
						drawTile(tileColStart + 8 + row * mapWidth, 128, y);
					}
				}
			}

			if (rowChanged != 0) {
				if (dy < 0) {
					int col = tileColStart;
					int x = 0;
					for (; x < 144 && col < mapWidth; col++, x += 16) {
						drawTile(col + tileRowStart * mapWidth, x, 0);
					}
				} else if (tileRowStart + 6 < mapHeight) {
					int col = tileColStart;
					int x = 0;
					for (; x < 144 && col < mapWidth; col++, x += 16) {
						drawTile(col + (tileRowStart + 6) * mapWidth, x, 96);
					}
				}
			}

			cameraObject.posX += 0 - subTileX << 8;
			cameraObject.posY += 0 - subTileY << 8;
			g.setClip(0, 0, 128, 96);
			g.drawImage(mapImage, 0 - subTileX, 0 - subTileY + 0, Graphics.TOP | Graphics.LEFT);
			mapOffsetX = scrollX;
			mapOffsetY = scrollY;
			return;
		}

		redrawMap(g);
	}

	private final void drawWorld(Graphics g) {
		if (gameState == 9) {
			return;
		}

		int minX = -(mapWidth * 16 - 128 << 8);
		int minY = -(mapHeight * 16 - 96 << 8);
		if (cameraX > 0) {
			cameraX = 0;
		}

		if (cameraX < minX) {
			cameraX = minX;
		}

		if (cameraY > 0) {
			cameraY = 0;
		}

		if (cameraY < minY) {
			cameraY = minY;
		}

		if (!notStarted) {
			cameraObject.posX = (2 * cameraObject.posX + cameraX) / 3;
			cameraObject.posY = (2 * cameraObject.posY + cameraY) / 3;
			if (cameraObject.posX > 0) {
				cameraObject.posX = 0;
			}

			if (cameraObject.posX < minX) {
				cameraObject.posX = minX;
			}

			if (cameraObject.posY > 0) {
				cameraObject.posY = 0;
			}

			if (cameraObject.posY < minY) {
				cameraObject.posY = minY;
			}
		}

		scrollMap(g);
		g.setClip(0, 0, 128, 127);
		drawCounter = 0;
		// Layer 2 holds only the player object
		for (int layer = 0; layer < 4; layer++) {
			if (layer != 2) {
				for (int i = 0; i < objectCount; i++) {
					if (objects[i] != null && objects[i].group == layer && Actor.isClipFlagSet(objects[i], 0)) {
						objects[i].draw(g);
					}
				}
			} else if (objects[playerSlot] != null && Actor.isClipFlagSet(objects[playerSlot], 0)) {
				objects[playerSlot].draw(g);
			}
		}

		drawCounter = 0;
		if (player.animState == 16 && player.mode == 11) {
			int alpha = player.params[4] * 255 / 2;
			if (alpha > 255) {
				alpha = 255;
			}

			g.setColor(alpha << 24);
			g.fillRect(0, 0, 128, 128);
		}

		if (fadeAmount + fadeSpeed > 0) {
			if (fadeAmount + fadeSpeed < 16) {
				fadeAmount += fadeSpeed;
			}

			g.setClip(0, 0, 128, 128);
			g.setColor(0);
			g.fillRect(0, 0, 128, fadeAmount);
			g.fillRect(0, 96 - fadeAmount, 128, fadeAmount);
		}

		drawMiniHud(g);
	}

	private final void drawDialogPanel(Graphics g, int x, int y, int left, int right, int height, int mirror) {
		if ((mirror & 1) != 0) {
			x = 128 - x;
			int tmp = left;
			left = right;
			right = tmp;
		}
		g.setClip(0, 0, 128, 128);
		int boxLeft = x - left;
		int width = left + right;
		if (textFlags[activeText] == 7) {
			g.setColor(-16777216);
			g.fillRoundRect(boxLeft - 1 - 1 - 4, y - 1, width + 2 + 2, height + 2, 8, 8);
			g.setColor(-1);
			g.fillRoundRect(boxLeft - 1 - 4, y, width + 2, height, 8, 8);
		} else {
			int bx = 6;
			int bw = 108;
			g.setColor(-16777216);
			g.fillRoundRect(bx - 1 - 1, y - 1, bw + 2 + 2 + 8, height + 2, 8, 8);
			g.setColor(-1);
			g.fillRoundRect(bx - 1, y, bw + 2 + 8, height, 8, 8);
		}
	}

	final void drawDialogText(Graphics g) {
		String s = texts[activeText];
		int mirror = 0;
		int leftSide = 0;
		if (textFlags[activeText] <= 1) {
			leftSide = 1;
		}

		if (leftSide == 0) {
			mirror = 1;
		}
		int lines = 1;
		int len = s.length();
		for (int i = 0; i < len; i++) {
			if (s.charAt(i) == '\n') {
				++lines;
			}
		}
		hudDrawn = 0;
		if (dialogScroll == 2) {
			drawDialogPanel(g, 33, 97 - getLineHeight() * lines, 12, 13, -6 + getLineHeight() * lines, textFlags[activeText]);
		} else if (dialogScroll == 3) {
			drawDialogPanel(g, 33, 89 - getLineHeight() * lines, 24, 61, getLineHeight() * lines, mirror);
		} else if (dialogScroll > 3 && textFlags[activeText] != 7) {
			drawDialogPanel(g, 33, 82 - getLineHeight() * lines, 29, 83, getLineHeight() + getLineHeight() * lines, mirror);
		}

		int baseY = 88 - dialogHeight;
		
		g.setClip(0, 0, 128, 128);
		if (dialogScroll > 3 * dialogHeight / 4 && textFlags[activeText] != 7) {
			SpriteBank.get(8).drawSprite(g, 42, leftSide != 0 ? 24 : 104, 1 + baseY + 4 + getLineHeight() + dialogScroll,
					leftSide != 0 ? 0 : 16777216);
		}

		if (dialogScroll > 4 && textFlags[activeText] != 7) {
			int textY = 95 - (8 + getLineHeight() * lines);
			textColorIndex = 1;
			drawText(g, s, 64, textY, Graphics.TOP | Graphics.HCENTER);
		}

		if (textFlags[activeText] == 7) {
			int textY;
			g.setClip(0, 0, 128, 128);
			textColorIndex = 1;
			if (lines >= 3) {
				drawDialogPanel(g, 33, 23 - 7 * lines, 29, 83, 6 + 7 * lines, mirror);
				textY = 34 - ((getLineHeight() == 7 ? 7 : 5) + getLineHeight() * lines);
			} else if (lines == 1) {
				drawDialogPanel(g, 33, 20 - 13 * lines, 29, 83, getLineHeight() + getLineHeight() * lines, mirror);
				textY = 32 - (7 + 13 * lines);
			} else {
				drawDialogPanel(g, 33, 20 - getLineHeight() * lines, 29, 83, getLineHeight() + getLineHeight() * lines, mirror);

				textY = 32 - (7 + getLineHeight() * lines);
			}

			drawText(g, s, 64, textY, Graphics.TOP | Graphics.HCENTER);
		}
	}

	private final void drawMiniHud(Graphics g) {
		if (hudDrawn == 0) {
			this.getGraphics().drawLine(0, 0, 129, 0);
			this.getGraphics().drawLine(129, 0, 129, 129);
			this.getGraphics().drawLine(0, 129, 129, 129);
			this.getGraphics().drawLine(0, 0, 0, 129);
			hudBank = SpriteBank.get(9);
			hudDrawn = 1;
			Graphics hudGraphics = hudImage.getGraphics();
			hudGraphics.setClip(0, 0, 128, 32);
			hudGraphics.setColor(11277084);
			hudGraphics.fillRect(0, 0, 128, 32);
			hudBank.spritePalette = 0;
			hudBank.drawSprite(hudGraphics, 30, 14, 30, 0);
			hudBank.drawSprite(hudGraphics, 30, 61, 30, 0);
			hudBank.drawSprite(hudGraphics, 36, 108, 30, 0);
			hudBank.drawSprite(hudGraphics, 66, 124, 30, 0);
			hudBank.drawSprite(hudGraphics, (7 + weaponIndex) * 6, 64, 28, 0);

			for (int n = 0; n < 5; n++) {
				if (n >= hero.timer) {
					hudBank.spritePalette = 1;
				}

				hudBank.drawSprite(hudGraphics, n * 6, 24, 30, 0);
			}

			hudBank.spritePalette = 0;
			SpriteBank.get(10).drawSprite(hudGraphics, 0, 12, 31, 0);
			if (weaponIndex == 0) {
				SpriteBank.get(7).drawSprite(hudGraphics, 78, 54, 20, 0);
			} else {
				SpriteBank.get(7).drawSprite(hudGraphics, (1 + weaponIndex) * 12, 54, 20, 0);
			}

			if (hudIconOffset >= 0) {
				SpriteBank.get(13).drawSprite(hudGraphics, hudIconOffset, 109, 17, 0);
			}

			hudGraphics.setColor(6164498);
			hudGraphics.fillRect(78, 8, 16, 7);
			hudGraphics.fillRect(106, 19, 12, 7);
			SpriteBank.get(10).drawSprite(hudGraphics, 12, 98, 19, 0);
			textColorIndex = 5;
			drawText(hudGraphics, "X " + livesLeft, 107, 20, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 96, 128, 32);
			if (dialogState == 1) {
				drawSpeakerIcon(hudGraphics);
				if (textFlags[activeText] == 7) {
					drawDialogText(hudGraphics);
				}
			}
		}

		g.setClip(0, 96, 128, 32);
		g.drawImage(hudImage, 0, 96, Graphics.TOP | Graphics.LEFT);
		if (dialogState != 1 || textFlags[activeText] != 7) {
			textColorIndex = 5;
			if (ammo[weaponIndex] > 99) {
				ammo[weaponIndex] = 99;
			}

			if (ammo[weaponIndex] == -1) {
				drawText(g, "X {", 79, 105, Graphics.TOP | Graphics.LEFT);
			} else if (ammo[weaponIndex] >= 10) {
				drawText(g, "X " + ammo[weaponIndex], 79, 105, Graphics.TOP | Graphics.LEFT);
			} else {
				drawText(g, "X 0" + ammo[weaponIndex], 79, 105, Graphics.TOP | Graphics.LEFT);
			}

			textColorIndex = 4;
		}
	}

	static final void drawSpeakerIcon(Graphics g)
	{
		if (activeText > textFlags.length) {
			return;
		}
		if (textFlags[activeText] == 2) {
			SpriteBank.get(10).drawSprite(g, 6, 144 - 32 * dialogScroll / dialogHeight, 31, 0);
		} else if (textFlags[activeText] > 2 && textFlags[activeText] < 6) {
			SpriteBank.get(11).drawSprite(g, (textFlags[activeText] - 3) * 6, 144 - 32 * dialogScroll / dialogHeight + 3, 31, 0);
		}
	}

	protected void keyPressed(int code) {
		if (inputLock > 0) {
			return;
		}

		lastKey = code;
		heldKeys = keyToMask(code); 
	}

	protected void keyRepeated(int code) {
		if (inputLock > 0) {
			return;
		}

		heldKeys = keyToMask(code);
	}

	protected void keyReleased(int code) {
		if ((prevKeys & keyToMask(code)) != 0) {
			heldKeys = heldKeys & ~keyToMask(code);
		} else {
			pendingReleases |= keyToMask(code);
		}

	}

	private static final int keyToMask(int code) {
		switch (code) {
			case -62: {
				return 16;
			}
			case -61: {
				return 8;
			}
			case -60: {
				return 4;
			}
			case -59: {
				return 2;
			}
			case -26: {
				return 1;
			}
			case -4: {
				return 256;
			}
			case -1: {
				return 128;
			}
			case KEY_POUND: {
				return 4194304;
			}
			case KEY_STAR: {
				return 2097152;
			}
			case KEY_NUM0: {
				return 2048;
			}
			case KEY_NUM1: {
				return 4096;
			}
			case KEY_NUM2: {
				return 8192;
			}
			case KEY_NUM3: {
				return 16384;
			}
			case KEY_NUM4: {
				return 32768;
			}
			case KEY_NUM5: {
				return 65536;
			}
			case KEY_NUM6: {
				return 131072;
			}
			case KEY_NUM7: {
				return 262144;
			}
			case KEY_NUM8: {
				return 524288;
			}
			case KEY_NUM9: {
				return 1048576;
			}
			default: {
				return 0;
			}
		}
	}

	public void startDisplay() {
		
		if (notStarted) {
			notStarted = false;
			Display.getDisplay(MainMidlet.midlet).setCurrent(this);
			this.setFullScreenMode(true);
			
		}
		this.repaint();
	}

	protected void showNotify() {
		hideNotify();
		paused = false;
	}

	protected void hideNotify() {
		paused = true;
		if (gameState == 0 || gameState == 18 || gameState == 20 || gameState == 5) {
			menuIndex = 0;
			stateTimer = 0;
			gameState = 5;
			hudDrawn = 0;
			moveLocked = false;
			dialogOpen = false;
			dialogState = 0;
		} else if (gameState == 3 || gameState == 10 || gameState == 17 || gameState == 4) {
			stateTimer = 0;
			hudDrawn = 0;
		} else if (gameState == 6) {
			stateTimer &= -64;
		}
	}

	static final void waitUntil(long untilMs) {
		while (System.currentTimeMillis() - lastTickMs < untilMs)
			Thread.yield();
	}

	public void run() {
		gameState = 22;
		frameCount = 0;
		this.getGraphics().drawLine(0, 0, 129, 0);
		this.getGraphics().drawLine(129, 0, 129, 129);
		this.getGraphics().drawLine(0, 129, 129, 129);
		this.getGraphics().drawLine(0, 0, 0, 129);
		SpriteBank.sprites = new SpriteBank[23];
		loadIntroBank();

		long startMs = System.currentTimeMillis();
		gameState = 22;

		while (introFrame < 143) {
			try {
				renderFrame(backGraphics);
				this.flushGraphics();
				introFrame++ ;
				do {
					Thread.yield();
				} while (System.currentTimeMillis() - startMs < 20);
				startMs = System.currentTimeMillis();
				
			} catch (Exception e) {
			}
		}

		gameState = 8;

		while (gameState != -1) {
			if (paused) {
				Thread.yield();
			} else {								
				try {			
					Thread.yield();
					if (inputLock > 0) {
						inputLock--;
					}								
					long nowMs = System.currentTimeMillis();
					if (timerPending) {
						int delta = (int) (nowMs - lastTickMs);
						objectCounters[5] += delta;
						timerPending = false;
					}		
					lastTickMs = nowMs;
					if (!notStarted) {
						renderFrame(backGraphics);
						this.flushGraphics();
					}					
					if (gameState == 8) {
						waitUntil(50L);
					} else {
						waitUntil(111L);				
					}
					frameCount++ ;				
				} catch (Exception e) {
				}
			}
		}

		persistRecord(true);
		stopAllPlayers();
		MainMidlet.midlet.destroyApp(true);
	}

	public final void renderFrame(Graphics g) {
		pressedKeys = ~prevKeys & heldKeys;
		releasedKeys = prevKeys & ~heldKeys;
		prevKeys = heldKeys;
		if (notStarted)
			return;
		drawCurrentState(g);
		g.setColor(100, 100, 100);
		if (pendingReleases != 0) {
			heldKeys = 0;
		}
		pendingReleases = 0;
		this.getGraphics().drawImage(backBuffer, 1, 1, 0);
	}

	private static final void loadFont() {
		try {
			loadIndex("/d");
			byte[] data = readEntry(0);
			System.arraycopy(data, 0, fontData, 0, 768);
			System.arraycopy(data, 768, fontWidths, 0, 96);
			System.arraycopy(data, 864, fontHeights, 0, 96);

			for (int n = 0; n < 6; n++) {
				byte[] image = readEntry(1 + n);
				fontImages[n] = Image.createImage(image, 0, resourceSizes[1 + n]);
			}
		} catch (Exception e) {
			System.out.println(" err init font " + e);
		}

	}

	private static final int translateChar(int c) {
		switch (2) {
			case 4: {
				switch (c) {
					case 196: {
						return 37;
					}
					case 214: {
						return 94;
					}
					case 220: {
						return 42;
					}
					case 228: {
						return 38;
					}
					case 252: {
						return 36;
					}
					default: {
						return c;
					}
				}
			}
			case 5: {
				switch (c) {
					case 161: {
						return 96;
					}
					case 191: {
						return 126;
					}
					case 193: {
						return 36;
					}
					case 201: {
						return 37;
					}
					case 205: {
						return 38;
					}
					case 209: {
						return 127;
					}
					case 211: {
						return 42;
					}
					case 218: {
						return 92;
					}
					case 225: {
						return 95;
					}
					case 237: {
						return 35;
					}
					case 250: {
						return 94;
					}
					default: {
						return c;
					}
				}
			}
			default: {
				return c;
			}
		}
	}

	private static final int getCharOffset(int c) {
		switch (2) {
			case 4: {
				switch (c) {
					case 196: {
						return 2;
					}
					case 214: {
						return 2;
					}
					case 220: {
						return 2;
					}
					default: {
						return 0;
					}
				}
			}
			case 5: {
				switch (c) {
					case 161: {
						return 0;
					}
					case 191: {
						return 0;
					}
					case 193: {
						return 1;
					}
					case 201: {
						return 1;
					}
					case 205: {
						return 1;
					}
					case 209: {
						return 1;
					}
					case 211: {
						return 0;
					}
					case 218: {
						return 1;
					}
					case 225: {
						return 0;
					}
					case 237: {
						return 0;
					}
					case 250: {
						return 0;
					}
					default: {
						return 0;
					}
				}
			}
			default: {
				return 0;
			}
		}
	}

	static final int getLineHeight() {
		switch (2) {
			case 4:
			case 5: {
				return 8;
			}
			default: {
				return 7;
			}
		}
	}

	/**
	 * Draws text with the bitmap font; control characters 1-3 switch the font colour.
	 */
	private static final void drawText(Graphics g, String s, int x, int y, int flags) {		
		int width = 0;
		int height = getLineHeight();
		int cx = x;
		int cy = y;
		short savedColor = textColorIndex;
		int i;
		for (i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\n') {
				height += getLineHeight();
			} else if (height == getLineHeight()) {
				if (c == ' ') {
					width += 3;
				} else if (c >= ' ') {
					int glyph = translateChar(c);
					width += fontWidths[glyph - 32] + 1;
				}
			}
		}

		if ((flags & Graphics.RIGHT) != 0) {
			cx -= width - 1;
		} else if ((flags & Graphics.HCENTER) != 0) {
			cx -= width / 2;
		}

		if ((flags & Graphics.BOTTOM) != 0) {
			cy -= height;
		} else if ((flags & Graphics.VCENTER) != 0) {
			cy -= height / 2;
		}

		for (i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == ' ') {
				cx += 3;
			} else if (c == '\n') {
				cx = x;
				int lineWidth = 0;

				for (int j = i + 1; j < s.length(); j++) {
					int glyph = translateChar(s.charAt(j));
					if (glyph == 10) {
						break;
					}

					if (glyph == 32) {
						lineWidth += 3;
					} else if (glyph >= 32) {
						lineWidth += fontWidths[glyph - 32] + 1;
					}
				}

				if ((flags & Graphics.RIGHT) != 0) {
					cx -= lineWidth - 1;
				} else if ((flags & Graphics.HCENTER) != 0) {
					cx -= lineWidth / 2;
				}

				cy += getLineHeight();
			} else if (c < ' ') {
				switch (c) {
					case '\u0001': {
						textColorIndex = 5;
						break;
					}
					case '\u0002': {
						textColorIndex = 4;
						break;
					}
					case '\u0003': {
						textColorIndex = 2;
						break;
					}
					default: {
						break;
					}
				}
			} else {
				int offsetY = getCharOffset(c);
				int glyph = translateChar(c);
				glyph -= 32;
				byte glyphWidth = fontWidths[glyph];
				if (glyphWidth == 0) {
					System.out.println(glyph);
				} else {
					byte glyphHeight = fontHeights[glyph];
					if (glyphHeight == 0) {
						System.out.println(glyph);
					} else {
						g.setClip(cx, cy - offsetY, glyphWidth, glyphHeight);
						g.drawImage(fontImages[textColorIndex], cx - glyph % 16 * 8, cy - glyph / 16 * 8 - offsetY,
								Graphics.TOP | Graphics.LEFT);
						cx += glyphWidth + 1;
					}
				}
			}
		}
		textColorIndex = savedColor;
	}

	final void loadAllMusic() {
		for (int n = 0; n < 10; n++) {
			try {
				String path = "/" + n + ".mid";					
				playerStreams[n] = "a".getClass().getResourceAsStream(path);
				players[n] = Manager.createPlayer(playerStreams[n], "audio/midi");
				players[n].realize();
				players[n].prefetch();
			} catch (IOException e) {
				System.out.println("playSound(): I/O error");
			} catch (MediaException e) {
				System.out.println("playSound(): media error");
			}
		}

	}

	static final void playTrack(int track) {
		if (!soundOn) {
			return;
		}
		if (currentTrack == track && track == 4) {				
			return;
		}
		
		try {
			int busy = 0;

			while (busy != 0) {
				busy = 0;

				for (int slot = 0; slot < 10; slot++) {
					if (players[slot].getState() == Player.STARTED) {
						if (track != 3 && track != 4) {
							return;
						}

						busy = 1;
					}
				}
			}

			players[track].close();
			playerStreams[track].close();
			players[track] = null;

			if (players[track] == null) {
				String path = "/" + track + ".mid";
				playerStreams[track] = "a".getClass().getResourceAsStream(path);
				players[track] = Manager.createPlayer(playerStreams[track], "audio/midi");
				players[track].realize();
				players[track].prefetch();
			}
			currentTrack = track;
			
			VolumeControl volume = (VolumeControl) players[track].getControl("VolumeControl");
			volume.setLevel(track == 2 ? 100 : 53);
			players[track].start();				
		} catch (IOException e) {
		} catch (MediaException e) {
		}
	}

	public synchronized void playerUpdate(Player player, String event, Object data) {
		if (event == PlayerListener.STARTED) {
			this.playing = true;
		} else if (event == PlayerListener.STOPPED || event == PlayerListener.END_OF_MEDIA) {
			this.playing = false;
		}
	}

	public synchronized void stopAllPlayers()
	{
		for (int n = 0; n < 10; n++) {
			if (players[n] != null) {
				players[n].close();
				players[n] = null;
			}
		}
	}

	private static final void loadSpritePack(int slot, String path) {
		loadIndex(path);

		try {
			SpriteBank.sprites[slot] = new SpriteBank(slot);
			SpriteBank.sprites[slot].loadFrames(0, 1);
			SpriteBank.sprites[slot].index = slot;
		} catch (Exception e) {
		}

	}

	private static final void loadIntroBank() {			
		loadIndex("/s");
		try {
			SpriteBank.sprites[19] = new SpriteBank(19);
			SpriteBank.sprites[19].loadFrames(19, 20);
			SpriteBank.sprites[19].index = 19;
		} catch (Exception e) {
		}
	}
}
