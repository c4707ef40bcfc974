/*
 * Key-value pairs in an RMS record store named by the first argument, one record a key, written as
 * two UTF strings. read answers null for a key the store does not hold.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Each record holds a key and then its value as two writeUTF strings; RMS ids carry no name, so a
 * key is found by scanning the records.
 */
public final class LocalStorage {
    public static String[] read(String storeName, String[] keys) {
        String[] values = new String[keys.length];
        try {
            // Passing true creates the store on first use, so reading a fresh store gives an array
            // of nulls instead of an exception.
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            while (records.hasNextElement()) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(records.nextRecord()));
                String key = in.readUTF();
                String value = in.readUTF();
                // If a key sits in more than one record, the one enumerated last wins.
                for (int i = 0; i < keys.length; i++) {
                    if (keys[i].equals(key)) {
                        values[i] = value;
                    }
                }
            }
            records.destroy();
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    public static void write(String storeName, String[] keys, String[] values) {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            for (int i = 0; i < keys.length; i++) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeUTF(keys[i]);
                // A null value is stored as an empty string, so read later gives "" for it, not
                // null.
                out.writeUTF(values[i] == null ? "" : values[i]);
                byte[] record = bytes.toByteArray();
                // The key's existing record is overwritten in place and a new one is added only
                // when none exists, so repeated writes keep one record per key.
                int id = findRecord(store, keys[i]);
                if (id < 0) {
                    store.addRecord(record, 0, record.length);
                } else {
                    store.setRecord(id, record, 0, record.length);
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers the id of the first record whose leading UTF string equals key, or -1 when none
     * does.
     */
    private static int findRecord(RecordStore store, String key) throws Exception {
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        try {
            while (records.hasNextElement()) {
                int id = records.nextRecordId();
                // Only the key at the front of the record is decoded; the value after it is not
                // read.
                if (new DataInputStream(new ByteArrayInputStream(store.getRecord(id))).readUTF().equals(key)) {
                    return id;
                }
            }
            return -1;
        } finally {
            // The finally block destroys the enumeration on both the found and the not-found path.
            records.destroy();
        }
    }
}
