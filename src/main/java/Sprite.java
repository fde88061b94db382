/*
 * Loads, caches and draws the game's images as numbered frame sets described by a packed resource
 * table. loadTable reads that table once into shared static arrays, and loadSprite then builds one
 * set per table index on demand. It either slices a sheet into a grid or loads numbered files,
 * then appends transformed variants and two-layer composites that reuse the same Image. The level,
 * menu and portrait loaders swap whole id groups in and out of frames and publish scene sprites
 * for other classes. Each instance is drawn whole, through a clip window onto a shared sheet, or
 * through drawRegion with a transform.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class Sprite {

    public static byte heroCount;
    private Image image;
    private Image overlayImage;
    public int width;
    public int height;
    /**
     * Top-left of this sprite's rectangle within the shared sheet image; zero for a whole-image
     * sprite.
     */
    private int srcX;
    private int srcY;
    private int overlayX;
    private int overlayY;
    /**
     * True when the sprite is a sub-rectangle of a larger image, so drawing must clip to width by
     * height.
     */
    private boolean clipped = false;
    private boolean overlayClipped = false;
    /**
     * Maps a transform index to the Sprite transform constant passed to drawRegion. Indices are
     * bit flags that the transform constructor ORs together; every index with no listed value maps
     * to 0.
     */
    private static int[] regionTable;
    /**
     * Index into regionTable; 0 means plain drawImage with no transform.
     */
    private byte regionIndex = 0;
    private byte overlayRegionIndex = 0;
    /**
     * One frame array per table index, null until loadSprite fills it; the unload helpers null
     * entries again to free them.
     */
    public static Sprite[][] frames;
    private static String[] spriteNames;
    /**
     * Per index, the raw frame entries: {tag, slot}, or for tag 4 {4, overlay slot, base slot}.
     */
    private static byte[][][] frameData;
    /**
     * Three bytes per index: slice width, slice height (both read back as unsigned) and the signed
     * entry count.
     */
    private static byte[] frameInfo;
    public static byte lastState;
    public static int skyColor;
    public static int skyTop;
    public static int skyBottom;
    public static byte[] keyCodes;
    private static byte[] menuSpriteIds;
    public static byte[] hudSpriteIds;
    private static byte[] enemySpriteIds;
    private static byte[] itemSpriteIds;
    public static int[] slotSprites;
    private static byte[] extraSpriteIds;
    private static byte[] bossSpriteIds;
    private static byte[] effectSpriteIds;
    private static byte[] tileSpriteIds;
    /**
     * Set by loadLevel once it has swapped the hud set for the enemy set, and cleared by
     * unloadLevel, so that swap happens once per level session.
     */
    private static boolean loaded;
    public static Sprite headerSprite;
    public static Sprite leftSprite;
    public static Sprite rightSprite;
    public static Sprite mainSprite;
    public static Sprite[] sideSprites;
    public static boolean ready;
    public static String resultText;

    static {
        // Runs initStatics at class load so regionTable and the id lists exist before any loading
        // call.
        Static.regClass(9);
        initStatics();
    }

    /**
     * Loads a whole resource image. On any failure the exception is swallowed, so image stays null
     * and width and height stay 0.
     */
    public Sprite(String name) {
        try {
            this.image = Image.createImage("/" + name);
            this.width = (short) this.image.getWidth();
            this.height = (short) this.image.getHeight();
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Builds a grid cell sharing the parent's Image; x and y are absolute in that image, not
     * relative to the parent's own srcX and srcY.
     */
    private Sprite(Sprite parent, int x, int y, int width, int height) {
        this.image = parent.image;
        this.width = (short) width;
        this.height = (short) height;
        this.srcX = (short) x;
        this.srcY = (short) y;
        this.clipped = true;
    }

    public final void draw(Graphics canvas) {
        // Centres on screen: with a 176-wide screen and a 40-wide sprite, x is (176 - 40) >> 1 =
        // 68.
        this.draw(canvas, (GameCanvas.screenWidth - this.width >> 1), (GameCanvas.screenHeight - this.height >> 1));
    }

    public final void draw(Graphics canvas, int x, int y) {
        if (this.clipped) {
            int savedClipX = canvas.getClipX();
            int savedClipY = canvas.getClipY();
            int savedClipW = canvas.getClipWidth();
            int savedClipH = canvas.getClipHeight();
            // Narrows the clip to the sprite's box, capping its right and bottom edges at the
            // saved clip's, so only the wanted cell of the sheet shows. The saved clip is restored
            // afterwards so callers see no change.
            canvas.clipRect(x, y, Math.min(x + this.width, savedClipX + savedClipW) - x, Math.min(y + this.height, savedClipY + savedClipH) - y);
            if (this.regionIndex == 0) {
                // Shifting the whole sheet by -srcX, -srcY puts the cell at x, y; anchor 20 is TOP
                // | LEFT.
                canvas.drawImage(this.image, x - this.srcX, y - this.srcY, 20);
            } else {
                // drawRegion takes the source rectangle directly, so a transformed cell needs no
                // shift.
                canvas.drawRegion(this.image, this.srcX, this.srcY, this.width, this.height, regionTable[this.regionIndex], x, y, 20);
            }
            canvas.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
        } else if (this.regionIndex == 0) {
            canvas.drawImage(this.image, x, y, 20);
        } else {
            canvas.drawRegion(this.image, 0, 0, this.width, this.height, regionTable[this.regionIndex], x, y, 20);
        }
    }

    /**
     * Copies a sprite and ORs extra transform bits into its regionTable index; for example, base
     * index 1 with transform 2 gives index 3, which maps to constant 3. The overlay image and
     * offsets come along.
     */
    private Sprite(Sprite base, int transform) {
        this.image = base.image;
        this.width = base.width;
        this.height = base.height;
        this.srcX = base.srcX;
        this.srcY = base.srcY;
        this.clipped = base.clipped;
        this.overlayImage = base.overlayImage;
        this.overlayX = base.overlayX;
        this.overlayY = base.overlayY;
        this.overlayClipped = base.overlayClipped;
        this.regionIndex = (byte) (base.regionIndex | transform);
    }

    /**
     * Makes a two-layer sprite. Geometry, image and transform come from source[baseIdx], and the
     * layer drawn beneath comes from source[overlayIdx]. Both slots must already be filled, so a
     * composite can only refer to slots built before it.
     */
    private Sprite(Sprite[] source, byte overlayIdx, byte baseIdx) {
        this.regionIndex = source[baseIdx].regionIndex;
        this.width = source[baseIdx].width;
        this.height = source[baseIdx].height;
        this.image = source[baseIdx].image;
        this.srcX = source[baseIdx].srcX;
        this.srcY = source[baseIdx].srcY;
        this.clipped = source[baseIdx].clipped;
        this.overlayImage = source[overlayIdx].image;
        this.overlayX = source[overlayIdx].srcX;
        this.overlayY = source[overlayIdx].srcY;
        this.overlayClipped = source[overlayIdx].clipped;
        this.overlayRegionIndex = source[overlayIdx].regionIndex;
    }

    /**
     * Draws the overlay first and the base last, so the base appears on top. The overlay uses the
     * base's width and height for its clip and region. Without an overlay this is the same as
     * draw.
     */
    public final void drawWithOverlay(Graphics canvas, int x, int y) {
        if (this.overlayImage != null) {
            if (this.overlayClipped) {
                int savedClipX = canvas.getClipX();
                int savedClipY = canvas.getClipY();
                int savedClipW = canvas.getClipWidth();
                int savedClipH = canvas.getClipHeight();
                canvas.clipRect(x, y, Math.min(x + this.width, savedClipX + savedClipW) - x, Math.min(y + this.height, savedClipY + savedClipH) - y);
                if (this.overlayRegionIndex == 0) {
                    canvas.drawImage(this.overlayImage, x - this.overlayX, y - this.overlayY, 20);
                } else {
                    canvas.drawRegion(this.overlayImage, this.overlayX, this.overlayY, this.width, this.height, regionTable[this.overlayRegionIndex], x, y, 20);
                }
                canvas.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
            } else if (this.overlayRegionIndex == 0) {
                canvas.drawImage(this.overlayImage, x, y, 20);
            } else {
                canvas.drawRegion(this.overlayImage, 0, 0, this.width, this.height, regionTable[this.overlayRegionIndex], x, y, 20);
            }
        }
        this.draw(canvas, x, y);
    }

    /**
     * Builds frames[index] once and keeps an existing set; loadTable must have run first. Slots 0
     * to baseCount-1 hold the plain frames, and the table's transform and composite entries follow
     * in entry order.
     */
    public static final void loadSprite(int index) {
        if (frames[index] == null) {
            // Counted only when a set is actually built.
            MenuScreen.loadStepCount++;
            Sprite[] subSprites;
            int baseCount;
            // A non-positive entry count short-circuits before frameData[index], which is null
            // then, is read. Otherwise the first entry's tag picks the mode: 32 or 64 means
            // numbered files, anything else a sliced sheet.
            if (frameInfo[index * 3 + 2] <= 0 || (frameData[index][0][0] != 32 && frameData[index][0][0] != 64)) {
                // Single image, cut into equal slices
                Sprite base = new Sprite(spriteNames[index]);
                int sliceW = frameInfo[index * 3];
                int sliceH = frameInfo[index * 3 + 1];
                // Slice sizes are stored as bytes, so values 128 to 255 come back negative; adding
                // 256 restores them.
                if (sliceW < 0) {
                    sliceW += 256;
                }
                if (sliceH < 0) {
                    sliceH += 256;
                }
                int cols = 1;
                // A zero or oversized slice keeps one column; a 100-wide image with slice 20 gives
                // 5 columns.
                if (sliceW < base.width && sliceW != 0) {
                    cols = base.width / sliceW;
                }
                int rows = 1;
                if (sliceH < base.height && sliceH != 0) {
                    rows = base.height / sliceH;
                }
                baseCount = cols * rows;
                // Room for every grid cell plus one slot per table entry.
                subSprites = new Sprite[baseCount + frameInfo[index * 3 + 2]];
                // A one-cell grid reuses the unclipped sprite instead of wrapping it.
                if (baseCount == 1) {
                    subSprites[0] = base;
                } else {
                    for (int row = 0; row < rows; row++) {
                        for (int col = 0; col < cols; col++) {
                            // Cells are numbered row-major: in a 5-column grid, row 1 column 2 is
                            // slot 7.
                            subSprites[row * cols + col] = new Sprite(base, sliceW * col, sliceH * row, sliceW, sliceH);
                        }
                    }
                }
            } else {
                // Frames stored as separate numbered image files
                baseCount = frameData[index][0][1];
                // The header's slot byte gives the file count, and mode 64 halves it, so a value
                // of 8 loads name_0.png to name_3.png.
                if (frameData[index][0][0] == 64) {
                    baseCount /= 2;
                }
                // The header entry itself takes no slot, hence one fewer than the entry count.
                subSprites = new Sprite[baseCount + (frameInfo[index * 3 + 2] - 1)];
                for (int i = 0; i < baseCount; i++) {
                    subSprites[i] = new Sprite(spriteNames[index] + "_" + i + ".png");
                }
            }
            // Stays 0 for sliced sheets, so entry i lands in slot baseCount + i.
            int headerOffset = 0;
            for (int i = 0; i < frameInfo[index * 3 + 2]; i++) {
                if (frameData[index][0][0] == 32 || frameData[index][0][0] == 64) {
                    // In modes 32 and 64, entry 0 is the header and is skipped, so later entries
                    // shift down one slot, matching the array sized with frameCount - 1.
                    headerOffset = -1;
                }
                if (frameData[index][i].length == 2) {
                    // Mode 32 skips every two-byte entry and mode 64 only the header, so in mode
                    // 32 only tag-4 composites are added.
                    if (frameData[index][0][0] == 32 || (frameData[index][0][0] == 64 && i == 0)) {
                        continue;
                    }
                    try {
                        // The tag becomes transform bits on an already built slot. A bad slot is
                        // printed and leaves this slot null.
                        subSprites[baseCount + i + headerOffset] = new Sprite(subSprites[frameData[index][i][1]], frameData[index][i][0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Composite from overlay slot [1] and base slot [2]; unlike the transform
                    // branch, a failure here is not caught.
                    subSprites[baseCount + i + headerOffset] = new Sprite(subSprites, frameData[index][i][1], frameData[index][i][2]);
                }
            }
            frames[index] = subSprites;
        }
    }

    /**
     * Reads /spr_s60.dat once and returns at once while frames is set. Each record holds a UTF
     * name, slice width, slice height and entry count, then per entry a tag byte, a slot byte and,
     * for tag 4 only, a base-slot byte.
     */
    public static final void loadTable(int flag) throws IOException {
        if (frames == null) {
            MenuScreen.beginLoading();
            frames = new Sprite[126][];
            spriteNames = new String[126];
            frameData = new byte[126][][];
            frameInfo = new byte[378];
            DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/spr_s60.dat"));
            MenuScreen.stepLoading();
            // The leading byte is read and dropped.
            in.readByte();
            for (int i = 0; i < 126; i++) {
                spriteNames[i] = in.readUTF();
                frameInfo[i * 3] = in.readByte();
                frameInfo[i * 3 + 1] = in.readByte();
                // A zero or negative count leaves frameData[i] null, which loadSprite checks
                // before use.
                byte frameCount = frameInfo[i * 3 + 2] = in.readByte();
                if (frameCount > 0) {
                    frameData[i] = new byte[frameCount][];
                    for (int j = 0; j < frameCount; j++) {
                        short tag = in.readByte();
                        short slot = in.readByte();
                        if (tag == 4) {
                            frameData[i][j] = new byte[3];
                            frameData[i][j][2] = in.readByte();
                        } else {
                            frameData[i][j] = new byte[2];
                        }
                        frameData[i][j][0] = (byte) tag;
                        frameData[i][j][1] = (byte) slot;
                    }
                }
            }
            in.close();
        }
    }

    /**
     * Draws label using the digit frames of set 0, left-padded with '0' to width characters; a
     * longer label is drawn in full. Expects only digits and ':', since any other char indexes
     * frames[0] by its offset from '0'. Set 0 must be loaded.
     */
    public static void drawNumber(Graphics g, String label, int x, int y, int width) {
        int len;
        for (len = label.length(); len < width; len++) {
            label = "0" + label;
        }
        int charIndex = 0;
        int cursor = x;
        // Each glyph advances 5 pixels, but ':' (frame 10) advances only 4. For example, "7" with
        // width 3 becomes "007", drawn at x, x+5 and x+10.
        for (int i = 0; i < len; i++, charIndex++, cursor += 5) {
            char ch = label.charAt(charIndex);
            if (ch == ':') {
                frames[0][10].draw(g, cursor, y);
                cursor--;
            } else {
                frames[0][ch - '0'].draw(g, cursor, y);
            }
        }
    }

    /**
     * Dropping the references lets the collector free the images, unless another field still holds
     * them.
     */
    private static void unloadSprites(byte[] ids) {
        for (int i = 0; i < ids.length; i++) {
            frames[ids[i]] = null;
        }
        System.gc();
    }

    /**
     * Keeps one portrait group loaded. Groups 0 and 1 both load slots 0 and 1, groups 2 to 4 load
     * slot groupId, and every other portrait entry is nulled. Any other groupId changes nothing
     * but still runs GC.
     */
    public static void loadPortrait(int groupId) {
        for (int i = 0; i < 5; i++) {
            if (groupId == 1 || groupId == 0) {
                loadSprite(slotSprites[0]);
                loadSprite(slotSprites[1]);
                frames[slotSprites[2]] = null;
                frames[slotSprites[3]] = null;
                frames[slotSprites[4]] = null;
            } else if (groupId == 2) {
                frames[slotSprites[0]] = null;
                frames[slotSprites[1]] = null;
                loadSprite(slotSprites[2]);
                frames[slotSprites[3]] = null;
                frames[slotSprites[4]] = null;
            } else if (groupId == 3) {
                frames[slotSprites[0]] = null;
                frames[slotSprites[1]] = null;
                frames[slotSprites[2]] = null;
                loadSprite(slotSprites[3]);
                frames[slotSprites[4]] = null;
            } else if (groupId == 4) {
                frames[slotSprites[0]] = null;
                frames[slotSprites[1]] = null;
                frames[slotSprites[2]] = null;
                frames[slotSprites[3]] = null;
                loadSprite(slotSprites[4]);
            }
        }
        System.gc();
    }

    public static void loadSprites(byte[] ids) {
        for (int i = 0; i < ids.length; i++) {
            loadSprite(ids[i]);
        }
    }

    /**
     * Returns from level play to the general sets: level-only groups are freed, scene references
     * cleared and the effect and hud sets reloaded. Resetting loaded makes the next loadLevel redo
     * the swap.
     */
    public static void unloadLevel() {
        unloadSprites(tileSpriteIds);
        unloadSprites(enemySpriteIds);
        unloadSprites(bossSpriteIds);
        unloadSprites(itemSpriteIds);
        unloadSprites(tileSpriteIds);
        leftSprite = null;
        rightSprite = null;
        mainSprite = null;
        sideSprites = null;
        // Loading after all unloads matters because ids shared between lists, such as 76 in both
        // the enemy and hud lists, would otherwise end up null.
        loadSprites(effectSpriteIds);
        loadSprites(hudSpriteIds);
        loaded = false;
    }

    public static void loadMenu() {
        loadSprites(menuSpriteIds);
        try {
            // Any exception while building set 12 is ignored; frames[12] is only assigned at the
            // end, so it stays as it was.
            loadSprite(12);
        } catch (Exception e) {
        }
    }

    /**
     * Prepares the sets for levelIndex. The tile set is always freed first so a level change
     * reloads the right backdrop.
     */
    public static void loadLevel() {
        unloadSprites(tileSpriteIds);
        if (!loaded) {
            // Hud is freed before the enemy set loads, so shared ids, including 76 read below for
            // headerSprite, end up loaded.
            unloadSprites(hudSpriteIds);
            loadSprites(enemySpriteIds);
            loaded = true;
            if (DeviceInfo.gameMode == 0) {
                unloadSprites(effectSpriteIds);
                loadSprites(itemSpriteIds);
                // Mode 0 frees the effect set but loads entry 12 + selectedHero, which must stay
                // below 126.
                loadSprite(12 + MenuScreen.selectedHero);
            } else {
                loadSprites(bossSpriteIds);
            }
            loaded = true;
        }
        headerSprite = frames[76][0];
        leftSprite = null;
        rightSprite = null;
        mainSprite = null;
        sideSprites = null;
        skyColor = Anim.levelSkyColors[DeviceInfo.levelIndex];
        // Each level index loads a backdrop pair: frame 0 of the first set becomes mainSprite, and
        // the whole second set becomes sideSprites. One level id per case adds an extra set. An
        // index outside 0 to 3 leaves both null.
        switch (DeviceInfo.levelIndex) {
            case 0:
                loadSprite(4);
                loadSprite(79);
                if (MenuScreen.currentLevelId == 3) {
                    loadSprite(106);
                }
                mainSprite = frames[4][0];
                sideSprites = frames[79];
                break;
            case 1:
                loadSprite(6);
                loadSprite(80);
                if (MenuScreen.currentLevelId == 7) {
                    loadSprite(122);
                }
                mainSprite = frames[6][0];
                sideSprites = frames[80];
                break;
            case 2:
                loadSprite(7);
                loadSprite(81);
                if (MenuScreen.currentLevelId == 11) {
                    loadSprite(107);
                }
                rightSprite = null;
                mainSprite = frames[7][0];
                sideSprites = frames[81];
                // Level 2 overrides the table skyColor.
                skyColor = 9257;
                break;
            case 3:
                loadSprite(8);
                loadSprite(82);
                if (MenuScreen.currentLevelId == 15) {
                    loadSprite(121);
                    loadSprites(extraSpriteIds);
                }
                rightSprite = null;
                mainSprite = frames[8][0];
                sideSprites = frames[82];
                break;
            default:
                break;
        }
        skyTop = 0;
        skyBottom = GameCanvas.screenHeight;
    }

    /**
     * Fills template text 134 by substituting its eight % tokens with texts 233 to 240 through
     * replaceOnce, storing the result in resultText.
     */
    public static final void buildLabels() {
        String text = SceneNode.getText(134);
        text = SceneNode.replaceOnce(text, "%F", SceneNode.getText(233));
        text = SceneNode.replaceOnce(text, "%M", SceneNode.getText(234));
        text = SceneNode.replaceOnce(text, "%J", SceneNode.getText(235));
        text = SceneNode.replaceOnce(text, "%B", SceneNode.getText(238));
        text = SceneNode.replaceOnce(text, "%L", SceneNode.getText(239));
        text = SceneNode.replaceOnce(text, "%D", SceneNode.getText(240));
        text = SceneNode.replaceOnce(text, "%Q", SceneNode.getText(236));
        resultText = SceneNode.replaceOnce(text, "%W", SceneNode.getText(237));
    }

    /**
     * Resets every table to its starting values. Because frames is nulled, calling it after
     * loading discards all built sets and makes the next loadTable reread the file.
     */
    public static void initStatics() {
        heroCount = 6;
        regionTable = new int[]{0, 2, 1, 3, 0, 0, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0, 5};
        frames = null;
        spriteNames = null;
        frameData = null;
        frameInfo = null;
        lastState = 0;
        keyCodes = new byte[]{119, 116, 117, 118, 19};
        // Id lists overlap; 12 to 17 appear in both the menu and effect lists, for example.
        // Unloading one list can therefore drop sets another list needs, which is why the level
        // loaders reload after unloading.
        menuSpriteIds = new byte[]{1, 12, 13, 14, 15, 16, 17, 49, 51, 63, 83, 0};
        hudSpriteIds = new byte[]{55, 53, 71, 72, 25, 88, 94, 87, 89, 96, 95, 97, 76, 111, 112, 113, 118, 116, 117, 2, 3, 10, 5, 9, 119, 11, 19, 124, 123, 125, 114, 115, 120, 70, 36, 56, 29, 49};
        enemySpriteIds = new byte[]{20, 21, 22, 23, 24, 28, 31, 32, 35, 33, 34, 41, 42, 43, 44, 62, 64, 66, 86, 65, 40, 73, 74, 84, 75, 85, 76, 87, 89, 90, 91, 92, 93, 94, 88, 97, 110, 124, 118, 123, 116, 117, 49, 119, 19, 108, 109, 46, 47};
        itemSpriteIds = new byte[]{26, 30, 39, 67, 69, 78, 57, 58, 59, 60, 61, 98, 100, 101, 102, 103, 104, 105};
        slotSprites = new int[]{57, 58, 59, 60, 61};
        byte[] array = new byte[]{108, 109};
        extraSpriteIds = new byte[]{46, 47};
        bossSpriteIds = new byte[]{27, 29, 36, 56, 70};
        effectSpriteIds = new byte[]{12, 13, 14, 15, 16, 17};
        tileSpriteIds = new byte[]{4, 6, 7, 8, 79, 80, 81, 82};
        byte[] array2 = new byte[]{90, 91, 92, 93, 94, 83, 98, 99, 97};
    }

    /**
     * Drops every static reference, including regionTable and the id lists. initStatics must run
     * again before frames are loaded or transformed ones drawn.
     */
    public static void clears() {
        heroCount = 0;
        regionTable = null;
        frames = null;
        spriteNames = null;
        frameData = null;
        frameInfo = null;
        lastState = 0;
        skyColor = 0;
        skyTop = 0;
        skyBottom = 0;
        keyCodes = null;
        menuSpriteIds = null;
        hudSpriteIds = null;
        enemySpriteIds = null;
        itemSpriteIds = null;
        slotSprites = null;
        extraSpriteIds = null;
        bossSpriteIds = null;
        effectSpriteIds = null;
        tileSpriteIds = null;
        loaded = false;
        headerSprite = null;
        leftSprite = null;
        rightSprite = null;
        mainSprite = null;
        sideSprites = null;
        ready = false;
        resultText = null;
    }
}
