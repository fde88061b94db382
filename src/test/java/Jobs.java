import java.lang.reflect.Field;

/**
 * Runs inside MicroEmulator's MIDlet class loader (see Emulator), next to the game's classes:
 * drives the running game with its own key handlers and reads its state.
 */
public final class Jobs {
    /**
     * UP, DOWN, LEFT, RIGHT and FIRE are the MIDP key codes of the digit keys 2, 8, 4, 6 and 5.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = 53, UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54;

    private Jobs() {
    }

    /** Presses and releases a key, then gives the game loop time to see it. */
    public static void press(int keyCode) throws InterruptedException {
        // The key handlers are called straight from this thread, so the canvas has to exist first;
        // this waits up to 10 s for it.
        waitFor("canvas", 10000, new Check() {
            public boolean ok() {
                return GameCanvas.instance != null;
            }
        });
        GameCanvas.instance.keyPressed(keyCode);
        // The 120 ms after the press lets the game loop see the key down before the release. The
        // 120 ms after the release keeps the next press separate, so each press costs about 240
        // ms.
        Thread.sleep(120);
        GameCanvas.instance.keyReleased(keyCode);
        Thread.sleep(120);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Polls every 50 ms, and an exception from the check counts as "not yet". The check runs at
     * least once; after the deadline an AssertionError carries describe().
     */
    public static void waitFor(String what, long millis, Check check) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            try {
                if (check.ok()) {
                    return;
                }
            } catch (Exception e) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + ": " + describe());
            }
            Thread.sleep(50);
        }
    }

    /**
     * The target may be a Class, to read a static field. The search walks up the superclasses and
     * opens private fields, and throws NoSuchFieldException when no class declares the name.
     */
    public static Object get(Object target, String name) throws Exception {
        Class c = target instanceof Class ? (Class) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target instanceof Class ? null : target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static MenuScreen scene() {
        return GameCanvas.instance == null ? null : GameCanvas.instance.currentScene;
    }

    public static String describe() {
        MenuScreen s = scene();
        try {
            // Every reflective failure becomes the returned text, so describe() can always go into
            // a failure message.
            return s == null ? "no scene" : s.getClass().getName() + " state=" + s.state + " menu=" + get(s, "currentMenu")
                    + " exiting=" + s.exiting + " transitioning=" + GameCanvas.instance.transitioning;
        } catch (Exception e) {
            return e.toString();
        }
    }

    /** From the start: through the logos, the volume screen and the intro question to the main menu. */
    public static String toMainMenu(boolean watchIntro) throws Exception {
        waitFor("the start screens", 20000, new Check() {
            public boolean ok() {
                return scene() != null && scene().state == -2;
            }
        });
        Thread.sleep(5500);
        press(SOFT_LEFT);
        Thread.sleep(500);
        // On the intro question the left soft key watches the intro and the right one skips it.
        press(watchIntro ? SOFT_LEFT : SOFT_RIGHT);
        if (watchIntro) {
            // The main-menu wait below allows 120 s, enough for the whole intro to play.
            waitFor("the intro cutscene", 10000, new Check() {
                public boolean ok() {
                    return GameCanvas.instance.transitioning;
                }
            });
        }
        waitFor("the main menu", 120000, new Check() {
            public boolean ok() throws Exception {
                return scene().state == 2 && ((Byte) get(scene(), "currentMenu")) == 0;
            }
        });
        return describe();
    }

    /**
     * Plays a new intro cutscene onto an image up to its second scene's first frame, whose fade-in
     * starts from full black: returns the fade's alpha after that frame (one step of 20 below 255).
     * MicroEmulator draws the overlay without blending, so the alpha is read, not the pixels.
     */
    public static Object introFadeInAlpha() throws Exception {
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(240, 320);
        Cutscene intro = new Cutscene();
        // Ticks 0 to 70 make 71 frames, ending on the second scene's first frame.
        for (int tick = 0; tick <= 70; tick++) {
            intro.drawAndAdvance(img.getGraphics(), 240, 320);
        }
        // fadeAlpha is a static field of Cutscene, so it is read through the Class.
        return get(Cutscene.class, "fadeAlpha");
    }

    /** Whether the first screen has its images (see Emulator.start). */
    public static boolean startedWhole() throws Exception {
        waitFor("the start screens", 20000, new Check() {
            public boolean ok() {
                return scene() != null && scene().state == -2;
            }
        });
        // The first loading frame being non-null is taken as the start screen having its images.
        return ((Object[]) get(scene(), "loadingFrames"))[0] != null;
    }

    /** Ends this game's loop, so that the next start has the emulator to itself. */
    public static void stop() {
        // Only the loop flag is cleared here; Emulator.stop then waits for the emulator to drop
        // the MIDlet.
        Main.running = false;
    }
}
