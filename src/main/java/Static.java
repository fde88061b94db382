/*
 * Keeps the list of class indices that classes register from their static initializers, and maps
 * each index to that class's initStatics and clears. Main registers 0 and GameCanvas registers 2,
 * and the cases here call those same classes, so an index names one class in registration, in
 * setup and in reset. The constructor hands the shared list to the lib.Stack superclass.
 */
import java.util.Vector;

import lib.Stack;

/**
 * Registry of class indices whose static state is initialised through
 * cinitclones() and reset through clears().
 */
public final class Static extends Stack {

    /**
     * One Integer per registered class, in the order their static initializers ran.
     */
    private static Vector registeredIndices;

    static {
        Static.registeredIndices = new Vector();
    }

    /**
     * Passes the shared list itself, so indices registered after construction are in the same
     * vector.
     */
    public Static() {
        super(Static.registeredIndices);
    }

    /**
     * Called from class static initializers; the JVM runs this class's initializer first, so the
     * vector already exists. A class initializer runs once, so each index is added once.
     */
    public static void regClass(final int index) {
        Static.registeredIndices.addElement(new Integer(index));
    }

    @Override
    public final void cinitclones(final int index) {
        switch (index) {
            case 0: {
                Main.initStatics();
                return;
            }
            case 1: {
                Unit.initStatics();
                return;
            }
            case 2: {
                GameCanvas.initStatics();
                return;
            }
            case 3: {
                SceneNode.initStatics();
                return;
            }
            case 4: {
                Anim.initStatics();
                return;
            }
            case 5: {
                PixelFill.initStatics();
                return;
            }
            case 6: {
                Cutscene.initStatics();
                return;
            }
            case 7: {
                PanelState.initStatics();
                return;
            }
            case 8: {
                DeviceInfo.initStatics();
                return;
            }
            case 9: {
                Sprite.initStatics();
                return;
            }
            case 10: {
                MenuScreen.initStatics();
                return;
            }
            case 11: {
                Menu.initStatics();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void clears(final int index) {
        switch (index) {
            case 0: {
                Main.clears();
                return;
            }
            case 1: {
                Unit.clears();
                return;
            }
            case 2: {
                GameCanvas.clears();
                return;
            }
            case 3: {
                SceneNode.clears();
                return;
            }
            case 4: {
                Anim.clears();
                return;
            }
            case 5: {
                PixelFill.clears();
                return;
            }
            case 6: {
                Cutscene.clears();
                return;
            }
            case 7: {
                PanelState.clears();
                return;
            }
            case 8: {
                DeviceInfo.clears();
                return;
            }
            case 9: {
                Sprite.clears();
                return;
            }
            case 10: {
                MenuScreen.clears();
                return;
            }
            case 11: {
                Menu.clears();
                break;
            }
            default:
                break;
        }
    }
}
