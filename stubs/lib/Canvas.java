// Stand-in for the lib layer that the game was built against (not available): a MIDP Canvas that
// hands paint and the key callbacks on to the game's PAINT, leyPressed and leyReleased.
package lib;

import javax.microedition.lcdui.Graphics;

public abstract class Canvas extends javax.microedition.lcdui.Canvas {

    public abstract void PAINT(Graphics graphics);

    public abstract void leyPressed(int keyCode);

    public abstract void leyReleased(int keyCode);

    protected void paint(Graphics graphics) {
        PAINT(graphics);
    }

    protected void keyPressed(int keyCode) {
        leyPressed(keyCode);
    }

    protected void keyReleased(int keyCode) {
        leyReleased(keyCode);
    }
}
