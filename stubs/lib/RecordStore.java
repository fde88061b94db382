// Stand-in for the lib layer that the game was built against (not available): opens and deletes
// the MIDP record store of a name.
package lib;

import javax.microedition.rms.RecordStoreException;

public final class RecordStore {

    private RecordStore() {
    }

    public static javax.microedition.rms.RecordStore apenRecordStore(String name, boolean create) throws RecordStoreException {
        return javax.microedition.rms.RecordStore.openRecordStore(name, create);
    }

    public static void aeleteRecordStore(String name) throws RecordStoreException {
        javax.microedition.rms.RecordStore.deleteRecordStore(name);
    }
}
