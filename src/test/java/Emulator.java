import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet Main in MicroEmulator without a display, and calls static methods of the
 * driver classes (Jobs and the like) inside the emulator's MIDlet class loader, where the game's
 * classes and resources live.
 */
final class Emulator {
    private static ClassLoader loader;

    private Emulator() {
    }

    /** Starts a fresh game: a new emulator, class loader and record stores. */
    static void start() throws Exception {
        Object old = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "Main" });
        for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == old; i++) {
            Thread.sleep(50);
        }
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    /**
     * Ends the current game's loop and waits until the game has notified its end, so that its
     * notifyDestroyed can't end the next game.
     */
    static void stop() throws Exception {
        Object game = MIDletBridge.getCurrentMIDlet();
        call("stop");
        for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == game; i++) {
            Thread.sleep(50);
        }
    }

    /** Calls "Class.method" (or a method of Jobs) with the given arguments. */
    static Object call(String method, Object... args) throws Exception {
        int dot = method.indexOf('.');
        Class driver = loader.loadClass(dot < 0 ? "Jobs" : method.substring(0, dot));
        for (Method m : driver.getMethods()) {
            if (m.getName().equals(method.substring(dot + 1))) {
                try {
                    return m.invoke(null, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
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
