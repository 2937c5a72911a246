/*
 * Registry of toolbar actions keyed by name, shared by the toolbars that own an instance. load
 * fills the map once and copies its selectable actions into a list. That list backs a spinner
 * adapter built lazily on first request and kept afterwards.
 */
package com.huawei.launcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ToolbarActions {

	/**
	 * Initial capacities for the map and list, matching the six actions registered in load.
	 */
	private static int DEFAULT_ACTIONS_COUNT = 6;
	private static int DEFAULT_SELECTABLE_ACTIONS_COUNT = 5;
	private ToolbarActionAdapter mSelectableAdapter;
	public final HashMap<String, ToolbarAction> mActions = new HashMap<String, ToolbarAction>(DEFAULT_ACTIONS_COUNT);
	public final ArrayList<ToolbarAction> mSelectableActions = new ArrayList<ToolbarAction>(DEFAULT_SELECTABLE_ACTIONS_COUNT);

	/**
	 * Safe to call again: each collection is filled only while empty.
	 */
	public void load() {
		if (mActions.size() == 0) {
			mActions.put("Call", new ActionCall());
			mActions.put("Settings", new ActionSettings());
			mActions.put("Delete", new ActionDelete());
			mActions.put("SMS", new ActionMessages());
			mActions.put("Browse", new ActionBrowse());
			mActions.put("Contacts", new ActionContacts());
		}

		if (mSelectableActions.size() == 0) {
			// The selectable list follows HashMap iteration order, not the order of the put calls
			// above.
			Iterator<ToolbarAction> it = this.mActions.values().iterator();
			while (it.hasNext()) {
				ToolbarAction toolbarAction = it.next();
				if (toolbarAction.isSelectable()) {
					mSelectableActions.add(toolbarAction);
				}
			}
		}
	}

	/**
	 * Returns null for any name not registered in load, including a different letter case.
	 */
	public ToolbarAction getToolbarAction(String title) {
		return mActions.get(title);
	}

	public ToolbarActionAdapter getToolbarActionAdapter() {
		if (mSelectableAdapter == null) {
			mSelectableAdapter = (new ToolbarActionAdapter(
					LauncherApplication.getInstance(), mSelectableActions));
			// Both view methods are overridden below, so resource id 0 is never inflated.
			mSelectableAdapter.setDropDownViewResource(0);
		}

		return mSelectableAdapter;
	}

	public class ToolbarActionAdapter extends ArrayAdapter<ToolbarAction> {

		LayoutInflater mInflater;
		private ArrayList<ToolbarAction> mToolbarActions;

		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			ToolbarAction toolbarAction = getItem(position);
			// A recycled row is reused as is, and only a fresh one is inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.spinner_dropdown_icon, parent, false);
			}
			// The list given by ToolbarActions holds only selectable actions, so this hides rows
			// only for other lists.
			if (!toolbarAction.isSelectable()) {
				convertView.setVisibility(View.INVISIBLE);
			}
			TextView label = convertView.findViewById(R.id.spinner_title);
			label.setText(toolbarAction.getTitle());
			return convertView;
		}

		/**
		 * Matches getName ignoring case and returns 0 when no action matches, the same as a match
		 * on the first item.
		 */
		public int getPositionForAction(String name) {
			int pos = 0;
			for (int i = 0; i < this.mToolbarActions.size(); i++) {
				if (mToolbarActions.get(i).getName().equalsIgnoreCase(name)) {
					pos = i;
					break;
				}
			}

			return pos;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ToolbarAction toolbarAction = getItem(position);
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.spinner_icon, parent, false);
			}
			if (!toolbarAction.isSelectable()) {
				convertView.setVisibility(View.INVISIBLE);
			}
			// Inflates spinner_icon for a fresh row and returns its title TextView, not the
			// inflated row.
			TextView label = convertView.findViewById(R.id.spinner_title);
			label.setText(toolbarAction.getTitle());
			return label;
		}

		public ToolbarActionAdapter(Context context,
				ArrayList<ToolbarAction> toolbarActions) {
			// Resource id 0 is passed because getView and getDropDownView inflate their own
			// layouts.
			super(context, 0, toolbarActions);
			this.mInflater = LayoutInflater.from(context);
			this.mToolbarActions = toolbarActions;
		}
	}

}
