import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameScreen implements Runnable, CommandListener {

    public static Menu menu;
    private static boolean initialized;
    private static boolean animationsReady;
    private static String[] labels;
    private static String[] descriptions;
    private static int counter;
    private static boolean introShown;
    public static boolean creditsRequested;
    public static boolean loaded;
    private static String[] helpTexts;
    public static Font font;
    private static byte[] frameSequence;
    private static int[] frameIdsA;
    private static byte byteValue;
    private static byte[][] byteMatrix;
    private static Sprite titleSprite;
    private static Sprite logoSprite;
    public static Sprite bgSprite;
    private static Sprite buttonPanel;
    private static Image logoImage;
    private static Image bannerImage;
    private static int currentLevel2;
    private boolean hardMode = false;
    private int scrollOffset = 0;
    private static Sprite buttonSprite;
    private String[][] menuItems = {
        {"", "", "", ""},
        {SceneNode.getText(96), SceneNode.getText(81), SceneNode.getText(82), SceneNode.getText(83)},
        {"Rừng rậm", "Cao nguyên", "Đáy biển", "Tổng bộ"}
    };
    static boolean gameFinished;
    static byte difficulty;
    private String introText = "Tiêu diệt đội kia, số lượng quyết định thắng bại. (Rất vui !)                \n";
    private String captureText = "Cướp lấy cờ của đối phương, số lượng quyết định thắng bại .                 \n";
    public static byte playerCount2;
    public boolean exitRequested2;
    private static int enemyCount;
    private static String[] enemyNames;
    private static String[] enemyTitles;
    private static String[] itemCodes;
    private static long[] scoresA;
    private static byte stageIndex;
    private static String playerName;
    private static String playerTitle;
    public static byte mapIndex;
    public static byte menuCursorY;
    public static byte currentSlot;
    public static byte[] keyBuffer;
    public static GameCanvas controller;
    private static byte colorR;
    private static byte colorG;
    private static String ownerName;
    private static String ownerTitle;
    private static boolean hasShortHeader;
    public static byte hpLevel;
    private static String helpText;
    private static boolean firstRun;
    private static Sprite backgroundSprite;
    public static Sprite overlaySprite;
    private static long elapsedTime;
    private static String altLabel;
    private static int[] levelTable;
    private static byte pendingLevel;
    private static long bestTimeB;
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
    public byte state = -1;
    /**
     * The state picks the work: -3 only asks for a redraw. 0, -1 and -2 load the shared data and
     * open the menu. Any other value starts the level chosen by hpLevel.
     */
    public void run() {
        if (state == -3) {
            GameCanvas.needsRedraw = true;
            return;
        }
        if (state == 0 || state == -1 || state == -2) {
            try {
                // The shared tables are static, so the pack index and lut_s60.dat are read only
                // once per run, while locked is still false.
                if (!locked) {
                    locked = true;
                    try {
                        closeDataStream();
                        // Index of the resource pack: name, absolute offset and size of each entry
                        dataStream = new DataInputStream(
                            ((Object)this).getClass().getResourceAsStream("/resource0.pak")
                        );
                        int packOffset = dataStream.readShort();
                        int v = dataStream.readShort();
                        keyNames = new String[v];
                        resourceOffsets = new int[v];
                        resourceSizes = new int[v];
                        for (int h = 0; h < v; h++) {
                            keyNames[h] = dataStream.readUTF();
                            // Offsets in the index are stored relative to packOffset. For example,
                            // packOffset 100 and a stored value of 20 give an absolute offset of
                            // 120.
                            resourceOffsets[h] = dataStream.readInt() + packOffset;
                            resourceSizes[h] = dataStream.readShort();
                        }
                        closeDataStream();
                    } catch (Exception u) {}
                    closeDataStream();
                    DataInputStream stream = new DataInputStream(
                        ((Object)this).getClass().getResourceAsStream("/lut_s60.dat")
                    );
                    // Everything from here on must be read in exactly the order the file was
                    // written. Every read, including the ones whose result is thrown away, moves
                    // the stream to the next block.
                    int _int = stream.readByte();
                    helpTexts = new String[_int];
                    for (int idx = 0; idx < helpTexts.length; idx++) {
                        helpTexts[idx] = stream.readUTF();
                    }
                    Anim.sheetData = SceneNode.readBytes(stream);
                    Anim.paletteData = SceneNode.readBytes(stream);
                    Anim.tileData = SceneNode.readBytes(stream);
                    Anim.indexList = readInts(stream);
                    Anim.frameList = readShortMatrix(stream);
                    Anim.nameData = SceneNode.readBytes(stream);
                    Anim.titleData = SceneNode.readBytes(stream);
                    Anim.offsets = readShorts(stream);
                    Anim.timings = readInts(stream);
                    Anim.flags = readInts(stream);
                    Anim.masks = readShorts(stream);
                    Anim.textData = SceneNode.readBytes(stream);
                    Anim.altData = SceneNode.readBytes(stream);
                    Anim.byteRows = readByteMatrix(stream);
                    Anim.keyData = SceneNode.readBytes(stream);
                    Anim.longValues = readLongs(stream);
                    Anim.boolValues = readBooleans(stream);
                    Anim.extraA = SceneNode.readBytes(stream);
                    Anim.extraB = SceneNode.readBytes(stream);
                    Anim.extraC = SceneNode.readBytes(stream);
                    DeviceInfo.labelBytes = SceneNode.readBytes(stream);
                    DeviceInfo.flagsA = readBooleans(stream);
                    DeviceInfo.flagsB = readBooleans(stream);
                    DeviceInfo.flagsC = readBooleans(stream);
                    DeviceInfo.textA = SceneNode.readBytes(stream);
                    DeviceInfo.flagsD = readBooleans(stream);
                    DeviceInfo.flagsE = readBooleans(stream);
                    DeviceInfo.flagsF = readBooleans(stream);
                    DeviceInfo.textB = SceneNode.readBytes(stream);
                    DeviceInfo.flagsG = readBooleans(stream);
                    DeviceInfo.flagsH = readBooleans(stream);
                    DeviceInfo.flagsI = readBooleans(stream);
                    DeviceInfo.textC = SceneNode.readBytes(stream);
                    DeviceInfo.flagsJ = readBooleans(stream);
                    DeviceInfo.flagsK = readBooleans(stream);
                    DeviceInfo.flagsL = readBooleans(stream);
                    DeviceInfo.textD = SceneNode.readBytes(stream);
                    DeviceInfo.longValues = readLongs(stream);
                    DeviceInfo.intsA = readInts(stream);
                    DeviceInfo.intsB = readInts(stream);
                    DeviceInfo.textE = SceneNode.readBytes(stream);
                    DeviceInfo.textF = SceneNode.readBytes(stream);
                    DeviceInfo.intsC = readInts(stream);
                    // The four groups hold the flag and text blocks in the order they were read:
                    // entry i of each group comes from the i-th run of the repeating pattern.
                    DeviceInfo.flagGroupA[0] = DeviceInfo.flagsA;
                    DeviceInfo.flagGroupA[1] = DeviceInfo.flagsD;
                    DeviceInfo.flagGroupA[2] = DeviceInfo.flagsG;
                    DeviceInfo.flagGroupA[3] = DeviceInfo.flagsJ;
                    DeviceInfo.flagGroupB[0] = DeviceInfo.flagsB;
                    DeviceInfo.flagGroupB[1] = DeviceInfo.flagsE;
                    DeviceInfo.flagGroupB[2] = DeviceInfo.flagsH;
                    DeviceInfo.flagGroupB[3] = DeviceInfo.flagsK;
                    DeviceInfo.textGroup[0] = DeviceInfo.textA;
                    DeviceInfo.textGroup[1] = DeviceInfo.textB;
                    DeviceInfo.textGroup[2] = DeviceInfo.textC;
                    DeviceInfo.textGroup[3] = DeviceInfo.textD;
                    DeviceInfo.flagGroupC[0] = DeviceInfo.flagsC;
                    DeviceInfo.flagGroupC[1] = DeviceInfo.flagsF;
                    DeviceInfo.flagGroupC[2] = DeviceInfo.flagsI;
                    DeviceInfo.flagGroupC[3] = DeviceInfo.flagsL;
                    Anim.extraD = SceneNode.readBytes(stream);
                    Anim.extraE = SceneNode.readBytes(stream);
                    Anim.extraF = SceneNode.readBytes(stream);
                    // These blocks are read only to skip past them. Removing the calls would shift
                    // every later field.
                    SceneNode.readBytes(stream);
                    SceneNode.readBytes(stream);
                    Anim.extraG = SceneNode.readBytes(stream);
                    Anim.intRowsA = readIntMatrix(stream);
                    Anim.intRowsB = readIntMatrix(stream);
                    Anim.intRowsC = readIntMatrix(stream);
                    Anim.intRowsD = readIntMatrix(stream);
                    Anim.intsB = readInts(stream);
                    Anim.extraH = SceneNode.readBytes(stream);
                    SceneNode.readBytes(stream);
                    SceneNode.readBytes(stream);
                    Anim.extraI = SceneNode.readBytes(stream);
                    Anim.extraJ = SceneNode.readBytes(stream);
                    Anim.extraK = SceneNode.readBytes(stream);
                    Anim.intsC = readInts(stream);
                    Anim.intsD = readInts(stream);
                    Anim.extraL = SceneNode.readBytes(stream);
                    Anim.extraM = SceneNode.readBytes(stream);
                    // 33 entries of 12 slots; the mask tells which slots get their own data,
                    // the others share the first block
                    byte[][][] frameData = new byte[33][12][];
                    // There are 33 entries of 12 slots. Slots 0 to 3 always share the first block.
                    // Bit 12 of the mask also shares it into slots 6 to 9. Each set bit 0 to 11
                    // then replaces that slot with its own block, read in slot order.
                    for (int g = 0; g < 33; g++) {
                        short mask = stream.readShort();
                        byte[] data = SceneNode.readBytes(stream);
                        if ((mask & 4096) != 0) {
                            byte[][] slotA = frameData[g];
                            byte[][] slotB = frameData[g];
                            byte[][] slotC = frameData[g];
                            frameData[g][8] = data;
                            slotC[6] = data;
                            slotB[9] = data;
                            slotA[7] = data;
                        }
                        byte[][] slotA = frameData[g];
                        byte[][] slotB = frameData[g];
                        byte[][] slotC = frameData[g];
                        frameData[g][1] = data;
                        slotC[0] = data;
                        slotB[3] = data;
                        slotA[2] = data;
                        // Slots 4, 5, 10 and 11 stay null unless their own bit is set.
                        for (int m = 0; m < 12; m++) {
                            if ((mask & (1 << m)) != 0) {
                                frameData[g][m] = SceneNode.readBytes(stream);
                            }
                        }
                    }
                    Anim.frames = frameData;
                    stream.close();
                }
                // The sprite size has to be set before any sprite below is created or cached.
                Sprite.setSize(screenWidth);
                // Level names and titles are built only on the first pass. Later menu openings
                // reuse them.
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
                // The grid height starts at 132. It gains 16 when cheatActive is set and 4 when
                // needCacheB is set, as the flags stand at this point.
                gridHeight = 132;
                if (cheatActive) {
                    gridHeight += 16;
                }
                if (needCacheB) {
                    gridHeight += 4;
                }
                gridWidth = 0;
                Sprite.clearCache();
                closeDataStream();
            } catch (Exception _ex) {}
            // On an error, sound 53 plays and the menu is not opened.
            if (hasError) {
                Sprite.play(53);
                introStarted = true;
            } else {
                controller.currentScene = new GameScreen((byte)2, (byte)0);

            return;
            }
        } else {
            // Finishing the highest open level opens the next one, unless colorR is 1. Level 16
            // leads back to screen 2 instead of opening another level.
            if (hpLevel + 1 >= gridType && colorR != 1) {
                if (hpLevel == 16) {
                    GameScreen screen;

                    (screen = new GameScreen((byte) 2)).exitRequested2 = exitRequested2;
                    controller.currentScene = screen;
                    return;
                }
                cheatActive = true;
                gridType = (byte) (hpLevel + 1);
                // cheatActive marks that the level list must be rebuilt by buildLevelCaches.
                cheatActive = true;
            }
            saveProgress();
            // openLevelStream reads the header, which sets colorR and colorG for the new scene.
            // The stream is handed over already past that header.
            DataInputStream stream = openLevelStream();
            clearSprites();
            GameScreen screen;
            ((GameScreen) (screen = new DeviceInfo(stream, colorR, colorG, false, (byte) 0)))
                    .exitRequested2 = exitRequested2;
            controller.currentScene = screen;
        }
    }
    /**
     * A flag of true rebuilds the list of levels 0 to gridType-1. A flag of false rebuilds levels
     * 16 to 19 plus the stored levels. Each list is rebuilt only while its dirty flag is set, and
     * the flag is cleared before the work starts.
     */
    private static void buildLevelCaches(boolean flag) {
        int i, k;
        try {
            // This collects garbage first, because every level file is opened in turn while the
            // lists are built.
            Runtime.getRuntime().gc();
            if (flag) {
                if (!cheatActive) {
                    return;
                }
                cheatActive = false;
                animA = new SceneNode();
                animB = new SceneNode();
                for (byte b0 = 0; b0 < gridType; b0++) {
                    gridWidth++;
                    // hpLevel is overwritten here as the input to openLevelStream. After the loop
                    // it holds the last level read.
                    hpLevel = b0;
                    DataInputStream datainputstream = openLevelStream();
                    // ownerName and ownerTitle are set as a side effect of openLevelStream.
                    animA.addChild(ownerName, null);
                    animB.addChild(ownerTitle, null);
                    datainputstream.close();
                }

            } else {
                if (!needCacheB) {
                    return;
                }
                needCacheB = false;
                animC = new SceneNode();
                animD = new SceneNode();
                pendingLevel = 0;
                // Built-in levels 16 to 19, then the stored ones
                for (i = 16; i < 20; i++) {
                    gridWidth++;
                    hpLevel = (byte) i;
                    DataInputStream datainputstream1 = openLevelStream();
                    animC.addChild(ownerName, null);
                    animD.addChild(ownerTitle, null);
                    datainputstream1.close();
                }

                // Stored levels take their names from enemyNames and enemyTitles instead of
                // opening each record.
                for (k = 0; k < enemyCount; k++) {
                    animC.addChild(enemyNames[k], null);
                    animD.addChild(enemyTitles[k], null);
                }

                // This resets the pending choice to 0 when it points past the end of the rebuilt
                // list.
                if (pendingLevel > animC.count) {
                    pendingLevel = 0;
                }
            }
            closeDataStream();
        } catch (Exception _ex) {}
    }
    // Levels from 20 on come from the record store, -1 is the default level file
    private static DataInputStream openLevelStream() {
        // This returns null, or a stream stopped part way through the header, when any step fails.
        // The caller owns the stream and must close it.
        DataInputStream stream = null;
        try {
            if (hpLevel >= 20) {
                // Level 20 maps to itemCodes[0]. That string is parsed as the record id in the
                // "levels" store.
                int index = hpLevel - 20;
                RecordStore store;
                byte[] record = (store = lib.RecordStore.apenRecordStore("levels", false)).getRecord(Integer.parseInt(itemCodes[index]));
                store.closeRecordStore();
                stream = new DataInputStream(new ByteArrayInputStream(record));
            } else if (hpLevel == -1) {
                stream = new DataInputStream("".getClass().getResourceAsStream("/level0.dat"));
            } else {
                stream = new DataInputStream("".getClass().getResourceAsStream(new StringBuffer().append("/").append(helpTexts[hpLevel]).toString()));
            }
            // A first byte of 1 means the name and title are text ids, one byte each. Any other
            // value means they are stored as UTF strings.
            if (hasShortHeader = stream.readByte() == 1) {
                byte readByte = stream.readByte();
                byte readByte1 = stream.readByte();
                ownerName = SceneNode.getText(readByte);
                ownerTitle = SceneNode.getText(readByte1);
            } else {
                ownerName = stream.readUTF();
                ownerTitle = stream.readUTF();
            }
            // colorG comes before colorR in the file.
            colorG = stream.readByte();
            colorR = stream.readByte();
        } catch (Exception _ex) {}
        return stream;
    }
    public static void resetSpriteCounter() {
        Sprite.counter = 0;
    }
    /**
     * The element count is one signed byte, so at most 127 elements. A count of 0 or less returns
     * null rather than an empty array.
     */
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

    /**
     * A negative row count makes the array creation throw. Each row can be null, as readInts
     * allows.
     */
    private static int[][] readIntMatrix(DataInputStream dis) throws java.io.IOException {
        int count;
        int[][] matrix = new int[count = dis.readByte()][];
        for (int i = 0; i < count; i++)
            matrix[i] = readInts(dis);
        return matrix;
    }

    private static byte[][] readByteMatrix(DataInputStream dis) throws java.io.IOException {
        int count;
        byte[][] matrix = new byte[count = dis.readByte()][];
        for (int i = 0; i < count; i++)
            matrix[i] = SceneNode.readBytes(dis);
        return matrix;
    }

    private static short[][] readShortMatrix(DataInputStream dis) throws java.io.IOException {
        int count;
        short[][] matrix = new short[count = dis.readByte()][];
        for (int i = 0; i < count; i++)
            matrix[i] = readShorts(dis);
        return matrix;
    }
    private static boolean locked;
    private static int[] resourceOffsets;
    private static int[] resourceSizes;
    private static String[] keyNames;
    private static DataInputStream dataStream;
    /**
     * The field is cleared only when close succeeds. After a failed close it still points at the
     * old stream.
     */
    public static void closeDataStream() {
        if (dataStream != null)
            try {
                dataStream.close();
                dataStream = null;
            } catch (Exception _ex) {}
    }
    private static int sessionId;
    public static Sprite menuBackground;
    private Sprite[] menuSprites;
    private Sprite[] iconSprites;
    private Sprite focusSprite;
    private boolean hasError;
    private boolean introStarted;
    private Sprite[] extraSprites;
    public Sprite[] scrollArrows;
    private static Image backgroundImage2;
    private byte flowState = (byte)0;
    /**
     * Every screen built this way starts in state -3, so run only redraws it. b0 chooses the
     * picture and text.
     */
    private GameScreen(byte b0){this((byte)-3, (byte)0);flowState = b0;switch (b0) {
        default:
            break;

        case 1:
            if (titleSprite == null)
                titleSprite = new Sprite("_i.png");
            currentSprite = titleSprite;
            // Text 222 is shown with %U replaced by the player name.
            wrapItemText(222);
            break;

        case 2:
            if (menuBackground == null)
                menuBackground = new Sprite("menu_bg.png");
            currentSprite = menuBackground;
            break;
        }
    }


    private String fullText, typedText = "";
    private char currentChar = ' ';

    private int titleX;

    private String[] wrappedLines;
    private int lineHeight;
    private int fadeSteps;
    private int fadeTarget;
    private boolean fadeFinished = true;
    private Sprite currentSprite;
    private Image cloudImage;
    private void setFullText(String s) {
        fullText = s;
        typedText = "";
        currentChar = ' ';
        // Subtraction binds tighter than the shift, so this centers the text. For example, a
        // screen 176 wide and text 100 wide give (176-100)/2 = 38.
        titleX = screenWidth - font.stringWidth(s) >> 1;
    }
    private void wrapItemText(int id) {
        // A margin of 3 pixels is left on each side of the wrapped text.
        wrappedLines = SceneNode.wrapText(SceneNode.replaceOnce(SceneNode.getText(id), "%U", getPlayerName(false)), screenWidth- 3 - 3, font);
        lineHeight = font.getHeight() + 1;
        // This is the scroll end position: the text height plus one spare line, shifted up by the
        // sprite height. For example, 5 lines of height 13 give -78, and a sprite 40 high makes it
        // -38.
        fadeTarget = -(lineHeight * (wrappedLines.length + 1));
        if (currentSprite != null)
            fadeTarget += currentSprite.height;
        fadeFinished = false;
        // Scrolling starts with the text just below the screen.
        fadeSteps = screenHeight;
    }

    private void clearSprites() {
        focusSprite = null;
        menuSprites = null;
        iconSprites = null;
        scrollArrows = null;
        currentSprite = null;
        extraSprites = null;
        backgroundImage2 = null;
        cloudImage = null;
    }
    // Splits the text at line breaks and where a line gets wider than maxWidth
    private static String[] wrapLines(String s, int maxWidth, Font font, char wrapChar) {
        int count = 0, pos = 0;
        int length = s.length();
        // sessionId ends up as the number of loop passes, one per line produced.
        sessionId = 0;
        Vector result = new Vector();

        while (pos < length) {
            sessionId++;
            if (s.charAt(pos) == '\n') {
                result.addElement("");
                pos++;
                continue;
            }
            boolean found = false;
            for (int len = 1; pos + len < length; len++) {
                if (s.charAt(pos + len) == '\n') {
                    result.addElement(s.substring(pos, pos + len));
                    pos = pos + len + 1;
                    found = true;
                    break;
                }
                // The width is tested with the next character included, so the line stops at the
                // last character that still fits.
                if (font.charsWidth(s.toCharArray(), pos, len + 1) > maxWidth) {
                    result.addElement(s.substring(pos, pos + len));
                    pos = pos + len;
                    found = true;
                    break;
                }
            }
            if (!found) {
                result.addElement(s.substring(pos));
                break;
            }
        }
        String[] lines = new String[count = result.size()];
        for (int i = 0; i < count; i++)
            lines[i] = (String) result.elementAt(i);
        return lines;
    }
    }
