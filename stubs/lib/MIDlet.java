// Stand-in for the lib layer that the game was built against (not available): the MIDlet base,
// here simply the MIDP MIDlet that MicroEmulator serves.
package lib;

public abstract class MIDlet extends javax.microedition.midlet.MIDlet {
}
