/*
 * Builds a list of wallpapers from every installed package that answers the wallpaper intent
 * action, shows each one's "_small" preview in a horizontal gallery, and shows a half-size decode
 * of the selected entry in a large image view. Pressing the set button streams the full drawable
 * of the selected entry to the system wallpaper, then finishes with RESULT_OK. The gallery
 * position is the shared key: it indexes mWallpapers in the adapter, in onItemSelected and in
 * selectWallpaper, so the list must be filled before the adapter is attached and must not change
 * while the gallery is showing.
 */
package com.huawei.launcher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A dialog that prompts the user to choose a wallpaper.
 * 
 * The list of wallpapers is read from the installed wallpaper packages.
 */
public class WallpaperChooser extends Activity implements AdapterView.OnItemSelectedListener,
        View.OnClickListener {
    /** The intent action published by wallpaper packages. */
    public static final String HUAWEI_WALLPAPER_PACKAGE_V1 = "com.huawei.launcher.WALLPAPERS.1";

    /**
     * Its selected position decides both the large preview and which wallpaper the set button
     * applies.
     */
    private Gallery mGallery;
    private ImageView mImageView;
    /**
     * Prevents a second wallpaper from being applied while the activity is finishing. It is
     * cleared again in onResume, and when applying fails.
     */
    private boolean mIsWallpaperSet;

    /**
     * Filled once in onCreate and read by position by the adapter, the preview handler and
     * selectWallpaper; index n is gallery item n.
     */
    private ArrayList<WallpaperResource> mWallpapers = new ArrayList<WallpaperResource>();
    /**
     * One drawable reused for every selection; only its bitmap is replaced, so the image view
     * keeps the same drawable object.
     */
    private ThemeDrawable mSelectedWallpaper = new ThemeDrawable();
    private Rect mPadding = new Rect(0, 0, 0, 0);

    /**
     * Iterates through all installed wallpaper packages and collects the wallpapers
     * listed in their "wallpapers" array.
     */
    private void findWallpapers() {
        // Clearing first means a second call rebuilds the list rather than appending duplicates to
        // it.
        mWallpapers.clear();

        Intent intent = new Intent(HUAWEI_WALLPAPER_PACKAGE_V1, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        PackageManager pm = getPackageManager();
        // Each matching activity yields one entry, so a package with two matching activities is
        // scanned twice and its wallpapers appear twice.
        List<ResolveInfo> wallpaperPackages = pm.queryIntentActivities(intent, 0);
        Resources res;

        final int count = wallpaperPackages.size();
        Log.d("Launcher", count + " wallpaper package(s) found");

        for (int i = 0; i < count; i++) {
            final ResolveInfo info = wallpaperPackages.get(i);
            try {
                res = pm.getResourcesForApplication(info.activityInfo.packageName);
                // getIdentifier returns 0 when the package has no "wallpapers" array, and
                // getStringArray then throws Resources.NotFoundException, so that package is
                // skipped while entries already collected are kept.
                int resID = res.getIdentifier("wallpapers", "array", info.activityInfo.packageName);
                final String[] wallpapers = res.getStringArray(resID);
                final int resourcesCount = wallpapers.length;
                // Names are stored without checking that the drawable exists; for example, package
                // A listing 3 names and package B listing 2 give 5 entries, with positions 0 to 2
                // from A and 3 to 4 from B.
                for (int j = 0; j < resourcesCount; j++) {
                    String wallpaperResourceName = wallpapers[j];
                    WallpaperResource resource = new WallpaperResource();
                    resource.mPackageName = info.activityInfo.packageName;
                    resource.mResourceName = wallpaperResourceName;
                    mWallpapers.add(resource);
                    Log.d("Launcher", "Wallpaper resource added: " + resource.toString());
                }
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                // Ignore
            }
        }
    }

    /**
     * Set the selected wallpaper.
     * 
     * @param position the position of the selected item
     */
    private void selectWallpaper(int position) {
        // If loading or applying throws, the flag is cleared again, so a later pick can retry.
        if (!mIsWallpaperSet) {
            // The flag is set before any work, so a second click that arrives while the activity
            // finishes is ignored.
            mIsWallpaperSet = true;
            try {
                final WallpaperResource resource = mWallpapers.get(position);
                PackageManager pm = getPackageManager();
                // This is the raw, undecoded resource, not the half-size bitmap shown in the
                // preview, so the full-resolution image is applied.
                InputStream is = resource.getWallpaperStream(pm);
                setWallpaper(is);
                is.close();
                if (mSelectedWallpaper.getBitmap() != null) {
                    // The preview bitmap is freed once the wallpaper is set.
                    mSelectedWallpaper.getBitmap().recycle();
                }
                setResult(RESULT_OK);
                finish();
            } catch (Exception e) {
                Log.d("Launcher", "selected wallpaper " + e.getMessage());
                mIsWallpaperSet = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        selectWallpaper(mGallery.getSelectedItemPosition());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, so this call must stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Runs before the adapter is set, so getCount sees the complete list on the first layout.
        findWallpapers();

        setContentView(R.layout.wallpaper_chooser);

        mGallery = findViewById(R.id.gallery);
        mGallery.setAdapter(new ImageAdapter());
        mGallery.setOnItemSelectedListener(this);
        // With callbacks off during a fling, onItemSelected runs once the gallery settles instead
        // of once for every item it passes, so only one full bitmap is decoded.
        mGallery.setCallbackDuringFling(false);
        mGallery.setDrawingCacheEnabled(false);
        mGallery.setWillNotCacheDrawing(true);

        findViewById(R.id.set).setOnClickListener(this);

        mImageView = findViewById(R.id.wallpaper);
        // The large image view has its drawing cache disabled, so no second full-size copy of the
        // preview bitmap is kept.
        mImageView.setWillNotCacheDrawing(true);
        mImageView.setDrawingCacheEnabled(false);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        try {
            // The shared drawable is detached before its bitmap is replaced; if decoding then
            // throws, the view stays empty.
            mImageView.setImageDrawable(null);
            WallpaperResource resource = mWallpapers.get(position);
            PackageManager pm = getPackageManager();
            // Decoded with inSampleSize 2, so a 960x800 drawable gives a 480x400 bitmap, a quarter
            // of the pixels.
            Bitmap bmp = resource.getWallpaper(pm);
            mSelectedWallpaper.setBitmap(bmp, mPadding, 1.0f);
            mImageView.setImageDrawable(mSelectedWallpaper);
            // Collecting, running finalizers and collecting again gives memory from earlier
            // preview bitmaps a chance to be freed before the next decode.
            System.gc();
            System.runFinalization();
            System.gc();
        } catch (Exception e) {
            // Ignore
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Ignore
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the guard each time the activity comes back, so a chooser reopened after an
        // earlier pick can apply a wallpaper again.
        mIsWallpaperSet = false;
    }

    /**
     * Each getter fetches the package's resources again and returns null on any failure, including
     * when the package or the drawable no longer exists.
     */
    public class WallpaperResource {
        public String mPackageName;
        public String mResourceName;

        public Bitmap getWallpaper(PackageManager pm) {
            try {
                Resources res = pm.getResourcesForApplication(mPackageName);
                int resourceID = res.getIdentifier(mResourceName, "drawable", mPackageName);
                // A resource ID of 0 means no drawable has that name in the package.
                if (resourceID != 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    return BitmapFactory.decodeResource(res, resourceID, options);
                }
            } catch (Exception e) {
                // Ignore
            }
            return null;
        }

        public Drawable getWallpaperPreview(PackageManager pm) {
            try {
                Resources res = pm.getResourcesForApplication(mPackageName);
                // The preview uses the same name with "_small" appended; for example, "beach"
                // looks up "beach_small".
                int resourceID =
                        res.getIdentifier(mResourceName + "_small", "drawable", mPackageName);
                if (resourceID != 0) {
                    // Decoded anew, so the gallery cell owns the bitmap it recycles.
                    return new BitmapDrawable(res, BitmapFactory.decodeResource(res, resourceID));
                }
            } catch (Exception e) {
                // Ignore
            }
            return null;
        }

        public InputStream getWallpaperStream(PackageManager pm) {
            try {
                Resources res = pm.getResourcesForApplication(mPackageName);
                int resourceID = res.getIdentifier(mResourceName, "drawable", mPackageName);
                if (resourceID != 0) {
                    // The caller owns the stream and must close it.
                    return res.openRawResource(resourceID);
                }
            } catch (Exception e) {
                // Ignore
            }
            return null;
        }

        @Override
        public String toString() {
            return mResourceName + " @ " + mPackageName;
        }
    }

    /**
     * Items are positions into mWallpapers; the cells hold decoded preview bitmaps that are
     * recycled when a cell is reused.
     */
    class ImageAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        ImageAdapter() {
            super();

            mLayoutInflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return mWallpapers.size();
        }

        @Override
        public Object getItem(int position) {
            // The item is the boxed position itself, since callers look up the resource by
            // position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            ImageView image;
            if (convertView == null) {
                image =
                        (ImageView) mLayoutInflater.inflate(R.layout.wallpaper_icon, container,
                                false);
            } else {
                image = (ImageView) convertView;
                Drawable d = image.getDrawable();
                if (d != null) {
                    // The cast holds because the only drawable this adapter sets is the
                    // BitmapDrawable from getWallpaperPreview, or null, which the check above
                    // skips; the old preview is recycled before the new one is decoded.
                    Bitmap b = ((BitmapDrawable) d).getBitmap();
                    b.recycle();
                }
            }

            image.setWillNotCacheDrawing(true);
            image.setDrawingCacheEnabled(false);
            final WallpaperResource resource = mWallpapers.get(position);
            PackageManager pm = getPackageManager();
            // A missing preview leaves the cell blank instead of failing.
            Drawable drawable = resource.getWallpaperPreview(pm);
            image.setImageDrawable(drawable);

            return image;
        }
    }
}
