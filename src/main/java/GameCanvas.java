/*
 * Runs the game's display and main loop. The constructor builds the sound players, loads texts and
 * menus, shows this canvas and then starts a thread whose run method updates the current scene and
 * repaints it once per frame, sleeping to hold each frame near frameDelay milliseconds. Key and
 * pointer events write a shared static bitmask, keyState. showNotify and hideNotify switch a pause
 * mode: paint draws a blinking pause screen for it, and run ends it on any input. Most state is
 * static; initStatics sets it and clears empties it, and Static reaches both through class index
 * 2.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

/**
 * Main game canvas: manages the 240x320 display, input, sound, scene transitions,
 * and the app-wide game loop running on a dedicated thread.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static GameCanvas instance;
    public static int[] keyBits;
    /**
     * Target frame length in milliseconds for run; 40 gives about 25 frames per second, and paint
     * puts it back to 40 when a transition ends.
     */
    public static short frameDelay;
    private static long lastFrameTime;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Bitmask of held inputs. Key presses OR in the bit from keyToBit and releases clear only that
     * bit, while pointer events overwrite or zero the whole mask.
     */
    public static int keyState;
    public static int baseOffset;
    private Display display;
    public MenuScreen currentScene;
    public PanelState bgmSound;
    public PanelState sfxSound;
    public PanelState[][] soundGroups;
    public PanelState[] soundList;
    public Cutscene transition;
    /**
     * While true, paint draws transition instead of currentScene and run skips scene updates.
     */
    public boolean transitioning;
    public static String loadingText;
    /**
     * False between hideNotify and showNotify; run neither updates the scene nor resumes from
     * pause while it is false.
     */
    private static boolean active;
    private static boolean paused;
    /**
     * Decides whether hiding the canvas enters pause mode; showTextBox clears it and showCanvas
     * sets it again.
     */
    public static boolean pauseOnHide;
    /**
     * Time of the last blink toggle; with blinkOn it makes the pause prompt flash every 200 ms or
     * so.
     */
    private static long blinkTime;
    private static boolean blinkOn;
    private static boolean resized;

    static {
        // Static's class initializer runs first and creates its vector, so this registration of
        // index 2 always has a list to go into.
        Static.regClass(2);
        initStatics();
    }

    /**
     * run, started last, uses bgmSound and replaces currentScene, so every player, the texts and
     * the display are set up before the thread starts.
     */
    public GameCanvas(final MIDlet midlet) {
        // Each sound name gets a pair of players built with the same arguments in the loop below.
        this.soundGroups = new PanelState[PanelState.soundNames.length][];
        this.soundList = new PanelState[PanelState.extraSoundNames.length];
        MenuScreen.itemGap = 19;
        MenuScreen.textLineHeight = (byte)(MenuScreen.boldFont.getHeight() + 2);
        GameCanvas.instance = this;
        PanelState.init();
        this.bgmSound = new PanelState("t0", "midi", (byte)(-1), true, (byte)0);
        this.sfxSound = new PanelState(PanelState.soundNames[0], "x-wav", (byte)1, false, (byte)1);
        for (int i = 0; i < this.soundGroups.length; ++i) {
            (this.soundGroups[i] = new PanelState[2])[0] = new PanelState(PanelState.soundNames[i], "x-wav", (byte)1, false, (byte)1);
            this.soundGroups[i][1] = new PanelState(PanelState.soundNames[i], "x-wav", (byte)1, false, (byte)1);
        }
        for (int i = 0; i < this.soundList.length; ++i) {
            this.soundList[i] = new PanelState(PanelState.extraSoundNames[i], "x-wav", (byte)1, false, (byte)1);
        }
        // Texts must be loaded before paint asks SceneNode.getText for the pause message.
        SceneNode.loadTexts("/lang.dat");
        Menu.init();
        Sprite.buildLabels();
        GameCanvas.loadingText = "Đang tải ......";
        this.display = Display.getDisplay(midlet);
        MenuScreen.controller = this;
        // The canvas is made current before full-screen mode is requested and before the loop
        // starts painting.
        this.display.setCurrent(this);
        GameCanvas.lastFrameTime = System.currentTimeMillis();
        MenuScreen.loadProgress();
        this.setFullScreenMode(true);
        new Thread(this).start();
    }

    @Override
    public final void paint(final Graphics graphics) {
        try {
            // Main.clears sets Main.instance to null, so after shutdown paint draws nothing.
            if (Main.instance == null) {
                return;
            }
            graphics.setClip(0, 0, this.getWidth(), this.getHeight());
            if (GameCanvas.paused) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                // MIDP constants: proportional face, plain style, small size.
                graphics.setFont(Font.getFont(64, 0, 8));
                // The fixed prompt and its corner label are used only when sprite frame 63 is
                // loaded; otherwise text 230 from the language file is shown.
                if (Sprite.frames != null && Sprite.frames[63] != null) {
                    graphics.setColor(-1);
                    if (GameCanvas.blinkOn) {
                        // Anchor 17 is HCENTER|TOP, so the prompt is centred horizontally at
                        // mid-height; it is drawn only on blink-on frames.
                        graphics.drawString("Phím bất kì để tiếp tục", GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 17);
                    }
                    // Anchor 40 is RIGHT|BOTTOM, which pins the label to the bottom-right corner.
                    graphics.drawString("Trở về", GameCanvas.screenWidth, GameCanvas.screenHeight, 40);
                }
                else {
                    graphics.setColor(-1);
                    final String text = SceneNode.getText(230);
                    if (GameCanvas.blinkOn) {
                        graphics.drawString(text, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 17);
                    }
                }
                return;
            }
            if (this.transitioning) {
                // drawAndAdvance returns true once the transition has finished, so transitioning
                // becomes false on that frame and the cleanup below runs.
                this.transitioning = !this.transition.drawAndAdvance(graphics, GameCanvas.screenWidth, GameCanvas.screenHeight);
                if (this.transitioning) {
                    return;
                }
                // The frame on which a transition ends paints only the transition; the scene is
                // first painted on the next frame.
                Sprite.frames = null;
                this.transition = null;
                GameCanvas.frameDelay = 40;
            }
            else {
                if (this.currentScene == null) {
                    // screenWidth is 0 only after clears, and then no fill is drawn.
                    if (GameCanvas.screenWidth != 0) {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        graphics.setColor(-1);
                        graphics.setFont(MenuScreen.font);
                    }
                    return;
                }
                this.currentScene.paint(graphics);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps a key code to one input bit. Digit keys match first by their MIDP codes (48 for '0'
     * through 57 for '9'), so a digit returns its listed bit even if the device also gives it a
     * game action. After that come the game actions UP, DOWN, RIGHT, LEFT and FIRE, then a few raw
     * codes, and 32768 covers any other key. '2' and UP both give 2, and '5' and FIRE both give
     * 32, so the keypad and the direction keys are interchangeable.
     */
    private int keyToBit(final int keyCode) {
        switch (keyCode) {
            case 49: {
                return 256;
            }
            case 51: {
                return 512;
            }
            case 55: {
                return 1024;
            }
            case 57: {
                return 2048;
            }
            case 48: {
                return 8192;
            }
            case 50: {
                return 2;
            }
            case 52: {
                return 8;
            }
            case 54: {
                return 16;
            }
            case 56: {
                return 4;
            }
            case 53: {
                return 32;
            }
            default: {
                switch (this.getGameAction(keyCode)) {
                    case 1: {
                        return 2;
                    }
                    case 6: {
                        return 4;
                    }
                    case 5: {
                        return 16;
                    }
                    case 2: {
                        return 8;
                    }
                    case 8: {
                        return 32;
                    }
                    default: {
                        // Codes 22, -7 and -22 give 128, and -6, -21 and 21 give 64; the bottom
                        // corners in pointerPressed produce the same two bits.
                        switch (keyCode) {
                            case 22: {
                                return 128;
                            }
                            case -7:
                            case -22: {
                                return 128;
                            }
                            case -6:
                            case -21:
                            case 21: {
                                return 64;
                            }
                            default: {
                                return 32768;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void keyPressed(final int keyCode) {
        GameCanvas.keyState |= this.keyToBit(keyCode);
    }

    @Override
    public final void keyReleased(final int keyCode) {
        // Only the released key's bit is cleared, so other held keys stay set; an unknown key
        // clears the shared 32768 bit.
        GameCanvas.keyState &= ~this.keyToBit(keyCode);
    }

    @Override
    protected final void pointerPressed(final int x, final int y) {
        // Touch zones stand in for keys. On 240x320: x<40 and y>280 gives 64; x>200 and y>280
        // gives 128; 160<y<200 gives 256 at x<40 and 512 at x>200; x<20 and 75<y<115 gives 8192.
        // Each match replaces the whole mask rather than adding a bit.
        if (x < 40 && y > GameCanvas.screenHeight - 40) {
            GameCanvas.keyState = 64;
        }
        if (x > GameCanvas.screenWidth - 40 && y > GameCanvas.screenHeight - 40) {
            GameCanvas.keyState = 128;
        }
        if (x < 40 && y > (GameCanvas.screenHeight >> 1) && y < (GameCanvas.screenHeight >> 1) + 40) {
            GameCanvas.keyState = 256;
        }
        if (x > GameCanvas.screenWidth - 40 && y > (GameCanvas.screenHeight >> 1) && y < (GameCanvas.screenHeight >> 1) + 40) {
            GameCanvas.keyState = 512;
        }
        if (x < 20 && y > (GameCanvas.screenHeight >> 1) - 85 && y < (GameCanvas.screenHeight >> 1) - 45) {
            GameCanvas.keyState = 8192;
        }
    }

    @Override
    protected final void pointerReleased(final int x, final int y) {
        // Any pointer release zeroes the mask, including bits from keys that are still held.
        GameCanvas.keyState = 0;
    }

    /**
     * Clearing pauseOnHide first means hideNotify, when the text box covers the canvas, will not
     * enter the paused screen.
     */
    public final void showTextBox(final TextBox textBox) {
        GameCanvas.pauseOnHide = false;
        this.display.setCurrent(textBox);
        this.repaint();
        this.serviceRepaints();
    }

    public final void showCanvas() {
        this.display.setCurrent(this);
        this.repaint();
        this.serviceRepaints();
        GameCanvas.pauseOnHide = true;
    }

    public final void showNotify() {
        // While pause mode is on, music stays off until run sees a key. The exception is a scene
        // that is exiting, which leaves pause at once below.
        if (!GameCanvas.paused) {
            this.bgmSound.play();
        }
        GameCanvas.active = true;
        if (GameCanvas.paused && this.currentScene != null && this.currentScene.exiting) {
            GameCanvas.paused = false;
            this.bgmSound.play();
        }
    }

    /**
     * Pauses only if pauseOnHide is set. While a text box is shown, the canvas is hidden without
     * pausing.
     */
    public final void hideNotify() {
        if (!GameCanvas.paused) {
            this.bgmSound.stop();
            if (this.currentScene != null) {
                this.currentScene.stop();
            }
            GameCanvas.active = false;
            // Only the first hide after running acts; later calls while paused change nothing.
            GameCanvas.paused = GameCanvas.pauseOnHide;
        }
    }

    /**
     * serviceRepaints blocks until paint has returned, so in run the scene's update and paint
     * never overlap.
     */
    public static void repaintNow() {
        GameCanvas.instance.repaint();
        GameCanvas.instance.serviceRepaints();
    }

    @Override
    public final void sizeChanged(final int width, final int height) {
        // Only the flag is recorded; screenWidth and screenHeight keep their values.
        if (!GameCanvas.resized) {
            GameCanvas.resized = true;
        }
    }

    @Override
    public final void run() {
        // If the game was already shut down before the thread starts, it stops the music and ends
        // the MIDlet without entering the loop.
        if (!Main.running) {
            this.bgmSound.stop();
            Main.instance.notifyDestroyed();
            return;
        }
        this.currentScene = new MenuScreen((byte)(-2), (byte)0);
        MenuScreen.exitRequested = true;
        // The loop exits after Main.clears sets running to false; every exception inside a frame
        // is swallowed so the loop keeps going.
        while (Main.running) {
            try {
                final long frameStart = System.currentTimeMillis();
                final long now = System.currentTimeMillis();
                // The blink flips once more than 200 ms have passed; with 40 ms frames that is
                // about every sixth frame.
                if (now - GameCanvas.blinkTime > 200L) {
                    GameCanvas.blinkTime = now;
                    GameCanvas.blinkOn = !GameCanvas.blinkOn;
                }
                if (GameCanvas.paused) {
                    if (GameCanvas.active) {
                        // Resuming needs the canvas to be visible again. keyState is zeroed so the
                        // key that ends the pause does not also reach the scene.
                        if (GameCanvas.keyState != 0) {
                            GameCanvas.keyState = 0;
                            GameCanvas.paused = false;
                            this.bgmSound.play();
                        }
                        repaintNow();
                    }
                }
                else {
                    if (!this.transitioning && this.currentScene != null && GameCanvas.active) {
                        // Errors from update are caught here so the frame still repaints.
                        try {
                            this.currentScene.update();
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    repaintNow();
                }
                GameCanvas.lastFrameTime += GameCanvas.frameDelay;
                final long elapsed = System.currentTimeMillis() - frameStart;
                // Sleeps out the rest of the frame: if update and paint take 15 ms, it sleeps 25
                // ms; if they take 40 ms or more, the next frame starts at once.
                if (elapsed < GameCanvas.frameDelay) {
                    try {
                        Thread.sleep(GameCanvas.frameDelay - elapsed);
                    }
                    catch (Exception ex2) {}
                }
            }
            catch (Exception ex3) {}
        }
        this.bgmSound.stop();
        Main.instance.notifyDestroyed();
    }

    public static void initStatics() {
        // keyBits[d] equals keyToBit for digit key d; for example, index 0 holds 8192 for '0' and
        // index 5 holds 32 for '5'.
        GameCanvas.keyBits = new int[] { 8192, 256, 2, 512, 8, 32, 16, 1024, 4, 2048 };
        GameCanvas.frameDelay = 40;
        GameCanvas.screenWidth = 240;
        GameCanvas.screenHeight = 320;
        GameCanvas.keyState = 0;
        GameCanvas.loadingText = "";
        GameCanvas.active = true;
        GameCanvas.paused = false;
        GameCanvas.pauseOnHide = true;
    }

    /**
     * Resets every field initStatics sets, as well as instance, lastFrameTime, blinkTime, blinkOn
     * and resized, which it does not set.
     */
    public static void clears() {
        GameCanvas.instance = null;
        GameCanvas.keyBits = null;
        GameCanvas.frameDelay = 0;
        GameCanvas.lastFrameTime = 0L;
        GameCanvas.screenWidth = 0;
        GameCanvas.screenHeight = 0;
        GameCanvas.keyState = 0;
        GameCanvas.loadingText = null;
        GameCanvas.active = false;
        GameCanvas.paused = false;
        GameCanvas.pauseOnHide = false;
        GameCanvas.blinkTime = 0L;
        GameCanvas.blinkOn = false;
        GameCanvas.resized = false;
    }
}
