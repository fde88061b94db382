// Stand-in for the lib layer that the game was built against (not available): the base of
// Static. It keeps the registered class indices and declares the per-index hooks that Static
// overrides.
package lib;

import java.util.Vector;

public abstract class Stack {
    protected final Vector indices;

    protected Stack(Vector indices) {
        this.indices = indices;
    }

    public abstract void cinitclones(int index);

    public abstract void clears(int index);
}
