/*
 * Groups the settings providers behind the one SettingsProvider interface. load creates the seven
 * providers only on the first call, while the list is empty, and then loads each one in list
 * order; save saves them in the same order. Calling save before the first load does nothing,
 * because the list is still empty.
 */
package com.huawei.launcher;

import android.util.Log;

import java.util.ArrayList;

/**
 * Encapsulates those aspects of the application that are configured
 * by the user.
 */
public class Settings implements SettingsProvider {

    private ArrayList<SettingsProvider> mSettings = new ArrayList<SettingsProvider>();

    public void load() {
        // Later calls reuse the same instances and only reload them.
        if (mSettings.size() == 0) {
            mSettings.add(new ThemeSettings());
            mSettings.add(new DesktopSettings());
            mSettings.add(new ButtonSettings());
            mSettings.add(new ToolbarSettings());
            mSettings.add(new AppearanceSettings());
            mSettings.add(new MenuSettings());
            mSettings.add(new GenericSettings());
        }
        
        for (SettingsProvider settings: mSettings) {
            settings.load();
        }
        
        Log.d(LauncherApplication.LOG_TAG, "Settings loaded");
    }

    public void save() {
        for (SettingsProvider settings: mSettings) {
            settings.save();
        }
        
        Log.d(LauncherApplication.LOG_TAG, "Settings saved");
    }
}
