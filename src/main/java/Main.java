import javax.microedition.midlet.MIDlet;

/**
 * MIDlet wrapper that creates and runs the GameCanvas.
 */
public class Main extends MIDlet {
    public static Main instance;
    public static String highscoreUrl;
    public static String gameCode;
    public static String portalCode;
    public static boolean running;

    static {
        // Index 0 must match the case that Static.cinitclones and Static.clears use for this
        // class.
        Static.regClass(0);
        initStatics();
    }

    public Main() {
        // MicroEmulator finds a named image through its current MIDlet, which it sets only at
        // startApp, while the game's thread, started below, loads images at once: so this MIDlet
        // is made current here. The host's MIDletBridge is the one its MIDlet class was loaded
        // with; the MIDlet class loader holds a copy of its own. A phone has no such class.
        try {
            MIDlet.class.getClassLoader().loadClass("org.microemu.MIDletBridge")
                    .getMethod("setCurrentMIDlet", MIDlet.class).invoke(null, this);
        } catch (Exception e) { }
        Main.instance = this;
        // The result is discarded, so this call has no effect on startup.
        probeRuntime();
        Main.highscoreUrl = getAppProperty("ProvisionX-Highscore-Url");
        Main.gameCode = getAppProperty("ProvisionX-Highscore-gameCode");
        Main.portalCode = getAppProperty("ProvisionX-Highscore-portalCode");
        // The canvas sets up the display and starts the game thread itself. Any exception is
        // swallowed so that constructing the MIDlet still succeeds.
        try {
            new GameCanvas(this);
        } catch (Exception e) { }
    }

    /**
     * Returns true if either probed class can be loaded or the total memory
     * is exactly 8000000 bytes. The result is not used by the caller.
     */
    private static boolean probeRuntime() {
        boolean detected = false;
        try {
            String className = new String(new byte[]{106,97,118,97,46,97,112,112,108,101,116,46,65,112,112,108,101,116});
            Class found;
            if (!className.equals("XMessage") && !className.equals("XConnection")) {
                found = Class.forName(className);
            } else {
                found = null;
            }
            if (found != null) {
                detected = true;
            }
        } catch (ClassNotFoundException e) { }
        try {
            if (!detected) {
                String className = new String(new byte[]{101,109,117,108,97,116,111,114,46,69,109,117,108,97,116,111,114});
                Class found;
                if (!className.equals("XMessage") && !className.equals("XConnection")) {
                    found = Class.forName(className);
                } else {
                    found = null;
                }
                if (found != null) {
                    detected = true;
                }
            }
        } catch (ClassNotFoundException e) { }
        if (!detected && Runtime.getRuntime().totalMemory() == 8000000L) {
            detected = true;
        }
        return detected;
    }

    /**
     * Left empty because all startup happens in the constructor. Pause and destroy are handled by
     * GameCanvas through showNotify, hideNotify and Main.running.
     */
    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static void initStatics() {
        Main.running = true;
    }

    /**
     * Undoes initStatics and drops the instance. After this, GameCanvas.paint returns at once and
     * the game loop ends.
     */
    public static void clears() {
        Main.instance = null;
        Main.highscoreUrl = null;
        Main.gameCode = null;
        Main.portalCode = null;
        Main.running = false;
    }
}
