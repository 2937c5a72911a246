package com.huawei.launcher;

import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * A memory-sensitive map with a LRU (Least Recently Used) strategy to keep
 * hard references to a bounded set of values. Rarely used values are eligible
 * for garbage collection.
 * 
 */
public class SoftHashMap extends AbstractMap {
    /** The internal HashMap that will hold the SoftReference. */
    private final Map<Object, SoftValue> mHash = new HashMap<Object, SoftValue>();
    /**
     * Reference queue for cleared SoftReference objects.
     */
    private final ReferenceQueue<Object> mQueue = new ReferenceQueue<Object>();

    /**
     * The maximum number of elements to keep hard references
     */
    private final int mHardSize;
    /**
     * The FIFO list of hard references, order of last access.
     */
    private final LinkedList<Object> mHardCache = new LinkedList<Object>();

    /**
     * Construct a new SoftHashMap with the specified max number of hardly referenced values.
     *
     * @param hardSize
     */
    public SoftHashMap(int hardSize) {
        // With hardSize 0 or less, get() adds each value and removes it again at once, so no value
        // is held strongly.
        mHardSize = hardSize;
    }

    /**
     * A new SoftHashMap with 100 maximum number of hardly cached values.
     *
     */
    public SoftHashMap() {
        this(100);
    }

    /**
     * Entry views are not supported.
     * 
     * @see java.util.Map#entrySet()
     */
    @Override
    public Set entrySet() {
        // AbstractMap builds containsKey, keySet, values, equals and similar methods on
        // entrySet(), so they all throw here. Only get, put, remove, clear and size work.
        throw new UnsupportedOperationException();
    }

    /**
     * @see java.util.Map#get(java.lang.Object)
     */
    @Override
    public Object get(Object key) {
        Object result = null;
        // We get the SoftReference represented by that key
        SoftReference<Object> soft_ref = mHash.get(key);
        if (soft_ref != null) {
            // From the SoftReference we get the value, which can be
            // null if it was not in the map, or it was removed in
            // the processQueue() method defined below
            result = soft_ref.get();
            if (result == null) {
                // If the value has been garbage collected, remove the
                // entry from the HashMap.
                mHash.remove(key);
            } else {
                // We now add this object to the beginning of the hard
                // reference queue.  One reference can occur more than
                // once, because lookups of the FIFO queue are slow, so
                // we don't want to search through it each time to remove
                // duplicates.
                mHardCache.addFirst(result);
                // Duplicates count toward the limit, so a value that is read often fills several
                // slots. Fewer than mHardSize distinct values may then be held strongly. With
                // hardSize 100, the 101st addFirst drops the oldest slot.
                if (mHardCache.size() > mHardSize) {
                    // Remove the last entry if list longer than mHardSize
                    mHardCache.removeLast();
                }
            }
        }
        return result;
    }

    /**
     * Here we go through the ReferenceQueue and remove garbage collected
     * SoftValue objects from the HashMap by looking them up using the
     * SoftValue.key data member.
     */
    private void processQueue() {
        SoftValue sv;
        // Each queued reference still carries its key, which is how its now-empty entry is found
        // and dropped, unless a newer value was put under that key since.
        while ((sv = (SoftValue) mQueue.poll()) != null) {
            mHash.remove(sv.getKey(), sv);
        }
    }

    /**
     * Here we put the key, value pair into the HashMap using
     * a wrapped SoftValue object.
     * 
     * @see java.util.Map#put(java.lang.Object, java.lang.Object)
     */
    @Override
    public Object put(Object key, Object value) {
        processQueue(); // throw out garbage collected values first
        // We put the key & the wrapped value into the HashMap using the
        // ReferenceQueue so that later we find when the value has been
        // garbage collected.
        return mHash.put(key, new SoftValue(value, key, mQueue));
    }

    /**
     * @see java.util.Map#remove(java.lang.Object)
     */
    @Override
    public Object remove(Object key) {
        processQueue(); // throw out garbage collected values first
        return mHash.remove(key);
    }

    /**
     * Detaches the callbacks of the hard-cached drawables and empties the hard cache.
     */
    public void removeCallbacks() {
    	// Every strongly held value must be a Drawable, or the cast fails. Values held only softly
    	// keep their callbacks, and mHash is left untouched.
    	Drawable curr;
    	while ((curr = (Drawable) mHardCache.poll()) != null) {
    		curr.setCallback(null);
    	}
    }
    
    /**
     * @see java.util.Map#clear()
     */
    @Override
    public void clear() {
        // Emptying the hard cache first leaves every value reachable only through soft references.
        mHardCache.clear();
        processQueue(); // throw out garbage collected values
        mHash.clear();
    }

    /**
     * @see java.util.Map#size()
     */
    @Override
    public int size() {
        // The count can still include entries whose values were cleared by the collector but not
        // yet queued.
        processQueue(); // throw out garbage collected values first
        return mHash.size();
    }

    /**
     * SoftReference to a value that also remembers the key it is stored under.
     */
    private class SoftValue extends SoftReference<Object> {
        /**
         * The key is kept so processQueue() can find the map entry after the value is gone.
         */
        private final Object mKey; // always make data member final

        /**
         * @param value the object to store in the SoftHashMap
         * @param key the key
         * @param q ReferenceQueue
         */
        private SoftValue(Object value, Object key, ReferenceQueue<Object> q) {
            super(value, q); // wrap the value object in the superclass
            mKey = key;
        }

        /**
         * @return key
         */
        public Object getKey() { 
            return mKey;
        }
    } /* END OF NESTED CLASS SoftValue */
    
}
