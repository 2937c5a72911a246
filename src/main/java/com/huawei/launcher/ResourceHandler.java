package com.huawei.launcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds named data sources and pushes them, with the handler state, to registered listeners.
 */
public abstract class ResourceHandler {
    public static final String APPLICATION_HANDLER = "ApplicationHandler";

    public static final String ICON_HANDLER = "IconHandler";

    public static final String ITEM_HANDLER = "ItemHandler";

    /**
     * Various state codes to define the current state of the Handler.
     */
    public static final int ITEM_ADDED = 2;

    public static final int ITEM_REMOVED = 3;

    /**
     * Various state codes which can be used by Handler classes to define the current state of
     * the handler.
     */
    public static final int ITEM_UPDATED = 4;

    public static final int LOADED = 0;

    public static final int LOADING = 1;

    public static final String THEME_HANDLER = "ThemeHandler";

    /**
     * <p>
     * List of all registered listeners to whom this handler must notify to.
     * </p>
     */
    private ArrayList<ResourceListener> mListeners = new ArrayList<ResourceListener>();

    /**
     * <p>
     * Stores current handler status.
     * </p>
     */
    private int mState = LOADING;

    /**
     * <p>
     * Used to map resource data that comes from various data sources to a name based model which can be used to
     * reference the exact data for a time period.
     * </p>
     */
    private HashMap<String, ResourceData<?>> mData = new HashMap<String, ResourceData<?>>();

    private boolean mDirty = false;

    /**
     * <p>
     * Unique name associated with this handler.
     * </p>
     */
    private String mHandlerName;

    public ResourceHandler(String handlerName) {
        mHandlerName = handlerName;
    }

    /**
     * A source whose name is already present replaces the earlier one.
     */
    public void addData(ResourceData<?> data) {
        mData.put(data.getName(), data);
    }

    public ResourceData<?> getData(String dataSource) {
        return mData.get(dataSource);
    }

    /**
     * Returns the live list, so changes made through it change who gets notified.
     */
    public ArrayList<ResourceListener> getListeners() {
        return mListeners;
    }

    /**
     * <p>
     * Return the unique name associated with this handler.
     * </p>
     * 
     * @return A value of <code>String</code> that identifies handler.
     */
    public String getName() {
        return mHandlerName;
    }

    public int getState() {
        return mState;
    }

    public boolean isDirty() {
        return mDirty;
    }

    /**
     * Each listener gets one call per data source. It then always gets a closing call with an
     * empty name and a null object, even when sources exist.
     */
    public void notifyListeners() {
        Iterator<ResourceListener> itr = mListeners.iterator();
        while (itr.hasNext()) {
            ResourceListener listener = itr.next();
            if (mData.values().size() > 0) {
                Iterator<ResourceData<?>> iter = mData.values().iterator();
                while (iter.hasNext()) {
                    ResourceData<?> source = iter.next();
                    listener.onResourceChanged(mHandlerName, mState, source.getName(), source);
                }
            }
            listener.onResourceChanged(mHandlerName, mState, "", null);
        }
    }

    public void onCreate() {
    }

    /**
     * Only listeners are cleared; the stored data sources stay.
     */
    public void onDestroy() {
        unregisterListeners();
    }

    /**
     * <p>
     * Tells the handler to reload its state.
     * </p>
     */
    public void onReload(boolean forceReload) {
    }

    /**
     * A listener added while LOADED is caught up at once. While LOADING it hears nothing until
     * notifyListeners runs. Here the empty-name, null-object call is sent only when no source
     * exists.
     */
    public void registerListener(ResourceListener listener) {
        mListeners.add(listener);

        if (mState == LOADED) {
            if (mData.values().size() > 0) {
                Iterator<ResourceData<?>> iter = mData.values().iterator();
                while (iter.hasNext()) {
                    ResourceData<?> source = iter.next();
                    listener.onResourceChanged(mHandlerName, mState, source.getName(), source);
                }
            }
            else {
                listener.onResourceChanged(mHandlerName, mState, "", null);
            }
        }
    }

    /**
     * registerListener replays the stored data only when this is LOADED.
     */
    protected void setState(int state) {
        mState = state;
    }

    public void unregisterActivity() {
    }

    /**
     * Listeners match by case-insensitive identity, not by object. Only the first match is
     * removed.
     */
    public void unregisterListener(ResourceListener listener) {
        int itemCount = mListeners.size();
        for (int i = 0; i < itemCount; i++) {
            ResourceListener existing = mListeners.get(i);
            String existingIdentity = existing.getListenerIdentity();
            String identity = listener.getListenerIdentity();
            if (existingIdentity.equalsIgnoreCase(identity)) {
                mListeners.remove(i);
                break;
            }
        }
    }

    public void unregisterListeners() {
        mListeners.clear();
    }
}
