/*
 * Base class for named data sources held by a resource handler. It keeps only the name, and every
 * data operation returns a neutral result, so subclasses override just the operations they
 * support. The defaults are: add hands back the item it was given, the bulk and single changes
 * report false, lookups give null, and get() returns a new empty list on each call.
 */
package com.huawei.launcher;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A named data source held by a ResourceHandler. The bodies here do nothing; each handler's own
 * data class overrides the operations its source supports.
 */
public class ResourceData<T> {
    private String mName;

    public ResourceData(String name, ResourceHandler handler) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public Object add(Object item, boolean notifyListener) {
        return item;
    }

    public boolean addAll(ArrayList<T> items, boolean notifyListener) {
        return false;
    }

    public Object get(Object identifier) {
        return null;
    }

    public ArrayList<T> get() {
        return new ArrayList<T>();
    }

    public Object getReference() {
        return null;
    }

    public boolean remove(Object item, boolean notifyListener) {
        return false;
    }

    public boolean removeAll(boolean notifyListener) {
        return false;
    }

    public void sort(Comparator<T> comparator) {
    }

    public boolean update(Object item, boolean notifyListener) {
        return false;
    }
}
