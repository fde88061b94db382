import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

/**
 * Runs inside MicroEmulator's MIDlet class loader (see Emulator): the jobs of the menus, reached
 * from the main menu with the game's own keys. Each method throws an AssertionError when the job
 * goes wrong.
 */
public final class JobsMenus {
    private JobsMenus() {
    }

    static void check(boolean ok, String what) {
        if (!ok) {
            // The message appends describe(), so each failure shows the scene, state and menu at
            // that moment.
            throw new AssertionError(what + ": " + Jobs.describe());
        }
    }

    static int menu() throws Exception {
        // currentMenu is a Byte field, while selectedButton below is an Integer.
        return ((Byte) Jobs.get(Jobs.scene(), "currentMenu")).intValue();
    }

    static void waitMenu(final int id) throws InterruptedException {
        Jobs.waitFor("menu " + id, 5000, new Jobs.Check() {
            public boolean ok() throws Exception {
                return menu() == id;
            }
        });
    }

    static int entry() throws Exception {
        return ((Integer) Jobs.get(Jobs.scene(), "selectedButton")).intValue();
    }

    /** From the main menu, steps right to the entry and confirms it. */
    static void open(int entry) throws Exception {
        // Eight steps are more than one lap of the entries, so the loop can't cycle forever. If
        // the entry is never reached, check fails before fire is pressed.
        for (int i = 0; i < 8 && entry() != entry; i++) {
            Jobs.press(Jobs.RIGHT);
        }
        check(entry() == entry, "main-menu entry " + entry);
        Jobs.press(Jobs.FIRE);
    }

    /** The screen as the scene paints it now. */
    static int[] screen() {
        // Paints the scene into an off-screen image of screen size and reads back ARGB pixels,
        // independent of what the emulator shows.
        Image img = Image.createImage(MenuScreen.screenWidth, MenuScreen.screenHeight);
        Jobs.scene().paint(img.getGraphics());
        int[] rgb = new int[MenuScreen.screenWidth * MenuScreen.screenHeight];
        img.getRGB(rgb, 0, MenuScreen.screenWidth, 0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
        return rgb;
    }

    /**
     * The menus' drawing helpers on plain input: a full-width fill of 81 rows (four strips and a
     * row over), the same colour filled again once the fill's buffer is made anew, an empty text
     * wrapped, and a sprite set of numbered files whose last frame is drawn over another. Returns
     * the faults.
     */
    public static String drawingHelpers() throws Exception {
        StringBuffer faults = new StringBuffer();
        Image img = Image.createImage(240, 320);
        int[] rgb = new int[1];
        // Row 80 is the 81st row, one past four 20-row strips, so it checks that the fill's
        // partial last strip is drawn.
        PixelFill.drawFill(img.getGraphics(), 0xFF00FF00, 0, 0, 240, 81);
        img.getRGB(rgb, 0, 1, 120, 80, 1, 1);
        // The alpha byte is masked off, so only the RGB of the pixel is compared.
        faults.append((rgb[0] & 0xFFFFFF) != 0x00FF00 ? "the fill's last row is not drawn; " : "");
        // Dropping and rebuilding the statics makes the fill's buffer anew; the same colour drawn
        // again must still come out filled.
        PixelFill.clears();
        PixelFill.initStatics();
        PixelFill.drawFill(img.getGraphics(), 0xFF00FF00, 0, 100, 10, 10);
        img.getRGB(rgb, 0, 1, 5, 105, 1, 1);
        faults.append((rgb[0] & 0xFFFFFF) != 0x00FF00 ? "the new buffer is drawn unfilled; " : "");
        try {
            // An empty text must give zero lines without throwing; an exception is reported as a
            // fault rather than ending the job.
            faults.append(SceneNode.wrapText("", 100, MenuScreen.font).length != 0 ? "an empty text has lines; " : "");
        } catch (RuntimeException e) {
            faults.append("an empty text: " + e + "; ");
        }
        // Set 121's frames, frame data and frame count (the third of its three frameInfo bytes)
        // are swapped for a two-frame set. The finally block puts the game's own data back even
        // when loading throws.
        int set = 121;
        byte[][][] frameData = (byte[][][]) Jobs.get(Sprite.class, "frameData");
        byte[] frameInfo = (byte[]) Jobs.get(Sprite.class, "frameInfo");
        Sprite[] frames = Sprite.frames[set];
        byte[][] data = frameData[set];
        byte count = frameInfo[set * 3 + 2];
        try {
            Sprite.frames[set] = null;
            frameData[set] = new byte[][] { { 32, 1 }, { 4, 0, 0 } };
            frameInfo[set * 3 + 2] = 2;
            Sprite.loadSprite(set);
            faults.append(Sprite.frames[set].length != 2 || Sprite.frames[set][1] == null ? "numbered frames not built; " : "");
        } catch (RuntimeException e) {
            faults.append("numbered frames: " + e + "; ");
        } finally {
            Sprite.frames[set] = frames;
            frameData[set] = data;
            frameInfo[set * 3 + 2] = count;
        }
        return faults.toString();
    }

    /**
     * Row-major index into a screen-wide ARGB array, with alpha masked off.
     */
    static int pixel(int[] rgb, int x, int y) {
        return rgb[y * MenuScreen.screenWidth + x] & 0xFFFFFF;
    }

    /** Main menu: right steps through its entries, each drawn as its own button over the background. */
    public static String mainMenuEntries() throws Exception {
        Jobs.toMainMenu(false);
        StringBuffer seen = new StringBuffer();
        java.util.Vector looks = new java.util.Vector();
        // The sampling row is derived from frame 0 of set 124: three of its half-heights above the
        // bottom of the screen, plus 4.
        int y = MenuScreen.screenHeight - 3 * (Sprite.frames[124][0].height >> 1) + 4;
        int x = MenuScreen.screenWidth >> 1;
        for (int i = 0; i < 6; i++) {
            Thread.sleep(100);
            int[] rgb = screen();
            // The pixel at (2, 2) is taken as the background on every step.
            int background = pixel(rgb, 2, 2);
            // Two samples 4 px either side of the centre form a look such as "ff0000/ff0000". Each
            // entry must differ from the background and from every look seen before.
            String look = Integer.toHexString(pixel(rgb, x - 4, y)) + "/" + Integer.toHexString(pixel(rgb, x + 4, y));
            check(pixel(rgb, x - 4, y) != background || pixel(rgb, x + 4, y) != background, "entry " + entry() + " not drawn");
            check(!looks.contains(look), "entry " + entry() + " looks like another: " + look);
            looks.addElement(look);
            seen.append(entry()).append(' ');
            Jobs.press(Jobs.RIGHT);
        }
        check(entry() == 0, "right wraps to the first entry after " + seen);
        Jobs.press(Jobs.LEFT);
        check(entry() == 6, "left wraps from the first entry to exit");
        return seen.toString().trim();
    }

    /** Settings: down picks a music level, fire sets it on the music player; back saves the progress record and returns (the volume itself is not in it). */
    public static String settingsSetTheMusicVolume() throws Exception {
        Jobs.toMainMenu(false);
        open(2);
        waitMenu(20);
        Jobs.press(Jobs.DOWN);
        Jobs.press(Jobs.DOWN);
        Jobs.press(Jobs.FIRE);
        // levels is indexed by the music player's kind; the test expects 60 after two steps down
        // and fire.
        int[] levels = (int[]) Jobs.get(PanelState.class, "levels");
        int kind = ((Byte) Jobs.get(GameCanvas.instance.bgmSound, "kind")).intValue();
        check(levels[kind] == 60, "music volume " + levels[kind]);
        Jobs.press(Jobs.SOFT_RIGHT);
        waitMenu(0);
        // Opening with false throws if the "all" store does not exist; four records are expected
        // once back has saved.
        check(RecordStore.openRecordStore("all", false).getNumRecords() == 4, "settings saved");
        return "volume " + levels[kind];
    }

    /**
     * New game without a name: the notice, then the name box; OK stores the name, back saves it.
     * The game starts with the default name "Celsius", so the test first clears hasName, as an
     * empty name entered in the box would.
     */
    public static String enterName(String name) throws Exception {
        Jobs.toMainMenu(false);
        // hasName is a private static, so it is cleared by reflection, as an empty name would
        // clear it.
        java.lang.reflect.Field f = MenuScreen.class.getDeclaredField("hasName");
        f.setAccessible(true);
        f.setBoolean(null, false);
        open(0);
        waitMenu(1);
        Jobs.press(Jobs.FIRE);
        waitMenu(19);
        Jobs.press(Jobs.SOFT_LEFT);
        waitMenu(13);
        Jobs.press(Jobs.FIRE);
        final TextBox box = (TextBox) Jobs.get(MenuScreen.class, "inputBox");
        // box was read once; if it was null, this wait can only time out.
        Jobs.waitFor("the name box", 5000, new Jobs.Check() {
            public boolean ok() {
                return box != null && box.isShown();
            }
        });
        box.setString("Bo");
        // The cancel command is sent straight to the scene's commandAction, as the emulator would
        // on a soft key in the text box.
        Jobs.scene().commandAction((javax.microedition.lcdui.Command) Jobs.get(MenuScreen.class, "cancelCommand"), box);
        Jobs.waitFor("the canvas after cancel", 5000, new Jobs.Check() {
            public boolean ok() {
                return GameCanvas.instance.isShown();
            }
        });
        check(!((Boolean) Jobs.get(MenuScreen.class, "hasName")).booleanValue(), "cancel keeps no name");
        Jobs.press(Jobs.FIRE);
        Jobs.waitFor("the name box again", 5000, new Jobs.Check() {
            public boolean ok() throws Exception {
                // The wait requires a different instance from the cancelled one, so the old box
                // being shown can't satisfy it.
                return Jobs.get(MenuScreen.class, "inputBox") != box && ((TextBox) Jobs.get(MenuScreen.class, "inputBox")).isShown();
            }
        });
        TextBox box2 = (TextBox) Jobs.get(MenuScreen.class, "inputBox");
        box2.setString(name);
        Jobs.scene().commandAction((javax.microedition.lcdui.Command) Jobs.get(MenuScreen.class, "okCommand"), box2);
        Jobs.waitFor("the canvas again", 5000, new Jobs.Check() {
            public boolean ok() {
                return GameCanvas.instance.isShown();
            }
        });
        // Back from the name flow is what writes the record read below.
        Jobs.press(Jobs.SOFT_RIGHT);
        waitMenu(1);
        return savedName();
    }

    /** The name in record 1 of the "all" store, or null when none is written. */
    static String savedName() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("all", false);
        // getRecord returns a copy of the record's bytes, so the store can be closed before
        // parsing.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        // Record layout as read here: 6 bytes, two UTF strings and a boolean, then a flag byte.
        // Only a flag of 1 is followed by the name.
        in.skipBytes(6);
        in.readUTF();
        in.readUTF();
        in.readBoolean();
        return in.readByte() == 1 ? in.readUTF() : null;
    }

    static void newGameOverlay() throws Exception {
        Jobs.toMainMenu(false);
        open(0);
        waitMenu(1);
        Jobs.press(Jobs.FIRE);
        Jobs.waitFor("the buy overlay", 5000, new Jobs.Check() {
            public boolean ok() {
                // The overlay counts as up once the scene is exiting and the play screen is
                // active.
                return Jobs.scene().exiting && MenuScreen.playScreen.active;
            }
        });
    }

    /** With a name, new game asks to buy the full game; buy is refused, back closes the overlay. */
    public static String newGameAsksToBuy() throws Exception {
        newGameOverlay();
        Jobs.press(Jobs.SOFT_LEFT);
        check(Jobs.scene().exiting && ((Boolean) Jobs.get(MenuScreen.playScreen, "refused")).booleanValue(), "billing refused");
        Jobs.press(Jobs.SOFT_RIGHT);
        check(!Jobs.scene().exiting && menu() == 1 && Jobs.scene().state == 2, "back closes the overlay");
        check(!Menu.licensed && !Menu.purchased && !Menu.activated && !MenuScreen.playScreen.unlocked, "still unlicensed");
        return Jobs.describe();
    }

    /** With billing answering paid (this call only): buy unlocks the full game, and confirming again opens the hero menu. */
    public static String newGameBought() throws Exception {
        // The paid answer is reset in finally, so a failure here can't leave later jobs bought.
        billing.Billing.setAnswer(true);
        try {
            newGameOverlay();
            Jobs.press(Jobs.SOFT_LEFT);
            // Buying unlocks play and sets pauseActive, but leaves Menu.licensed false.
            check(!Jobs.scene().exiting && MenuScreen.playScreen.unlocked && Menu.pauseActive && !Menu.licensed, "bought");
            Jobs.press(Jobs.FIRE);
            waitMenu(10);
            return Jobs.describe();
        } finally {
            billing.Billing.setAnswer(false);
        }
    }

    /** Continue without a licence: only the warning box; back returns to the main menu. */
    public static String continueIsLocked() throws Exception {
        Jobs.toMainMenu(false);
        open(0);
        waitMenu(1);
        Jobs.press(Jobs.DOWN);
        Jobs.press(Jobs.FIRE);
        check(((Boolean) Jobs.get(Jobs.scene(), "clickLocked")).booleanValue() && menu() == 1, "continue locked");
        // The result is unused: the page is painted once, so an exception while drawing the
        // warning fails the job. The later bare screen() calls work the same way.
        screen();
        Jobs.press(Jobs.SOFT_RIGHT);
        waitMenu(0);
        return Jobs.describe();
    }

    /** Help (entry 3) or about (entry 4): a text page from lang.dat / Menu.menuTexts, paged with left/right; help's third page has its pictures. */
    public static String textPage(int entry, int menuId) throws Exception {
        Jobs.toMainMenu(false);
        open(entry);
        waitMenu(menuId);
        String[][] lines = (String[][]) Jobs.get(Jobs.scene(), "itemLines");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            // Pages that are null are skipped; the rest are joined line by line.
            for (int j = 0; lines[i] != null && j < lines[i].length; j++) {
                text.append(lines[i][j]).append('\n');
            }
        }
        screen();
        Jobs.press(Jobs.RIGHT);
        screen();
        // Menu 11 is help; pageNumber counts from 0, so 2 is the third page, reached by the second
        // right press.
        if (menuId == 11) {
            Jobs.press(Jobs.RIGHT);
            screen();
            check(((Integer) Jobs.get(Jobs.scene(), "pageNumber")).intValue() == 2 && Jobs.get(Jobs.scene(), "helpTopImage") != null, "help's third page shows the pictures");
        }
        Jobs.press(Jobs.SOFT_RIGHT);
        waitMenu(0);
        return text.toString();
    }

    /** High scores (entry 5): pick a table, the table shows, back returns. */
    public static String highScores() throws Exception {
        Jobs.toMainMenu(false);
        open(5);
        waitMenu(17);
        Jobs.press(Jobs.FIRE);
        waitMenu(18);
        Thread.sleep(300);
        screen();
        Jobs.press(Jobs.SOFT_RIGHT);
        // Any menu other than the table counts as having left it.
        Jobs.waitFor("leaving the table", 5000, new Jobs.Check() {
            public boolean ok() throws Exception {
                return menu() != 18;
            }
        });
        return Jobs.describe();
    }

    /** Exit (entry 6): the question, then fire ends the MIDlet. */
    public static String exitQuits() throws Exception {
        Jobs.toMainMenu(false);
        open(6);
        waitMenu(15);
        Jobs.press(Jobs.FIRE);
        Jobs.waitFor("the end of the game", 5000, new Jobs.Check() {
            public boolean ok() {
                // The exit is complete once the emulator's current MIDlet is no longer this game's
                // Main.
                return org.microemu.MIDletBridge.getCurrentMIDlet() != Main.instance;
            }
        });
        return Jobs.describe();
    }
}
