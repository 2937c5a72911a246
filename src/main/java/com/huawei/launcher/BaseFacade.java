/*
 * Empty lifecycle hooks for facades to override; getName returns the runtime class's simple name.
 */
package com.huawei.launcher;

public class BaseFacade {

    public void onCreate() {
    }

    public void onReload() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public String getName() {
        return getClass().getSimpleName();
    }

}
