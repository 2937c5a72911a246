package com.huawei.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class is responsible for handling notifications that the system dialogs
 * are being closed. Unless the home key was the reason, it closes the all
 * applications view if open.
 */
public class CloseSystemDialogsIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Launcher.getActiveInstance().closeSystemDialogs();

        // The broadcast's "reason" extra is "homekey" when the home key closed the dialogs, and
        // then the all apps view stays open. A missing reason closes it.
        String reason = intent.getStringExtra("reason");
        if (!"homekey".equals(reason)) {
            final ViewController views = (ViewController) Launcher.getActiveInstance().getController(
                    ViewController.VIEW_CONTROLLER);
            if (views.isAllAppsOpened()) {
                Launcher.getActiveInstance().closeAllApplications();
            }
        }
    }
}
