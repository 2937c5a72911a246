package com.huawei.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * An adapter that binds views to a collection of ApplicationInfo objects.
 */
public class ApplicationsAdapter extends ArrayAdapter<ApplicationInfo> {
    private final LayoutInflater mInflater;

    /**
     * Creates a new applications adapter.
     *
     * @param context The context in which the application lives.
     * @param apps    A collection of ApplicationInfo objects.
     */
    public ApplicationsAdapter(Context context, ArrayList<ApplicationInfo> apps) {
        // Resource id 0 is passed because getView() inflates and binds its own layout instead of
        // using ArrayAdapter's default text view binding.
        super(context, 0, apps);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The row root is cast to TextView, so R.layout.application_boxed must have a TextView as its
     * root. A recycled convertView is rebound in full.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ApplicationInfo info = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.application_boxed, parent, false);
        }
        TextView textView = (TextView) convertView;
        // With the main menu background on, the icon goes through Utilities.colorBg and the label
        // gets one line. Otherwise the raw icon is shown with two lines.
        if (DesktopSettings.MAINMENUBG_ENABLE) {
            Drawable icon = Utilities.colorBg(info.getIcon(), this.getContext());
            textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            textView.setMaxLines(1);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, info.getIcon(), null, null);
            textView.setMaxLines(2);
        }
        textView.setText(info.mTitle);
        // The bound ApplicationInfo is stored as the tag, so code holding the view can get the
        // item back.
        textView.setTag(info);
        textView.setFocusable(false);
        return convertView;
    }

    /**
     * Runnable for notifying that the application list has changed. Posted to the UI thread by
     * safelyNotifyDataSetChanged().
     */
    private class ChangeNotifier implements Runnable {
        public void run() {
            notifyDataSetChanged();
        }
    }

    /**
     * notifyDataSetChanged() must run on the UI thread. This may be called from a loader thread,
     * so it posts there and needs an active Launcher instance.
     */
    public void safelyNotifyDataSetChanged() {
        Launcher.getActiveInstance().runOnUiThread(new ChangeNotifier());
    }
}
