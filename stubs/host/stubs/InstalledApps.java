package stubs;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Stand-in for other installed apps: registers packages in Robolectric's package manager, which
 * starts empty, each with one activity answering the given action and categories.
 */
public final class InstalledApps {
    private InstalledApps() {
    }

    /** An app the drawer lists: its activity answers MAIN with category LAUNCHER. */
    public static ComponentName install(String packageName, String label) {
        return install(packageName, label, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
    }

    public static ComponentName install(String packageName, String label, String action, String... categories) {
        ShadowPackageManager packageManager =
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ApplicationInfo application = new ApplicationInfo();
        application.packageName = packageName;
        application.nonLocalizedLabel = label;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = component.getClassName();
        activity.nonLocalizedLabel = label;
        activity.exported = true;
        activity.applicationInfo = application;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = application;
        packageManager.installPackage(info);
        packageManager.addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(action);
        for (String category : categories) {
            filter.addCategory(category);
        }
        packageManager.addIntentFilterForActivity(component, filter);
        return component;
    }
}
