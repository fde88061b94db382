// Stand-in for the lib layer that the game was built against (not available): the MIDlet base,
// here the MIDP MIDlet that MicroEmulator serves.
package lib;

public abstract class MIDlet extends javax.microedition.midlet.MIDlet {

    // MicroEmulator finds a named image through its current MIDlet, which it sets only at
    // startApp, while the game's thread, started in the constructor, loads images at once: so
    // this MIDlet is made current as it is made. The host's MIDletBridge is the one its MIDlet
    // class was loaded with; the MIDlet class loader holds a copy of its own.
    protected MIDlet() {
        try {
            javax.microedition.midlet.MIDlet.class.getClassLoader().loadClass("org.microemu.MIDletBridge")
                    .getMethod("setCurrentMIDlet", javax.microedition.midlet.MIDlet.class).invoke(null, this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
