import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet Main in MicroEmulator without a display, and calls static methods of the
 * driver classes (Jobs and the like) inside the emulator's MIDlet class loader, where the game's
 * classes and resources live. The test classes extend it: each test plays a fresh game.
 */
abstract class Emulator {
    /**
     * The current game's MIDlet class loader, replaced on every start; call() needs start() to
     * have run first.
     */
    private static ClassLoader loader;

    @Before
    public void startGame() throws Exception {
        start();
    }

    @After
    public void endGame() throws Exception {
        stop();
    }

    /** Starts a fresh game: a new emulator, class loader and record stores, with all its images. */
    static void start() throws Exception {
        Object old = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "Main" });
        // Headless.main may return before the new MIDlet exists, so this waits up to 200 × 50 ms =
        // 10 s for a MIDlet other than the previous one. Without the wait, the loader could still
        // be the old game's.
        for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == old; i++) {
            Thread.sleep(50);
        }
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        assertTrue("the start lacks its first images", Boolean.TRUE.equals(call("startedWhole")));
    }

    /**
     * Ends the current game's loop and waits until the emulator has let the game go, so that the
     * end of this game can't reach the next one.
     */
    static void stop() throws Exception {
        Object game = MIDletBridge.getCurrentMIDlet();
        call("stop");
        for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == game; i++) {
            Thread.sleep(50);
        }
        // After the MIDlet changes, another half second passes so the old game's last steps can't
        // reach the next start.
        Thread.sleep(500);
    }

    /** Calls "Class.method" (or a method of Jobs) with the given arguments. */
    static Object call(String method, Object... args) throws Exception {
        int dot = method.indexOf('.');
        // Without a dot the class is Jobs. "JobsMenus.textPage" loads JobsMenus and calls
        // textPage; with "stop", dot is -1 and substring(0) is the whole name.
        Class driver = loader.loadClass(dot < 0 ? "Jobs" : method.substring(0, dot));
        // The first public method with a matching name is invoked, whatever its parameters, so
        // overloads can't be told apart; invoke unboxes wrapped primitive arguments.
        for (Method m : driver.getMethods()) {
            if (m.getName().equals(method.substring(dot + 1))) {
                try {
                    return m.invoke(null, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    // Unwrapping lets the job's own AssertionError reach JUnit instead of an
                    // InvocationTargetException.
                    if (e.getCause() instanceof Error) {
                        throw (Error) e.getCause();
                    }
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(method);
    }
}
