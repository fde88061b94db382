import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import lib.TextBox;

// Menu and game-screen controller: menu state, saving and loading of progress and scores
// through record stores, and the setup of the menu for a given state.
public class MenuScreen implements Runnable, CommandListener {

	public static Menu gameData = null;
	public static Menu levelScreen = null;
	public static Menu playScreen = null;
	public static Menu gameState = null;
	public static Menu helpScreen = null;
	public static Menu currentScreen;
	public boolean isShowAni;
	private Image[] loadingAni=new Image[6];
	private int loadingAniTime;
	public int selectedItem;
	private int itemCount;
	private int itemOffset;
	private static boolean isPaused;
	private static boolean keyLocked;
	private static int keyCode;
	private int frameCount;
	private static String[] menuLabels;
	private static String[] optionLabels;
	private static int menuX;
	private static int menuY;
	private static int menuWidth;
	private static int menuHeight;
	private static int menuStep;
	public static int menuIndex;
	private static boolean menuChanged;
	private static boolean menuReady;
	private static int titleSlideX;
	public static byte currentMode;
	public static boolean inGame;
	private static boolean fixedListPos;
	public static boolean needRepaint;
	public static boolean returningToMenu;
	private static String[] infoLines;
	public static Font menuFont;
	public static Font smallFont;
	private static byte[] optionValues;
	public static byte lineHeight;
	public static byte lineSpacing;
	private static byte[] optionStates;
	private static int[] itemPositions;
	private static int[] itemWidths;
	private static byte optionCount;
	private static String[] mapNames;
	private static byte[][] teamSlots;
	private static byte[] playerTypes;
	private static byte[] playerTeams;
	private static byte[] playerWeapons;
	private static byte[] playerSkills;
	private static Sprite cursorSprite;
	private static boolean settingsOpen;
	private static boolean settingsChanged;
	private static Sprite selectFrame0Sprite;
	private static Sprite volumeTitleSprite;
	private static Sprite soundSprite;
	private static Sprite volumeBarSprite;
	private static Sprite volumeLevelSprite;
	private static Sprite infoSprite;
	private static Sprite weaponLevelSprite;
	private static Sprite confirmSprite;
	private static Sprite backSprite;
	private boolean confirmPressed = false;
	public static Sprite shopSprite;
	private static Sprite weaponSelectedSprite;
	private static Sprite weaponBackgroundSprite;
	private static Image infoUseImage;
	private static Image arrowsImage;
	private static int arrowX;
	private static int arrowY;
	static boolean arrowVisible;
	private static boolean arrowBlink;
	private static int blinkTimer;
	static int blinkStep;
	private static Sprite selectFrame1Sprite;
	private static Sprite modeSelectSprite;
	private static Sprite rankingSprite;
	private static Sprite storyTitleSprite;
	private static Sprite menuTitleSprite;
	private static Sprite characterSelectSprite;
	private int settingIndex = 0;
	private boolean firstShow = true;
	private boolean editing = false;
	private boolean valueChanged = false;
	private String[][] leaderStats = {{"Brightfern", "B. th\u01b0\u1eddng", "B. th\u01b0\u1eddng"},
			{"moleburrow", "Cao", "Ch\u1eadm"}, {"Sir Pell", "Th\u1ea5p", "Nhanh"},
			{"Th\u01b0\u1edbc si\u1ebft", "Cao", "B. th\u01b0\u1eddng"},
			{"Th\u1ee5y d\u1ea1", "B. th\u01b0\u1eddng", "Ch\u1eadm"}, {"Kh\u00f4ng", "Kh\u00f4ng", "Kh\u00f4ng"}};
	private Font titleFont;
	private int settingX = 0;
	private int settingY = 0;
	private int settingWidth = 0;
	private int settingHeight = 0;
	private static Sprite levelSelectSprite;
	private boolean levelChosen = false;
	private int levelIndex = 0;
	private int levelX = 0;
	private int levelY = 0;
	private int levelScroll = 0;
	private static Sprite modeTitleSprite;
	private int modeIndex = 0;
	private int modeX = 0;
	private int modeY = 0;
	private static Sprite settingsSprite;
	private static Sprite victoryTitleSprite;
	private static Sprite timeTitleSprite;
	private static Sprite mapTitleSprite;
	private boolean mapChosen = false;
	private int mapIndex = 0;
	private int mapX = 0;
	private int mapY = 0;
	private int mapScroll = 0;
	private int victoryIndex = 0;
	private int timeIndex = 0;
	private String[][] mapLabels = {{"", "", "", ""}, {GameText.getText(96), GameText.getText(81), GameText.getText(82), GameText.getText(83)},
			{"R\u1eebng r\u1eadm", "Cao nguy\u00ean", "\u0110\u00e1y bi\u1ec3n", "T\u1ed5ng b\u1ed9"}};
	private static Sprite areaTitleSprite;
	private static Sprite teamTitleSprite;
	private static Sprite joinTitleSprite;
	private boolean teamChosen = false;
	private int teamIndex = 0;
	private int teamX = 0;
	private int teamY = 0;
	private int teamScroll = 0;
	private int joinIndex = 0;
	static boolean teamReady;
	static byte teamCount;
	private Image leftPanelImage;
	private Image rightPanelImage;
	private String deathmatchText = "Ti\u00eau di\u1ec7t \u0111\u1ed9i kia, s\u1ed1 l\u01b0\u1ee3ng quy\u1ebft \u0111\u1ecbnh th\u1eafng b\u1ea1i. (R\u1ea5t vui !)                \n";
	private String captureFlagText = "C\u01b0\u1edbp l\u1ea5y c\u1edd c\u1ee7a \u0111\u1ed1i ph\u01b0\u01a1ng, s\u1ed1 l\u01b0\u1ee3ng quy\u1ebft \u0111\u1ecbnh th\u1eafng b\u1ea1i .                 \n";
	private String controlPointText = "Chi\u1ebfm l\u0129nh nh\u1eefng \u0111i\u1ec3m kh\u1ed1ng ch\u1ebf \u0111\u1ec3 l\u1ea5y \u0111\u01b0\u1ee3c n\u0103ng l\u01b0\u1ee3ng.                     \n";
	private Image[] logoImages;
	private int logoIndex;
	private static int logoCount;
	private static boolean logoDone;
	public static byte gameMode;
	private static boolean levelsLoaded;
	public boolean exiting;
	private static int totalStages;
	private static String[] stageNames;
	private static String[] recordTitles;
	private static String[] recordDates;
	private static String[] recordStages;
	private static long[] scoresB;
	private static long[] scoresA;
	private static byte audioVolume;
	private static byte displayMode;
	private static boolean recordsValid;
	private static byte playerLevel;
	private static String userName;
	private static String userTitle;
	private static boolean saveRecords;
	public static byte menuCursorX;
	public static byte menuCursorY;
	public static byte selectedStage;
	public static byte[] levelSelections;
	private static byte[][] stageLevels;
	public static GameController controller;
	private static byte pendingMode;
	private static byte pendingLevel;
	private static String inputText;
	private static String inputTitle;
	private static boolean inputActive;
	public static byte inputResult;
	private static byte currentRole;
	private static String lastSaveDate;
	public static int finishStage;
	private static boolean hasContinue;
	private static Sprite continueSprite;
	public static Sprite loadingSprite;
	public static boolean loadingDone;
	public static long loadingStartTime;
	private static boolean timerRunning;
	private static long timerStart;
	private static byte roundTime;
	private static byte roundLimit;
	private static byte killLimit;
	private static byte flagLimit;
	private static byte pointLimit;
	private static byte teamSize;
	private static byte botLevel;
	private static byte mapId;
	private static boolean friendlyFire;
	private static boolean autoBalance;
	private static boolean showHints;
	private static String playerTag;
	private static String roomTitle;
	private static byte resumeState;
	private static boolean showTalk;
	private static byte[] unlockFlags;
	private static int[] unlockCosts;
	private static byte unlockIndex;
	private static int coins;
	private static byte selectedRole;
	private static TextBox nameInput;
	private static boolean newSaveFlag;
	private static Command okCommand;
	private static Command cancelCommand;
	private static int inputMaxLength;
	private static long pauseStart;
	private static long pauseTotal;
	private static boolean pauseRequested;
	public static int viewX;
	public static int viewY;
	private static byte listPos;
	private static GameText titleText;
	private static GameText bodyText;
	private static GameText helpText;
	private static GameText creditsText;
	private static boolean textLoaded;
	private static boolean textScrolling;
	private byte textPage;
	private boolean textEnd;
	public static int screenWidth;
	public static int screenHeight;
	public byte state = -1;
	public static  Sprite menuBackground;
	private Sprite[] menuSprites;
	private Sprite[] iconSprites;
	private Sprite focusSprite;
	private short[] loadingParticleX;
	private byte[] loadingParticleAlpha;
	private byte[] loadingParticleY;
	private byte[] particleSize;
	public int fontHeight;
	private boolean showTitle;
	private boolean showText;
	private int showTitletye = 5;
	private int titleType = 1;
	public byte titleHeight = 20;
	public boolean isMenuBg;
	private byte[] layoutFlags;
	private String[] itemNames;
	private String[][] itemTexts;
	private Sprite[] spriteList;
	public Sprite[] menuIcons;
	private static Image menuImage;
	private int[] widthList;
	private byte selectedSlot = -1;
	private byte slotCount;
	private int listTop;
	private int listLeft;
	private int listWidth;
	private int listHeight;
	private int rowHeight;
	private int visibleRows;
	private int firstRow;
	private int scrollDelay = 50;
	private int scrollTimer;
	private boolean scrolling;
	private int scrollPos;
	private int scrollMax;
	private int scrollStep;
	private String tipText;
	private boolean tipVisible;
	private int tipX;
	private int tipWidth;
	private boolean scoreSet;
	private int scoreRank;
	private byte tabIndex = 0;
	private int tabCount;
	private int tabWidth;
	private long lastTypedTime;
	private String fullText;
	private String typedText = "";
	private char cursorChar = ' ';
	private int lineNumber;
	private byte[] textSpeeds;
	private String[] textLines;
	private int maxDisplayLine;
	private boolean textComplete;
	private long lastLineTime;
	private String[] helpItems;
	private int helpPage;
	private int helpPageCount;
	private int helpScroll;
	private long lastKeyTime;
	private boolean keyEnabled = true;
	private int arrowClip;
	private byte direction = 1;
	public boolean last = true;
	private long lastFrameTime;
	private Sprite charBoardSprite;
	private Image qqGameImage;
	private static int iconRow;
	private static int[] iconOffsets;
	private static String[] creditLines;
	private static StringBuffer textBuffer;
	private int[] slideDistance;
	private int[] slideDuration;
	private int[] offsetX;
	private int[] slideSteps;
	private int[] slideDelay;
	private int groundHeight;
	private int waterLevel1;
	int waterLevel2;
	private int waterLevel3;
	private int waterLevel4;
	int displaySpeed;
	private int[] dropOffset = new int[5];
	private long lastDropTime;
	public static boolean gogameStart;
	private Image loadImageA;
	private Image loadImageB;
	private static int loadingTerrainNum;
	private static int nowLoadingMenu;
	private static DataInputStream loadRes_dis;
	private static String[] menuTitles;
	private static int[] menuYPositions;
	private static int[] menuHeights;
	private static boolean menuLoaded;
	private static int menuCount;

	static {
		Static.regClass(10);
		cinitclone();
	}

	public void stop(){
		exiting=true;
	}
	/**
	 * Resume states 1 and 8 return to menu 0. State 2 turns on the talk display before opening
	 * menu 13. Any other state leaves the screen unchanged.
	 */
	private void bgm(){
		switch(resumeState){
		case 1:
		case 8:
			initMenu((byte) 0, false);
			return;
		case 2:
			showTalk=true;
			initMenu((byte) 13, false);
			break;
		default:
			break;
		}
	}
	/**
	 * Writes the stage list as one record: a count byte, then four UTF strings per stage in the
	 * order date, name, title, stage. loadLevels reads the same order, so both must change
	 * together.
	 */
	private static void saveLevels() {
		RecordStore rs = null;
		try {
			rs = lib.RecordStore.apenRecordStore("levels", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos;
			(dos = new DataOutputStream(baos)).writeByte(totalStages);
			if (totalStages > 0) {
				for (int i = 0; i < totalStages; i++) {
					dos.writeUTF(recordDates[i]);
					dos.writeUTF(stageNames[i]);
					dos.writeUTF(recordTitles[i]);
					dos.writeUTF(recordStages[i]);
				}
			}
			byte[] b = baos.toByteArray();
			// An empty store gets its first record through addRecord, which makes it record 1.
			// After that, record 1 is overwritten in place, so the list always lives in record 1.
			if ((rs.getNumRecords()) <= 0) {
				rs.addRecord(b, 0, b.length);
			}
			else {
				rs.setRecord(1, b, 0, b.length);
			}
			rs.closeRecordStore();
		}
		catch (Exception e2) {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			}
			catch (Exception e3) {
			}
		}
	}
	/**
	 * Reads record 1 of "levels" in the layout written by saveLevels. A missing store or an empty
	 * one is treated the same as a read error.
	 */
	private static void loadLevels() {
		RecordStore rs = null;
		try {
			if ((rs = lib.RecordStore.apenRecordStore("levels", false)) == null) {
				throw new Exception();
			}
			if (rs.getNumRecords() <= 0) {
				throw new Exception();
			}
			byte[] buf = rs.getRecord(1);
			DataInputStream dis;
			// A count of zero or less leaves the four stage arrays untouched, so they keep
			// whatever they held before.
			if ((totalStages = (dis = new DataInputStream(new ByteArrayInputStream(buf)))
					.readByte()) > 0) {
				stageNames = new String[totalStages];
				recordTitles = new String[totalStages];
				recordDates = new String[totalStages];
				recordStages = new String[totalStages];
				for (int i = 0; i < totalStages; i++) {
					recordDates[i] = dis.readUTF();
					stageNames[i] = dis.readUTF();
					recordTitles[i] = dis.readUTF();
					recordStages[i] = dis.readUTF();
				}
			}
			rs.closeRecordStore();
		}
		catch (Exception e2) {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				}
				catch (Exception e) {
				}
			}
			// the store is unreadable: drop it and write a fresh one
			try {
				lib.RecordStore.aeleteRecordStore("levels");
			}
			catch (Exception e) {
			}
			MenuScreen.saveLevels();
			return;
		}
	}
	/**
	 * Expects exactly four records: 1 is settings, 2 and 3 are the score tables, and 4 is the
	 * stage data. Any other count counts as corrupt, and the store is reset to defaults.
	 */
	public final static void loadProgress() {
		RecordStore rs = null;
		try {
			if ((rs = lib.RecordStore.apenRecordStore("all", false)) == null) {
				throw new Exception();
			}
			if (rs.getNumRecords() != 4) {
				throw new Exception();
			}
			// record 1: settings, 2 and 3: score tables, 4: stage data
			byte[] buf = rs.getRecord(1);
			DataInputStream dis;
			DeviceInfo.deviceType = (dis = new DataInputStream(
					new ByteArrayInputStream(buf))).readByte();
			byte flag;
			// One byte carries two settings. The low two bits hold audioVolume (0 to 3), and bit
			// value 16 holds displayMode. For example, 0x12 gives volume 2 and displayMode 16.
			// saveSettings packs them back with OR, so they must never overlap.
			audioVolume = (byte) ((flag = dis.readByte()) & 3);
			displayMode = (byte) (flag & 16);
			listPos = dis.readByte();
			currentRole = dis.readByte();
			selectedRole = dis.readByte();
			playerLevel = dis.readByte();
			userName = dis.readUTF();
			userTitle = dis.readUTF();
			Sprite.soundEnabled = dis.readBoolean();
			// A marker byte of 1 means a save date string follows. Any other value means no date
			// was written, and newSaveFlag keeps its current value.
			if (dis.readByte() == 1) {
				newSaveFlag = true;
				lastSaveDate = dis.readUTF();
			}
			finishStage = dis.readByte();
			iconRow = dis.readByte();
			buf = rs.getRecord(2);
			MenuScreen.loadScores(buf, false);
			buf = rs.getRecord(3);
			MenuScreen.loadScores(buf, true);
			buf = rs.getRecord(4);
			DataInputStream dis2;
			(dis2 = new DataInputStream(new ByteArrayInputStream(buf)))
					.read(stageLevels[0]);
			dis2.read(stageLevels[1]);
			dis2.read(stageLevels[2]);
			menuCursorX = dis2.readByte();
			menuCursorY = dis2.readByte();
			rs.closeRecordStore();
		}
		catch (Exception e2) {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			}
			catch (Exception e) {
			}
			recordsValid = false;
			try {
				lib.RecordStore.aeleteRecordStore("all");
			}
			catch (Exception e) {
			}
			// default stage selections, copied into every slot
			levelSelections[0] = 0;
			levelSelections[2] = 1;
			levelSelections[4] = 1;
			levelSelections[6] = 1;
			levelSelections[1] = 1;
			levelSelections[3] = 2;
			levelSelections[5] = 3;
			levelSelections[7] = 4;
			// The same default pairs are copied into all three stageLevels rows. Each row must be
			// at least as long as levelSelections.
			System.arraycopy(levelSelections, 0, stageLevels[0], 0,
					levelSelections.length);
			System.arraycopy(levelSelections, 0, stageLevels[1], 0,
					levelSelections.length);
			System.arraycopy(levelSelections, 0, stageLevels[2], 0,
					levelSelections.length);
			saveProgress();
			return;
		}
	}
	/**
	 * Builds record 1. The field order must match the reads in loadProgress exactly, because the
	 * record has no field tags.
	 */
	private static byte[] saveSettings() throws IOException {
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		(dos = new DataOutputStream(baos = new ByteArrayOutputStream()))
				.writeByte(DeviceInfo.deviceType);
		dos.writeByte(audioVolume | displayMode);
		dos.writeByte(listPos);
		dos.writeByte(currentRole);
		dos.writeByte(selectedRole);
		dos.writeByte(playerLevel);
		dos.writeUTF(userName);
		dos.writeUTF(userTitle);
		dos.writeBoolean(Sprite.soundEnabled);
		// The date is written only after a marker byte of 1, so lastSaveDate may be unset whenever
		// newSaveFlag is false.
		if (newSaveFlag) {
			dos.writeByte(1);
			dos.writeUTF(lastSaveDate);
		}
		else {
			dos.writeByte(0);
		}
		dos.writeByte(finishStage);
		dos.writeByte(iconRow);
		return baos.toByteArray();
	}
	/**
	 * Inserts the pending score into the chosen top-10 table, which is sorted highest first. The
	 * pending score is cleared first, so it cannot be recorded twice.
	 */
	public static void recordScore(boolean flag) {
		long score = GameRound.mainCharacter;
		GameRound.mainCharacter = 0;
		boolean saveFlag = false;
		long[] list = flag ? scoresB : scoresA;
		for (int i = 0; i < 10; i++) {
			// Only the first entry strictly lower than the score takes it, and a tie keeps the
			// older entry above. For example, inserting 500 into 900, 700, 500, 300 places it
			// after the existing 500.
			if (saveFlag || list[i] >= score) {
				continue;
			}
			saveFlag = true;
			// Shifts the lower entries down one place; the old tenth entry is dropped.
			for (int j = 9; j > i; j--) {
				list[j] = list[j - 1];
			}
			list[i] = score;
		}
		// The table flagged true is saved even when no place changed. The other table is saved
		// only when the score entered it.
		if (saveFlag || flag) {
			saveProgress();
			saveRecords = flag;
		}
		controller.currentScene.scoreSet = !flag;
		controller.currentScene.initMenu((byte) 18, false);
		// saveRecords is set to true after initMenu, overriding the value assigned a few lines
		// earlier.
		saveRecords = true;
		setMenuFlags(true, false);
	}
	/**
	 * Each table is ten longs, 80 bytes. A true flag selects scoresB, the same choice saveScores
	 * and recordScore make.
	 */
	private static void loadScores(byte[] buf, boolean flag) throws IOException {
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf));
		long[] list = flag ? scoresB : scoresA;
		for (int i = 0; i < 10; i++) {
			list[i] = dis.readLong();
		}
	}
	private static byte[] saveScores(boolean isNewEntry) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		long[] list = isNewEntry ? scoresB : scoresA;
		for (int i = 0; i < 10; i++) {
			dos.writeLong(list[i]);
		}
		return baos.toByteArray();
	}
	private static byte[] saveStageData() throws IOException {
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		(dos = new DataOutputStream(baos = new ByteArrayOutputStream()))
				.write(stageLevels[0]);
		dos.write(stageLevels[1]);
		dos.write(stageLevels[2]);
		dos.writeByte(menuCursorX);
		dos.writeByte(menuCursorY);
		return baos.toByteArray();
	}
	/**
	 * If the store does not already have exactly four records, the four records are appended in
	 * the fixed order settings, scores A, scores B, stage data. In a new store this gives them ids
	 * 1 to 4, which loadProgress relies on.
	 */
	public final static void saveProgress() {
		RecordStore rs = null;
		try {
			if ((rs = lib.RecordStore.apenRecordStore("all", true))
					.getNumRecords() != 4) {
				byte[] b = saveSettings();
				rs.addRecord(b, 0, b.length);
				b = saveScores(false);
				rs.addRecord(b, 0, b.length);
				b = saveScores(true);
				rs.addRecord(b, 0, b.length);
				b = saveStageData();
				rs.addRecord(b, 0, b.length);
			}
			else {
				byte[] b = saveSettings();
				rs.setRecord(1, b, 0, b.length);
				b = saveScores(false);
				rs.setRecord(2, b, 0, b.length);
				b = saveScores(true);
				rs.setRecord(3, b, 0, b.length);
				b = saveStageData();
				rs.setRecord(4, b, 0, b.length);
			}
			rs.closeRecordStore();
		}
		catch (Exception e) {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			}
			catch (Exception e2) {
			}
		}
	}
	/**
	 * Each slot takes two bytes of levelSelections: value 2 reads the level from index 4 and the
	 * state from index 5. A level of -1 shows text 97. Otherwise the label is text (state + 144),
	 * so state 1 gives text 145. A true flag adds the parenthesised suffix.
	 */
	private static String getLevelLabel(int value, boolean flag) {
		byte levelNum = levelSelections[value << 1];
		byte state = levelSelections[(value << 1) + 1];
		if (flag) {
			if (levelNum == -1) {
				return (new StringBuffer().append("(").append(GameText.getText(97))
						.append(")")).toString();
			}
			return (new StringBuffer().append(GameText.getText(state + 144))
					.append("(").append(GameText.getText(54)).append(")")).toString();
		}
		else if (levelNum == -1) {
			return GameText.getText(97);
		}
		return GameText.getText(state + 144);
	}
	public MenuScreen(byte mode, byte option) {
		GameText.getText(53);
		screenWidth = GameController.screenWidth;
		screenHeight = GameController.screenHeight;
		// Loads one image per logo, /logo0.png, /logo1.png and so on. An image that fails to load
		// stays null in its slot.
		if ((logoCount = Menu.logoTotal) > 0) {
			logoImages = new Image[logoCount];
			for (int i = 0; i < logoCount; i++) {
				try {
					logoImages[i] = Image.createImage(new StringBuffer().append("/logo").append(i).append(".png").toString());
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// With fixedListPos set, listPos is forced to 12, overriding any value loaded from the
		// settings record.
		if (fixedListPos) {
			listPos = 12;
		}
		this.state = mode;
		switch (mode) {
		// Mode -2 loads the settings-screen sprites and the arrow image only. It returns before
		// any menu setup is done.
		case -2:
			try {
				Sprite.init(screenWidth);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			selectFrame0Sprite = new Sprite("xk0.png");
			volumeTitleSprite = new Sprite("z_ylsz.png");
			soundSprite = new Sprite("sy.png");
			volumeBarSprite = new Sprite("z1_ylsz.png");
			volumeLevelSprite = new Sprite("z2_ylsz.png");
			selectFrame1Sprite = new Sprite("xk1.png");
			victoryTitleSprite = new Sprite("z_sltj.png");
			timeTitleSprite = new Sprite("z_sjsz.png");
			confirmSprite = new Sprite("sure.png");
			backSprite = new Sprite("back.png");
			try {
				arrowsImage = Image.createImage("/jt_sx.png");
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			Sprite.loadGroup(Sprite.settingsGroup);
			return;
		case -1:
			showTitle = true;
			new Thread(this).start();
			return;
		case 0:
			return;
		// Mode 1 collects garbage twice, with a pause between the two passes, before starting the
		// loading thread.
		case 1:
			// free memory before the loading thread starts
			Runtime.getRuntime().gc();
			System.gc();
			try {
				Thread.sleep(500L);
			}
			catch (Exception e) {
			}
			Runtime.getRuntime().gc();
			System.gc();
			new Thread(this).start();
			return;
		case 2:
			setupAssets(true);
			Sprite.resetCache();
			modeSelectSprite = new Sprite("msxz.png");
			rankingSprite = new Sprite("phb.png");
			storyTitleSprite = new Sprite("z_jq.png");
			menuTitleSprite = new Sprite("z_m.png");
			characterSelectSprite = new Sprite("xzjs.png");
			levelSelectSprite = new Sprite("xzgq.png");
			modeTitleSprite = new Sprite("z_ms.png");
			settingsSprite = new Sprite("yxsz.png");
			mapTitleSprite = new Sprite("z_xzdt.png");
			areaTitleSprite = new Sprite("z_xzzy.png");
			teamTitleSprite = new Sprite("z_dwsz.png");
			joinTitleSprite = new Sprite("z_jryx.png");
			infoSprite = new Sprite("cssm.png");
			weaponLevelSprite = new Sprite("yjwq.png");
			shopSprite = new Sprite("sd.png");
			weaponSelectedSprite = new Sprite("weapon_selected.png");
			weaponBackgroundSprite = new Sprite("weapon_bj.png");
			try {
				menuImage = Image.createImage("/menu.png");
				qqGameImage = Image.createImage("/QQyx.png");
				// Centres the text in a menu line. Subtraction binds before the shift, so a line
				// height of 20 with a 14-pixel font gives (20 - 14) >> 1 = 3.
				fontHeight = lineHeight - menuFont.getHeight() >> 1;
				menuBackground = new Sprite("menu_bg.png");
				infoUseImage = Image.createImage("/cssm_use.png");
				focusSprite = Sprite.pool[53][0];
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			menuSprites = Sprite.pool[116];
			// The title starts one sprite width to the left of the screen, fully hidden, so it can
			// slide in.
			titleSlideX = -menuSprites[0].width;
			iconSprites = Sprite.pool[25];
			menuIcons = Sprite.pool[51];
			allocSpriteArrays(3);
			controller.audio.play("menu", "midi", (byte) -1, true, (byte) 0);
			break;
		default:
			break;
		}
	}

}
