package stubs;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the resources of another installed package, such as an icon pack or a wallpaper
 * pack: the drawables and string arrays a run gives it, found by name, and a drawable's file as a
 * PNG stream. Unknown names are not found.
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
        // Only a bare name with defType is matched, and defPackage is ignored; the real method
        // also resolves names written as "package:type/entry".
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

    /** The drawable's file, as openRawResource and BitmapFactory.decodeResource read it. */
    @Override
    public InputStream openRawResource(int id, TypedValue value) {
        // The bitmap is re-encoded as a PNG and value is left unfilled, where the real method
        // streams the packaged file and fills value.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ((BitmapDrawable) value(id)).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, png);
        return new ByteArrayInputStream(png.toByteArray());
    }

    @Override
    public String[] getStringArray(int id) {
        return (String[]) value(id);
    }
}
