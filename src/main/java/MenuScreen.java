/*
 * Runs the front end of a MIDP game: the logo and loading screens, a typed story screen, the
 * numbered menus, the high-score table and the hand-over to a level. run() reads the level file
 * names and game tables from bundled resources on a worker thread, and loadProgress and
 * saveProgress keep settings, both score tables and slot data in the four records of the "all"
 * store, with custom stages kept in "levels". initMenu fills parallel item arrays that
 * paintOverlay draws and processInput navigates. A screen changes when a new MenuScreen or
 * DeviceInfo is assigned to controller.currentScene; update() runs each frame before paint(). Most
 * state is static and shared by every instance; initStatics sets it at class load and clears()
 * empties it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

// Menu and game-screen controller: menu state, saving and loading of progress and scores
// through record stores, and the setup of the menu for a given state.
public class MenuScreen implements Runnable, CommandListener {

	/**
	 * Three strings per row, drawn beside the fixed labels of the hero select menu (menu 10).
	 * paintOverlay reads row r + heroListOffset for visible row r. With three visible rows and
	 * heroListOffset at most 3, rows 0 to 5 can be read. selectedHero 5, the last row, is stored
	 * as value 0 in fleetSlots.
	 */
	private String[][] heroInfoTable = {{"Brightfern", "B. th\u01b0\u1eddng", "B. th\u01b0\u1eddng"},
			{"moleburrow", "Cao", "Ch\u1eadm"}, {"Sir Pell", "Th\u1ea5p", "Nhanh"},
			{"Th\u01b0\u1edbc si\u1ebft", "Cao", "B. th\u01b0\u1eddng"},
			{"Th\u1ee5y d\u1ea1", "B. th\u01b0\u1eddng", "Ch\u1eadm"}, {"Kh\u00f4ng", "Kh\u00f4ng", "Kh\u00f4ng"}};
	/**
	 * Caption sprite loaded by the SCREEN_GAME constructor and drawn beside the third row of menu
	 * 34.
	 */
	private static Sprite mapTitleSprite;
	/**
	 * Number of logo images, copied from Menu.logoTotal by every constructor. The loading screen
	 * spends 40 paint calls on each logo before the progress bar starts.
	 */
	private static int logoCount;
	/**
	 * Count of custom stages in the "levels" store. It is written and read as one signed byte, so
	 * a stored count of zero or less leaves the four stage arrays unread.
	 */
	private static int totalStages;
	/**
	 * stageNames, recordTitles, recordDates and recordStages are parallel arrays of totalStages
	 * entries. stageNames and recordTitles fill the versus level list, and recordStages[k] holds,
	 * as text, the record id of stage 20 + k.
	 */
	private static String[] stageNames;
	private static String[] recordTitles;
	private static String[] recordDates;
	private static String[] recordStages;
	/**
	 * scoresB and scoresA are ten-entry high-score tables that recordScore keeps in descending
	 * order. scoresA is record 2 of the "all" store and scoresB is record 3.
	 */
	private static long[] scoresB;
	private static long[] scoresA;
	/**
	 * Kept in the low two bits, 0 to 3, of the packed settings byte. displayMode supplies bit 16
	 * of that same byte.
	 */
	private static byte audioVolume;
	private static byte displayMode;
	/**
	 * Cleared when the "all" store cannot be read and has to be rebuilt from defaults.
	 */
	private static boolean recordsValid;
	private static byte playerLevel;
	/**
	 * Three rows of eight bytes, one row for each slot (currentSlot 0 to 2), saved as record 4.
	 * fleetSlots is the working copy of the chosen row: menu 3 copies a row into it, and menus 7
	 * and 35 copy it back before saving.
	 */
	private static byte[][] stageLevels;
	/**
	 * Frame set 116, assigned by the SCREEN_GAME constructor. The width of its first frame,
	 * negated, becomes spacing.
	 */
	private Sprite[] menuSprites;
	/**
	 * Frame set 25. updateItemLabels picks one of these through directionCodes for the picture row
	 * of menu 14.
	 */
	private Sprite[] iconSprites;
	private Sprite focusSprite;
	/**
	 * Set only for SCREEN_INTRO_LOGO. Once run() has loaded the shared data, it loads sprite 53
	 * and sets introStarted instead of going straight to the game menu.
	 */
	private boolean showTitle;
	/**
	 * Picks the table in menu 18: true shows scoresA under headerAltSprite, false shows scoresB
	 * under iconSprite. recordScore sets it to !useScoresB, so the table it just wrote is the one
	 * shown.
	 */
	private boolean scoreSet;
	int dialogFrameY;
	/**
	 * Progress-bar images, loaded on the first loading-screen paint after the logos. A null
	 * loadImageA is what triggers that load.
	 */
	private Image loadImageA;
	private Image loadImageB;

	static {
		Static.regClass(10);
		// Runs at class load, before any other code can set screenWidth or screenHeight, so the
		// two volume values that initStatics derives from them start at 0.
		initStatics();
	}

	/**
	 * Sets resumePending. update() and run() copy it from this scene into the story scene, flow-2
	 * scene or level scene they create in its place.
	 */
	public void stop(){
		resumePending=true;
	}
	private void closeDialog(){
		// Chosen by difficultyLevel, which menu 1 sets to 2 just before it opens the text page of
		// menu 19. Values 1 and 8 return to the main menu. Value 2 sets hasSound and opens name
		// entry (menu 13); back from there returns to menu 1 and clears hasSound. Any other value
		// leaves menu 19 open.
		switch(difficultyLevel){
		case 1:
		case 8:
			initMenu((byte) 0, false);
			return;
		case 2:
			hasSound=true;
			initMenu((byte) 13, false);
			break;
		default:
			break;
		}
	}
	/**
	 * Writes the custom-stage list as record 1 of the "levels" store. The record holds a count
	 * byte, then for each stage its date, name, title and record id as UTF strings, in the same
	 * order loadLevels reads them back.
	 */
	private static void saveLevels() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("levels", true);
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
			byte[] data = baos.toByteArray();
			// A newly created store has no records, so the first save adds record 1 and later
			// saves overwrite it.
			if ((rs.getNumRecords()) <= 0) {
				rs.addRecord(data, 0, data.length);
			}
			else {
				rs.setRecord(1, data, 0, data.length);
			}
			rs.closeRecordStore();
		}
		catch (Exception e2) {
			// Any failure, including a NullPointerException from writeUTF on a null entry, ends
			// the save silently once the store is closed.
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
	 * Fills totalStages and the four stage arrays from record 1 of the "levels" store.
	 */
	private static void loadLevels() {
		RecordStore rs = null;
		try {
			// openRecordStore with create set to false throws when the store does not exist yet,
			// which sends a first run to the catch block.
			if ((rs = RecordStore.openRecordStore("levels", false)) == null) {
				throw new Exception();
			}
			if (rs.getNumRecords() <= 0) {
				throw new Exception();
			}
			byte[] buf = rs.getRecord(1);
			DataInputStream dis;
			// A count byte of zero or less skips the arrays, which keep whatever they held before.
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
			// Values read before the failure stay in totalStages and the arrays, and the rewrite
			// below saves them.
			if (rs != null) {
				try {
					rs.closeRecordStore();
				}
				catch (Exception e) {
				}
			}
			// the store is unreadable: drop it and write a fresh one
			try {
				RecordStore.deleteRecordStore("levels");
			}
			catch (Exception e) {
			}
			MenuScreen.saveLevels();
			return;
		}
	}
	/**
	 * Restores settings, both score tables and the slot data from the "all" store, using the
	 * layout saveProgress writes.
	 */
	public final static void loadProgress() {
		RecordStore rs = null;
		try {
			if ((rs = RecordStore.openRecordStore("all", false)) == null) {
				throw new Exception();
			}
			// A store with any other record count is treated as unreadable and rebuilt in the
			// catch block.
			if (rs.getNumRecords() != 4) {
				throw new Exception();
			}
			// record 1: settings, 2 and 3: score tables, 4: stage data
			byte[] buf = rs.getRecord(1);
			DataInputStream dis;
			// gameMode is the first field, and the rest follow in the exact order saveSettings
			// writes them.
			DeviceInfo.gameMode = (dis = new DataInputStream(
					new ByteArrayInputStream(buf))).readByte();
			byte packedSettings;
			// The low two bits are the volume and bit 16 the display mode. For example a stored 18
			// (16 + 2) gives audioVolume 2 and displayMode 16.
			audioVolume = (byte) ((packedSettings = dis.readByte()) & 3);
			displayMode = (byte) (packedSettings & 16);
			unlockedLevelCount = dis.readByte();
			currentLevel = dis.readByte();
			pendingLevel = dis.readByte();
			playerLevel = dis.readByte();
			playerName = dis.readUTF();
			playerTitle = dis.readUTF();
			Sprite.ready = dis.readBoolean();
			// A marker byte of 1 means the player's name follows. Any other value means no name
			// was written, and hasName keeps its current value.
			if (dis.readByte() == 1) {
				hasName = true;
				enteredName = dis.readUTF();
			}
			// selectedHero and savedCoins are each stored as a single byte.
			selectedHero = dis.readByte();
			savedCoins = dis.readByte();
			// Record 2 goes to scoresA and record 3 to scoresB, because loadScores picks scoresB
			// only when its flag is true.
			buf = rs.getRecord(2);
			MenuScreen.loadScores(buf, false);
			buf = rs.getRecord(3);
			MenuScreen.loadScores(buf, true);
			buf = rs.getRecord(4);
			// Record 4 is 26 bytes: three rows of eight, then mapIndex and menuCursorY. Each read
			// fills one stageLevels row.
			DataInputStream stageStream;
			(stageStream = new DataInputStream(new ByteArrayInputStream(buf)))
					.read(stageLevels[0]);
			stageStream.read(stageLevels[1]);
			stageStream.read(stageLevels[2]);
			mapIndex = stageStream.readByte();
			menuCursorY = stageStream.readByte();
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
			// Fields read before the failure keep their new values; the defaults below replace
			// only fleetSlots and stageLevels.
			recordsValid = false;
			try {
				RecordStore.deleteRecordStore("all");
			}
			catch (Exception e) {
			}
			// default stage selections, copied into every slot
			fleetSlots[0] = 0;
			// Pairs are kind then value. Slot 0 gets (0, 1), and slots 1 to 3 get kind 1 with
			// values 2, 3 and 4.
			fleetSlots[2] = 1;
			fleetSlots[4] = 1;
			fleetSlots[6] = 1;
			fleetSlots[1] = 1;
			fleetSlots[3] = 2;
			fleetSlots[5] = 3;
			fleetSlots[7] = 4;
			// The same default pairs are copied into all three stageLevels rows. Each row must be
			// at least as long as fleetSlots.
			System.arraycopy(fleetSlots, 0, stageLevels[0], 0,
					fleetSlots.length);
			System.arraycopy(fleetSlots, 0, stageLevels[1], 0,
					fleetSlots.length);
			System.arraycopy(fleetSlots, 0, stageLevels[2], 0,
					fleetSlots.length);
			// Writes a fresh four-record store from the current values, so the next loadProgress
			// succeeds.
			saveProgress();
			return;
		}
	}
	/**
	 * Serialises the settings record. Every field must match loadProgress in type and order, or
	 * every later field is misread.
	 */
	private static byte[] saveSettings() throws IOException {
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		(dos = new DataOutputStream(baos = new ByteArrayOutputStream()))
				.writeByte(DeviceInfo.gameMode);
		// Packs both values into one byte. With the initStatics values 2 and 8 this writes 10.
		dos.writeByte(audioVolume | displayMode);
		dos.writeByte(unlockedLevelCount);
		dos.writeByte(currentLevel);
		dos.writeByte(pendingLevel);
		dos.writeByte(playerLevel);
		dos.writeUTF(playerName);
		dos.writeUTF(playerTitle);
		dos.writeBoolean(Sprite.ready);
		// The name is written only after a marker byte of 1, so enteredName may be unset whenever
		// hasName is false.
		if (hasName) {
			dos.writeByte(1);
			dos.writeUTF(enteredName);
		}
		else {
			dos.writeByte(0);
		}
		dos.writeByte(selectedHero);
		dos.writeByte(savedCoins);
		return baos.toByteArray();
	}
	public static void recordScore(boolean useScoresB) {
		// The score is taken and Anim.playerScore zeroed, so a second call in the same game
		// records 0.
		long score = Anim.playerScore;
		Anim.playerScore = 0;
		boolean inserted = false;
		long[] list = useScoresB ? scoresB : scoresA;
		// Finds the first entry strictly below the score, so equal scores stay ahead. For example
		// {500, 300, 100, ...} with 350 shifts 300 and everything after it down one place, drops
		// the old tenth entry and writes 350 at index 1. A score that beats no entry is not
		// inserted.
		for (int i = 0; i < 10; i++) {
			if (inserted || list[i] >= score) {
				continue;
			}
			inserted = true;
			for (int j = 9; j > i; j--) {
				list[j] = list[j - 1];
			}
			list[i] = score;
		}
		// Table A is saved only when the score entered it. Table B is saved on every call.
		if (inserted || useScoresB) {
			saveProgress();
			hasSaveData = useScoresB;
		}
		// Menu 18 is built on controller.currentScene, so a caller that changes scenes must assign
		// the new one first, as update() does before calling here.
		controller.currentScene.scoreSet = !useScoresB;
		controller.currentScene.initMenu((byte) 18, false);
		// hasSaveData is set to true after initMenu, overriding the value assigned a few lines
		// earlier.
		hasSaveData = true;
		// Leaves only the confirm panel, replacing the panel flags that initMenu chose for menu
		// 18.
		setMenuFlags(true, false);
	}
	/**
	 * Each table is ten longs, 80 bytes. A true useScoresB selects scoresB, the same choice saveScores
	 * and recordScore make.
	 */
	private static void loadScores(byte[] buf, boolean useScoresB) throws IOException {
		// Reads ten big-endian longs. A record shorter than 80 bytes throws EOFException, which
		// loadProgress treats as an unreadable store.
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf));
		long[] list = useScoresB ? scoresB : scoresA;
		for (int i = 0; i < 10; i++) {
			list[i] = dis.readLong();
		}
	}
	/**
	 * Serialises one table as ten longs, 80 bytes, the layout loadScores reads.
	 */
	private static byte[] saveScores(boolean useScoresB) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		long[] list = useScoresB ? scoresB : scoresA;
		for (int i = 0; i < 10; i++) {
			dos.writeLong(list[i]);
		}
		return baos.toByteArray();
	}
	/**
	 * Builds record 4: the three stageLevels rows, then mapIndex and menuCursorY, 26 bytes in the
	 * order loadProgress expects.
	 */
	private static byte[] saveStageData() throws IOException {
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		(dos = new DataOutputStream(baos = new ByteArrayOutputStream()))
				.write(stageLevels[0]);
		dos.write(stageLevels[1]);
		dos.write(stageLevels[2]);
		dos.writeByte(mapIndex);
		dos.writeByte(menuCursorY);
		return baos.toByteArray();
	}
	/**
	 * Writes all four records of the "all" store from the current static fields.
	 */
	public final static void saveProgress() {
		RecordStore rs = null;
		try {
			// A store without exactly four records, such as a new one, gets four records appended.
			// On a new store they receive ids 1 to 4, the ids that the update branch and
			// loadProgress use. A store that held some other count ends with more than four, which
			// loadProgress then rejects and rebuilds.
			if ((rs = RecordStore.openRecordStore("all", true))
					.getNumRecords() != 4) {
				byte[] data = saveSettings();
				rs.addRecord(data, 0, data.length);
				data = saveScores(false);
				rs.addRecord(data, 0, data.length);
				data = saveScores(true);
				rs.addRecord(data, 0, data.length);
				data = saveStageData();
				rs.addRecord(data, 0, data.length);
			}
			else {
				byte[] data = saveSettings();
				rs.setRecord(1, data, 0, data.length);
				data = saveScores(false);
				rs.setRecord(2, data, 0, data.length);
				data = saveScores(true);
				rs.setRecord(3, data, 0, data.length);
				data = saveStageData();
				rs.setRecord(4, data, 0, data.length);
			}
			rs.closeRecordStore();
		}
		catch (Exception e) {
			// Failures are dropped after the store is closed, leaving whatever records were
			// already written.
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
	 * Each slot takes two bytes of fleetSlots: slot 2 reads the level from index 4 and the
	 * state from index 5. A level of -1 shows text 97. Otherwise the label is text (state + 144),
	 * so state 1 gives text 145. A true flag adds the parenthesised suffix.
	 */
	private static String getLevelLabel(int slot, boolean flag) {
		// Slot n uses bytes 2n and 2n + 1, so slots 0 to 3 cover all eight bytes of fleetSlots.
		// The text id state + 144 is the same base that getPlayerName and frameIdsA use for hero
		// names, so a slot's label is the default name of the hero stored in it.
		byte levelNum = fleetSlots[slot << 1];
		byte state = fleetSlots[(slot << 1) + 1];
		if (flag) {
			if (levelNum == -1) {
				return (new StringBuffer().append("(").append(SceneNode.getText(97))
						.append(")")).toString();
			}
			// With the flag set, text 54 in parentheses follows the label.
			return (new StringBuffer().append(SceneNode.getText(state + 144))
					.append("(").append(SceneNode.getText(54)).append(")")).toString();
		}
		else if (levelNum == -1) {
			return SceneNode.getText(97);
		}
		return SceneNode.getText(state + 144);
	}
	/**
	 * Builds a scene in the given screen state. The mode decides which sprites load and whether
	 * the background thread in run() starts.
	 */
	public MenuScreen(byte mode, byte option) {
		SceneNode.getText(53);
		// Screen size is copied from GameCanvas on every construction, so the static layout values
		// follow the current canvas.
		screenWidth = GameCanvas.screenWidth;
		screenHeight = GameCanvas.screenHeight;
		// Logo images /logo0.png, /logo1.png and so on are loaded again for each new scene. One
		// that fails to load stays null.
		if ((logoCount = Menu.logoTotal) > 0) {
			loadingFrames = new Image[logoCount];
			for (int i = 0; i < logoCount; i++) {
				try {
					loadingFrames[i] = Image.createImage(new StringBuffer().append("/logo").append(i).append(".png").toString());
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// With dialogOpen set, unlockedLevelCount is forced to 12, overriding any value loaded from the
		// settings record.
		if (dialogOpen) {
			unlockedLevelCount = 12;
		}
		this.state = mode;
		switch (mode) {
		// Loads the sprites for the loading screen and for the settings screen that paintMenu
		// draws. No thread starts here: paint() replaces this scene with the intro logo scene once
		// the progress counter reaches 80, and that constructor starts run().
		case SCREEN_LOADING:
			try {
				Sprite.loadTable(screenWidth);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			menuCursor = new Sprite("xk0.png");
			logoSprite = new Sprite("z_ylsz.png");
			footerSprite = new Sprite("sy.png");
			shopPanel = new Sprite("z1_ylsz.png");
			musicIcon = new Sprite("z2_ylsz.png");
			cursorSprite = new Sprite("xk1.png");
			labelSprite1 = new Sprite("z_sltj.png");
			detailPanel = new Sprite("z_sjsz.png");
			resultPanel = new Sprite("sure.png");
			backButton = new Sprite("back.png");
			try {
				bannerImage = Image.createImage("/jt_sx.png");
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			Sprite.loadSprites(Sprite.hudSpriteIds);
			return;
		case SCREEN_INTRO_LOGO:
			// run() loads the shared tables on its own thread and then sets introStarted for
			// update().
			showTitle = true;
			new Thread(this).start();
			return;
		case 0:
			return;
		// State 1 starts a level. run() opens the level chosen by currentLevelId on a new thread
		// after the two collections and the pause below.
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
		// The game menu scene: it rebuilds the story level list if marked dirty, unloads level
		// sprites and loads every sprite the numbered menus draw.
		case SCREEN_GAME:
			buildLevelCaches(true);
			Sprite.unloadLevel();
			modeSelectSprite = new Sprite("msxz.png");
			bottomPanel = new Sprite("phb.png");
			headerAltSprite = new Sprite("z_jq.png");
			iconSprite = new Sprite("z_m.png");
			centerPanel = new Sprite("xzjs.png");
			overlayPanel = new Sprite("xzgq.png");
			buttonSprite = new Sprite("z_ms.png");
			menuPanelSprite = new Sprite("yxsz.png");
			mapTitleSprite = new Sprite("z_xzdt.png");
			gridPanel = new Sprite("z_xzzy.png");
			healthSprite = new Sprite("z_dwsz.png");
			footerPanel = new Sprite("z_jryx.png");
			selectedSprite = new Sprite("cssm.png");
			pausePanel = new Sprite("yjwq.png");
			bgSprite = new Sprite("sd.png");
			buttonPanel = new Sprite("weapon_selected.png");
			arrowSprite = new Sprite("weapon_bj.png");
			try {
				menuImage = Image.createImage("/menu.png");
				cloudImage = Image.createImage("/QQyx.png");
				// Subtraction binds before the shift, so this is (itemGap - font height) / 2. With
				// itemGap 18 and a 12 px font it is 3, which centres text in an 18 px row.
				textBaseline = itemGap - font.getHeight() >> 1;
				menuBackground = new Sprite("menu_bg.png");
				logoImage = Image.createImage("/cssm_use.png");
				focusSprite = Sprite.frames[53][0];
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			menuSprites = Sprite.frames[116];
			// spacing is the negated width of that first frame, so selectedLabelWidth in
			// paintOverlay is the label width minus it.
			spacing = -menuSprites[0].width;
			iconSprites = Sprite.frames[25];
			scrollArrows = Sprite.frames[51];
			// Three particles for the menu background, moved by updateParticles and drawn by
			// drawParticles.
			allocParticles(3);
			controller.bgmSound.play("menu", "midi", (byte) -1, true, (byte) 0);
			break;
		default:
			break;
		}
	}



	/**
	 * Values for state. Other states appear as plain numbers: 1 starts a level and 3 is the notice
	 * screen.
	 */
	private static final byte SCREEN_GAME = 2;
	private static final byte SCREEN_INTRO_LOGO = -1;
	private static final byte SCREEN_LOADING = -2;
	private static final byte SCREEN_STORY_TEXT = -3;

	// kinds of menu rows
	private static final byte GT_DISABLED = 0; // row showing a sprite, not selectable
	/**
	 * Selectable row added by addLabel. GT_ENABLED rows are selectable too and are set by hand on
	 * rows whose value left and right change.
	 */
	private static final byte GT_LABEL = 1;
	private static final byte GT_ENABLED = 2;
	/**
	 * Text row: itemTexts holds one line, or itemLines a wrapped block.
	 */
	private static final byte GT_TEXT = 3;
	/**
	 * Horizontal rule added by addSpacer(false). GT_GAP, from addSpacer(true), is blank space.
	 */
	private static final byte GT_RULE = 4;
	private static final byte GT_GAP = 5;

	/**
	 * While set, update() and paint() hand everything to activeOverlay. Several select actions
	 * flip it to show one of the Menu overlays.
	 */
	public boolean exiting;
	/**
	 * Menu 32 loads /weapon_1.png and the following images into these slots, and paintOverlay
	 * reads indexes 0 to 5.
	 */
	private Image[] flagImages = new Image[6];
	/**
	 * Number of rows that the in-game main menu draws in its second pass.
	 */
	private int cursorRow;
	/**
	 * True on the campaign path from menu 1 and false on the training path. It decides where menu
	 * 10 leads, whether its scroll arrows show, and whether menu 16 saves progress.
	 */
	private boolean firstPlay = true;
	private String introText = "Ti\u00eau di\u1ec7t \u0111\u1ed9i kia, s\u1ed1 l\u01b0\u1ee3ng quy\u1ebft \u0111\u1ecbnh th\u1eafng b\u1ea1i. (R\u1ea5t vui !)                \n";
	public boolean resumePending;
	/**
	 * Set by update() in the game state. paint() draws nothing in that state until the first
	 * update has run.
	 */
	private boolean pendingEnd;
	public byte state = SCREEN_INTRO_LOGO;

	///////// particles
	private short particleX[];
	/**
	 * particleX interleaves x and y, so particle i is at indexes 2i and 2i + 1. particleLife runs
	 * from 127 down to 0, and 0 marks a free slot that updateParticles refills.
	 */
	private byte particleLife[];
	private byte particleSpeed[];
	private byte particleDrift[];
	private boolean introStarted;
	/**
	 * minSpawn and spawnCount scale the sideways drift given to new particles.
	 */
	private int minSpawn = 5;
	private int spawnCount = 1;

	// menu
	public byte margin = 20;
	/**
	 * When set, menus 0, 15 and 32 and drawBackground take their in-game forms. margin above is
	 * the top edge of the list and the padding used in the page-size and layout sums.
	 */
	public boolean hasMenuBackground;
	/**
	 * Parallel per-item arrays, reallocated with room for 20 items each time initMenu builds a
	 * menu.
	 */
	private byte itemKinds[];
	private String itemTexts[];
	private String itemLines[][];
	private Sprite extraSprites[];
	private int rowBrightness[];
	/**
	 * -1 until the first initMenu; processInput builds menu 0 when it sees -1.
	 */
	private byte currentMenu = -1;
	/**
	 * While a menu is built this is the index of the last item added, starting at -1. initMenu
	 * then adds one, making it the item count.
	 */
	private byte itemCount;
	/**
	 * Number of selectable rows that fit after the first one. The visible window runs from
	 * cursorBase to cursorBase + scrollBase.
	 */
	private int scrollBase;
	/**
	 * Index of the item that holds the first selectable row, used to place the starting highlight.
	 */
	private int lastVisibleItem;
	/**
	 * Count of selectable rows and the upper bound for cursorIndex. Some menus preset it before
	 * the layout pass adds to it.
	 */
	private int currentRow;
	private int cursorIndex;
	private int cursorBase;
	private int highlightY;
	private boolean listMode;
	/**
	 * Lines per text page, derived from the screen height in initMenu.
	 */
	private int itemsPerPage;
	/**
	 * Number of pages of the current text page, and the modulus used for paging.
	 */
	private int cycleLength;
	private int pageNumber;
	private String pageTitle;
	private boolean isTextPage;
	private int textWidth;

	// story screen
	private byte flowState = 0;
	/**
	 * flowState above is 1 for the title picture, 2 before the typed story lines, 3 while they are
	 * typed and 4 at the end. fadeAlpha is the brightness of a finished line: 255 while typing,
	 * falling to 0 over the 2000 ms after it completes.
	 */
	private int fadeAlpha;
	/**
	 * Brightness of the flickering next character, rising from 0 to 255 within each 130 ms step.
	 */
	private int charFadeLevel;
	private long lastCharTime;
	private String fullText;
	private String typedText = "";
	private char currentChar = ' ';
	/**
	 * Per line, a frame offset parsed from a "$NN" prefix, or -1 when the line has none. paint()
	 * uses it to choose the picture that slides across.
	 */
	private byte[] lineDelays;
	private String lines[];
	private int lineIndex;
	private boolean typing;
	/**
	 * Story clock, advanced by GameCanvas.frameDelay on each update, so story timing follows the
	 * frame count and not the wall clock.
	 */
	private long nowTime;
	/**
	 * textScrollY falls 1 px per 70 ms of story time until it reaches textScrollTarget.
	 */
	private int textScrollY;
	private int textScrollTarget;
	private long lastFadeTime;
	private boolean textScrollDone = true;
	private int slideOffset;
	private byte slideDir = 1;
	private boolean sliding = true;
	private long lastSlideTime;
	private Sprite currentSprite;
	/**
	 * Saved hero choice. Menu 16 copies selectedHero into it before saving, and the continue path
	 * of menu 15 copies it back.
	 */
	private static int savedCoins;
	/**
	 * Five values that menu 2 sets to GameCanvas.baseOffset + 20i and that processInput lowers by
	 * 6 per frame, down to 0.
	 */
	private int fadeLevels[] = new int[5];

	/**
	 * Allocates room for size particles. Every life starts at 0, so the first updateParticles call
	 * spawns them all.
	 */
	public final void allocParticles(int size) {
		particleX = new short[size << 1];
		particleLife = new byte[size];
		particleSpeed = new byte[size];
		particleDrift = new byte[size];
	}

	public void update() {
		// Taken before updateTimers runs, and used as the clock for the 2000 ms intro wait below.
		long timestamp = System.currentTimeMillis();
		updateTimers();

		if (exiting) {
			activeOverlay.dispatchState();
			return;
		}

		// State 3 is the notice screen. Bit 0x40 asks the platform to open Menu.url and then ends
		// the MIDlet; bit 0x80 only ends it.
		if (state == 3) {
			if ((GameCanvas.keyState & 0x40) != 0) {
				try {
					System.out.println(new StringBuffer().append("url = ").append(Menu.url).toString());
					Main.instance.platformRequest(Menu.url);
					Main.instance.notifyDestroyed();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if ((GameCanvas.keyState & 0x80) != 0) {
				Main.instance.notifyDestroyed();
			}
		}

		// State 1 waits for run() to start a level, so nothing is updated.
		if (state == 1) {
			return;
		}

		// Loading and intro-logo states skip to the handling below. Every other state returns at
		// the end of this block.
		if (state != SCREEN_INTRO_LOGO && state != SCREEN_LOADING) {
			if (state == SCREEN_GAME) {
				processInput();
				updateParticles(false);
				pendingEnd = true;
			}

			if (state == SCREEN_STORY_TEXT) {
				boolean finished = false;
				// The story screen keeps its own blink timer against nowTime.
				if (nowTime - lastBlinkTime > 200L) {
					lastBlinkTime = nowTime;
					blink = !blink;
				}
				resumePending = false;
				nowTime += GameCanvas.frameDelay;

				if (sliding && nowTime - lastSlideTime > 50L) {
					lastSlideTime = nowTime;
					slideOffset += slideDir;
					slideOffset = -1;
					if (slideOffset <= 0) {
						sliding = false;
						slideOffset = -1;
						// flowState 2 turns into the typed lines: text 224 is wrapped to the
						// screen width minus 20, and typing starts on its first line.
						if (flowState == 1) {
							controller.currentScene = new MenuScreen(SCREEN_INTRO_LOGO, (byte) 0);
						} else if (flowState == 2) {
							flowState = 3;
							lines = SceneNode.wrapText(SceneNode.getText(224), screenWidth - 20, font);
							startTyping(lines[0]);
							typing = true;
							int count = lines.length;
							lineDelays = new byte[count];
							for (int i = 0; i < count; i++) {
								lineDelays[i] = -1;
								// a line starting with "$NN" carries a one-based index
								if (lines[i].length() > 3) {
									// For example "$03Hello" gives lineDelays 2 and leaves
									// "Hello". A line of three characters or fewer is never
									// parsed.
									String digits = lines[i].substring(1, 3);
									if (lines[i].charAt(0) == '$') {
										lineDelays[i] = (byte) (Integer.parseInt(digits) - 1);
										lines[i] = lines[i].substring(3);
									}
								}
							}
						} else if (flowState == 4) {
							finished = true;
						}
					} else if (slideOffset >= currentSprite.height >> 1) {
						slideOffset = currentSprite.height >> 1;
						sliding = false;
						slideDir = -1;
					}
				}

				// The scroll moves only while textScrollDone is false. Reaching the target sets it
				// and restarts sliding.
				if (nowTime - lastFadeTime > 70L && !textScrollDone) {
					lastFadeTime = nowTime;
					textScrollY--;
					if (textScrollY <= textScrollTarget) {
						textScrollDone = true;
						sliding = true;
					}
				}

				// Types one character of fullText every 130 ms of story time, then holds the whole
				// line for 2000 ms while it fades.
				if (typing) {
					int fullLength = fullText.length();
					int typedLength = typedText.length();
					long sinceChar = nowTime - lastCharTime;
					if (fullLength != typedLength) {
						if (sinceChar > 130L) {
							lastCharTime = nowTime;
							typedText = new StringBuffer().append(typedText).append(fullText.charAt(typedLength)).toString();
						}
						if (fullText.charAt(typedLength) == ' ') {
							currentChar = ' ';
						} else {
							// Between steps a random lowercase letter flickers in place of the
							// next character; a space shows as a space.
							currentChar = (char) (97 + (char) Anim.rand(25));
						}
						// charFadeLevel grows with the time since the last character: 65 ms gives
						// 65 * 256 / 130 = 128.
						charFadeLevel = ((int) sinceChar << 8) / 130;
						if (charFadeLevel < 0) {
							charFadeLevel = 0;
						}
						if (charFadeLevel > 255) {
							charFadeLevel = 255;
						}
						fadeAlpha = 255;
					} else {
						currentChar = ' ';
						if (sinceChar > 2000L) {
							fadeAlpha = 0;
							// After the hold the next line starts. After the last line, text 225
							// is wrapped and flowState 4 ends the screen on the same frame.
							if (++lineIndex == lines.length) {
								typing = false;
								currentSprite = null;
								wrapItemText(225);
								flowState = 4;
								finished = true;
							} else {
								startTyping(lines[lineIndex]);
							}
						} else {
							// Fades across the hold: 1000 ms gives 255 - 128 = 127.
							fadeAlpha = 255 - ((int) sinceChar << 8) / 2000;
							if (fadeAlpha < 0) {
								fadeAlpha = 0;
							}
							if (fadeAlpha > 255) {
								fadeAlpha = 255;
							}
						}
					}
				}

				// Bit 0x2000 skips the story at any time; finished ends it without a key.
				if ((GameCanvas.keyState & 0x2000) != 0 || finished) {
					GameCanvas.keyState = 0;
					switch (flowState) {
					case 1:
						titleSprite = null;
						controller.currentScene = new MenuScreen(SCREEN_INTRO_LOGO, (byte) 0);
						return;
					case 2:
					case 3:
					case 4:
						// recordScore builds menu 18 on controller.currentScene, so the new game
						// menu must be assigned first. gameMode 1 records into scoresB.
						controller.currentScene = new MenuScreen(SCREEN_GAME, (byte) 0);
						recordScore(DeviceInfo.gameMode == 1);
						break;
					default:
						break;
					}
				}
			}
			return;
		}

		// While either flag is set, the loading screen shows the settings screen or the question
		// instead of advancing, and handleInput takes the keys.
		if (confirmOpen || MenuScreen.exitRequested) {
			handleInput();
		}

		// The first pass replaces this scene with menu 1 and carries resumePending over. Later
		// passes wait 2000 ms, then drop the intro sprite, force a repaint and switch to the main
		// menu with looping music.
		if (introStarted) {
			// introTextShown starts true in initStatics, so this branch runs only after the flag
			// has been reset to false, as clears() does.
			if (!introTextShown) {
				introTextShown = true;
				MenuScreen screen;
				(screen = new MenuScreen((byte) 1)).resumePending = resumePending;
				controller.currentScene = screen;
				return;
			}

			// fadeDone also starts true, so without a reset the wait is skipped and the next
			// branch switches at once.
			if (!fadeDone) {
				if (elapsedTime == 0L) {
					elapsedTime = timestamp;
				}
				if (timestamp - elapsedTime > 2000L) {
					fadeDone = true;
					return;
				}
			} else {
				backgroundSprite = null;
				Sprite.frames[77] = null;
				GameCanvas.keyState = 0;
				// Marking the old scene as state 1 makes its update() return early and its paint()
				// skip the logo while repaintNow runs.
				controller.currentScene.state = 1;
				GameCanvas.repaintNow();
				controller.currentScene = new MenuScreen(SCREEN_GAME, (byte) 0);
				controller.bgmSound.play("menu", "midi", (byte) -1, true, (byte) 0);
			}
		}
	}

	/**
	 * Moves each live particle left by its drift and ages it by its speed; a dead one respawns at
	 * a random point on the screen.
	 */
	public final void updateParticles(boolean enable) {
		int len = particleLife.length;
		for (int i = 0; i < len; i++) {
			if (particleLife[i] == 0) {
				// A minSpawn of 0 is replaced by 1 with spawnCount 0, so drift is 0 for every
				// later spawn.
				if (minSpawn == 0) {
					minSpawn = 1;
					spawnCount = 0;
				}
				particleLife[i] = 127;
				particleX[i << 1] = (short) Anim.rand(screenWidth);
				particleX[(i << 1) + 1] = (short) Anim.rand(screenHeight);
				// Speed is Anim.rand(5) + 5. At speed 5 a life of 127 lasts 26 updates, at speed 9
				// it lasts 15.
				particleSpeed[i] = (byte) (Anim.rand(5) + 5);
				// With enable false, as the game menu passes it, drift is 0 and particles stay
				// where they spawn.
				particleDrift[i] = enable ? (byte) (spawnCount * (Anim.rand(minSpawn) + minSpawn)) : (byte) 0;
			} else {
				particleX[i << 1] -= particleDrift[i];
				particleLife[i] -= particleSpeed[i];
				// Byte arithmetic can go below zero, for example 3 - 9 = -6, so the life is
				// clamped to 0, the free-slot marker.
				if (particleLife[i] < 0) {
					particleLife[i] = 0;
				}
			}
		}
	}

	/**
	 * Rebuilds the item arrays for menuId and lays them out. forced restores the cursor that was
	 * saved when that menu was last left.
	 */
	public final void initMenu(byte menuId, boolean forced) {
		System.out.println(new StringBuffer().append("menu_init: ").append(menuId).append(" :: ").append(forced).toString());

		textWidth = screenWidth - 40;
		// For example a 320 px screen gives (320 - 40 - 44) / 15 = 15 lines per text page.
		itemsPerPage = (screenHeight - 2 * margin - 2 * (itemGap + 4)) / textLineHeight;

		if (DeviceInfo.current == this)
			itemsPerPage = itemsPerPage;

		listMode = false;
		isTextPage = false;
		// Cursor, scroll base and highlight of the menu being left are saved in savedCursors (two
		// bytes per menu id) and savedHighlights. A forced init restores them further down, so the
		// arrays must be sized for the largest menu id, 36.
		if (!forced && (currentMenu != -1)) {
			// remember cursor and scroll state of the menu being left
			savedCursors[(currentMenu << 1)] = (byte) cursorIndex;
			savedCursors[(currentMenu << 1) + 1] = (byte) cursorBase;
			savedHighlights[currentMenu] = highlightY;
		}
		// Both bottom panels are hidden unless the menu built below turns them on.
		setMenuFlags(false, false);

		// Fresh 20-entry arrays per menu, so a menu can add at most 20 items.
		itemKinds = new byte[20];
		itemTexts = new String[20];
		extraSprites = new Sprite[20];
		rowBrightness = new int[20];
		itemLines = new String[20][];
		itemCount = -1;
		currentRow = 0;
		labelCount = 0;
		// byteValue -1 makes drawBackground use its generic branch; only menu 0 sets it to 0.
		byteValue = -1;

		switch (menuId) {
		case 0:
			byteValue = 0;
			// In-game form: four rows drawn by the second pass of paintOverlay and no list items.
			// currentRow is preset to 4 so the cursor has four positions.
			if (hasMenuBackground) {
				initLists(true, true, true, 4);
				cursorRow = 4;
				currentRow = 4;
				firstItemIndex = 0;
				secondItemIndex = 2;
				thirdItemIndex = 3;
				fourthItemIndex = 1;
				fifthItemIndex = 4;
				creditsIndex = 5;
				setMenuFlags(true, true);
				break;
			}
			// Each index is the position of a button in the bottom bar that selectedButton steps
			// through. extraLevels inserts eighthItemIndex at 2 and moves the rest up by one.
			if (Menu.extraLevels) {
				initLists(true, true, true, 8);
				cursorRow = 1;
				firstItemIndex = 0;
				secondItemIndex = 1;
				eighthItemIndex = 2;
				thirdItemIndex = 3;
				fourthItemIndex = 4;
				fifthItemIndex = 5;
				creditsIndex = 6;
				exitIndex = 7;
			} else {
				initLists(true, true, true, 7);
				cursorRow = 1;
				firstItemIndex = 0;
				secondItemIndex = 1;
				thirdItemIndex = 2;
				fourthItemIndex = 3;
				fifthItemIndex = 4;
				creditsIndex = 5;
				exitIndex = 6;
			}
			setMenuFlags(false, false);
			break;
		case 1:
			// A saved campaign (currentLevel above 0) arms the overwrite warning: the first Play
			// press then clears hasWeapons and paintOverlay shows the warning.
			if (currentLevel > 0)
				hasWeapons = true;

			initLists(true, true, true, 2);
			cursorRow = 2;
			firstItemIndex = 0;
			secondItemIndex = 1;
			setMenuFlags(true, true);
			break;
		case 2:
			for (int i = 0; i < 5; i++) {
				fadeLevels[i] = GameCanvas.baseOffset + i * 20;
			}
			setMenuFlags(true, true);
			break;
		case 3:
			setMenuFlags(true, true);
			break;
		case 4:
			// The heading comes from menuIndexC for the current slot. The four labels lead, in
			// order, to a level start, menu 5, menu 6 and menu 7.
			addItemById(menuIndexC[currentSlot]);
			addSpacer(true);
			firstItemIndex = addLabelById(72);
			addSpacer(true);
			secondItemIndex = addLabelById(73);
			thirdItemIndex = addLabelById(74);
			fourthItemIndex = addLabelById(75);
			setMenuFlags(true, true);
			break;
		case 5:
			// Map and side choices. The two GT_ENABLED rows change with left and right, and their
			// texts come from getMenuIndex.
			addItemById(73);
			addSpacer(true);
			addItemById(menuIndexB[currentSlot]);
			secondItemIndex = addLabelById(getMenuIndex(false));
			itemKinds[secondItemIndex] = GT_ENABLED;
			addSpacer(false);
			addItemById(80);
			thirdItemIndex = addLabelById(getMenuIndex(true));
			itemKinds[thirdItemIndex] = GT_ENABLED;
			setMenuFlags(true, true);
			break;
		case 6:
			// Versus level choice: updateLabels fills the name row and the wrapped description for
			// pendingLevel.
			addTextItem(SceneNode.getText(74));
			addSpacer(true);
			secondItemIndex = addLabel("");
			itemKinds[secondItemIndex] = GT_ENABLED;
			addSpacer(true);
			addSpacer(false);
			thirdItemIndex = addListItem(null);
			updateLabels();
			setMenuFlags(true, true);
			break;
		case 7:
			addItemById(75);
			addSpacer(true);
			secondItemIndex = addLabelById(92);
			thirdItemIndex = addLabelById(93);
			setMenuFlags(true, true);
			break;
		case 8:
			// Slots 0 and 1 of fleetSlots; selecting one sets editSlot and opens menu 10.
			addItemById(92);
			addSpacer(true);
			secondItemIndex = addLabel(getPlayerName(true));
			thirdItemIndex = addLabel(getLevelLabel(1, true));
			setMenuFlags(true, true);
			break;
		case 9:
			// Slots 2 and 3, chosen the same way.
			addItemById(93);
			addSpacer(true);
			secondItemIndex = addLabel(getLevelLabel(2, true));
			thirdItemIndex = addLabel(getLevelLabel(3, true));
			setMenuFlags(true, true);
			break;
		case 10:
			setMenuFlags(true, true);
			break;
		case 11:
			// Help text from Sprite.resultText, shown in pages under the title of text 56.
			showMessageKey(Sprite.resultText, 56, false);
			updateStatusLabel();
			break;
		case 12:
			// Menu.menuTexts, shown the same way under text 61.
			showMessageKey(Menu.menuTexts, 61, false);
			break;
		case 13:
			// Name entry. The first label shows the typed name, or enteredName itself when hasName
			// is false, which commandAction leaves as "?".
			addItemById(58);
			addItemById(99);
			if (hasName) {
				firstItemIndex = addLabel(getPlayerName(false));
			} else {
				firstItemIndex = addLabel(enteredName);
			}
			secondItemIndex = addLabelById(100);
			setMenuFlags(false, true);
			break;
		case 14:
			// Hero choice: the label, an empty picture row and a description are filled by
			// updateItemLabels from selectedHero.
			addItemById(100);
			firstItemIndex = addLabel("");
			itemKinds[firstItemIndex] = GT_ENABLED;
			addSpacer(true);
			// empty sprite row
			itemCount++;
			itemKinds[itemCount] = GT_DISABLED;
			extraSprites[itemCount] = null;
			thirdItemIndex = itemCount;
			fourthItemIndex = addTextItem("");
			updateItemLabels();
			setMenuFlags(true, true);
			break;
		case 15:
			// quit confirm
			if (hasMenuBackground) {
				addTextItem("X\u00e1c nh\u1eadn tr\u1edf v\u1ec1 menu ch\u00ednh ?");
				break;
			}
			// selectedButton 1 is the continue action: it reloads the saved game and starts its
			// level through a state-1 scene instead of building a menu.
			if (selectedButton == 1) {
				confirmPending = false;
				loadProgress();
				selectedHero = savedCoins;
				playerLives = defaultTheme;
				// currentLevelId is the current level capped at 15. Menu 16 compares currentLevelId + 1 with 16
				// to pick its text.
				if ((currentLevelId = currentLevel) > 15) {
					currentLevelId = 15;
				}
				Anim.clear();
				controller.currentScene = new MenuScreen((byte) 1, (byte) 0);
				break;
			}
			addTextItem("X\u00e1c nh\u1eadn tho\u00e1t kh\u1ecfi tr\u00f2 ch\u01a1i ?");
			setMenuFlags(true, true);
			break;
		case 16:
			// Results after a level, except in gameMode 1, which gets the winner text instead.
			if (DeviceInfo.gameMode != 1) {
				if (currentLevelId + 1 < 16) {
					addItemById(113);
				} else {
					addTextItem("Ch\u00fac m\u1eebng qua c\u1eeda");
				}
				addSpacer(false);

				String usageLabel = new StringBuffer().append(SceneNode.getText(109)).append(' ').toString();
				long totalUsage;
				String ratioText;
				// Accuracy is hits over shots. Zero shots prints 0.0% without dividing.
				if ((totalUsage = Anim.shotCount(false)) == 0L) {
					ratioText = new StringBuffer().append(usageLabel).append("0.0%").toString();
				} else {
					// percentage in 22.10 fixed point
					long ratio = (100L * Anim.shotCount(true) << 10) / totalUsage;
					// For example 3 hits of 8 shots: ratio = 300 * 1024 / 8 = 38400, whole = 37,
					// fraction = 100 * (38400 - 37888) / 1024 = 50, giving 37.50%.
					long whole = ratio >> 10;
					String ratioPrefix = new StringBuffer().append(usageLabel).append(whole).append(".").toString();
					String fraction = new StringBuffer().append("").append(100L * (ratio - (whole << 10)) >> 10).toString();
					// A one-digit fraction gets a leading 0: 1 hit of 20 gives whole 5 and
					// fraction 0, shown as 5.00%.
					if (fraction.length() < 2) {
						ratioPrefix = new StringBuffer().append(ratioPrefix).append('0').toString();
					}
					ratioText = new StringBuffer().append(ratioPrefix).append(fraction).append('%').toString();
				}
				addTextItem(ratioText);
				addTextItem(new StringBuffer().append(SceneNode.getText(110)).append(' ').append(DeviceInfo.formatTime(DeviceInfo.totalTime)).toString());
				addTextItem(new StringBuffer().append(SceneNode.getText(111)).append(' ').append(Anim.bonusPoints).toString());
				// The total shown is the score plus the bonus.
				addTextItem(new StringBuffer().append(SceneNode.getText(112)).append(' ').append(Anim.playerScore + Anim.bonusPoints).toString());
				firstItemIndex = addLabelById(128);
				break;
			}
			// In gameMode 1 firstPlay is cleared, so select here restarts without saving campaign
			// progress.
			firstPlay = false;
			addItemById(123);
			addListItem(SceneNode.wrapText(SceneNode.getText(DeviceInfo.lastWinner == 0 ? 114 : 115), screenWidth - 20, font));
			firstItemIndex = addLabelById(128);
			addSpacer(true);
			break;
		case 17:
			currentRow = 2;
			setMenuFlags(true, true);
			break;
		case 18:
			// High-score screen. firstFrame makes the highlight jump to the selected row instead
			// of easing.
			firstFrame = true;
			hasSaveData = false;
			// Adds seven item slots that stay GT_DISABLED with no sprite. paintOverlay gives each
			// 8 px, so lastY ends at margin + 56, 76 px, and paint() starts the score rows there.
			itemCount += 7;
			// introShown is set when arriving from menu 17, which shows the back button as well as
			// the confirm panel. The flag is then cleared.
			if (introShown) {
				setMenuFlags(true, true);
			} else {
				setMenuFlags(true, false);
			}
			introShown = false;
			break;
		case 19:
			// altTitle is wrapped as the page body and altLabel becomes the heading. pendingFlag
			// decides which bottom panel shows.
			showTextPage(altTitle, altLabel, pendingFlag);
			break;
		case 20:
			setMenuFlags(true, true);
			break;
		case 31:
			// Tutorial question. Select sets gameFinished and starts level -1; back starts the
			// level given by selectedOption.
			addTextItem("X\u00e1c nh\u1eadn c\u1ea7n h\u01b0\u1edbng d\u1eabn ?");
			setMenuFlags(true, true);
			break;
		case 32:
			// weapon select
			int weaponCount;
			// With a secondary weapon, five images are loaded and columnOffset is 0. Otherwise six
			// are loaded and columnOffset is 5. Images that fail to load stay null in flagImages.
			if ((weaponCount = helpScreen.hasSecondary ? 5 : 6) == 5) {
				this.columnOffset = 0;
				selectedCell = 1;
			} else {
				this.columnOffset = 5;
				selectedCell = 0;
			}
			firstItemIndex = 0;
			secondItemIndex = 1;
			for (int wpIdx = 0; wpIdx < weaponCount; wpIdx++) {
				try {
					flagImages[wpIdx] = Image.createImage(new StringBuffer().append("/weapon_").append(wpIdx + 1)
							.append(".png").toString());
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			setMenuFlags(true, true);
			break;
		case 34:
			setMenuFlags(true, true);
			break;
		case 35:
			setMenuFlags(true, true);
			break;
		case 36:
			setMenuFlags(true, true);
			break;
		default:
			break;
		}
		// The cursor always starts on the first selectable row; a forced init replaces it below.
		cursorIndex = 0;
		currentMenu = menuId;

		itemCount++;
		// Defaults to the item count; the loop below lowers it to the first selectable item.
		lastVisibleItem = itemCount;

		// Height left for selectable rows after sprites, text blocks (4 px padding each) and
		// spacers (12 px each) are subtracted. scrollBase is how many rows of itemGap + 4 fit
		// in it.
		int availableHeight = screenHeight - 2 * (margin + 6);
		for (int i = 0; i < itemCount; i++) {
			if (itemKinds[i] == GT_DISABLED) {
				if (extraSprites[i] != null) {
					availableHeight -= extraSprites[i].height + 8;
				}
			} else if (itemKinds[i] == GT_TEXT) {
				if (!isTextPage) {
					if (itemLines[i] != null) {
						availableHeight -= itemLines[i].length * textLineHeight;
					} else {
						availableHeight -= textLineHeight;
					}
					availableHeight -= 4;
				}
			} else if (itemKinds[i] != GT_RULE && itemKinds[i] != GT_GAP) {
				currentRow++;
				// cursorIndex is 0 here, so lastVisibleItem becomes the index of the first selectable
				// row. The loop below sums the heights above it to place the highlight.
				if (cursorIndex + 1 == currentRow) {
					lastVisibleItem = i;
				}
			} else {
				availableHeight -= 12;
			}
		}
		// For example a 320 px screen with no other rows gives (320 - 52) / 22 = 12.
		scrollBase = availableHeight / (itemGap + 4);
		cursorBase = cursorIndex;
		// Sets each row brightness straight to its target, but the reset loop at the end then puts
		// every entry at 127, so rows ease from 127 toward their targets by 10 per frame.
		animateRows(true);
		highlightY = margin;
		// Sums the rows above the first selectable one, as they are drawn, to give the highlight
		// its starting y.
		for (int i = 0; i < lastVisibleItem; i++) {
			if (itemKinds[i] == GT_DISABLED) {
				if (extraSprites[i] != null) {
					highlightY += extraSprites[i].height + 4;
				}
			} else if (itemKinds[i] == GT_TEXT) {
				highlightY += textLineHeight + 4;
			} else {
				highlightY += itemGap + 4;
			}
		}
		if (forced) {
			cursorIndex = savedCursors[(menuId << 1)];
			cursorBase = savedCursors[(menuId << 1) + 1];
			highlightY = savedHighlights[menuId];
		}
		for (int i = 0; i < rowBrightness.length; i++) {
			rowBrightness[i] = 127;
		}
	}

	/**
	 * ready shows the confirm panel (sure.png) at the bottom left and, in menus 18 and 19, lets
	 * select act. done shows the back button at the bottom right.
	 */
	private static void setMenuFlags(boolean ready, boolean done) {
		animDone = ready;
		forceLayout = done;
	}

	/**
	 * Always passes false, so a help page shows the back button and no confirm panel.
	 */
	private void showMessageKey(String text, int titleId, boolean b) {
		showTextPage(text, SceneNode.getText(titleId), false);
	}

	/**
	 * Lays out a paged text screen: a heading row, a rule and one text item holding every wrapped
	 * line. paintOverlay draws only the current page of that item.
	 */
	private void showTextPage(String text, String title, boolean b) {
		isTextPage = true;

		String pageLines[] = SceneNode.wrapText(text, textWidth, font);
		// Ceiling division: 40 lines at 15 per page give 40 / 15 = 2, raised to 3.
		int totalPages = pageLines.length / itemsPerPage;
		if (totalPages * itemsPerPage < pageLines.length) {
			totalPages++;
		}
		// With several pages the heading becomes a selectable row, so left and right can page; a
		// single page leaves it as plain text.
		if (totalPages > 1) {
			firstItemIndex = addLabel("");
			itemKinds[firstItemIndex] = GT_ENABLED;
		} else {
			firstItemIndex = addTextItem("");
		}
		// b shows the confirm panel, otherwise the back button.
		setMenuFlags(b, !b);
		addSpacer(false);

		pageNumber = 0;
		cycleLength = pageLines.length / itemsPerPage;
		if (cycleLength * itemsPerPage < pageLines.length) {
			cycleLength++;
		}
		itemCount++;
		itemKinds[itemCount] = GT_TEXT;
		itemLines[itemCount] = pageLines;
		pageTitle = title;
		thirdItemIndex = itemCount;
		updateStatusLabel();
	}

	/**
	 * true gives the map text id for mapIndex; false gives the side text id for the current slot
	 * and menuCursorY. Both indexes run from 0 to 3.
	 */
	private static byte getMenuIndex(boolean pos) {
		if (pos)
			return menuIndexA[mapIndex];
		return byteMatrix[currentSlot][menuCursorY];
	}

	/**
	 * Adds a text item holding a wrapped block. A null block shows nothing until a caller fills
	 * itemLines.
	 */
	private byte addListItem(String[] items) {
		itemCount++;
		itemKinds[itemCount] = GT_TEXT;
		itemLines[itemCount] = items;
		return itemCount;
	}

	private byte addItemById(int textId) {
		return addTextItem(SceneNode.getText(textId));
	}

	/**
	 * Each add returns the new item index, which callers keep in the static index fields.
	 */
	private byte addTextItem(String text) {
		itemCount++;
		itemKinds[itemCount] = GT_TEXT;
		itemTexts[itemCount] = text;
		return itemCount;
	}

	private byte addLabelById(int textId) {
		return addLabel(SceneNode.getText(textId));
	}

	/**
	 * Labels are the selectable rows; labelCount counts them.
	 */
	private byte addLabel(String text) {
		itemCount++;
		itemKinds[itemCount] = GT_LABEL;
		itemTexts[itemCount] = text;
		labelCount++;
		return itemCount;
	}

	private byte addSpacer(boolean gapOnly) {
		itemCount++;
		itemKinds[itemCount] = gapOnly ? GT_GAP : GT_RULE;
		return itemCount;
	}

	/**
	 * Shared timers for every scene: pulseState flips every 500 ms, blink every 200 ms, and
	 * animTick swaps between -1 and 1 with blink to jiggle arrow sprites by one pixel.
	 */
	public static void updateTimers() {
		long now = System.currentTimeMillis();

		// On the first call bestTimeB is set 250 ms ahead, so its 500 ms cycle runs half a period
		// out of step with bestTimeA. bestTimeA is set on that same call, so this branch runs only
		// once.
		if (bestTimeA == 0L) {
			bestTimeB = now + 250L;
		}
		if (now - bestTimeA > 500L) {
			bestTimeA = now;
			pulseState = !pulseState;
		}
		if (now - bestTimeB > 500L) {
			bestTimeB = now;
		}
		if (now - lastBlinkTime > 200L) {
			lastBlinkTime = now;
			blink = !blink;
			animTick = -animTick;
		}
	}


  /**
   * Menu overlays. activeOverlay is whichever one update() and paint() hand control to while
   * exiting is set.
   */
  public static Menu helpScreen;
  public static Menu gameState;
  public static Menu activeOverlay;
  /**
   * Position in the bottom button bar of the main menu. Left and right step it, and select
   * compares it with the item index fields.
   */
  private int selectedButton;
  /**
   * Column 0 to 5 of the weapon select menu (32); the description and images drawn depend on it.
   */
  public int columnOffset;
  /**
   * Which of the four cells in the 2 x 2 grid of menu 32 is highlighted.
   */
  private int selectedCell;
  /**
   * Value chosen in menu 2, ((scrollOffset + sideOffset) << 2) + hoverRow. Menu 31 passes it on as
   * difficulty or as a level id.
   */
  private int selectedOption;
  /**
   * Set when training is chosen while locked. It shows the locked message in menu 1 until the
   * cursor returns to row 0.
   */
  private boolean clickLocked = false;
  /**
   * Scroll position of the hero list in menu 10; row r shows hero r + heroListOffset.
   */
  private int heroListOffset = 0;
  /**
   * Set in menu 35 when the second option of the second row is chosen. It lets heroListOffset
   * reach 3, the no-role entry.
   */
  private boolean hardMode = false;
  private boolean noRoleSelected = false;
  /**
   * In menu 2, true while the option list of the row in scrollOffset is open.
   */
  private boolean showDetails = false;
  private int selectedRow = 0;
  private int hoverRow = 0;
  private int scrollOffset = 0;
  private int sideOffset = 0;
  /**
   * Pages of the menu 36 intro text and the page shown; menu 3 sets slotCount to 1.
   */
  private int slotCount = 0;
  private int slotCursor = 0;
  /**
   * Menu 34: gridOpen shows the four options of row gridAnchor, gridColumn is the option under the
   * cursor, and gridValueA, B and C hold the choices for its three rows.
   */
  private boolean gridOpen = false;
  private int gridIndex = 0;
  private int gridColumn = 0;
  private int gridAnchor = 0;
  private int gridValueA = 0;
  private int gridValueB = 0;
  private int gridValueC = 0;
  /**
   * Menu 35: listOpen shows the two options of row listAnchor, colorRowTarget is the option under
   * the cursor, and listSavedA and listSavedB hold the side and role choices.
   */
  private boolean listOpen = false;
  private int listIndex = 0;
  private int colorRowTarget = 0;
  private int listAnchor = 0;
  private int listSavedA = 0;
  private int listSavedB = 0;
  /**
   * Pictures for page 3 of menu 11, loaded on first view and dropped when that menu is left with
   * back.
   */
  private Image helpTopImage;
  private Image helpBottomImage;
  /**
   * Count of selectable items passed while processInput maps cursorIndex to an item index.
   */
  private static int selectableIndex;
  /**
   * Slot 0 to 3 of fleetSlots that menu 10 writes into.
   */
  private byte editSlot;
  /**
   * y of the selected row found while painting; highlightY eases toward it by 8 px per frame.
   */
  private int scrollTarget;
  private int scrollLimit = 50;
  /**
   * Width of the selected label plus spacing; scrollLimit eases toward it by 5 px per frame.
   */
  private int selectedLabelWidth;
  private int offsetY;
  private int[] holdTimers;
  private int[] holdStates;
  private int[] holdCounts;

  public final void processInput() {
      if (this.currentMenu == -1) {
          initMenu((byte) 0, false);
      }
      if (this.currentMenu == 2) {
          for (int i = 0; i < 5; i++) {
              if (this.fadeLevels[i] > 6) {
                  this.fadeLevels[i] -= 6;
              } else {
                  this.fadeLevels[i] = 0;
              }
          }
      }
      if (this.currentMenu == 18) {
          this.offsetY -= 4;
      }
      int keys = GameCanvas.keyState;
      if (this.currentMenu == 20) {
          if ((keys & 2) != 0) {
              // Each page has levels 0..3. Stepping past either end flips volumeRow and enters the
              // other page from its far end.
              if (volumeCursor > 0) {
                  volumeCursor--;
              } else {
                  if (volumeRow == 0) {
                      volumeRow = 1;
                  } else {
                      volumeRow = 0;
                  }
                  volumeCursor = 3;
              }
          } else if ((GameCanvas.keyState & 4) != 0) {
              if (volumeCursor < 3) {
                  volumeCursor++;
              } else {
                  if (volumeRow == 0) {
                      volumeRow = 1;
                  } else {
                      volumeRow = 0;
                  }
                  volumeCursor = 0;
              }
          } else if ((keys & 32) != 0) {
              switch (volumeRow) {
                  case 0:
                      musicVolume = volumeCursor;
                      break;
                  case 1:
                      sfxVolume = volumeCursor;
                      break;
                  default:
                      break;
              }
              if (PanelState.musicRowSelected) {
                  controller.bgmSound.setVolume(musicVolume * 30, false);
              } else {
                  controller.sfxSound.setVolume(sfxVolume * 30, false);
              }
          }
          // The music row flag follows volumeRow on every call, not only on a key press.
          if (volumeRow == 0) {
              PanelState.musicRowSelected = true;
          } else {
              PanelState.musicRowSelected = false;
          }
          if ((keys & 64) != 0) {
              volumeRow = 0;
              volumeCursor = 0;
              initMenu((byte) 0, true);
              GameCanvas.keyState = 0;
              return;
          } else if ((keys & 128) != 0) {
              volumeRow = 0;
              volumeCursor = 0;
          }
          GameCanvas.keyState = 0;
          // digit keys typed here are collected and compared against the cheat codes
          if (keys != 0) {
              int digit = -1;
              for (int i = 0; i < keyCodes.length; i++) {
                  if (keys == keyCodes[i]) {
                      digit = i;
                  }
              }
              if (digit != -1) {
                  cheatBuffer.append((char) (digit + 48));
                  GameCanvas.keyState = 0;
                  boolean possibleMatch = false;
                  String typed = cheatBuffer.toString();
                  for (int i = 0; i < cheatCodes.length; i++) {
                      if (typed.length() <= cheatCodes[i].length()) {
                          possibleMatch = true;
                          if (typed.equals(cheatCodes[i])) {
                              if (i == 0) {
                                  paused = true;
                              } else if (i == 1) {
                                  dialogOpen = true;
                                  storyCacheDirty = true;
                                  buildLevelCaches(true);
                              } else if (i == 2) {
                                  creditsRequested = true;
                              } else if (i == 3) {
                                  closeDataStream = true;
                              }
                          }
                      }
                  }
                  if (!possibleMatch) {
                      cheatBuffer = new StringBuffer();
                  }
              } else {
                  cheatBuffer = new StringBuffer();
              }
          }
      }
      // heroListOffset moves only while the cursor is on row 2. Outside hard mode it stops at 2, and
      // only after the first play. In hard mode it stops at 3, and reaching 3 sets noRoleSelected.
      if ((keys & 4) != 0) {
          if (!this.hardMode) {
              if (!this.firstPlay && this.cursorIndex == 2 && this.heroListOffset < 2) {
                  this.heroListOffset++;
              }
          } else {
              if (this.cursorIndex == 2 && this.heroListOffset < 3) {
                  this.heroListOffset++;
              }
              if (this.heroListOffset == 3) {
                  this.noRoleSelected = true;
              }
          }
          if (this.cursorIndex != this.currentRow - 1) {
              this.cursorIndex++;
          }
          GameCanvas.keyState = 0;
          // The visible window runs from cursorBase to cursorBase + scrollBase. It moves one row
          // at a time to keep cursorIndex inside it.
          if (this.cursorIndex > this.cursorBase + this.scrollBase) {
              this.cursorBase++;
          }
          if (this.cursorIndex > 1 && this.currentMenu == 1) {
              this.cursorIndex = 1;
          } else if (this.cursorIndex > 3 && this.currentMenu == 0) {
              this.cursorIndex = 3;
          } else if (this.cursorIndex > 1 && this.currentMenu == 17) {
              this.cursorIndex = 1;
          } else if (this.cursorIndex > 2 && this.currentMenu == 10) {
              this.cursorIndex = 2;
          } else if (this.cursorIndex > 2 && this.currentMenu == 2) {
              this.cursorIndex = 2;
          } else if (this.cursorIndex > 2 && this.currentMenu == 3) {
              this.cursorIndex = 2;
          } else if (this.cursorIndex > 2 && this.currentMenu == 34) {
              this.cursorIndex = 2;
          } else if (this.cursorIndex > 2 && this.currentMenu == 35) {
              this.cursorIndex = 2;
          }
          // Menu 32 moves between columns 0..5 along fixed paths. When helpScreen is unlocked,
          // lastColumn is 4, so column 5 is skipped. selectedCell is set together with columnOffset
          // so the two stay paired.
          if (this.currentMenu == 32) {
              int lastColumn = helpScreen.unlocked ? 4 : 5;
              if (this.columnOffset == 0) {
                  this.selectedCell = 3;
                  this.columnOffset = 2;
              } else if (this.columnOffset == 1) {
                  this.selectedCell = 0;
                  this.columnOffset = 3;
              } else if (this.columnOffset == 2) {
                  this.selectedCell = 1;
                  this.columnOffset = 4;
              } else if (this.columnOffset == 3) {
                  if (lastColumn == 4) {
                      this.selectedCell = 1;
                      this.columnOffset = 0;
                  } else {
                      this.selectedCell = 0;
                      this.columnOffset = 5;
                  }
              } else if (this.columnOffset == 4) {
                  this.selectedCell = 1;
                  this.columnOffset = 0;
              } else if (this.columnOffset == 5) {
                  this.selectedCell = 2;
                  this.columnOffset = 1;
              }
          }
      }
      if ((keys & 2) != 0) {
          if (this.currentMenu == 32) {
              int lastColumn = helpScreen.unlocked ? 4 : 5;
              if (this.columnOffset == 0) {
                  this.selectedCell = 1;
                  this.columnOffset = 4;
              } else if (this.columnOffset == 1) {
                  if (lastColumn == 4) {
                      this.selectedCell = 1;
                      this.columnOffset = 0;
                  } else {
                      this.selectedCell = 0;
                      this.columnOffset = 5;
                  }
              } else if (this.columnOffset == 2) {
                  this.selectedCell = 1;
                  this.columnOffset = 0;
              } else if (this.columnOffset == 3) {
                  this.selectedCell = 2;
                  this.columnOffset = 1;
              } else if (this.columnOffset == 4) {
                  this.selectedCell = 3;
                  this.columnOffset = 2;
              } else if (this.columnOffset == 5) {
                  this.selectedCell = 0;
                  this.columnOffset = 3;
              }
          }
          // Up on row 0 lowers heroListOffset again, and any value under 3 clears noRoleSelected. This
          // keeps the flag in step with the counter.
          if (this.cursorIndex == 0) {
              if (this.heroListOffset > 0) {
                  this.heroListOffset--;
              }
              if (this.heroListOffset < 3) {
                  this.noRoleSelected = false;
              }
          }
          if (this.cursorIndex != 0) {
              this.cursorIndex--;
          }
          GameCanvas.keyState = 0;
          if (this.cursorIndex < this.cursorBase) {
              this.cursorBase--;
          }
      }
      if (this.currentMenu == 10) {
          if ((keys & 96) != 0) {
              GameCanvas.keyState = 0;
              // The stored value is the cursor row plus heroListOffset. For example, row 2 with
              // heroListOffset 2 gives 4.
              selectedHero = this.cursorIndex + this.heroListOffset;
              if (!this.firstPlay) {
                  // fleetSlots holds two bytes per slot: kind, then value
                  if (this.editSlot == 0) {
                      fleetSlots[this.editSlot << 1] = 0;
                      fleetSlots[(this.editSlot << 1) + 1] = (byte) (selectedHero == 5 ? 0 : selectedHero);
                  } else if (this.editSlot == 1) {
                      // For slots 1 and 3, a heroListOffset of 3 stores kind -1. Slot 0 always stores
                      // kind 0 and slot 2 always stores kind 1.
                      if (this.heroListOffset == 3) {
                          fleetSlots[this.editSlot << 1] = -1;
                      } else {
                          fleetSlots[this.editSlot << 1] = 1;
                      }
                      fleetSlots[(this.editSlot << 1) + 1] = (byte) (selectedHero == 5 ? 0 : selectedHero);
                  } else if (this.editSlot == 2) {
                      fleetSlots[this.editSlot << 1] = 1;
                      fleetSlots[(this.editSlot << 1) + 1] = (byte) (selectedHero == 5 ? 0 : selectedHero);
                  } else if (this.editSlot == 3) {
                      if (this.heroListOffset == 3) {
                          fleetSlots[this.editSlot << 1] = -1;
                      } else {
                          fleetSlots[this.editSlot << 1] = 1;
                      }
                      fleetSlots[(this.editSlot << 1) + 1] = (byte) (selectedHero == 5 ? 0 : selectedHero);
                  }
                  if (this.editSlot == 0) {
                      this.itemTexts[secondItemIndex] = getPlayerName(true);
                  } else {
                      int textId;
                      switch (fleetSlots[this.editSlot << 1]) {
                          case -1:
                              textId = 96;
                              break;
                          case 0:
                              textId = 94;
                              break;
                          case 1:
                              textId = 95;
                              break;
                          default:
                              textId = -1;
                              break;
                      }
                      this.itemTexts[secondItemIndex] = SceneNode.getText(textId);
                  }
                  this.itemTexts[thirdItemIndex] = getLevelLabel(this.editSlot, false);
                  byte kind = fleetSlots[this.editSlot << 1];
                  byte value = fleetSlots[(this.editSlot << 1) + 1];
                  byte spriteIndex = kind == -1 ? (byte) -1 : (byte) (value + 12);
                  Sprite[] sprites = spriteIndex >= 0 ? Sprite.frames[spriteIndex] : null;
                  this.extraSprites[fourthItemIndex] = sprites != null ? sprites[0] : null;
                  String[] descriptionLines;
                  if (spriteIndex >= 0) {
                      descriptionLines = SceneNode.wrapText(kind == -1 ? "" : SceneNode.getText(value + 162), this.textWidth, font);
                  } else {
                      descriptionLines = emptyLabels;
                  }
                  this.itemLines[fifthItemIndex] = descriptionLines;
              }
          }
          if ((keys & 96) != 0) {
              GameCanvas.keyState = 0;
              selectedHero = this.cursorIndex + this.heroListOffset;
              if (this.firstPlay) {
                  initMenu((byte) 31, false);
                  return;
              }
              initMenu((byte) 35, false);
              return;
          }
      }
      if (this.currentMenu == 2) {
          if (this.showDetails) {
              if ((keys & 2) != 0) {
                  if (this.hoverRow != 0) {
                      this.hoverRow--;
                  }
              } else if ((keys & 4) != 0) {
                  if (this.hoverRow < 3) {
                      this.hoverRow++;
                  }
                  if (this.hoverRow > 3) {
                      this.hoverRow = 3;
                  }
              }
              this.selectedOption = (this.scrollOffset + this.sideOffset << 2) + this.hoverRow;
          } else if ((keys & 2) != 0) {
              if (this.selectedRow != 0) {
                  this.selectedRow--;
              } else if (this.sideOffset > 0) {
                  this.sideOffset--;
              }
          } else if ((keys & 4) != 0) {
              if (this.selectedRow == 2 && this.sideOffset == 0) {
                  this.sideOffset = 1;
              }
              if (this.selectedRow < 2) {
                  this.selectedRow++;
              }
              if (this.selectedRow > 2) {
                  this.selectedRow = 2;
              }
          }
          if ((keys & 8) != 0) {
              this.selectedRow = this.gridAnchor;
              this.showDetails = false;
          } else if ((keys & 16) != 0) {
              this.scrollOffset = this.selectedRow;
              this.showDetails = true;
          }
      }
      if (this.currentMenu == 34) {
          if (this.gridOpen) {
              if ((keys & 2) != 0) {
                  if (this.gridColumn != 0) {
                      this.gridColumn--;
                  }
              } else if ((keys & 4) != 0) {
                  if (this.gridColumn < 3) {
                      this.gridColumn++;
                  }
                  if (this.gridColumn > 3) {
                      this.gridColumn = 3;
                  }
              } else if ((keys & 32) != 0) {
                  switch (this.gridAnchor) {
                      case 0:
                          this.gridValueA = this.gridColumn;
                          break;
                      case 1:
                          this.gridValueB = this.gridColumn;
                          break;
                      case 2:
                          this.gridValueC = this.gridColumn;
                          break;
                      default:
                          break;
                  }
              } else if ((keys & 64) != 0) {
                  initMenu((byte) 35, false);
              }
              menuCursorY = (byte) this.gridValueA;
              this.itemTexts[secondItemIndex] = SceneNode.getText(byteMatrix[currentSlot][this.gridValueA]);
              mapIndex = (byte) this.gridValueB;
              this.itemTexts[thirdItemIndex] = SceneNode.getText(menuIndexA[this.gridValueB]);
              pendingLevel = (byte) this.gridValueC;
          } else if ((keys & 2) != 0) {
              if (this.gridIndex != 0) {
                  this.gridIndex--;
              }
          } else if ((keys & 4) != 0) {
              if (this.gridIndex < 2) {
                  this.gridIndex++;
              }
              if (this.gridIndex > 2) {
                  this.gridIndex = 2;
              }
          }
          if ((keys & 8) != 0) {
              this.gridIndex = this.gridAnchor;
              this.gridOpen = false;
          } else if ((keys & 16) != 0) {
              this.gridAnchor = this.gridIndex;
              this.gridOpen = true;
          } else if ((keys & 32) != 0) {
              this.gridAnchor = this.gridIndex;
              this.gridOpen = true;
          } else if ((keys & 64) != 0) {
              initMenu((byte) 35, false);
          }
          if ((keys & 128) != 0) {
              initMenu((byte) 3, false);
          }
          GameCanvas.keyState = 0;
          return;
      }
      if (this.currentMenu == 35) {
          boolean startGame = false;
          if ((keys & 64) != 0) {
              startGame = true;
          }
          if (this.listOpen) {
              if ((keys & 2) != 0) {
                  if (this.colorRowTarget != 0) {
                      this.colorRowTarget--;
                  }
              } else if ((keys & 4) != 0) {
                  if (this.colorRowTarget <= 0) {
                      this.colorRowTarget++;
                  }
                  if (this.colorRowTarget > 1) {
                      this.colorRowTarget = 1;
                  }
              } else if ((keys & 32) != 0) {
                  GameCanvas.keyState = 0;
                  switch (this.listAnchor) {
                      case 0:
                          this.listSavedA = this.colorRowTarget;
                          break;
                      case 1:
                          this.listSavedB = this.colorRowTarget;
                          this.heroListOffset = 0;
                          if (this.listSavedA == 0) {
                              this.editSlot = (byte) (this.listSavedB == 0 ? 0 : 1);
                          } else {
                              this.editSlot = (byte) (this.listSavedB == 0 ? 2 : 3);
                          }
                          if (this.colorRowTarget == 1) {
                              this.hardMode = true;
                          } else {
                              this.hardMode = false;
                              this.noRoleSelected = false;
                          }
                          initMenu((byte) 10, false);
                          break;
                      default:
                          break;
                  }
              }
          } else if ((keys & 2) != 0) {
              if (this.listIndex != 0) {
                  this.listIndex--;
              }
          } else if ((keys & 4) != 0) {
              if (this.listIndex < 2) {
                  this.listIndex++;
              }
              if (this.listIndex > 2) {
                  this.listIndex = 2;
              }
          }
          if (this.listIndex != 2) {
              if ((keys & 8) != 0) {
                  this.listIndex = this.listAnchor;
                  this.listOpen = false;
              } else if ((keys & 16) != 0) {
                  this.colorRowTarget = 0;
                  this.listAnchor = this.listIndex;
                  this.listOpen = true;
              } else if ((keys & 32) != 0) {
                  this.colorRowTarget = 0;
                  this.listAnchor = this.listIndex;
                  this.listOpen = true;
              }
          } else if ((keys & 32) != 0) {
              startGame = true;
          }
          if (startGame) {
              // The working fleetSlots is copied back into the chosen slot before saving, so the
              // saved data includes the edits made here.
              System.arraycopy(fleetSlots, 0, stageLevels[currentSlot], 0, fleetSlots.length);
              saveProgress();
              playerLives = defaultTheme;
              headerGameMode = 1;
              // The level index is offset by 16 before it is stored in currentLevelId. For example, a
              // pendingLevel of 2 stores 18.
              currentLevelId = (byte) (pendingLevel + 16);
              Anim.clear();
              controller.currentScene = new MenuScreen((byte) 1, (byte) 0);
          }
      }
      this.highlightY = approach(this.highlightY, this.scrollTarget, 8);
      if (this.currentMenu == 16) {
          this.highlightY = this.scrollTarget;
      }
      this.scrollLimit = approach(this.scrollLimit, this.selectedLabelWidth, 5);
      animateRows(false);
      // map the cursor row to the item index, counting only selectable items
      int selectedItem = -1;
      selectableIndex = -1;
      for (int i = 0; i < this.itemCount; i++) {
          selectedItem++;
          // Only items of kind 1 or 2 are selectable, so selectableIndex counts those alone. When that
          // count reaches cursorIndex, setting i to itemCount ends the loop and leaves selectedItem on
          // that item. For example, kinds {0, 1, 0, 2} with cursorIndex = 1 give selectedItem = 3. If
          // no selectable item matches, selectedItem ends at itemCount - 1.
          if ((this.itemKinds[i] == GT_LABEL || this.itemKinds[i] == GT_ENABLED) && ++selectableIndex == this.cursorIndex) {
              i = this.itemCount;
          }
      }
      boolean leftPressed = (keys & 8) != 0;
      boolean rightPressed = (keys & 16) != 0;
      if ((keys & 96) != 0) {
          GameCanvas.keyState = 0;
          switch (this.currentMenu) {
              case 0:
                  if (this.hasMenuBackground) {
                      switch (this.cursorIndex) {
                          case 0:
                              ((DeviceInfo) this).toggleMenu();
                              break;
                          case 1:
                              initMenu((byte) 11, false);
                              break;
                          case 2:
                              initMenu((byte) 20, false);
                              break;
                          case 3:
                              initMenu((byte) 15, false);
                              break;
                          case 4:
                              initMenu((byte) 12, false);
                              break;
                          case 5:
                              Main.instance.notifyDestroyed();
                              return;
                          default:
                              return;
                      }
                      break;
                  }
                  if (this.selectedButton == firstItemIndex) {
                      if (this.hasMenuBackground) {
                          ((DeviceInfo) this).toggleMenu();
                          return;
                      }
                      initMenu((byte) 1, false);
                      return;
                  }
                  if (this.selectedButton == fourthItemIndex) {
                      initMenu((byte) 11, false);
                      return;
                  }
                  if (this.selectedButton == creditsIndex) {
                      initMenu((byte) 17, false);
                      return;
                  }
                  if (this.selectedButton == fifthItemIndex) {
                      initMenu((byte) 12, false);
                      return;
                  }
                  if (this.selectedButton == secondItemIndex) {
                      if (currentLevel == 0) {
                          confirmPending = true;
                          return;
                      }
                      initMenu((byte) 15, true);
                      return;
                  }
                  if (this.selectedButton == exitIndex) {
                      initMenu((byte) 15, true);
                      return;
                  }
                  if (this.selectedButton == 0) {
                      if (this.hasMenuBackground) {
                          initMenu((byte) 15, false);
                          return;
                      }
                      initMenu((byte) 13, false);
                      return;
                  }
                  if (this.selectedButton == thirdItemIndex) {
                      initMenu((byte) 20, false);
                      return;
                  }
                  if (this.selectedButton == eighthItemIndex) {
                      try {
                          Main.instance.platformRequest(Menu.downloadUrl);
                          Main.instance.notifyDestroyed();
                          return;
                      } catch (ConnectionNotFoundException e) {
                          e.printStackTrace();
                          return;
                      }
                  }
                  break;
              case 1:
                  if (this.cursorIndex == firstItemIndex) {
                      if (!hasName) {
                          String title = SceneNode.getText(132);
                          String label = SceneNode.getText(131);
                          difficultyLevel = 2;
                          altLabel = label;
                          altTitle = title;
                          pendingFlag = true;
                          initMenu((byte) 19, false);
                          GameCanvas.keyState = 0;
                          return;
                      }
                      if (!Menu.activated && !Menu.licensed && !Menu.purchased && !playScreen.unlocked) {
                          activeOverlay = playScreen;
                          this.exiting = !this.exiting;
                          return;
                      }
                      if (currentLevel > 0 && hasWeapons) {
                          hasWeapons = false;
                          return;
                      }
                      hasWeapons = true;
                      this.firstPlay = true;
                      this.hardMode = false;
                      this.noRoleSelected = false;
                      this.heroListOffset = 0;
                      initMenu((byte) 10, false);
                      return;
                  }
                  if (this.cursorIndex == secondItemIndex) {
                      if (!Menu.activated && !Menu.licensed && !gameState.unlocked) {
                          if (playScreen.unlocked) {
                              activeOverlay = gameState;
                              this.exiting = !this.exiting;
                              return;
                          }
                          this.clickLocked = true;
                          return;
                      }
                      this.firstPlay = false;
                      initMenu((byte) 3, false);
                      return;
                  }
                  break;
              case 2:
                  System.out.println("lsdasdasadasdasdas");
                  initMenu((byte) 31, false);
                  return;
              case 3:
                  switch (this.cursorIndex) {
                      case 0:
                          currentSlot = 0;
                          this.introPage = this.cursorIndex;
                          this.slotCount = 1;
                          break;
                      case 1:
                          currentSlot = 1;
                          this.introPage = this.cursorIndex;
                          this.slotCount = 1;
                          this.slotCursor = 0;
                          break;
                      case 2:
                          currentSlot = 2;
                          this.introPage = this.cursorIndex;
                          this.slotCursor = 0;
                          this.slotCount = 1;
                          break;
                      default:
                          break;
                  }
                  System.arraycopy(stageLevels[currentSlot], 0, fleetSlots, 0, fleetSlots.length);
                  initMenu((byte) 36, false);
                  return;
              case 4:
                  playerLives = defaultTheme;
                  if (selectedItem == firstItemIndex) {
                      headerGameMode = 1;
                      currentLevelId = (byte) (pendingLevel + 16);
                      Anim.clear();
                      controller.currentScene = new MenuScreen((byte) 1, (byte) 0);
                      return;
                  }
                  if (selectedItem == secondItemIndex) {
                      initMenu((byte) 5, false);
                      return;
                  }
                  if (selectedItem == thirdItemIndex) {
                      initMenu((byte) 6, false);
                      return;
                  }
                  if (selectedItem == fourthItemIndex) {
                      initMenu((byte) 7, false);
                      return;
                  }
                  break;
              case 7:
                  if (selectedItem == secondItemIndex) {
                      initMenu((byte) 8, false);
                      return;
                  }
                  if (selectedItem == thirdItemIndex) {
                      initMenu((byte) 9, false);
                      return;
                  }
                  break;
              case 8:
                  if (selectedItem == secondItemIndex) {
                      this.editSlot = 0;
                      initMenu((byte) 10, false);
                      return;
                  }
                  if (selectedItem == thirdItemIndex) {
                      this.editSlot = 1;
                      initMenu((byte) 10, false);
                      return;
                  }
                  break;
              case 9:
                  if (selectedItem == secondItemIndex) {
                      this.editSlot = 2;
                      initMenu((byte) 10, false);
                      return;
                  }
                  if (selectedItem == thirdItemIndex) {
                      this.editSlot = 3;
                      initMenu((byte) 10, false);
                      return;
                  }
                  break;
              case 13:
                  if (selectedItem == firstItemIndex) {
                      if (enteredName.equals("?")) {
                          inputBox = new TextBox(SceneNode.getText(136), "", 8, 0);
                      } else {
                          inputBox = new TextBox(SceneNode.getText(136), enteredName, 8, 0);
                      }
                      okCommand = new Command(SceneNode.getText(138), 4, 0);
                      cancelCommand = new Command(SceneNode.getText(137), 2, 0);
                      inputBox.addCommand(okCommand);
                      inputBox.addCommand(cancelCommand);
                      inputBox.setCommandListener(this);
                      controller.showTextBox(inputBox);
                      return;
                  }
                  initMenu((byte) 14, true);
                  return;
              case 14:
                  initMenu((byte) 2, false);
                  return;
              case 15:
                  if (this.hasMenuBackground) {
                      closeDataStream = false;
                      Anim.detach((DeviceInfo) this);
                      clearSprites();
                      DeviceInfo.tearDownLevel(false);
                      return;
                  }
                  if (this.selectedButton == 1) {
                      try {
                          Main.instance.platformRequest(Menu.downloadUrl);
                          Main.instance.notifyDestroyed();
                          return;
                      } catch (Exception e) {
                          e.printStackTrace();
                          return;
                      }
                  }
                  Main.instance.notifyDestroyed();
                  break;
              case 16:
                  System.out.println(new StringBuffer()
                          .append("Tr\u00f2 ch\u01a1i th\u1eafng l\u1ee3i nh\u1ea5n -- Ph\u00edm tr\u00e1icurrent_level = ")
                          .append(currentLevel).append(",,selectedLevel=").append(currentLevelId).toString());
                  if (this.firstPlay) {
                      currentLevel = (byte) (currentLevelId + 1);
                      savedCoins = selectedHero;
                      saveProgress();
                  }
                  DeviceInfo.restartRequested = true;
                  DeviceInfo.tearDownLevel(true);
                  controller.bgmSound.setVolume(musicVolume * 30, false);
                  return;
              case 17:
                  this.scoreSet = this.cursorIndex == 0;
                  introShown = true;
                  initMenu((byte) 18, false);
                  System.out.println(new StringBuffer().append("lakds = ").append(this.scoreSet).append(",,").append(introShown)
                          .toString());
                  return;
              case 18:
                  if (animDone) {
                      refreshOptions();
                      return;
                  }
                  break;
              case 19:
                  if (animDone) {
                      closeDialog();
                      return;
                  }
                  break;
              case 31:
                  gameFinished = true;
                  difficulty = (byte) this.selectedOption;
                  playerLives = defaultTheme;
                  currentLevelId = -1;
                  Anim.clear();
                  controller.currentScene = new MenuScreen((byte) 1, (byte) 0);
                  return;
              case 32:
                  switch (this.columnOffset) {
                      case 5:
                          if (!helpScreen.unlocked) {
                              activeOverlay = helpScreen;
                              DeviceInfo.current.exiting = !DeviceInfo.current.exiting;
                              return;
                          }
                          break;
                      default:
                          if (this.columnOffset != DeviceInfo.current.specialOwner) {
                              activeOverlay = levelScreen;
                              DeviceInfo.current.exiting = !DeviceInfo.current.exiting;
                              return;
                          }
                          break;
                  }
                  break;
              case 36:
                  initMenu((byte) 34, false);
                  return;
              default:
                  break;
          }
          return;
      }
      if (leftPressed || rightPressed) {
          GameCanvas.keyState = 0;
          int direction = leftPressed ? -1 : 1;
          switch (this.currentMenu) {
              case 0:
                  if (!this.hasMenuBackground) {
                      if (leftPressed) {
                          confirmPending = false;
                          if (this.selectedButton > 0) {
                              // Left moving down from index 2 always skips index 1. Without
                              // extraOption it goes straight to 0. From 0 it wraps to the last
                              // entry: 7 or 6, depending on the moreGames and extra options.
                              if (!Menu.extraOption && this.selectedButton == 2) {
                                  this.selectedButton = 0;
                              } else {
                                  this.selectedButton--;
                              }
                              if (this.selectedButton == 1) {
                                  this.selectedButton--;
                              }
                              this.holdTimers[0] = 0;
                              this.holdStates[0] = 0;
                              this.holdCounts[0] = 0;
                              return;
                          }
                          if (Menu.moreGamesEnabled) {
                              if (Menu.extraOption) {
                                  this.selectedButton = 7;
                              } else {
                                  this.selectedButton = 7;
                              }
                          } else if (Menu.extraOption) {
                              this.selectedButton = 6;
                          } else {
                              this.selectedButton = 6;
                          }
                          this.holdTimers[0] = 0;
                          this.holdStates[0] = 0;
                          this.holdCounts[0] = 0;
                          return;
                      }
                      if (rightPressed) {
                          confirmPending = false;
                          if (Menu.moreGamesEnabled) {
                              if (this.selectedButton < 7) {
                                  if (this.selectedButton == 0) {
                                      this.selectedButton++;
                                  }
                                  if (!Menu.extraOption && this.selectedButton == 0) {
                                      this.selectedButton = 2;
                                  } else {
                                      this.selectedButton++;
                                  }
                                  this.holdTimers[0] = 0;
                                  this.holdStates[0] = 0;
                                  this.holdCounts[0] = 0;
                                  return;
                              }
                              this.selectedButton = 0;
                              this.holdTimers[0] = 0;
                              this.holdStates[0] = 0;
                              this.holdCounts[0] = 0;
                              return;
                          }
                          if (this.selectedButton < 6) {
                              if (this.selectedButton == 0) {
                                  this.selectedButton++;
                              }
                              if (!Menu.extraOption && this.selectedButton == 0) {
                                  this.selectedButton = 2;
                              } else {
                                  this.selectedButton++;
                              }
                              this.holdTimers[0] = 0;
                              this.holdStates[0] = 0;
                              this.holdCounts[0] = 0;
                              return;
                          }
                          this.selectedButton = 0;
                          this.holdTimers[0] = 0;
                          this.holdStates[0] = 0;
                          this.holdCounts[0] = 0;
                      }
                  }
                  break;
              case 5:
                  if (selectedItem == thirdItemIndex) {
                      mapIndex = (byte) ((mapIndex + 4 + direction) % 4);
                      this.itemTexts[thirdItemIndex] = SceneNode.getText(getMenuIndex(true));
                      return;
                  }
                  if (selectedItem == secondItemIndex) {
                      menuCursorY = (byte) ((menuCursorY + 4 + direction) % 4);
                      this.itemTexts[secondItemIndex] = SceneNode.getText(getMenuIndex(false));
                      return;
                  }
                  break;
              case 6:
                  // The same wrap as above, over versusLevelNames.count entries. The size must be above
                  // zero, or the modulo throws ArithmeticException.
                  pendingLevel = (byte) ((pendingLevel + versusLevelNames.count + direction) % versusLevelNames.count);
                  updateLabels();
                  return;
              case 11:
              case 12:
              case 19:
                  this.pageNumber = (this.pageNumber + this.cycleLength + direction) % this.cycleLength;
                  updateStatusLabel();
                  return;
              case 14:
                  selectedHero = (selectedHero + 3 + direction) % 3;
                  updateItemLabels();
                  return;
              case 20:
                  return;
              case 32:
                  {
                      int lastColumn = helpScreen.unlocked ? 4 : 5;
                      if (leftPressed) {
                          this.columnOffset--;
                          if (this.columnOffset < 0) {
                              this.columnOffset = lastColumn;
                          }
                          // Left and right give each column a fixed selectedCell: 0 gets 1, 1 gets
                          // 2, 2 gets 3, 3 gets 0, 4 gets 1 and 5 gets 0.
                          if (this.columnOffset == 0) {
                              this.selectedCell = 1;
                              return;
                          }
                          if (this.columnOffset == 1) {
                              this.selectedCell = 2;
                              return;
                          }
                          if (this.columnOffset == 2) {
                              this.selectedCell = 3;
                              return;
                          }
                          if (this.columnOffset == 3) {
                              this.selectedCell = 0;
                              return;
                          }
                          if (this.columnOffset == 4) {
                              this.selectedCell = 1;
                              return;
                          }
                          if (this.columnOffset == 5) {
                              this.selectedCell = 0;
                              return;
                          }
                          break;
                      }
                      if (rightPressed) {
                          this.columnOffset++;
                          if (this.columnOffset > lastColumn) {
                              this.columnOffset = 0;
                          }
                          if (this.columnOffset == 0) {
                              this.selectedCell = 1;
                              return;
                          }
                          if (this.columnOffset == 1) {
                              this.selectedCell = 2;
                              return;
                          }
                          if (this.columnOffset == 2) {
                              this.selectedCell = 3;
                              return;
                          }
                          if (this.columnOffset == 3) {
                              this.selectedCell = 0;
                              return;
                          }
                          if (this.columnOffset == 4) {
                              this.selectedCell = 1;
                              return;
                          }
                          if (this.columnOffset == 5) {
                              this.selectedCell = 0;
                              return;
                          }
                      }
                      break;
                  }
              case 36:
                  this.slotCursor = (this.slotCursor + this.slotCount + direction) % this.slotCount;
                  return;
              default:
                  break;
          }
          return;
      }
      if ((keys & 128) != 0) {
          GameCanvas.keyState = 0;
          switch (this.currentMenu) {
              case 0:
                  if (this.hasMenuBackground) {
                      ((DeviceInfo) this).toggleMenu();
                      return;
                  }
                  break;
              case 1:
              case 11:
              case 12:
                  initMenu((byte) 0, true);
                  this.helpTopImage = null;
                  this.helpBottomImage = null;
                  return;
              case 2:
                  initMenu((byte) 10, true);
                  return;
              case 3:
                  initMenu((byte) 1, true);
                  return;
              case 4:
                  initMenu((byte) 3, true);
                  return;
              case 5:
              case 6:
                  saveProgress();
                  initMenu((byte) 4, true);
                  return;
              case 7:
                  System.arraycopy(fleetSlots, 0, stageLevels[currentSlot], 0, fleetSlots.length);
                  saveProgress();
                  initMenu((byte) 4, true);
                  return;
              case 8:
              case 9:
                  initMenu((byte) 7, true);
                  return;
              case 10:
                  if (this.firstPlay) {
                      initMenu((byte) 1, true);
                      return;
                  }
                  initMenu((byte) 35, true);
                  break;
              case 13:
                  saveProgress();
                  if (hasSound) {
                      hasSound = false;
                      initMenu((byte) 1, false);
                      return;
                  }
                  initMenu((byte) 0, true);
                  return;
              case 14:
                  initMenu((byte) 1, true);
                  return;
              case 15:
                  initMenu((byte) 0, true);
                  return;
              case 17:
                  initMenu((byte) 0, true);
                  return;
              case 18:
                  refreshOptions();
                  return;
              case 19:
                  closeDialog();
                  return;
              case 20:
                  saveProgress();
                  initMenu((byte) 0, true);
                  return;
              case 31:
                  playerLives = defaultTheme;
                  currentLevelId = (byte) this.selectedOption;
                  Anim.clear();
                  controller.currentScene = new MenuScreen((byte) 1, (byte) 0);
                  return;
              case 32:
                  ((DeviceInfo) this).togglePauseMenu();
                  return;
              case 34:
                  initMenu((byte) 3, true);
                  return;
              case 35:
                  initMenu((byte) 34, true);
                  return;
              case 36:
                  initMenu((byte) 3, true);
                  this.slotCursor = 0;
                  return;
              default:
                  break;
          }
          return;
      }
      switch (this.currentMenu) {
          case 0:
              if (!this.hasMenuBackground) {
                  currentSlot = 0;
              }
              break;
          case 3:
              {
                  if (lastSlot != currentSlot) {
                      if ((lastSlot = currentSlot) == -1) {
                          this.itemLines[fifthItemIndex] = null;
                          break;
                      }
                      this.itemLines[fifthItemIndex] = SceneNode.wrapText(SceneNode.getText(mapIds[currentSlot]), this.textWidth, font);
                  }
                  return;
              }
          default:
              break;
      }
  }


    private void refreshOptions()
    {
        if (MenuScreen.hasSaveData)
        {
            this.initMenu((byte) 0, false);
        }
        else
        {
            this.initMenu((byte) 17, true);
        }
        if (MenuScreen.hasSaveData)
        {
            MenuScreen.firstFrame = true;
        }
    }

    private void updateLabels()
    {
        SceneNode nodeA = MenuScreen.versusLevelNames.next;
        SceneNode nodeB = MenuScreen.versusLevelTitles.next;
        int steps = 0;
        MenuScreen.currentLevelId = MenuScreen.unlockedLevelCount;
        // Walks both lists pendingLevel steps past their heads and raises currentLevelId once per step,
        // so afterwards currentLevelId = unlockedLevelCount + pendingLevel. The lists need more than pendingLevel
        // nodes after versusLevelNames and versusLevelTitles, or nodeA or nodeB becomes null.
        while (steps != MenuScreen.pendingLevel)
        {
            nodeA = nodeA.next;
            nodeB = nodeB.next;
            steps++;
            MenuScreen.currentLevelId++;
        }
        // The chosen node from versusLevelNames fills a single title line; the node from versusLevelTitles is wrapped to
        // textWidth with the current font.
        this.itemTexts[MenuScreen.secondItemIndex] = (String) nodeA.target;
        this.itemLines[MenuScreen.thirdItemIndex] = SceneNode.wrapText((String) nodeB.target, this.textWidth, MenuScreen.font);
    }

    private void updateStatusLabel()
    {
        if (this.cycleLength > 1)
        {
            this.itemTexts[MenuScreen.firstItemIndex] = new StringBuffer().append("<<  ").append(this.pageTitle).append(' ').append(this.pageNumber + 1).append("/").append(this.cycleLength).append("  >>").toString();
        }
        else
        {
            this.itemTexts[MenuScreen.firstItemIndex] = this.pageTitle;
        }
    }

    public static String getPlayerName(boolean decorate)
    {
        String suffix = decorate ? "( B\u1ea1n )" : "";
        if (MenuScreen.hasName)
        {
            return new StringBuffer().append(MenuScreen.enteredName).append(suffix).toString();
        }
        // With no typed name, the default text is looked up at index 144 + selectedHero, so
        // selectedHero chooses among consecutive text entries.
        return new StringBuffer().append(SceneNode.getText(144 + MenuScreen.selectedHero)).append(suffix).toString();
    }

    public void commandAction(Command cmd, Displayable d)
    {
        if (cmd == MenuScreen.okCommand)
        {
            MenuScreen.enteredName = MenuScreen.inputBox.getString();
            if (MenuScreen.enteredName.length() == 0)
            {
                MenuScreen.enteredName = "?";
                MenuScreen.hasName = false;
            }
            else
            {
                MenuScreen.hasName = true;
            }
            this.initMenu((byte) 13, true);
        }
        else if (cmd == null)
        {
            MenuScreen.playerName = MenuScreen.inputBox.getString();
        }
        else if (cmd == null)
        {
            MenuScreen.playerTitle = MenuScreen.inputBox.getString();
        }
        GameCanvas.keyState = 0;
        MenuScreen.controller.showCanvas();
    }

    private void updateItemLabels()
    {
        // selectedHero indexes frameIdsA, frameIdsB and directionCodes in step, so the three arrays
        // must be at least as long as the largest value selectedHero takes.
        this.itemTexts[MenuScreen.firstItemIndex] = SceneNode.getText(MenuScreen.frameIdsA[MenuScreen.selectedHero]);
        this.extraSprites[MenuScreen.thirdItemIndex] = this.iconSprites[MenuScreen.directionCodes[MenuScreen.selectedHero]];
        this.itemLines[MenuScreen.fourthItemIndex] = SceneNode.wrapText(SceneNode.getText(MenuScreen.frameIdsB[MenuScreen.selectedHero]), this.textWidth, MenuScreen.font);
    }

    // Moves current toward target by at most speed, without overshooting.
    private static int approach(int current, int target, int speed)
    {
        if (current < target)
        {
            current += speed;
            if (current > target)
            {
                current = target;
            }
        }
        else if (current > target && ((current -= speed) < target))
        {
            current = target;
        }
        return current;
    }

    // Fades rows by their distance from the selected row.
    private void animateRows(boolean instant)
    {
        // Only rows below currentRow are updated, so rowBrightness must hold at least currentRow
        // entries.
        for (int row = 0; row < this.currentRow; row++)
        {
            int currentValue = this.rowBrightness[row];
            int targetValue;
            // The selected row targets 255 and each step away drops the target by 50. For example,
            // with cursorIndex = 2, row 0 targets 155 and row 5 targets 105.
            if (row == this.cursorIndex)
            {
                targetValue = 255;
            }
            else
            {
                targetValue = 255 - Anim.abs(row - this.cursorIndex) * 50;
            }
            if (targetValue < 0)
            {
                targetValue = 0;
            }
            int value = approach(currentValue, targetValue, 10);
            if (instant)
            {
                value = targetValue;
            }
            this.rowBrightness[row] = value;
        }
    }

    private static void handleInput()
    {
        if (!MenuScreen.confirmOpen)
        {
            if ((GameCanvas.keyState & 2) != 0)
            {
                if (MenuScreen.volumeCursor > 0)
                {
                    MenuScreen.volumeCursor--;
                }
                else
                {
                    if (MenuScreen.volumeRow == 0)
                    {
                        MenuScreen.volumeRow = 1;
                    }
                    else
                    {
                        MenuScreen.volumeRow = 0;
                    }
                    MenuScreen.volumeCursor = 3;
                }
            }
            else if ((GameCanvas.keyState & 4) != 0)
            {
                if (MenuScreen.volumeCursor < 3)
                {
                    MenuScreen.volumeCursor++;
                }
                else
                {
                    if (MenuScreen.volumeRow == 0)
                    {
                        MenuScreen.volumeRow = 1;
                    }
                    else
                    {
                        MenuScreen.volumeRow = 0;
                    }
                    MenuScreen.volumeCursor = 0;
                }
            }
            else if ((GameCanvas.keyState & 0x20) != 0)
            {
                // Fire (0x20) stores the cursor level as the saved level for the current row: row
                // 0 goes to musicVolume, row 1 to sfxVolume.
                switch (MenuScreen.volumeRow)
                {
                    case 0:
                    {
                        MenuScreen.musicVolume = MenuScreen.volumeCursor;
                        break;
                    }
                    case 1:
                    {
                        MenuScreen.sfxVolume = MenuScreen.volumeCursor;
                        break;
                    }
                }
                if (PanelState.musicRowSelected)
                {
                    MenuScreen.controller.bgmSound.setVolume(MenuScreen.musicVolume * 30, false);
                }
                else
                {
                    MenuScreen.controller.sfxSound.setVolume(MenuScreen.sfxVolume * 30, false);
                }
                System.out.println(new StringBuffer().append("music_kaka = ").append(PanelState.musicRowSelected).toString());
            }
            // This runs on every call, even with no key pressed, so musicRowSelected always follows the row
            // under the cursor.
            if (MenuScreen.volumeRow == 0)
            {
                PanelState.musicRowSelected = true;
            }
            else
            {
                PanelState.musicRowSelected = false;
            }
            if ((GameCanvas.keyState & 0x40) != 0)
            {
                MenuScreen.volumeRow = 0;
                MenuScreen.volumeCursor = 0;
                MenuScreen.exitRequested = false;
                MenuScreen.confirmOpen = true;
                GameCanvas.keyState = 0;
                return;
            }
            if ((GameCanvas.keyState & 0x80) != 0)
            {
                MenuScreen.volumeRow = 0;
                MenuScreen.volumeCursor = 0;
                MenuScreen.exitRequested = false;
                MenuScreen.confirmOpen = true;
                GameCanvas.keyState = 0;
                return;
            }
        }
        else
        {
            if ((GameCanvas.keyState & 0x40) != 0)
            {
                MenuScreen.exitRequested = false;
                MenuScreen.confirmOpen = false;
                MenuScreen.controller.transition = new Cutscene();
                MenuScreen.controller.transitioning = true;
                GameCanvas.keyState = 0;
                return;
            }
            if ((GameCanvas.keyState & 0x80) != 0)
            {
                MenuScreen.exitRequested = false;
                MenuScreen.confirmOpen = false;
                GameCanvas.keyState = 0;
                return;
            }
        }
        GameCanvas.keyState = 0;
        if (false)
        {
            int digit = -1;
            for (int i = 0; i < keyCodes.length; i++)
            {
                if (GameCanvas.keyState == keyCodes[i])
                {
                    digit = i;
                }
            }
            if (digit != -1)
            {
                // A key match is stored as the digit for its index in keyCodes, (char) (digit + 48),
                // so the cheat codes are strings of digits.
                MenuScreen.cheatBuffer.append((char) (digit + 48));
                GameCanvas.keyState = 0;
                int possibleMatch = 0;
                String typed = MenuScreen.cheatBuffer.toString();
                for (int i = 0; i < cheatCodes.length; i++)
                {
                    if (typed.length() <= cheatCodes[i].length())
                    {
                        possibleMatch = 1;
                        if (typed.equals(cheatCodes[i]))
                        {
                            if (i == 0)
                            {
                                MenuScreen.paused = true;
                            }
                            else if (i == 1)
                            {
                                MenuScreen.dialogOpen = true;
                                MenuScreen.storyCacheDirty = true;
                                buildLevelCaches(true);
                            }
                            else if (i == 2)
                            {
                                MenuScreen.creditsRequested = true;
                            }
                            else if (i == 3)
                            {
                                MenuScreen.closeDataStream = true;
                            }
                        }
                    }
                }
                if (possibleMatch == 0)
                {
                    MenuScreen.cheatBuffer = new StringBuffer();
                }
                return;
            }
            MenuScreen.cheatBuffer = new StringBuffer();
        }
    }

    private static void paintMenu(Graphics g)
    {
        if (Sprite.leftSprite != null)
        {
            Sprite.leftSprite.draw(g, 0, 0);
        }
        else
        {
            if (MenuScreen.menuBackground == null)
            {
                MenuScreen.menuBackground = new Sprite("menu_bg.png");
            }
            MenuScreen.menuBackground.draw(g, 0, 0);
        }
        MenuScreen.logoSprite.draw(g, MenuScreen.screenWidth - MenuScreen.logoSprite.width >> 1, MenuScreen.screenHeight - MenuScreen.logoSprite.height - 10);
        g.translate(0, 30);
        g.setColor(851712);
        for (int volumeLevel = 0; volumeLevel < 4; volumeLevel++)
        {
            for (int row = 0; row < 2; row++)
            {
                g.drawLine(MenuScreen.screenWidth >> 2, 5 + volumeLevel * 20 + (row + 3) * (Sprite.frames[119][1].height >> 1) + row * MenuScreen.menuCursor.height, 3 * (MenuScreen.screenWidth >> 2), 5 + volumeLevel * 20 + (row + 3) * (Sprite.frames[119][1].height >> 1) + row * MenuScreen.menuCursor.height);
                Sprite.frames[116][0].draw(g, (MenuScreen.screenWidth >> 1) + 10, (row + 3) * (Sprite.frames[119][1].height >> 1) + row * MenuScreen.menuCursor.height - (Sprite.frames[117][0].height >> 1) + 8 + volumeLevel * Sprite.frames[117][0].height);
                Sprite.frames[116][1].draw(g, (MenuScreen.screenWidth >> 1) + Sprite.frames[117][1].width + 10, (row + 3) * (Sprite.frames[119][1].height >> 1) + row * MenuScreen.menuCursor.height - (Sprite.frames[117][0].height >> 1) + 8 + volumeLevel * Sprite.frames[117][0].height);
            }

        }

        for (int row = 0; row < 2; row++)
        {
            MenuScreen.menuCursor.draw(g, (MenuScreen.screenWidth >> 1) - MenuScreen.menuCursor.width, (row + 3) * (Sprite.frames[119][1].height >> 1) + row * MenuScreen.menuCursor.height);
        }
        // The saved-level markers use musicVolume for row 0 and sfxVolume for row 1, stepping one
        // frames[117][0] height per level.
        Sprite.frames[118][0].draw(g, MenuScreen.screenWidth >> 1, 3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + 8 + MenuScreen.musicVolume * Sprite.frames[117][0].height);
        Sprite.frames[118][1].draw(g, (MenuScreen.screenWidth >> 1) + 2 * Sprite.frames[116][0].width + 5, 3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + 8 + MenuScreen.musicVolume * Sprite.frames[117][0].height);
        Sprite.frames[118][0].draw(g, MenuScreen.screenWidth >> 1, 4 * (Sprite.frames[119][1].height >> 1) + MenuScreen.menuCursor.height - (Sprite.frames[117][0].height >> 1) + 8 + MenuScreen.sfxVolume * Sprite.frames[117][0].height);
        Sprite.frames[118][1].draw(g, (MenuScreen.screenWidth >> 1) + 2 * Sprite.frames[116][0].width + 5, 4 * (Sprite.frames[119][1].height >> 1) + MenuScreen.menuCursor.height - (Sprite.frames[117][0].height >> 1) + 8 + MenuScreen.sfxVolume * Sprite.frames[117][0].height);
        // The moving cursor uses volumeRow and volumeCursor, so it can sit apart from the saved
        // markers until Fire is pressed.
        MenuScreen.cursorSprite.draw(g, (MenuScreen.screenWidth >> 1) - MenuScreen.menuCursor.width, (3 + MenuScreen.volumeRow) * (Sprite.frames[119][1].height >> 1) + MenuScreen.volumeRow * MenuScreen.menuCursor.height);
        Sprite.frames[117][0].draw(g, (MenuScreen.screenWidth >> 1) + 10, (3 + MenuScreen.volumeRow) * (Sprite.frames[119][1].height >> 1) + MenuScreen.volumeRow * MenuScreen.menuCursor.height - (Sprite.frames[117][0].height >> 1) + 8 + MenuScreen.volumeCursor * Sprite.frames[117][0].height);
        Sprite.frames[117][1].draw(g, (MenuScreen.screenWidth >> 1) + Sprite.frames[117][1].width + 10, (3 + MenuScreen.volumeRow) * (Sprite.frames[119][1].height >> 1) + MenuScreen.volumeRow * MenuScreen.menuCursor.height - (Sprite.frames[117][0].height >> 1) + 8 + MenuScreen.volumeCursor * Sprite.frames[117][0].height);
        MenuScreen.shopPanel.draw(g, (MenuScreen.screenWidth >> 1) - (MenuScreen.menuCursor.width >> 1) - (MenuScreen.labelSprite1.width >> 1), 3 * (Sprite.frames[119][1].height >> 1) + (MenuScreen.menuCursor.height >> 1) - (Sprite.frames[19][4].height >> 1));
        MenuScreen.musicIcon.draw(g, (MenuScreen.screenWidth >> 1) - (MenuScreen.menuCursor.width >> 1) - (MenuScreen.detailPanel.width >> 1), MenuScreen.menuCursor.height + 4 * (Sprite.frames[119][1].height >> 1) + (MenuScreen.menuCursor.height >> 1) - (Sprite.frames[19][4].height >> 1));
        MenuScreen.footerSprite.draw(g, (MenuScreen.screenWidth >> 1) + Sprite.frames[117][1].width, (MenuScreen.screenHeight >> 1) - (MenuScreen.footerSprite.height >> 1) - 10);
        MenuScreen.footerSprite.draw(g, (MenuScreen.screenWidth >> 1) + Sprite.frames[117][1].width, (MenuScreen.screenHeight >> 1) - 3 * (MenuScreen.footerSprite.height >> 1) - 20);
        g.translate(0, -30);
        if (MenuScreen.resultPanel == null)
        {
            MenuScreen.resultPanel = new Sprite("sure.png");
        }
        MenuScreen.resultPanel.draw(g, 2, MenuScreen.screenHeight - MenuScreen.resultPanel.height - 2);
        if (MenuScreen.backButton == null)
        {
            MenuScreen.backButton = new Sprite("back.png");
        }
        MenuScreen.backButton.draw(g, MenuScreen.screenWidth - MenuScreen.backButton.width - 2, MenuScreen.screenHeight - MenuScreen.backButton.height - 2);
    }


    public static Font boldFont;










    private Font currentFont;
    private int missionTick = 0;
    private int missionScroll = 0;
    private int trainingTick = 0;
    private int trainingScroll = 0;


    private int introPage = 0;



    private String[][] menuItems = {{"", "", "", ""},
            {SceneNode.getText(96), SceneNode.getText(81), SceneNode.getText(82), SceneNode.getText(83)},
            {"R\u1eebng r\u1eadm", "Cao nguy\u00ean", "\u0110\u00e1y bi\u1ec3n", "T\u1ed5ng b\u1ed9"}};



    private String captureText = "C\u01b0\u1edbp l\u1ea5y c\u1edd c\u1ee7a \u0111\u1ed1i ph\u01b0\u01a1ng, s\u1ed1 l\u01b0\u1ee3ng quy\u1ebft \u0111\u1ecbnh th\u1eafng b\u1ea1i .                 \n";
    private String conquestText = "Chi\u1ebfm l\u0129nh nh\u1eefng \u0111i\u1ec3m kh\u1ed1ng ch\u1ebf \u0111\u1ec3 l\u1ea5y \u0111\u01b0\u1ee3c n\u0103ng l\u01b0\u1ee3ng.                     \n";



    public int textBaseline;


    public Sprite[] scrollArrows;

    private int lastY;
    private Image cloudImage;

    public final void paintOverlay(Graphics g) {
        int firstTitle = 1;
        int y = this.margin;
        int lastVisible = cursorBase + scrollBase;
        int selectable = 0;
        g.setFont(font);
        int arrowDrawn = 0;

        for (int index = 0; index < itemCount; index++) {
            switch (itemKinds[index]) {
            case GT_DISABLED:
                if (extraSprites[index] != null) {
                    extraSprites[index].draw(g, screenWidth - extraSprites[index].width >> 1, y);
                }
                if (extraSprites[index] != null) {
                    y += extraSprites[index].height;
                }
                y += 4;
                break;

            case GT_TEXT:
                g.setColor(15654382);
                if (itemLines[index] != null) {
                    int start = 0;
                    int end = itemLines[index].length;
                    if (isTextPage) {
                        start = pageNumber * itemsPerPage;
                        end = start + itemsPerPage;
                        if (end > itemLines[index].length) {
                            end = itemLines[index].length;
                        }
                    }
                    for (int line = start; line < end; line++) {
                        g.drawString(itemLines[index][line], screenWidth >> 1, y + textBaseline - 1, 17);
                        y += textLineHeight;
                    }
                } else if (itemTexts[index] != null) {
                    g.setFont(font);
                    if (firstTitle != 0) {
                        firstTitle = 0;
                        g.setColor(-11903629);
                        g.setFont(boldFont);
                        g.drawString(itemTexts[index], (screenWidth >> 1) - 1, y + textBaseline + 1 - 1, 17);
                        g.setColor(-5459259);
                    }
                    g.drawString(itemTexts[index], screenWidth >> 1, y + textBaseline - 1, 17);
                    y += textLineHeight;
                }
                y += 4;
                break;

            case GT_RULE: {
                int lineWidth = screenWidth * 100 / 255;
                int lineX = screenWidth - lineWidth >> 1;
                int lineY = y + 2;
                g.setColor(-1);
                g.drawLine(lineX, lineY, lineX + lineWidth, lineY);
                y += 4;
                break;
            }

            case GT_GAP:
                y += 2;
                break;

            // Any other kind is a selectable entry. selectable counts only these entries, so
            // cursorIndex, cursorBase and rowBrightness are all indexed by selectable position, not by
            // item index.
            default:
                if (selectable == cursorIndex) {
                    scrollTarget = y;
                    if (firstFrame) {
                        highlightY = scrollTarget;
                        firstFrame = false;
                    }
                    // selectedLabelWidth holds the width of the selected label plus spacing.
                    selectedLabelWidth = font.stringWidth(itemTexts[index]) + spacing;
                }
                if (selectable >= cursorBase && selectable <= lastVisible) {
                    // rowBrightness holds a brightness from 0 to 255 per selectable entry. 255 draws
                    // white. Lower values are tinted blue, e.g. 200 gives (163, 152, 200), with
                    // red and green clamped at 0.
                    int brightness = rowBrightness[selectable];
                    if (brightness != 255) {
                        // Entries below full brightness get a blue tint
                        int red;
                        if ((red = brightness - 37) < 0) {
                            red = 0;
                        }
                        int green;
                        if ((green = brightness - 48) < 0) {
                            green = 0;
                        }
                        g.setColor(red, green, brightness);
                    } else {
                        g.setColor(brightness, brightness, brightness);
                    }
                    g.drawString(itemTexts[index], screenWidth >> 1, y + textBaseline - 1, 17);
                    y += itemGap;
                    if (index != itemCount - 1 && itemKinds[index + 1] == GT_TEXT) {
                        y -= 8;
                    }
                } else {
                    y -= 4;
                    if (selectable < cursorBase && arrowDrawn == 0) {
                        arrowDrawn = 1;
                        scrollArrows[1].draw(g, screenWidth - scrollArrows[1].width >> 1,
                                y - scrollArrows[1].height - 3);
                    }
                    if (selectable > lastVisible) {
                        arrowDrawn = 1;
                        scrollArrows[0].draw(g, screenWidth - scrollArrows[1].width >> 1, y + 3);
                    }
                }
                selectable++;
                break;
            }

            y += 4;
        }

        g.setColor(-1);
        // The second pass draws what each menu id adds on top of the list, using cursorIndex and its
        // own state fields.
        switch (currentMenu) {
        case 0:
            if (hasMenuBackground) {
                for (int row = 0; row < cursorRow; row++) {
                    if (cursorIndex == row) {
                        Sprite.frames[118][0].draw(g, (screenWidth >> 1) - 58 - animTick,
                                (screenHeight >> 1) - (row * -3 + 6) * (Sprite.frames[124][7].height >> 1));
                        Sprite.frames[118][1].draw(g, (screenWidth >> 1) + 44 + animTick,
                                (screenHeight >> 1) - (row * -3 + 6) * (Sprite.frames[124][7].height >> 1));
                    }
                    switch (row) {
                    case 0: {
                        Sprite left = Sprite.frames[124][7];
                        left.draw(g, (screenWidth >> 1) - left.width, (screenHeight >> 1) - 6 * (left.height >> 1));
                        Sprite right = Sprite.frames[124][1];
                        right.draw(g, screenWidth >> 1, (screenHeight >> 1) - 6 * (right.height >> 1));
                        break;
                    }
                    case 1: {
                        Sprite left = Sprite.frames[124][1];
                        left.draw(g, (screenWidth >> 1) - left.width, (screenHeight >> 1) - 3 * (left.height >> 1));
                        Sprite right = Sprite.frames[124][4];
                        right.draw(g, screenWidth >> 1, (screenHeight >> 1) - 3 * (right.height >> 1));
                        break;
                    }
                    case 2: {
                        Sprite left = Sprite.frames[124][1];
                        left.draw(g, (screenWidth >> 1) - left.width, screenHeight >> 1);
                        Sprite right = Sprite.frames[124][3];
                        right.draw(g, screenWidth >> 1, screenHeight >> 1);
                        break;
                    }
                    case 3: {
                        Sprite left = Sprite.frames[124][7];
                        left.draw(g, (screenWidth >> 1) - 5 * (Sprite.frames[123][0].width / 6) - 3,
                                (screenHeight >> 1) + 3 * (left.height >> 1));
                        Sprite right = Sprite.frames[123][0];
                        right.draw(g, (screenWidth >> 1) - right.width / 6, (screenHeight >> 1) + 3 * (right.height >> 1));
                        break;
                    }
                    case 4: {
                        Sprite left = Sprite.frames[87][1];
                        left.draw(g, (screenWidth >> 1) - left.width, 75 + row * 50 - (left.height >> 1));
                        Sprite right = Sprite.frames[87][4];
                        right.draw(g, screenWidth >> 1, 75 + row * 50 - (right.height >> 1));
                        break;
                    }
                    case 5: {
                        Sprite left = Sprite.frames[87][5];
                        left.draw(g, (screenWidth >> 1) - left.width, 75 + row * 50 - (left.height >> 1));
                        Sprite right = Sprite.frames[87][1];
                        right.draw(g, screenWidth >> 1, 75 + row * 50 - (right.height >> 1));
                        break;
                    }
                    default:
                        break;
                    }
                }
                break;
            }
            if (initialized) {
                Sprite.frames[118][0].draw(g, (screenWidth >> 1) - 54 - animTick,
                        screenHeight - 3 * (Sprite.frames[118][0].height >> 1));
            }
            if (animationsReady) {
                Sprite.frames[118][1].draw(g, (screenWidth >> 1) + 42 + animTick,
                        screenHeight - 3 * (Sprite.frames[118][0].height >> 1));
            }
            if (Menu.extraOption) {
                switch (this.selectedButton) {
                case 0: {
                    Sprite left = Sprite.frames[124][0];
                    left.draw(g, (screenWidth >> 1) - left.width, screenHeight - 3 * (left.height >> 1));
                    Sprite right = Sprite.frames[124][1];
                    right.draw(g, screenWidth >> 1, screenHeight - 3 * (right.height >> 1));
                    break;
                }
                case 1: {
                    Sprite left = Sprite.frames[124][2];
                    left.draw(g, (screenWidth >> 1) - left.width, screenHeight - 3 * (left.height >> 1));
                    Sprite right = Sprite.frames[124][1];
                    right.draw(g, screenWidth >> 1, screenHeight - 3 * (right.height >> 1));
                    break;
                }
                case 2:
                    System.out.println("beyond");
                    g.drawImage(cloudImage, screenWidth - cloudImage.getWidth() >> 1,
                            screenHeight + 2 - (cloudImage.getHeight() >> 2), 36);
                    break;
                case 3: {
                    Sprite left = Sprite.frames[124][1];
                    left.draw(g, (screenWidth >> 1) - left.width, screenHeight - 3 * (left.height >> 1));
                    Sprite right = Sprite.frames[124][3];
                    right.draw(g, screenWidth >> 1, screenHeight - 3 * (right.height >> 1));
                    break;
                }
                case 4: {
                    Sprite left = Sprite.frames[124][1];
                    left.draw(g, (screenWidth >> 1) - left.width, screenHeight - 3 * (left.height >> 1));
                    Sprite right = Sprite.frames[124][4];
                    right.draw(g, screenWidth >> 1, screenHeight - 3 * (right.height >> 1));
                    break;
                }
                case 5: {
                    Sprite left = Sprite.frames[124][5];
                    left.draw(g, (screenWidth >> 1) - left.width, screenHeight - 3 * (left.height >> 1));
                    Sprite right = Sprite.frames[124][1];
                    right.draw(g, screenWidth >> 1, screenHeight - 3 * (right.height >> 1));
                    break;
                }
                case 6: {
                    Sprite single = Sprite.frames[125][0];
                    single.draw(g, (screenWidth >> 1) - (single.width >> 1), screenHeight - 3 * (single.height >> 1));
                    break;
                }
                case 7: {
                    Sprite left = Sprite.frames[124][6];
                    left.draw(g, (screenWidth >> 1) - left.width, screenHeight - 3 * (left.height >> 1));
                    Sprite right = Sprite.frames[124][1];
                    right.draw(g, screenWidth >> 1, screenHeight - 3 * (right.height >> 1));
                    break;
                }
                default:
                    break;
                }
            } else {
                switch (this.selectedButton) {
                case 0: {
                    Sprite left = Sprite.frames[124][0];
                    left.draw(g, (screenWidth >> 1) - left.width, screenHeight - 3 * (left.height >> 1));
                    Sprite right = Sprite.frames[124][1];
                    right.draw(g, screenWidth >> 1, screenHeight - 3 * (right.height >> 1));
                    break;
                }
                case 1: {
                    Sprite left = Sprite.frames[124][2];
                    left.draw(g, (screenWidth >> 1) - left.width, screenHeight - 3 * (left.height >> 1));
                    Sprite right = Sprite.frames[124][1];
                    right.draw(g, screenWidth >> 1, screenHeight - 3 * (right.height >> 1));
                    break;
                }
                case 2: {
                    Sprite left = Sprite.frames[124][1];
                    left.draw(g, (screenWidth >> 1) - left.width, screenHeight - 3 * (left.height >> 1));
                    Sprite right = Sprite.frames[124][3];
                    right.draw(g, screenWidth >> 1, screenHeight - 3 * (right.height >> 1));
                    break;
                }
                case 3: {
                    Sprite left = Sprite.frames[124][1];
                    left.draw(g, (screenWidth >> 1) - left.width, screenHeight - 3 * (left.height >> 1));
                    Sprite right = Sprite.frames[124][4];
                    right.draw(g, screenWidth >> 1, screenHeight - 3 * (right.height >> 1));
                    break;
                }
                case 4: {
                    Sprite left = Sprite.frames[124][5];
                    left.draw(g, (screenWidth >> 1) - left.width, screenHeight - 3 * (left.height >> 1));
                    Sprite right = Sprite.frames[124][1];
                    right.draw(g, screenWidth >> 1, screenHeight - 3 * (right.height >> 1));
                    break;
                }
                case 5: {
                    Sprite single = Sprite.frames[125][0];
                    single.draw(g, (screenWidth >> 1) - (single.width >> 1), screenHeight - 3 * (single.height >> 1));
                    break;
                }
                case 6: {
                    Sprite left = Sprite.frames[124][6];
                    left.draw(g, (screenWidth >> 1) - left.width, screenHeight - 3 * (left.height >> 1));
                    Sprite right = Sprite.frames[124][1];
                    right.draw(g, screenWidth >> 1, screenHeight - 3 * (right.height >> 1));
                    break;
                }
                default:
                    break;
                }
            }
            if (confirmPending) {
                int glyphWidth = font.charWidth('\u4e2d');
                String[] messageLines = {"Kh\u00f4ng c\u00f3 l\u01b0u tr\u1eef \uff01",
                        "V\u01b0\u1ee3t qua c\u1eeda \u1ea3i t\u1ef1 \u0111\u1ed9ng l\u01b0u tr\u1eef"};
                g.setClip(screenWidth - messageLines[1].length() * glyphWidth - 2 >> 1, screenHeight >> 1,
                        screenWidth - (screenWidth - messageLines[1].length() * glyphWidth - 2), 5 + messageLines.length * font.getHeight());
                PixelFill.drawFill(g, boxFillColor, screenWidth - messageLines[1].length() * glyphWidth - 2 >> 1, screenHeight >> 1,
                        screenWidth - (screenWidth - messageLines[1].length() * glyphWidth - 2), 5 + messageLines.length * font.getHeight());
                for (int line = 0; line < messageLines.length; line++) {
                    g.drawString(messageLines[line], screenWidth >> 1, (screenHeight >> 1) + line * font.getHeight(), 17);
                }
                g.setClip(0, 0, screenWidth, screenHeight);
            }
            break;

        case 1: {
            g.setColor(851712);
            int columns = (Sprite.frames[111][0].width - Sprite.frames[112][0].width) / Sprite.frames[113][0].width;
            int rows = (2 * Sprite.frames[111][0].height - Sprite.frames[112][0].height - Sprite.frames[113][0].height)
                    / Sprite.frames[113][0].width;
            Sprite.frames[111][0].draw(g, screenWidth >> 1, 2 * (screenHeight >> 3));
            Sprite.frames[111][1].draw(g, (screenWidth >> 1) + Sprite.frames[111][0].width,
                    2 * (screenHeight >> 3) + 2 * Sprite.frames[111][0].height);
            Sprite.frames[112][0].draw(g, (screenWidth >> 1) + 2 * Sprite.frames[111][0].width - Sprite.frames[112][0].width,
                    2 * (screenHeight >> 3) + Sprite.frames[113][0].height);
            Sprite.frames[112][1].draw(g, screenWidth >> 1,
                    2 * (screenHeight >> 3) + 3 * Sprite.frames[111][0].height - Sprite.frames[112][1].height
                            - Sprite.frames[113][0].height);
            for (int column = 0; column <= columns; column++) {
                Sprite.frames[113][0].draw(g, (screenWidth >> 1) + Sprite.frames[111][0].width + column * 10,
                        2 * (screenHeight >> 3) + Sprite.frames[113][0].height);
                Sprite.frames[113][0].draw(g, (screenWidth >> 1) + Sprite.frames[112][0].width - 5 + column * 10,
                        2 * (screenHeight >> 3) + 3 * Sprite.frames[111][0].height - Sprite.frames[112][1].height);
            }
            for (int row = 0; row <= rows; row++) {
                Sprite.frames[113][1].draw(g, (screenWidth >> 1) + 2 * Sprite.frames[111][0].width - Sprite.frames[113][0].height,
                        2 * (screenHeight >> 3) + Sprite.frames[113][0].height + Sprite.frames[112][0].height + row * 10);
                Sprite.frames[113][1].draw(g, screenWidth >> 1, 2 * (screenHeight >> 3) + Sprite.frames[111][0].height + row * 10);
            }

            if (cursorIndex == 0) {
                clickLocked = false;
            }
            String missionText = "L\u1ef1a ch\u1ecdn    Ti\u1ec3u \u0111\u1ed9i tinh anh , ho\u00e0n th\u00e0nh nhi\u1ec7m v\u1ee5 d\u00f2 x\u00e9t r\u1eebng r\u1eadm Amazon              .";
            String trainingText = "L\u1ef1a ch\u1ecdn th\u00e0nh vi\u00ean Ti\u1ec3u \u0111\u1ed9i , ho\u00e0n th\u00e0nh hu\u1ea5n luy\u1ec7n Ti\u1ec3u \u0111\u1ed9i R\u1eafn h\u1ed5 mang                .";
            currentFont = boldFont;
            int textX = (screenWidth >> 1) + 15;
            int textY = (screenHeight >> 1) - 60;
            if (cursorIndex == 0) {
                cursorSprite.draw(g, (screenWidth >> 1) - menuCursor.width, screenHeight >> 2);
                missionTick++;
                trainingTick = 0;
                trainingScroll = 0;
                int lineCount = wrapText(missionText, 70, boldFont, '\n').length;
                // The scroll advances once every three frames. Each step moves boldFont height / 8
                // px. missionScroll wraps to 0 after passing (lineCount - 1) * 16; with 4 lines it
                // resets after reaching 49.
                if (missionTick % 3 == 1) {
                    if (missionScroll <= lineCount - 1 << 4) {
                        missionScroll++;
                    } else {
                        missionScroll = 0;
                    }
                }
                drawTextClipped(g, textX, textY, 70, 105, missionScroll * (boldFont.getHeight() >> 3),
                        wrapText(missionText, 70, boldFont, '\n'));
            } else {
                cursorSprite.draw(g, (screenWidth >> 1) - menuCursor.width, (screenHeight >> 2) + (screenHeight >> 2));
                trainingTick++;
                missionTick = 0;
                missionScroll = 0;
                int lineCount = wrapText(trainingText, 70, boldFont, '\n').length;
                if (trainingTick % 3 == 1) {
                    if (trainingScroll <= lineCount << 4) {
                        trainingScroll++;
                    } else {
                        trainingScroll = 0;
                    }
                }
                drawTextClipped(g, textX, textY, 70, 105, trainingScroll * (boldFont.getHeight() >> 3),
                        wrapText(trainingText, 70, boldFont, '\n'));
            }
            menuCursor.draw(g, (screenWidth >> 1) - menuCursor.width, screenHeight >> 2);
            Sprite.frames[2][0].draw(g, (screenWidth >> 1) - (menuCursor.width >> 1) - Sprite.frames[2][0].width,
                    (screenHeight >> 2) + (menuCursor.height >> 1) - Sprite.frames[2][0].height / 2);
            Sprite.frames[2][2].draw(g, (screenWidth >> 1) - (menuCursor.width >> 1),
                    (screenHeight >> 2) + (menuCursor.height >> 1) - Sprite.frames[2][0].height / 2);
            modeSelectSprite.draw(g, (screenWidth >> 1) - modeSelectSprite.width / 2, screenHeight - modeSelectSprite.height - 10);
            menuCursor.draw(g, (screenWidth >> 1) - menuCursor.width, screenHeight >> 1);
            Sprite.frames[2][1].draw(g, (screenWidth >> 1) - (menuCursor.width >> 1) - Sprite.frames[2][0].width,
                    (screenHeight >> 1) + (menuCursor.height >> 1) - Sprite.frames[2][0].height / 2);
            Sprite.frames[2][2].draw(g, (screenWidth >> 1) - (menuCursor.width >> 1),
                    (screenHeight >> 1) + (menuCursor.height >> 1) - Sprite.frames[2][0].height / 2);
            modeSelectSprite.draw(g, (screenWidth >> 1) - modeSelectSprite.width / 2, screenHeight - modeSelectSprite.height - 10);
            menuCursor.draw(g, (screenWidth >> 1) - menuCursor.width, screenHeight >> 2);
            Sprite.frames[2][0].draw(g, (screenWidth >> 1) - (menuCursor.width >> 1) - Sprite.frames[2][0].width,
                    (screenHeight >> 2) + (menuCursor.height >> 1) - Sprite.frames[2][0].height / 2);
            Sprite.frames[2][2].draw(g, (screenWidth >> 1) - (menuCursor.width >> 1),
                    (screenHeight >> 2) + (menuCursor.height >> 1) - Sprite.frames[2][0].height / 2);
            modeSelectSprite.draw(g, (screenWidth >> 1) - modeSelectSprite.width / 2, screenHeight - modeSelectSprite.height - 10);
            if (hasWeapons && !clickLocked) {
                break;
            }
            int savedColor = g.getColor();
            g.setColor(-1);
            g.setFont(font);
            int glyphWidth = font.charWidth('\u4e2d');
            int boxY = (screenHeight >> 2) + (screenHeight >> 2) + cursorSprite.height + 5;
            String overwriteLine1 = "Tr\u00f2 ch\u01a1i m\u1edbi s\u1ebd x\u00f3a b\u1ecf l\u01b0u tr\u1eef ";
            String overwriteLine2 = "c\u0169 , x\u00e1c nh\u1eadn ti\u1ebfp t\u1ee5c ?";
            String campaignLockedText = "C\u1ea7n k\u00edch ho\u1ea1t ch\u1ebf \u0111\u1ed9 Chi\u1ebfn d\u1ecbch \uff01";
            if (!hasWeapons) {
                g.setClip(screenWidth - overwriteLine1.length() * glyphWidth - 2 >> 1, boxY,
                        screenWidth - (screenWidth - overwriteLine1.length() * glyphWidth - 2), 5 + 2 * font.getHeight());
                PixelFill.drawFill(g, boxFillColor, screenWidth - overwriteLine1.length() * glyphWidth - 2 >> 1, boxY,
                        screenWidth - (screenWidth - overwriteLine1.length() * glyphWidth - 2), 5 + 2 * font.getHeight());
                g.drawString(overwriteLine1, screenWidth >> 1, boxY + 2, 17);
                g.drawString(overwriteLine2, screenWidth >> 1, boxY + font.getHeight() + 2, 17);
            }
            if (clickLocked) {
                g.setClip(screenWidth - campaignLockedText.length() * glyphWidth - 2 >> 1, boxY,
                        screenWidth - (screenWidth - campaignLockedText.length() * glyphWidth - 2), 5 + font.getHeight());
                PixelFill.drawFill(g, boxFillColor, screenWidth - campaignLockedText.length() * glyphWidth - 2 >> 1, boxY,
                        screenWidth - (screenWidth - campaignLockedText.length() * glyphWidth - 2), 5 + font.getHeight());
                g.drawString(campaignLockedText, screenWidth >> 1, boxY + 2, 17);
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(savedColor);
            break;
        }

        case 2:
            g.setColor(851712);
            overlayPanel.draw(g, (screenWidth >> 1) - (centerPanel.width >> 1), screenHeight - 5 * (centerPanel.height >> 2));
            for (int line = 0; line < 4; line++) {
                g.drawLine(screenWidth >> 2,
                        5 + line * 20 + (3 + selectedRow) * (Sprite.frames[119][1].height >> 1) + selectedRow * menuCursor.height,
                        3 * (screenWidth >> 2),
                        5 + line * 20 + (3 + selectedRow) * (Sprite.frames[119][1].height >> 1) + selectedRow * menuCursor.height);
            }
            for (int row = 0; row < 3; row++) {
                menuCursor.draw(g, (screenWidth >> 1) - menuCursor.width,
                        (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height);
            }
            if (!showDetails) {
                for (int row = 0; row < 3; row++) {
                    if (row == selectedRow) {
                        cursorSprite.draw(g, (screenWidth >> 1) - menuCursor.width,
                                (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height);
                        for (int slot = 0; slot < 3; slot++) {
                            Sprite.frames[19][4].draw(g,
                                    (screenWidth >> 1) - (menuCursor.width >> 1) - 3 * (Sprite.frames[19][4].width >> 1),
                                    slot * menuCursor.height + (slot + 3) * (Sprite.frames[119][1].height >> 1)
                                            + (menuCursor.height >> 1) - (Sprite.frames[19][4].height >> 1));
                            Sprite.frames[19][slot + sideOffset].draw(g,
                                    (screenWidth >> 1) - (menuCursor.width >> 1) - (Sprite.frames[19][4].width >> 1),
                                    slot * menuCursor.height + (slot + 3) * (Sprite.frames[119][1].height >> 1)
                                            + (menuCursor.height >> 1) - (Sprite.frames[19][4].height >> 1));
                            Sprite.frames[19][5].draw(g,
                                    (screenWidth >> 1) - (menuCursor.width >> 1) + (Sprite.frames[19][4].width >> 1),
                                    slot * menuCursor.height + (slot + 3) * (Sprite.frames[119][1].height >> 1)
                                            + (menuCursor.height >> 1) - (Sprite.frames[19][4].height >> 1));
                        }
                        for (int option = 0; option < 4; option++) {
                            Sprite.frames[116][0].draw(g, (screenWidth >> 1) + 10,
                                    (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height
                                            - (Sprite.frames[117][0].height >> 1) + (option << 2) + option * Sprite.frames[117][0].height);
                            Sprite.frames[116][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10,
                                    (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height
                                            - (Sprite.frames[117][0].height >> 1) + (option << 2) + option * Sprite.frames[117][0].height);
                            g.drawString(labels[option + (sideOffset + selectedRow << 2)], (screenWidth >> 1) + 20,
                                    (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height
                                            - (Sprite.frames[117][0].height >> 1) + (option << 2) + option * Sprite.frames[117][0].height,
                                    0);
                            if (sideOffset == 0) {
                                Sprite.frames[119][1].draw(g, (screenWidth >> 2) - 5, screenHeight - 2 * Sprite.frames[119][1].height);
                            } else {
                                Sprite.frames[119][0].draw(g, (screenWidth >> 2) - 5, 5);
                            }
                        }
                    }
                }
                break;
            }
            for (int row = 0; row < 4; row++) {
                if (row == scrollOffset) {
                    cursorSprite.draw(g, (screenWidth >> 1) - menuCursor.width,
                            (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height);
                    for (int slot = 0; slot < 3; slot++) {
                        Sprite.frames[19][4].draw(g,
                                (screenWidth >> 1) - (menuCursor.width >> 1) - 3 * (Sprite.frames[19][4].width >> 1),
                                slot * menuCursor.height + (slot + 3) * (Sprite.frames[119][1].height >> 1)
                                        + (menuCursor.height >> 1) - (Sprite.frames[19][4].height >> 1));
                        Sprite.frames[19][slot + sideOffset].draw(g,
                                (screenWidth >> 1) - (menuCursor.width >> 1) - (Sprite.frames[19][4].width >> 1),
                                slot * menuCursor.height + (slot + 3) * (Sprite.frames[119][1].height >> 1)
                                        + (menuCursor.height >> 1) - (Sprite.frames[19][4].height >> 1));
                        Sprite.frames[19][5].draw(g,
                                (screenWidth >> 1) - (menuCursor.width >> 1) + (Sprite.frames[19][4].width >> 1),
                                slot * menuCursor.height + (slot + 3) * (Sprite.frames[119][1].height >> 1)
                                        + (menuCursor.height >> 1) - (Sprite.frames[19][4].height >> 1));
                    }
                }
                if (row == hoverRow) {
                    Sprite.frames[117][0].draw(g, (screenWidth >> 1) + 10,
                            (3 + scrollOffset) * (Sprite.frames[119][1].height >> 1) + scrollOffset * menuCursor.height
                                    - (Sprite.frames[117][0].height >> 1) + (row << 2) + row * Sprite.frames[117][0].height);
                    Sprite.frames[117][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10,
                            (3 + scrollOffset) * (Sprite.frames[119][1].height >> 1) + scrollOffset * menuCursor.height
                                    - (Sprite.frames[117][0].height >> 1) + (row << 2) + row * Sprite.frames[117][0].height);
                } else {
                    Sprite.frames[116][0].draw(g, (screenWidth >> 1) + 10,
                            (3 + scrollOffset) * (Sprite.frames[119][1].height >> 1) + scrollOffset * menuCursor.height
                                    - (Sprite.frames[117][0].height >> 1) + (row << 2) + row * Sprite.frames[117][0].height);
                    Sprite.frames[116][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10,
                            (3 + scrollOffset) * (Sprite.frames[119][1].height >> 1) + scrollOffset * menuCursor.height
                                    - (Sprite.frames[117][0].height >> 1) + (row << 2) + row * Sprite.frames[117][0].height);
                }
                g.drawString(labels[row + (sideOffset + scrollOffset << 2)], (screenWidth >> 1) + 20,
                        (3 + scrollOffset) * (Sprite.frames[119][1].height >> 1) + scrollOffset * menuCursor.height
                                - (Sprite.frames[117][0].height >> 1) + (row << 2) + row * Sprite.frames[117][0].height,
                        0);
            }
            break;

        case 3:
            g.setColor(851712);
            Sprite.frames[10][0].draw(g, (screenWidth >> 1) - Sprite.frames[10][0].width, Sprite.frames[10][0].height >> 1);
            Sprite.frames[10][1].draw(g, screenWidth >> 1, Sprite.frames[10][0].height >> 1);
            buttonSprite.draw(g, (screenWidth >> 1) - bottomPanel.width / 2, Sprite.frames[10][0].height - bottomPanel.height / 2);
            g.drawLine(screenWidth >> 3, 3 * bottomPanel.height + 10, 7 * (screenWidth >> 3), 10 + 3 * bottomPanel.height);
            for (int mode = 0; mode < 3; mode++) {
                Sprite.frames[116][0].draw(g, (screenWidth >> 1) - Sprite.frames[116][0].width,
                        30 + (screenHeight >> 2) + (mode << 1) * Sprite.frames[116][0].height);
                Sprite.frames[116][1].draw(g, screenWidth >> 1,
                        30 + (screenHeight >> 2) + (mode << 1) * Sprite.frames[116][0].height);
                Sprite.frames[117][0].draw(g, (screenWidth >> 1) - Sprite.frames[116][0].width,
                        30 + (screenHeight >> 2) + (cursorIndex << 1) * Sprite.frames[116][0].height);
                Sprite.frames[117][1].draw(g, screenWidth >> 1,
                        30 + (screenHeight >> 2) + (cursorIndex << 1) * Sprite.frames[116][0].height);
            }
            g.drawString("Sinh t\u1eed", screenWidth >> 1, (screenHeight >> 2) + 30, 17);
            g.drawString("\u0110o\u1ea1t c\u1edd", screenWidth >> 1,
                    (screenHeight >> 2) + 30 + 2 * Sprite.frames[116][0].height, 17);
            g.drawString("Chi\u1ebfm \u0111i\u1ec3m", screenWidth >> 1,
                    (screenHeight >> 2) + 30 + 4 * Sprite.frames[116][0].height, 17);
            break;

        case 10:
            centerPanel.draw(g, (screenWidth >> 1) - (centerPanel.width >> 1), screenHeight - 5 * (centerPanel.height >> 2));
            menuCursor.draw(g, (screenWidth >> 1) - menuCursor.width, 3 * (Sprite.frames[119][1].height >> 1));
            menuCursor.draw(g, (screenWidth >> 1) - menuCursor.width,
                    4 * (Sprite.frames[119][1].height >> 1) + menuCursor.height);
            menuCursor.draw(g, (screenWidth >> 1) - menuCursor.width,
                    5 * (Sprite.frames[119][1].height >> 1) + 2 * menuCursor.height);
            for (int row = 0; row < 3; row++) {
                if (row == cursorIndex) {
                    cursorSprite.draw(g, (screenWidth >> 1) - menuCursor.width,
                            (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height);
                    for (int bar = 0; bar < 2; bar++) {
                        Sprite.frames[11][0].draw(g, (bar + 1 << 1) + (screenWidth >> 1) + bar * 2 * Sprite.frames[11][0].width,
                                (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height
                                        + (cursorSprite.height >> 1) - (Sprite.frames[11][0].height >> 1));
                        Sprite.frames[11][1].draw(g, (bar + 1 << 1) + (screenWidth >> 1) + (bar * 2 + 1) * Sprite.frames[11][0].width,
                                (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height
                                        + (cursorSprite.height >> 1) - (Sprite.frames[11][0].height >> 1));
                        Sprite.frames[11][0].draw(g, (bar + 4 << 1) + (screenWidth >> 1) + (bar * 2 - 1) * Sprite.frames[11][0].width,
                                (bar + 1 << 1) + (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height
                                        + (cursorSprite.height >> 1) - (Sprite.frames[11][0].height >> 1) + Sprite.frames[11][0].height);
                        Sprite.frames[11][1].draw(g, (bar + 4 << 1) + (screenWidth >> 1) + bar * 2 * Sprite.frames[11][0].width,
                                (bar + 1 << 1) + (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height
                                        + (cursorSprite.height >> 1) - (Sprite.frames[11][0].height >> 1) + Sprite.frames[11][0].height);
                        Sprite.frames[11][0].draw(g, (bar + 4 << 1) + (screenWidth >> 1) + (bar * 2 - 1) * Sprite.frames[11][0].width,
                                (-(bar + 1) << 1) + (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height
                                        + (cursorSprite.height >> 1) - (Sprite.frames[11][0].height >> 1) - Sprite.frames[11][0].height);
                        Sprite.frames[11][1].draw(g, (bar + 4 << 1) + (screenWidth >> 1) + bar * 2 * Sprite.frames[11][0].width,
                                (-(bar + 1) << 1) + (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height
                                        + (cursorSprite.height >> 1) - (Sprite.frames[11][0].height >> 1) - Sprite.frames[11][0].height);
                    }
                    g.drawString("T\u00ean", 20 + (screenWidth >> 1) - Sprite.frames[11][0].width,
                            6 + (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height + (cursorSprite.height >> 1)
                                    - (Sprite.frames[11][0].height >> 1) - Sprite.frames[11][0].height, 0);
                    g.drawString("Th\u1ec3 l\u1ef1c", 14 + (screenWidth >> 1),
                            8 + (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height + (cursorSprite.height >> 1)
                                    - (Sprite.frames[11][0].height >> 1), 0);
                    g.drawString("T\u1ed1c \u0111\u1ed9 ", 20 + (screenWidth >> 1) - Sprite.frames[11][0].width,
                            10 + (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height + (cursorSprite.height >> 1)
                                    - (Sprite.frames[11][0].height >> 1) + Sprite.frames[11][0].height, 0);
                    g.setColor(851712);
                    // heroListOffset shifts the window into heroInfoTable. Row r reads entry r +
                    // heroListOffset, columns 0 to 2.
                    g.drawString(heroInfoTable[row + heroListOffset][0], 22 + (screenWidth >> 1) + Sprite.frames[11][0].width,
                            4 + (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height + (cursorSprite.height >> 1)
                                    - (Sprite.frames[11][0].height >> 1) - Sprite.frames[11][0].height, 0);
                    g.drawString(heroInfoTable[row + heroListOffset][1], 16 + (screenWidth >> 1) + 2 * Sprite.frames[11][0].width,
                            8 + (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height + (cursorSprite.height >> 1)
                                    - (Sprite.frames[11][0].height >> 1), 0);
                    g.drawString(heroInfoTable[row + heroListOffset][2], 22 + (screenWidth >> 1) + Sprite.frames[11][0].width,
                            12 + (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height + (cursorSprite.height >> 1)
                                    - (Sprite.frames[11][0].height >> 1) + Sprite.frames[11][0].height, 0);
                }
                // The arrows are hidden on the first play. The up arrow needs heroListOffset above 0,
                // and the down arrow shows unless heroListOffset is 2.
                if (heroListOffset != 0 && !firstPlay) {
                    Sprite.frames[119][0].draw(g, (screenWidth >> 2) - 5, 5);
                }
                if (heroListOffset != 2 && !firstPlay) {
                    Sprite.frames[119][1].draw(g, (screenWidth >> 2) - 5, screenHeight - 2 * Sprite.frames[119][1].height);
                }
                // Portrait frame sets start at 12 and shift with heroListOffset in the same way as the
                // table rows.
                Sprite portrait = Sprite.frames[row + 12 + heroListOffset][0];
                portrait.draw(g, (screenWidth >> 1) - (menuCursor.width >> 1) - (portrait.width >> 1),
                        (row + 4) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height);
                // && binds tighter than ||, so this shows when noRoleSelected is set, or when
                // cursorIndex is 2 and heroListOffset is 3.
                if (cursorIndex == 2 && heroListOffset == 3 || noRoleSelected) {
                    menuCursor.draw(g, (screenWidth >> 1) - menuCursor.width,
                            5 * (Sprite.frames[119][1].height >> 1) + 2 * menuCursor.height);
                    g.drawString("Kh\u00f4ng ch\u1ecdn vai tr\u00f2", (screenWidth >> 1) - (menuCursor.width >> 1),
                            5 * (Sprite.frames[119][1].height >> 1) + 5 * (menuCursor.height >> 1) - 5, 17);
                }
            }
            break;

        case 11:
            if (pageNumber == 2) {
                if (helpTopImage == null) {
                    try {
                        helpTopImage = Image.createImage("/help0.png");
                        helpBottomImage = Image.createImage("/help1.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                g.drawImage(helpTopImage, 30, 60, 0);
                g.drawImage(helpBottomImage, 30, 65 + helpTopImage.getHeight(), 0);
            }
            break;

        case 17:
            g.setColor(851712);
            bottomPanel.draw(g, (screenWidth >> 1) - bottomPanel.width / 2, screenHeight - bottomPanel.height - 10);
            Sprite.frames[116][0].draw(g, (screenWidth >> 1) - Sprite.frames[116][0].width, screenHeight >> 2);
            Sprite.frames[116][1].draw(g, screenWidth >> 1, screenHeight >> 2);
            Sprite.frames[116][0].draw(g, (screenWidth >> 1) - Sprite.frames[116][0].width,
                    (screenHeight >> 2) + 2 * Sprite.frames[116][0].height);
            Sprite.frames[116][1].draw(g, screenWidth >> 1, (screenHeight >> 2) + 2 * Sprite.frames[116][0].height);
            for (int option = 0; option < 2; option++) {
                if (option == cursorIndex) {
                    Sprite.frames[117][0].draw(g, (screenWidth >> 1) - Sprite.frames[116][0].width,
                            (screenHeight >> 2) + (option << 1) * Sprite.frames[116][0].height);
                    Sprite.frames[117][1].draw(g, screenWidth >> 1,
                            (screenHeight >> 2) + (option << 1) * Sprite.frames[116][0].height);
                }
            }
            g.setFont(font);
            g.drawString("Chi\u1ebfn d\u1ecbch", screenWidth >> 1, screenHeight >> 2, 17);
            g.drawString("Hu\u1ea5n luy\u1ec7n", screenWidth >> 1, (screenHeight >> 2) + 2 * Sprite.frames[116][0].height, 17);
            break;

        case 18:
            g.setColor(851712);
            Sprite.frames[10][0].draw(g, (screenWidth >> 1) - Sprite.frames[10][0].width, Sprite.frames[10][0].height >> 1);
            Sprite.frames[10][1].draw(g, screenWidth >> 1, Sprite.frames[10][0].height >> 1);
            g.drawLine(screenWidth >> 3, 3 * bottomPanel.height, 7 * (screenWidth >> 3), 3 * bottomPanel.height);
            if (scoreSet) {
                headerAltSprite.draw(g, (screenWidth >> 1) - bottomPanel.width / 2,
                        Sprite.frames[10][0].height - bottomPanel.height / 2);
                break;
            }
            iconSprite.draw(g, (screenWidth >> 1) - bottomPanel.width / 2, Sprite.frames[10][0].height - bottomPanel.height / 2);
            break;

        case 20:
            paintMenu(g);
            break;

        case 32:
            if (hasMenuBackground) {
                g.setColor(851712);
                g.translate(0, -20);
                if (5 == columnOffset) {
                    selectedSprite.draw(g, screenWidth - selectedSprite.width >> 1, selectedSprite.height + 9);
                } else {
                    pausePanel.draw(g, screenWidth - pausePanel.width >> 1, pausePanel.height + 9);
                }
                g.drawLine(screenWidth >> 3, 2 * pausePanel.height + 15, 7 * (screenWidth >> 3), 2 * pausePanel.height + 15);
                Sprite.frames[118][0].draw(g, (screenWidth - pausePanel.width >> 1) - 25, pausePanel.height + 8);
                Sprite.frames[118][1].draw(g, (screenWidth + pausePanel.width >> 1) + 10, pausePanel.height + 8);
                int portraitKind = helpScreen.hasSecondary ? 5 : 6;
                int cellSize = buttonPanel.width;
                g.drawRegion(bannerImage, 0, 0, bannerImage.getWidth(), bannerImage.getHeight(), 4, 10, (screenHeight >> 1) - 20, 6);
                g.drawRegion(bannerImage, 0, 0, bannerImage.getWidth(), bannerImage.getHeight(), 5, screenWidth - 10,
                        (screenHeight >> 1) - 20, 10);
                // selectedCell picks which of the four cells in the 2 x 2 grid gets the button
                // panel. Any other value draws no panel.
                if (selectedCell == 0) {
                    buttonPanel.draw(g, (screenWidth >> 1) - cellSize, (screenHeight >> 1) - cellSize - 22);
                } else if (selectedCell == 1) {
                    buttonPanel.draw(g, screenWidth >> 1, (screenHeight >> 1) - cellSize - 22);
                } else if (selectedCell == 2) {
                    buttonPanel.draw(g, (screenWidth >> 1) - cellSize, (screenHeight >> 1) - 22);
                } else if (selectedCell == 3) {
                    buttonPanel.draw(g, screenWidth >> 1, (screenHeight >> 1) - 22);
                }
                arrowSprite.draw(g, (screenWidth >> 1) - buttonPanel.width + 2, (screenHeight >> 1) - buttonPanel.width - 20);
                arrowSprite.draw(g, (screenWidth >> 1) + 2, (screenHeight >> 1) - buttonPanel.width - 20);
                if (columnOffset != 3 && columnOffset != 4) {
                    arrowSprite.draw(g, (screenWidth >> 1) - buttonPanel.width + 2, (screenHeight >> 1) - 20);
                    arrowSprite.draw(g, (screenWidth >> 1) + 2, (screenHeight >> 1) - 20);
                }
                g.setClip((screenWidth >> 1) - buttonPanel.width, 0, 2 * buttonPanel.width, screenHeight);
                switch (columnOffset) {
                case 0:
                case 1:
                case 2:
                    if (portraitKind == 5) {
                        g.drawImage(logoImage, (screenWidth >> 1) + 7 - cellSize, (screenHeight >> 1) - 5 - cellSize, 0);
                    } else {
                        g.drawImage(flagImages[5], (screenWidth >> 1) + 15 - cellSize, (screenHeight >> 1) - 5 - cellSize, 0);
                    }
                    g.drawImage(flagImages[0], (screenWidth >> 1) + 7, (screenHeight >> 1) - 5 - cellSize, 0);
                    g.drawImage(flagImages[1], (screenWidth >> 1) + 7 - cellSize, (screenHeight >> 1) - 5, 0);
                    g.drawImage(flagImages[2], (screenWidth >> 1) + 7, (screenHeight >> 1) - 5, 0);
                    break;
                case 3:
                case 4:
                    g.drawImage(flagImages[3], (screenWidth >> 1) + 7 - cellSize, (screenHeight >> 1) - 5 - cellSize, 0);
                    g.drawImage(flagImages[4], (screenWidth >> 1) + 7, (screenHeight >> 1) - 5 - cellSize, 0);
                    break;
                case 5:
                    g.drawImage(flagImages[5], (screenWidth >> 1) + 15 - cellSize, (screenHeight >> 1) - 5 - cellSize, 0);
                    g.drawImage(flagImages[0], (screenWidth >> 1) + 7, (screenHeight >> 1) - 5 - cellSize, 0);
                    g.drawImage(flagImages[1], (screenWidth >> 1) + 7 - cellSize, (screenHeight >> 1) - 5, 0);
                    g.drawImage(flagImages[2], (screenWidth >> 1) + 7, (screenHeight >> 1) - 5, 0);
                    break;
                default:
                    break;
                }
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setFont(font);
                String[] descriptionLines = wrapText(descriptions[columnOffset], screenWidth - 25, font, '\n');
                PixelFill.drawFill(g, boxFillColor, 10, (screenHeight >> 1) + 58, screenWidth - 20,
                        5 + descriptionLines.length * font.getHeight());
                for (int line = 0; line < descriptionLines.length; line++) {
                    g.drawString(descriptionLines[line], screenWidth >> 1, (screenHeight >> 1) + 60 + line * font.getHeight(), 17);
                }
                g.translate(0, 20);
            }
            break;

        case 34:
            g.setColor(851712);
            menuPanelSprite.draw(g, (screenWidth >> 1) - (menuPanelSprite.width >> 1),
                    screenHeight - 5 * (menuPanelSprite.height >> 2));
            for (int line = 0; line < 4; line++) {
                g.drawLine(screenWidth >> 2,
                        5 + line * 20 + (3 + gridIndex) * (Sprite.frames[119][1].height >> 1) + gridIndex * menuCursor.height,
                        3 * (screenWidth >> 2),
                        5 + line * 20 + (3 + gridIndex) * (Sprite.frames[119][1].height >> 1) + gridIndex * menuCursor.height);
            }
            for (int row = 0; row < 3; row++) {
                menuCursor.draw(g, (screenWidth >> 1) - menuCursor.width,
                        (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height);
            }
            Sprite.frames[118][0].draw(g, screenWidth >> 1,
                    3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + (gridValueA << 2)
                            + gridValueA * Sprite.frames[117][0].height);
            Sprite.frames[118][1].draw(g, (screenWidth >> 1) + 2 * Sprite.frames[116][0].width + 5,
                    3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + (gridValueA << 2)
                            + gridValueA * Sprite.frames[117][0].height);
            Sprite.frames[118][0].draw(g, screenWidth >> 1,
                    4 * (Sprite.frames[119][1].height >> 1) + menuCursor.height - (Sprite.frames[117][0].height >> 1)
                            + (gridValueB << 2) + gridValueB * Sprite.frames[117][0].height);
            Sprite.frames[118][1].draw(g, (screenWidth >> 1) + 2 * Sprite.frames[116][0].width + 5,
                    4 * (Sprite.frames[119][1].height >> 1) + menuCursor.height - (Sprite.frames[117][0].height >> 1)
                            + (gridValueB << 2) + gridValueB * Sprite.frames[117][0].height);
            Sprite.frames[118][0].draw(g, screenWidth >> 1,
                    5 * (Sprite.frames[119][1].height >> 1) + 2 * menuCursor.height - (Sprite.frames[117][0].height >> 1)
                            + (gridValueC << 2) + gridValueC * Sprite.frames[117][0].height);
            Sprite.frames[118][1].draw(g, (screenWidth >> 1) + 2 * Sprite.frames[116][0].width + 5,
                    5 * (Sprite.frames[119][1].height >> 1) + 2 * menuCursor.height - (Sprite.frames[117][0].height >> 1)
                            + (gridValueC << 2) + gridValueC * Sprite.frames[117][0].height);
            g.drawString(SceneNode.getText(byteMatrix[currentSlot][gridValueA]), (screenWidth >> 1) + 20,
                    3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + (gridValueA << 2)
                            + gridValueA * Sprite.frames[117][0].height, 0);
            g.drawString(menuItems[1][gridValueB], (screenWidth >> 1) + 20,
                    4 * (Sprite.frames[119][1].height >> 1) + 1 * menuCursor.height - (Sprite.frames[117][0].height >> 1)
                            + (gridValueB << 2) + gridValueB * Sprite.frames[117][0].height, 0);
            g.drawString(menuItems[2][gridValueC], (screenWidth >> 1) + 20,
                    5 * (Sprite.frames[119][1].height >> 1) + 2 * menuCursor.height - (Sprite.frames[117][0].height >> 1)
                            + (gridValueC << 2) + gridValueC * Sprite.frames[117][0].height, 0);
            if (!gridOpen) {
                for (int row = 0; row < 3; row++) {
                    if (row == gridIndex) {
                        cursorSprite.draw(g, (screenWidth >> 1) - menuCursor.width,
                                (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height);
                        for (int option = 0; option < 4; option++) {
                            Sprite.frames[116][0].draw(g, (screenWidth >> 1) + 10,
                                    (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height
                                            - (Sprite.frames[117][0].height >> 1) + (option << 2) + option * Sprite.frames[117][0].height);
                            Sprite.frames[116][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10,
                                    (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height
                                            - (Sprite.frames[117][0].height >> 1) + (option << 2) + option * Sprite.frames[117][0].height);
                            if (gridIndex == 0) {
                                for (int entry = 0; entry < 4; entry++) {
                                    g.drawString(SceneNode.getText(byteMatrix[currentSlot][entry]), (screenWidth >> 1) + 20,
                                            3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1)
                                                    + (entry << 2) + entry * Sprite.frames[117][0].height, 0);
                                }
                            } else {
                                g.drawString(menuItems[gridIndex][option], (screenWidth >> 1) + 20,
                                        (3 + gridIndex) * (Sprite.frames[119][1].height >> 1) + gridIndex * menuCursor.height
                                                - (Sprite.frames[117][0].height >> 1) + (option << 2)
                                                + option * Sprite.frames[117][0].height, 0);
                            }
                            if (gridIndex < 2) {
                                Sprite.frames[119][1].draw(g, (screenWidth >> 2) - 5, screenHeight - 2 * Sprite.frames[119][1].height);
                            } else {
                                Sprite.frames[119][0].draw(g, (screenWidth >> 2) - 5, 5);
                            }
                        }
                    }
                }
            } else {
                for (int option = 0; option < 4; option++) {
                    if (option == gridAnchor) {
                        cursorSprite.draw(g, (screenWidth >> 1) - menuCursor.width,
                                (option + 3) * (Sprite.frames[119][1].height >> 1) + option * menuCursor.height);
                    }
                    if (option == gridColumn) {
                        Sprite.frames[117][0].draw(g, (screenWidth >> 1) + 10,
                                (3 + gridAnchor) * (Sprite.frames[119][1].height >> 1) + gridAnchor * menuCursor.height
                                        - (Sprite.frames[117][0].height >> 1) + (option << 2) + option * Sprite.frames[117][0].height);
                        Sprite.frames[117][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10,
                                (3 + gridAnchor) * (Sprite.frames[119][1].height >> 1) + gridAnchor * menuCursor.height
                                        - (Sprite.frames[117][0].height >> 1) + (option << 2) + option * Sprite.frames[117][0].height);
                    } else {
                        Sprite.frames[116][0].draw(g, (screenWidth >> 1) + 10,
                                (3 + gridAnchor) * (Sprite.frames[119][1].height >> 1) + gridAnchor * menuCursor.height
                                        - (Sprite.frames[117][0].height >> 1) + (option << 2) + option * Sprite.frames[117][0].height);
                        Sprite.frames[116][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10,
                                (3 + gridAnchor) * (Sprite.frames[119][1].height >> 1) + gridAnchor * menuCursor.height
                                        - (Sprite.frames[117][0].height >> 1) + (option << 2) + option * Sprite.frames[117][0].height);
                    }
                    if (gridIndex == 0) {
                        for (int entry = 0; entry < 4; entry++) {
                            g.drawString(SceneNode.getText(byteMatrix[currentSlot][entry]), (screenWidth >> 1) + 20,
                                    3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1)
                                            + (entry << 2) + entry * Sprite.frames[117][0].height, 0);
                        }
                    } else {
                        g.drawString(menuItems[gridIndex][option], (screenWidth >> 1) + 20,
                                (3 + gridAnchor) * (Sprite.frames[119][1].height >> 1) + gridAnchor * menuCursor.height
                                        - (Sprite.frames[117][0].height >> 1) + (option << 2)
                                        + option * Sprite.frames[117][0].height, 0);
                    }
                }
            }
            labelSprite1.draw(g, (screenWidth >> 1) - (menuCursor.width >> 1) - (labelSprite1.width >> 1),
                    3 * (Sprite.frames[119][1].height >> 1) + (menuCursor.height >> 1) - (Sprite.frames[19][4].height >> 1));
            detailPanel.draw(g, (screenWidth >> 1) - (menuCursor.width >> 1) - (detailPanel.width >> 1),
                    menuCursor.height + 4 * (Sprite.frames[119][1].height >> 1) + (menuCursor.height >> 1)
                            - (Sprite.frames[19][4].height >> 1));
            mapTitleSprite.draw(g, (screenWidth >> 1) - (menuCursor.width >> 1) - (mapTitleSprite.width >> 1),
                    2 * menuCursor.height + 5 * (Sprite.frames[119][1].height >> 1) + (menuCursor.height >> 1)
                            - (Sprite.frames[19][4].height >> 1));
            break;

        case 35:
            g.setColor(851712);
            menuPanelSprite.draw(g, (screenWidth >> 1) - (menuPanelSprite.width >> 1),
                    screenHeight - 5 * (menuPanelSprite.height >> 2));
            Sprite.frames[115][0].draw(g, (screenWidth >> 1) - (menuCursor.width >> 1) + (footerPanel.width >> 1) - 10,
                    2 * menuCursor.height + 5 * (Sprite.frames[119][1].height >> 1) + (menuCursor.height >> 1)
                            - (Sprite.frames[19][4].height >> 1) - 9);
            Sprite.frames[115][1].draw(g,
                    (screenWidth >> 1) - (menuCursor.width >> 1) + (footerPanel.width >> 1) + Sprite.frames[114][1].width - 10,
                    2 * menuCursor.height + 5 * (Sprite.frames[119][1].height >> 1) + (menuCursor.height >> 1)
                            - (Sprite.frames[19][4].height >> 1) - 9);
            Sprite.frames[120][0].draw(g, (screenWidth >> 1) - (menuCursor.width >> 1) + (footerPanel.width >> 1) - 30 - animTick,
                    2 * menuCursor.height + 5 * (Sprite.frames[119][1].height >> 1) + (menuCursor.height >> 1)
                            - (Sprite.frames[19][4].height >> 1) - 9);
            Sprite.frames[120][1].draw(g,
                    (screenWidth >> 1) - (menuCursor.width >> 1) + (footerPanel.width >> 1) + 2 * Sprite.frames[114][1].width
                            - 12 + animTick,
                    2 * menuCursor.height + 5 * (Sprite.frames[119][1].height >> 1) + (menuCursor.height >> 1)
                            - (Sprite.frames[19][4].height >> 1) - 9);
            for (int line = 0; line < 2; line++) {
                // The guide lines are skipped when listIndex is 2.
                if (listIndex != 2) {
                    g.drawLine(screenWidth >> 2,
                            5 + (line + 1) * 20 + (3 + listIndex) * (Sprite.frames[119][1].height >> 1) + listIndex * menuCursor.height,
                            3 * (screenWidth >> 2),
                            5 + (line + 1) * 20 + (3 + listIndex) * (Sprite.frames[119][1].height >> 1) + listIndex * menuCursor.height);
                }
            }
            for (int row = 0; row < 2; row++) {
                menuCursor.draw(g, (screenWidth >> 1) - menuCursor.width,
                        (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height);
            }
            Sprite.frames[118][0].draw(g, screenWidth >> 1,
                    3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + (listSavedA + 1 << 2)
                            + (listSavedA + 1) * Sprite.frames[117][0].height);
            Sprite.frames[118][1].draw(g, (screenWidth >> 1) + 2 * Sprite.frames[116][0].width + 5,
                    3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + (listSavedA + 1 << 2)
                            + (listSavedA + 1) * Sprite.frames[117][0].height);
            Sprite.frames[118][0].draw(g, screenWidth >> 1,
                    4 * (Sprite.frames[119][1].height >> 1) + menuCursor.height - (Sprite.frames[117][0].height >> 1)
                            + (listSavedB + 1 << 2) + (listSavedB + 1) * Sprite.frames[117][0].height);
            Sprite.frames[118][1].draw(g, (screenWidth >> 1) + 2 * Sprite.frames[116][0].width + 5,
                    4 * (Sprite.frames[119][1].height >> 1) + menuCursor.height - (Sprite.frames[117][0].height >> 1)
                            + (listSavedB + 1 << 2) + (listSavedB + 1) * Sprite.frames[117][0].height);
            g.drawString(listSavedA == 0 ? "\u0110\u1ed9i xanh" : "\u0110\u1ed9i \u0111\u1ecf", 5 * (screenWidth >> 3) + 15,
                    3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1)
                            + ((listSavedA == 0 ? 1 : 2) << 2) + (listSavedA == 0 ? 1 : 2) * Sprite.frames[117][0].height, 0);
            g.drawString(getLevelLabel(listSavedA == 0 ? 0 : 2, false) + (listSavedA == 0 ? "( B\u1ea1n )" : "( NPC )"),
                    (screenWidth >> 1) + 20,
                    4 * (Sprite.frames[119][1].height >> 1) + 1 * menuCursor.height - (Sprite.frames[117][0].height >> 1)
                            + 4 + Sprite.frames[117][0].height, 0);
            // fleetSlots is read at index 2 or 6 ((1 or 3) << 1). A value of -1 shows the fixed
            // text instead of a level label.
            g.drawString(fleetSlots[(listSavedA == 0 ? 1 : 3) << 1] == -1 ? "Kh\u00f4ng"
                    : getLevelLabel(listSavedA == 0 ? 1 : 3, false) + "( NPC )", (screenWidth >> 1) + 20,
                    4 * (Sprite.frames[119][1].height >> 1) + 1 * menuCursor.height - (Sprite.frames[117][0].height >> 1)
                            + 8 + 2 * Sprite.frames[117][0].height, 0);
            if (!listOpen) {
                for (int row = 0; row < 3; row++) {
                    // listIndex 0 and 1 show the option list on their row, and the other rows draw
                    // the footer frames (114), as the open list does. listIndex 2, the footer row
                    // itself, draws neither.
                    if (listIndex <= 1) {
                        if (row == listIndex) {
                            cursorSprite.draw(g, (screenWidth >> 1) - menuCursor.width,
                                    (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height);
                            for (int option = 0; option < 2; option++) {
                                Sprite.frames[116][0].draw(g, (screenWidth >> 1) + 10,
                                        (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height
                                                - (Sprite.frames[117][0].height >> 1) + (option + 1 << 2)
                                                + (option + 1) * Sprite.frames[117][0].height);
                                Sprite.frames[116][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10,
                                        (row + 3) * (Sprite.frames[119][1].height >> 1) + row * menuCursor.height
                                                - (Sprite.frames[117][0].height >> 1) + (option + 1 << 2)
                                                + (option + 1) * Sprite.frames[117][0].height);
                                if (listIndex == 0) {
                                    g.drawString("\u0110\u1ed9i xanh", 5 * (screenWidth >> 3) + 15,
                                            3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + 4
                                                    + Sprite.frames[117][0].height, 0);
                                    g.drawString("\u0110\u1ed9i \u0111\u1ecf", 5 * (screenWidth >> 3) + 15,
                                            3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + 8
                                                    + 2 * Sprite.frames[117][0].height, 0);
                                } else {
                                    g.drawString(getLevelLabel(listSavedA == 0 ? 0 : 2, false)
                                            + (listSavedA == 0 ? "( B\u1ea1n )" : "( NPC )"), (screenWidth >> 1) + 20,
                                            4 * (Sprite.frames[119][1].height >> 1) + 1 * menuCursor.height
                                                    - (Sprite.frames[117][0].height >> 1) + 4 + Sprite.frames[117][0].height, 0);
                                    g.drawString(fleetSlots[(listSavedA == 0 ? 1 : 3) << 1] == -1 ? "Kh\u00f4ng"
                                            : getLevelLabel(listSavedA == 0 ? 1 : 3, false) + "( NPC )", (screenWidth >> 1) + 20,
                                            4 * (Sprite.frames[119][1].height >> 1) + 1 * menuCursor.height
                                                    - (Sprite.frames[117][0].height >> 1) + 8 + 2 * Sprite.frames[117][0].height, 0);
                                }
                                if (listIndex != 0) {
                                    Sprite.frames[119][0].draw(g, (screenWidth >> 2) - 5, 5);
                                }
                            }
                        } else {
                            Sprite.frames[114][0].draw(g, (screenWidth >> 1) - (menuCursor.width >> 1) + (footerPanel.width >> 1) - 10,
                                    2 * menuCursor.height + 5 * (Sprite.frames[119][1].height >> 1) + (menuCursor.height >> 1)
                                            - (Sprite.frames[19][4].height >> 1) - 9);
                            Sprite.frames[114][1].draw(g,
                                    (screenWidth >> 1) - (menuCursor.width >> 1) + (footerPanel.width >> 1)
                                            + Sprite.frames[114][1].width - 10,
                                    2 * menuCursor.height + 5 * (Sprite.frames[119][1].height >> 1) + (menuCursor.height >> 1)
                                            - (Sprite.frames[19][4].height >> 1) - 9);
                        }
                    }
                }
            } else {
                for (int option = 0; option < 2; option++) {
                    if (option == listAnchor) {
                        cursorSprite.draw(g, (screenWidth >> 1) - menuCursor.width,
                                (option + 3) * (Sprite.frames[119][1].height >> 1) + option * menuCursor.height);
                    }
                    if (option == colorRowTarget) {
                        Sprite.frames[117][0].draw(g, (screenWidth >> 1) + 10,
                                (3 + listAnchor) * (Sprite.frames[119][1].height >> 1) + listAnchor * menuCursor.height
                                        - (Sprite.frames[117][0].height >> 1) + (option + 1 << 2)
                                        + (option + 1) * Sprite.frames[117][0].height);
                        Sprite.frames[117][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10,
                                (3 + listAnchor) * (Sprite.frames[119][1].height >> 1) + listAnchor * menuCursor.height
                                        - (Sprite.frames[117][0].height >> 1) + (option + 1 << 2)
                                        + (option + 1) * Sprite.frames[117][0].height);
                    } else {
                        Sprite.frames[116][0].draw(g, (screenWidth >> 1) + 10,
                                (3 + listAnchor) * (Sprite.frames[119][1].height >> 1) + listAnchor * menuCursor.height
                                        - (Sprite.frames[117][0].height >> 1) + (option + 1 << 2)
                                        + (option + 1) * Sprite.frames[117][0].height);
                        Sprite.frames[116][1].draw(g, (screenWidth >> 1) + Sprite.frames[117][1].width + 10,
                                (3 + listAnchor) * (Sprite.frames[119][1].height >> 1) + listAnchor * menuCursor.height
                                        - (Sprite.frames[117][0].height >> 1) + (option + 1 << 2)
                                        + (option + 1) * Sprite.frames[117][0].height);
                    }
                    if (listIndex == 0) {
                        g.drawString("\u0110\u1ed9i xanh", 5 * (screenWidth >> 3) + 15,
                                3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + 4
                                        + Sprite.frames[117][0].height, 0);
                        g.drawString("\u0110\u1ed9i \u0111\u1ecf", 5 * (screenWidth >> 3) + 15,
                                3 * (Sprite.frames[119][1].height >> 1) - (Sprite.frames[117][0].height >> 1) + 8
                                        + 2 * Sprite.frames[117][0].height, 0);
                    } else {
                        g.drawString(getLevelLabel(listSavedA == 0 ? 0 : 2, false)
                                + (listSavedA == 0 ? "( B\u1ea1n )" : "( NPC )"), (screenWidth >> 1) + 20,
                                4 * (Sprite.frames[119][1].height >> 1) + 1 * menuCursor.height
                                        - (Sprite.frames[117][0].height >> 1) + 4 + Sprite.frames[117][0].height, 0);
                        g.drawString(fleetSlots[(listSavedA == 0 ? 1 : 3) << 1] == -1 ? "Kh\u00f4ng"
                                : getLevelLabel(listSavedA == 0 ? 1 : 3, false) + "( NPC )", (screenWidth >> 1) + 20,
                                4 * (Sprite.frames[119][1].height >> 1) + 1 * menuCursor.height
                                        - (Sprite.frames[117][0].height >> 1) + 8 + 2 * Sprite.frames[117][0].height, 0);
                    }
                }
                Sprite.frames[114][0].draw(g, (screenWidth >> 1) - (menuCursor.width >> 1) + (footerPanel.width >> 1) - 10,
                        2 * menuCursor.height + 5 * (Sprite.frames[119][1].height >> 1) + (menuCursor.height >> 1)
                                - (Sprite.frames[19][4].height >> 1) - 9);
                Sprite.frames[114][1].draw(g,
                        (screenWidth >> 1) - (menuCursor.width >> 1) + (footerPanel.width >> 1) + Sprite.frames[114][1].width - 10,
                        2 * menuCursor.height + 5 * (Sprite.frames[119][1].height >> 1) + (menuCursor.height >> 1)
                                - (Sprite.frames[19][4].height >> 1) - 9);
            }
            gridPanel.draw(g, (screenWidth >> 1) - (menuCursor.width >> 1) - (gridPanel.width >> 1),
                    3 * (Sprite.frames[119][1].height >> 1) + (menuCursor.height >> 1) - (Sprite.frames[19][4].height >> 1));
            healthSprite.draw(g, (screenWidth >> 1) - (menuCursor.width >> 1) - (healthSprite.width >> 1),
                    menuCursor.height + 4 * (Sprite.frames[119][1].height >> 1) + (menuCursor.height >> 1)
                            - (Sprite.frames[19][4].height >> 1));
            footerPanel.draw(g, (screenWidth >> 1) - (menuCursor.width >> 1) + (footerPanel.width >> 1),
                    2 * menuCursor.height + 5 * (Sprite.frames[119][1].height >> 1) + (menuCursor.height >> 1)
                            - (Sprite.frames[19][4].height >> 1));
            break;

        case 36: {
            g.setColor(851712);
            g.drawString("Gi\u1edbi thi\u1ec7u <" + (slotCursor + 1) + "/" + slotCount + ">", screenWidth >> 1, 20, 17);
            g.drawLine(screenWidth >> 3, 3 * bottomPanel.height - 15, 7 * (screenWidth >> 3), 3 * bottomPanel.height - 15);
            currentFont = font;
            g.setFont(currentFont);
            int textTop = 75 - slotCursor * (200 / font.getHeight() * font.getHeight());
            int textOffset = 72 / font.getHeight() * font.getHeight();
            g.setClip(45, 75, 160, 200 / font.getHeight() * font.getHeight());
            if (introPage == 0) {
                int lineCount = wrapText(introText, 160, font, '\n').length;
                drawTextLines(g, 45, textTop, textOffset, textOffset, wrapText(introText, 160, font, '\n'));
                int base = textTop + textOffset + lineCount * boldFont.getHeight() - 70;
                Sprite.frames[70][0].draw(g, 45, base + 5);
                Sprite.frames[70][1].draw(g, 45, base + 15);
                Sprite.frames[0][0].draw(g, 76, base + 7);
                Sprite.frames[0][4].draw(g, 82, base + 7);
                Sprite.frames[0][0].draw(g, 76, base + 17);
                Sprite.frames[0][2].draw(g, 82, base + 17);
                g.drawString("Ti\u00eau di\u1ec7t ", 97, base + 5, 0);
                g.setClip(0, 0, screenWidth, screenHeight);
            } else if (introPage == 1) {
                int lineCount = wrapText(captureText, 160, font, '\n').length;
                drawTextLines(g, 45, textTop, textOffset, textOffset, wrapText(captureText, 160, font, '\n'));
                int base = textTop + textOffset + lineCount * boldFont.getHeight() - 70;
                Sprite.frames[36][0].draw(g, 45, base + 5);
                Sprite.frames[36][1].draw(g, 45, base + 45);
                g.drawString("C\u1edd \u0111\u1ecf", 97, base + 20, 0);
                g.drawString("C\u1edd xanh", 97, base + 60, 0);
                Sprite.frames[70][0].draw(g, 45, base + 85);
                Sprite.frames[70][1].draw(g, 45, base + 95);
                Sprite.frames[0][0].draw(g, 76, base + 87);
                Sprite.frames[0][4].draw(g, 82, base + 87);
                Sprite.frames[0][0].draw(g, 76, base + 97);
                Sprite.frames[0][2].draw(g, 82, base + 97);
                g.drawString("S\u1ed1 l\u01b0\u1ee3ng c\u1edd", 97, base + 90, 0);
                g.setClip(0, 0, screenWidth, screenHeight);
            } else if (introPage == 2) {
                int lineCount = wrapText(conquestText, 160, font, '\n').length;
                drawTextLines(g, 45, textTop, textOffset, textOffset, wrapText(conquestText, 160, font, '\n'));
                int base = textTop + textOffset + lineCount * boldFont.getHeight() - 70;
                Sprite.frames[56][1].draw(g, 45, base + 5);
                Sprite.frames[56][2].draw(g, 45, base + 25);
                Sprite.frames[56][3].draw(g, 45, base + 45);
                g.drawString("\u0110i\u1ec3m trung gian", 97, base, 0);
                g.drawString("C\u1ee7a \u0111\u1ed9i \u0111\u1ecf", 97, base + 20, 0);
                g.drawString("C\u1ee7a \u0111\u1ed9i xanh", 97, base + 40, 0);
                Sprite.frames[70][0].draw(g, 45, base + 65);
                Sprite.frames[70][1].draw(g, 45, base + 75);
                Sprite.frames[0][2].draw(g, 66, base + 67);
                Sprite.frames[0][3].draw(g, 72, base + 67);
                Sprite.frames[0][7].draw(g, 78, base + 67);
                Sprite.frames[0][5].draw(g, 84, base + 67);
                Sprite.frames[0][3].draw(g, 66, base + 77);
                Sprite.frames[0][0].draw(g, 72, base + 77);
                Sprite.frames[0][2].draw(g, 78, base + 77);
                Sprite.frames[0][5].draw(g, 84, base + 77);
                g.drawString("S\u1ed1 l\u01b0\u1ee3ng", 97, base + 70, 0);
                Sprite.frames[29][0].draw(g, 55, base + 105);
                Sprite.frames[29][1].draw(g, 61, base + 105);
                Sprite.frames[29][2].draw(g, 67, base + 105);
                g.drawString("Chi\u1ebfm l\u0129nh", 97, base + 95, 0);
                g.setClip(0, 0, screenWidth, screenHeight);
            }
            int columns = (-(screenWidth >> 3) + 4 * (screenWidth >> 3) + Sprite.frames[111][0].width
                    - Sprite.frames[112][0].width) / Sprite.frames[113][0].width;
            int rows = (Sprite.frames[111][0].height - Sprite.frames[112][1].height + 100 + 20
                    - Sprite.frames[113][0].height) / Sprite.frames[113][0].width;
            Sprite.frames[111][0].draw(g, screenWidth >> 3, (screenHeight >> 1) - 100);
            Sprite.frames[111][1].draw(g, 4 * (screenWidth >> 3) + Sprite.frames[111][0].width,
                    (screenHeight >> 1) + 20 + 10 - 5 + Sprite.frames[111][0].height);
            Sprite.frames[112][0].draw(g, 4 * (screenWidth >> 3) + 2 * Sprite.frames[111][0].width - Sprite.frames[112][0].width,
                    (screenHeight >> 1) - 100 + Sprite.frames[113][0].height);
            Sprite.frames[112][1].draw(g, screenWidth >> 3,
                    (screenHeight >> 1) + 20 + 10 - 5 + 2 * Sprite.frames[111][0].height - Sprite.frames[112][1].height
                            - Sprite.frames[113][0].height);
            for (int column = 0; column <= columns; column++) {
                Sprite.frames[113][0].draw(g, (screenWidth >> 3) + Sprite.frames[111][0].width + column * 10,
                        (screenHeight >> 1) - 100 + (Sprite.frames[112][1].height >> 1));
                Sprite.frames[113][0].draw(g, (screenWidth >> 3) + Sprite.frames[112][0].width - 5 + column * 10,
                        (screenHeight >> 1) + 20 + 10 - 5 + 2 * Sprite.frames[111][0].height - Sprite.frames[112][1].height);
            }
            for (int row = 0; row <= rows; row++) {
                Sprite.frames[113][1].draw(g, 4 * (screenWidth >> 3) + 2 * Sprite.frames[111][0].width - Sprite.frames[113][0].height,
                        (screenHeight >> 1) - 100 + Sprite.frames[113][0].height + Sprite.frames[112][0].height + row * 10);
                Sprite.frames[113][1].draw(g, screenWidth >> 3,
                        (screenHeight >> 1) - 100 + Sprite.frames[111][0].height + row * 10);
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            break;
        }

        default:
            break;
        }
        lastY = y;
    }


    protected final void drawSlideFrame(Graphics g, int digitY) {
        Sprite selector;
        switch (transitionStep) {
            case 0: {
                selector = Sprite.frames[90][1];
                selector.draw(g, panelX1, digitY - (selector.height >> 1));
                Sprite spr = Sprite.frames[90][0];
                spr.draw(g, panelX2, digitY - (spr.height >> 1));
                break;
            }
            case 1:
            case 2: {
                Sprite spr = Sprite.frames[91][0];
                spr.draw(g, GameCanvas.screenWidth - spr.width, digitY - (spr.height >> 1));
                selector = Sprite.frames[91][1];
                selector.draw(g, 0, digitY - (selector.height >> 1));
                break;
            }
            case 3:
            case 4:
            case 5:
            case 6: {
                if (transitionStep == 4) {
                    g.setColor(3538705);
                    g.drawLine((GameCanvas.screenWidth - barWidth) >> 1, digitY, (GameCanvas.screenWidth + barWidth) >> 1, digitY);
                } else if (transitionStep == 5) {
                    g.setColor(401427);
                    g.fillRect((GameCanvas.screenWidth - barWidth) >> 1, digitY - (barHeight >> 1), barWidth, barHeight);
                } else if (transitionStep == 6) {
                    Sprite spr = Sprite.frames[94][0];
                    spr.draw(g, (GameCanvas.screenWidth - barWidth) >> 1, digitY - spr.height);
                    selector = Sprite.frames[94][1];
                    selector.draw(g, (GameCanvas.screenWidth - barWidth) >> 1, digitY);
                }
                Sprite spr = Sprite.frames[93][0];
                int outerWidth = spr.width;
                spr.draw(g, GameCanvas.screenWidth - spr.width, digitY - (spr.height >> 1));
                selector = Sprite.frames[93][1];
                selector.draw(g, 0, digitY - (selector.height >> 1));
                spr = Sprite.frames[92][0];
                // The inner pieces overlap the outer ones by 3 px, measured from the outer
                // sprite's width outerWidth.
                spr.draw(g, GameCanvas.screenWidth - spr.width - outerWidth + 3, digitY - (spr.height >> 1));
                selector = Sprite.frames[92][1];
                selector.draw(g, outerWidth - 3, digitY - (selector.height >> 1));
                break;
            }
            default:
                break;
        }
    }
    private Image[] loadingFrames;
    private int loadingTick;
    private int titleX;
    private int lineHeight;
    private int[] slideTargetX, slideX;
    private int panelX1, panelX2;
    private int barWidth, barHeight;
    int transitionStep;
    private long lastTick;

    /**
     * Khởi tạo các hiệu ứng slide / hold cho row thông tin
     */
    private void initLists(boolean animateHold, boolean animateSlide, boolean isOpponent, int rowCount) {
        int i;
        slideTargetX = new int[rowCount];
        slideX = new int[rowCount];
        holdTimers = new int[rowCount];
        holdCounts = new int[rowCount];
        holdStates = new int[rowCount];
        for (i = 0; i < rowCount; i++) {
            slideTargetX[i] = -Sprite.frames[88][0].width - i * 40;
            slideX[i] = GameCanvas.screenWidth + i * 40;
        }


        for (i = 0; i < rowCount; i++) {
            holdTimers[i] = 0;
            holdCounts[i] = 0;
            holdStates[i] = 0;
        }
        initialized = true;
        animationsReady = true;
    }

    /**
     * Cập nhật trạng thái transition/fade in-out:
     * - transitionStep đi qua các giá trị để vẽ nền, đường, panel, sprite
     * - trả về true khi transition cho phép chuyển sang màn mới
     */
    protected final boolean updateTransition(boolean opening) {
        long now = System.currentTimeMillis();
        if (lastTick == 0) lastTick = now;
        if (opening) {
            if (panelX1 < 0) panelX1 += 6;
            if (panelX2 > GameCanvas.screenWidth - Sprite.frames[90][0].width) panelX2 -= 6;
            if (panelX1 > 0) panelX1 = 0;
            if (panelX2 < GameCanvas.screenWidth - Sprite.frames[90][0].width) panelX2 = GameCanvas.screenWidth - Sprite.frames[90][0].width;
            if (panelX1 == 0) {
                switch (transitionStep) {
                    case 0:
                        transitionStep += 2;
                        break;
                    case 1:
                    case 2:
                    case 3:
                        if (now - lastTick > 100L) {
                            transitionStep++;
                            lastTick = now;
                        }
                        break;
                    case 4:
                        if (barWidth < 146) {
                            barWidth += 8;
                        } else {
                            transitionStep++;
                        }
                        break;
                    case 5:
                        if (barHeight < 86) {
                            barHeight += 6;
                        } else {
                            transitionStep++;
                        }
                        break;
                    default:
                        break;
                }
                if (transitionStep == 6) return true;
            }
            return false;
        }
        switch (transitionStep) {
            case 6:
                transitionStep--;
                return false;
            case 5:
                if (barHeight > 0) {
                    barHeight -= 6;
                    return false;
                } else {
                    barHeight = 0;
                    transitionStep--;
                    return false;
                }
            case 4:
                if (barWidth > 0) {
                    barWidth -= 8;
                    return false;
                } else {
                    barWidth = 0;
                    transitionStep--;
                    return false;
                }
            case 3:
                if (now - lastTick > 100L) {
                    transitionStep--;
                    lastTick = now;
                }
                return false;
            case 2:
                if (now - lastTick > 100L) {
                    transitionStep -= 2;
                    lastTick = now;
                }
                return false;
            case 0:
                if (panelX1 > -Sprite.frames[90][0].width) panelX1 -= 6;
                if (panelX2 < GameCanvas.screenWidth) panelX2 += 6;
                return panelX2 >= GameCanvas.screenWidth;
            default:
                return false;
        }
    }

    protected final void resetTransition(boolean reset) {
        panelX1 = -Sprite.frames[90][0].width;
        panelX2 = GameCanvas.screenWidth;
        transitionStep = 0;
        barWidth = barHeight = 0;
        online = true;
    }

    /**
     * Vẽ hiệu ứng particle nền bằng sprite frame
     */
    public final void drawParticles(Graphics g) {
        int lastFrame = frameSequence.length - 1;
        for (int i = 0; i < particleLife.length; i++) {
            Sprite spr = Sprite.frames[49][frameSequence[lastFrame - ((particleLife[i] * lastFrame) / 128)]];
            spr.draw(g, particleX[i << 1], particleX[(i << 1) + 1]);
        }
    }

    /**
     * Vẽ background dựa trên byteValue
     */
    public final void drawBackground(Graphics g) {
        int oldColor;
        g.setClip(0, 0, screenWidth, screenHeight);
        if (byteValue == 0) {
            if (!hasMenuBackground) {
                g.drawImage(menuImage, 0, 0, 0);
            } else if (Sprite.rightSprite != null) {
                Sprite.rightSprite.draw(g, 0, 0);
                oldColor = g.getColor();
                g.setColor(0);
                g.setFont(boldFont);
                if (currentMenu != 11) g.drawString("Xác định", 2, screenHeight - 2, 36);
                g.drawString("Trở về", screenWidth - 2, screenHeight - 2, 40);
                g.setColor(oldColor);
            } else {
                if (menuBackground == null) menuBackground = new Sprite("menu_bg.png");
                menuBackground.draw(g, 0, 0);
            }
        } else {
            if (Sprite.rightSprite != null) {
                Sprite.rightSprite.draw(g, 0, 0);
                oldColor = g.getColor();
                g.setColor(0);
                g.setFont(boldFont);
                if (currentMenu != 11) g.drawString("Xác định", 2, screenHeight - 2, 36);
                if (currentMenu != 16) g.drawString("Trở về", screenWidth - 2, screenHeight - 2, 40);
                g.setColor(oldColor);
            } else {
                if (menuBackground == null) menuBackground = new Sprite("menu_bg.png");
                menuBackground.draw(g, 0, 0);
            }
        }
    }

    /**
     * Vẽ text văn bản trong giới hạn clip
     */
    private static void drawTextClipped(Graphics g, int startX, int startY, int clipW, int clipH, int offsetY, String[] lines) {
        g.setClip(startX, startY, 70, 105);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], startX, (startY - offsetY) + 105 + i * Font.getFont(64, 0, 8).getHeight(), 0);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Vẽ nhiều dòng văn bản đơn giản
     */
    private static void drawTextLines(Graphics g, int startX, int startY, int baseY, int offsetY, String[] lines) {
        int i;
        for (i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 45, (startY - offsetY) + baseY + i * Font.getFont(64, 0, 8).getHeight(), 0);
        }
    }

    public void paint(Graphics g) {
        int i;
        // While exiting, drawing is handed entirely to activeOverlay and nothing below runs.
        if (exiting) {
            activeOverlay.paint(g);
            return;
        }
        g.setFont(font);
        switch (state) {
            case SCREEN_LOADING:
                if (logoCount > 0 && loadingTick < logoCount * 40) {
                    loadingTick++;
                    if (loadingTick <= 40) {
                        g.setColor(255, 255, 255);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        g.drawImage(loadingFrames[0], (screenWidth - loadingFrames[0].getWidth()) >> 1, (screenHeight - loadingFrames[0].getHeight()) >> 1, 0);
                    } else if (loadingTick <= 80) {
                        g.setColor(255, 255, 255);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        g.drawImage(loadingFrames[1], (screenWidth - loadingFrames[1].getWidth()) >> 1, (screenHeight - loadingFrames[1].getHeight()) >> 1, 0);
                    } else if (loadingTick <= 120) {
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        g.drawImage(loadingFrames[2], (screenWidth - loadingFrames[2].getWidth()) >> 1, (screenHeight - loadingFrames[2].getHeight()) >> 1, 0);
                    }
                } else {
                    if (exitRequested) {
                        paintMenu(g);
                        break;
                    } else if (confirmOpen) {
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        g.setColor(16777215);
                        g.drawString("Bạn có muốn xem giới thiệu ?", screenWidth >> 1, screenHeight >> 1, 17);
                        g.drawString("ok", 2, screenHeight - 2, 36);
                        g.drawString("ko", screenWidth - 2, screenHeight - 2, 40);
                        break;
                    } else if (loadImageA == null) {
                        try {
                            loadImageA = Image.createImage("/ld0.png");
                            loadImageB = Image.createImage("/ld1.png");
                            for (i = 0; i < logoCount; i++) loadingFrames[i] = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (menuBackground == null) menuBackground = new Sprite("menu_bg.png");
                        menuBackground.draw(g, 0, 0);
                        g.drawImage(loadImageA, 0, screenHeight - loadImageA.getHeight() - 48, 0);
                        g.drawImage(loadImageB, (progress * 10) - lastError, screenHeight - 82, 0);
                        g.drawImage(loadImageB, 240 - (progress * 10) + lastError, screenHeight - 54, 0);
                        if ((progress * 10) - lastError >= 240) lastError += 240;
                    }
                    g.setColor(16711680);
                    g.setColor(65382);
                    g.drawString(GameCanvas.loadingText + (((progress * 5) >> 2) + ((progress > 75) ? -1 : 0)) + "%", screenWidth >> 1, screenHeight - 75, 17);
                    if (progress < 80) {
                        progress++;
                    } else {
                        controller.currentScene = new MenuScreen(SCREEN_INTRO_LOGO, (byte) 0);
                    }
                }
                break;
            case SCREEN_STORY_TEXT:
                int lineY = screenHeight - font.getHeight() - 10;
                menuBackground.draw(g);
                if (typing) {
                    // charFadeLevel and fadeAlpha are treated as 0..256 scales. 255 * level >> 8
                    // gives the red and green parts, and 51 * level >> 8 gives the blue part.
                    int charRed = (charFadeLevel * 255) >> 8;
                    int charGreen = (charFadeLevel * 255) >> 8;
                    int charBlue = (charFadeLevel * 51) >> 8;
                    g.setColor((fadeAlpha * 255) >> 8, (fadeAlpha * 255) >> 8, (fadeAlpha * 51) >> 8);
                    g.drawString(typedText, titleX, (screenHeight >> 1) - 1, 20);
                    g.setColor(charRed, charGreen, charBlue);
                    g.drawString("" + currentChar, titleX + font.stringWidth(typedText), (screenHeight >> 1) - 1, 20);
                    if (fadeAlpha <= 253 && fadeAlpha != 0 && lineIndex < lineDelays.length && lineDelays[lineIndex] != -1) {
                        Sprite sprite = Sprite.frames[12 + (lineDelays[lineIndex] % Sprite.heroCount)][0];
                        sprite.draw(g, screenWidth - (((screenWidth + sprite.width) * fadeAlpha) >> 8), (screenHeight >> 1) + (lineHeight << 1));
                    }
                }
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(16777215);
                g.drawLine(0, lineY, screenWidth, lineY);
                g.setColor(-11202219);
                g.fillRect(0, lineY + 1, screenWidth, screenHeight - lineY);
                if (blink) {
                    String confirmText = SceneNode.replaceOnce(SceneNode.getText(227), "%B", SceneNode.getText(238));
                    g.setColor(0);
                    g.drawString(confirmText, (screenWidth >> 1) - 1, ((lineY + 4) - 1), 17);
                    g.setColor(16777215);
                    g.drawString(confirmText, screenWidth >> 1, (lineY + 3) - 1, 17);
                }
                break;
            case SCREEN_INTRO_LOGO:
                if (introStarted) {
                    if (fadeDone) {
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        Sprite s = Sprite.frames[53][0];
                        s.draw(g, (screenWidth - s.width) >> 1, (screenHeight - s.height) >> 1);
                        if (blink) g.setColor(16777215);
                        return;
                    } else {
                        g.setColor(16777215);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        backgroundSprite.draw(g, (screenWidth - backgroundSprite.width) >> 1, (screenHeight - backgroundSprite.height) >> 1);
                        return;
                    }
                }
                break;
            case SCREEN_GAME:
                if (!pendingEnd) {
                    return;
                }
                if (currentMenu == 18) {
                    this.drawBackground(g);
                    g.setColor(Anim.textColors[scoreSet ? 0 : 1]);
                    int scoreY = lastY;
                    int stepY = (screenHeight - scoreY) / 10;
                    int textX = ((screenWidth - 70) >> 1) - 4;
                    long[] scores = scoreSet ? scoresA : scoresB;
                    boolean highlight = false;
                    for (i = 0; i < 10; i++) {
                        String rank = "" + (i + 1);
                        if (rank.length() < 2) rank = "0" + rank;
                        g.setColor(0);
                        g.setColor(highlight ? -15590330 : 7552900);
                        highlight = !highlight;
                        if (highlight) {
                            Sprite.frames[9][0].draw(g, (screenWidth >> 1) - Sprite.frames[5][0].width, scoreY - 3);
                            Sprite.frames[9][1].draw(g, screenWidth >> 1, scoreY - 3);
                        } else {
                            Sprite.frames[5][0].draw(g, (screenWidth >> 1) - Sprite.frames[5][0].width, scoreY - 3);
                            Sprite.frames[5][1].draw(g, screenWidth >> 1, scoreY - 3);
                        }
                        Sprite.drawNumber(g, ":" + rank + ":", textX, scoreY, 0);
                        Sprite.drawNumber(g, "" + scores[i], textX + 35, scoreY, 8);
                        scoreY += stepY;
                    }
                } else {
                    this.drawBackground(g);
                    g.setClip(16, 16, screenWidth - 32, screenHeight - 32);
                    drawParticles(g);
                    g.setClip(0, 0, screenWidth, screenHeight);
                }
                paintOverlay(g);
                break;
            case 3:
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(0xFFFFFF);
                String[] noticeLines = wrapText(Menu.noticeText, GameCanvas.screenWidth, boldFont, '\n');
                int fontHeight = Font.getFont(64, 0, 8).getHeight();
                int startY = (GameCanvas.screenHeight >> 1) - 20;
                for (int j = 0; j < noticeLines.length; j++) {
                    g.drawString(noticeLines[j], GameCanvas.screenWidth >> 1, startY + j * fontHeight, 17);
                }
                g.drawString("Vào mạng", 3, GameCanvas.screenHeight - 3, 36);
                g.drawString("Thoát", GameCanvas.screenWidth - 3, GameCanvas.screenHeight - 3, 40);
                break;
        }
        if (animDone && state != 3) {
            if (resultPanel == null) resultPanel = new Sprite("sure.png");
            resultPanel.draw(g, 2, screenHeight - resultPanel.height - 2);
        }
        if (forceLayout && state != 3) {
            if (backButton == null) backButton = new Sprite("back.png");
            backButton.draw(g, (screenWidth - backButton.width) - 2, (screenHeight - backButton.height) - 2);
        }
    }


// Static state of the MenuScreen class: the shared menus, sprites, fonts, lookup tables and
// game counters, along with the code that sets their starting values and the code that
// clears them again.

	public static Menu gameData;
	public static Menu levelScreen;
	public static Menu playScreen;

	private static boolean initialized;
	private static boolean animationsReady;
	private static int animTick;

	private static String labels[];
	private static String[] descriptions;
	private static int extraEntry;
	private static int counter;
	private static int level;
	private static int counter2;

	private static int boxFillColor;

	public static int lastFillColor;
	private static boolean introShown;
	private static boolean firstFrame;

	private static int spacing;

	public static byte defaultTheme;
	public static boolean paused;
	private static boolean dialogOpen;
	public static boolean creditsRequested;
	public static boolean closeDataStream;

	private static String[] helpTexts;
	public static Font font;
	private static byte[] frameSequence;
	public static byte itemGap;
	public static byte textLineHeight;
	private static byte[] directionCodes;
	private static int[] frameIdsA;
	private static int[] frameIdsB;
	private static byte byteValue;
	private static String[] emptyLabels;
	private static byte[][] byteMatrix;
	private static byte[] menuIndexA;
	private static byte[] menuIndexB;
	private static byte[] menuIndexC;
	private static byte[] mapIds;

	private static Sprite titleSprite;
	private static boolean confirmPending;
	private static boolean hasWeapons;
	private static Sprite menuCursor;
	private static Sprite logoSprite;
	private static Sprite footerSprite;

	private static Sprite shopPanel;
	private static Sprite musicIcon;
	private static Sprite selectedSprite;
	private static Sprite pausePanel;
	private static Sprite resultPanel;
	private static Sprite backButton;
	public static Sprite bgSprite;
	private static Sprite buttonPanel;
	private static Sprite arrowSprite;

	private static Image logoImage;
	private static Image bannerImage;

	private static int volumeCursor;
	private static int volumeRow;
	static boolean exitRequested;
	private static boolean confirmOpen;
	private static int musicVolume;
	static int sfxVolume;

	private static Sprite cursorSprite;
	private static Sprite modeSelectSprite;
	private static Sprite bottomPanel;
	private static Sprite headerAltSprite;
	private static Sprite iconSprite;
	private static Sprite centerPanel;
	private static Sprite overlayPanel;
	private static Sprite buttonSprite;
	private static Sprite menuPanelSprite;
	private static Sprite labelSprite1;
	private static Sprite detailPanel;
	private static Sprite gridPanel;
	private static Sprite healthSprite;
	private static Sprite footerPanel;

	static boolean gameFinished;
	static byte difficulty;

	private static boolean canFire;
	public static byte playerLives;
	private static boolean introTextShown;
	private static String playerName;
	private static String playerTitle;
	private static boolean hasSaveData;
	public static byte mapIndex;
	public static byte menuCursorY;
	public static byte currentSlot;
	public static byte[] fleetSlots;
	public static GameCanvas controller;
	private static byte headerGameMode;
	private static byte headerLevelIndex;
	private static String levelName;
	private static String levelTitle;
	private static boolean hasShortHeader;
	public static byte currentLevelId;
	private static byte currentLevel;
	private static String enteredName;
	public static int selectedHero;
	private static boolean firstRun;
	private static Sprite backgroundSprite;
	public static Sprite overlaySprite;
	public static boolean blink;
	public static long lastBlinkTime;
	private static boolean fadeDone;
	private static long elapsedTime;
	private static byte firstItemIndex;
	private static byte secondItemIndex;
	private static byte thirdItemIndex;
	private static byte fourthItemIndex;
	private static byte fifthItemIndex;
	private static byte creditsIndex;
	private static byte exitIndex;
	private static byte eighthItemIndex;
	private static boolean animDone;
	private static boolean forceLayout;
	private static boolean pendingFlag;
	private static String altLabel;
	private static String altTitle;
	private static byte difficultyLevel;
	private static boolean hasSound;
	private static byte[] savedCursors;
	private static int[] savedHighlights;
	private static byte lastSlot;
	private static int labelCount;
	private static byte pendingLevel;
	private static TextBox inputBox;
	private static boolean hasName;
	private static Command okCommand;
	private static Command cancelCommand;
	private static long bestTimeA;
	private static long bestTimeB;
	private static boolean pulseState;

	public static int loadStepCount;
	public static int loadStepTotal;
	private static byte unlockedLevelCount;

	private static SceneNode storyLevelNames;
	private static SceneNode storyLevelTitles;
	private static SceneNode versusLevelNames;
	private static SceneNode versusLevelTitles;

	private static boolean storyCacheDirty;
	private static boolean versusCacheDirty;

	public static int screenWidth;
	public static int screenHeight;
	public static Sprite menuBackground;
	private static Image menuImage;
	private static int[] keyCodes;
	private static String[] cheatCodes;
	private static StringBuffer cheatBuffer;
	public static boolean online;
	private static int progress;
	private static int lastError;
	private static DataInputStream dataStream;
	private static String[] keyNames;
	private static int[] resourceOffsets;
	private static int[] resourceSizes;
	private static boolean locked;
	private static int wrapPassCount;

	public static void initStatics() {
		initialized = true;
		animationsReady = true;
		animTick = -1;

		labels = new String[]{
				"Rơi xuống",
				"Tiếp viện trên không",
				"Lối đi",
				"Băng sơn",
				"Tụ tập",
				"Mất chiến hữu",
				"Giảm xuống",
				"Cự động",
				"Giải đất bóng tối",
				"Cửa vào",
				"Hy vọng cuối cùng",
				"Quyết chiến",
				"11",
				"22",
				"33",
				"44"
		};


		descriptions = new String[] {
				"Súng máy \n Bạn thấy tốc độ bắn quá chậm, uy lực không đủ mạnh ? Vậy sao không mua ngay Súng máy .",
				
				"Súng Laze \n Đỉnh cao khoa học kỹ thuật Laze vũ khí , có thể nhanh chóng phá hủy hết thảy bất kỳ vật gì .",
				
				"Súng lửa \n Liệt hỏa hừng hực , tiêu diệt tất cả chướng ngại trên đường , mua ngay để ngọn lửa của bạn không bao giờ tắt .",
				
				"Bạo phá đạn \n Nhóm địch lớn đánh tới , phải ứng phó ra sao ? Hãy cảm nhận khoái cảm mà bạo phá đạn mang lại .",
				
				"Lưu đạn \n Uy lực mạnh mẽ , phạm vi cực xa , trong nháy mắt tiêu diệt quái vật kể cả Boss",
				
				"Sinh mạng +1\n Sinh mạng lập tức vĩnh cửu gia tăng 1  Để cho bạn tung hoành các chiến trường ."
		};
		extraEntry = 200;
		counter = 0;
		level = 0;
		counter2 = 0;

		// extraEntry is 200 just above, so this is 200 << 24 = 3355443200, which does not fit in
		// an int and wraps to -939524096: black at alpha 200, the colour drawn behind the message
		// boxes.
		boxFillColor = (extraEntry<<24);
		lastFillColor = 0;

		defaultTheme = 1;
		paused = false;
		dialogOpen = false;
		creditsRequested = false;
		closeDataStream = false;


		Font.getFont(
				Font.FACE_PROPORTIONAL,
				Font.STYLE_PLAIN,
				Font.SIZE_LARGE);

		font = Font.getFont(
				Font.FONT_STATIC_TEXT,
				Font.STYLE_PLAIN,
				Font.SIZE_SMALL);

		boldFont = Font.getFont(
				Font.FACE_PROPORTIONAL,
				Font.STYLE_PLAIN,
				Font.SIZE_SMALL);

		frameSequence = new byte[] {2, 2, 1, 0, 1, 2};
		itemGap = 18;
		textLineHeight = 15;

		directionCodes = new byte[] {1, 0, 2};

		frameIdsA = new int[] {144, 145, 146};
		frameIdsB = new int[] {101, 102, 103};

		byteValue = -1;
		int[] bottomOfLevel = new int[] {190, 191, 192};

		emptyLabels = new String[] {""};

		byteMatrix = new byte[][] {
				{96, 77, 78, 79},
				{96, 85, 86, 87},
				{96, 89, 90, 91}
		};

		menuIndexA = new byte[] {96, 81, 82, 83};
		menuIndexB = new byte[] {76, 84, 88};
		menuIndexC = new byte[] {66, 67, 68};
		mapIds = new byte[] {69, 70, 71};

		confirmPending = false;
		hasWeapons = true;

		volumeCursor = 0;
		volumeRow = 0;
		exitRequested = false;
		confirmOpen = false;
		// Both values come from the screen size, so screenWidth and screenHeight must already be
		// set before this method runs. A width of 240 gives 8, and any size below 30 gives 0.
		musicVolume = screenWidth / 30;
		sfxVolume = screenHeight / 30;

		gameFinished = false;
		difficulty = -1;

		canFire = false;
		introTextShown = true;

		scoresB = new long[10];
		scoresA = new long[10];

		audioVolume = 2;
		displayMode = 8;

		playerLevel = 0;

		playerName = "";
		playerTitle = "";

		// fleetSlots and each row of stageLevels hold 8 bytes. The three rows match the three-entry
		// tables above, such as mapIds and menuIndexB.
		fleetSlots = new byte[8];
		stageLevels = new byte[3][8];

		enteredName = "Celsius";

		firstRun = true;
		fadeDone = true;

		// savedCursors has exactly twice as many slots as savedHighlights, 74 against 37.
		savedCursors = new byte[74];
		savedHighlights = new int[37];
		hasName = true;

		loadStepCount = 1;
		loadStepTotal = 1;
		unlockedLevelCount = 1;

		storyCacheDirty = true;
		versusCacheDirty = true;

		keyCodes = new int[] {
				8192, 4096, 2, 512, 8, 32, 16, 1024, 4, 2048
		};

		cheatCodes = new String[] {
				"7266739",
				"847466",
				"43276924",
				"24267"
		};

		cheatBuffer = new StringBuffer();
		online = true;
		progress = 0;
		lastError = 0;

		dataStream = null;
	}
	/**
	 * Resets every static field to its Java default (null, 0 or false) so that the held objects
	 * can be collected. Unlike initStatics(), this also clears fields that initStatics() never sets,
	 * such as the menus, sprites, screen size and controller.
	 */
	public static void clears() {
		gameData=null;
		levelScreen=null;
		playScreen=null;
		helpScreen=null;
		gameState=null;
		activeOverlay=null;
		// Fields that initStatics() sets to true or -1 are reset here to false or 0, not back to
		// their starting values. So state after clears() is not the same as state after
		// initStatics().
		initialized=false;
		animationsReady=false;
		animTick=0;
		labels=null;
		descriptions=null;
		extraEntry=0;
		counter=0;
		level=0;
		counter2=0;
		boxFillColor=0;
		lastFillColor=0;
		introShown=false;
		firstFrame=false;
		spacing=0;
		defaultTheme=0;
		paused=false;
		dialogOpen=false;
		creditsRequested=false;
		closeDataStream=false;
		helpTexts=null;
		font=null;
		boldFont=null;
		frameSequence=null;
		itemGap=0;
		textLineHeight=0;
		directionCodes=null;
		frameIdsA=null;
		frameIdsB=null;
		byteValue=0;
		emptyLabels=null;
		byteMatrix=null;
		menuIndexA=null;
		menuIndexB=null;
		menuIndexC=null;
		mapIds=null;
		titleSprite=null;
		confirmPending=false;
		hasWeapons=false;
		menuCursor=null;
		logoSprite=null;
		footerSprite=null;
		shopPanel=null;
		musicIcon=null;
		selectedSprite=null;
		pausePanel=null;
		resultPanel=null;
		backButton=null;
		bgSprite=null;
		buttonPanel=null;
		arrowSprite=null;
		logoImage=null;
		bannerImage=null;
		volumeCursor=0;
		volumeRow=0;
		exitRequested=false;
		confirmOpen=false;
		musicVolume=0;
		sfxVolume=0;
		cursorSprite=null;
		modeSelectSprite=null;
		bottomPanel=null;
		headerAltSprite=null;
		iconSprite=null;
		centerPanel=null;
		overlayPanel=null;
		buttonSprite=null;
		menuPanelSprite=null;
		labelSprite1=null;
		detailPanel=null;
		mapTitleSprite=null;
		gridPanel=null;
		healthSprite=null;
		footerPanel=null;
		gameFinished=false;
		difficulty=0;
		logoCount=0;
		canFire=false;
		playerLives=0;
		introTextShown=false;
		totalStages=0;
		stageNames=null;
		recordTitles=null;
		recordDates=null;
		recordStages=null;
		scoresB=null;
		scoresA=null;
		audioVolume=0;
		displayMode=0;
		recordsValid=false;
		playerLevel=0;
		playerName=null;
		playerTitle=null;
		hasSaveData=false;
		mapIndex=0;
		menuCursorY=0;
		currentSlot=0;
		fleetSlots=null;
		stageLevels=null;
		controller=null;
		headerGameMode=0;
		headerLevelIndex=0;
		levelName=null;
		levelTitle=null;
		hasShortHeader=false;
		currentLevelId=0;
		currentLevel=0;
		enteredName=null;
		selectedHero=0;
		firstRun=false;
		backgroundSprite=null;
		overlaySprite=null;
		blink=false;
		lastBlinkTime=0l;
		fadeDone=false;
		elapsedTime=0l;
		firstItemIndex=0;
		secondItemIndex=0;
		thirdItemIndex=0;
		fourthItemIndex=0;
		fifthItemIndex=0;
		creditsIndex=0;
		exitIndex=0;
		eighthItemIndex=0;
		animDone=false;
		forceLayout=false;
		pendingFlag=false;
		altLabel=null;
		altTitle=null;
		difficultyLevel=0;
		hasSound=false;
		savedCursors=null;
		savedHighlights=null;
		lastSlot=0;
		labelCount=0;
		pendingLevel=0;
		inputBox=null;
		hasName=false;
		okCommand=null;
		cancelCommand=null;
		selectableIndex=0;
		bestTimeA=0l;
		bestTimeB=0l;
		pulseState=false;
		loadStepCount=0;
		loadStepTotal=0;
		unlockedLevelCount=0;
		storyLevelNames=null;
		storyLevelTitles=null;
		versusLevelNames=null;
		versusLevelTitles=null;
		storyCacheDirty=false;
		versusCacheDirty=false;
		screenWidth=0;
		screenHeight=0;
		menuBackground=null;
		menuImage=null;
		savedCoins=0;
		keyCodes=null;
		cheatCodes=null;
		cheatBuffer=null;
		online=false;
		progress=0;
		lastError=0;
		dataStream=null;
		keyNames=null;
		resourceOffsets=null;
		resourceSizes=null;
		locked=false;
		wrapPassCount=0;
	}


    /**
     * The state picks the work: -3 only lets hideNotify pause again. 0, -1 and -2 load the shared
     * data and open the menu. Any other value starts the level chosen by currentLevelId.
     */
    public void run() {
        if (state == SCREEN_STORY_TEXT) {
            GameCanvas.pauseOnHide = true;
            return;
        }
        if (state == 0 || state == SCREEN_INTRO_LOGO || state == SCREEN_LOADING) {
            try {
                if (!locked) {
                    locked = true;
                    try {
                        closeDataStream();
                        // Index of the resource pack: name, absolute offset and size of each entry
                        dataStream = new DataInputStream(
                            getClass().getResourceAsStream("/resource0.pak")
                        );
                        int packOffset = dataStream.readShort();
                        int entryCount = dataStream.readShort();
                        keyNames = new String[entryCount];
                        resourceOffsets = new int[entryCount];
                        resourceSizes = new int[entryCount];
                        for (int h = 0; h < entryCount; h++) {
                            keyNames[h] = dataStream.readUTF();
                            resourceOffsets[h] = dataStream.readInt() + packOffset;
                            resourceSizes[h] = dataStream.readShort();
                        }
                        closeDataStream();
                    } catch (Exception e) {}
                    closeDataStream();
                    DataInputStream stream = new DataInputStream(
                        getClass().getResourceAsStream("/lut_s60.dat")
                    );
                    helpTexts = new String[stream.readByte()];
                    for (int idx = 0; idx < helpTexts.length; idx++) {
                        helpTexts[idx] = stream.readUTF();
                    }
                    Anim.unitFlags = SceneNode.readBytes(stream);
                    Anim.unitSizes = SceneNode.readBytes(stream);
                    Anim.muzzleOffsets = SceneNode.readBytes(stream);
                    Anim.indexList = readInts(stream);
                    Anim.bulletSpecs = readShortMatrix(stream);
                    Anim.itemPriority = SceneNode.readBytes(stream);
                    Anim.walkFrames = SceneNode.readBytes(stream);
                    Anim.pickupAmmo = readShorts(stream);
                    Anim.stanceDurations = readInts(stream);
                    Anim.levelSkyColors = readInts(stream);
                    Anim.masks = readShorts(stream);
                    Anim.weaponIcons = SceneNode.readBytes(stream);
                    Anim.bulletTypes = SceneNode.readBytes(stream);
                    Anim.weaponAnims = readByteMatrix(stream);
                    Anim.weaponJitter = SceneNode.readBytes(stream);
                    Anim.weaponTimings = readLongs(stream);
                    Anim.weaponFlags = readBooleans(stream);
                    Anim.sparksLeft = SceneNode.readBytes(stream);
                    Anim.sparksRight = SceneNode.readBytes(stream);
                    Anim.flameFrames = SceneNode.readBytes(stream);
                    DeviceInfo.levelTileKey = SceneNode.readBytes(stream);
                    DeviceInfo.unlockedLevels = readBooleans(stream);
                    DeviceInfo.completedLevels = readBooleans(stream);
                    DeviceInfo.hasBeenPlayed = readBooleans(stream);
                    DeviceInfo.spriteIds = SceneNode.readBytes(stream);
                    DeviceInfo.enemyAlive = readBooleans(stream);
                    DeviceInfo.itemTaken = readBooleans(stream);
                    DeviceInfo.doorOpen = readBooleans(stream);
                    DeviceInfo.tileCodes = SceneNode.readBytes(stream);
                    DeviceInfo.trapArmed = readBooleans(stream);
                    DeviceInfo.switchOn = readBooleans(stream);
                    DeviceInfo.visibleFlags = readBooleans(stream);
                    DeviceInfo.tileFlags = SceneNode.readBytes(stream);
                    DeviceInfo.bossDefeated = readBooleans(stream);
                    DeviceInfo.checkpointReached = readBooleans(stream);
                    DeviceInfo.secretFound = readBooleans(stream);
                    DeviceInfo.enemyTypes = SceneNode.readBytes(stream);
                    DeviceInfo.levelTimeLimits = readLongs(stream);
                    DeviceInfo.scoreLimits = readInts(stream);
                    DeviceInfo.captureLimits = readInts(stream);
                    DeviceInfo.enemyHp = SceneNode.readBytes(stream);
                    DeviceInfo.mapLevels = SceneNode.readBytes(stream);
                    DeviceInfo.levelSeconds = readInts(stream);
                    DeviceInfo.solidTiles[0] = DeviceInfo.unlockedLevels;
                    DeviceInfo.solidTiles[1] = DeviceInfo.enemyAlive;
                    DeviceInfo.solidTiles[2] = DeviceInfo.trapArmed;
                    DeviceInfo.solidTiles[3] = DeviceInfo.bossDefeated;
                    DeviceInfo.walkableTiles[0] = DeviceInfo.completedLevels;
                    DeviceInfo.walkableTiles[1] = DeviceInfo.itemTaken;
                    DeviceInfo.walkableTiles[2] = DeviceInfo.switchOn;
                    DeviceInfo.walkableTiles[3] = DeviceInfo.checkpointReached;
                    DeviceInfo.mapData[0] = DeviceInfo.spriteIds;
                    DeviceInfo.mapData[1] = DeviceInfo.tileCodes;
                    DeviceInfo.mapData[2] = DeviceInfo.tileFlags;
                    DeviceInfo.mapData[3] = DeviceInfo.enemyTypes;
                    DeviceInfo.breakableTiles[0] = DeviceInfo.hasBeenPlayed;
                    DeviceInfo.breakableTiles[1] = DeviceInfo.doorOpen;
                    DeviceInfo.breakableTiles[2] = DeviceInfo.visibleFlags;
                    DeviceInfo.breakableTiles[3] = DeviceInfo.secretFound;
                    Anim.frameHeights = SceneNode.readBytes(stream);
                    Anim.extraE = SceneNode.readBytes(stream);
                    Anim.extraF = SceneNode.readBytes(stream);
                    SceneNode.readBytes(stream);
                    SceneNode.readBytes(stream);
                    Anim.extraG = SceneNode.readBytes(stream);
                    Anim.heroOffsets = readIntMatrix(stream);
                    Anim.heroOffsetsAlt = readIntMatrix(stream);
                    Anim.mountOffsets = readIntMatrix(stream);
                    Anim.mountOffsetsAlt = readIntMatrix(stream);
                    Anim.heroStats = readInts(stream);
                    Anim.extraH = SceneNode.readBytes(stream);
                    SceneNode.readBytes(stream);
                    SceneNode.readBytes(stream);
                    Anim.extraI = SceneNode.readBytes(stream);
                    Anim.extraJ = SceneNode.readBytes(stream);
                    Anim.extraK = SceneNode.readBytes(stream);
                    Anim.phaseDurations = readInts(stream);
                    Anim.phaseMinDurations = readInts(stream);
                    Anim.extraL = SceneNode.readBytes(stream);
                    Anim.extraM = SceneNode.readBytes(stream);
                    // 33 entries of 12 slots; the mask tells which slots get their own data,
                    // the others share the first block
                    byte[][][] animFrames = new byte[33][12][];
                    for (int g = 0; g < 33; g++) {
                        short mask = stream.readShort();
                        byte[] data = SceneNode.readBytes(stream);
                        if ((mask & 4096) != 0) {
                            animFrames[g][8] = data;
                            animFrames[g][6] = data;
                            animFrames[g][9] = data;
                            animFrames[g][7] = data;
                        }
                        animFrames[g][1] = data;
                        animFrames[g][0] = data;
                        animFrames[g][3] = data;
                        animFrames[g][2] = data;
                        for (int m = 0; m < 12; m++) {
                            if ((mask & (1 << m)) != 0) {
                                animFrames[g][m] = SceneNode.readBytes(stream);
                            }
                        }
                    }
                    Anim.frames = animFrames;
                    stream.close();
                }
                Sprite.loadTable(screenWidth);
                if (firstRun) {
                    firstRun = false;
                    if (backgroundSprite == null) {
                        backgroundSprite = new Sprite("a.png");
                        overlaySprite = new Sprite("a2.png");
                    }
                    loadLevels();
                    buildLevelCaches(false);
                    buildLevelCaches(true);
                }
                // The grid height starts at 132. It gains 16 when storyCacheDirty is set and 4 when
                // versusCacheDirty is set, as the flags stand at this point.
                loadStepTotal = 132;
                if (storyCacheDirty) {
                    loadStepTotal += 16;
                }
                if (versusCacheDirty) {
                    loadStepTotal += 4;
                }
                loadStepCount = 0;
                Sprite.loadMenu();
                closeDataStream();
            } catch (Exception e) {}
            if (showTitle) {
                Sprite.loadSprite(53);
                introStarted = true;
            } else {
                controller.currentScene = new MenuScreen(SCREEN_GAME, (byte)0);

            return;
            }
        } else {
            // Finishing the highest open level opens the next one, unless headerGameMode is 1. Level 16
            // leads back to screen 2 instead of opening another level.
            if (currentLevelId + 1 >= unlockedLevelCount && headerGameMode != 1) {
                if (currentLevelId == 16) {
                    MenuScreen screen;

                    (screen = new MenuScreen((byte) 2)).resumePending = resumePending;
                    controller.currentScene = screen;
                    return;
                }
                storyCacheDirty = true;
                unlockedLevelCount = (byte) (currentLevelId + 1);
                // storyCacheDirty marks that the level list must be rebuilt by buildLevelCaches.
                storyCacheDirty = true;
            }
            saveProgress();
            // openLevelStream reads the header, which sets headerGameMode and headerLevelIndex for the new scene.
            // The stream is handed over already past that header.
            DataInputStream stream = openLevelStream();
            clearSprites();
            MenuScreen screen;
            (screen = new DeviceInfo(stream, headerGameMode, headerLevelIndex, false, (byte) 0))
                    .resumePending = resumePending;
            controller.currentScene = screen;
        }
    }
    /**
     * A flag of true rebuilds the list of levels 0 to unlockedLevelCount-1. A flag of false rebuilds levels
     * 16 to 19 plus the stored levels. Each list is rebuilt only while its dirty flag is set, and
     * the flag is cleared before the work starts.
     */
    private static void buildLevelCaches(boolean flag) {
        int i, k;
        try {
            Runtime.getRuntime().gc();
            if (flag) {
                if (!storyCacheDirty) {
                    return;
                }
                storyCacheDirty = false;
                storyLevelNames = new SceneNode();
                storyLevelTitles = new SceneNode();
                for (byte levelId = 0; levelId < unlockedLevelCount; levelId++) {
                    loadStepCount++;
                    // currentLevelId is overwritten here as the input to openLevelStream. After the loop
                    // it holds the last level read.
                    currentLevelId = levelId;
                    DataInputStream stream = openLevelStream();
                    // levelName and levelTitle are set as a side effect of openLevelStream.
                    storyLevelNames.addChild(levelName, null);
                    storyLevelTitles.addChild(levelTitle, null);
                    stream.close();
                }

            } else {
                if (!versusCacheDirty) {
                    return;
                }
                versusCacheDirty = false;
                versusLevelNames = new SceneNode();
                versusLevelTitles = new SceneNode();
                pendingLevel = 0;
                // Built-in levels 16 to 19, then the stored ones
                for (i = 16; i < 20; i++) {
                    loadStepCount++;
                    currentLevelId = (byte) i;
                    DataInputStream stream = openLevelStream();
                    versusLevelNames.addChild(levelName, null);
                    versusLevelTitles.addChild(levelTitle, null);
                    stream.close();
                }

                // Stored levels take their names from stageNames and recordTitles instead of
                // opening each record.
                for (k = 0; k < totalStages; k++) {
                    versusLevelNames.addChild(stageNames[k], null);
                    versusLevelTitles.addChild(recordTitles[k], null);
                }

                if (pendingLevel > versusLevelNames.count) {
                    pendingLevel = 0;
                }
            }
            closeDataStream();
        } catch (Exception e) {}
    }
    // Levels from 20 on come from the record store, -1 is the default level file
    private static DataInputStream openLevelStream() {
        DataInputStream stream = null;
        try {
            if (currentLevelId >= 20) {
                // Level 20 maps to recordStages[0]. That string is parsed as the record id in the
                // "levels" store.
                int index = currentLevelId - 20;
                RecordStore store;
                byte[] record = (store = RecordStore.openRecordStore("levels", false)).getRecord(Integer.parseInt(recordStages[index]));
                store.closeRecordStore();
                stream = new DataInputStream(new ByteArrayInputStream(record));
            } else if (currentLevelId == -1) {
                stream = new DataInputStream("".getClass().getResourceAsStream("/level0.dat"));
            } else {
                stream = new DataInputStream("".getClass().getResourceAsStream(new StringBuffer().append("/").append(helpTexts[currentLevelId]).toString()));
            }
            if (hasShortHeader = stream.readByte() == 1) {
                byte nameId = stream.readByte();
                byte titleId = stream.readByte();
                levelName = SceneNode.getText(nameId);
                levelTitle = SceneNode.getText(titleId);
            } else {
                levelName = stream.readUTF();
                levelTitle = stream.readUTF();
            }
            // headerLevelIndex comes before headerGameMode in the file.
            headerLevelIndex = stream.readByte();
            headerGameMode = stream.readByte();
        } catch (Exception e) {}
        return stream;
    }
    public static void beginLoading() {
        Sprite.skyTop = 0;
    }
    public static void stepLoading() {
        loadStepCount++;
    }
    private static short[] readShorts(DataInputStream dis) throws java.io.IOException {
        short[] shorts = null;
        byte count;
        if ((count = dis.readByte()) > 0) {
            shorts = new short[count];
            for (int i = 0; i < count; i++)
                shorts[i] = dis.readShort();
        }
        return shorts;
    }

    private static int[] readInts(DataInputStream dis) throws java.io.IOException {
        int[] ints = null;
        byte count;
        if ((count = dis.readByte()) > 0) {
            ints = new int[count];
            for (int i = 0; i < count; i++)
                ints[i] = dis.readInt();
        }
        return ints;
    }

    private static long[] readLongs(DataInputStream dis) throws java.io.IOException {
        long[] longs = null;
        byte count;
        if ((count = dis.readByte()) > 0) {
            longs = new long[count];
            for (int i = 0; i < count; i++)
                longs[i] = dis.readLong();
        }
        return longs;
    }

    private static boolean[] readBooleans(DataInputStream dis) throws java.io.IOException {
        boolean[] bools = null;
        byte count;
        if ((count = dis.readByte()) > 0) {
            bools = new boolean[count];
            for (int i = 0; i < count; i++)
                bools[i] = dis.readBoolean();
        }
        return bools;
    }

    private static int[][] readIntMatrix(DataInputStream dis) throws java.io.IOException {
        int count;
        int[][] matrix = new int[count = dis.readByte()][];
        for (int i = 0; i < count; i++)
            matrix[i] = readInts(dis);
        return matrix;
    }

    static byte[][] readByteMatrix(DataInputStream dis) throws java.io.IOException {
        int count;
        byte[][] matrix = new byte[count = dis.readByte()][];
        for (int i = 0; i < count; i++)
            matrix[i] = SceneNode.readBytes(dis);
        return matrix;
    }

    static short[][] readShortMatrix(DataInputStream dis) throws java.io.IOException {
        int count;
        short[][] matrix = new short[count = dis.readByte()][];
        for (int i = 0; i < count; i++)
            matrix[i] = readShorts(dis);
        return matrix;
    }
    public static void closeDataStream() {
        if (dataStream != null)
            try {
                dataStream.close();
                dataStream = null;
            } catch (Exception e) {}
    }
    /**
     * Every screen built this way starts in state -3, so run only redraws it. flow chooses the
     * picture and text.
     */
    private MenuScreen(byte flow){this(SCREEN_STORY_TEXT, (byte)0);flowState = flow;switch (flow) {
        default:
            break;

        case 1:
            if (titleSprite == null)
                titleSprite = new Sprite("_i.png");
            currentSprite = titleSprite;
            wrapItemText(222);
            break;

        case 2:
            if (menuBackground == null)
                menuBackground = new Sprite("menu_bg.png");
            currentSprite = menuBackground;
            break;
        }
    }




    private String[] wrappedLines;
    private void startTyping(String text) {
        fullText = text;
        typedText = "";
        currentChar = ' ';
        titleX = screenWidth - font.stringWidth(text) >> 1;
    }
    private void wrapItemText(int id) {
        wrappedLines = SceneNode.wrapText(SceneNode.replaceOnce(SceneNode.getText(id), "%U", getPlayerName(false)), screenWidth- 3 - 3, font);
        lineHeight = font.getHeight() + 1;
        textScrollTarget = -(lineHeight * (wrappedLines.length + 1));
        if (currentSprite != null)
            textScrollTarget += currentSprite.height;
        textScrollDone = false;
        textScrollY = screenHeight;
    }

    private void clearSprites() {
        focusSprite = null;
        menuSprites = null;
        iconSprites = null;
        scrollArrows = null;
        currentSprite = null;
        extraSprites = null;
        menuImage = null;
        cloudImage = null;
    }
    // Splits the text at line breaks and where a line gets wider than maxWidth
    private static String[] wrapText(String text, int maxWidth, Font textFont, char wrapChar) {
        int count = 0, pos = 0;
        int length = text.length();
        // wrapPassCount ends up as the number of loop passes, one per line produced.
        wrapPassCount = 0;
        Vector result = new Vector();

        while (pos < length) {
            wrapPassCount++;
            if (text.charAt(pos) == '\n') {
                result.addElement("");
                pos++;
                continue;
            }
            boolean found = false;
            for (int len = 1; pos + len < length; len++) {
                if (text.charAt(pos + len) == '\n') {
                    result.addElement(text.substring(pos, pos + len));
                    pos = pos + len + 1;
                    found = true;
                    break;
                }
                if (textFont.charsWidth(text.toCharArray(), pos, len + 1) > maxWidth) {
                    result.addElement(text.substring(pos, pos + len));
                    pos = pos + len;
                    found = true;
                    break;
                }
            }
            if (!found) {
                result.addElement(text.substring(pos));
                break;
            }
        }
        String[] lines = new String[count = result.size()];
        for (int i = 0; i < count; i++)
            lines[i] = (String) result.elementAt(i);
        return lines;
    }
}
