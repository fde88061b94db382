import java.io.DataInputStream;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import lib.TextBox;

// Static state of the MenuScreen class: the shared menus, sprites, fonts, lookup tables and
// game counters, along with the code that sets their starting values and the code that
// clears them again.
public class MenuScreen implements Runnable, CommandListener {
	public static Menu gameData;
	public static Menu levelScreen;
	public static Menu playScreen;
	public static Menu gameState;
	public static Menu helpScreen;
	public static Menu currentScreen;

	private static boolean initialized;
	private static boolean animationsReady;
	private static int animTick;

	private static String labels[];
	private static String[] descriptions;
	private static int extraEntry;
	private static int counter;
	private static int level;
	private static int counter2;

	private static int maxHealthShifted;

	public static int coins;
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
	public static Font proportionalFont;
	private static byte[] frameSequence;
	public static byte itemGap;
	public static byte charWidth;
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

	private static int currentLevel2;
	private static int innerPage;
	static boolean exitRequested;
	private static boolean confirmOpen;
	private static int halfWidth;
	static int halfHeight;

	private static Sprite cursorSprite;
	private static Sprite footerSprite2;
	private static Sprite bottomPanel;
	private static Sprite headerAltSprite;
	private static Sprite iconSprite;
	private static Sprite centerPanel;
	private static Sprite overlayPanel;
	private static Sprite buttonSprite;
	private static Sprite menuPanelSprite;
	private static Sprite labelSprite1;
	private static Sprite detailPanel;
	private static Sprite labelSprite3;
	private static Sprite gridPanel;
	private static Sprite healthSprite;
	private static Sprite footerPanel;

	static boolean gameFinished;
	static byte difficulty;

	private static int loadingFrameCount;
	private static boolean canFire;
	public static byte playerCount2;
	private static boolean autoAim;
	private static int enemyCount;
	private static String[] enemyNames;
	private static String[] enemyTitles;
	private static String[] itemIcons;
	private static String[] itemCodes;
	private static long[] scoresA;
	private static long[] scoresB;
	private static byte playerCount;
	private static byte maxPlayers;
	private static boolean connected;
	private static byte stageIndex;
	private static String playerName;
	private static String playerTitle;
	private static boolean hasSaveData;
	public static byte mapIndex;
	public static byte menuCursorY;
	public static byte currentSlot;
	public static byte[] keyBuffer;
	private static byte[][] keyBuffers;
	public static GameCanvas controller;
	private static byte colorR;
	private static byte colorG;
	private static String ownerName;
	private static String ownerTitle;
	private static boolean hasShortHeader;
	public static byte hpLevel;
	private static byte currentLevel;
	private static String helpText;
	public static int coinsEarned;
	private static boolean firstRun;
	private static Sprite backgroundSprite;
	public static Sprite overlaySprite;
	public static boolean blink;
	public static long lastBlinkTime;
	private static boolean fadeDone;
	private static long elapsedTime;
	private static byte firstItemIndex;
	private static byte hpMax;
	private static byte attackPower;
	private static byte defensePower;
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
	private static byte[] frameData;
	private static int[] levelTable;
	private static byte lastSlot;
	private static int labelCount;
	private static byte pendingLevel;
	private static TextBox inputBox;
	private static boolean hasName;
	private static Command okCommand;
	private static Command cancelCommand;
	private static int cursor;
	private static long bestTimeA;
	private static long bestTimeB;
	private static boolean pulseState;

	public static int gridWidth;
	public static int gridHeight;
	private static byte gridType;

	private static SceneNode animA;
	private static SceneNode animB;
	private static SceneNode animC;
	private static SceneNode animD;

	private static boolean cheatActive;
	private static boolean needCacheB;

	public static int screenWidth;
	public static int screenHeight;
	public static Sprite menuBackground;
	private static Image backgroundImage2;
	private static int frameIndex;
	private static int[] keyCodes;
	private static String[] cheatCodes;
	private static StringBuffer logBuffer;
	public static boolean online;
	private static int progress;
	private static int lastError;
	private static DataInputStream dataStream;
	private static String[] keyNames;
	private static int[] resourceOffsets;
	private static int[] resourceSizes;
	private static boolean locked;
	private static int sessionId;

	/**
	 * Sets every static field's starting value; clears() undoes it, so after clears() this must
	 * run again before any field is read. Fields not assigned here, such as the sprites, menus,
	 * fonts-to-be and controller, stay null or zero until other code fills them.
	 */
	public static void cinitclone() {
		initialized = true;
		animationsReady = true;
		animTick = -1;

		// Sixteen labels: twelve named entries followed by four placeholder strings. Code that
		// indexes this table must stay below 16.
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


		// Six shop entries. In each one the text before "\n" is the item name and the rest is its
		// description.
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
		// an int and wraps to -939524096. Any reader must undo the shift, for example with >>> 24,
		// to get 200 back.
		maxHealthShifted = (extraEntry<<24);
		coins = 0;

		defaultTheme = (byte)1;
		paused = false;
		dialogOpen = false;
		creditsRequested = false;
		closeDataStream = false;


		// The returned Font is not stored anywhere; this call has no effect on any field.
		Font.getFont(
				Font.FACE_PROPORTIONAL,
				Font.STYLE_PLAIN,
				Font.SIZE_LARGE);

		// FONT_STATIC_TEXT is a font specifier, not a face constant, so the style and size
		// arguments sit beside it in the face slot. A device may reject this combination or return
		// its default font.
		font = Font.getFont(
				Font.FONT_STATIC_TEXT,
				Font.STYLE_PLAIN,
				Font.SIZE_SMALL);

		proportionalFont = Font.getFont(
				Font.FACE_PROPORTIONAL,
				Font.STYLE_PLAIN,
				Font.SIZE_SMALL);

		// Six-step frame order. Frame 2 appears three times, so a loop over it spends the most
		// time on that frame.
		frameSequence = new byte[] {2, 2, 1, 0, 1, 2};
		itemGap = 18;
		charWidth = 15;

		directionCodes = new byte[] {1, 0, 2};

		frameIdsA = new int[] {144, 145, 146};
		frameIdsB = new int[] {101, 102, 103};

		byteValue = -1;
		// This is a local array that nothing in this method reads after it is built.
		int[] bottomOfLevel = new int[] {190, 191, 192};

		emptyLabels = new String[] {""};

		// Each row begins with 96, as menuIndexA does too. Rows are kept the same length, 4, so
		// they can be indexed alike.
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

		currentLevel2 = 0;
		innerPage = 0;
		exitRequested = false;
		confirmOpen = false;
		// Both values come from Viewport, so Viewport.width and Viewport.height must already be
		// set before this method runs. A width of 240 gives 8, and any size below 30 gives 0.
		halfWidth = Viewport.width / 30;
		halfHeight = Viewport.height / 30;

		gameFinished = false;
		difficulty = (byte) -1;

		canFire = false;
		autoAim = true;

		// Ten score slots per table, all starting at 0.
		scoresA = new long[10];
		scoresB = new long[10];

		playerCount = (byte) 2;
		maxPlayers = (byte) 8;

		stageIndex = 0;

		playerName = "";
		playerTitle = "";

		// keyBuffer and each row of keyBuffers hold 8 bytes. The three rows match the three-entry
		// tables above, such as mapIds and menuIndexB.
		keyBuffer = new byte[8];
		keyBuffers = new byte[3][8];

		helpText = "Celsius";

		firstRun = true;
		fadeDone = true;

		// frameData has exactly twice as many slots as levelTable, 74 against 37.
		frameData = new byte[74];
		levelTable = new int[37];
		hasName = true;

		gridWidth = 1;
		gridHeight = 1;
		gridType = 1;

		cheatActive = true;
		needCacheB = true;

		// Ten values, each a single bit from 1 to 8192. They can be tested with & against a
		// combined key mask.
		keyCodes = new int[] {
				8192, 4096, 2, 512, 8, 32, 16, 1024, 4, 2048
		};

		// Cheat strings made of digits only, matched as text rather than as numbers.
		cheatCodes = new String[] {
				"7266739",
				"847466",
				"43276924",
				"24267"
		};

		logBuffer = new StringBuffer();
		online = true;
		progress = 0;
		lastError = 0;

		// No stream is open at start. Any code that reads dataStream must check it for null.
		dataStream = null;
	}
	/**
	 * Resets every static field to its Java default (null, 0 or false) so that the held objects
	 * can be collected. Unlike cinitclone(), this also clears fields that cinitclone() never sets,
	 * such as the menus, sprites, screen size and controller.
	 */
	public static void clears() {
		gameData=null;
		levelScreen=null;
		playScreen=null;
		gameState=null;
		helpScreen=null;
		currentScreen=null;
		// Fields that cinitclone() sets to true or -1 are reset here to false or 0, not back to
		// their starting values. So state after clears() is not the same as state after
		// cinitclone().
		initialized=false;
		animationsReady=false;
		animTick=0;
		labels=null;
		descriptions=null;
		extraEntry=0;
		counter=0;
		level=0;
		counter2=0;
		maxHealthShifted=0;
		coins=0;
		introShown=false;
		firstFrame=false;
		spacing=0;
		defaultTheme=(byte)0;
		paused=false;
		dialogOpen=false;
		creditsRequested=false;
		closeDataStream=false;
		helpTexts=null;
		font=null;
		proportionalFont=null;
		frameSequence=null;
		itemGap=(byte)0;
		charWidth=(byte)0;
		directionCodes=null;
		frameIdsA=null;
		frameIdsB=null;
		byteValue=(byte)0;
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
		currentLevel2=0;
		innerPage=0;
		exitRequested=false;
		confirmOpen=false;
		halfWidth=0;
		halfHeight=0;
		cursorSprite=null;
		footerSprite2=null;
		bottomPanel=null;
		headerAltSprite=null;
		iconSprite=null;
		centerPanel=null;
		overlayPanel=null;
		buttonSprite=null;
		menuPanelSprite=null;
		labelSprite1=null;
		detailPanel=null;
		labelSprite3=null;
		gridPanel=null;
		healthSprite=null;
		footerPanel=null;
		gameFinished=false;
		difficulty=(byte)0;
		loadingFrameCount=0;
		canFire=false;
		playerCount2=(byte)0;
		autoAim=false;
		enemyCount=0;
		enemyNames=null;
		enemyTitles=null;
		itemIcons=null;
		itemCodes=null;
		scoresA=null;
		scoresB=null;
		playerCount=(byte)0;
		maxPlayers=(byte)0;
		connected=false;
		stageIndex=(byte)0;
		playerName=null;
		playerTitle=null;
		hasSaveData=false;
		mapIndex=(byte)0;
		menuCursorY=(byte)0;
		currentSlot=(byte)0;
		keyBuffer=null;
		keyBuffers=null;
		controller=null;
		colorR=(byte)0;
		colorG=(byte)0;
		ownerName=null;
		ownerTitle=null;
		hasShortHeader=false;
		hpLevel=(byte)0;
		currentLevel=(byte)0;
		helpText=null;
		coinsEarned=0;
		firstRun=false;
		backgroundSprite=null;
		overlaySprite=null;
		blink=false;
		lastBlinkTime=0l;
		fadeDone=false;
		elapsedTime=0l;
		firstItemIndex=(byte)0;
		hpMax=(byte)0;
		attackPower=(byte)0;
		defensePower=(byte)0;
		fifthItemIndex=(byte)0;
		creditsIndex=(byte)0;
		exitIndex=(byte)0;
		eighthItemIndex=(byte)0;
		animDone=false;
		forceLayout=false;
		pendingFlag=false;
		altLabel=null;
		altTitle=null;
		difficultyLevel=(byte)0;
		hasSound=false;
		frameData=null;
		levelTable=null;
		lastSlot=(byte)0;
		labelCount=0;
		pendingLevel=(byte)0;
		inputBox=null;
		hasName=false;
		okCommand=null;
		cancelCommand=null;
		cursor=0;
		bestTimeA=0l;
		bestTimeB=0l;
		pulseState=false;
		gridWidth=0;
		gridHeight=0;
		gridType=(byte)0;
		animA=null;
		animB=null;
		animC=null;
		animD=null;
		cheatActive=false;
		needCacheB=false;
		screenWidth=0;
		screenHeight=0;
		menuBackground=null;
		backgroundImage2=null;
		frameIndex=0;
		keyCodes=null;
		cheatCodes=null;
		logBuffer=null;
		online=false;
		progress=0;
		lastError=0;
		dataStream=null;
		keyNames=null;
		resourceOffsets=null;
		resourceSizes=null;
		locked=false;
		sessionId=0;
	}
}
