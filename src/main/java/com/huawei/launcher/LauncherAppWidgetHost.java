/*
 * Hosts app widgets under the host id given at construction, adding nothing to AppWidgetHost.
 */
package com.huawei.launcher;

import android.appwidget.AppWidgetHost;
import android.content.Context;

/**
 * The launcher's host for other applications' widgets.
 */
public class LauncherAppWidgetHost extends AppWidgetHost {
    public LauncherAppWidgetHost(Context context, int hostId) {
        super(context, hostId);
    }
}
