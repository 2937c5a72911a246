/*
 * Lets the user pick an icon from an installed icon pack and returns it to the calling activity as
 * a result. Packs are found by asking the package manager for activities that answer three intent
 * actions. The spinner lists these packs and preselects the one whose package matches
 * ThemeSettings.ICONPACK_SELECTED_PACKAGE. Each spinner selection builds a new IconAdapter, which
 * resolves the pack's icon names to drawable ids for the grid. Tapping a grid cell returns
 * RESULT_OK with the package under "package" and the drawable id under "icon"; Close returns
 * RESULT_CANCELED.
 */
package com.huawei.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DialogIconPicker extends Activity implements android.widget.AdapterView.OnItemSelectedListener, android.widget.AdapterView.OnItemClickListener {
    static final int REQUEST_GET_ICON = 1;

    private Button mButtonClose;
    private Spinner mSpinnerIconpacks;
    private android.widget.GridView mGridViewIcons;

    private IconPackAdapter mIconPackAdapter;
    /**
     * Pack currently shown in the grid, set in onItemSelected.
     */
    private IconPack mSelectedIconPack;
    /**
     * Spinner position to preselect; it stays 0 when no installed pack matches the saved package.
     */
    private int mSelectedTheme = 0;

    /**
     * Gets installed icon packs
     *
     */
    public final ArrayList<IconPack> getInstalledIconPacks() {
        ArrayList<IconPack> iconPacks = new ArrayList<IconPack>();

        PackageManager pm = this.getPackageManager();		
        // Matches activities for the first pack format; the list returned here is then extended
        // with the results of the other two queries.
        Intent theme_intent = new Intent("com.rogro.GDE.ICONS.1", null);		
        theme_intent.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> appslist = pm.queryIntentActivities(theme_intent, 0);

        theme_intent = new Intent("mobi.bbase.ahome.THEME", null);		
        theme_intent.addCategory(Intent.CATEGORY_DEFAULT);		
        List<ResolveInfo> appslistadw = pm.queryIntentActivities(theme_intent, 0);
        // The lists are concatenated without deduplication, so a package that answers more than
        // one action appears once per match.
        appslist.addAll(appslistadw);

        // Unlike the two queries above, this one adds no CATEGORY_DEFAULT.
        theme_intent = new Intent("com.betterandroid.launcher2.skins", null);
        List<ResolveInfo> appslistgx = pm.queryIntentActivities(theme_intent, 0);
        appslist.addAll(appslistgx);

        int listSize = appslist.size();
        for (int i = 0; i < listSize; i++) {
            ResolveInfo ri = appslist.get(i);
            ActivityInfo ai = ri.activityInfo;
            CharSequence c = ri.loadLabel(pm);
            // Falls back to the activity's class name when the label yields no string.
            if (c.toString() == null) {
                c = ai.name;
            }
            // Each entry keeps only the display label and the package name; later lookups use the
            // package.
            IconPack iconPack = new IconPack(c.toString(), ai.packageName);
            iconPacks.add(iconPack);
        }
        return iconPacks;
    }

    /**
     * Loads the installed icon packs and marks the currently selected one.
     *
     */
    public void loadThemes() {
        ArrayList<IconPack> iconPacks = getInstalledIconPacks();
        int count = iconPacks.size();
        // Matching ignores case, and if several entries share the saved package the last one wins.
        for (int i=0; i < count; i++) {
            IconPack iconPack = iconPacks.get(i);
            if(iconPack.mPackage.equalsIgnoreCase(ThemeSettings.ICONPACK_SELECTED_PACKAGE)) {
                mSelectedTheme = i;
            }
        }
        // The adapter must exist before onCreate hands it to the spinner.
        mIconPackAdapter = new IconPackAdapter(this, iconPacks);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_iconpicker);

        Button title = findViewById(R.id.dialog_title);
        Theme theme = ThemeHandler.SELECTED_THEME;
        // The title button and the content pane take their background and text colour from the
        // current theme's folder styling.
        Drawable drawable = theme.getDrawable(ThemeHandler.SELECTED_THEME.mGlobal.Folder.FolderTitle.DrawableNormal, this);

        title.setBackgroundDrawable(drawable);

        int color = ThemeHandler.SELECTED_THEME.getColor(ThemeHandler.SELECTED_THEME.mGlobal.Folder.FolderTitle.ColorNormal, this);
        title.setTextColor(color);

        LinearLayout content = findViewById(R.id.dialog_content);
        drawable = theme.getDrawable(ThemeHandler.SELECTED_THEME.mGlobal.Folder.FolderContent.DrawableNormal, this, false);

        content.setBackgroundDrawable(drawable);

        mGridViewIcons = (android.widget.GridView)findViewById(R.id.gridview_icons);
        mGridViewIcons.setOnItemClickListener(this);

        // Must run before the spinner setup, which reads mIconPackAdapter and mSelectedTheme.
        loadThemes();
        
        mSpinnerIconpacks = findViewById(R.id.spinner_iconpacks);
        mSpinnerIconpacks.setAdapter(mIconPackAdapter);
        // The grid has no adapter until onItemSelected fires for this selection.
        mSpinnerIconpacks.setSelection(mSelectedTheme);
        mSpinnerIconpacks.setOnItemSelectedListener(this);

        mButtonClose = findViewById(R.id.btn_close);
        mButtonClose.setOnClickListener(new CloseClickListener());
    }

    public class IconAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Shadows the activity field of the same name; this copy is the pack this adapter was
         * built for.
         */
        private IconPack mSelectedIconPack;
        private ArrayList<Integer> mIcons;
        private Context mContext;

        public IconAdapter(Context context, IconPack iconPack) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mSelectedIconPack = iconPack;
            // Icons are resolved once, at construction, so getCount and getItem work on a fixed
            // list.
            mIcons = getIcons();
        }

        public int getCount() {
            return mIcons.size();
        }

        public IconPack getIconPack() {
            return mSelectedIconPack;
        }
 
        public ArrayList<Integer> getIcons() {
            ArrayList<Integer> icons = new ArrayList<Integer>();

            Resources themeResources;
            PackageManager pm = mContext.getPackageManager();
            String[] iconPackIcons;
            try {
                themeResources = pm.getResourcesForApplication(mSelectedIconPack.mPackage);

                // getIdentifier gives 0 when the pack has no "icons" array; getStringArray then
                // throws, which sends control to the fallback.
                int id = themeResources.getIdentifier("icons", "array", mSelectedIconPack.mPackage);

                iconPackIcons = themeResources.getStringArray(id);

                android.util.Log.d("Launcher", "IconPack has " +iconPackIcons.length);
            } catch (Exception e) {
                // fall back to the icon name list bundled with the launcher
                try {
                    // Uses the launcher's own "icons" name list. If that also fails, the result is
                    // empty and the grid shows nothing.
                    Resources launcherResources = pm.getResourcesForApplication("com.huawei.launcher");

                    int id = launcherResources.getIdentifier("icons", "array", "com.huawei.launcher");

                    iconPackIcons = launcherResources.getStringArray(id);

                    android.util.Log.d("Launcher", "IconPack has " +iconPackIcons.length);
                } catch (Exception e2) {
                    return icons;
                }
            }

            // icon names are always resolved against the selected pack
            for (int i=0;i<iconPackIcons.length;i++){
                String iconName = iconPackIcons[i];
                try {
                    themeResources = pm.getResourcesForApplication(mSelectedIconPack.mPackage);
                    int id = themeResources.getIdentifier(iconName, "drawable", mSelectedIconPack.mPackage);
                    // Names with no matching drawable (id 0) are skipped, so the grid can hold
                    // fewer icons than there are names. For example, names {a, b, c} with only a
                    // and c present give two ids.
                    if (id != 0) {
                        icons.add(Integer.valueOf(id));
                    }
                } catch (Exception e) {
                }
            }

            return icons;
        }

        public Integer getItem(int position) {
            return mIcons.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Integer iconID = getItem(position);

            if (convertView == null) {
        	// Reuses convertView when one is given. The cast below needs the root of dock_icon to
        	// be an ImageView.
        	convertView = mInflater.inflate(R.layout.dock_icon, parent, false);
            }

	    ImageView imageView = (ImageView) convertView;

            Resources themeResources;
            PackageManager pm = mContext.getPackageManager();
            try {
                themeResources = pm.getResourcesForApplication(mSelectedIconPack.mPackage);

                Drawable icon = themeResources.getDrawable(iconID.intValue());

                imageView.setImageDrawable(icon);

            } catch (Exception exception){
                // Clears the image so that a recycled view does not keep an earlier icon when this
                // drawable cannot be loaded.
                imageView.setImageDrawable(null);
            }

            return convertView;
        }
    }

    public class IconPackAdapter extends BaseAdapter {
        private ArrayList<IconPack> mIconPacks;
        private LayoutInflater mInflater;
        private Context mContext;

        public IconPackAdapter(Context context, ArrayList<IconPack> iconPacks) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mIconPacks = iconPacks;
        }

        public int getCount() {
            return mIconPacks.size();
        }

        public Object getItem(int position) {
            return mIconPacks.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            IconPack iconPack = (IconPack) getItem(position);

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.spinner_dropdown_icon, parent, false);
            }

            TextView title = convertView.findViewById(R.id.spinner_title);
            title.setText(iconPack.mName);

            return convertView;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            IconPack iconPack = (IconPack) getItem(position);

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.spinner_icon, parent, false);
            }

            TextView title = convertView.findViewById(R.id.spinner_title);
            title.setText(iconPack.mName);

            return convertView;
        }
    }

    private class CloseClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Cancelled result, so the caller receives no extras.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the pack and the drawable id from the grid's current adapter, so the result
        // matches the pack on screen. The id is meaningful only against that package's resources.
        IconAdapter iconAdapter = ((IconAdapter) mGridViewIcons.getAdapter());
        String iconPack = iconAdapter.getIconPack().mPackage;
        Integer iconID = iconAdapter.getItem(position);

        Bundle bundle = new Bundle();
        bundle.putString("package", iconPack);
        bundle.putInt("icon", iconID.intValue());

        Intent intent = new Intent();
        intent.putExtras(bundle);

        // Hands the choice to the caller and closes the picker.
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        mSelectedIconPack = (IconPack) mIconPackAdapter.getItem(position);
        // A new adapter for each selection reloads that pack's icon list from its resources.
        mGridViewIcons.setAdapter(new IconAdapter(this, mSelectedIconPack));
    }

    /**
     * Keeps the current grid when the selection is cleared.
     */
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
