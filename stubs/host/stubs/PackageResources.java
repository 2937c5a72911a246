package stubs;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the resources of another installed package, such as an icon pack: the drawables
 * and string arrays a run gives it, found by name. Unknown names are not found.
 */
public class PackageResources extends Resources {
    private static final int FIRST_ID = 0x7f300000;

    private final ArrayList<Object> mValues = new ArrayList<Object>();
    private final HashMap<String, Integer> mIds = new HashMap<String, Integer>();

    private PackageResources(Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
    }

    /** Gives the installed package these resources. */
    public static PackageResources of(String packageName) {
        PackageResources resources = new PackageResources(RuntimeEnvironment.getApplication().getResources());
        ShadowPackageManager.resources.put(packageName, resources);
        return resources;
    }

    private PackageResources put(String type, String name, Object value) {
        mIds.put(type + "/" + name, FIRST_ID + mValues.size());
        mValues.add(value);
        return this;
    }

    /** A drawable of one colour under the name. */
    public PackageResources drawable(String name, int color) {
        return put("drawable", name, new BitmapDrawable(this, InstalledApps.iconBitmap(color)));
    }

    public PackageResources array(String name, String... items) {
        return put("array", name, items);
    }

    private Object value(int id) {
        int index = id - FIRST_ID;
        if (index < 0 || index >= mValues.size()) {
            throw new NotFoundException("Resource ID #0x" + Integer.toHexString(id));
        }
        return mValues.get(index);
    }

    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
        Integer id = mIds.get(defType + "/" + name);
        return id == null ? 0 : id;
    }

    @Override
    public Drawable getDrawable(int id) {
        return (Drawable) value(id);
    }

    @Override
    public Drawable getDrawable(int id, Theme theme) {
        return getDrawable(id);
    }

    @Override
    public String[] getStringArray(int id) {
        return (String[]) value(id);
    }
}
