package com.huawei.launcher;

/**
 * Interface to be implemented by classes providing access to
 * settings-related data.
 */
public interface SettingsProvider {
    /**
     * Loads the settings.
     */
    void load();

    /**
     * Saves the settings.
     */
    void save();
}
