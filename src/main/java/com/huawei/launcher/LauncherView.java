/*
 * Lifecycle callbacks a launcher view implements: creation, destruction, loading, pause.
 */
package com.huawei.launcher;

public interface LauncherView {
    public void onCreate();
    public void onDestroy();
    public void onLoadData();
    public void onLoadDrawables();
    public void onPause();
}
