// Stand-in for the lib layer that the game was built against (not available): wraps the MIDP
// Display of a MIDlet.
package lib;

import javax.microedition.lcdui.Displayable;

public class Display {
    private final javax.microedition.lcdui.Display display;

    private Display(javax.microedition.lcdui.Display display) {
        this.display = display;
    }

    public static Display getDisplay(MIDlet midlet) {
        return new Display(javax.microedition.lcdui.Display.getDisplay(midlet));
    }

    public void setCurrent(Displayable displayable) {
        display.setCurrent(displayable);
    }
}
