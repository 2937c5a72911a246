/*
 * Gives launcher code access to the items held by the handler registered as ItemHandler, through
 * its Items data source. Every write passes false, so the handler notifies no listeners for it.
 * requestReload forces the handler to reread the store, and a notification that carries a data
 * source makes the view controller reload its data.
 */
package com.huawei.launcher;

import java.util.HashMap;

/**
 * Item facade: the launcher's way to the stored items held by the "ItemHandler" resource
 * handler.
 */
public class ItemFacade extends BaseFacade implements ResourceListener {

    /** The item handler. */
    private ResourceHandler mItemHandler;

    public ItemFacade() {
        // Looked up once here, so the handler must be registered with the application before a
        // facade is built.
        mItemHandler = LauncherApplication.getInstance().getResourceHandler("ItemHandler");
    }

    /**
     * Registers this facade; a loaded handler answers at once, which puts the items on the desktop.
     */
    public void load() {
        mItemHandler.registerListener(this);
    }

    private ResourceData<?> getData() {
        return mItemHandler.getData(ItemHandler.DATASOURCE_ITEMS);
    }

    @SuppressWarnings("unchecked")
    public HashMap<Integer, ItemInfo> getItems() {
        // This is the handler's live map and not a copy, so changes to it change the handler's
        // data.
        return (HashMap<Integer, ItemInfo>) getData().getReference();
    }

    public ItemInfo getItem(int id) {
        return (ItemInfo) getData().get(id);
    }

    public ItemInfo insertItem(ItemInfo info) {
        // Returns the handler's stored item, which carries the id assigned on insert.
        return (ItemInfo) getData().add(info, false);
    }

    public void updateItem(ItemInfo info) {
        getData().update(info, false);
    }

    public void removeItem(ItemInfo info) {
        getData().remove(info, false);
    }

    public void removeItem(String packageName) {
        // Deletes every stored row of the package; the map keeps those items until the next
        // reload.
        getData().remove(packageName, false);
    }

    public void requestReload() {
        // Passes true to force a full reread.
        mItemHandler.onReload(true);
    }

    @Override
    public String getListenerIdentity() {
        // Every ItemFacade reports the same identity, its class's simple name.
        return getClass().getSimpleName();
    }

    /**
     * Only the calls that carry a data source reload the views; the closing call has none.
     */
    @Override
    public void onResourceChanged(String handlerName, int code, String data, ResourceData<?> object) {
        if (object != null) {
            // Requires an active Launcher at notification time.
            ViewController viewController =
                (ViewController) Launcher.getActiveInstance().getController(Controller.VIEW_CONTROLLER);
            viewController.loadData();
        }
    }
}
