/*
 * Callback contract through which handlers report state and resource data changes.
 */
package com.huawei.launcher;

public interface ResourceListener {
    public String getListenerIdentity();

    public void onResourceChanged(String handlerName, int code, String data, ResourceData<?> object);
}
