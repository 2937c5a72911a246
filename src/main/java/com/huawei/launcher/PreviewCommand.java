/*
 * Opens the active launcher's screen previews when its action runs.
 */
package com.huawei.launcher;

/**
 * Opens the screen preview of the active launcher.
 */
public class PreviewCommand {
    public void executeAction() {
        Launcher.getActiveInstance().showPreviews();
    }
}
