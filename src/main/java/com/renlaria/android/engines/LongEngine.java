/*
 * Keeps a fixed number of slots holding an int key, a long sort key and an optional byte payload,
 * ordered by descending sort key, and mirrors them in a file in the app's files directory. The
 * constructor reads any existing file back into the three parallel arrays, and put inserts into
 * the arrays at once and then rewrites the file from the insertion point on a background thread.
 * Every file access and every insertion runs under one lock object, so a pending write sees a
 * consistent snapshot of the arrays. close should come last, since later writes see an invalid
 * descriptor and skip the write.
 */
package com.renlaria.android.engines;

import android.support.annotation.Nullable;

import com.renlaria.android.VKApplication;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class LongEngine {

    /**
     * Keys in the same slot order as mSortKeys; slot i of all three arrays forms one record.
     */
    private final long[] mKeys;
    private final Object mStorageLock = new Object();
    /**
     * Bytes per record in the file: two longs plus the payload, so a payload size of 8 gives 24
     * bytes and record i starts at byte 24 * i.
     */
    private final long mRecordSize;
    private final int mPayloadSize;
    private final RandomAccessFile mPersistentStorage;
    private final long[] mSortKeys;
    /**
     * Holds byte[] payloads, or null for slots filled without one or never filled.
     */
    private final Object[] mPayloads;
    /**
     * Capacity in slots; the arrays never grow, so each insertion pushes the lowest-ranked record
     * out.
     */
    private final int mSize;


    public LongEngine(String name, int size) {
        this(name, size, 0);
    }

    /**
     * A payload size of 0 stores only the two longs per record.
     */
    public LongEngine(String name, int size, int payloadSize) {
        mSize = size;
        mPayloadSize = payloadSize;
        mRecordSize = mPayloadSize + 16; // key and sort key, two longs
        mKeys = new long[size];
        mSortKeys = new long[size];
        mPayloads = new Object[size];
        try {
            File file = new File(VKApplication.context.getFilesDir(), name);
            if (!file.exists()) {
                file.createNewFile();
            }
            mPersistentStorage = new RandomAccessFile(file, "rw");
            initPersistentStorage();
        } catch (IOException e) {
            // I/O failures while opening or loading the file are rethrown unchecked, so
            // construction either fully succeeds or throws.
            throw new RuntimeException(e);
        }
    }

    /**
     * Truncates the file and resets every slot to key 0, sort key 0 and no payload.
     */
    public void clear() {
        synchronized (mStorageLock) {
            try {
                mPersistentStorage.setLength(0);
                Arrays.fill(mKeys, 0);
                Arrays.fill(mSortKeys, 0);
                Arrays.fill(mPayloads, null);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Only sort-key order is kept; a key already present is not replaced, so the same key can
     * occupy several slots.
     */
    public void put(final int key, long sortKey, @Nullable byte[] payload) {
        synchronized (mStorageLock) {
            // For sort keys [9, 5, 0, 0] and a new sort key of 7, rank returns 1. An equal sort
            // key lands before the existing one, and -1 means no insertion at all.
            int position = rank(mSortKeys, 0, mSortKeys.length, sortKey);
            if (position != -1) {
                // Shifting by one slot overwrites the last record, which is lost from memory and,
                // after the rewrite, from the file.
                System.arraycopy(mKeys, position, mKeys, position + 1, mSize - position - 1);
                System.arraycopy(mSortKeys, position, mSortKeys, position + 1, mSize - position - 1);
                System.arraycopy(mPayloads, position, mPayloads, position + 1, mSize - position - 1);
                mKeys[position] = key;
                mSortKeys[position] = sortKey;
                mPayloads[position] = payload;
                // The shifted tail is written too, from the insertion index on.
                updatePersistentStorage(position);
            }
        }
    }

    public void put(final int key, long sortKey) {
        put(key, sortKey, null);
    }

    /**
     * The live array is returned, so callers see later insertions and must not modify it.
     */
    public long[] keys() {
        return mKeys;
    }

    public long[] sortKeys() {
        return mSortKeys;
    }

    @Nullable
    public byte[] payload(long key) {
        // mKeys follows the sort keys' order, so the key is looked for slot by slot.
        for (int i = 0; i < mSize; i++)
            if (mKeys[i] == key)
                return (byte[]) mPayloads[i];
        // Also returned when the matching slot has no payload.
        return null;
    }

    public void close() {
        synchronized (mStorageLock) {
            try {
                mPersistentStorage.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Records are read in slot order until either mSize records or the end of the file is reached;
     * slots past that keep their zero defaults.
     */
    private void initPersistentStorage() throws IOException {
        synchronized (mStorageLock) {
            final long fileLen = mPersistentStorage.length();
            long read = 0;
            for (int i = 0; i < mSize && read < fileLen; i++, read += mRecordSize) {
                mKeys[i] = mPersistentStorage.readLong();
                mSortKeys[i] = mPersistentStorage.readLong();
                if (mPayloadSize > 0) {
                    byte[] payload = new byte[mPayloadSize];
                    mPersistentStorage.read(payload);
                    mPayloads[i] = payload;
                }
            }
        }
    }

    /**
     * Runs on a new thread, so put returns before the file is written; the lock keeps concurrent
     * writers from interleaving their records.
     */
    private void updatePersistentStorage(final int from) {
        new Thread() {
            @Override
            public void run() {
                synchronized (mStorageLock) {
                    try {
                        // A closed file leaves an invalid descriptor, so writes queued before
                        // close are dropped.
                        if (!mPersistentStorage.getFD().valid())
                            return;
                        long bytePosition = mRecordSize * from;
                        mPersistentStorage.seek(bytePosition);
                        for (int i = from; i < mSize; i++) {
                            mPersistentStorage.writeLong(mKeys[i]);
                            mPersistentStorage.writeLong(mSortKeys[i]);
                            if (mPayloadSize > 0) {
                                byte[] payload = (byte[]) mPayloads[i];
                                // Missing payloads are written as zero bytes so each record keeps
                                // the fixed size used for seeking.
                                mPersistentStorage.write(payload != null ? payload : new byte[mPayloadSize]);
                            }
                        }
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }.start();
    }

    // Binary search over a descending array: returns the matching index or the
    // insertion position, and -1 when the search runs past the end
    private static int rank(long[] a, int lo, int hi, long key) {
        // An empty range means the key belongs at lo.
        if (hi < lo) return lo;
        int mid = lo + ((hi - lo) >> 1);
        // This happens only when the search has moved right past every slot, meaning the key ranks
        // below all stored sort keys.
        if (mid == a.length) return -1;

        long midVal = a[mid];
        // The order is descending, so a larger middle value sends the search to the right half.
        if (midVal > key) {
            return rank(a, mid + 1, hi, key);
        } else if (midVal < key) {
            return rank(a, lo, mid - 1, key);
        } else {
            return mid;
        }
    }

}
