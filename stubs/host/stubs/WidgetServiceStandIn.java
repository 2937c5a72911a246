package stubs;

import android.appwidget.AppWidgetHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAppWidgetHost;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the system widget service's id bookkeeping: each allocation hands out a fresh
 * widget id, which stays taken until the host deletes it.
 */
@Implements(AppWidgetHost.class)
public class WidgetServiceStandIn extends ShadowAppWidgetHost {
    private static final Set<Integer> sAllocated = new HashSet<Integer>();
    private static int sNextId = 1;

    @Implementation
    protected int allocateAppWidgetId() {
        sAllocated.add(sNextId);
        return sNextId++;
    }

    @Implementation
    protected void deleteAppWidgetId(int appWidgetId) {
        // Only frees the id: the real service also removes the widget and sends its provider
        // ACTION_APPWIDGET_DELETED.
        sAllocated.remove(appWidgetId);
    }

    public static boolean isAllocated(int appWidgetId) {
        return sAllocated.contains(appWidgetId);
    }

    @Resetter
    public static void reset() {
        sAllocated.clear();
        sNextId = 1;
    }
}
