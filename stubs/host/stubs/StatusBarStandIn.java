package stubs;

import android.app.StatusBarManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowStatusBarManager;

/**
 * Stand-in for the system status bar: it keeps whether its notifications panel was expanded.
 */
@Implements(StatusBarManager.class)
public class StatusBarStandIn extends ShadowStatusBarManager {
    private static boolean sExpanded;

    @Implementation
    protected void expandNotificationsPanel() {
        // Only records it; the real manager opens the status bar panel.
        sExpanded = true;
    }

    public static boolean isExpanded() {
        return sExpanded;
    }

    @Resetter
    public static void reset() {
        ShadowStatusBarManager.reset();
        sExpanded = false;
    }
}
