package stubs;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Stand-in for other installed apps: registers packages in Robolectric's package manager, which
 * starts empty, each with one activity answering the given action and categories, and an icon of
 * its own colour.
 */
public final class InstalledApps {
    private static final int ICON = 0x7f020001;

    private InstalledApps() {
    }

    /** The colour of the package's icon. */
    public static int colorOf(String packageName) {
        return Color.HSVToColor(new float[] { Math.abs(packageName.hashCode()) % 360, 0.7f, 0.8f });
    }

    static Bitmap iconBitmap(int color) {
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(color);
        return icon;
    }

    /** An app the drawer lists: its activity answers MAIN with category LAUNCHER. */
    public static ComponentName install(String packageName, String label) {
        return install(packageName, label, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
    }

    public static ComponentName install(String packageName, String label, String action, String... categories) {
        return install(new ComponentName(packageName, packageName + ".Main"), label, action, categories);
    }

    public static ComponentName install(ComponentName component, String label, String action, String... categories) {
        ShadowPackageManager packageManager =
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        String packageName = component.getPackageName();
        ApplicationInfo application = new ApplicationInfo();
        application.packageName = packageName;
        application.nonLocalizedLabel = label;
        application.icon = ICON;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = component.getClassName();
        activity.nonLocalizedLabel = label;
        activity.exported = true;
        activity.icon = ICON;
        activity.applicationInfo = application;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = application;
        packageManager.installPackage(info);
        packageManager.addOrUpdateActivity(activity);
        packageManager.addDrawableResolution(packageName, ICON, new BitmapDrawable(
                RuntimeEnvironment.getApplication().getResources(), iconBitmap(colorOf(packageName))));
        IntentFilter filter = new IntentFilter(action);
        for (String category : categories) {
            filter.addCategory(category);
        }
        packageManager.addIntentFilterForActivity(component, filter);
        return component;
    }
}
