/*
 * Wraps one MIDP RecordStore that holds a single record, as a stream of DataOutput and DataInput
 * primitives. open reads record 1 into dataIn when exactly one record exists; otherwise, unless
 * mode is 0, it prepares an in-memory byteOut and dataOut. Callers then write fields and call
 * flush, which stores the buffer as record 1. The read and write helpers swallow every exception,
 * and reads fall back to false or 0. failed records whether opening or flushing went wrong, and
 * saveCareer uses it to decide whether to delete the store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveStore {
    public boolean failed;
    public String  name;
    public ByteArrayOutputStream byteOut;
    public DataOutputStream      dataOut;
    public ByteArrayInputStream  byteIn;
    public DataInputStream       dataIn;
    public byte[]                data;
    public RecordStore           store;

    public final void flush() {
        // store is null only when open could not open it; open closes the store but keeps the
        // reference.
        if (store == null) {
            failed = true;
            return;
        }
        try {
            try {
                // Reopens the store that open closed. If this throws, the closed reference
                // remains, the calls below throw, and the catch sets failed.
                store = RecordStore.openRecordStore(name, true);
            } catch (Exception ignored) {
            }
            int count = store.getNumRecords();
            // The first save into an empty store adds the record, which becomes record 1; later
            // saves overwrite record 1 with the whole buffer.
            if (count == 0) {
                store.addRecord(byteOut.toByteArray(), 0, byteOut.size());
            } else {
                store.setRecord(1, byteOut.toByteArray(), 0, byteOut.size());
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            failed = true;
            try {
                store.closeRecordStore();
            } catch (Exception ignored) {
            }
        }
    }

    public final void open(String recordName, int mode) {
        name = recordName;
        failed = false;
        store = null;
        // mode 2 starts from an empty store; mode 0 never prepares output
        if (mode == 2) {
            try {
                RecordStore.deleteRecordStore(recordName);
            } catch (Exception ignored) {
            }
        }
        try {
            store = RecordStore.openRecordStore(recordName, true);
        } catch (Exception ignored) {
        }
        if (store == null) {
            failed = true;
            return;
        }
        try {
            int count = store.getNumRecords();
            // An existing single record is loaded for reading. In mode 2 the store was just
            // deleted, so the count is 0 and the output buffer is prepared.
            if (count == 1) {
                data = store.getRecord(1);
                byteIn = new ByteArrayInputStream(data);
                dataIn = new DataInputStream(byteIn);
            } else if (mode != 0) {
                byteOut = new ByteArrayOutputStream();
                dataOut = new DataOutputStream(byteOut);
            }
            store.closeRecordStore();
        } catch (Exception ignored) {
        }
    }

    public final boolean readBool() {
        boolean result = false;
        // With no input stream or at the end of the data, the exception is swallowed and false is
        // returned; the other read methods return 0 the same way.
        try {
            result = dataIn.readBoolean();
        } catch (Exception ignored) {
        }
        return result;
    }

    public final byte readByte() {
        byte result = 0;
        try {
            result = dataIn.readByte();
        } catch (Exception ignored) {
        }
        return result;
    }

    public final int readInt() {
        int result = 0;
        try {
            result = dataIn.readInt();
        } catch (Exception ignored) {
        }
        return result;
    }

    public final short readShort() {
        short result = 0;
        try {
            result = dataIn.readShort();
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Returns true when nothing was saved, either because the save failed or because
     * Globals.imageLoadFailure is nonzero.
     */
    public static final boolean saveCareer(Park level) {
        if (Globals.imageLoadFailure != 0)
            return true;
        // Mode 2 deletes any previous save, so each career save starts from an empty store.
        SaveStore store = new SaveStore("career.sav", 2);
        level.save(store);
        store.flush();
        if (store.failed) {
            try {
                // A failed flush removes the store so that no partial save is left behind.
                RecordStore.deleteRecordStore("career.sav");
            } catch (Exception ignored) {
            }
        }
        // careerExists is set only after a successful flush.
        if (!store.failed)
            Skateboard.careerExists = true;
        return store.failed;
    }

    public final void writeBool(boolean value) {
        // Any exception is swallowed, including a null dataOut when open prepared no output, so
        // the value is silently dropped.
        try {
            dataOut.writeBoolean(value);
        } catch (Exception ignored) {
        }
    }

    public final void writeByte(byte value) {
        try {
            dataOut.writeByte(value);
        } catch (Exception ignored) {
        }
    }

    public final void writeShort(short value) {
        try {
            dataOut.writeShort(value);
        } catch (Exception ignored) {
        }
    }

    public final void writeInt(int value) {
        try {
            dataOut.writeInt(value);
        } catch (Exception ignored) {
        }
    }

    /**
     * All streams start null, so open sets up only the input or only the output side.
     */
    public SaveStore(String recordName, int mode) {
        byteOut = null;
        data = null;
        byteIn = null;
        store = null;
        dataOut = null;
        dataIn = null;
        open(recordName, mode);
    }
}
