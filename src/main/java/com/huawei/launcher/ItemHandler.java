/*
 * Mirrors the stored launcher items in memory. ItemData keeps the map from id to item and sends
 * every add, update and remove to LauncherModel before changing the map. loadItems refills the map
 * from the model, marks the handler loaded and notifies listeners. onCreate loads only when the
 * handler is not yet loaded; onReload always reloads, and both run on the calling thread.
 */
package com.huawei.launcher;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Resource handler for the stored launcher items (the favorites table). Its one data source,
 * DATASOURCE_ITEMS, keeps every item keyed by its id and passes each change on to LauncherModel.
 */
public class ItemHandler extends ResourceHandler {

    public static String DATASOURCE_ITEMS = "Items";

    /** Ascending by stored sort order. */
    public static final Comparator<ItemInfo> SORTINDEX_ORDER = new Comparator<ItemInfo>() {
        public int compare(ItemInfo a, ItemInfo b) {
            return a.mSortOrder.compareTo(b.mSortOrder);
        }
    };

    /** By title, ignoring case; a missing title sorts first. */
    public static final Comparator<ItemInfo> TITLE_ORDER = new Comparator<ItemInfo>() {
        public int compare(ItemInfo a, ItemInfo b) {
            // Null titles count as empty strings, which sort before any other title; e.g. null,
            // "apps" and "Browser" sort in that order, since case is ignored.
            String titleA = a.mTitle == null ? "" : a.mTitle;
            String titleB = b.mTitle == null ? "" : b.mTitle;
            return titleA.compareToIgnoreCase(titleB);
        }
    };

    /**
     * The handler's own model instance, through which every store read and write goes.
     */
    private LauncherModel mModel = new LauncherModel();

    private ItemData mItemData;

    /**
     * The live item map. Insert, update and remove write through to the model first.
     */
    public class ItemData extends ResourceData<ItemInfo> {

        /**
         * Keyed by each item's mId.
         */
        private final HashMap<Integer, ItemInfo> mItems = new HashMap<Integer, ItemInfo>();

        public ItemData(String name, ResourceHandler handler) {
            super(name, handler);
        }

        /**
         * Returns the stored item, which now carries its new id.
         */
        @Override
        public Object add(Object item, boolean notifyListener) {
            // The model writes first and returns the stored item; the map uses that item's id, not
            // the argument's.
            ItemInfo info = mModel.insertItem((ItemInfo) item);
            mItems.put(info.mId, info);
            // Listeners are told only on request, and ItemFacade always passes false.
            if (notifyListener)
                notifyListeners();
            return info;
        }

        @Override
        public Object get(Object identifier) {
            // Keys are Integers, so the identifier must be a boxed int; a key of another type
            // finds nothing.
            return mItems.get(identifier);
        }

        @Override
        public Object getReference() {
            // Hands out the live map itself.
            return mItems;
        }

        /**
         * A String removes every stored row of that package; the map follows on the next reload.
         */
        @Override
        public boolean remove(Object item, boolean notifyListener) {
            // A package name is deleted through the model only; the map still holds that package's
            // items until loadItems runs again.
            if (item instanceof String) {
                mModel.removeItem((String) item);
            } else {
                ItemInfo info = (ItemInfo) item;
                mModel.removeItem(info);
                mItems.remove(info.mId);
            }
            if (notifyListener)
                notifyListeners();
            // Always reports success.
            return true;
        }

        @Override
        public boolean update(Object item, boolean notifyListener) {
            ItemInfo info = (ItemInfo) item;
            mModel.updateItem(info);
            // put also adds an item that was not in the map.
            mItems.put(info.mId, info);
            if (notifyListener)
                notifyListeners();
            return true;
        }
    }

    public ItemHandler(String handlerName) {
        super(handlerName);
        // The data source is registered at construction, so getData works before the items are
        // loaded.
        mItemData = new ItemData(DATASOURCE_ITEMS, this);
        addData(mItemData);
    }

    /**
     * Loads on the calling thread, because the launcher reads items right after registering.
     */
    private void loadItems() {
        // Clearing first drops items that are gone from the store; the map is then refilled, keyed
        // by id.
        mItemData.mItems.clear();
        for (ItemInfo item : mModel.getItems()) {
            mItemData.mItems.put(item.mId, item);
        }
        // The state is set before listeners are told, so a listener that checks it sees LOADED.
        setState(LOADED);
        notifyListeners();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Skips the read when the handler is already loaded.
        if (getState() != LOADED) {
            loadItems();
        }
    }

    @Override
    public void onReload(boolean forceReload) {
        super.onReload(forceReload);
        // Always rereads the items; the forceReload flag only goes to the superclass.
        loadItems();
    }
}
